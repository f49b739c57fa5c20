package es.calteto.pc.mobile.activity.temm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTEMMTest {

    private LoginActivityTEMM login;

    @Before
    public void startLauncher() throws Exception {
        Screens.server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        login = (LoginActivityTEMM) Robolectric.buildActivity(type, main).setup().get();
    }

    private void signIn(String user, String password) {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.butLogin).performClick();
    }

    @Test
    public void launcherShowsTheLoginScreen() {
        String screen = String.join("\n", Screens.read(login));
        assertTrue(screen, screen.contains("[usernameEditText: "));
        assertTrue(screen, screen.contains("[passwordEditText: "));
        assertTrue(screen, screen.contains("Button butLogin: "));
        assertTrue(screen, screen.contains("app_version: " + login.getString(R.string.app_version) + "7.8.4"));
    }

    @Test
    public void signInWithAServerUserOpensTheMenu() throws Exception {
        signIn("vend01", "Temm2024");
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MenuActivityTEMM.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordError() throws Exception {
        EditText password = (EditText) login.findViewById(R.id.passwordEditText);
        signIn("vend01", "wrong");
        Screens.waitFor(() -> password.getError() != null);
        assertEquals(login.getString(R.string.wrong_password), password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
