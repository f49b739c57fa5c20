/*
 * Collects a region, a city, a NIR spinner choice and an ICC code, checks them, then sends a
 * preactivation request on a background task. onNext runs the checks and starts
 * SubmitPreactivationTask with the NIR and the ICC. The task fills the activity's params object,
 * which onCreate creates, with the session vendor's login and point-of-sale id plus those two
 * values. The service's Credentials reply decides the outcome: on success its password text is
 * shown and the screen closes, otherwise the same text is shown as an error.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;

import unnamed.ActionBarUtils;
import unnamed.ApiException;
import unnamed.ConnectionException;
import unnamed.CustomAlertDialogBuilder;
import unnamed.Credentials;
import unnamed.ProgressDialogHelper;
import unnamed.PortabilityService;
import unnamed.RequestParams;
import unnamed.Vendor;
import unnamed.SessionState;

public class PrepaidPreactivationActivity extends PrepaidActivationBaseActivity {

  /**
   * The result field carries the outcome between threads: doInBackground writes it and
   * onPostExecute reads its password as the message to show.
   */
  final class SubmitPreactivationTask extends AsyncTask<String, Void, Boolean> {

    private Credentials result = null;
    private Activity activity = null;

    public SubmitPreactivationTask(Activity activity) {
		this.activity = activity;
	}

    /**
     * Expects parameters in the order NIR, ICC, as onNext builds them. Success means the reply's
     * username is exactly "success"; any other value returns false but keeps the reply's password
     * as the message.
     */
    private Boolean submitPreactivation(String... parameters) {
	    try {
	      String nir   = parameters[0];
	      String icc   = parameters[1];

	      PortabilityService portabilityService = PortabilityService.getInstance();
	      Vendor user = (Vendor) SessionState.getInstance().userBean;

		  params.setLogin(user.login);
		  params.setIdPdv(user.idPdvOnix);
		  params.setNir(nir);
		  params.setIcc(icc);

	      result = portabilityService.preactivate(params);
	      boolean success = ("success".equals(result.username));
	      return Boolean.valueOf(success);

		} catch (Exception e) {
			result = new Credentials();
			result.username = "error";
			if (e.getCause() instanceof ConnectionException) {
				result.password = activity.getString(R.string.error_comtest);
			} else if (ApiException.communicationErrorText.equals(e.getMessage()) ||
				       ApiException.ioErrorText.equalsIgnoreCase(e.getLocalizedMessage())) {
					   result.password = getString(R.string.error_comtest);
			} else {
				result.password = activity.getString(R.string.Error) + ": " + (e.getCause() != null ? e.getCause() : e.getMessage());
			}
			return false;
		}
    }

    @Override
    protected final Boolean doInBackground(String... parameters) {
      return submitPreactivation(parameters);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
      // Hides the dialog opened in onPreExecute before either outcome dialog appears.
      ProgressDialogHelper.progressDialog.hide();
      if (result) {
        CustomAlertDialogBuilder.showAndFinish(activity, this.result.password);
      } else {
        CustomAlertDialogBuilder.showError(activity, this.result.password);
      }
    }

    @Override
    protected final void onPreExecute() {
		  ProgressDialogHelper.showLoadingMessage((FragmentActivity) activity, PrepaidPreactivationActivity.this.getString(R.string.token_generating));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setTitle(R.string._prepaid_preactivation);
    super.onCreate(savedInstanceState);
	this.params = new RequestParams();
    setContentView(R.layout.activity_preactivation);
    initViews();
    ActionBarUtils.setupActionBar(getActionBar(), this);
  }

  @Override
  public final String getFlowName() {
    return null;
  }

  @Override
  public void onNext(View view) {
	// Later checks still run after an earlier one fails, because each call is placed before "&&
	// valid", so every bad field gets its error at once. While all checks so far pass, the message
	// carries the field label; after a failure the plain required-field text is used.
	boolean valid = validateSpinner(R.id.regionSpinner, null, "Estado " + getString(R.string.required_field));
	if (valid) {
	  valid = validateSpinner(R.id.activation_city_field, null, "Ciudad " + getString(R.string.required_field));
	} else {
      valid = validateSpinner(R.id.activation_city_field, null, getString(R.string.required_field)) && valid;
    }
	if (valid) {
	  valid = validateSpinner(R.id.citySpinner, null, "NIR " + getString(R.string.required_field));
	} else {
      valid = validateSpinner(R.id.citySpinner, null, getString(R.string.required_field)) && valid;
    }
	if (valid) {
	  valid = validateIccField(null);
	} else {
      valid = validateIccField(null) && valid;
    }

	if (valid) {
	  // The NIR is the value selected in the city spinner.
	  String nir  = SPNvActivity.readSpinnerValue(this, -1, R.id.citySpinner);
	  String icc  = ((EditText) findViewById(R.id.editTextIcc)).getText().toString();

      SubmitPreactivationTask task = new SubmitPreactivationTask(this);

	  String[] parameters = new String[2];
	  parameters[0] = nir;
	  parameters[1] = icc;
	  task.execute(parameters);
	}
  }

  @Override
  public void onScanICC(View view) {
    super.onScanICC(view);
  }
  
}
