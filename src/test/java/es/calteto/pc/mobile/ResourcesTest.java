/*
 * Inflates every layout listed in R.layout inside a real activity, so a layout that cannot be
 * built fails the test under its field name.
 */
package es.calteto.pc.mobile;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The login activity only supplies a themed context for the inflater.
        Activity host = Robolectric.buildActivity(LoginActivityTEMM.class).create().get();
        LayoutInflater inflater = host.getLayoutInflater();
        ViewGroup parent = new FrameLayout(host);
        // Each R.layout field is a static int, so getInt(null) reads it without an instance.
        for (Field layout : R.layout.class.getFields()) {
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), parent, false));
        }
    }
}
