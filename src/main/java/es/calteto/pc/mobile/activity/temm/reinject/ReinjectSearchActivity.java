/*
 * Collects reinject search criteria on one screen and starts a ReinjectListTask with them.
 * onCreate shows a toast and finishes before any layout is inflated when the network is
 * unavailable, or when the Onix preference is on and the logged-in Vendor has no doCode.
 * showDatePickerDialog stores the tapped field's id in pickerTargetId. onDateSet and onCancel
 * later switch on that same id to decide whether startDate or endDate is filled or cleared. Both
 * search buttons send the same three text fields and stored dates, differing only in the final
 * "true" or "false" argument.
 */
package es.calteto.pc.mobile.activity.temm.reinject;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ActionBarUtils;
import unnamed.PreferencesStore;
import unnamed.ReinjectListTask;
import unnamed.SessionState;
import unnamed.Vendor;

public class ReinjectSearchActivity extends MainActivity implements
        DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

    public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Null until a date is picked, and set back to null when the picker is cancelled. It is passed
     * to the task unchanged, so null goes out when no start date was chosen. showDatePickerDialog
     * parses it back with the dd/MM/yyyy pattern.
     */
    private String startDate;
    private String endDate;
    /**
     * Id of the field that opened the picker. Any id other than fromDate or toDate makes onDateSet
     * and onCancel leave both dates untouched.
     */
    int pickerTargetId;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling clears both the stored date and the field text, so a later search sends null
        // for that bound.
        switch (pickerTargetId) {
        case R.id.fromDate:
            startDate = null;
            ((EditText) findViewById(R.id.fromDate)).setText("");
            break;
        case R.id.toDate:
            endDate = null;
            ((EditText) findViewById(R.id.toDate)).setText("");
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reinject);

        // The network is checked first. The doCode check only runs with the Onix preference on,
        // and it casts userBean to Vendor. Either failure returns without setContentView.
        if (!SessionState.getInstance().isNetworkAvailable()) {
            showToastLong(getString(R.string.no_network));
            finish();
        } else if ((PreferencesStore.getInstance().isOnixEnabled())
                && ((Vendor) SessionState.getInstance().userBean).doCode == null) {
            showToastLong(getString(R.string.no_do));
            finish();
        } else {
            setContentView(R.layout.activity_reinject_search);
            ActionBarUtils.setupActionBar(getActionBar(), this);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        // clear() resets every field first, so the result holds only the picked year, month and
        // day, with no time left over from now. The month arrives zero-based from DatePicker, so 0
        // is January.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);

        String dateString = formatDate(calendar);
        switch (pickerTargetId) {
        case R.id.fromDate:
            startDate = dateString;
            setTextValue(R.id.fromDate, -1, dateString);
            findViewById(R.id.fromDate).setEnabled(true);
            break;
        case R.id.toDate:
            endDate = dateString;
            setTextValue(R.id.toDate, -1, dateString);
            findViewById(R.id.toDate).setEnabled(true);
            break;
        }
    }

    public void onSearch(View v) {

        // The terminal id is read from the field with id status, and the order id from the field
        // with id resultCode.
        String terminalId = ((EditText) findViewById(R.id.status))
                .getText().toString();
        String msisdn = ((EditText) findViewById(R.id.reinjectMsisdn)).getText()
                .toString();
        String orderId = ((EditText) findViewById(R.id.resultCode)).getText()
                .toString();

        // The task takes six arguments in a fixed order: terminal id, start date, end date,
        // msisdn, order id, and a flag. The flag is "false" here and "true" in onSearchLast.
        new ReinjectListTask(this).execute(terminalId, startDate, endDate,
                msisdn, orderId, "false");
    }

    public void onSearchLast(View v) {

        String terminalId = ((EditText) findViewById(R.id.status))
                .getText().toString();
        String msisdn = ((EditText) findViewById(R.id.reinjectMsisdn)).getText()
                .toString();
        String orderId = ((EditText) findViewById(R.id.resultCode)).getText()
                .toString();

        new ReinjectListTask(this).execute(terminalId, startDate, endDate,
                msisdn, orderId, "true");
    }

    public void showDatePickerDialog(View v) {

        datePickerFragment = new SPNvActivity.DatePickerFragment();
        // The id is stored before the dialog appears, so the callbacks know which field to update.
        pickerTargetId = v.getId();
        switch (pickerTargetId) {
        case R.id.fromDate:
            // The picker opens on the date already chosen for that field.
            datePickerFragment.initialDate = parseCalendar(startDate,
                    "dd/MM/yyyy");
            break;
        case R.id.toDate:
            datePickerFragment.initialDate = parseCalendar(endDate,
                    "dd/MM/yyyy");
            break;
        }
        datePickerFragment.show(getSupportFragmentManager(), "datePicker");

        // Both listeners point back to this activity, so onDateSet and onCancel receive the
        // outcome.
        datePickerFragment.dateListener = this;
        datePickerFragment.cancelListener = this;
    }
}
