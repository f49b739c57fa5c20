/*
 * Onix variant of the filter form. It reuses the parent's layout and onNext, reveals two extra
 * rows, and turns on extendedFilter so that onNext also reads the order and port ids.
 */
package es.calteto.pc.mobile.activity.temm.request;

import android.os.Bundle;
import android.view.View;

import es.calteto.pc.mobile.R;

import unnamed.ActionBarUtils;
import unnamed.SessionState;
import unnamed.Vendor;

public class FilterRequestOnixActivity extends FilterRequestActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent inflates activity_filter_request only when its checks pass. The same checks
        // run again here, so the findViewById calls below only run once that layout is set.
        super.onCreate(savedInstanceState);
        setTitle(R.string.seguimiento);

        if (!SessionState.getInstance().isNetworkAvailable()) {
            showToastLong(getString(R.string.no_network));
            finish();
        } else {
            if (((Vendor) SessionState.getInstance().userBean).doCode == null) {
                showToastLong(getString(R.string.no_do));
                finish();
            } else {
                // Rows trTable7 and trTable8 are shown only in this variant.
                findViewById(R.id.trTable7).setVisibility(View.VISIBLE);
                findViewById(R.id.trTable8).setVisibility(View.VISIBLE);
                extendedFilter=true;
                ActionBarUtils.setupActionBar(getActionBar(), this);
            }
        }
    }
}
