/*
 * Tests how the menu's session check reacts to network changes and to a lost session. The first
 * test signs in online, logs out, cuts the network through the shadow ConnectivityManager and a
 * connectivity broadcast, and logs in again offline. It then restores the network and pauses and
 * resumes the menu, expecting the session to be verified and the online logo. The second empties
 * the session and holds background tasks on a paused executor, so the check runs only after the
 * menu has finished. It also installs the SecurityManager from Screens.blockExit, which is put
 * back in finally.
 */
package unnamed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.LogoutActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionBarUtilsTest {

    /**
     * Gives the resource id the logo drawable was made from, or 0 while the logo is hidden, so a
     * hidden logo never equals a drawable id.
     */
    private static int logo(MenuActivityTEMM menu) {
        ImageView logo = (ImageView) menu.findViewById(R.id.action_bar_logo);
        return logo.getVisibility() == View.VISIBLE ? shadowOf(logo.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void aSessionOpenedOfflineIsCheckedAgainstTheServerWhenTheMenuResumesOnline() throws Exception {
        MenuActivityTEMM menu = Screens.signIn("vend01", "Temm2024");
        // The first check must finish so the logout starts from an online state.
        Screens.waitFor(() -> ActionBarUtils.isOnline);
        menu.onClose(null);
        LogoutActivityTEMM logout = Robolectric.buildActivity(LogoutActivityTEMM.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the same network can be put back after the offline login.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Changing the shadow's network info sends no broadcast by itself, so receivers of
        // CONNECTIVITY_ACTION learn of the loss only through this intent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        LoginActivityTEMM login = Robolectric.buildActivity(LoginActivityTEMM.class, shadowOf(logout).getNextStartedActivity()).setup().get();
        ActivityController<MenuActivityTEMM> offline = Robolectric.buildActivity(MenuActivityTEMM.class,
                Screens.next(Screens.logIn(login, "vend01", "Temm2024"))).setup();
        assertFalse(SessionState.getInstance().configBean.verified);

        shadowOf(network).setActiveNetworkInfo(connected);
        // No broadcast follows the network's return, so only this pause and resume can start the
        // new check.
        offline.pause().resume();
        Screens.waitFor(() -> SessionState.getInstance().configBean.verified);
        assertEquals(R.drawable.ic_online, logo(offline.get()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The app comes back without its session (the process was ended) and the menu is closed before the check ends:
     *  the login opens from the application. */
    @Test
    @SuppressWarnings("removal")
    public void aLostSessionFoundAfterTheMenuClosedOpensTheLogin() throws Exception {
        Intent intent = Screens.next(Screens.logIn("vend01", "Temm2024"));
        // Offline state with no config bean: a process brought back with its session gone.
        ActionBarUtils.isOnline = false;
        SessionState.getInstance().configBean = null;
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now wait on this executor and run only on runAll, so the menu can finish
        // before the check does.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SecurityManager previous = Screens.blockExit();
        try {
            MenuActivityTEMM menu = Robolectric.buildActivity(MenuActivityTEMM.class, intent).setup().get();
            menu.finish();
            Screens.waitFor(() -> {
                background.runAll();
                // getNextStartedActivity removes the intent it returns, so each poll looks at the
                // next start made from the application, not from the finished menu.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started != null && started.getComponent().getClassName().equals(LoginActivityTEMM.class.getName());
            });
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
