package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import es.calteto.pc.mobile.R;

public class BasicDataOnixTransientDnActivity extends BasicDataActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.title_activity_portability_onix_transient_dn);
		super.onCreate(savedInstanceState);
		this.blockedIcc = true;
		// transientDn is copied onto a newly built PrepaidPortabilityRequest. Like blockedIcc, it is set
		// after super.onCreate.
		this.transientDn = true;
		// The row can only be found after super.onCreate has set the content view.
		TableRow blockedTableRow = (TableRow) findViewById(R.id.report_blockedIcc);
		blockedTableRow.setVisibility(View.GONE);
	}

}
