/*
 * Tests ImageFromGalleryActivity through GalleryPhoto: the screen asks the gallery for an image on
 * start, a 40x30 PNG is returned as the pick, and the device is turned. Saving must then write the
 * picked image under the subclass's file name and close the screen.
 */
package es.calteto.pc.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import unnamed.PathCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageFromGalleryActivityTest {

    /** The least subclass a caller writes (as in the README). */
    public static class GalleryPhoto extends ImageFromGalleryActivity {
        @Override
        public int getMaxImageSizeKb() {
            return 200;
        }

        @Override
        public String getImageFileName() {
            return "foto_galeria.jpg";
        }
    }

    @Test
    public void pickedGalleryImageIsSavedUnderTheSubclassFileName() throws Exception {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        ActivityController<GalleryPhoto> controller = Robolectric.buildActivity(GalleryPhoto.class).setup();
        GalleryPhoto gallery = controller.get();

        // The pick request is taken off the shadow's queue, so only a new request would show up
        // later.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The picked image: a 40 by 30 PNG in the cache directory, later returned by its file Uri.
        File picked = new File(gallery.getCacheDir(), "galeria.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file Uri as the gallery's answer to the pick Intent.
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the user turns the device: the picked image stays and the gallery does not open again
        gallery = controller.recreate().get();
        // Null means the new instance did not ask the gallery again.
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());

        gallery.findViewById(R.id.button_save_img).performClick();
        Bitmap saved = BitmapFactory.decodeFile(new File(PathCache.getInstance().getPortabilityDir(), "foto_galeria.jpg").getPath());
        // The saved file keeps the picked image's 40 by 30 size.
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        // The screen finishes once the image is saved.
        assertTrue(gallery.isFinishing());
    }
}
