/*
 * Drives a tabbed Android form that edits a prepaid portability request shared through
 * SessionState.catalogBean, checks each tab before leaving it, and saves or sends the request.
 * onCreate fills the widgets from the request and starts catalog loaders keyed by spinner id, and
 * onTabSwitched copies the widgets back into the request. When a tab is left, validateTab may
 * query PortabilityService, and confirmTabChange receives its answer as validation, checks the
 * fields and advances the request's state code on success. Sending runs ActionCallbackTask, and
 * onFinished may start a RechargeTask whose outcome arrives in onStatus. The errorMessage and
 * successDetail fields carry results from validateTab to confirmTabChange and onTabSwitched.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.TabHostActivityTEMM;
import es.calteto.pc.mobile.activity.zxing.ZxingIntegration;

import java.io.File;
import java.util.Calendar;

import android.support.v4.content.Loader;
import unnamed.BooleanCallback;
import unnamed.StatusCallback;
import unnamed.SaveCallback;
import unnamed.CustomAlertDialogBuilder;
import unnamed.SelectionStateListener;
import unnamed.SpinnerSelectionBase;
import unnamed.ActionBarUtils;
import unnamed.ProgressDialogHelper;
import unnamed.CatalogLoader;
import unnamed.ReportSourceImpl;
import unnamed.ActionCallbackTask;
import unnamed.RechargeTask;
import unnamed.UserSession;
import unnamed.Option;
import unnamed.PortabilityLine;
import unnamed.PersonalData;
import unnamed.Document;
import unnamed.Translations;
import unnamed.SessionInfo;
import unnamed.PrepaidPortabilityRequest;
import unnamed.RechargeData;
import unnamed.TaxIdValidator;
import unnamed.Vendor;
import unnamed.ResponseParser;
import unnamed.PortabilityService;
import unnamed.CurpUtils;
import unnamed.ApiException;
import unnamed.PathCache;
import unnamed.SessionState;
import unnamed.CacMode;
import unnamed.PreferencesStore;

/**
 * Tabbed form for the prepaid portability request taken from SessionState.catalogBean. The tabs are
 * line, personal data, documentation, an optional recharge tab, and summary.
 */
