/*
 * Process-wide holder for the session: the app context, the current user, catalog and config
 * beans, plus static version data and an enabled flag. Other classes read the context and user
 * from this singleton directly.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Clase para controlar el estado de la sesión del usuario. Class to control the session state of the user.
 * 
 * 
 */
public class SessionState {

	public Context context;

	public static boolean enabled;

	public SessionInfo userBean;
	public Document catalogBean;
	public UserSession configBean;

	public static String versionName;
	public static int versionCode;
	private static SessionState instance = null;

	private SessionState() {
		// These static fields are reset when the singleton is built, so getVersionString gives
		// "unknown.-1" until something assigns them.
		versionName = "unknown";
		versionCode = -1;
	}

	public static SessionState getInstance() {
		if (instance == null) {
			instance = new SessionState();
		}
		return instance;
	}

	public static String getVersionString() {
		return versionName + "." + versionCode;
	}

	/**
	 * When app.wifiConnection is not "true", only a connected mobile network counts, so a device
	 * on Wi-Fi alone reports false. When it is "true", any connected active network counts. A
	 * missing context gives false.
	 */
	public final boolean isNetworkAvailable() {
		boolean isAvailable = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			String wifiConnection = AppSettings.getInstance().getStoredValue("app.wifiConnection");
			boolean isAllowWifiConnection = (wifiConnection != null) ? Boolean.valueOf(wifiConnection) : false;

			if (!isAllowWifiConnection) {
				NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				isAvailable = networkInfo != null && networkInfo.isConnected();
				// in debug mode a connected mobile network counts as unavailable
				if (isAvailable && AppSettings.getInstance().isDebugMode()) {
					isAvailable = false;
				}
			} else {
				NetworkInfo networkInfoWifi = cm.getActiveNetworkInfo();
				// the debug setting is read here but does not change the result
				AppSettings.getInstance().isDebugMode();
				isAvailable = networkInfoWifi != null && networkInfoWifi.isConnected();
			}

		}
		return isAvailable;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
