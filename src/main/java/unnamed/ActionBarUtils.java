/*
 * Tracks whether the server can be reached and whether the stored session is still valid, and
 * shows the result in a custom action bar. verifySession starts a ConnectivityCheckTask, which
 * probes the server on a background thread and stores the outcome in the shared isOnline flag. Its
 * onPostExecute calls updateLogoStatus, which shows the online or offline logo. When online
 * without a verified session, updateLogoStatus also starts a SessionCheckTask that logs in again.
 * If that session check fails, the stored user is reset and the app goes to the login activity and
 * exits. setupActionBar builds the bar and then calls updateLogoStatus with whatever isOnline
 * currently holds.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public final class ActionBarUtils {
  /**
   * Connect timeout in milliseconds for the socket probe in checkConnectivity; it is public and
   * mutable, so a change applies to every later check.
   */
  public static int timeoutMs = 1500;
  /**
   * Written by checkConnectivity on a background thread and read by updateLogoStatus and
   * runSessionCheck; it starts false, so until a probe succeeds the logo reads offline and
   * sessions count as valid.
   */
  public static boolean isOnline;

  /**
   * Checks whether the stored session is still valid and sends the user to the login otherwise.
   */

  public static final class SessionCheckTask extends AsyncTask {
    /**
     * A weak reference, so a pending task does not keep the activity alive; get() may return null
     * by the time onPostExecute runs.
     */
    final WeakReference<Activity> activityRef;

    public SessionCheckTask(final WeakReference<Activity> activityRef) {
      this.activityRef = activityRef;
    }

    @Override
    protected final void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Offline counts as valid, so no logout happens without a connection. Online, a missing
     * session or a failed re-login without a user id is invalid, and any exception also counts as
     * invalid.
     */
    private static Boolean runSessionCheck() {
      // Starting at false makes a missing session, a failed login or any exception all come out as
      // invalid.
      boolean valid = false;

      try {
        if (!isOnline) {
          valid = true;
        } else {
          final UserSession userSession = SessionState.getInstance().configBean;
          if (userSession != null) {
            if (!userSession.verified) {
              // This runs inside doInBackground, so the network login does not block the UI
              // thread; only a non-empty userId counts as success.
              final SessionInfo sessionInfo = ControllerFactory.createAuthenticationCtrl().login(userSession.userName, userSession.password);
              valid = sessionInfo != null && !TextUtils.isEmpty(sessionInfo.userId);
            } else {
              valid = true;
            }
          }
        }
      } catch (Exception ex) {
      }

      return valid;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
      return runSessionCheck();
    }

    @Override
    protected final void onPostExecute(final Object o) {
      // runSessionCheck always returns a boxed boolean, so this unboxing never meets null.
      final Boolean valid = (Boolean) o;
      try {
        if (!valid) {
          // Runs before either branch below, so the stored user is replaced by an empty Vendor
          // even when no activity is left to show a message.
          PreferencesStore.saveUser(new Vendor(), "");
          // The dialog needs a live activity that is not finishing; otherwise the else branch
          // falls back to the application-wide context.
          if (this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            final CustomAlertDialogBuilder alertDialog = new CustomAlertDialogBuilder(this.activityRef.get(), this.activityRef.get().getString(R.string.spErrorNoSession));
            alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
                final Intent intent = new Intent(SessionCheckTask.this.activityRef.get(), LoginActivityTEMM.class);
                // CLEAR_TOP reuses an existing login activity and removes the activities stacked
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SessionCheckTask.this.activityRef.get().startActivity(intent);
                SessionCheckTask.this.activityRef.get().finish();
                // The process ends right after the login activity is requested and the current
                // activity is finished.
                System.exit(0);
              }
            });
            alertDialog.setDialogIcon(R.drawable.ic_exclamation);
            alertDialog.show();
          } else {
            final Intent intent = new Intent(SessionState.getInstance().context, LoginActivityTEMM.class);
            // A context that is not an activity starts login only in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // A Toast replaces the dialog here because no usable activity is available to host a
            // dialog.
            Toast.makeText(SessionState.getInstance().context.getApplicationContext(), SessionState.getInstance().context.getString(R.string.spErrorNoSession), Toast.LENGTH_LONG).show();
            SessionState.getInstance().context.startActivity(intent);
            System.exit(0);
          }
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Checks whether the server can be reached and then refreshes the logo.
   */

  public static final class ConnectivityCheckTask extends AsyncTask {
    private final WeakReference<Activity> activityRef;

    public ConnectivityCheckTask(final WeakReference<Activity> activityRef) {
      this.activityRef = activityRef;
    }

    /**
     * isOnline is reset to false first, so no network, a failed probe or an exception all leave
     * the state offline; the outcome is reported through isOnline, not through this return value.
     */
    private static Boolean runConnectivityCheck() {
      try {
        isOnline = false;

        if (SessionState.getInstance().isNetworkAvailable()) {
          checkConnectivity();
        }
      } catch (Exception ex) {
      }

      return false;
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
      return runConnectivityCheck();
    }

    @Override
    protected final void onPostExecute(final Object o) {
      try {
        if (this.activityRef.get() != null) {
          // onPostExecute runs on the UI thread after the probe, so the logo reflects the fresh
          // isOnline value.
          updateLogoStatus(this.activityRef.get());
        }
      } catch (Exception ex) {
      }
    }

  }

  /**
   * Synchronized on the class so that concurrent probes do not interleave their writes to
   * isOnline. URL.getPort returns -1 when the URL names no port, and InetSocketAddress rejects
   * that value, so the URL needs an explicit port or the probe always reads as offline.
   */
  public static synchronized void checkConnectivity() {
    try {
      final URL url = new URL(PortabilityService.namespace);
      final InetSocketAddress socketAddress = new InetSocketAddress(url.getHost(), url.getPort());

      final Socket socket = new Socket();
      try {
        socket.connect(socketAddress, timeoutMs);
      } finally {
        // The socket is closed whether or not connect succeeds; it is opened only to test
        // reachability.
        socket.close();
      }

      isOnline = true;
    } catch (Exception e) {
      isOnline = false;
    }
  }

  @TargetApi(18)
  public static void setupActionBar(final ActionBar actionBar, final Activity activity) {
    if (actionBar != null) {

      final LayoutInflater inflater = LayoutInflater.from(activity);
      final View actionBarView = inflater.inflate(R.layout.actionbar_common, null);
      actionBar.setCustomView(actionBarView);

      // Menu activities get no up arrow; every other activity gets a back arrow wired to the home
      // button.
      if (!(activity instanceof MenuActivityTEMM)) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(android.R.color.black);

        if (Build.VERSION.SDK_INT >= 18) {
          final Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_action_back);
          // SRC_ATOP tints the opaque pixels of the back arrow with the white colour resource.
          drawable.setColorFilter(activity.getResources().getColor(R.color.WhiteTemm), PorterDuff.Mode.SRC_ATOP);
          actionBar.setHomeAsUpIndicator(drawable);
        }

        if (actionBarView instanceof ViewGroup) {
          final ViewGroup viewGroup = (ViewGroup) actionBarView;

          // Only a first child that is an ImageButton gets the white background; any other layout
          // shape is left unchanged.
          if (viewGroup.getChildCount() > 0) {
            final View view = viewGroup.getChildAt(0);
            if (view instanceof ImageButton) {
              view.setBackgroundResource(R.color.WhiteTemm);
            }
          }
        }
      } else {
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
      }
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);

      // If the title view is not found, the title is left unset but the logo is still updated.
      final TextView actionBarTxtTitle = (TextView) activity.findViewById(R.id.actionbar_custom_title);
      if (actionBarTxtTitle != null) {
        actionBarTxtTitle.setText(activity.getTitle());
        actionBarTxtTitle.setTextColor(activity.getResources().getColor(R.color.WhiteTemm));
      }
      updateLogoStatus(activity);
    }
  }

  /**
   * Updates the custom title layout with a different logo depending on the connection status,
   * and checks the session when online
   *
   * @param activity
   */

  public static void updateLogoStatus(final Activity activity) {
    // Without a logo view nothing happens at all, not even the session check.
    final ImageView image = (ImageView) activity.findViewById(R.id.action_bar_logo);
    if (image != null) {
      if (isOnline) {
        image.setImageResource(R.drawable.ic_online);
        final UserSession userSession = SessionState.getInstance().configBean;
        // A session check starts only when online and the session is missing or unverified, and
        // each call can start a new task.
        if (userSession == null || !userSession.verified)
          new ActionBarUtils.SessionCheckTask(new WeakReference<Activity>(activity)).execute(new String[0]);
      } else {
        image.setImageResource(R.drawable.ic_offline);
      }
      image.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns true only for the home item, so the caller can handle every other item itself.
   */
  public static boolean onHomeItemSelected(Activity activity, MenuItem item){
    if(item.getItemId() == android.R.id.home){
      activity.onBackPressed();
      return true;
    }
    return false;
  }

  public static void verifySession(Activity activity) {
    // Only the connectivity probe starts here; the logo refresh and any session check follow from
    // its onPostExecute.
    new ActionBarUtils.ConnectivityCheckTask(new WeakReference<Activity>(activity)).execute(new String[0]);
  }
}
