/*
 * Checks that creating LogoutActivity ends the process, with exit turned into a SecurityException
 * by Screens.blockExit.
 */
package es.calteto.pc.mobile.activity;

import es.calteto.pc.mobile.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    /** Logout stops the whole process: System.exit(0) is caught here so the test JVM lives on. */
    @Test
    @SuppressWarnings("removal")
    public void logoutEndsTheProcess() {
        SecurityManager previous = Screens.blockExit();
        try {
            Robolectric.buildActivity(LogoutActivity.class).create();
            // fail throws AssertionError, not a RuntimeException, so the catch below does not
            // swallow it.
            fail("the process was not ended");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The SecurityException may arrive wrapped in other exceptions; the loop walks the
            // causes until it finds one or the chain ends.
            while (!(cause instanceof SecurityException) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertEquals("exit 0", cause.getMessage());
        } finally {
            // Restores the previous manager so later tests run without the exit block.
            System.setSecurityManager(previous);
        }
    }
}
