/*
 * A test that acts as a runner: it launches the app's launcher screen, runs pending main-thread
 * work, and prints the activity's class, title and screen lines to standard output; it asserts
 * nothing.
 */
package es.calteto.pc.mobile;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher activity that the manifest names, under Robolectric, with the stand-in server of
 * stubs/ running, and prints what its screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Screens.launch();
        // Lets work the screen posted during start-up run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        for (String line : Screens.read(activity)) {
            System.out.println(line);
        }
    }
}
