/*
 * Express-activation screen that runs the shared prepaid form under the flow name
 * expressActivation, which makes the base onNext also require a city (NIR) choice. onCreate
 * creates params, loads the layout and action bar, and calls initViews last so the spinners bind
 * to views that exist.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.os.Bundle;
import android.view.View;

import es.calteto.pc.mobile.R;

import unnamed.ActionBarUtils;
import unnamed.RequestParams;

public class PrepaidExpressActivationActivity extends PrepaidActivationBaseActivity {

	@Override
	protected final String getFlowName() {
		// The base onNext compares against this exact string to add the city check.
		return "expressActivation";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.SPNvActivity#onCreate(android.os
	 * .Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setTitle(R.string.temmExpressPrepaidActivationButton);
		super.onCreate(savedInstanceState);
		params = new RequestParams();
		setContentView(R.layout.prepaid_express_activation_activity);
		ActionBarUtils.setupActionBar(getActionBar(), this);
		initViews();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidActivationBaseActivity
	 * #onNext(android.view.View)
	 */
	@Override
	public void onNext(final View v) {
		super.onNext(v);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidActivationBaseActivity
	 * #onScanICC(android.view.View)
	 */
	@Override
	public void onScanICC(final View view) {
		// Makes the protected base handler public; behaviour is unchanged.
		super.onScanICC(view);
	}

}
