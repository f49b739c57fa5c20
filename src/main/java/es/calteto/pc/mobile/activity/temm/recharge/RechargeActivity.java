/*
 * Lets a vendor top up a line. A catalog loader fills the amount spinner, onRequest checks the
 * CURP, user and PIN fields, and RechargeTask sends the request off the UI thread. onCreate closes
 * the screen at once when there is no network or the session vendor has no doCode. It prefills
 * test values in demo mode, and for an internal CAC vendor it fixes the recharge user and PIN from
 * the vendor record. The task either shows a dialog that closes the screen on "Aceptar" or puts
 * the failure text on the CURP field.
 */
package es.calteto.pc.mobile.activity.temm.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import unnamed.ActionBarUtils;
import android.support.v4.content.Loader;
import unnamed.CatalogLoader;
import unnamed.CurpUtils;
import unnamed.CustomAlertDialogBuilder;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;
import unnamed.Vendor;
import unnamed.SessionState;

public class RechargeActivity extends MainActivity implements LoaderManager.LoaderCallbacks {

  /**
   * The message field is shared between threads: submitRecharge sets it to the service reply or
   * the exception text, and onPostExecute shows it.
   */
  final class RechargeTask extends AsyncTask<String, Void, Boolean> {

	private String message = null;
    private Context context = null;
    public RechargeTask(Context context) {
	  this.context = context;
	}

    /**
     * Parameters arrive in the order CURP, amount, user, PIN, direct-charge flag, matching
     * onRequest. A non-numeric amount makes Long.valueOf throw, so the call ends as a failure
     * carrying that exception's message.
     */
    private Boolean submitRecharge(String... parameters) {
	    try {
	        String curp              = parameters[0];
	        String amount            = parameters[1];
	        String rechargeUser      = parameters[2];
	        String rechargePin       = parameters[3];
	        String recargaEnDomicilio= parameters[4];

	        Long lAmount = Long.valueOf(amount);

	        PortabilityService portabilityService = PortabilityService.getInstance();
            Vendor user = (Vendor) SessionState.getInstance().userBean;

            // The flag travels as a string, so only "true" (any letter case) selects the direct
            // charge, which also sends the vendor's diCode and doCode.
            if (!Boolean.valueOf(recargaEnDomicilio)) {
              message = portabilityService.recharge(curp, lAmount, rechargeUser, rechargePin, user.cacInterno);
            } else {
              message = portabilityService.directCharge(user.diCode, user.doCode, curp, lAmount, rechargeUser, rechargePin, user.cacInterno);
            }

    	    // A null reply counts as success.
    	    if (message == null) {
    	        return true;
      		}

    	    // "La recarga se hara efectiva en el momento del cambio de operadora,..."
    	    // "success:....."
    	    if (!Boolean.valueOf(recargaEnDomicilio)) {
    	      return message.startsWith("La recarga se hara efectiva en el momento del cambio de operadora,");
      		}
      		// For a direct charge, success is a reply starting with "success:". The text after the
      		// first colon is kept for display, e.g. "success:Recarga aplicada" becomes "Recarga
      		// aplicada"; a reply with no colon is shown whole.
      		boolean success = message.startsWith("success:");
          if (message.indexOf(":") != -1) {
            message = message.substring(message.indexOf(":") + 1);
          }
    	    return success;

	    } catch (Exception e) {
    		message = e.getMessage();
    		return false;
    	}
    }

