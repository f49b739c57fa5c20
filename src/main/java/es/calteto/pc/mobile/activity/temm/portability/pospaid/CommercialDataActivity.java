/*
 * Collects the customer, address and payment data of a portability request across four tabs,
 * prices each of its lines, and saves or sends the request. onCreate reads the PortabilityRequest
 * kept in SessionState into _procedure, fills the form from it and starts catalog loaders for the
 * spinners; the state, delegation and city listeners then restart loaders so each address spinner
 * is filled from the choice above it. On each tab switch collectData copies the form back into
 * _procedure and into the session, validateTab asks PortabilityService for a price per line, and
 * confirmTabChange shows those prices with their total and validates the fields of the tab being
 * left. Saving calls generate on the request, and sending runs an ActionCallbackTask whose result
 * reaches onFinished.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.TabHostActivityTEMM;
import es.calteto.pc.mobile.base.AddressData;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ApiException;
import unnamed.SessionState;
import unnamed.ActionCallbackTask;
import unnamed.BooleanCallback;
import unnamed.SaveCallback;
import unnamed.CatalogLoader;
import unnamed.Document;
import unnamed.EconomicData;
import unnamed.PortabilityLine;
import unnamed.Option;
import unnamed.PersonalData;
import unnamed.PortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.ResponseParser;
import unnamed.SelectionStateListener;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;

/**
 * This activity displays all the commercial data that will be inserted for the order, which are divided into tabs:
 * data of the person as a customer, economic data, operation documentation and options.
 */
