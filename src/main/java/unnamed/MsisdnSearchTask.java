/*
 * Searches PCP report orders by exactly one of MSISDN or port id, taken from two input fields of
 * PcpReportMainActivity when the task is built. The background step refuses the search when
 * offline, when both or neither field is filled, or when the port id fails its format check;
 * otherwise it calls PortabilityService.getPcpReport. onPostExecute shows a field error or a
 * toast, or stores the list on the activity and refreshes the list fragment when tab 2 is
 * selected. It always hides the shared loading dialog.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import es.calteto.pc.mobile.activity.temm.pcp.PcpReportMainActivity;

import java.util.HashMap;

public final class MsisdnSearchTask extends AsyncTask {
    private PcpReportMainActivity activity;
    private EditText msisdnField;
    private EditText portIdField;
    private HashMap<String, String> fieldErrors;

    private String msisdn;
    private String portId;

    private PortabilityOrderList result;
    private Exception error;

    public MsisdnSearchTask(PcpReportMainActivity activity) {
        this.activity = activity;

        this.msisdnField = (EditText) activity.findViewById(R.id.pcp_report_msisdn);
        this.portIdField = (EditText) activity.findViewById(R.id.pcp_report_port_id);

        // The text is captured here on the UI thread, so the background step never touches the
        // views. Edits made after construction are not searched.
        this.msisdn = this.msisdnField.getText().toString();
        this.portId = this.portIdField.getText().toString();

        this.error = null;
        this.fieldErrors = new HashMap<>();
        // Clearing earlier field errors means the marks from a previous search do not stay on
        // screen.
        this.msisdnField.setError(null);
        this.portIdField.setError(null);
    }

    private Boolean searchRequests() {
        boolean success = true;
        // Starting from null means every refused branch falls through to the false result below.
        this.result = null;

        //don't search without network
        if (!SessionState.getInstance().isNetworkAvailable()) {
            this.error = new ApiException("No disponible sin conexión");
        } else if (!TextUtils.isEmpty(this.msisdn) && !TextUtils.isEmpty(this.portId)) {
            //prevent multiple parameters
            this.error = new ApiException(this.activity.getString(R.string.pcp_report_filter_ids_only));
        } else if (TextUtils.isEmpty(this.msisdn) && TextUtils.isEmpty(this.portId)) {
            //prevent empty parameters
            this.error = new ApiException(this.activity.getString(R.string.pcp_report_filter_empty));

        } else {

            //validate port id
            if (!TextUtils.isEmpty(this.portId)) {
                final String portId = this.portId;
                // A port id passes only if it is all digits and 9 or 10 characters long. For
                // example, "123456789" passes, while "12345678" and "12345678A" do not.
                boolean isValid = !TextUtils.isEmpty(portId)
                        && TextUtils.isDigitsOnly(portId)
                        && (portId.length() == 9 || portId.length() == 10);

                if (!isValid) {
                    // The message is stored under the "msisdn" key, and onPostExecute reads that
                    // same key to show it on the port id field.
                    this.fieldErrors.put("msisdn", this.activity.getString(R.string.pcp_report_invalid_portid));
                }
            }

            if (this.fieldErrors.size() == 0) {
                try {
                    // The request id is sent as "-1". TotalsUpdateTask treats this value as "no
                    // specific request".
                    String requestId = "-1";

                    this.result = PortabilityService.getPcpReport(
                            false,
                            this.portId,
                            this.msisdn,
                            requestId);

                } catch (Exception ex) {
                    this.error = ex;
                }
            }
        }

        // Success needs a non-empty list. An empty list returns false but leaves error null, so
        // onPostExecute still stores it and shows the empty-result toast.
        if (this.result == null || this.result.size() <= 0) {
            success = false;
        }

        return success;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return searchRequests();
    }

    @Override
    protected final void onPostExecute(Object response) {
        // UI updates are skipped if the activity was destroyed while the search ran, but the
        // dialog is still hidden below.
        if (!this.activity.isDestroyed()) {
            // A field error takes priority, and no toast is shown in that case.
            if (this.fieldErrors.size() != 0) {
                this.portIdField.setError(this.fieldErrors.get("msisdn"));

            } else {

                if (this.error != null) {
                    this.activity.showToastLong(this.error.getMessage());

                } else {
                    this.activity.savedReports = this.result; //save specials

                    int tabIndex = 2;

                    // The list fragment is refreshed only when tab 2 is the selected tab.
                    // savedReports is updated in either case.
                    if (this.activity.selectedTab == tabIndex) {

                        PcpReportMainActivity.PcpReportListFragment fragment
                                = (PcpReportMainActivity.PcpReportListFragment) this.activity.pagerAdapter.getItem(this.activity.selectedTab);

                        if (fragment != null) {
                            PcpReportMainActivity.PcpReportListFragment.refreshFragment(fragment);
                        }
                    }

                    if (this.result.size() == 0) {
                        this.activity.showToastLong(this.activity.getString(R.string.pcp_report_filter_empty_result));
                    }
                }
            }
        }

        // Runs even when the activity is destroyed, so the shared dialog is always hidden.
        ProgressDialogHelper.progressDialog.hide();
    }

    @Override
    protected final void onPreExecute() {
        ProgressDialogHelper.showLoading(this.activity);
    }
}
