/*
 * Activity base that sets up the action bar on creation and lets a shared helper handle home-item
 * taps before normal menu handling.
 */
package es.calteto.pc.mobile.activity.temm.base;

import android.os.Bundle;
import android.view.MenuItem;

import es.calteto.pc.mobile.activity.SPNvActivity;

import unnamed.ActionBarUtils;

public class ActionBarBaseActivity extends SPNvActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call base implementation.
		super.onCreate(savedInstanceState);

		// Setup action bar.
		ActionBarUtils.setupActionBar(getActionBar(), this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the helper does not handle fall through to the superclass; handled ones return
		// true.
		if (!ActionBarUtils.onHomeItemSelected(this, item)) {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
