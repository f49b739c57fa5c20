/*
 * Checks that a stroke drawn on the signature screen is saved on back. The saved image lands in
 * the portability directory, cropped to the stroke's bounds. The test also checks that the
 * session's request is marked printed and that the screen finishes. The stroke helper is shared
 * with other screen tests.
 */
package es.calteto.pc.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import unnamed.PathCache;
import unnamed.PrepaidPortabilityRequest;
import unnamed.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * Sends a down, one move and an up event 10 ms apart, drawing a single straight stroke from
     * the first point to the second on the given view.
     */
    public static void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void drawnSignatureIsSavedOnBackCroppedToTheStroke() {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        PrepaidPortabilityRequest request = new PrepaidPortabilityRequest();
        SessionState.getInstance().catalogBean = request;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).putExtra("fileName", "firma.png");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();

        stroke(sign.findViewById(R.id.imgSign), 10, 10, 60, 40);
        sign.onBackPressed();

        // fileName, passed in the intent, names the saved file inside the directory PathCache
        // gives.
        File file = new File(PathCache.getInstance().getPortabilityDir(), "firma.png");
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The stroke runs from x 10 to 60 and y 10 to 40; counting both end pixels gives 60 - 10 +
        // 1 = 51 wide and 40 - 10 + 1 = 31 high.
        assertEquals(51, saved.getWidth());
        assertEquals(31, saved.getHeight());
        assertTrue(request.printed);
        assertTrue(sign.isFinishing());
    }
}
