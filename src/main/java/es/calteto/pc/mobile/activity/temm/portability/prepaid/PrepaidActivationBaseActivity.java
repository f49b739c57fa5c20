/*
 * Drives the form shared by the express and complete prepaid activation screens. Each subclass
 * creates params, sets its layout and then calls initViews, which starts catalog loads for the
 * region and amount spinners. Choosing a region loads states and choosing a state loads cities,
 * each through bindSpinner and the LoaderManager; onLoadFinished fills whichever spinner the
 * finished loader names. The date picker and ICC scanner write into the form and params, and
 * onNext validates every field, copies the values into params and starts PreactivationTask with
 * getFlowName.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.activity.temm.base.SpinnerTEMM;
import es.calteto.pc.mobile.activity.zxing.ZxingIntegration;

import java.util.Calendar;

import unnamed.BooleanCallback;
import unnamed.CatalogLoader;
import unnamed.CurpUtils;
import unnamed.PreactivationTask;
import unnamed.PreferencesStore;
import unnamed.RequestParams;
import unnamed.SelectionStateListener;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;

/**
 * Shared form for the prepaid flows. It holds cascading region, state and city spinners fed by
 * catalog loaders, an ICC scan, a birth date and recharge data, all sent through PreactivationTask under
 * the subclass's flow name.
 */
