/*
 * Reacts to connectivity broadcasts: it reads the no-connectivity flag, clears the shared online
 * flag when the link is gone, and passes the result on to a BooleanCallback context.
 */
package es.calteto.pc.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import unnamed.ActionBarUtils;
import unnamed.BooleanCallback;

/**
 * Recibe los cambios de conectividad. Without connectivity the app is marked offline; a screen that
 * registered it as a BooleanCallback is told whether there is connectivity.
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without EXTRA_NO_CONNECTIVITY counts as connected, because the default
		// passed here is false.
		boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (!connected) {
			ActionBarUtils.isOnline = false;
		}
		if (context instanceof BooleanCallback) {
			((BooleanCallback) context).onResult(Boolean.valueOf(connected));
		}
	}
}
