/*
 * Menu screen for prepaid activation. onCreate sets the title, layout and action bar, and warns
 * when the vendor has no idPdvOnix; each of the three button handlers opens one flow (express,
 * preactivation or complete) and then finishes this menu, so Back from a flow does not land here.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import unnamed.ActionBarUtils;
import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.CustomAlertDialogBuilder;
import unnamed.Vendor;

public class PrepaidActivationActivity extends MainActivity implements BooleanCallback {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.SPNvActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setTitle(R.string.temmPrepaidActivation);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.prepaid_activation_main_activity);

		// Action Bar Setup
		ActionBarUtils.setupActionBar(getActionBar(), this);

		// Only a warning dialog: the buttons stay usable when the vendor's idPdvOnix is empty. The
		// cast assumes the session's userBean is a Vendor.
		if (TextUtils.isEmpty(((Vendor) SessionState.getInstance().userBean).idPdvOnix)) {
			CustomAlertDialogBuilder.showWarning(this, getText(R.string.errorOnixValue));
		}

	}

	public void onExpressActivation(final View v) {
		Intent intent = new Intent(getApplicationContext(), PrepaidExpressActivationActivity.class);
		startActivity(intent);
		finish();
	}

	public void onPreactivation(final View v) {
		Intent intent = new Intent(getApplicationContext(), PrepaidPreactivationActivity.class);
		startActivity(intent);
		finish();
	}

	public void onCompleteActivation(final View v) {
		Intent intent = new Intent(getApplicationContext(), PrepaidCompleteActivationActivity.class);
		startActivity(intent);
		finish();
	}

}
