/*
 * Sends a preactivation request for the logged-in vendor. onPreExecute shows a progress dialog.
 * doInBackground fills in the vendor's login and idPdv, then calls PortabilityService.
 * onPostExecute hides the dialog and shows the response text through showAndFinish on success or
 * showError on failure.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

public final class PreactivationTask extends AsyncTask {
    private Activity activity = null;
    private String method;
    private RequestParams credentials;
    private Credentials response = null;

    public PreactivationTask(Activity activity, String method, RequestParams credentials) {
        this.activity = activity;
        this.method = method;
        this.credentials = credentials;
    }

    /**
     * The request succeeds only when the response username is "success"; in both outcomes the password
     * field carries the message the dialog shows.
     */
    private Boolean sendPreactivation() {
        try {
            // The session user must be a Vendor. Any other type throws ClassCastException, which
            // the catch below turns into an error message.
            Vendor vendor = (Vendor) SessionState.getInstance().userBean;
            // login and idPdv come from the session vendor, replacing any values the caller put in
            // credentials.
            this.credentials.setLogin(vendor.login);
            this.credentials.setIdPdv(vendor.idPdvOnix);
            this.response = PortabilityService.sendPreactivation(this.method, this.credentials);
            return "success".equals(this.response.username);
        } catch (Exception e) {
            // A fresh Credentials replaces any partial response, so onPostExecute always has a
            // message to show.
            this.response = new Credentials();
            this.response.username = "error";
            // Connection-type failures get the generic communication text, and other failures get
            // their cause appended.
            if(e.getCause() instanceof ConnectionException ||
                    ApiException.communicationErrorText.equals(e.getMessage()) ||
                    ApiException.ioErrorText.equalsIgnoreCase(e.getLocalizedMessage())){
                this.response.password=this.activity.getString(R.string.communicationError);
            }else{
                this.response.password=this.activity.getString(R.string.error_communication) + ": "+e.getCause();
            }
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] p1) {
        return sendPreactivation();
    }

    @Override
    protected final void onPostExecute(Object response) {
        // The cast and unboxing hold because sendPreactivation always returns a non-null Boolean.
        Boolean result = (Boolean) response;
        // The dialog is a shared static of ProgressDialogHelper, opened in onPreExecute. It is
        // hidden before either alert appears.
        ProgressDialogHelper.progressDialog.hide();

        if (result) {
            CustomAlertDialogBuilder.showAndFinish(this.activity, this.response.password);
        } else {
            CustomAlertDialogBuilder.showError(this.activity, this.response.password);
        }
    }

    @Override
    protected final void onPreExecute() {
        // The activity must be a FragmentActivity for this cast.
        ProgressDialogHelper.showLoadingMessage( (FragmentActivity)this.activity, this.activity.getString(R.string.message_authenticating));
    }
}