public abstract class PrepaidActivationBaseActivity extends MainActivity implements
		DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener,
		LoaderManager.LoaderCallbacks, BooleanCallback {

	/**
	 * Position 0 counts as no selection and clears both dependent spinners; any other position
	 * reloads states for the chosen region.
	 */
	public final class RegionSpinnerListener extends SelectionStateListener {

		public RegionSpinnerListener(final Bundle adapterBundle) {
			super(adapterBundle);
		}

		@Override
		public final void onItemChosen(final AdapterView<?> parent, final int position) {
			if (position != 0) {
				loadStates();
			} else {
				stateSpinner.reset();
				citySpinner.reset();
			}
		}
	}

	/**
	 * The same cascade one level down: a real state loads cities, and position 0 clears the city
	 * spinner.
	 */
	public final class StateSpinnerListener extends SelectionStateListener {

		public StateSpinnerListener(final Bundle adapterBundle) {
			super(adapterBundle);
		}

		@Override
		public final void onItemChosen(final AdapterView<?> parent, final int position) {
			if (position != 0) {
				loadCities();
			} else {
				citySpinner.reset();
			}
		}
	}

	public final class CitySpinnerListener extends SelectionStateListener {

		public CitySpinnerListener(final Bundle adapterBundle) {
			super(adapterBundle);
		}

		/**
		 * Enables the city spinner only when a state key exists and the list has more than one
		 * entry, that is, something beyond position 0.
		 */
		@Override
		public final void onItemChosen(final AdapterView<?> parent, final int position) {

			// Aun no hay valor sin lista
			if (stateSpinner != null && !TextUtils.isEmpty(stateSpinner.getCatalogKey())) {
				// Si hay datos en el catalogo habilitamos el spinner
				if (citySpinner.getAdapter().getCount() > 1) {
					citySpinner.setEnabled(true);
				}
			}

		}
	}

	public final class AmountSpinnerListener extends SelectionStateListener {

		public AmountSpinnerListener(final Bundle adapterBundle) {
			super(adapterBundle);
		}

		/**
		 * A count above 1 means the catalog returned at least one amount beyond position 0.
		 */
		@Override
		public final void onItemChosen(final AdapterView<?> parent, final int position) {

			// Si hay datos en el catalogo habilitamos el spinner
			if (amountSpinner.getAdapter().getCount() > 1) {
				amountSpinner.setEnabled(true);
			}

		}
	}

	/**
	 * These are null when the layout lacks the view. initViews checks region and amount for null,
	 * and onNext sends NIR "0" when there is no city spinner.
	 */
	protected SpinnerTEMM regionSpinner;
	protected SpinnerTEMM stateSpinner;
	protected SpinnerTEMM citySpinner;
	protected SpinnerTEMM amountSpinner;

	protected abstract String getFlowName();

	/**
	 * Each subclass creates this in onCreate; onDateSet, onCancel, showDatePickerDialog and onNext
	 * all write or read it, so it must exist before any of them runs.
	 */
	protected RequestParams params;

	/**
	 * Matched in onActivityResult so that only the scanner's result reaches the ICC field.
	 */
	private int requestCodeScan = 0x18;

	/**
	 * Must run after setContentView, because every lookup goes through findViewById. Only the
	 * region and amount loads start here; states and cities wait for a selection.
	 */
	protected final void initViews() {
		regionSpinner = (SpinnerTEMM) findViewById(R.id.regionSpinner);
		stateSpinner = (SpinnerTEMM) findViewById(R.id.activation_city_field);
		citySpinner = (SpinnerTEMM) findViewById(R.id.citySpinner); // puede venir
																											// oculta

		if (regionSpinner != null) {
			bindSpinner(regionSpinner, new RegionSpinnerListener(regionSpinner.getBundle()));
		}

		// Valor de Recarga
		amountSpinner = (SpinnerTEMM) findViewById(R.id.rechargeAmountSpinner);
		if (amountSpinner != null) {
			bindSpinner(amountSpinner, new AmountSpinnerListener(amountSpinner.getBundle()));
		}

		// Demo mode fills fixed sample values so that onNext's empty-field checks pass without
		// typing.
		if (PreferencesStore.getInstance().isDemoMode()) {
			setDefaultTextById(R.id.editTextIcc, CurpUtils.getDemoIcc());
			setDefaultTextById(R.id.editTextName, "JUAN");
			setDefaultTextById(R.id.editTextSurname1, "PEREZ");
			setDefaultTextById(R.id.editTextSurname2, "LOPEZ");
			setDefaultTextById(R.id.buttonBirthDate, "01/01/1991");

			setDefaultTextById(R.id.editTextUserRecharge, "demo");
			setDefaultTextById(R.id.editTextPinUserRecharge, "5555");
		}

	}

	/**
	 * Puts the chosen region key under "state" and the spinner's own id under "idView" in its
	 * bundle, then restarts its loader, so a new region replaces the previous state list.
	 */
	protected final void loadStates() {
		stateSpinner.setEnabled(true);
		stateSpinner.getBundle().putString("state", regionSpinner.getCatalogKey());
		stateSpinner.getBundle().putInt("idView", stateSpinner.getId());
		bindSpinner(stateSpinner, new StateSpinnerListener(stateSpinner.getBundle()));
	}

	/**
	 * Same as loadStates for cities: the chosen state key goes under "city" before the loader
	 * restarts.
	 */
	protected final void loadCities() {
		citySpinner.setEnabled(true);
		citySpinner.getBundle().putString("city", stateSpinner.getCatalogKey());
		citySpinner.getBundle().putInt("idView", citySpinner.getId());
		bindSpinner(citySpinner, new CitySpinnerListener(citySpinner.getBundle()));
	}

	/**
	 * Shows a loading state, then restarts the loader keyed by the spinner's view id, which
	 * replaces any earlier load for that spinner. The listener is attached last.
	 */
	private void bindSpinner(final SpinnerTEMM spinnerTEMM, final SelectionStateListener listener) {

		// Se deja el spinner correspondiente en cargando datos
		fillSpinnerWithLoading(spinnerTEMM.getBundle().getInt("idParent"),
				spinnerTEMM.getBundle().getInt("idView"));

		getSupportLoaderManager().restartLoader(spinnerTEMM.getId(), spinnerTEMM.getBundle(), this);
		spinnerTEMM.setListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.calteto.pc.mobile.activity.SPNvActivity#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The superclass always sees the result first. Only RESULT_OK with the scan request code
		// writes the barcode into the ICC field.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			final String resultToDisplay = data.getStringExtra(ZxingIntegration.barCodeKey);

			if (requestCodeScan == requestCode) {
				setTextValue(R.id.editTextIcc, -1, resultToDisplay);
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.DatePickerDialog.OnDateSetListener
	 * #onDateSet(android.widget.DatePicker, int, int, int)
	 */
	@Override
	public void onDateSet(final DatePicker view, final int year, final int month, final int day) {

		// clear() drops the current time of day, leaving only year, month and day. Month is
		// zero-based as DatePicker passes it, e.g. 0 for January.
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		final String formatedDate = formatDate(calendar);

		// Kept in params for reopening the picker. onNext later overwrites it with the field's
		// text.
		params.setBirthDate(formatedDate);

		setTextValue(R.id.buttonBirthDate, -1, formatedDate);

		findViewById(R.id.buttonBirthDate).setEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnCancelListener
	 * #onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		// Cancelling empties both params and the field, so onNext flags the birth date as missing.
		params.setBirthDate("");
		((EditText) findViewById(R.id.buttonBirthDate)).setText("");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader
	 * (int, android.os.Bundle)
	 */
	@Override
	public Loader<Translations> onCreateLoader(final int id, final Bundle args) {
		// The loader id is the spinner's view id (see bindSpinner), and CatalogLoader receives
		// that spinner's bundle with its catalog keys.
		fillSpinnerWithLoading(args.getInt("idView"),
				args.getInt("idParent"));
		return new CatalogLoader(id, args, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished
	 * (android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(final Loader loader, final Object result) {
		// Only SpinnerSelectionBase loaders are handled; the loader itself says which view to
		// fill, its parent, and which index and value to preselect.
		final Translations translations = (Translations) result;

		if (loader instanceof SpinnerSelectionBase) {

			final SpinnerSelectionBase spinnerLoader = (SpinnerSelectionBase) loader;

			final int initialSelection = spinnerLoader.getSelectedIndex();
			final String selectedValue = spinnerLoader.getSelectedValue();
			final int controlledBy = spinnerLoader.getParentId();

			fillSpinnerById(spinnerLoader.getViewId(), controlledBy, translations, initialSelection,
					selectedValue);

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset
	 * (android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(final Loader loader) {
	}

	/**
	 * Validation runs in stages, and a stage runs only when every earlier one passed: ICC (plus
	 * city for express), then the personal fields, then the recharge fields. Within a stage every
	 * field is checked, so all of its errors show at once.
	 */
	public void onNext(final View v) {

		boolean validationSuccessful = true;

		setEditTextError(R.id.activation_error_field_b, null);
		setEditTextError(R.id.activation_error_field_a, null);

		validationSuccessful = validateIccField(null);

		// In the express flow a valid ICC also needs a city, reported with an NIR-prefixed
		// message. With an invalid ICC the city spinner is still checked so its error shows too,
		// but the result stays false.
		if ("expressActivation".equals(getFlowName())) {

			if (validationSuccessful) {
				validationSuccessful = validateSpinner(R.id.citySpinner, null, "NIR " + getString(R.string.inputFieldEmptyErrorMessage));
			} else if (validateSpinner(R.id.citySpinner, null, getString(R.string.inputFieldEmptyErrorMessage)) && validationSuccessful) {
				validationSuccessful = true;
			} else {
				validationSuccessful = false;
			}

		}

		if (validationSuccessful) {

			String value = readTextField(this, -1, R.id.editTextName);
			if (TextUtils.isEmpty(value)) {
				showFieldError((EditText) findViewById(R.id.editTextName),
						getString(R.string.inputFieldEmptyErrorMessage));
				validationSuccessful = false;
			}

			value = readTextField(this, -1, R.id.editTextSurname1);
			if (TextUtils.isEmpty(value)) {
				showFieldError((EditText) findViewById(R.id.editTextSurname1),
						getString(R.string.inputFieldEmptyErrorMessage));
				validationSuccessful = false;
			}

			value = readTextField(this, -1, R.id.editTextSurname2);
			if (TextUtils.isEmpty(value)) {
				showFieldError((EditText) findViewById(R.id.editTextSurname2),
						getString(R.string.inputFieldEmptyErrorMessage));
				validationSuccessful = false;
			}

			value = readTextField(this, -1, R.id.buttonBirthDate);
			if (TextUtils.isEmpty(value)) {
				showFieldError((EditText) findViewById(R.id.buttonBirthDate),
						getString(R.string.inputFieldEmptyErrorMessage));
				validationSuccessful = false;
			}

		}

		if (validationSuccessful) {

			String value = readSpinnerValue(this, -1, R.id.rechargeAmountSpinner);

			// The amount must be non-empty digits: "100" passes, while "" or "10.5" shows the
			// spinner toast.
			if (TextUtils.isEmpty(value) || !TextUtils.isDigitsOnly(value)) {
				showToastLong(getString(R.string.inputFieldSpinnerEmptyErrorMessage));
				validationSuccessful = false;
			}

			value = readTextField(this, -1, R.id.editTextUserRecharge);
			if (TextUtils.isEmpty(value)) {
				showFieldError((EditText) findViewById(R.id.editTextUserRecharge),
						getString(R.string.inputFieldEmptyErrorMessage));
				validationSuccessful = false;
			}

			value = readTextField(this, -1, R.id.editTextPinUserRecharge);
			if (TextUtils.isEmpty(value)) {
				showFieldError((EditText) findViewById(R.id.editTextPinUserRecharge),
						getString(R.string.inputFieldEmptyErrorMessage));
				validationSuccessful = false;
			}

		}

		if (validationSuccessful) {
			// NIR falls back to "0" when the layout has no city spinner.
			params.setNir(citySpinner != null ? readSpinnerValue(this, -1, R.id.citySpinner) : "0");
			params.setIcc(readTextField(this, -1, R.id.editTextIcc));
			// The round trip through Long normalises the digits, e.g. "0050" becomes "50". A digit
			// string beyond long range throws NumberFormatException here.
			params.put("amount",
					String.valueOf(Long.valueOf(readSpinnerValue(this, -1, R.id.rechargeAmountSpinner))));
			params.put("userRecharge",
					readTextField(this, -1, R.id.editTextUserRecharge));
			params.put("pinRecharge",
					readTextField(this, -1, R.id.editTextPinUserRecharge));
			params.put("name", readTextField(this, -1, R.id.editTextName));
			params.put("surname1", readTextField(this, -1, R.id.editTextSurname1));
			params.put("surname2", readTextField(this, -1, R.id.editTextSurname2));
			// The field's text replaces whatever onDateSet stored, so the form is the value sent.
			params.setBirthDate(readTextField(this, -1, R.id.buttonBirthDate));

			// PreactivationTask gets no positional arguments; everything travels in params.
			new PreactivationTask(this, getFlowName(), params).execute(new String[0]);
		}
	}

	/**
	 * The scanned code comes back through onActivityResult under requestCodeScan.
	 */
	protected void onScanICC(final View view) {
		final Intent intent = new Intent(this, ZxingIntegration.class);
		ZxingIntegration.firstLaunch = true;
		startActivityForResult(intent, requestCodeScan);
	}

	/**
	 * The initial date is parsed from params birthDate as dd/MM/yyyy. The listeners are set after
	 * show and route back to this activity's onDateSet and onCancel.
	 */
	public void showDatePickerDialog(final View v) {
		datePickerFragment = new DatePickerFragment();
		datePickerFragment.initialDate = parseCalendar(params.get("birthDate"),
				"dd/MM/yyyy");
		datePickerFragment.show(getSupportFragmentManager(), "datePicker");

		datePickerFragment.dateListener = this;
		datePickerFragment.cancelListener = this;
	}

}
