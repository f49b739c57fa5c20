/*
 * Login screen for a vendor. It validates the username and password and, when Onix is enabled,
 * picks a server code from a spinner or from the stored user. LoginTask authenticates in the
 * background through the authentication controller, stores the returned user in the JSON file and
 * SessionState, and then either opens MenuActivityTEMM or shows a password error or an update
 * dialog. onResume logs in automatically with the stored credentials when the stored user is
 * marked logged in and the "app.autologin" setting is true. The stored loggedIn flag is cleared
 * whenever the form is shown.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.LoginActivity;
import es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM;

import unnamed.ApiException;
import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.SessionState;
import unnamed.BuildFlags;
import unnamed.ControllerFactory;
import unnamed.CustomAlertDialogBuilder;
import unnamed.NotificationStore;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.ReportFileCache;
import unnamed.ServiceException;
import unnamed.Vendor;

/**
 * Login activity and handling of its results.
 */
public class LoginActivityTEMM extends LoginActivity {

  private EditText usernameField;

  private EditText passwordField;

  /**
   * User read from the JSON store in onCreate; its credentials and domain are used for automatic
   * login.
   */
  private Vendor session;

  /**
   * Either "0" or "1"; it is chosen in onLogin and copied into user.domain after a successful
   * login.
   */
  private String serverCode;

  private void showLoginForm() {
    findViewById(R.id.activity_login_progress).setVisibility(View.GONE);
    findViewById(R.id.activity_login_main).setVisibility(View.VISIBLE);
    if (session != null) {
      // Clearing and saving loggedIn here stops the next onResume from logging in automatically
      // until a login succeeds.
      session.loggedIn = false;
      JsonFileCtrlTEMM.saveUser(session);
    }
  }

  private boolean hasStoredCredentials() {
    boolean result = false;
    try {
      // Any exception, for example from decodePassword, leaves the result false, so the user is
      // treated as having no stored credentials.
      result = session != null && session.loggedIn 
        && !TextUtils.isEmpty(session.login) && !TextUtils.isEmpty(session.decodePassword());
    } catch (Exception ex) {
    }
    return result;
  }

  @Override
  public final void onInitialized() {
    SessionState.getInstance().enabled = BuildFlags.optionC;
  }

  @Override
  public final void onLoginSuccess(String password) {
    Vendor user = (Vendor) SessionState.getInstance().userBean;
    PreferencesStore.getInstance().saveUser(user, password);
    startActivity(new Intent(getApplicationContext(), MenuActivityTEMM.class));
    // The domain is set only when Onix is enabled, and before saveUser below so that it is
    // persisted.
    if (PreferencesStore.getInstance().isOnixEnabled()) {
      NotificationStore.getInstance().init(getApplicationContext(), user.userId);
      ReportFileCache.getInstance().init(getApplicationContext(), user.userId);
      user.domain = this.serverCode;
    }
    // Persisting loggedIn true lets the next onResume log in automatically.
    user.loggedIn = true;
    JsonFileCtrlTEMM.saveUser(user);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // Only the Onix layout holds the server spinner, and onLogin looks up the spinner only in
      // that mode.
      if (PreferencesStore.getInstance().isOnixEnabled()) {
        setContentView(R.layout.activity_login_temm);
        final Spinner server = (Spinner) findViewById(R.id.user_server_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
            R.array.server_list_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        server.setAdapter(adapter);
      } else {
        setContentView(R.layout.activity_login);
      }
      setTextValue(R.id.app_version, -1, getString(R.string.app_version)
          + PreferencesStore.getInstance().getAppVersion());
      setTextValue(R.id.app_name, -1, AppSettings.getInstance().getAppName());
      usernameField = (EditText) findViewById(R.id.usernameEditText);
      passwordField = (EditText) findViewById(R.id.passwordEditText);
      if (PreferencesStore.getInstance().isDemoMode()) {
        String defaultLoginText = "";
        if (!TextUtils.isEmpty(defaultLoginText)) {
          try {
            setDefaultTextOnClick(usernameField, defaultLoginText.split("@")[0]);
            setDefaultTextOnClick(passwordField, defaultLoginText.split("@")[1]);
          } catch (Exception ex) {}
        }
      }
      // Loaded last. If an earlier step throws, session stays null and no stored credentials are
      // used.
      session = JsonFileCtrlTEMM.loadUser();
    } catch (Exception e) {
      Log.e("LoginActivityTEMM", "onCreate " + e);
    }
  }

  @Override
  public void onLogin(View ignored) {
    String username = usernameField.getText().toString();
    String password = passwordField.getText().toString();
    if (PreferencesStore.getInstance().isOnixEnabled()) {
      // Default server code, replaced below.
      this.serverCode = "0";
      if (hasStoredCredentials()) {
        // A stored logged-in user reuses its saved domain without reading the spinner.
        this.serverCode = session.domain;
      } else {
        final Spinner spinner = (Spinner) findViewById(R.id.user_server_spinner);
        // Selecting "mexico.server.example" gives "0"; any other entry gives "1".
        this.serverCode = "mexico.server.example".equals(spinner.getSelectedItem().toString()) ? "0" : "1";
      }
      PreferencesStore.getInstance().saveDomain(serverCode);
    }
    boolean hasErrors = false;
    if (TextUtils.isEmpty(username)) {
      this.usernameField.setError(getString(R.string.is_mandatory));
      hasErrors = true;
    }
    if (TextUtils.isEmpty(password)) {
      this.passwordField.setError(getString(R.string.is_mandatory));
      hasErrors = true;
    }
    if (hasErrors) {
      showLoginForm();
    }
    else {
      // Arguments go in the order username, password, which authenticate reads as params[0] and
      // params[1].
      new LoginTask(this).execute(new String[] {username, password});
    }
  }

