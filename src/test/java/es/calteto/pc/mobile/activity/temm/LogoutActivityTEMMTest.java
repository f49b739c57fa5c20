/*
 * Signs in, closes the session from the footer of the menu's navigation drawer and follows the
 * chain of screens. The menu finishes and starts the logout screen, which marks the stored user
 * logged out, finishes and starts the login with FLAG_ACTIVITY_CLEAR_TASK. The fresh login must
 * then not sign in again on its own.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTEMMTest {

    @Test
    public void closingTheSessionFlagsTheUserLoggedOutAndReturnsToTheLogin() throws Exception {
        MenuActivityTEMM menu = Screens.signIn("vend01", "Temm2024");
        assertTrue(JsonFileCtrlTEMM.loadUser().loggedIn);

        ListView drawer = (ListView) menu.getNavigationDrawer().drawerView;
        // The footer is the drawer list's last row, rendered straight from the adapter; its first
        // child is the control whose click closes the session.
        ViewGroup footer = (ViewGroup) drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer);
        footer.getChildAt(0).performClick();
        assertTrue(menu.isFinishing());
        LogoutActivityTEMM logout = Robolectric.buildActivity(LogoutActivityTEMM.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertFalse(JsonFileCtrlTEMM.loadUser().loggedIn);
        assertTrue(logout.isFinishing());

        Intent back = shadowOf(logout).getNextStartedActivity();
        assertEquals(LoginActivityTEMM.class.getName(), back.getComponent().getClassName());
        // Masking with the flag checks that it is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LoginActivityTEMM again = Robolectric.buildActivity(LoginActivityTEMM.class, back).setup().get();
        Screens.waitFor(() -> true);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