public class CommercialDataActivity extends TabHostActivityTEMM implements DatePickerDialog.OnDateSetListener,
		LoaderManager.LoaderCallbacks, BooleanCallback, SaveCallback {
	/**
	 * Label at the foot of the price table holding the formatted sum of all line prices; it is
	 * assigned only in onCreate when a request exists, so otherwise it stays null, and
	 * confirmTabChange both writes it and parses it back to build the total.
	 */
	private TextView			_totalText;
	/**
	 * The request being edited, taken from SessionState.catalogBean in onCreate; collectData
	 * writes the form into it and puts it back in the session, and the save, send, exit and
	 * pricing paths all act on this object.
	 */
	private PortabilityRequest	_procedure;

	/**
	 * Navigates back to the main menu.
	 */
	private void goToMenu() {
		// CLEAR_TOP makes the system finish the activities stacked above an existing menu instance
		// instead of piling a new menu on top, so this form is closed when the menu opens.
		final Intent intent = new Intent(this, MenuActivityTEMM.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * initLoader reuses a live loader with the same id and its result, creating one only when none
	 * exists; it serves the first fill in onCreate, whereas the address listeners need
	 * restartLoader to drop an earlier catalog.
	 */
	private void startLoader(final int id, final Bundle args) {
		getSupportLoaderManager().initLoader(id, args, this);
	}

	/**
	 * Recalculates the price of every line of the procedure when the network is available.
	 *
	 * @param oldTabId
	 *            the tab being left.
	 * @return always <code>true</code>.
	 */
	@Override
	public final Boolean validateTab(final String oldTabId) {
		// Prices are requested only when there is at least one line and the network is available.
		// Otherwise the previous pvp of each line is kept.
		if (_procedure != null && _procedure.lines != null && _procedure.lines.size() > 0
				&& SessionState.getInstance().isNetworkAvailable()) {
			for (PortabilityLine msisdnData : _procedure.lines) {
				// The result is stored on the line itself. confirmTabChange reads pvp from
				// there to fill the price table and the total. When an address is absent, null is
				// passed for its code, name and street.
				msisdnData.pvp = PortabilityService.getInstance()
						.getPvpEquipmentValue("1", "0", msisdnData.imei, _procedure.saleChannel, msisdnData.equipmentType,
						msisdnData.equipmentCode, msisdnData.commercialPlanCode, msisdnData.operationType,
						_procedure.economicData != null ? _procedure.economicData.saleModality : null,
						_procedure.getPersonalAddress() != null ? _procedure.getPersonalAddress().getCode() : null,
						_procedure.getPersonalAddress() != null ? _procedure.getPersonalAddress().getName() : null,
						_procedure.getPersonalAddress() != null ? _procedure.getPersonalAddress().getStreet() : null);
			}
		}
		// Pricing never blocks the tab change; the field checks that can block it are in
		// confirmTabChange.
		return true;
	}

	/**
	 * Unlike initLoader, this discards any loader already registered under the id and starts a new
	 * one, so choosing a different state or delegation replaces the old catalog instead of
	 * returning the cached result.
	 */
	public final void restartLoader(final int id, final Bundle args) {
		getSupportLoaderManager().restartLoader(id, args, this);
	}

    /**
     * Asks whether the procedure must be saved before leaving when the result is negative.
     *
     * @param confirm
     *            the result received; the dialog is shown only when it is <code>false</code>.
     */
    @Override
    public final void onResult(final Boolean confirm){
    	// A true result does nothing; only false opens the save prompt built below.
    	if (!confirm) {
    		// First dialog: its first button saves and leaves, the second opens exitDialog and the
    		// third only dismisses; the message includes the documentId of the request.
    		final SPNvActivity.MessageDialogFragment confirmDialog = SPNvActivity.MessageDialogFragment.newThreeButtonDialog(
    				getString(R.string.title_save_confirm), getString(R.string.args_confirm_csv, _procedure.documentId),
    				getString(R.string.exit), getString(R.string.cancel), getString(R.string.button_confirm));

    		// Second-level dialog reached from the first dialog's second button, asking whether to
    		// leave without saving; both of its buttons end in the menu.
    		final SPNvActivity.MessageDialogFragment exitDialog = SPNvActivity.MessageDialogFragment.newTwoButtonDialog(
    				getString(R.string.title_save_confirm), getString(R.string.exit_without_save),
    				getString(R.string.no), getString(R.string.yes));

    		// This button clears the stored request before leaving; an ApiException from clear is
    		// ignored, so the menu opens even when clearing fails.
    		exitDialog.button1Listener = new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				dialog.dismiss();
    	    		if (_procedure != null) {
    					try {
    						_procedure.clear();
    					} catch (ApiException api) {
    					}
    				}
    				goToMenu();
    			}
    		};
    		// This button leaves without touching the request, so whatever was last generated
    		// remains.
    		exitDialog.button2Listener = new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				dialog.dismiss();
    				goToMenu();
    			}
    		};
    		// collectData runs before generate so the saved request holds the values on screen,
    		// not those of the last tab switch. The toast reports success or failure, but in both
    		// cases the menu opens afterwards.
    		confirmDialog.button1Listener = new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				dialog.dismiss();
    				if (_procedure != null) {
    					try {
    						collectData();
    						_procedure.generate();
    						showToastLong(getString(R.string.envelope_saved, _procedure.documentId));
    					} catch (ApiException api) {
    						showToastLong(getString(R.string.envelope_not_saved, _procedure.documentId));
    					}
    				}
    				goToMenu();
    			}
    		};
    		confirmDialog.button2Listener = new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(final DialogInterface dialog, final int which) {
    				dialog.dismiss();
    				// exitDialog is shown only after the first dialog is dismissed, so the two are
    				// never open together.
    				exitDialog.show(getSupportFragmentManager(), exitDialog.getClass().getSimpleName());
    			}
    		};
    		// The third button closes the prompt and leaves the user on the form.
    		confirmDialog.button3Listener = SPNvActivity.MessageDialogFragment.createDismissListener();
    		confirmDialog.show(getSupportFragmentManager(), confirmDialog.getClass().getSimpleName());
    	}
    }

    /**
     * Hides the progress dialog and reports the result of the send operation.
     *
     * @param success
     *            <code>true</code> if the send operation succeeded, <code>false</code> if it failed.
     * @param response
     *            contains a reference to the server response.
     */
    @Override
	public final void onFinished(final Boolean success, final Document response) {
		// Closes the shared progress dialog that onSaveStarted opened through ProgressDialogHelper
		// before any result is shown.
		ProgressDialogHelper.progressDialog.hide();
		if (success) {
			// Only a successful send leaves the form; on failure the user stays with the data so
			// it can be corrected and sent again.
			Toast.makeText(getApplicationContext(), "Tramites enviados correctamente", Toast.LENGTH_LONG).show();
			goToMenu();
		} else {
			// Two separate long toasts follow: the document id of the failed request, then the
			// error message carried by the response.
			Toast.makeText(getApplicationContext(), "Error enviando el tramite: " + response.documentId, Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), "Error: " + response.errorMessage, Toast.LENGTH_LONG).show();
		}
    }

	/**
	 * Runs collectData on every tab change, so _procedure and the session copy always reflect the
	 * tabs visited so far.
	 */
	@Override
	public final void onTabSwitched() {
		collectData();
	}

	/**
	 * Copies the current values of the form into the procedure and stores it in the session.
	 */
	public final void collectData() {
		// Nothing is collected when no request was found in the session. Each section below
		// follows one pattern: reuse the object already attached to _procedure, overwrite its
		// fields from the form, and attach a new object only when none existed.
		if (_procedure != null) {
			// Reusing the existing EconomicData keeps any of its fields that this form does not
			// read and keeps other references to it in step with the form.
			EconomicData economicData;
			if (_procedure.economicData != null) {
				economicData = _procedure.economicData;
			} else {
				economicData = new EconomicData();
			}
	    	economicData.otherIncomeAmount = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.otherIncomeLabel);
	    	economicData.hasOtherIncome = SPNvActivity.readCheckboxValue(CommercialDataActivity.this, -1, R.id.incomeCheckbox);
	    	economicData.nationality = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.nationalitySpinner);
	    	economicData.paymentMode = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.paymentSpinner);
	    	economicData.saleModality = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.saleModalitySpinner);
	    	economicData.maritalStatus = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.marstatusSpinner);
	    	// Payment mode "3" reads the CLABE fields and "4" the card fields, the same two codes
	    	// PaymentTypeListener uses to show their layouts. Each branch nulls the fields of the
	    	// other mode, so switching from card to CLABE, for instance, leaves no earlier card
	    	// number in the request.
	    	if (!TextUtils.isEmpty(economicData.paymentMode) && "3".equals(economicData.paymentMode)) {
	    		economicData.clabeBank = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.clabeBankSpinner);
	    		economicData.clabeNumber = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.clabeLabel);
	    		economicData.clabeHolderName = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.clabeNameField);
	    		economicData.cardBank = null;
	    		economicData.paymentPeriods = null;
	    		economicData.cardIssuer = null;
	    		economicData.cardNumber = null;
	    		economicData.cardType = null;
	    		economicData.cardExpiry = null;
	    	} else if (!TextUtils.isEmpty(economicData.paymentMode) && "4".equals(economicData.paymentMode)) {
	    		// readIntegerField is given only the activity, so the field it reads and how it
	    		// converts the text are decided inside it; its result goes to paymentPeriods,
	    		// which onCreate writes back to cardPeriodsField.
	    		economicData.cardBank = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.cardBankSpinner);
	    		economicData.paymentPeriods = readIntegerField(this);
	    		economicData.cardIssuer = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.cardIssuerSpinner);
	    		economicData.cardNumber = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.cardNumberField);
	    		economicData.cardType = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.cardTypeSpinner);
	    		economicData.cardExpiry = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.cardExpiryField);
	    		economicData.clabeBank = null;
	    		economicData.clabeNumber = null;
	    		economicData.clabeHolderName = null;
	    	} else {
	    		// Any other mode, including no selection at all, stores neither CLABE nor card
	    		// data.
	    		economicData.cardBank = null;
	    		economicData.paymentPeriods = null;
	    		economicData.cardIssuer = null;
	    		economicData.cardNumber = null;
	    		economicData.cardType = null;
	    		economicData.cardExpiry = null;
	    		economicData.clabeBank = null;
	    		economicData.clabeNumber = null;
	    		economicData.clabeHolderName = null;
	    	}
	    	// Attached only when it was newly created; an existing object was already changed in
	    	// place.
	    	if (_procedure.economicData == null) {
	    		_procedure.economicData = economicData;
	    	}

	    	// Name fields go through setters, while phones, email and sex are public fields; all
	    	// of them are read within personLayout.
	    	PersonalData personalData;
    		if (_procedure.personalData != null) {
    			personalData = _procedure.personalData;
    		} else {
    			personalData = new PersonalData();
    		}
			personalData.setName(readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.nameField));
			personalData.setName2(readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.name2Field));
			personalData.setSurname1(readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.surname1Field));
			personalData.setSurname2(readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.surname2Field));
			personalData.phoneContact1 = readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.mainPhoneField);
			personalData.phoneContact2 = readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.alternatePhoneField);
			personalData.email = readTextField(CommercialDataActivity.this, R.id.personLayout, R.id.emailField);
			personalData.sex = readSpinnerValue(CommercialDataActivity.this, R.id.personLayout, R.id.sexSpinner);
			// The birth date is kept as the text of the date field, as onDateSet wrote it or
			// onCreate restored it, not as a Calendar.
			personalData.birthDate = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.datepickerField);
			if (_procedure.personalData == null) {
	    		_procedure.personalData = personalData;
	    	}

	    	// Personal, billing and shipping addresses each use their own getter, so they never
	    	// overwrite each other even though their spinners share ids; the layout id passed to
	    	// each read selects which copy of stateSpinner, delegationSpinner, cityLabel and
	    	// neighborhoodLabel is used.
	    	AddressData personalAddress;
	    	if (_procedure.getPersonalAddress() != null) {
	    		personalAddress = _procedure.getPersonalAddress();
	    	} else {
	    		personalAddress = new AddressData();
	    	}
	    	// Address type "3" marks this object as the personal address; billing uses "1" and
	    	// shipping "2".
	    	personalAddress.setAddressType("3");
	    	// Code, name, street and number are filled from the state, delegation, city and
	    	// neighborhood spinners. validateTab sends the first three of these to the price
	    	// calculation.
	    	personalAddress.setCode(readSpinnerValue(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.stateSpinner));
	    	personalAddress.setName(readSpinnerValue(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.delegationSpinner));
	    	personalAddress.setStreet(readSpinnerValue(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.cityLabel));
	    	personalAddress.setNumber(readSpinnerValue(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.neighborhoodLabel));
	    	personalAddress.setFloor(readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.floorField));
	    	personalAddress.setDoor(readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.doorField));
	    	personalAddress.setZipCode(readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.zipField));
	    	personalAddress.setCity(readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.townField));
	    	// addAddress runs only when the getter found no personal address, so repeated tab
	    	// switches update one object instead of appending another, as long as
	    	// getPersonalAddress returns the one added here.
	    	if (_procedure.getPersonalAddress() == null) {
	    		_procedure.addAddress(personalAddress);
	    	}

	    	// Same steps as the personal address, with type "1" and the billing text fields, which
	    	// have ids of their own.
	    	AddressData billingAddress;
	    	if (_procedure.getBillingAddress() != null) {
	    		billingAddress = _procedure.getBillingAddress();
	    	} else {
	    		billingAddress = new AddressData();
	    	}
	    	billingAddress.setAddressType("1");
			billingAddress.setCode(readSpinnerValue(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.stateSpinner));
			billingAddress.setName(readSpinnerValue(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.delegationSpinner));
			billingAddress.setStreet(readSpinnerValue(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.cityLabel));
			billingAddress.setNumber(readSpinnerValue(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.neighborhoodLabel));
			billingAddress.setFloor(readTextField(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.billingFloorField));
			billingAddress.setDoor(readTextField(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.billingDoorField));
			billingAddress.setZipCode(readTextField(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.billingZipField));
			billingAddress.setCity(readTextField(CommercialDataActivity.this, R.id.billingAddressLayout, R.id.billingTownField));
	    	if (_procedure.getBillingAddress() == null) {
	    		_procedure.addAddress(billingAddress);
	    	}

	    	// Same steps again for the shipping address, with type "2" and the shipping text
	    	// fields.
	    	AddressData shippingAddress;
	    	if (_procedure.getShippingAddress() != null) {
	    		shippingAddress = _procedure.getShippingAddress();
	    	} else {
	    		shippingAddress = new AddressData();
	    	}
			shippingAddress.setAddressType("2");
			shippingAddress.setCode(readSpinnerValue(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.stateSpinner));
			shippingAddress.setName(readSpinnerValue(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.delegationSpinner));
			shippingAddress.setStreet(readSpinnerValue(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.cityLabel));
			shippingAddress.setNumber(readSpinnerValue(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.neighborhoodLabel));
			shippingAddress.setFloor(readTextField(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.shippingFloorField));
			shippingAddress.setDoor(readTextField(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.shippingDoorField));
			shippingAddress.setZipCode(readTextField(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.shippingZipField));
			shippingAddress.setCity(readTextField(CommercialDataActivity.this, R.id.shippingAddressLayout, R.id.shippingTownField));
	    	if (_procedure.getShippingAddress() == null) {
	    		_procedure.addAddress(shippingAddress);
	    	}

			// Storing the request in the session is what onSave relies on, since it generates
			// SessionState's catalogBean rather than _procedure.
			SessionState.getInstance().catalogBean = _procedure;
		}
	}

	/**
	 * Shows the loading message.
	 */
	@Override
	public final void onSaveStarted() {
		// The progress dialog opened here stays up until onFinished hides it.
		ProgressDialogHelper.showLoadingMessage(this, getString(R.string.firing_alarms));
	}

	/**
	 * Action run when save button is pressed.
	 * 
	 * @param v
	 *            The view for which action is running.
	 */
	public void onSave(final View v) {
		// Unlike the exit dialogs, saving keeps the user on the form; only an ApiException is
		// caught, and its message is shown.
		try {
			collectData();
			// collectData has just stored _procedure as the session's catalogBean, so this
			// generates the same object the form edits, with the values now on screen.
			SessionState.getInstance().catalogBean.generate();
			showToastLong("Tramite salvado correctamente " + SessionState.getInstance().catalogBean.documentId);
		} catch(ApiException e) {
			showToastLong("Error salvando tramite: " + e.getMessage());
		}
	}
	
	/**
	 * Action run when send button is pressed.
	 * 
	 * @param v
	 *            The view for which action is running.
	 */
	public void onSend(final View v) {
		try {
			collectData();
			// The form is collected before the connectivity check, so going offline still leaves
			// the typed data in the session.
			if (!SessionState.getInstance().isNetworkAvailable()) {
				showToastLong(getString(R.string.no_connectivity_available_long));
				return;
			}
			// Only a request that reports itself complete is generated and sent; otherwise its
			// errorMessage is shown and nothing is sent.
			if (_procedure.isComplete()) {
				_procedure.generate();
				// The task receives this activity as its callback, which is how the result later
				// arrives in onFinished.
				final ActionCallbackTask sendAction = new ActionCallbackTask(CommercialDataActivity.this, _procedure);
				sendAction.execute();
			} else {
				showToastLong(_procedure.errorMessage);
			}
		} catch (Exception e) {
			// Every Exception is caught, not just ApiException, so a failure while collecting,
			// generating or starting the task becomes a toast instead of ending the activity.
			showToastLong("Error enviando tramite: " + e.getMessage());
		}
	}

	/**
	 * A spinner listener that shows the CLABE or the card fields depending on the chosen payment mode.
	 */
	final class PaymentTypeListener implements AdapterView.OnItemSelectedListener {
		/**
		 * Keeps the CLABE and card layouts in step with the codes collectData reads: "3" shows
		 * only clabeLayout, "4" only cardLayout, anything else, an empty code included, hides
		 * both.
		 */
		@Override
		public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
			// The cast relies on the payment catalog being filled with Option items.
			final Option selected = (Option) adapter.getItemAtPosition(position);
			if (!TextUtils.isEmpty(selected.code) && "3".equals(selected.code)) {
				findViewById(R.id.clabeLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.cardLayout).setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(selected.code) && "4".equals(selected.code)) {
				findViewById(R.id.clabeLayout).setVisibility(View.GONE);
				findViewById(R.id.cardLayout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.clabeLayout).setVisibility(View.GONE);
				findViewById(R.id.cardLayout).setVisibility(View.GONE);
			}
		}
	
		/**
		 * When nothing is selected the layouts keep their last visibility.
		 */
		@Override
		public void onNothingSelected(final AdapterView<?> parent) {
		}
	}

    /**
	 * Handles state selection.
	 */
	public final class StateListener extends SelectionStateListener {
		/**
		 * Activity used to look up the address layout named by the inherited parentId.
		 */
		private SPNvActivity _activity;

		/**
		 * The bundle is the one onCreate prepared for the delegation spinner of the same layout,
		 * so it carries that layout's idParent and any saved delegation code under valueItem.
		 */
		public StateListener(final Bundle args, final SPNvActivity activity) {
			super(args);
			_activity = activity;
		}

		@Override
		public void restoreState(final Bundle args) {
			super.restoreState(args);
		}

		/**
		 * A new state resets the dependent city and neighborhood spinners and, unless its code is
		 * empty, refills the delegation spinner by restarting the loader for that layout.
		 */
		@Override
		public void onItemChosen(final AdapterView<?> adapter, final int position) {
			final Option selected = (Option) adapter.getItemAtPosition(position);
			// parentId comes from the superclass; with -1 there is no layout to refresh and the
			// choice is ignored.
			if (parentId != -1) {
				final View mainView = _activity.findViewById(parentId);
				if (mainView != null) {
					final Spinner delegationSpinner = (Spinner) mainView.findViewById(R.id.delegationSpinner);
					final Spinner cityLabel = (Spinner) mainView.findViewById(R.id.cityLabel);
					final Spinner neighborhoodLabel = (Spinner) mainView.findViewById(R.id.neighborhoodLabel);

					// City and neighborhood depend on the delegation, which is about to change, so
					// they are reset first, even when the same state is picked again.
					resetSpinner(cityLabel);
					resetSpinner(neighborhoodLabel);
					// With an empty code there is no state to load delegations for, so the
					// delegation spinner is reset too and no loader starts.
					if (TextUtils.isEmpty(selected.code)) {
						resetSpinner(delegationSpinner);
						return;
					}
					// Each address layout has its own loader id, 4 for personal, 5 for billing and
					// 6 for shipping, so refilling one layout's delegations never replaces
					// another's loader; a layout outside the switch keeps -1 and starts nothing.
					int loaderId = -1;
					switch (parentId) {
						case R.id.personalAddressLayout:
							loaderId = 4;
							break;
						case R.id.billingAddressLayout:
							loaderId = 5;
							break;
						case R.id.shippingAddressLayout:
							loaderId = 6;
							break;
					}
					delegationSpinner.setEnabled(true);
					// saveState supplies the stored bundle, which for the bundles from onCreate
					// already holds idParent; the target spinner id and the chosen state code are
					// added so onCreateLoader can mark the right spinner as loading.
					final Bundle args = saveState();
					args.putInt("idView", R.id.delegationSpinner);
					args.putString("state", selected.code);
	
					if (loaderId != -1) {
						// restartLoader rather than initLoader, so a second state choice replaces
						// the previous delegation list instead of returning it from cache.
						restartLoader(loaderId, args);
					}
				}
			}
		}
	}

	/**
	 * Handles delegations selection.
	 */
	public final class DelegationListener extends SelectionStateListener {
		/**
		 * Address layout this listener belongs to, given directly instead of through the
		 * superclass's parentId.
		 */
		private int _parentId;
		private SPNvActivity _activity;

		/**
		 * Takes the city bundle of the same layout from onCreate, holding its idParent and any
		 * saved city code.
		 */
		public DelegationListener(final int parentId, final Bundle args, final SPNvActivity activity) {
			super(args);
			_parentId = parentId;
			_activity = activity;
		}

		/**
		 * A new delegation resets the neighborhood and, unless the delegation code is empty,
		 * refills the city spinner of the same layout.
		 */
		@Override
		public void onItemChosen(final AdapterView<?> adapter, final int position) {
			final Option selected = (Option) adapter.getItemAtPosition(position);
			if (_parentId != -1) {
				final View view = _activity.findViewById(_parentId);
				if (view != null) {
					final Spinner cityLabel = (Spinner) view.findViewById(R.id.cityLabel);
					Spinner neighborhoodLabel = (Spinner) view.findViewById(R.id.neighborhoodLabel);
					// The neighborhood depends on the city, which is about to change, so it is
					// cleared first.
					resetSpinner(neighborhoodLabel);
					if (TextUtils.isEmpty(selected.code)) {
						resetSpinner(cityLabel);
						return;
					}
					// Loader ids 7, 8 and 9 for personal, billing and shipping cities follow the
					// delegation ids 4 to 6, so no two address spinners share a loader.
					int loaderId = -1;
					switch (_parentId) {
						case R.id.personalAddressLayout:
							loaderId = 7;
							break;
						case R.id.billingAddressLayout:
							loaderId = 8;
							break;
						case R.id.shippingAddressLayout:
							loaderId = 9;
							break;
					}
					cityLabel.setEnabled(true);
					final Bundle args = saveState();
					args.putInt("idParent", _parentId);
					args.putInt("idView", R.id.cityLabel);
					// The loader gets both the state, read again from this layout's state spinner,
					// and the chosen delegation, so the city catalog can depend on both.
					args.putString("state", SPNvActivity.readSpinnerValue(_activity, _parentId, R.id.stateSpinner));
					args.putString("delegation", selected.code);
	
					if (loaderId != -1) {
						restartLoader(loaderId, args);
					}
				}
			}
		}
	}

	/**
	 * Handles city selection.
	 */
	public final class CityListener extends SelectionStateListener {
		/**
		 * Address layout this listener belongs to.
		 */
		private int _parentId;
		private SPNvActivity _activity;

		/**
		 * Takes the neighborhood bundle of the same layout from onCreate.
		 */
		public CityListener(final int parentId, final Bundle args, final SPNvActivity activity) {
			super(args);
			_parentId = parentId;
			_activity = activity;
		}
	
		/**
		 * A new city refills the neighborhood spinner of the same layout unless the city code is
		 * empty, in which case the neighborhood is only reset.
		 */
		@Override
		public void onItemChosen(final AdapterView<?> adapter, final int position) {
			final Option selected = (Option) adapter.getItemAtPosition(position);
			if (_parentId != -1) {
				// The layout is looked up on the outer activity itself, while _activity, the same
				// activity passed from onCreate, is used to read the state and delegation.
				final View view = CommercialDataActivity.this.findViewById(_parentId);
				if (view != null) {
					final Spinner neighborhoodLabel = (Spinner) view.findViewById(R.id.neighborhoodLabel);
					if (TextUtils.isEmpty(selected.code)) {
						resetSpinner(neighborhoodLabel);
						return;
					}
					// Loader ids 10, 11 and 12 complete the series 1 to 12 used by the address
					// spinners: states 1 to 3, delegations 4 to 6, cities 7 to 9 and neighborhoods
					// 10 to 12, each in personal, billing, shipping order.
					int loaderId = -1;
					switch (_parentId) {
						case R.id.personalAddressLayout:
							loaderId = 10;
							break;
						case R.id.billingAddressLayout:
							loaderId = 11;
							break;
						case R.id.shippingAddressLayout:
							loaderId = 12;
							break;
					}
					neighborhoodLabel.setEnabled(true);
					final Bundle args = saveState();
					args.putInt("idParent", _parentId);
					args.putInt("idView", R.id.neighborhoodLabel);
					// All three codes above the neighborhood go to the loader: state and
					// delegation from this layout's spinners, plus the chosen city.
					args.putString("state", SPNvActivity.readSpinnerValue(_activity, _parentId, R.id.stateSpinner));
					args.putString("delegation", SPNvActivity.readSpinnerValue(_activity, _parentId, R.id.delegationSpinner));
					args.putString("city", selected.code);
	
					if (loaderId != -1) {
						restartLoader(loaderId, args);
					}
				}
			}
		}
	}

	/**
	 * Shows a date picker dialog when the datepicker button is pressed.
	 * 
	 * @param v
	 *            The view for which action is running.
	 */
	public void showDatePickerDialog(final View v) {
		// The field is disabled while the picker is open and enabled again in onDateSet.
		// _procedure.personalData is created here when missing, because onDateSet stores the date in it.
		if (_procedure.personalData == null) {
			_procedure.personalData = new PersonalData();
		}
		findViewById(R.id.datepickerField).setEnabled(false);
		datePickerFragment = new SPNvActivity.DatePickerFragment();
		// The picker opens on the stored birth date parsed with the dd/MM/yyyy pattern;
		// personalData was created above, so this read never meets a null object.
		datePickerFragment.initialDate = parseCalendar(_procedure.personalData.birthDate, "dd/MM/yyyy");
	    datePickerFragment.show(getSupportFragmentManager(), "datePicker");
	    datePickerFragment.dateListener = this;
	}

	/**
	 * After datepicker is closed, set the date value to the field.
	 * 
	 * @param view
	 *            The view where dialog is shown upon.
	 * @param year
	 *            The year that it's selected.
	 * @param month
	 *            The month that it's selected.
	 * @param day
	 *            The day that it's selected.
	 */
	@Override
	public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
		// Builds a Calendar holding only the chosen day: clear removes the current time fields, so
		// hour, minute and second are zero. month is zero-based as DatePicker gives it and as
		// Calendar.MONTH expects, so no adjustment is needed.
		final Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		final String localeDate = formatDate(calendar);
		// The date goes both into personalData and into the field, so collectData, which reads the
		// field, stores the same text.
		_procedure.personalData.birthDate = localeDate;
		setTextValue(R.id.datepickerField, -1, localeDate);
		// Enables the field again after showDatePickerDialog disabled it.
		findViewById(R.id.datepickerField).setEnabled(true);
	}

	/**
	 * Asks whether the procedure must be saved and then goes back to the main menu.
	 * @param v
	 */
	public void onBack(final View v) {
		// Offers the same choices as onResult: save and leave, leave with or without clearing the
		// request, or stay; unlike onResult it always shows the prompt and uses the back message
		// text.
		final SPNvActivity.MessageDialogFragment confirmDialog = SPNvActivity.MessageDialogFragment.newThreeButtonDialog(
				getString(R.string.title_save_confirm), getString(R.string.args_confirm_back, _procedure.documentId),
				getString(R.string.exit), getString(R.string.cancel), getString(R.string.button_confirm));

		final SPNvActivity.MessageDialogFragment exitDialog = SPNvActivity.MessageDialogFragment.newTwoButtonDialog(
				getString(R.string.title_save_confirm), getString(R.string.exit_without_save),
				getString(R.string.no), getString(R.string.yes));

		// Clears the stored request, ignoring an ApiException, and leaves.
		exitDialog.button1Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				if (_procedure != null) {
					try {
						_procedure.clear();
					} catch (ApiException api) {
					}
				}
				goToMenu();
			}
		};
		exitDialog.button2Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				goToMenu();
			}
		};
		// Collects and generates before leaving; a failure only changes the toast, and the menu
		// opens either way.
		confirmDialog.button1Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				if (_procedure != null) {
					try {
						collectData();
						_procedure.generate();
						showToastLong(getString(R.string.envelope_saved, _procedure.documentId));
					} catch (ApiException api) {
						showToastLong(getString(R.string.envelope_not_saved, _procedure.documentId));
					}
				}
				goToMenu();
			}
		};
		// Opens the leave-without-saving dialog after closing this one.
		confirmDialog.button2Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				exitDialog.show(getSupportFragmentManager(), exitDialog.getClass().getSimpleName());
			}
		};
		confirmDialog.button3Listener = SPNvActivity.MessageDialogFragment.createDismissListener();
		confirmDialog.show(getSupportFragmentManager(), confirmDialog.getClass().getSimpleName());
	}

	/**
	 * The action run when the application performs back.
	 */
	@Override
	public void onBackPressed() {
		// The system back key skips the save prompt of onBack: it only shows a toast and lets the
		// default handling close the activity.
		showToastLong(getString(R.string.exiting_form));
		super.onBackPressed();
	}

	/**
	 * Builds the four tabs, then, only when the session holds a request, fills every field from
	 * it, starts the catalog loaders, wires the address listeners and copy buttons, and creates
	 * one price row per line; without a request the tabs stay empty and no loader starts.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commercial_data);

		// The first tab is the current one, so its tag is recorded before the tab change listener
		// is installed.
		currentTag = "personalTab";
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(addTab(R.id.personal_data, "personalTab", null, R.drawable.person));
		tabHost.addTab(addTab(R.id.payment, "economicTab", null, R.drawable.payment));
		tabHost.addTab(addTab(R.id.documentation, "documentationTab", null, R.drawable.docs));
		tabHost.addTab(addTab(R.id.options, "optionTab", null, R.drawable.customer));
		tabHost.setOnTabChangedListener(this);
		
		// The cast assumes the session's catalogBean is a PortabilityRequest; a null value skips
		// all setup below.
		_procedure = (PortabilityRequest) SessionState.getInstance().catalogBean;
		if (_procedure != null) {
			Spinner paymentSpinner;
			Bundle argsPayment, argsNational, argsClabe, argsCard, argsCardType, argsCardIssuer, argsSaleModality, argsMarStatus;
			// Demo mode prefills sample personal and personal-address text; the values of a stored
			// request are written after these.
			if (PreferencesStore.getInstance().isDemoMode()) {
				setDefaultTextById(R.id.nameField, "Ana");
				setDefaultTextById(R.id.name2Field, "Maria");
				setDefaultTextById(R.id.surname1Field, "Garcia");
				setDefaultTextById(R.id.surname2Field, "Lopez");
				setDefaultTextById(R.id.mainPhoneField, "9876543210");
				setDefaultTextById(R.id.alternatePhoneField, "9876543212");
				setDefaultTextById(R.id.emailField, "usuario@correo.example");
				setDefaultTextById(R.id.floorField, "Calle Ejemplo");
				setDefaultTextById(R.id.doorField, "19");
				setDefaultTextById(R.id.zipField, "3B");
				setDefaultTextById(R.id.townField, "28032");
			}
			// Every address layout holds spinners with the same ids, so each is found within its
			// layout; no shipping neighborhood reference is kept because shipping is only ever a
			// copy target.
			final View personalAddress = findViewById(R.id.personalAddressLayout);
			final View billingAddress = findViewById(R.id.billingAddressLayout);
			final View shippingAddress = findViewById(R.id.shippingAddressLayout);
			final Spinner personalState = (Spinner) personalAddress.findViewById(R.id.stateSpinner);
			final Spinner billingState = (Spinner) billingAddress.findViewById(R.id.stateSpinner);
			final Spinner shippingState = (Spinner) shippingAddress.findViewById(R.id.stateSpinner);
			final Spinner personalDelegation = (Spinner) personalAddress.findViewById(R.id.delegationSpinner);
			final Spinner billingDelegation = (Spinner) billingAddress.findViewById(R.id.delegationSpinner);
			final Spinner shippingDelegation = (Spinner) shippingAddress.findViewById(R.id.delegationSpinner);
			final Spinner personalCity = (Spinner) personalAddress.findViewById(R.id.cityLabel);
			final Spinner billingCity = (Spinner) billingAddress.findViewById(R.id.cityLabel);
			final Spinner shippingCity = (Spinner) shippingAddress.findViewById(R.id.cityLabel);
			final Spinner personalNeighborhood = (Spinner) personalAddress.findViewById(R.id.neighborhoodLabel);
			final Spinner billingNeighborhood = (Spinner) billingAddress.findViewById(R.id.neighborhoodLabel);
			// One bundle per address spinner: S for state, DEL for delegation, C for city and N
			// for neighborhood, each prefixed P, B or S for personal, billing or shipping; each
			// carries idParent and, from a stored address, the saved code under valueItem.
			final Bundle argsPS = new Bundle(), argsBS = new Bundle(), argsSS = new Bundle();
			final Bundle argsPDEL = new Bundle(), argsBDEL = new Bundle(), argsSDEL = new Bundle();
			final Bundle argsPC = new Bundle(), argsBC = new Bundle(), argsSC = new Bundle();
			final Bundle argsPN = new Bundle(), argsBN = new Bundle(), argsSN = new Bundle();
			final Bundle argsSex = new Bundle();
			
			// The sex spinner lives in personLayout; its bundle gets the stored value below so the
			// loaded catalog can preselect it.
			argsSex.putInt("idParent", R.id.personLayout);
			argsSex.putInt("idView", R.id.sexSpinner);
			argsPS.putInt("idParent", R.id.personalAddressLayout);
			argsPS.putInt("idView", R.id.stateSpinner);
			argsPDEL.putInt("idParent", R.id.personalAddressLayout);
			argsPC.putInt("idParent", R.id.personalAddressLayout);
			argsPN.putInt("idParent", R.id.personalAddressLayout);
			
			argsBS.putInt("idParent", R.id.billingAddressLayout);
			argsBS.putInt("idView", R.id.stateSpinner);
			argsBDEL.putInt("idParent", R.id.billingAddressLayout);
			argsBC.putInt("idParent", R.id.billingAddressLayout);
			argsBN.putInt("idParent", R.id.billingAddressLayout);
			
			argsSS.putInt("idParent", R.id.shippingAddressLayout);
			argsSS.putInt("idView", R.id.stateSpinner);
			argsSDEL.putInt("idParent", R.id.shippingAddressLayout);
			argsSC.putInt("idParent", R.id.shippingAddressLayout);
			argsSN.putInt("idParent", R.id.shippingAddressLayout);

			// Text fields are set directly, but spinner values can only be selected once their
			// catalogs load, so they go into the bundles as valueItem instead.
			if (_procedure.personalData != null) {
				setTextValue(R.id.nameField, -1, _procedure.personalData.name);
				setTextValue(R.id.name2Field, -1, _procedure.personalData.name2);
				setTextValue(R.id.surname1Field, -1, _procedure.personalData.surname1);
				setTextValue(R.id.surname2Field, -1, _procedure.personalData.surname2);
				setTextValue(R.id.mainPhoneField, -1, _procedure.personalData.phoneContact1);
				setTextValue(R.id.alternatePhoneField, -1, _procedure.personalData.phoneContact2);
				setTextValue(R.id.emailField, -1,  _procedure.personalData.email);
				setTextValue(R.id.datepickerField, -1, _procedure.personalData.birthDate);
				argsSex.putString("valueItem", _procedure.personalData.sex);
			}
			// Each stored address maps its code, name, street and number back to the state,
			// delegation, city and neighborhood bundles, the reverse of collectData.
			if (_procedure != null && _procedure.getPersonalAddress() != null) {
				setTextValue(R.id.floorField, R.id.personalAddressLayout, _procedure.getPersonalAddress().getFloor());
				setTextValue(R.id.doorField, R.id.personalAddressLayout, _procedure.getPersonalAddress().getDoor());
				setTextValue(R.id.zipField, R.id.personalAddressLayout, _procedure.getPersonalAddress().getZipCode());
				setTextValue(R.id.townField, R.id.personalAddressLayout, _procedure.getPersonalAddress().getCity());
				argsPS.putString("valueItem", _procedure.getPersonalAddress().getCode());
				argsPDEL.putString("valueItem", _procedure.getPersonalAddress().getName());
				argsPC.putString("valueItem", _procedure.getPersonalAddress().getStreet());
				argsPN.putString("valueItem", _procedure.getPersonalAddress().getNumber());
			}
			if (_procedure != null && _procedure.getBillingAddress() != null) {
				setTextValue(R.id.billingFloorField, R.id.billingAddressLayout, _procedure.getBillingAddress().getFloor());
				setTextValue(R.id.billingDoorField, R.id.billingAddressLayout, _procedure.getBillingAddress().getDoor());
				setTextValue(R.id.billingZipField, R.id.billingAddressLayout, _procedure.getBillingAddress().getZipCode());
				setTextValue(R.id.billingTownField, R.id.billingAddressLayout, _procedure.getBillingAddress().getCity());
				argsBS.putString("valueItem", _procedure.getBillingAddress().getCode());
				argsBDEL.putString("valueItem", _procedure.getBillingAddress().getName());
				argsBC.putString("valueItem", _procedure.getBillingAddress().getStreet());
				argsBN.putString("valueItem", _procedure.getBillingAddress().getNumber());
			}

			if (_procedure != null && _procedure.getShippingAddress() != null) {
				setTextValue(R.id.shippingFloorField, R.id.shippingAddressLayout, _procedure.getShippingAddress().getFloor());
				setTextValue(R.id.shippingDoorField, R.id.shippingAddressLayout, _procedure.getShippingAddress().getDoor());
				setTextValue(R.id.shippingZipField, R.id.shippingAddressLayout, _procedure.getShippingAddress().getZipCode());
				setTextValue(R.id.shippingTownField, R.id.shippingAddressLayout, _procedure.getShippingAddress().getCity());
				argsSS.putString("valueItem", _procedure.getShippingAddress().getCode());
				argsSDEL.putString("valueItem", _procedure.getShippingAddress().getName());
				argsSC.putString("valueItem", _procedure.getShippingAddress().getStreet());
				argsSN.putString("valueItem", _procedure.getShippingAddress().getNumber());
			}

			// initialize all the spinners data
			startLoader(1, argsPS);
			startLoader(2, argsBS);
			startLoader(3, argsSS);
			// The sex spinner's loader uses its view id as loader id, as the economic spinners
			// below do, while the address state spinners use 1 to 3.
			startLoader(R.id.sexSpinner, argsSex);

			// Each listener gets the bundle of the next spinner down in its own layout, so a state
			// change refills that layout's delegations with the saved delegation code ready to
			// reselect, and likewise down to the neighborhood.
			personalState.setOnItemSelectedListener(new StateListener(argsPDEL, this));
			billingState.setOnItemSelectedListener(new StateListener(argsBDEL, this));
			shippingState.setOnItemSelectedListener(new StateListener(argsSDEL, this));
			personalDelegation.setOnItemSelectedListener(new DelegationListener(R.id.personalAddressLayout, argsPC, this));
			billingDelegation.setOnItemSelectedListener(new DelegationListener(R.id.billingAddressLayout, argsBC, this));
			shippingDelegation.setOnItemSelectedListener(new DelegationListener(R.id.shippingAddressLayout, argsSC, this));
			personalCity.setOnItemSelectedListener(new CityListener(R.id.personalAddressLayout, argsPN, this));
			billingCity.setOnItemSelectedListener(new CityListener(R.id.billingAddressLayout, argsBN, this));
			shippingCity.setOnItemSelectedListener(new CityListener(R.id.shippingAddressLayout, argsSN, this));

			// Three copy buttons: personal to billing, billing to shipping, and personal to
			// shipping.
			Button personalAddressButton = (Button) findViewById(R.id.personalAddress);
			Button billingAddressButton = (Button) findViewById(R.id.billingAddress);
			Button shippingAddressButton = (Button) findViewById(R.id.shippingAddress);

			// Copies the personal address into the billing address
			personalAddressButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Billing text fields have ids of their own, so they are written without
					// naming their layout.
					setTextValue(R.id.billingFloorField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.floorField));
					setTextValue(R.id.billingDoorField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.doorField));
					setTextValue(R.id.billingZipField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.zipField));
					setTextValue(R.id.billingTownField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.townField));

					Bundle args1 = new Bundle();
					Bundle args2 = new Bundle();
					Bundle args3 = new Bundle();

					// Spinner values cannot simply be copied because each level is reloaded from
					// the one above it, so selected positions are copied instead.
					int state = personalState.getSelectedItemPosition();
					int delegation = personalDelegation.getSelectedItemPosition();
					int city = personalCity.getSelectedItemPosition();
					int neighborhood = personalNeighborhood.getSelectedItemPosition();

					// Each bundle carries the position one level below the spinner whose listener
					// receives it: the state listener gets the delegation position, the delegation
					// listener the city, the city listener the neighborhood.
					args1.putInt("selectedItem", delegation);
					args2.putInt("selectedItem", city);
					args3.putInt("selectedItem", neighborhood);

					args1.putInt("idParent", R.id.billingAddressLayout);
					args2.putInt("idParent", R.id.billingAddressLayout);
					args3.putInt("idParent", R.id.billingAddressLayout);

					// Selecting the state position triggers the billing state listener, which
					// restarts the delegation loader; restoreState then passes each billing
					// listener its bundle with the position and the billing layout. The casts rely
					// on the listeners installed above being SelectionStateListener subclasses.
					billingState.setSelection(state);
					((SelectionStateListener) billingState.getOnItemSelectedListener()).restoreState(args1);
					((SelectionStateListener) billingDelegation.getOnItemSelectedListener()).restoreState(args2);
					((SelectionStateListener) billingCity.getOnItemSelectedListener()).restoreState(args3);
				}
			});

			// Copies the billing address into the shipping address
			billingAddressButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Billing and shipping text fields both have ids of their own, so the copy
					// names no layout.
					setTextValue(R.id.shippingFloorField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.billingFloorField));
					setTextValue(R.id.shippingDoorField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.billingDoorField));
					setTextValue(R.id.shippingZipField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.billingZipField));
					setTextValue(R.id.shippingTownField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.billingTownField));

					Bundle args1 = new Bundle();
					Bundle args2 = new Bundle();
					Bundle args3 = new Bundle();

					// Positions come from the billing spinners, billingNeighborhood included, and
					// reach the shipping listeners as in the personal-to-billing button.
					int state = billingState.getSelectedItemPosition();
					int delegation = billingDelegation.getSelectedItemPosition();
					int city = billingCity.getSelectedItemPosition();
					int neighborhood = billingNeighborhood.getSelectedItemPosition();

					args1.putInt("selectedItem", delegation);
					args2.putInt("selectedItem", city);
					args3.putInt("selectedItem", neighborhood);

					args1.putInt("idParent", R.id.shippingAddressLayout);
					args2.putInt("idParent", R.id.shippingAddressLayout);
					args3.putInt("idParent", R.id.shippingAddressLayout);

					shippingState.setSelection(state);
					((SelectionStateListener) shippingState.getOnItemSelectedListener()).restoreState(args1);
					((SelectionStateListener) shippingDelegation.getOnItemSelectedListener()).restoreState(args2);
					((SelectionStateListener) shippingCity.getOnItemSelectedListener()).restoreState(args3);
				}
			});

			// Copies the personal address into the shipping address
			shippingAddressButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same as the first button, with shipping as the target: personal text and
					// positions go to the shipping layout.
					setTextValue(R.id.shippingFloorField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.floorField));
					setTextValue(R.id.shippingDoorField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.doorField));
					setTextValue(R.id.shippingZipField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.zipField));
					setTextValue(R.id.shippingTownField, -1, SPNvActivity.readTextField(CommercialDataActivity.this, R.id.personalAddressLayout, R.id.townField));

					Bundle args1 = new Bundle();
					Bundle args2 = new Bundle();
					Bundle args3 = new Bundle();

					int state = personalState.getSelectedItemPosition();
					int delegation = personalDelegation.getSelectedItemPosition();
					int city = personalCity.getSelectedItemPosition();
					int neighborhood = personalNeighborhood.getSelectedItemPosition();

					args1.putInt("selectedItem", delegation);
					args2.putInt("selectedItem", city);
					args3.putInt("selectedItem", neighborhood);

					args1.putInt("idParent", R.id.shippingAddressLayout);
					args2.putInt("idParent", R.id.shippingAddressLayout);
					args3.putInt("idParent", R.id.shippingAddressLayout);

					shippingState.setSelection(state);
					((SelectionStateListener) shippingState.getOnItemSelectedListener()).restoreState(args1);
					((SelectionStateListener) shippingDelegation.getOnItemSelectedListener()).restoreState(args2);
					((SelectionStateListener) shippingCity.getOnItemSelectedListener()).restoreState(args3);
				}
			});

			// Demo mode also prefills sample CLABE and card fields; stored economic data is
			// written after them.
			if (PreferencesStore.getInstance().isDemoMode()) {
				setDefaultTextById(R.id.clabeLabel, "012345678901234567");
				setDefaultTextById(R.id.clabeNameField, "nameClabe");
				setDefaultTextById(R.id.cardPeriodsField, "1");
				setDefaultTextById(R.id.cardNumberField, "102488764073296");
				setDefaultTextById(R.id.cardExpiryField, "102014");
			}
			paymentSpinner = (Spinner) findViewById(R.id.paymentSpinner);
			argsPayment = new Bundle();
			argsNational = new Bundle();
			argsClabe = new Bundle();
			argsCard = new Bundle();
			argsCardType = new Bundle();
			argsCardIssuer = new Bundle();
			argsSaleModality = new Bundle();
			argsMarStatus = new Bundle();
			
			// Spinner values go into bundles as valueItem to be selected after loading, while
			// text, checkbox and periods are set right away.
			if (_procedure.economicData != null) {
				setTextValue(R.id.otherIncomeLabel, -1, _procedure.economicData.otherIncomeAmount);
				setTextValue(R.id.clabeLabel, -1, _procedure.economicData.clabeNumber);
				setTextValue(R.id.clabeNameField, -1, _procedure.economicData.clabeHolderName);
				// paymentPeriods is converted to text only when present; a failure is logged and
				// the field is left as it was.
				if (_procedure.economicData.paymentPeriods != null) {
					try {
						setTextValue(R.id.cardPeriodsField, -1, String.valueOf(_procedure.economicData.paymentPeriods));
					} catch (Exception e) {
						Log.e(getClass().getSimpleName(), "Error setting text: " + e.getMessage());
					}
				}
				setTextValue(R.id.cardNumberField, -1, _procedure.economicData.cardNumber);
				setTextValue(R.id.cardExpiryField, -1, _procedure.economicData.cardExpiry);
				setCheckboxStateNoDrawable(R.id.incomeCheckbox, _procedure.economicData.hasOtherIncome);
				// The stored payment mode lets the payment spinner reselect it once the catalog
				// arrives.
				argsPayment.putString("valueItem", _procedure.economicData.paymentMode);
				argsNational.putString("valueItem", _procedure.economicData.nationality);
				argsClabe.putString("valueItem", _procedure.economicData.clabeBank);
				argsCard.putString("valueItem", _procedure.economicData.cardBank);
				argsCardType.putString("valueItem", _procedure.economicData.cardType);
				argsCardIssuer.putString("valueItem", _procedure.economicData.cardIssuer);
				argsSaleModality.putString("valueItem", _procedure.economicData.saleModality);
				argsMarStatus.putString("valueItem", _procedure.economicData.maritalStatus);
			}
			// idView is set whether or not data was stored, since onCreateLoader needs it to mark
			// the spinner to fill; these spinners carry no idParent, so Bundle.getInt returns 0
			// for it there.
			argsPayment.putInt("idView", R.id.paymentSpinner);
			argsNational.putInt("idView", R.id.nationalitySpinner);
			argsClabe.putInt("idView", R.id.clabeBankSpinner);
			argsCard.putInt("idView", R.id.cardBankSpinner);
			argsCardType.putInt("idView", R.id.cardTypeSpinner);
			argsCardIssuer.putInt("idView", R.id.cardIssuerSpinner);
			argsSaleModality.putInt("idView", R.id.saleModalitySpinner);
			argsMarStatus.putInt("idView", R.id.marstatusSpinner);
			
			// initialize all the spinners data
			startLoader(R.id.paymentSpinner, argsPayment);
			startLoader(R.id.nationalitySpinner, argsNational);
			startLoader(R.id.clabeBankSpinner, argsClabe);
			startLoader(R.id.cardBankSpinner, argsCard);
			startLoader(R.id.cardTypeSpinner, argsCardType);
			startLoader(R.id.cardIssuerSpinner, argsCardIssuer);
			startLoader(R.id.saleModalitySpinner, argsSaleModality);
			startLoader(R.id.marstatusSpinner, argsMarStatus);

			// PaymentTypeListener shows or hides the CLABE and card layouts whenever the payment
			// spinner's selection changes.
			paymentSpinner.setOnItemSelectedListener(new PaymentTypeListener());
			final TableLayout table = (TableLayout) findViewById(R.id.resourcesTable);
			// Rows are rebuilt from scratch, so the table holds exactly one row per line of the
			// request.
			table.removeAllViews();

			// The total starts at zero; confirmTabChange refills it with the sum of the line
			// prices.
			_totalText = (TextView) findViewById(R.id.importeDatosEconomicos);
			_totalText.setText(ResponseParser.formatCurrency(0L));

			// Row index i becomes the price view's id, 0 for the first line, 1 for the second and
			// so on; confirmTabChange looks each price up with the same counter over the same
			// list, so the list order must stay the same between the two.
			int i = 0;
			for (PortabilityLine msisdnData : _procedure.lines) {
				TableRow row = new TableRow(CommercialDataActivity.this);
				// FILL_PARENT width makes each row span the table.
				row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

				TextView nameLabel = new TextView(CommercialDataActivity.this);
				nameLabel.setText("PVP Msisdn " + msisdnData.msisdn + ": ");

				TextView text = new TextView(CommercialDataActivity.this);
				text.setId(i);

				row.addView(nameLabel);
				row.addView(text);
				table.addView(row);

				i++;
			}
		}
	}

	@Override
	public Loader<Translations> onCreateLoader(final int id, final Bundle args) {
		// Shows a loading entry in the target spinner before the catalog arrives; for bundles
		// without idParent, getInt returns 0.
		fillSpinnerWithLoading(args.getInt("idView"), args.getInt("idParent"));
		// The loader id and the whole bundle, valueItem or selectedItem included, go to
		// CatalogLoader, which onLoadFinished reads back for the target view and selection.
		return new CatalogLoader(id, args, this);
	}

	/**
	 * Fills the spinner named by the loader with the loaded catalog and the selection the loader
	 * kept.
	 */
	@Override
	public void onLoadFinished(final Loader loader, final Object data) {
		final Translations catalogData = (Translations) data;
		// Only SpinnerSelectionBase loaders carry the target view, parent and selection, so
		// results of any other loader are ignored.
		if (loader instanceof SpinnerSelectionBase) {
			final SpinnerSelectionBase customLoader = (SpinnerSelectionBase) loader;
			final int position = customLoader.getSelectedIndex();
			final String value = customLoader.getSelectedValue();
			final int parentId = customLoader.getParentId();
			fillSpinnerById(customLoader.getViewId(), parentId, catalogData, position, value);
		}
	}

	/**
	 * No loaded data is held outside the spinners, so a reset needs no cleanup.
	 */
	@Override
	public void onLoaderReset(final Loader loader) {
	}
	
	/**
	 * Updates the line prices and validates the fields of the tab being left.
	 *
	 * @param oldTabId
	 *            the tab being left.
	 * @param isValid
	 *            the validity received for the change.
	 * @return <code>true</code> if the fields of the tab are valid.
	 */
	@Override
	public final Boolean confirmTabChange(final String oldTabId, final Boolean isValid) {
		// Price views are looked up by index inside resourcesTable.
		final TableLayout table = (TableLayout) findViewById(R.id.resourcesTable);
		// The total is reset to zero and then rebuilt by adding each line's price to the value
		// parsed back from this same field. The field therefore has to hold formatted currency at
		// the start of every pass.
		// With no procedure in the session, onCreate built neither the total nor the price rows.
		if (_totalText != null) _totalText.setText(ResponseParser.formatCurrency(0L));
		int i = 0;
		// Becomes true when at least one line has its club flag set; the email check below takes
		// it as its condition.
		boolean hasClient = false;
		for (PortabilityLine msisdnData : _procedure != null ? _procedure.lines : new ArrayList<PortabilityLine>()) {
			if (msisdnData.movistarClub) {
				hasClient = true;
			}
			// Index i matches the id given to the row's price view in onCreate; when no view is
			// found, that line's price is neither shown nor added to the total.
			TextView text = (TextView) table.findViewById(i);
			if (text != null) {
				// Offline, each price and the total show the no-connectivity text instead; the
				// next online pass works again because the total is reset to zero at its start.
				if (SessionState.getInstance().isNetworkAvailable()) {
					text.setText(ResponseParser.formatCurrency(msisdnData.pvp));
					// For example, with line prices 100 and 250 the field goes from the formatted
					// 0 to 100 and then to 350.
					Long currentPrice = ResponseParser.parseCurrency(_totalText.getText().toString());
					_totalText.setText(ResponseParser.formatCurrency(currentPrice + msisdnData.pvp));
				} else {
					text.setText(getString(R.string.no_connectivity_available));
					_totalText.setText(getString(R.string.no_connectivity_available));
				}
			}
			i++;
		}
		// Starts from the validity given by the caller, so a false value stays false whatever the
		// checks return.
		boolean valid = isValid;

		if ("personalTab".equals(oldTabId)) {
			final View personLayout = findViewById(R.id.personLayout);
			final View personalAddressLayout = findViewById(R.id.personalAddressLayout);
			final View billingAddressLayout = findViewById(R.id.billingAddressLayout);
			final View shippingAddressLayout = findViewById(R.id.shippingAddressLayout);

			// Each check always runs: when valid is true the check's result becomes valid, and
			// when it is false the check still runs, marking its own field, while the && keeps
			// valid false. For example, an empty name makes valid false, yet the surname and phone
			// checks still run and show their own errors.
			valid = valid ? validateRequiredField(R.id.nameField, null) : validateRequiredField(R.id.nameField, null) && valid;
			valid = valid ? validateRequiredField(R.id.surname1Field, null) : validateRequiredField(R.id.surname1Field, null) && valid;
			valid = valid ? validateRequiredField(R.id.surname2Field, null) : validateRequiredField(R.id.surname2Field, null) && valid;
			// Main and alternate phones go through the numeric check with 10 as its extra
			// argument.
			valid = valid ? validateNumericField(R.id.mainPhoneField, null, 10) :
				validateNumericField(R.id.mainPhoneField, null, 10) && valid;
			valid = valid ? validateNumericField(R.id.alternatePhoneField, null, 10) :
				validateNumericField(R.id.alternatePhoneField, null, 10) && valid;
			valid = valid ? validateSpinner(R.id.sexSpinner, personLayout, "El sexo no esta informado") :
				validateSpinner(R.id.sexSpinner, personLayout, "El sexo no esta informado") && valid;
			// The email check is conditional on hasClient, computed from the lines above.
			valid = valid ? validateConditionalField(R.id.emailField, hasClient) :
				validateConditionalField(R.id.emailField, hasClient) && valid;

			// Each address needs all four spinners, then the two text fields and the town field
			// through the numeric check with 5; personal, billing and shipping are checked the
			// same way.
			valid = valid ? validateSpinner(R.id.stateSpinner, personalAddressLayout, "El estado de la direccion personal debe estar informado") :
				validateSpinner(R.id.stateSpinner, personalAddressLayout, "El estado de la direccion personal debe estar informado") && valid;
			valid = valid ? validateSpinner(R.id.delegationSpinner, personalAddressLayout, "La delegacion de la direccion personal debe estar informada") :
				validateSpinner(R.id.delegationSpinner, personalAddressLayout, "La delegacion de la direccion personal debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.cityLabel, personalAddressLayout, "La ciudad de la direccion personal debe estar informada") :
				validateSpinner(R.id.cityLabel, personalAddressLayout, "La ciudad de la direccion personal debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.neighborhoodLabel, personalAddressLayout, "La colonia de la direccion personal debe estar informada") :
				validateSpinner(R.id.neighborhoodLabel, personalAddressLayout, "La colonia de la direccion personal debe estar informada") && valid;
			valid = valid ? validateRequiredField(R.id.floorField, personalAddressLayout) :
				validateRequiredField(R.id.floorField, personalAddressLayout) && valid;
			valid = valid ? validateRequiredField(R.id.doorField, personalAddressLayout) :
				validateRequiredField(R.id.doorField, personalAddressLayout) && valid;
			valid = valid ? validateNumericField(R.id.townField, personalAddressLayout, 5) :
				validateNumericField(R.id.townField, personalAddressLayout, 5) && valid;

			valid = valid ? validateSpinner(R.id.stateSpinner, billingAddressLayout, "El estado de la direccion de facturacion debe estar informado") :
				validateSpinner(R.id.stateSpinner, billingAddressLayout, "El estado de la direccion de facturacion debe estar informado") && valid;
			valid = valid ? validateSpinner(R.id.delegationSpinner, billingAddressLayout, "La delegacion de la direccion de facturacion debe estar informada") :
				validateSpinner(R.id.delegationSpinner, billingAddressLayout, "La delegacion de la direccion de facturacion debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.cityLabel, billingAddressLayout, "La ciudad de la direccion de facturacion debe estar informada") :
				validateSpinner(R.id.cityLabel, billingAddressLayout, "La ciudad de la direccion de facturacion debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.neighborhoodLabel, billingAddressLayout, "La colonia de la direccion de facturacion debe estar informada") :
				validateSpinner(R.id.neighborhoodLabel, billingAddressLayout, "La colonia de la direccion de facturacion debe estar informada") && valid;
			valid = valid ? validateRequiredField(R.id.billingFloorField, billingAddressLayout) :
				validateRequiredField(R.id.billingFloorField, billingAddressLayout) && valid;
			valid = valid ? validateRequiredField(R.id.billingDoorField, billingAddressLayout) :
				validateRequiredField(R.id.billingDoorField, billingAddressLayout) && valid;
			valid = valid ? validateNumericField(R.id.billingTownField, billingAddressLayout, 5)  :
				validateNumericField(R.id.billingTownField, billingAddressLayout, 5) && valid;

			valid = valid ? validateSpinner(R.id.stateSpinner, shippingAddressLayout, "El estado de la direccion de envio debe estar informado") :
				validateSpinner(R.id.stateSpinner, shippingAddressLayout, "El estado de la direccion de envio debe estar informado") && valid;
			valid = valid ? validateSpinner(R.id.delegationSpinner, shippingAddressLayout, "La delegacion de la direccion de envio debe estar informada") :
				validateSpinner(R.id.delegationSpinner, shippingAddressLayout, "La delegacion de la direccion de envio debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.cityLabel, shippingAddressLayout, "La ciudad de la direccion de envio debe estar informada") :
				validateSpinner(R.id.cityLabel, shippingAddressLayout, "La ciudad de la direccion de envio debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.neighborhoodLabel, shippingAddressLayout, "La colonia de la direccion de envio debe estar informada") :
				validateSpinner(R.id.neighborhoodLabel, shippingAddressLayout, "La colonia de la direccion de envio debe estar informada") && valid;
			valid = valid ? validateRequiredField(R.id.shippingFloorField, shippingAddressLayout) :
				validateRequiredField(R.id.shippingFloorField, shippingAddressLayout) && valid;
			valid = valid ? validateRequiredField(R.id.shippingDoorField, shippingAddressLayout) :
				validateRequiredField(R.id.shippingDoorField, shippingAddressLayout) && valid;
			valid = valid ? validateNumericField(R.id.shippingTownField, shippingAddressLayout, 5) :
				validateNumericField(R.id.shippingTownField, shippingAddressLayout, 5) && valid;
		} else if ("economicTab".equals(oldTabId)) {
			// The payment mode is read once, before the checks, and decides whether the card or
			// CLABE branch below runs.
			final String paymentMode = SPNvActivity.readSpinnerValue(CommercialDataActivity.this, -1, R.id.paymentSpinner);
			valid = valid ? validateSpinner(R.id.paymentSpinner, null, "El modo de pago debe estar informado") :
				validateSpinner(R.id.paymentSpinner, null, "El modo de pago debe estar informado") && valid;
			valid = valid ? validateSpinner(R.id.nationalitySpinner, null, "La nacionalidad debe estar informada") :
				validateSpinner(R.id.nationalitySpinner, null, "La nacionalidad debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.saleModalitySpinner, null, "La modalidad de venta debe estar informada") :
				validateSpinner(R.id.saleModalitySpinner, null, "La modalidad debe estar informada") && valid;
			valid = valid ? validateSpinner(R.id.marstatusSpinner, null, "El estado civil debe estar informado") :
				validateSpinner(R.id.marstatusSpinner, null, "El estado civil debe estar informado") && valid;
			// Other income is checked with the income checkbox as its condition.
			valid = valid ? validateConditionalField(R.id.otherIncomeLabel, SPNvActivity.readCheckboxValue(CommercialDataActivity.this, -1, R.id.incomeCheckbox)) :
				validateConditionalField(R.id.otherIncomeLabel, SPNvActivity.readCheckboxValue(CommercialDataActivity.this, -1, R.id.incomeCheckbox)) && valid;
			// Mode "3" checks the CLABE fields, mode "4" the card fields; any other mode adds no
			// payment checks.
			if (!"3".equals(paymentMode)) {
				if ("4".equals(paymentMode)) {
					valid = valid ? validateSpinner(R.id.cardBankSpinner, null, "El banco de la tarjeta debe estar informado") :
						validateSpinner(R.id.cardBankSpinner, null, "El banco de la tarjeta debe estar informado") && valid;
					valid = valid ? validateSpinner(R.id.cardTypeSpinner, null, "El tipo de la tarjeta debe estar informado") :
						validateSpinner(R.id.cardTypeSpinner, null, "El tipo de la tarjeta debe estar informado") && valid;
					valid = valid ? validateSpinner(R.id.cardIssuerSpinner, null, "El emisor de la tarjeta debe estar informado") :
						validateSpinner(R.id.cardIssuerSpinner, null, "El emisor de la tarjeta debe estar informado") && valid;
					valid = valid ? validateNumericField(R.id.cardNumberField, null, -1) :
						validateNumericField(R.id.cardNumberField, null, -1) && valid;
					// validateAccountField takes no id, so which field it checks is decided inside
					// it.
					valid = valid ? validateAccountField() : validateAccountField() && valid;
					valid = valid ? validateNumericField(R.id.cardPeriodsField, null, -1) :
						validateNumericField(R.id.cardPeriodsField, null, -1) && valid;
					valid = valid ? validateNumericField(R.id.cardExpiryField, null, 6) :
						validateNumericField(R.id.cardExpiryField, null, 6) && valid;
					// The expiry is parsed only when every earlier check passed, so a date error
					// is never added on top of other errors.
					if (valid) {
						final String value = SPNvActivity.readTextField(CommercialDataActivity.this, -1, R.id.cardExpiryField);
						try {
							// The text is parsed with the MMyyyy pattern and both dates have their
							// time cleared, so only calendar dates are compared; an expiry not
							// later than today fails.
							Calendar initial = parseCalendar(value, "MMyyyy");
							Calendar current  = Calendar.getInstance();
							initial = clearTime(initial);
							current = clearTime(current);
							if (initial.compareTo(current) <= 0) {
								setEditTextError(R.id.cardExpiryField, getString(R.string.invalid_card_expiry_year));
								valid = false;
							}
						} catch (Exception e) {
							// A parse error marks the field as unparsable and fails validation
							// instead of throwing.
							setEditTextError(R.id.cardExpiryField, getString(R.string.non_parsable_date));
							valid = false;
						}
					}
				}
			} else {
				// CLABE needs its bank, the holder name, and the number field through the numeric
				// check with 18.
				valid = valid ? validateSpinner(R.id.clabeBankSpinner, null, "El banco CLABE debe estar informado") :
					validateSpinner(R.id.clabeBankSpinner, null, "El banco CLABE debe estar informado") && valid;
				valid = valid ? validateRequiredField(R.id.clabeNameField, null) :
					validateRequiredField(R.id.clabeNameField, null) && valid;
				valid = valid ? validateNumericField(R.id.clabeLabel, null, 18) :
					validateNumericField(R.id.clabeLabel, null, 18) && valid;
			}
		}
		return valid;
	}

	/**
	 * Opens the portability form activity; the intent carries no extras.
	 */
	public void onPortabilityDoc(View v) {
		Intent intent = new Intent(this, PortabilityFormActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the identity card activity; the intent carries no extras.
	 */
	public void onIdentificationDoc(View v) {
		Intent intent = new Intent(this, IdentityCardActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the bill activity; the intent carries no extras.
	 */
	public void onBillDoc(View v) {
		Intent intent = new Intent(this, BillActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the receipt activity; the intent carries no extras.
	 */
	public void onReceiptDoc(View v) {
		Intent intent = new Intent(this, ReceiptActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the contract form activity; the intent carries no extras.
	 */
	public void onContractDoc(View v) {
		Intent intent = new Intent(this, ContractFormActivity.class);
		startActivity(intent);
	}
}
