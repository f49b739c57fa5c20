package unnamed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private static Intent signIn(LoginActivityTEMM login) throws Exception {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("vend01");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Temm2024");
        login.findViewById(R.id.butLogin).performClick();
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int logo(MenuActivityTEMM menu) {
        ImageView logo = (ImageView) menu.findViewById(R.id.action_bar_logo);
        return logo.getVisibility() == View.VISIBLE ? shadowOf(logo.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void aSessionOpenedOfflineIsCheckedAgainstTheServerWhenTheMenuResumesOnline() throws Exception {
        Screens.server();
        MenuActivityTEMM menu = Robolectric.buildActivity(MenuActivityTEMM.class,
                signIn(Robolectric.buildActivity(LoginActivityTEMM.class).setup().get())).setup().get();
        Screens.waitFor(() -> ActionBarUtils.isOnline);
        menu.onClose(null);
        LogoutActivityTEMM logout = Robolectric.buildActivity(LogoutActivityTEMM.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        LoginActivityTEMM login = Robolectric.buildActivity(LoginActivityTEMM.class, shadowOf(logout).getNextStartedActivity()).setup().get();
        ActivityController<MenuActivityTEMM> offline = Robolectric.buildActivity(MenuActivityTEMM.class, signIn(login)).setup();
        assertFalse(SessionState.getInstance().configBean.verified);

        shadowOf(network).setActiveNetworkInfo(connected);
        offline.pause().resume();
        Screens.waitFor(() -> SessionState.getInstance().configBean.verified);
        assertEquals(R.drawable.ic_online, logo(offline.get()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
