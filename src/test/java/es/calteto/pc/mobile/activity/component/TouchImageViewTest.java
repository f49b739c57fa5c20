/*
 * Checks that the touch image view pans its image matrix with one finger and scales it with two.
 * One helper builds multi-pointer motion events from flat x, y pairs, and another reads one entry
 * of the view's current matrix.
 */
package es.calteto.pc.mobile.activity.component;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x, y pairs, so an odd trailing value is ignored; pointer ids are 0,
        // 1 and so on, in argument order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, precision, device, edge flags, source and flags are all
        // fixed, so the events differ only in action and pointers.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float value(TouchImageView view, int index) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    @Test
    public void oneFingerPansAndTwoFingersZoom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchImageView view = new TouchImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Laying the view out at 300 by 300 gives it a size before the touches arrive.
        view.layout(0, 0, 300, 300);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        // The drag from (10, 10) to (30, 50) moves by 20 and 40; the expected 21 and 41 are one
        // more on each axis, so they include a translation of 1 that the matrix already carries.
        assertEquals(21f, value(view, Matrix.MTRANS_X), 0.01f);
        assertEquals(41f, value(view, Matrix.MTRANS_Y), 0.01f);

        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger's pointer index 1 is packed into the action above
        // ACTION_POINTER_INDEX_SHIFT, as Android encodes pointer-down events.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100));
        // The fingers start 100 apart (100 to 200) and end 150 apart (100 to 250); 150 / 100 gives
        // the expected scale of 1.5 on both axes.
        assertEquals(1.5f, value(view, Matrix.MSCALE_X), 0.01f);
        assertEquals(1.5f, value(view, Matrix.MSCALE_Y), 0.01f);
    }
}
