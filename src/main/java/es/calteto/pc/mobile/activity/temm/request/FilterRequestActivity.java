/*
 * Shows the tracking filter form and runs a FilterRequestTask built from it. onCreate finishes
 * with a toast when there is no network or the Vendor has no doCode; otherwise it inflates the
 * form. onNext copies each filled field onto the task before executing it. A subclass sets
 * extendedFilter so that onNext also reads the order and port id fields.
 */
package es.calteto.pc.mobile.activity.temm.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import unnamed.ActionBarUtils;
import unnamed.FilterRequestTask;
import unnamed.SessionState;
import unnamed.Vendor;

public class FilterRequestActivity extends MainActivity {

    /**
     * False here. FilterRequestOnixActivity sets it to true after revealing its extra rows.
     */
    protected boolean extendedFilter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.seguimiento);

        if (!SessionState.getInstance().isNetworkAvailable()) {
            showToastLong(getString(R.string.no_network));
            finish();
        } else {
            // Unlike the reinject screen, a doCode is required whatever the Onix preference says.
            if (((Vendor) SessionState.getInstance().userBean).doCode == null) {
                showToastLong(getString(R.string.no_do));
                finish();
            } else {
                setContentView(R.layout.activity_filter_request);
                ActionBarUtils.setupActionBar(getActionBar(), this);
            }
        }
    }

    public void onNext(View v) {

        SPNvActivity.readTextField(this, -1, R.id.msisdn);
        SPNvActivity.readTextField(this, -1, R.id.requestid);

        FilterRequestTask task = new FilterRequestTask(this);

        String value = SPNvActivity.readTextField(this, -1, R.id.msisdn);
        // An empty field leaves the task's property unset, so only the criteria the user filled in
        // are applied.
        if (!TextUtils.isEmpty(value))
            task.msisdn = value;
        value = SPNvActivity.readTextField(this, -1, R.id.requestid);
        // The request id is taken only when it is all digits; other input is dropped without a
        // message. A digit string beyond the long range makes parseLong throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            task.requestId = Long.parseLong(value);
        }
        if (extendedFilter) {
            value = SPNvActivity.readTextField(this, -1, R.id.orderid);
            if (!TextUtils.isEmpty(value)) {
                task.orderId = value;
            }
            value = SPNvActivity.readTextField(this, -1, R.id.portid);
            if (!TextUtils.isEmpty(value)) {
                task.portId = value;
            }
        }

        // The task runs with no arguments; all criteria travel in its fields.
        task.execute();
    }
}
