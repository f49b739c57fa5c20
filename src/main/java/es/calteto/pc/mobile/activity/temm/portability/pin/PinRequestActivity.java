/*
 * Collects a phone number and asks the portability service to send a PIN for it, using the
 * logged-in vendor's codes. onCreate refuses to open, with a toast, when the device is offline or
 * the vendor has no doCode. onRequest checks the field and starts SendPinTask, which shows a
 * loading dialog, calls the service off the UI thread, and then shows the reply either in a dialog
 * that closes the screen or as an error on the number field.
 */
package es.calteto.pc.mobile.activity.temm.portability.pin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import unnamed.ActionBarUtils;
import unnamed.SessionState;
import unnamed.CurpUtils;
import unnamed.CustomAlertDialogBuilder;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.Vendor;

public class PinRequestActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.title_pin_request);

		super.onCreate(savedInstanceState);
		
		ActionBar bar = getActionBar();
		ActionBarUtils.setupActionBar(bar, this);	

		// verify that the device is online
		int errorCode = 0;
		// errorCode stays 0 when both checks pass; any other value is a string resource shown as a
		// toast before the screen finishes.
		if (!SessionState.getInstance().isNetworkAvailable()) {
			errorCode = R.string.network_unavailable;
		}
		else {
			Vendor user = (Vendor) SessionState.getInstance().userBean;

			// ensure that user's configuration has been successfully loaded
			if (user.doCode != null) {
				setContentView(R.layout.pin_request);
				
				// prefill the field with a test value in demo mode
				PreferencesStore prefs = PreferencesStore.getInstance();
				if (prefs.isDemoMode()) {
					// Demo mode fills the field with a generated test value so the flow can be run
					// without typing.
					String testvalue = CurpUtils.generateTestCurp();
					
					setDefaultTextById(R.id.msisdn_number, testvalue);
				}
			}
			else {
				errorCode = R.string.vendor_without_do;
			}
		}

		// display an error message
		if (errorCode != 0) {
			this.showToastLong(getString(errorCode));
			finish();
		}
	}

	/* Button callback */
	public void onRequest(View v) {

		// take the input values on user interface
		String number = SPNvActivity.readTextField(this, -1, R.id.msisdn_number);
		// Both values are read from the same msisdn_number field; the emptiness check uses
		// personId and the task sends number.
		String personId = SPNvActivity.readTextField(this, -1, R.id.msisdn_number);

		// validation flag
		boolean passed = false;

		// validate the phone number input on the view
		EditText numberField = (EditText) findViewById(R.id.msisdn_number);
		if (TextUtils.isEmpty(personId)) {
			showFieldError(numberField, getString(R.string.field_required));
		}
		else {
			passed = true;
		}

		// Only a non-empty field starts the task, with the number as its single parameter.
		if (passed) {
			// start the remote task invocation using an AsyncTask object
			new SendPinTask(this).execute(number);
		}
	}

	final class SendPinTask extends AsyncTask<String, String, Boolean> {
	
		private Context context = null;
		private String message = null;
		/**
		 * Set only when the service call throws; message then holds the exception text.
		 */
		private boolean failed;
	
		public SendPinTask(Context context) {
			this.context = context;
		}
	
		private Boolean sendPin(String... params) {
			try {
				String number = params[0];
	
				PortabilityService service = PortabilityService.getInstance();
				Vendor user = (Vendor) SessionState.getInstance().userBean;
				message = service.requestNip(number, user.diCode, user.doCode, user.channelCode);
	
				Boolean result = Boolean.FALSE;
				if (message != null) {
					// A reply counts as success only when it is non-null and does not start with
					// "Error"; a null reply or an error text gives FALSE.
					if (!message.startsWith("Error")) {
						result = Boolean.TRUE;
					}
				}
		
				return result;
			}
			catch (Exception e) {
				message = e.getMessage();
				failed = true;
			}
	
			return Boolean.FALSE;
	    }
	
		@Override
		protected Boolean doInBackground(String... params) {
			return sendPin(params);
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
			// stop progress dialog
			ProgressDialogHelper.progressDialog.hide();
	
			// A success or an exception shows the message in a dialog whose accept closes the
			// screen; a FALSE result from a service reply instead shows that reply on the number
			// field and leaves the screen open.
			if (result || failed) {
				// show alert message result
				CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder((Activity) context, message);
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				// The alert icon marks only the exception case, not a successful reply.
				if (failed) builder.setDialogIcon(R.drawable.ic_alert_result);
				builder.show();
			}
			else {
				EditText numberField = (EditText) findViewById(R.id.msisdn_number);
				showFieldError(numberField, message);
			}
		}
	
		/**
		 * The loading dialog opened here is the one hidden through
		 * ProgressDialogHelper.progressDialog in onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			// show progress dialog
			ProgressDialogHelper.showLoading((FragmentActivity) context);
		}
	}
		
}
