/*
 * Runs a port-in filter query for the logged-in vendor and sends the result to the screen. Callers
 * set the public filter fields before execute. onPreExecute shows the shared loading dialog, and
 * the background step calls PortabilityService.getPortInFilter. onPostExecute hides the dialog,
 * then either appends the rows to an open FilterRequestResultActivity or starts that activity with
 * the rows and filters in a Bundle. A failure shows a long toast with the exception message.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.request.FilterRequestResultActivity;

public final class FilterRequestTask extends AsyncTask {
    /**
     * These public filters are read in the background step and again in onPostExecute, so set them
     * before execute and leave them unchanged while the task runs.
     */
    public String orderId;
    public String msisdn;
    public Long requestId;
    public String portId;

    private FilterResultList result = null;
    private String errorMessage = null;
    private SPNvActivity activity = null;

    public FilterRequestTask(SPNvActivity activity) {
        this.activity = activity;
    }

    private Boolean filterRequests(String... args) {
        try {
            // The session user is cast to Vendor. Any failure here or in the service call lands in
            // the catch below and becomes errorMessage.
            Vendor vendor = ((Vendor) SessionState.getInstance().userBean);
            String diCode = vendor.diCode;
            String idCode = vendor.idCode;
            // A non-empty, all-digit first argument overrides the field for the query only. For
            // example, execute("42") queries request 42, while the Bundle still gets the unchanged
            // requestId field.
            Long requestId = this.requestId;

            if (args.length > 0) {
                if (!TextUtils.isEmpty(args[0]) && TextUtils.isDigitsOnly(args[0])) {
                    requestId = Long.valueOf(args[0]);
                }
            }

            this.result = PortabilityService.getInstance().getPortInFilter(
                    diCode,
                    idCode,
                    requestId,
                    this.msisdn,
                    this.orderId,
                    this.portId);

            return true;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] strings) {
        // AsyncTask passes an Object array, so it is copied into String[] to fit the varargs
        // method. Every argument must therefore be a String.
        return filterRequests(java.util.Arrays.copyOf(strings, strings.length, String[].class));
    }

    @Override
    protected final void onPostExecute(Object response) {
        Boolean success = (Boolean)response;

        ProgressDialogHelper.progressDialog.hide();

        if (success) {

            // Only a non-null empty list leads to the no-data toast and the early return. In that
            // case no screen is opened or updated.
            if (this.result != null && this.result.size() == 0) {
                this.activity.showToastLong("No se han encontrado datos");
                return;
            }

            // When launched from the result screen itself, the new rows are appended to its
            // existing list and the adapter is told to redraw, so no second screen opens. The
            // toast then shows the new total row count.
            if (this.activity instanceof FilterRequestResultActivity) {
                FilterRequestResultActivity activity = (FilterRequestResultActivity) this.activity;

                activity.results.addAll(this.result);
                FilterRequestResultActivity.ResultAdapter adapter
                        = (FilterRequestResultActivity.ResultAdapter) activity.getListView().getAdapter();
                adapter.notifyDataSetChanged();
                activity.showToastShort(String.format("Mostrando %d registros ", activity.results.size()));

            } else {
                // From any other screen, the rows travel as a parcelable list under RESULT_LIST.
                // Each filter is added only when non-null, so an unset filter appears as a missing
                // key.
                Intent intent = new Intent(this.activity.getApplicationContext(), FilterRequestResultActivity.class);
                Bundle b = new Bundle();
                b.putParcelableArrayList("RESULT_LIST", this.result);

                if (this.msisdn != null) {
                    b.putString("MSISDN", this.msisdn);
                }
                if (this.portId != null) {
                    b.putString("PORTID", this.portId);
                }
                if (this.orderId != null) {
                    b.putString("ORDERID", this.orderId);
                }
                if (this.requestId != null) {
                    b.putLong("REQUESTID", this.requestId);
                }
                intent.putExtras(b);
                this.activity.startActivity(intent);
            }

        } else {
            this.activity.showToastLong("Error filtrando " + this.errorMessage);
        }
    }

    @Override
    protected final void onPreExecute() {
        // Shows the shared progress dialog, which onPostExecute hides through the same
        // ProgressDialogHelper field.
        ProgressDialogHelper.showLoading(this.activity);
    }
}
