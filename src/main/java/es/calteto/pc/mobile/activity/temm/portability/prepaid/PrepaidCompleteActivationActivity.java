/*
 * Complete-activation screen that runs the shared prepaid form under the flow name
 * prepaidConfirmation. onCreate creates params and loads the layout. When the screen is launched
 * with an ICC extra, it writes that ICC into the field, blocks typing and hides the scan button;
 * only then does initViews bind the spinners.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import es.calteto.pc.mobile.R;

import unnamed.ActionBarUtils;
import unnamed.RequestParams;

public class PrepaidCompleteActivationActivity extends PrepaidActivationBaseActivity {

	/**
	 * Keys that launching screens use for extras; only EXTRA_ICC changes the form here.
	 */
	public static String EXTRA_NIR = "nir";
	public static String EXTRA_ID_REQUEST_DATA = "idRequestData";
	public static String EXTRA_ICC = "icc";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidActivationBaseActivity
	 * #getFlowName()
	 */
	@Override
	protected final String getFlowName() {
		return "prepaidConfirmation";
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
		setTitle(R.string.temmCompletePrepaidActivationActionBarTitle);
		super.onCreate(savedInstanceState);
		// Created before initViews and before any handler can write birth date or form values into
		// it.
		params = new RequestParams();
		setContentView(R.layout.prepaid_complete_activation_activity);
		ActionBarUtils.setupActionBar(getActionBar(), this);
		if (getIntent() != null && getIntent().getExtras() != null) {
			String icc = getIntent().getExtras().getString(EXTRA_ICC);
			getIntent().getExtras().getString(EXTRA_NIR);

			if (!TextUtils.isEmpty(icc)) {
				((EditText) findViewById(R.id.editTextIcc)).setText(icc);
				((EditText) findViewById(R.id.editTextIcc)).setInputType(InputType.TYPE_NULL);
				findViewById(R.id.scanIccButton).setVisibility(View.INVISIBLE);
			}
		}

		// Inicializamos por ultimo para las vistas se hayan seteado
		// correctamente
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