    @Override
    protected final Boolean doInBackground(String... parameters) {
      return submitRecharge(parameters);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
      // Hides the dialog shown in onPreExecute.
      ProgressDialogHelper.progressDialog.hide();
      if (result) {
          CustomAlertDialogBuilder alertDialog = new CustomAlertDialogBuilder((Activity) context, this.message);
          alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
          public final void onClick(DialogInterface dialog, int i) {
              dialog.dismiss();
              RechargeActivity.this.finish();
          }});
          alertDialog.show();
      } else {
    	  // Failures are reported on the CURP field rather than in a dialog.
    	  EditText curpField = (EditText) findViewById(R.id.recharge_curp_field);
    	  showFieldError(curpField, this.message);
      }
    }

    @Override
    protected final void onPreExecute() {
      ProgressDialogHelper.showLoading((FragmentActivity) context);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string._recharge);

    if (!SessionState.getInstance().isNetworkAvailable()) {
      showToastLong(getString(R.string.user_auth_connection_error));
      finish();
      return;
    }

    Vendor user = (Vendor) SessionState.getInstance().userBean;
    // Vendors without a doCode are turned away before the layout is set; directCharge sends this
    // code.
    if (user.doCode == null) {
      showToastLong(getString(R.string.errorUserDoNotAllowed));
      finish();
      return;
    }

    setContentView(R.layout.activity_recharge);

    ActionBarUtils.setupActionBar(getActionBar(), this);

    if (PreferencesStore.getInstance().isDemoMode()) {
      setDefaultTextById(R.id.recharge_curp_field, CurpUtils.generateTestCurp());
      setDefaultTextById(R.id.recharge_user_field, user.rechargeUser);
      setDefaultTextById(R.id.recharge_pin_field, "1234");
    }
    
    // Internal CAC vendors use their own stored recharge credentials, so both fields are filled
    // and locked against edits.
    if (user.cacInterno) {
      setTextValue(R.id.recharge_user_field, -1, user.rechargeUser);
      setTextValue(R.id.recharge_pin_field, -1, user.rechargePin);

      EditText rechargeField = (EditText) findViewById(R.id.recharge_user_field);
      rechargeField.setEnabled(false);
      EditText pinField = (EditText) findViewById(R.id.recharge_pin_field);
      pinField.setEnabled(false);
    }

    // LoaderManager
      getSupportLoaderManager().initLoader(R.id.recharge_amount_field, null, this);
  }

  @Override
    public Loader<Translations> onCreateLoader(int id, Bundle args) {
    // Shows a loading placeholder in the spinner until the catalog arrives.
    fillSpinnerWithLoading(-1, id);
    return new CatalogLoader(id, args, RechargeActivity.this);
  }

  @Override
  public void onLoadFinished(Loader loader, Object results) {
    Translations catalog = (Translations) results;

    // set spinner
    if (loader instanceof SpinnerSelectionBase) {
      SpinnerSelectionBase loaderSpinner = (SpinnerSelectionBase) loader;
      int selectionIndex = loaderSpinner.getSelectedIndex();

      fillSpinnerById(loader.getId(), -1, catalog, selectionIndex, null);
    }
  }

  @Override
  public void onLoaderReset(Loader loader) {
  }

  public void onRequest(View view) {
    String curp         = SPNvActivity.readTextField(this, -1, R.id.recharge_curp_field);
    String amount       = SPNvActivity.readSpinnerValue(this, -1, R.id.recharge_amount_field);
    String rechargeUser = SPNvActivity.readTextField(this, -1, R.id.recharge_user_field); 
    String rechargePin  = SPNvActivity.readTextField(this, -1, R.id.recharge_pin_field);
    // Always true here, so RechargeTask takes the direct-charge branch.
    boolean recargaEnDomicilio = true;

    // Every check runs even after one fails, so all missing fields are marked together; the amount
    // has no text field and is reported with a toast instead.
    boolean valid = true;
	  String curpValue = SPNvActivity.readTextField(this, -1, R.id.recharge_curp_field);
	  EditText curpField = (EditText) findViewById(R.id.recharge_curp_field);
	  if (TextUtils.isEmpty(curpValue)) {
	    valid = false;
        showFieldError(curpField, getString(R.string.required_field));
	  }
	  String amountValue = SPNvActivity.readSpinnerValue(this, -1, R.id.recharge_amount_field);
	  if (TextUtils.isEmpty(amountValue)) {
	    valid = false;
	    showToastLong(getString(R.string.select_an_amount));
	  }
	  amountValue = SPNvActivity.readTextField(this, -1, R.id.recharge_user_field);
	  if (TextUtils.isEmpty(amountValue)) {
	    valid = false;
	    EditText userField = (EditText) findViewById(R.id.recharge_user_field);
        showFieldError(userField, getString(R.string.required_field));
	  }
	  amountValue = SPNvActivity.readTextField(this, -1, R.id.recharge_pin_field);
	  if (TextUtils.isEmpty(amountValue)) {
	    valid = false;
	    EditText pinField = (EditText) findViewById(R.id.recharge_pin_field);
        showFieldError(pinField, getString(R.string.required_field));
	  }
	  if (valid) {
	    RechargeTask task = new RechargeTask(this);
        // The order must match the indexes read in submitRecharge.
        String[] parameters = {curp, amount, rechargeUser, rechargePin, String.valueOf(recargaEnDomicilio)};
        task.execute(parameters);
	  }
  }
}
