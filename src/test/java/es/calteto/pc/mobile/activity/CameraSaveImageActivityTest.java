/*
 * Tests CameraSaveImageActivity through Photo, its smallest subclass, on Robolectric's camera
 * shadows. One test takes the screen away and back, then saves and closes it, checking the camera
 * is kept and then released; the other turns the device between capture and save.
 */
package es.calteto.pc.mobile.activity;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import unnamed.PathCache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSaveImageActivityTest {

    /** The least subclass a caller writes. */
    public static class Photo extends CameraSaveImageActivity {
        @Override
        public String getFileName() {
            return "foto_camara.jpg";
        }

        @Override
        public int getJpegQuality() {
            return 100;
        }

        @Override
        public String getFocusMode() {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
    }

    @Before
    public void device() {
        // The login screen is built first so its start-up state exists before the camera screen.
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        // Camera 0 and the camera feature are registered before each test builds the screen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @Test
    public void cameraStillWorksWhenTheUserComesBackAndIsReleasedWhenTheScreenCloses() {
        ActivityController<Photo> controller = Robolectric.buildActivity(Photo.class).setup();
        // A full leave and return; the screen must still hold an open camera afterwards.
        controller.pause().stop().restart().start().resume();
        // Reads the screen's field named mCamera by reflection; the test breaks if it is renamed.
        Camera device = ReflectionHelpers.getField(controller.get(), "mCamera");
        assertFalse(shadowOf(device).isReleased());

        Screens.capture(controller.get());
        controller.get().findViewById(R.id.button_save_img).performClick();
        // The picture lands in the portability directory under getFileName's name.
        assertTrue(new File(PathCache.getInstance().getPortabilityDir(), "foto_camara.jpg").exists());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(device).isReleased());
    }

    @Test
    public void pictureTakenBeforeTurningTheDeviceIsTheOneSaved() {
        ActivityController<Photo> controller = Robolectric.buildActivity(Photo.class).setup();
        Screens.capture(controller.get());
        // recreate destroys this instance and builds a new one from its saved state, as a rotation
        // does; the save below runs on the new instance.
        controller.recreate();

        controller.get().findViewById(R.id.button_save_img).performClick();
        // Finishing is how the screen shows it saved.
        assertTrue(controller.get().isFinishing());
        assertTrue(new File(PathCache.getInstance().getPortabilityDir(), "foto_camara.jpg").exists());
    }
}