public class CommercialDataActivity extends TabHostActivityTEMM implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener, LoaderManager.LoaderCallbacks, BooleanCallback,
StatusCallback, SaveCallback {

	private final static String LOG_TAG = "CommercialDataActivity";
	/**
	 * Set in onCreate and read by nearly every handler, so field writes anywhere here change the
	 * shared request.
	 */
	private PrepaidPortabilityRequest tramite;
	/**
	 * Text after "success" in the last ONIX inventory reply. validateTab sets it and onTabSwitched
	 * copies it to the line's inventoryDetail in CAC mode. Only validateTab assigns it, so a later
	 * reply without detail keeps the older value.
	 */
	private String successDetail;
	/**
	 * Built in onFinished when a recharge follows the send, then put in front of the recharge
	 * outcome in onStatus.
	 */
	private String folioMessage;
	/**
	 * Cleared at the start of each validateTab and set there from a failed ONIX check or an
	 * ApiException; confirmTabChange shows it on the line tab.
	 */
	private String errorMessage;
	/**
	 * Request codes for the barcode scanner; onActivityResult uses them to route the scanned text
	 * to the IMEI or ICC field.
	 */
	private int scanImeiRequestCode = 23;
	private int scanIccRequestCode = 24;

	/**
	 * True only after RfcVendorCheckTask got code 1 from the server; while true, confirmTabChange
	 * requires the RFC-Vendor field and checks its format.
	 */
	private boolean rfcVendorChecked = false;

	/**
	 * Uses the spinner's view id as the loader id, so onLoadFinished can fill the matching
	 * spinner. initLoader reuses an existing loader with that id and ignores the new args;
	 * EquipmentTypeListener uses restartLoader when it needs a fresh load.
	 */
	private void startLoader(int id, Bundle args) {
		getSupportLoaderManager().initLoader(id, args, this);
	}

	/**
	 * Si no hay CURP se muestran los controles de las fotografias de la cedula;
	 * si la hay, se ocultan y se eliminan los archivos temporales del tramite.
	 */
	private void clearTempFiles(){
		// Called from confirmTabChange on the personal and documentation tabs after curp is
		// stored, so the photo controls follow the latest CURP.
		if(TextUtils.isEmpty(tramite.personalData.curp)){
			((TableRow)findViewById(R.id.icard_front_row)).setVisibility(View.VISIBLE);
			((TableRow)findViewById(R.id.icard_back_row)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.text_icard)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.doc_panel)).setVisibility(View.VISIBLE);
		}else{
			((TableRow)findViewById(R.id.icard_front_row)).setVisibility(View.GONE);
			((TableRow)findViewById(R.id.icard_back_row)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.text_icard)).setVisibility(View.VISIBLE);
			((LinearLayout)findViewById(R.id.doc_panel)).setVisibility(View.GONE);
			try {
				// A failed delete is only logged and the tab change goes on.
				tramite.deleteTempFiles();
			} catch (ApiException e) {
				Log.e(LOG_TAG, "Error eliminando los archivos temporales del tramite:"+e.getMessage());
			}
		}
	}

	/**
	 * Realiza las comprobaciones contra el servidor de la pestaña actual
	 * (PVP, IMEI e inventario ONIX).
	 *
	 * @param tag la pestaña origen.
	 * @return si puede cambiar a la nueva pestaña o no
	 */
	@Override
	public final Boolean validateTab(String tag){
		// Reset so a message from an earlier tab does not reach confirmTabChange.
		errorMessage=null;

		//Siempre calcular el PVP

		PortabilityLine linea = tramite.lines.get(0);

		String tipoEquipo = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_type);
		String imei = SPNvActivity.readTextField(this, -1, R.id.edit_imei);
		String icc = SPNvActivity.readTextField(this, -1, R.id.edit_icc);
		String modelo = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_model);
		String plan = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_plan);
		if(SessionState.getInstance().isNetworkAvailable()){
			// The price is fetched on every tab change while online, whatever the tag, using fixed
			// "0","0" and operation type "3", the same code onTabSwitched stores. Offline the old
			// pvp stays, and confirmTabChange shows a not-available text instead.
			linea.pvp = PortabilityService.getInstance().getPvpEquipmentValue("0","0", imei, null, tipoEquipo,modelo,plan,"3", null, null, null, null);
			setTextValue(R.id.text_priceEquipment,-1, linea.pvp.toString());
		}

		// The server checks below run only for the line tab; other tabs return true here and rely
		// on confirmTabChange.
		if("lineTab".equals(tag)){
			String tipoEquipoImei = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_type);

			//Comprobamos el imei valido
			if(SessionState.getInstance().isNetworkAvailable()){
				boolean valid;
				// Only equipment type "0" has its IMEI checked against the selected model on the
				// server; any other type counts as valid here.
				if(tipoEquipoImei!=null && "0".equals(tipoEquipoImei)){
					String imei2 = SPNvActivity.readTextField(this, -1, R.id.edit_imei);
					String modelo2 = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_model);
					valid = PortabilityService.getInstance().isImeiEquipment(imei2, modelo2);
					if(!valid){
						final EditText imeiEdit = (EditText)findViewById(R.id.edit_imei);
						imeiEdit.setError(getString(R.string.msg_validation_invalid_imei));
					}
				}else{
					valid = true;
				}

				// In CAC mode the ICC is checked against ONIX inventory for the chosen MSISDN. The
				// check is skipped when either value is empty.
				if(CacMode.isCac()){
					try {
						String msisdn = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_msisdn_list);

						if(!TextUtils.isEmpty(msisdn) && !TextUtils.isEmpty(icc)){
							String validacion = PortabilityService.getInstance().onixInventoryValidation(msisdn,icc);

							// A reply that does not start with "success" becomes the error text
							// but does not set valid to false. For "successABC", split gives ["",
							// "ABC"] and successDetail becomes "ABC"; plain "success" yields fewer
							// than two parts and leaves successDetail as it was.
							if(!validacion.startsWith("success")){
								errorMessage=validacion;
							}else if(validacion.split("success").length>1){
								successDetail=validacion.split("success")[1];
							}
						}
					} catch (ApiException e) {
						// A service exception both records its message and fails the tab.
						errorMessage=e.getMessage();
						valid = false;
					}
				}
				return valid;
			}
			// Offline, the line tab passes here; confirmTabChange then warns that the IMEI could
			// not be checked.
			return true;
		}
		return true;
	}

	/**
     * Confirma que la pestaña puede cambiar de contenido
     *
     * @param tag the tag
     * @param validation resultado de validateTab
     * @return true if you want to change tab, false in other case
     */
	@Override
	public final Boolean confirmTabChange(String tag, Boolean validation){
		// result starts as validateTab's answer and is ANDed through the checks below; each tab
		// branch may overwrite it.
		boolean result = validation;

			//PVP
			TextView priceView = (TextView)findViewById(R.id.text_priceEquipment);

			// Runs for every tag. Offline, the stored pvp is not shown because validateTab could
			// not refresh it.
			if (SessionState.getInstance().isNetworkAvailable()) {
				priceView.setText(ResponseParser.formatCurrency(tramite.lines.get(0).pvp));
			}else{
				priceView.setText(getString(R.string.msg_equipment_price_not_available));
			}

			//Codigo PDV
			if(tramite.transientDn){
				setTextValue(R.id.edit_vendorCode, -1, tramite.vendorCode);
			}

			if("lineTab".equals(tag)){
				clearFieldErrors(R.id.form_line_tab);

				// An ONIX or service message is always shown as a toast; it is attached to the ICC
				// field only when validateTab failed.
				if(!TextUtils.isEmpty(errorMessage)){
					if(!validation){
						EditText iccEditScan = ((EditText)findViewById(R.id.edit_icc));
						iccEditScan.setError(errorMessage);
					}
					showToastLong(errorMessage);
				}

				// When validateTab failed, the field checks in the else branch are skipped and
				// result stays false.
				if(!validation){
					if(!SessionState.getInstance().isNetworkAvailable()){
						final EditText imeiEdit = (EditText)findViewById(R.id.edit_imei);
						imeiEdit.setError(getString(R.string.msg_validation_imei_query));
					}
				}else{
					String tipoEquipoImei = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_type);
					if(!SessionState.getInstance().isNetworkAvailable() && "0".equals(tipoEquipoImei)){
						showToastLong(getString(R.string.msg_validation_imei_query));
					}

					// This if/else pattern repeats through the method. In the else branch the
					// validator is called before && so it still runs and marks its own field,
					// while the earlier false is kept. For example, with result false and a valid
					// plan, validateSpinner returns true and true && false leaves false.
					if(result){
						result = validateSpinner(R.id.spinner_plan, null, "El plan comercial debe estar informado");
					}else{
						result  = validateSpinner(R.id.spinner_plan, null, "La plan comercial debe estar informado") && result;
					}

					//tipo de equipo 0: se validan el IMEI y el modelo
					if(tipoEquipoImei!=null && "0".equals(tipoEquipoImei)){
						boolean step1OK = false;
						if(result){
							step1OK = validateImeiField(null,"0");
						}else{
							step1OK  = validateImeiField(null,"0") && result ;
						}

						if(step1OK){
							result = validateRequiredField(R.id.spinner_equipment_model, null);
						}else{
							result  = validateRequiredField(R.id.spinner_equipment_model, null) && step1OK;
						}
					}else if("1".equals(tipoEquipoImei)){
						if(result){
							result = validateImeiField(null,"1");
						}else{
							result  = validateImeiField(null,"1") && result;
						}

					}

					// The chain goes on through step2OK: the ICC result takes in plan and IMEI,
					// and the contact MSISDN check then takes in step2OK, so one failure anywhere
					// leaves result false.
					boolean step2OK = false;
					//email
					if(result){
						step2OK = validateIccField(null);
					}else{
						step2OK  = validateIccField(null) && result;
					}

					//MSISDN de contacto
					if(step2OK){
						result = validateNumericField(R.id.edit_msisdnContact, null,4);
					}else{
						result  = validateNumericField(R.id.edit_msisdnContact, null,4) && step2OK;
					}
					
					//el RFC-Vendor tiene que estar informado si procede.
					if(rfcVendorChecked){
						if(result){
							result = validateRequiredField(R.id.edit_rfcVendor, null);
						}else{
							result  = validateRequiredField(R.id.edit_rfcVendor, null) && result;
						}
						EditText rfcVendor= ((EditText)findViewById(R.id.edit_rfcVendor));
						// A non-empty value must also pass TaxIdValidator; an empty value is left
						// to the required check above.
						if(!TextUtils.isEmpty(rfcVendor.getText().toString()) && !TaxIdValidator.isValidTaxId(rfcVendor.getText().toString())){
							rfcVendor.setError("Formato incorrecto RFC");
							result = false;
						}

					}

				}
			}else if("personalTab".equals(tag)){
				// The personal tab uses seven step flags. Each later check takes in the one
				// before, and the last line ANDs them all.
				clearFieldErrors(R.id.form_personal_tab);

				boolean step1OK = false, step2OK = false, step3OK = false, step4OK = false, step5OK = false, step6OK = false, step7OK = false;

				//apellido 1 esta obligatorio
				if(result){
					step1OK = validateRequiredField(R.id.edit_lastName1, null);
				}else{
					step1OK  = validateRequiredField(R.id.edit_lastName1, null) && result ;
				}

				//nombre esta obligatorio
				if(step1OK){
					step2OK = validateRequiredField(R.id.edit_name, null);
				}else{
					step2OK  = validateRequiredField(R.id.edit_name, null) && step1OK;
				}

				//numero de calle obligatorio
				if(step2OK){
					step3OK = validateRequiredField(R.id.edit_streetNumber, null);
				}else{
					step3OK  = validateRequiredField(R.id.edit_streetNumber, null) && step2OK;
				}

				//telefono 1
				if(step3OK){
					step4OK = validateNumericField(R.id.edit_phoneNumber1, null,10);
				}else{
					step4OK  = validateNumericField(R.id.edit_phoneNumber1, null,10) && step3OK;
				}

				//telefono 2
				if(step4OK){
					step5OK = validateNumericField(R.id.edit_phoneNumber2, null,10);
				}else{
					step5OK  = validateNumericField(R.id.edit_phoneNumber2, null,10) && step4OK;
				}

				//sexo obligatorio
				if(step5OK){
					step6OK = validateSpinner(R.id.spinner_gender, null, "El sexo no esta informado");
				}else{
					step6OK  = validateSpinner(R.id.spinner_gender, null, "El sexo no esta informado") && step5OK;
				}

				// The two contact phones must differ from each other and from the ported line's
				// msisdn, and neither may equal the fixed value 111111. Any match marks the field
				// and forces step6OK false.
				String phoneNumber1 = SPNvActivity.readTextField(this, -1, R.id.edit_phoneNumber1);
				String phoneNumber2 = SPNvActivity.readTextField(this, -1, R.id.edit_phoneNumber2);
				//Los telefonos no pueden repetirse
				if(phoneNumber1.equalsIgnoreCase(phoneNumber2)){
					//error
					setEditTextError(R.id.edit_phoneNumber2, "No puede ser igual al telefono 1");
					step6OK=false;
				}
				if(phoneNumber1.equalsIgnoreCase(tramite.lines.get(0).msisdn)){
					//error
					setEditTextError(R.id.edit_phoneNumber1, "No puede ser igual al telefono portado");
					step6OK=false;
				}
				if(phoneNumber2.equalsIgnoreCase(tramite.lines.get(0).msisdn)){
					//error
					setEditTextError(R.id.edit_phoneNumber2, "No puede ser igual al telefono portado");
					step6OK=false;
				}
				if(phoneNumber1.equalsIgnoreCase("111111")){
					//error
					setEditTextError(R.id.edit_phoneNumber1, "Telefono no valido");
					step6OK=false;
				}
				if(phoneNumber2.equalsIgnoreCase("111111")){
					//error
					setEditTextError(R.id.edit_phoneNumber2, "Telefono no valido");
					step6OK=false;
				}

				//localidad
				if(step6OK){
					// The city check uses the migrationEp flag stored on the line by the last
					// onTabSwitched, not the current checkbox.
					step7OK = validateConditionalField(R.id.edit_city,tramite.lines.get(0).migrationEp);
				}else{
					step7OK  = validateConditionalField(R.id.edit_city,tramite.lines.get(0).migrationEp) && step6OK;
				}

				// The CURP text is stored in personalData.curp. clearTempFiles and the
				// documentation tab use that field to decide whether identity-card photos are
				// required. A CURP is optional: only a non-empty value is checked by CurpUtils.
				String curp = SPNvActivity.readTextField(this, -1, R.id.edit_CURP);
				if(!TextUtils.isEmpty(curp)){
					String error = CurpUtils.validateCurp(curp);
					if(!TextUtils.isEmpty(error)){
						setEditTextError(R.id.edit_CURP, error);
						step7OK=false;
					}
				}

				// Written before result is decided, so even a rejected CURP hides the photo rows
				// and deletes the temp files.
				tramite.personalData.curp=curp;
				clearTempFiles();
				// step1OK already carries the incoming result, so validateTab's answer counts here
				// too.
				result = step1OK && step2OK && step3OK && step4OK && step5OK && step6OK && step7OK;
			}else if("documentationTab".equals(tag)){
				//validar que existan la foto frontal y la foto trasera de la cedula
				 File tramiteDir = new File(PathCache.getInstance().getPortabilityDir());

				 // The photo files are looked up in the portability directory under names from
				 // resolvePath; onResume checks the same paths for its checkboxes.
				 File  bitmapFile = new File(tramiteDir,tramite.resolvePath("ICARD"));
				 File  bitmapReverseFile = new File(tramiteDir,tramite.resolvePath("ICARD_REV"));

				 // A local errorMessage, separate from the field that validateTab sets. Only the
				 // first missing photo is reported, front before back.
				 String errorMessage=null;
				 if(TextUtils.isEmpty(tramite.personalData.curp)){ //Sin CURP hay que aportar las fotografias de la cedula
					if(!bitmapFile.exists()){
						 errorMessage="Falta la fotografia de la cedula de identidad";
					 }else if(!bitmapReverseFile.exists()){
						errorMessage="Falta la fotografia del reverso de la cedula de identidad";
					}
				 }

				 if(errorMessage!=null){
					showToastLong(errorMessage);
					result = false;
				 }
				 // Called even when the check fails, applying the visibility and temp-file cleanup
				 // again for the current CURP.
				 clearTempFiles();
			}else if("rechargeTab".equals(tag)){
				//Comprobar si se rellenan los campos de recarga
				if(SPNvActivity.readCheckboxValue(this, -1, R.id.checkbox_recharge)){

					// The recharge fields are checked only when the recharge box is ticked;
					// unticked, result stays as it came in.
					boolean step0OK = true, step1OK = true, step2OK = true;
					  if(result){
						  step0OK = validateSpinner(R.id.spinner_amount, null, "La cantidad de recarga no esta informada");
					  }else{
						  step0OK  = validateSpinner(R.id.spinner_amount, null, "La cantidad de recarga no esta informada") && result;
					  }

					  if(step0OK){
						  step1OK = validateRequiredField(R.id.edit_user, null);
					  }else{
						  step1OK  = validateRequiredField(R.id.edit_user, null) && step0OK;
					  }

					  if(step1OK){
						  step2OK = validateRequiredField(R.id.edit_pin_recharge, null);
					  }else{
						  step2OK  = validateRequiredField(R.id.edit_pin_recharge, null) && step1OK;
					  }

					  result =  step0OK && step1OK && step2OK;
				 }
			}

			// Every passing confirmation, on any tab, advances the request's state code once.
			if(result){
				tramite.advanceStateCode();
			}
			return result;
	}

	@Override
	public final void onTabSwitched() {
		// Copies every widget value back into the shared request, creating PersonalData if it is
		// missing. Fields are mapped exactly as written: edit_lastName1 to name, edit_name to
		// surname1, edit_streetNumber to surname2, edit_city to email and edit_vat_value to
		// birthDate. onCreate reads them back with the same mapping.
		if(tramite!=null){
			if(tramite.personalData==null){
				tramite.personalData = new PersonalData();
			}
			PersonalData personalData = tramite.personalData;
			personalData.setName(SPNvActivity.readTextField(this, -1, R.id.edit_lastName1));
			personalData.setName2(SPNvActivity.readTextField(this, -1, R.id.edit_lastName2));
			personalData.setSurname1(SPNvActivity.readTextField(this, -1, R.id.edit_name));
			personalData.setSurname2(SPNvActivity.readTextField(this, -1, R.id.edit_streetNumber));
			personalData.phoneContact1 = SPNvActivity.readTextField(this, -1, R.id.edit_phoneNumber1);
			personalData.phoneContact2 = SPNvActivity.readTextField(this, -1, R.id.edit_phoneNumber2);
			personalData.email = SPNvActivity.readTextField(this, -1, R.id.edit_city);
			personalData.sex = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_gender);
			personalData.birthDate = SPNvActivity.readTextField(this, -1, R.id.edit_vat_value);
			personalData.curp = SPNvActivity.readTextField(this, -1, R.id.edit_CURP);
			tramite.migration = SPNvActivity.readCheckboxValue(this, -1, R.id.checkbox_migration);
			tramite.vendorCode = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_vendor_code);
			tramite.rfcVendor = SPNvActivity.readTextField(this, -1, R.id.edit_rfcVendor);

			PortabilityLine linea = tramite.lines.get(0);
			linea.icc = SPNvActivity.readTextField(this, -1, R.id.edit_icc);
			if(CacMode.isCac()){
				// The CAC MSISDN and the ONIX detail are stored only in CAC mode; otherwise the
				// line keeps earlier values.
				linea.cacMsisdn = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_msisdn_list);
				linea.inventoryDetail = successDetail;
			}
			linea.imei = SPNvActivity.readTextField(this, -1, R.id.edit_imei);
			linea.equipmentCode = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_model);
			linea.equipmentType = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_type);
			linea.commercialPlanCode = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_plan);
			// The operation type here is always "3", matching the value passed to
			// getPvpEquipmentValue in validateTab.
			linea.operationType = "3";
			linea.migrationEp = SPNvActivity.readCheckboxValue(this, -1, R.id.checkbox_migration_ep);
			linea.equipmentOption = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_equipment_option);
			linea.setObservations(SPNvActivity.readTextField(this, -1, R.id.edit_observations));
			tramite.contactMsisdn = SPNvActivity.readTextField(this, -1, R.id.edit_msisdnContact);

			// Recharge data is only touched when the recharge tab exists. An unticked box stores
			// null and drops any earlier recharge.
			if(!tramite.transientDn && !tramite.onix){
				final boolean isCheck = SPNvActivity.readCheckboxValue(this, -1, R.id.checkbox_recharge);
				RechargeData recharge = null;
				if(isCheck){
					recharge = new RechargeData();
					recharge.user = SPNvActivity.readTextField(this, -1, R.id.edit_user);
					recharge.pin = SPNvActivity.readTextField(this, -1, R.id.edit_pin_recharge);
					recharge.amount = SPNvActivity.readSpinnerValue(this, -1, R.id.spinner_amount);
				}
				tramite.recharge = recharge;
			}
		}
	}


	/**
	 * Closes the activity without the save prompt that onBackPressed shows.
	 */
	public void onBack(){
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commercialdatatabs);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();

		// The request is shared through SessionState.catalogBean. Every change made here is made on
		// that same object.
		tramite = (PrepaidPortabilityRequest)SessionState.getInstance().catalogBean;

		// Tabs are added in the order they are visited; these tags are the strings that the
		// validation and navigation methods compare against.
		tabHost.addTab(addTab(R.id.layout_line_tab, "lineTab", "1.- Linea", R.drawable.tab_linea));
		tabHost.addTab(addTab(R.id.layout_personal_tab, "personalTab", "2.- Datos personales", R.drawable.tab_doc_personales));
		tabHost.addTab(addTab(R.id.layout_docs_tab, "documentationTab", "3.- Documentacion", R.drawable.ticket));
		
		// The recharge tab is left out for transientDn or onix requests. onForward, onBackward
		// and onTabSwitched test the same two flags and must stay in step with this.
		if(tramite.transientDn || tramite.onix){
			findViewById(R.id.layout_recharge_tab).setVisibility(View.GONE);
		}else{
			tabHost.addTab(addTab(R.id.layout_recharge_tab, "rechargeTab", "4.- Recarga", R.drawable.saldo));	
		}
		
		tabHost.addTab(addTab(R.id.layout_summary_tab, "summaryTab", "Envio", R.drawable.tab_resumen_pedido));

		// Each spinner gets a Bundle whose "valueItem" holds the stored value, so its loader can
		// preselect that value once the list arrives.
		if(tramite!=null){
			Spinner tipoSp = (Spinner) findViewById(R.id.spinner_equipment_type);
			final Bundle itemBundle = new Bundle();
			final Bundle itemModelBundle = new Bundle();
			final Bundle planBundle = new Bundle();
			final Bundle equipmentOptionBundle = new Bundle();
			final Bundle msisdnListBundle = new Bundle();
			final Bundle vendorCodeBundle = new Bundle();

			if(CacMode.isCac()){
				findViewById(R.id.table_row_msisdn_list).setVisibility(View.VISIBLE);
			}

			// Demo mode fills sample values before the stored request values are written below.
			if(PreferencesStore.isDemoMode()){
				setDefaultTextById(R.id.edit_icc, CurpUtils.generateDemoIcc());
				setDefaultTextById(R.id.edit_imei, "731510757144450");
				setDefaultTextById(R.id.edit_msisdnContact, "1234");
				setDefaultTextById(R.id.edit_rfcVendor, "AAAA180202ZZZ");
			}

			if(tramite!=null){
				setTextValue(R.id.edit_icc, -1, tramite.lines.get(0).icc);
				setTextValue(R.id.edit_imei, -1, tramite.lines.get(0).imei);
				setCheckboxStateNoDrawable(R.id.checkbox_migration, tramite.migration);
				setTextValue(R.id.edit_observations, -1, tramite.lines.get(0).observations);
				setTextValue(R.id.text_deviceInfo,-1, "--");
				// Shows "--" unless the line has a donor operator.
				if(tramite.lines.get(0).donorOperator!=null){
					setTextValue(R.id.text_deviceInfo,-1, tramite.lines.get(0).donorOperator.description);
				}
				setTextValue(R.id.edit_phoneNumber, -1, tramite.lines.get(0).msisdn);
				setTextValue(R.id.text_onixSentId, -1, (tramite.onixSent)?"SI":"NO");

				setCheckboxStateNoDrawable(R.id.checkbox_migration_ep, tramite.lines.get(0).migrationEp);
				
				setTextValue(R.id.edit_msisdnContact, -1, tramite.contactMsisdn);
				setTextValue(R.id.edit_rfcVendor, -1, tramite.rfcVendor);
			}

			itemBundle.putString("valueItem" , tramite.lines.get(0).equipmentType);
			itemModelBundle.putString("valueItem", tramite.lines.get(0).equipmentCode);
			planBundle.putString("valueItem", tramite.lines.get(0).commercialPlanCode);
			equipmentOptionBundle.putString("valueItem", tramite.lines.get(0).equipmentOption);
			
			if(CacMode.isCac()){
				msisdnListBundle.putString("valueItem", tramite.lines.get(0).cacMsisdn);
				startLoader(R.id.spinner_msisdn_list, msisdnListBundle);
			}

			vendorCodeBundle.putSerializable("valueItem", tramite.vendorCode);

			startLoader(R.id.spinner_equipment_type, itemBundle);
			startLoader(R.id.spinner_plan, planBundle);
			startLoader(R.id.spinner_equipment_option, equipmentOptionBundle);


			// The model spinner has no startLoader call here. This listener loads it when a type
			// other than "1" is chosen, and it is given itemModelBundle, which holds the stored
			// model.
			tipoSp.setOnItemSelectedListener(new
					  EquipmentTypeListener(itemModelBundle));

			startLoader(R.id.spinner_vendor_code, vendorCodeBundle);
			if(tramite!=null && tramite.transientDn){
				((TableRow)findViewById(R.id.layout_tramite_dest_vendor_code_id)).setVisibility(View.VISIBLE);
				((TableRow)findViewById(R.id.temporalMSISDN_row)).setVisibility(View.VISIBLE);

				setTextValue(R.id.edit_vendorCode, -1, tramite.vendorCode);
				setTextValue(R.id.edit_tempPhoneNumber, -1, tramite.lines.get(0).msisdn);
			}else{
				((TableRow)findViewById(R.id.layout_tramite_dest_vendor_code_id)).setVisibility(View.GONE);
				((TableRow)findViewById(R.id.temporalMSISDN_row)).setVisibility(View.GONE);
			}

			// The ICC field and its scan icon are locked for transientDn and onix requests.
			if(tramite!=null && (tramite.transientDn || tramite.onix)){
				EditText iccEdit = ((EditText)findViewById(R.id.edit_icc));
				iccEdit.setEnabled(false);
				ImageView iccImageView = (ImageView)findViewById(R.id.scan_CURP);
				iccImageView.setEnabled(false);
			}

			//Sacar el RFC-Vendor si procede.
			final EditText rfcVendor = ((EditText)findViewById(R.id.edit_rfcVendor));
			final TableRow rfcVendorRow = ((TableRow)findViewById(R.id.layout_rfc_vendor_id));
			// For onix requests the RFC-Vendor row is shown and locked, limited to 13 upper-case
			// characters, and RfcVendorCheckTask asks the server about the vendor's DI code. The
			// field becomes editable only if the server answers code 1.
			if(tramite!=null && tramite.onix){
				rfcVendorRow.setVisibility(View.VISIBLE);
				rfcVendor.setEnabled(false);
				rfcVendor.setFilters(new InputFilter[] {
					    new InputFilter.LengthFilter(13),
					    new InputFilter.AllCaps()
					});
				//Consultar en el server si hay o no rfcVendor para este DI
				new RfcVendorCheckTask(this).execute(new String[]{tramite.vendor.diCode});
			}else{
				rfcVendorRow.setVisibility(View.GONE);
				rfcVendor.setEnabled(false);
			}

			
			if(PreferencesStore.isDemoMode()){
				setDefaultTextById(R.id.edit_lastName1, "Mario");
				setDefaultTextById(R.id.edit_lastName2, "Alberto");
				setDefaultTextById(R.id.edit_name, "Lopez");
				setDefaultTextById(R.id.edit_streetNumber, "Vega");
				setDefaultTextById(R.id.edit_phoneNumber1, "9876543210");
				setDefaultTextById(R.id.edit_phoneNumber2, "9876543212");
				setDefaultTextById(R.id.edit_CURP, "PAMJ010101HASTTN03");
			}

			final Bundle user_gender=new Bundle();

			if(tramite.personalData!=null){

				setTextValue(R.id.edit_lastName1, -1, tramite.personalData.name);
				setTextValue(R.id.edit_lastName2, -1, tramite.personalData.name2);
				setTextValue(R.id.edit_name, -1, tramite.personalData.surname1);
				setTextValue(R.id.edit_streetNumber, -1, tramite.personalData.surname2);
				setTextValue(R.id.edit_phoneNumber1, -1, tramite.personalData.phoneContact1);
				setTextValue(R.id.edit_phoneNumber2, -1, tramite.personalData.phoneContact2);

				setTextValue(R.id.edit_vat_value, -1, tramite.personalData.birthDate);
				setTextValue(R.id.edit_city, -1, tramite.personalData.email);
				setTextValue(R.id.edit_CURP, -1, tramite.personalData.curp);

				user_gender.putString("valueItem",tramite.personalData.sex);
			}

			// Started even when there is no personal data, in which case the Bundle has no
			// "valueItem" to preselect.
			startLoader(R.id.spinner_gender, user_gender);

			((TextView)findViewById(R.id.edit_CURP)).setFilters(new InputFilter[] {
				    new InputFilter.LengthFilter(18),
				    new InputFilter.AllCaps()
				});
			
			// Recharge setup runs only when the recharge tab was added.
			if(!tramite.transientDn && !tramite.onix){
			
			final SessionInfo vendor = (Vendor)SessionState.getInstance().userBean;
			
			if(PreferencesStore.isDemoMode()){
				setDefaultTextById(R.id.edit_user, vendor.username);
				setDefaultTextById(R.id.edit_pin_recharge, "1234");
			}
			
			// A stored recharge ticks the box before onCheckRecharge runs, so that method then
			// restores its values.
			if(tramite.recharge!=null){
				setCheckboxStateNoDrawable(R.id.checkbox_recharge, true);
			}
			
			onCheckRecharge(null);
			
			}

		}

		tabHost.setOnTabChangedListener(this);
		// Navigation starts from the first tab.
		this.currentTag = "lineTab";
	}


	////////////////////////////
	// Spinner implementation //
	////////////////////////////

	@Override
	public Loader<Translations> onCreateLoader(int id, Bundle args) {
		// Shows a loading placeholder in the spinner with this id before CatalogLoader fetches its
		// catalog.
		fillSpinnerWithLoading(-1, id);
		return new CatalogLoader(id, args, this);
	}

	@Override
	public void onLoadFinished(Loader loader,Object data) {
		final Translations lookups = (Translations)data;
		// Only loaders that are a SpinnerSelectionBase are used to fill a spinner; results from
		// other loaders are ignored.
		if(loader instanceof SpinnerSelectionBase){
			final SpinnerSelectionBase customLoader = (SpinnerSelectionBase)loader;
			int selectedIndex=customLoader.getSelectedIndex();
			String selectedValue=customLoader.getSelectedValue();
			fillSpinnerById(loader.getId(), -1, lookups, selectedIndex, selectedValue);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Nothing to do
	}

	  final class EquipmentTypeListener extends
	  SelectionStateListener {

	    public EquipmentTypeListener(final Bundle bundle) {
	      super(bundle);
	    }

	    @Override
	    public final void onItemChosen(AdapterView<?> parent, int position) {
	      final Option item = (Option)parent.getItemAtPosition(position);
	      final EditText imeiEdit = (EditText)findViewById(R.id.edit_imei);
	  	  final FrameLayout imeiLayout = (FrameLayout)findViewById(R.id.content_imei_yes);
	  	  final FrameLayout imeiLayoutNo = (FrameLayout)findViewById(R.id.content_imei_no);
	  	  
	      // Type "1" shows the content_imei_yes layout. Any other type shows content_imei_no and
	      // reloads the model list for that type. The IMEI field stays enabled either way.
	      if(item.code.equalsIgnoreCase("1")){
	    	  //Si
	    	  imeiEdit.setEnabled(true);
	    	  imeiLayout.setVisibility(View.VISIBLE);
	    	  imeiLayoutNo.setVisibility(View.GONE);

	    	  
	      }else{
	    	  //No       
	    	  
	    	  imeiEdit.setEnabled(true);
	    	  imeiLayout.setVisibility(View.GONE);
	    	  imeiLayoutNo.setVisibility(View.VISIBLE);
	    	  // When a type other than "1" is picked, a fixed all-nines IMEI left in the field is
	    	  // cleared.
	    	  if(imeiEdit.getText()!=null && "999999999999999".equals(imeiEdit.getText().toString())){
	    		  imeiEdit.setText("");
	    	  }
	          final Bundle bundle = saveState(); //So the selected value won't be lost
	          bundle.putString("equipmentType", item.code);
	    	  // restartLoader, unlike initLoader, reloads even if the model loader already exists,
	    	  // so the list follows each new type.
	    	  CommercialDataActivity.this.getSupportLoaderManager().restartLoader(R.id.spinner_equipment_model, bundle, CommercialDataActivity.this);	 
	      }

	    }
	  }


	  @Override
	  public void onDateSet(DatePicker view, int year, int monthOfYear,
			  int dayOfMonth) {

		  final Calendar c = Calendar.getInstance();
		  // clear() zeroes the time fields, so the formatted date depends only on year, month and
		  // day. monthOfYear is 0-based, which is what Calendar.MONTH expects.
		  c.clear();
		  c.set(Calendar.YEAR, year);
		  c.set(Calendar.MONTH, monthOfYear);
		  c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		  final String d = formatDate(c);
		  // The chosen date is kept in personalData.birthDate and shown in edit_vat_value.
		  // showDatePickerDialog reads it back with the dd/MM/yyyy pattern.
		  tramite.personalData.birthDate=d;
		  setTextValue(R.id.edit_vat_value, -1, d);

		  final EditText birthDateField=(EditText)findViewById(R.id.edit_vat_value);
		  birthDateField.setEnabled(true);
	  }

	  /**
	   * Cancelling the picker wipes both the stored birth date and the field instead of keeping
	   * the old value.
	   */
	  @Override
	  public void onCancel(DialogInterface dialog){
		  //Limpiar el texto
		  tramite.personalData.birthDate=null;
		  ((EditText)findViewById(R.id.edit_vat_value)).setText("");
	  }



	///////////////////////
	// Buttons listeners //
	///////////////////////
	public void showDatePickerDialog(View v) {
		  datePickerFragment = new DatePickerFragment();
		  // The picker starts from the stored birth date, parsed as dd/MM/yyyy.
		  datePickerFragment.initialDate = parseCalendar(tramite.personalData.birthDate, "dd/MM/yyyy");
		  datePickerFragment.show(getSupportFragmentManager(), "datePicker");
		  datePickerFragment.dateListener = this;
		  datePickerFragment.cancelListener=this;
	  }

	public void onSave(View v) {
		try {
			// Copies the form into the request, then writes it with generate(). No tab checks run
			// here, so an incomplete request can still be saved.
			onTabSwitched();
			tramite.generate();
			showToastLong("Tramite salvado correctamente "+tramite.documentId);
		} catch (ApiException e) {
			showToastLong("Error salvando tramite: "+e.getMessage());
		}
	}

	  public void onSend(View v) {
		  // Reset before each send so the client email flag is false.
		  tramite.emailToClient=false;

		  try {
			onTabSwitched();

			UserSession customer = SessionState.getInstance().configBean;
			// Sending needs complete user data and a network connection. After that the request's
			// own isComplete decides, and its errorMessage is shown if it fails.
			if(customer!=null && customer.dataComplete){
				if (!SessionState.getInstance().isNetworkAvailable()) {
					showToastLong(getString(R.string.msg_validation_no_connection));
					return;
				}

				if(tramite.isComplete()){

					tramite.generate();
					// The activity and the request are handed to ActionCallbackTask.
					ActionCallbackTask task = new ActionCallbackTask(CommercialDataActivity.this,tramite);
					task.execute();
				}else{
					showToastLong(tramite.errorMessage);
				}
			}else{
				showToastLong(getString(R.string.msg_fill_user_data));
			}
		} catch (Exception e) {
			// Any exception, not only ApiException, ends as a toast.
			showToastLong("Error enviando tramite: "+e.getMessage());
		}
	  }


	  public void onBackward(View v) {
			// The back order mirrors onForward: from summary it goes to recharge, or to
			// documentation when there is no recharge tab. From the line tab nothing happens.
			String nextTag =null;
			if("summaryTab".equalsIgnoreCase(this.currentTag)){
				if(tramite.transientDn || tramite.onix){
					nextTag =  "documentationTab";
				}else{
					nextTag =  "rechargeTab";
				}
			}else if("personalTab".equalsIgnoreCase(this.currentTag)){
				nextTag =  "lineTab";
			}else if("documentationTab".equalsIgnoreCase(this.currentTag)){
				nextTag =  "personalTab";
			}else if("rechargeTab".equalsIgnoreCase(this.currentTag)){
				 nextTag ="documentationTab";
			}
			if(nextTag!=null){
					tabHost.setCurrentTabByTag(nextTag);
			}

		}

		/**
		 * Forward goes through onTabChanged, the handler registered on the TabHost in onCreate,
		 * and not through setCurrentTabByTag. From the summary tab nothing happens.
		 */
		public void onForward(View v) {
			String nextTag =null;
			if("lineTab".equalsIgnoreCase(this.currentTag)){
				nextTag = "personalTab";
			}else if("personalTab".equalsIgnoreCase(this.currentTag)){
				nextTag = "documentationTab";
			}else if("documentationTab".equalsIgnoreCase(this.currentTag)){
				if(tramite.transientDn || tramite.onix){
					nextTag = "summaryTab";
				}else{
					nextTag = "rechargeTab";
				}
			}else if("rechargeTab".equalsIgnoreCase(this.currentTag)){
				nextTag = "summaryTab";
			}
			if(nextTag!=null){
				onTabChanged(nextTag);
			}
		}

	  public void onCheckRecharge(View v){
		  // Toggles the recharge options. When the box is ticked, an internal-CAC vendor's stored
		  // user and PIN are filled and locked, then any stored recharge overwrites the user, PIN
		  // and amount.
		  final boolean isCheck = SPNvActivity.readCheckboxValue(this, -1, R.id.checkbox_recharge);
		  findViewById(R.id.recharge_options).setVisibility((isCheck)?View.VISIBLE:View.GONE);

		if(isCheck){
			final Vendor vendor = (Vendor)SessionState.getInstance().userBean;
			if(vendor.cacInterno!=null && vendor.cacInterno){
				setTextValue(R.id.edit_user, -1, vendor.rechargeUser);
				setTextValue(R.id.edit_pin_recharge, -1, vendor.rechargePin);
				findViewById(R.id.edit_user).setEnabled(false);
				findViewById(R.id.edit_pin_recharge).setEnabled(false);
			}
			
		  Bundle bundleDefaultAmount = new Bundle();
		  	if(tramite.recharge!=null){
		  		setTextValue(R.id.edit_user, -1, tramite.recharge.user);
				setTextValue(R.id.edit_pin_recharge, -1, tramite.recharge.pin);
				bundleDefaultAmount.putString("valueItem", tramite.recharge.amount);
		  	}

		  	// The amount spinner loads through initLoader, so later ticks reuse the first loader
		  	// and its preselection.
		  	startLoader(R.id.spinner_amount,bundleDefaultAmount);

		  	}

		  // Runs whether or not the box is ticked, so the request holds no recharge until
		  // onTabSwitched rebuilds it from the form.
		  tramite.recharge=null;
	  }


	  @Override
	  public final void onResult(Boolean data) {
		  // row_rest is shown when the callback reports false and hidden when it reports true, and
		  // then the session is checked.
		  TableRow rest = (TableRow)findViewById(R.id.row_rest);
		  rest.setVisibility((!data)?View.VISIBLE:View.GONE);
		 
		  ActionBarUtils.verifySession(this);
	  }

	  public void onScanIMEI(View v) {
		  final Intent intent = new Intent(this, ZxingIntegration.class);
		  // firstLaunch is a static flag on the scanner activity, set before each launch.
		  ZxingIntegration.firstLaunch=true;
		  this.startActivityForResult(intent, this.scanImeiRequestCode);
	  }

	  public void onScanICC(View v) {
		  final Intent intent = new Intent(this, ZxingIntegration.class);
		  ZxingIntegration.firstLaunch=true;
		  this.startActivityForResult(intent, this.scanIccRequestCode);
	  }

	  @Override
	  public final void onReady(){
		  	ProgressDialogHelper.showLoadingMessage(this, "Enviando datos de recarga...");
	  }

	@Override
	public final void onFinished(Boolean result, Document document) {
		dismissProgressDialog();

		PrepaidPortabilityRequest sentRequest = (PrepaidPortabilityRequest)document;
		// A successful send that carries recharge data keeps the folio text and starts
		// RechargeTask for the first line's msisdn; the final dialog then comes from onStatus.
		if(result && sentRequest.recharge!=null){
			folioMessage = "Tramite enviado correctamente. FolioID: "+document.folioId+". ";
			//Lanzar recarga y mostrar resultado
			RechargeTask rechargeTask = new RechargeTask(this, tramite.lines.get(0).msisdn, tramite.recharge);
			rechargeTask.execute();

		}else{ //No hay recarga
			CustomAlertDialogBuilder albox = new CustomAlertDialogBuilder(this);

			String message = null;

			// Without a recharge, one dialog shows success or the document's error, and Aceptar
			// closes the activity.
			if(result){
				albox.setDialogIcon(R.drawable.ico_ok_popup);
				message = "Tramite enviado correctamente. FolioID: "+document.folioId;
				if(sentRequest.transientDn){
					message = "Tramite enviado correctamente.\n"+
					"Su FolioID es:\n"+document.folioId+"\n"+
					"Inserte la SIM en el equipo y enciendalo para activar el DN temporal.";
				}
				// This is checked after transientDn, so for a request with both flags the ONIX
				// message wins.
				if(sentRequest.onix){
					message = "Tramite enviado correctamente a ONIX.\n"+
					"FolioID: "+document.folioId;
				}

			}else{
				albox.setDialogIcon(R.drawable.ico_ko_popup);
				message = "Error: "+document.errorMessage;
			}
			albox.setMessage(message);

			albox.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommercialDataActivity.this.finish();
					}
			});
			albox.show();
		}
	  }

	@Override
	public final void onStatus(Boolean success, String message) {

		// Reports the recharge outcome with folioMessage from onFinished in front. A failure gets
		// a warning icon, and Aceptar closes the activity either way.
		ProgressDialogHelper.LoadingDialogFragment.hide();

		String statusMessage;
		if (success) {
			statusMessage = folioMessage+"Recarga Saldo Satisfactoria. ";
		} else {
			statusMessage = folioMessage+"Error Recarga Saldo. Realicela nuevamente desde menu principal. ";
		}

		CustomAlertDialogBuilder alertPopup = new CustomAlertDialogBuilder(this, statusMessage+message);
		
		if(!success){
			alertPopup.setDialogIcon(R.drawable.ico_warning_popup);
		}
		
		alertPopup.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CommercialDataActivity.this.finish();
			}
		});
		alertPopup.show();
	}

	@Override
	public final void onSaveStarted(){
		showProgressDialog();
	}

	@Override
  	public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);

    	// Only successful scans are used; the barcode text goes to the field that matches the
    	// request code.
    	if(resultCode == RESULT_OK){
		    String codigo = intent.getStringExtra(ZxingIntegration.barCodeKey);

		    if (scanImeiRequestCode == requestCode) {
		    	setTextValue(R.id.edit_imei, -1, codigo);
		    }
		    if (scanIccRequestCode == requestCode) {
		        setTextValue(R.id.edit_icc, -1, codigo);
		    }
    	}

    }


  	public void onPortabilityDoc(View view){
  		// The portability form and both card photo screens are separate activities; onResume
  		// checks their output files again when this one comes back.
  		Intent intent = new Intent(this, PortabilityFormActivity.class);
  		startActivity(intent);
  	}

  	public void onCamReverse(View view){
  		Intent intent = new Intent(this, IdentityCardReverseActivity.class);
  		startActivity(intent);
  	}

  	public void onCam(View view){
  		Intent intent = new Intent(this, IdentityCardActivity.class);
  		startActivity(intent);
  	}

  	@Override
  	protected void onSaveInstanceState(Bundle outState) {
  	    // Bug 19917 workarround
  	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
  	    // An extra entry is put into outState before the superclass saves its state, so the bundle
  	    // is never empty.
  	    super.onSaveInstanceState(outState);
  	}

  	  @Override
  	  protected void onResume() {
  	    super.onResume();

  	// Each checkbox mirrors whether its file exists in the portability directory, so coming back
  	// from the photo or form screens updates them.
  	if(tramite!=null){
  		File dirStorage =new File(PathCache.getInstance().getPortabilityDir());

		 File  portabilityFile = new File(dirStorage,tramite.getFileName("portability"));
			setCheckboxState(R.id.portability, portabilityFile.exists());

		 File  portabilityBitmap = new File(dirStorage,tramite.resolvePath("ICARD"));
			setCheckboxState(R.id.icard_front, portabilityBitmap.exists());
			
		 File  portabilityReversBitmap = new File(dirStorage,tramite.resolvePath("ICARD_REV"));
		  	setCheckboxState(R.id.icard_back, portabilityReversBitmap.exists());


	    try {
			FragmentManager mng = getSupportFragmentManager();
	        FragmentTransaction ft = mng.beginTransaction();

	        // On each resume the doc_panel fragment is replaced with a ReportSourceImpl bound to
	        // the request. commitAllowingStateLoss avoids the exception a plain commit throws
	        // after the state has been saved.
	        if(findViewById(R.id.doc_panel) != null){
	        		ReportSourceImpl lf = new ReportSourceImpl();
		        	lf.reportService = tramite;
		        	ft.replace(R.id.doc_panel, lf, "TAG");
	        }

	        ft.addToBackStack(null);
	        ft.commitAllowingStateLoss();
	    } catch (Exception e) {
	      // Errors are only printed.
	      System.out.println("Error " + e.getMessage());
	    }

  		}

  	  	}


  	@Override
  	public void onBackPressed() {
  	    // A three-button prompt offers save, discard and cancel; discard opens a second
  	    // confirmation.
  	    MessageDialogFragment dialogFragment = MessageDialogFragment.newThreeButtonDialog(
  	  	      getString(R.string.msg_save_order_title),
  	  	      getString(R.string.msg_predata_save_current_question, tramite.documentId),
  	  	      getString(R.string.btn_save),
  	  	      getString(R.string.btn_discard),
  	  	      getString(R.string.btn_cancel));
  	  	  	  MessageDialogFragment dialogFragmentLeave =  MessageDialogFragment.newTwoButtonDialog(
  	  	      getString(R.string.msg_save_order_title),
  	  	      getString(R.string.msg_predata_confirm_discard),
  	  	      getString(R.string.msg_predata_discard_yes),
  	  	      getString(R.string.msg_predata_discard_no));
 	  	  	  		  	  	  
 	 	  	  // Confirming the discard clears the stored request, ignoring errors, then finishes.
 	 	  	  dialogFragmentLeave.button1Listener = new DialogInterface.OnClickListener() {
  	  	    	        @Override
  	  	    	        public void onClick(DialogInterface dialog, int which) {
  	  	    	            dialog.dismiss();
  	  	    	            
  	  	    	        	if(tramite!=null){
  	  	    	        		try{
	  	    		  	    	        tramite.clear();	
	  	    		  	    	}catch(ApiException ex){
	  	    		  	    		
	  	    		  	    	}
  	  	    		  	}
  	  	    	        	
  	  	    	        CommercialDataActivity.this.finish();
  	  	    	}
  	  	    };	  

 	 	  	  // Declining still finishes the activity, but leaves the request as it is.
 	 	  	  dialogFragmentLeave.button2Listener = new DialogInterface.OnClickListener() {
  	  	    	        @Override
  	  	    	        public void onClick(DialogInterface dialog, int which) {
  	  	    	            dialog.dismiss();
  	  	    	            CommercialDataActivity.this.finish();
  	  	    	        }
  	  	    };
  	  	    
  	  	  // Save copies the form and generates the request, then finishes after the matching
  	  	  // toast, even if saving failed.
  	  	  dialogFragment.button1Listener = new DialogInterface.OnClickListener() {
  	  	    @Override
  	  	    public void onClick(DialogInterface dialog, int which) {
  	  	        dialog.dismiss();
  	  	     
  	  	    	if(tramite!=null){
  	  	    		try{
	  	  	        onTabSwitched();
	  	  	        tramite.generate();
	  	  	     	showToastLong(getString(R.string.msg_current_predata_saved, tramite.documentId));
  	  	    		}catch(ApiException ex){
  	  	    			showToastLong(getString(R.string.msg_current_predata_unSaved, tramite.documentId));
  	  	    		}
  	  	    		
  	  	    		
  	  	    	}
  	  	       
  	  	    	CommercialDataActivity.this.finish();
  	  	    	}
  	  	    };

  	  	      
  	  	    dialogFragment.button2Listener = new DialogInterface.OnClickListener() {
  	 	  	    @Override
  	 	  	    public void onClick(DialogInterface dialog, int which) {
  	 	  	       dialog.dismiss();
  	 	  	     dialogFragmentLeave.show(CommercialDataActivity.this.getSupportFragmentManager(), dialogFragmentLeave.getClass().getSimpleName());
  	 	  	    }
		    };
  	  	      
  	  	    // The third button only dismisses the dialog, so the user stays on the form.
  	  	    dialogFragment.button3Listener = MessageDialogFragment.createDismissListener();
		    dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
  	  	}



  	/**
  	 * This task queries the server to check if there is an rfcVendor for the DI.
  	 */
  	public final class RfcVendorCheckTask extends AsyncTask<String, Void, Boolean>  {
  			/**
  			 * Views are looked up through this reference, while rfcVendorChecked is set on the
  			 * enclosing instance.
  			 */
  			private CommercialDataActivity activity = null;	
  			private String errorText = null;
  			/**
  			 * Holds "1", "0" or another server code, or "-1" for a reply without a colon or any
  			 * exception; onPostExecute hides the row only for "0".
  			 */
  			private String resultCode = null;
  			
  	        public RfcVendorCheckTask(CommercialDataActivity activity) {
  	        	this.activity=activity;
  	        }
  	     
  	        @Override
  	        protected final Boolean doInBackground(final String... args) {
  	        	return queryRfcVendor(args);
  	        }
  	 
  	        @Override
  	        protected final void onPreExecute() {
  	    		ProgressDialogHelper.showLoading(activity);
  	        }
  	         
  	        @Override
  	        protected final void onPostExecute(final Boolean success) {
  	        	ProgressDialogHelper.LoadingDialogFragment.hide();
  	
  	    		// Code 1 makes the field editable. Code 0 empties and hides the row. Any other
  	    		// code keeps the row locked and shows a toast.
  	    		if(success){
  	    			((EditText)activity.findViewById(R.id.edit_rfcVendor)).setEnabled(true);
  	    			
  	    			rfcVendorChecked=true;
  	    		}else{
  	    			rfcVendorChecked=false;
  	    			
  	    			if("0".equals(this.resultCode)){
  	    				EditText rfcVendor = ((EditText)activity.findViewById(R.id.edit_rfcVendor));
  	    				rfcVendor.setEnabled(false);
  	    				rfcVendor.setText(null);
  	    				((TableRow)activity.findViewById(R.id.layout_rfc_vendor_id)).setVisibility(View.GONE);
  	    			}else{
  	    				showToastLong("Ocurrio un problema al comprobar campo rfcVendor por DI en el server");
  	    			}
  	    		}  	    	
  	        }
  	         
  	        /**
  	         * It's important to understand that this has been called from the
  	         * thread started in doInBackground -- the UI cannot be modified here!
  	         */
  	        private Boolean queryRfcVendor(String... ref){
  	        	boolean result = false;
  	           //Llamada al servicio para actualizarlo
  	 		    try {
  	 		    	String diCode = ref[0];
  	 		    	String responseRfcVendor = PortabilityService.getInstance().checkRfcVendor(diCode);
  	 		    	
  	 		    	// The reply is read as code:text. For "1:..." the result is true; for
  	 		    	// "0:text", errorText becomes "text". A reply without a colon gives "-1". A
  	 		    	// reply such as "0:" splits into one element, so reading responseCode[1]
  	 		    	// throws and the catch also gives "-1".
  	 		    	if(responseRfcVendor.indexOf(":")!=-1){
  	 		    		String[] responseCode = responseRfcVendor.split(":");
  	 					if("1".equals(responseCode[0])){
  	 						this.resultCode=responseCode[0];
  	 						result = true;
  	 					}else{
  	 						errorText = responseCode[1];
  	 						this.resultCode=responseCode[0];
  	 						result=false;
  	 					}
  	 				}else{
  	 					errorText = "Ocurrio un problema al consultar rfcVendor por DI en el server";
  	 					this.resultCode="-1";
  	 					result = false;
  	 				}
  	 		    } catch (Exception e) {
  	 		    	errorText = "Ocurrio un problema al consultar rfcVendor por DI en el server: "+e.getMessage();
  	 		    	this.resultCode="-1";
  	 		    	result = false;
  				}
  	        	return result;
  	        }
  	    }
}
