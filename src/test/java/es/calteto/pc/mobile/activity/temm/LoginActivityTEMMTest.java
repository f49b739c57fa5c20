/*
 * Drives the launcher's login screen against the test server reached through Screens. It checks
 * the fields and version label, that a successful sign-in starts the TEMM menu, and the errors
 * shown for a wrong password or empty fields. It also checks the update prompt when the server
 * demands a newer version, automatic sign-in for a user already signed in, and an offline sign-in
 * checked against stored credentials. Each test starts from a fresh launch.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import unnamed.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTEMMTest {

    /**
     * Set by the launch before each test; the offline test reassigns it so signIn acts on the
     * newest login screen.
     */
    private LoginActivityTEMM login;

    @Before
    public void startLauncher() throws Exception {
        login = (LoginActivityTEMM) Screens.launch();
    }

    private void signIn(String user, String password) {
        Screens.logIn(login, user, password);
    }

    @Test
    public void launcherShowsTheLoginScreen() {
        // Screens.read gives the screen's content as lines; joining them lets each check find its
        // fragment anywhere.
        String screen = String.join("\n", Screens.read(login));
        assertTrue(screen, screen.contains("[usernameEditText: "));
        assertTrue(screen, screen.contains("[passwordEditText: "));
        assertTrue(screen, screen.contains("Button butLogin: "));
        // The label is the app_version string followed directly by the version number, with
        // nothing in between.
        assertTrue(screen, screen.contains("app_version: " + login.getString(R.string.app_version) + "7.8.4"));
    }

    @Test
    public void signInWithAServerUserOpensTheMenu() throws Exception {
        signIn("vend01", "Temm2024");
        assertEquals(MenuActivityTEMM.class.getName(), Screens.next(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordError() throws Exception {
        EditText password = (EditText) login.findViewById(R.id.passwordEditText);
        signIn("vend01", "wrong");
        // The password check answers later, so the test waits for the error before reading it,
        // then confirms that no screen was started.
        Screens.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.wrong_password), password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowTheMandatoryErrors() {
        signIn("", "");
        // Empty fields are refused at once, so both errors are read without waiting.
        assertEquals(login.getString(R.string.is_mandatory), ((EditText) login.findViewById(R.id.usernameEditText)).getError().toString());
        assertEquals(login.getString(R.string.is_mandatory), ((EditText) login.findViewById(R.id.passwordEditText)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anOutdatedAppShowsTheUpdateLinkInsteadOfTheMenu() throws Exception {
        // setMinVersion returns the previous minimum, which the finally block puts back so a
        // failed wait cannot leave the server demanding 9.0.0 for later tests.
        String minimum = Screens.server().getStore().setMinVersion("9.0.0");
        try {
            signIn("vend01", "Temm2024");
            Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            Screens.server().getStore().setMinVersion(minimum);
        }
        String message = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message)).getText().toString();
        // The dialog message must begin with the new_version text and include the update path,
        // while neither the menu nor a password error appears.
        assertTrue(message, message.startsWith(login.getString(R.string.new_version)) && message.contains("/actualizacion"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(((EditText) login.findViewById(R.id.passwordEditText)).getError());
    }

    @Test
    public void aSignedInUserIsSignedInAgainOnResume() throws Exception {
        signIn("vend01", "Temm2024");
        Screens.next(login);
        // A new login built with the same intent, while the user is still signed in, goes straight
        // to the menu without the fields being filled in.
        LoginActivityTEMM again = Robolectric.buildActivity(LoginActivityTEMM.class, login.getIntent()).setup().get();
        assertEquals(MenuActivityTEMM.class.getName(), Screens.next(again).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheStoredUserSignsIn() throws Exception {
        signIn("vend01", "Temm2024");
        Intent menu = Screens.next(login);
        // the offline check keeps a salted hash, never the password itself
        String stored = AppSettings.getInstance().getPreferences().getString("PASSWORD", null);
        assertFalse(stored, stored.contains("Temm2024"));
        MenuActivityTEMM menuScreen = Robolectric.buildActivity(MenuActivityTEMM.class, menu).setup().get();
        // Closing from the menu leads to the logout screen, whose next intent opens a fresh login
        // screen.
        menuScreen.onClose(null);
        LogoutActivityTEMM logout = Robolectric.buildActivity(LogoutActivityTEMM.class, Screens.next(menuScreen)).setup().get();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline for the login that follows.
        shadowOf(network).setActiveNetworkInfo(null);
        login = Robolectric.buildActivity(LoginActivityTEMM.class, Screens.next(logout)).setup().get();
        // Offline, the wrong password is still refused with an error and no started screen, so the
        // offline path really checks against what was stored.
        signIn("vend01", "wrong");
        EditText password = (EditText) login.findViewById(R.id.passwordEditText);
        Screens.waitFor(() -> password.getError() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        signIn("vend01", "Temm2024");
        assertEquals(MenuActivityTEMM.class.getName(), Screens.next(login).getComponent().getClassName());
    }
}
