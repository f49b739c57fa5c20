/*
 * Opens the basic data screen under its own title with blockedIcc set, then hides the blocked ICC
 * report row from the layout that super.onCreate sets.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import es.calteto.pc.mobile.R;

public class BasicDataOnixActivity extends BasicDataActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitle(R.string.title_activity_portability_onix);
		super.onCreate(savedInstanceState);
		this.blockedIcc = true;
		TableRow blockedTableRow = (TableRow) findViewById(R.id.report_blockedIcc);
		blockedTableRow.setVisibility(View.GONE);
	}

}
