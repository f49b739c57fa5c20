/*
 * Login screen. onCreate first sets up the shared singletons: session state and path cache with
 * their context, the portability directory (created if missing), settings, the cache manager and
 * the app version. Only then does it call the subclass hook onInitialized. onLogin requires both
 * fields to be non-empty, then runs LoginTask. LoginTask authenticates in the background, stores
 * the resulting session in SessionState, and back on the UI thread either calls onLoginSuccess or
 * puts an error on the password field.
 */
package es.calteto.pc.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import es.calteto.pc.mobile.activity.zxing.ZxingIntegration;

import java.io.File;

import es.calteto.pc.mobile.R;
import unnamed.AppSettings;
import unnamed.CacheManager;
import unnamed.ControllerFactory;
import unnamed.PathCache;
import unnamed.SessionState;
import unnamed.SessionInfo;

public abstract class LoginActivity extends SPNvActivity {
    private EditText usernameField;
    private EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, whose crash-report check creates AppConfig from this context.
        SessionState.getInstance().context = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameField = (EditText) findViewById(R.id.user);
        passwordField = (EditText) findViewById(R.id.password);

        // Load global profile
        SessionState state = SessionState.getInstance();
        Context context = getApplicationContext();
        state.context = context;

        // Portability path cache
        PathCache cache = PathCache.getInstance();
        // PathCache needs its context before getPortabilityDir is called on the next line.
        cache.context = context;
        File folder = new File(cache.getPortabilityDir());
        // mkdirs also creates missing parent directories.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Load global settings
        AppSettings settings = AppSettings.getInstance();
        settings.init(context);

        // Load the cache
        CacheManager cm = CacheManager.getInstance();
        cm.init(context);

        // A failure here is only logged; versionName and versionCode then keep whatever values
        // they held before.
        try { // app version
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SessionState.versionName = packageInfo.versionName;
            SessionState.versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("SPNvSystem.init", e.toString());
        }

        // Runs after every singleton above is initialised, so subclass code can rely on them.
        onInitialized();
    }

    public abstract void onInitialized();

    /**
     * Receives the password exactly as typed, as captured by LoginTask.
     */
    public abstract void onLoginSuccess(String password);

    public void onLogin(View view) {
        String userName = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        boolean cancel = false;

        // Both fields are checked before deciding, so both errors can show at once.
        if (TextUtils.isEmpty(userName)) {
            usernameField.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        if (!cancel) {
            LoginTask task = new LoginTask();
            task.execute(new String[]{userName, password});
        }
    }

    public void onOCR(View view) {
        Intent zxingIntent = new Intent(this, ZxingIntegration.class);
        startActivity(zxingIntent);

    }

    /**
     * Authenticates off the UI thread. The args are the user name and the password, in that order.
     */
    public final class LoginTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set only when login throws, which lets onPostExecute tell a rejected login from a failed
         * call.
         */
        private String errorMessage = null;
        private String password;

        @Override
        protected Boolean doInBackground(String... args) {
            // Kept so onPostExecute can pass it on to onLoginSuccess.
            password = args[1];
            try {
                SessionInfo userBean = ControllerFactory.createAuthenticationCtrl().login(args[0], args[1]);
                // Stored even when null, replacing any earlier session.
                SessionState.getInstance().userBean = userBean;
                boolean result = (userBean != null);
                return Boolean.valueOf(result);

            } catch (Exception e) {
                errorMessage = e.getMessage();
                return Boolean.valueOf(false);
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog shows on the UI thread before background work starts and is
            // dismissed in onPostExecute.
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            dismissProgressDialog();

            if (success.booleanValue()) {
                onLoginSuccess(password);
            } else {
                // E.g. login returning null leaves errorMessage null and shows
                // error_incorrect_password; an exception shows error_login_IO.
                passwordField.setError(getString(errorMessage == null ? R.string.error_incorrect_password : R.string.error_login_IO));
            }
        }
    }
}