  @Override
  protected void onResume() {
    try {
      super.onResume();
      if (hasStoredCredentials()) {
        String autoLogin = AppSettings.getInstance().getStoredValue("app.autologin");
        // Auto-login runs only when the setting parses as true (case-insensitive). A missing
        // setting means false.
        Boolean ask = false;
        if (autoLogin != null) {
          ask = Boolean.valueOf(autoLogin);
        }
        if (ask) {
          // The progress view replaces the form while the automatic login runs.
          findViewById(R.id.activity_login_progress).setVisibility(View.VISIBLE);
          findViewById(R.id.activity_login_main).setVisibility(View.GONE);
          usernameField.setText(session.login);
          passwordField.setText(session.decodePassword());
          onLogin(findViewById(R.id.butLogin));
        } else {
          showLoginForm();
        }
      } else {
        showLoginForm();
      }
    } catch (Exception e) {
      showToastLong("Error en onResume " + e);
    }
  }

  /**
   * Logon asynchronous task
   */
  public final class LoginTask extends AsyncTask {

    /**
     * Used for the progress dialog and the update dialog's context.
     */
    private LoginActivityTEMM activity = null;
    private String errorMessage = null;
    /**
     * Set only when the server reports versionOK "1"; a non-empty value makes a failed login show
     * the update dialog.
     */
    private String redirectUrl = null;
    /**
     * Kept so onPostExecute can pass the plain password to onLoginSuccess.
     */
    private String password;

    /**
     * @param activity context
     */
    public LoginTask(LoginActivityTEMM activity) {
      this.activity = activity;
    }

    private Boolean authenticate(String ... params) {
      password = params[1];
      Boolean result = false;
      try {
        Vendor user = (Vendor) ControllerFactory.createAuthenticationCtrl().login(params[0], params[1]);
        user.login = params[0];
        try {
          // The password is stored as Base64 of its UTF-8 bytes. If encoding fails, the field is
          // left unset.
          user.password = Base64.encodeToString(params[1].getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception ex) {
        }
        // An external vendor keeps the idPdvOnix of the stored user.
        if (BuildFlags.externalVendor && hasStoredCredentials()) {
          user.idPdvOnix = session.idPdvOnix;
        }
        // Every successful controller response is saved and put in the session, before the version
        // check decides the result.
        JsonFileCtrlTEMM.saveUser(user);
        SessionState.getInstance().userBean = user;
        // versionOK "0" with a userId means success. "1" means an update is required and the login
        // fails. Any other value succeeds when a userId is present.
        if ("0".equals(user.versionOK) && !TextUtils.isEmpty(user.userId)) {
          result = true;
        } else if ("1".equals(user.versionOK)) {
          this.redirectUrl = user.updateUrl;
          result = false;
        } else {
          this.redirectUrl = null;
          result = !TextUtils.isEmpty(user.userId);
        }
      } catch (ServiceException ex) {
        // The error text is, in order of preference, the server message, the network error text
        // for network failures, or the exception message.
        errorMessage = ex.getServerMessage() != null ? ex.getServerMessage()
            : ex.isNetworkError() ? ApiException.ioErrorText : ex.getMessage();
        result = false;
      } catch (Exception ex) {
        errorMessage = ex.getMessage();
        result = false;
      }
      return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      return authenticate((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
      final Boolean success = (Boolean) result;
      // Hides the dialog shown in onPreExecute.
      ProgressDialogHelper.progressDialog.hide();
      if (success) {
        onLoginSuccess(password);
      } else {
        if (TextUtils.isEmpty(redirectUrl)) {
          showLoginForm();
          // The network error text is swapped for the localized no-network message.
          if (ApiException.ioErrorText.equalsIgnoreCase(this.errorMessage)) {
            this.errorMessage = getString(R.string.no_network_available);
          }
          // With no error text, the failure is reported as a wrong password.
          passwordField.setError(errorMessage == null ? getString(R.string.wrong_password) : errorMessage);
        } else {
          // Builds an HTML paragraph linking to the update URL.
          String updateMessage = "<p>" + getString(R.string.new_version) + " "
              + "<a href=\"" + redirectUrl + "\">" + redirectUrl + "</a></p>";
          CustomAlertDialogBuilder customAlertDialogBuilder = new CustomAlertDialogBuilder(activity, Html.fromHtml(updateMessage));
          // Linkify makes the URL tappable in the dialog's message view.
          Linkify.addLinks(customAlertDialogBuilder.messageView, Linkify.WEB_URLS);
          customAlertDialogBuilder.messageView.setLinksClickable(true);
          customAlertDialogBuilder.setDialogIcon(R.drawable.ic_action_warning);
          customAlertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          customAlertDialogBuilder.show();
        }
      }
    }

    @Override
    protected final void onPreExecute() {
      // The progress dialog appears before the background work starts.
      ProgressDialogHelper.showLoadingMessage(activity, getString(R.string.login_check));
      super.onPreExecute();
    }
  }
}
