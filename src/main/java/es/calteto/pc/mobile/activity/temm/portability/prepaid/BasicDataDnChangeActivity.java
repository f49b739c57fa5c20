/*
 * Opens the basic data screen under its own title and sets dsaMode, so the flow ends on the DSA
 * reserve screen.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.os.Bundle;

import es.calteto.pc.mobile.R;

public class BasicDataDnChangeActivity extends BasicDataActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.title_activity_portability_dn_change);
        super.onCreate(savedInstanceState);
        this.dsaMode = true;

    }
}
