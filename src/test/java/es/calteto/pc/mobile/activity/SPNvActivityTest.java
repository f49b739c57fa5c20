/*
 * Checks two static helpers of the activity. Decoding a sampled bitmap from a file must leave no
 * extra file descriptor open, and clearing the time of a calendar must leave midnight of the same
 * day.
 */
package es.calteto.pc.mobile.activity;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SPNvActivityTest {

    @Test
    public void decodingImageFilesLeavesNoFileOpen() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "imagen.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(SPNvActivity.decodeSampledBitmap(image, 20, 20));
        // /proc/self/fd lists this process's open descriptors; counting only after a first decode
        // keeps anything opened once on first use out of the baseline, and ten more decodes must
        // leave the count unchanged.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            SPNvActivity.decodeSampledBitmap(image, 20, 20);
        }
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void clearTimeClearsAnAfternoonHour() {
        // An hour past noon means clearing only HOUR would leave AM_PM at PM, so the result
        // matches midnight only when the whole time of day is cleared.
        Calendar afternoon = new GregorianCalendar(2026, Calendar.MARCH, 5, 15, 30, 20);
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 5).getTime(), SPNvActivity.clearTime(afternoon).getTime());
    }
}
