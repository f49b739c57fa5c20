/*
 * Reloads a rejected portability request, named by the REQUESTID_IN_PC extra, so the vendor can
 * resubmit it. ReinjectTask fetches the request, fills the read-only screen and keeps a
 * SimplePortabilityRequest in SessionState.catalogBean, where onNext and onView read it back. An
 * ONIX record asks for identity card photos, taken via onCam and onCamReverse; other records ask
 * for a 4-digit NIP. onNext sends the form through ActionCallbackTask with this activity as its
 * SaveCallback. onFinished stores a result text that showResultDialog displays, and every onResume
 * calls showResultDialog too.
 */
package es.calteto.pc.mobile.activity.temm.reinject;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.IdentityCardActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.IdentityCardReverseActivity;

import java.io.File;

import unnamed.ActionBarUtils;
import unnamed.ActionCallbackTask;
import unnamed.Attachment;
import unnamed.SessionState;
import unnamed.SaveCallback;
import unnamed.CurpUtils;
import unnamed.Document;
import unnamed.PortabilityLine;
import unnamed.PathCache;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.RandomDigits;
import unnamed.SimplePortabilityRequest;
import unnamed.Translations;
import unnamed.Vendor;

public class ReinjectActivity extends MainActivity implements SaveCallback {

  /**
   * These two hold the last send's outcome. At most one is shown, success first, and both are
   * cleared before opening a camera screen so onResume does not show the same dialog again.
   */
  private String successMessage;
  private String errorMessage;
  private SimplePortabilityRequest form;
  /**
   * Catalog used to turn the stored nationality code into display text.
   */
  private Translations nationalities = null;

  /**
   * Shows nothing when both messages are empty. The success dialog's button closes the screen; the
   * error dialog's button only dismisses it, so the form can be corrected and sent again.
   */
  private void showResultDialog() {
    if (!TextUtils.isEmpty(successMessage)) {
      SPNvActivity.MessageDialogFragment alertFragment = SPNvActivity.MessageDialogFragment.newOneButtonDialog(
        "Enviar", successMessage, "Aceptar");
      alertFragment.button1Listener = SPNvActivity.MessageDialogFragment.createFinishListener(this);
      alertFragment.show(getSupportFragmentManager(), alertFragment.getClass().getSimpleName());
    } else if (!TextUtils.isEmpty(errorMessage)) {
      SPNvActivity.MessageDialogFragment alertFragment = SPNvActivity.MessageDialogFragment.newOneButtonDialog(
        "Enviar", errorMessage, "Aceptar");
      alertFragment.iconResId = R.drawable.dialog_error;
      alertFragment.button1Listener = SPNvActivity.MessageDialogFragment.createDismissListener();
      alertFragment.show(getSupportFragmentManager(), alertFragment.getClass().getSimpleName());
    }
  }

  /**
   * Reads one stored request by id in doInBackground and applies it to the screen in
   * onPostExecute. Its errorMessage field is separate from the activity's, which onBackPressed and
   * showResultDialog use.
   */
  public final class ReinjectTask extends AsyncTask<String, Void, Boolean> {

    private PrepaidPortabilityRequest requestData = null;
    private String errorMessage = null;
    private String responseText = null;
    private Context context = null;
    private Long requestId;

    public ReinjectTask(Context context, Long requestId) {
      this.context = context;
      this.requestId = requestId;
    }

    /**
     * Any exception from the service becomes false, with its message kept for the toast in
     * onPostExecute.
     */
    private Boolean fetchRequestData() {
      try {
        PortabilityService portabilityService = PortabilityService.getInstance();
        this.requestData = portabilityService.getRequestData(requestId);

        return true;
      } catch (Exception e) {
          this.errorMessage = e.getMessage();
          return false;
      }
    }

    @Override
    protected final Boolean doInBackground(String... parameters) {
      return fetchRequestData();
    }
    @Override
    protected final void onPostExecute(Boolean result) {
      ProgressDialogHelper.progressDialog.hide();
      if (result) {
        EditText curpField = (EditText) findViewById(R.id.reinject_curp_field);
        // on ONIX, the curp must be entered.
        int block2Resource = 0;
        // ONIX records need identity proof instead of a NIP. The CURP field becomes editable, and
        // the watcher shows the camera buttons while it is empty and the view button once text is
        // typed.
        if (this.requestData.isOnixRecord()) {
        	form.nipRequired = false;
        	form.identityRequired = true;
        	curpField.setEnabled(true);
        	curpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int after) {
              updateButtonVisibility(TextUtils.isEmpty(text.toString()));
            }
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable text) { }
          });
        	block2Resource = R.id.reinject_block_2_onix;
        } else {
        	form.nipRequired = true;
        	form.identityRequired = false;
        	block2Resource = R.id.reinject_block_2_gh;
        }
        // Each record type hides a different second block of the layout.
        findViewById(block2Resource).setVisibility(View.GONE);
        
        int labelId ;
        if (form.nipRequired) {
        	labelId = R.string.reinject_titulo_block_nip;
        	TextView infoLabel = (TextView) findViewById(R.id.reinject_titulo_block);
        	infoLabel.setText(getText(labelId));
        } else {
        	labelId = R.string.reinject_titulo_block_identidad;
        	TextView infoLabel = (TextView) findViewById(R.id.reinject_titulo_block);
        	infoLabel.setText(getText(labelId));
        }

        // An empty or missing CURP hides its field only when a NIP is required. ONIX records keep
        // the field so the CURP can be typed in.
        if (this.requestData.personalData == null || TextUtils.isEmpty(this.requestData.personalData.curp)) {
          if (form.nipRequired) {
        	findViewById(R.id.reinject_curp_layout).setVisibility(View.GONE);
          }
        } else {
          setTextValue(R.id.reinject_curp_field, -1, this.requestData.personalData.curp);
        }
        // The document id comes from the path cache counter; if that throws, eight random digits
        // are used instead.
        try {
          form.documentId = "" + PathCache.getInstance().nextCounter();
        } catch (Exception e) {
          form.documentId = RandomDigits.randomDigits(8);
        }

        setTextValue(R.id.reinject_store_rfc, -1, this.requestData.rfcVendor);
        form.rfcVendor = this.requestData.rfcVendor;
        form.reinjectedPortId = this.requestData.portId;
        // onView opens the first of the loaded request's documents.
        form.documents = this.requestData.documents;
        setTextValue(R.id.reinject_port_id, -1, requestData.portId);

        // Shows the first line
        if (this.requestData.lines != null && requestData.lines.size() > 0) {
        	form.lines = requestData.lines;
        	PortabilityLine line = this.requestData.lines.get(0);
        	setTextValue(R.id.reinject_msisdn, -1, line.msisdn);
        	setTextValue(R.id.reinject_icc_code, -1, line.iccCode);
        	setTextValue(R.id.reinject_operator, -1, line.operator);
        	setTextValue(R.id.reinject_line_type, -1, line.lineType);
        	if (line.icc != null) {
        	  setTextValue(R.id.reinject_icc, -1, line.icc);
        	} else {
          	  findViewById(R.id.reinject_icc_layout).setVisibility(View.GONE);
        	}
        	if (requestData.nip != null) {
        	  setTextValue(R.id.reinject_nip_token, -1, requestData.nip);
        	}
        	setTextValue(R.id.reinject_prepaid, -1, line.isPrepaid ? "SI" : "NO");
        }

        if (this.requestData.personalData != null) {
          form.personalData = requestData.personalData;
          // Builds the first-name text from name and name2, skipping null parts and leaving a
          // trailing space, e.g. "Ana" and "Maria" give "Ana Maria ".
          StringBuffer fullNameStringBuffer = new StringBuffer("");
          if (this.requestData.personalData.name != null)
            fullNameStringBuffer.append(this.requestData.personalData.name + " ");

          if (this.requestData.personalData.name2 != null)
            fullNameStringBuffer.append(this.requestData.personalData.name2 + " ");

          setTextValue(R.id.reinject_user_name_field, -1, fullNameStringBuffer.toString());
          setTextValue(R.id.reinject_lastname_field, -1, this.requestData.personalData.surname1);
          setTextValue(R.id.reinject_second_lastname_field, -1, this.requestData.personalData.surname2);
          setTextValue(R.id.reinject_address_field, -1, this.requestData.personalData.address);
          setTextValue(R.id.reinject_birth_place_field, -1, this.requestData.personalData.birthPlace);
          setTextValue(R.id.reinject_nationality_field, -1, ReinjectActivity.this.nationalities.translate(this.requestData.personalData.nationality));
          setTextValue(R.id.reinject_birth_date_field, -1, this.requestData.personalData.birthDate);
          setTextValue(R.id.reinject_gender_field, -1, this.requestData.personalData.sex);
          setTextValue(R.id.reinject_occupation_field, -1, this.requestData.personalData.occupation);
        }

        // Keep the form in the session
        SessionState.getInstance().catalogBean = form;

        // Camera buttons appear only for an ONIX record with no CURP on file; every other case
        // shows the view button, the same rule the watcher applies to later edits.
        updateButtonVisibility(requestData.isOnixRecord() && (requestData.personalData == null || TextUtils.isEmpty(requestData.personalData.curp)));

      } else {
        // Without request data there is nothing to resubmit, so the screen closes.
        showToastLong("Se ha producido un error al recuperar los datos: " + this.errorMessage);
        ReinjectActivity.this.finish();
      }
    }
    @Override
    protected final void onPreExecute() {
      ProgressDialogHelper.showLoading((FragmentActivity) context);
      super.onPreExecute();
    }
  }

  /**
   * The camera buttons and the view button are never visible together.
   */
  private void updateButtonVisibility(boolean showCameraButtons) {
    if (showCameraButtons) {
      findViewById(R.id.reinject_camera_front_button).setVisibility(View.VISIBLE);
      findViewById(R.id.reinject_camera_back_button).setVisibility(View.VISIBLE);
      findViewById(R.id.reinject_view_button).setVisibility(View.GONE);
    } else {
      findViewById(R.id.reinject_camera_front_button).setVisibility(View.GONE);
      findViewById(R.id.reinject_camera_back_button).setVisibility(View.GONE);
      findViewById(R.id.reinject_view_button).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    try {
      // The form is cleared only after a failed send, when errorMessage is set. Any exception from
      // clear is ignored, so back navigation always goes ahead.
      if (this.form != null && this.errorMessage != null) {
        this.form.clear();
      }
    } catch (Exception e) { }
    super.onBackPressed();
  }

  /**
   * Opens the front identity card capture; onResume ticks the matching checkbox when the resulting
   * file exists.
   */
  public void onCam(View v) {
    this.successMessage = null;
    this.errorMessage = null;
    startActivity(new Intent(ReinjectActivity.this, IdentityCardActivity.class));
  }

  /**
   * Same as onCam for the back of the card.
   */
  public void onCamReverse(View v) {
    this.successMessage = null;
    this.errorMessage = null;
    startActivity(new Intent(ReinjectActivity.this, IdentityCardReverseActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      setTitle(R.string._reinject);
      super.onCreate(savedInstanceState);

      if (!SessionState.getInstance().isNetworkAvailable()) {
        showToastLong(getString(R.string.user_auth_connection_error));
        finish();
        return;
      }
      setContentView(R.layout.reinject_request);

      ActionBarUtils.setupActionBar(getActionBar(), this);

      // A missing extra or a non-numeric id throws here and lands in the catch, which shows the
      // error and closes the screen.
      String requestIdInPC = getIntent().getExtras().getString("REQUESTID_IN_PC");
      Long requestId = Long.parseLong(requestIdInPC);
      EditText requestField = (EditText) findViewById(R.id.reinject_request_number);

      // Demo mode prefills a sample CURP and request number.
      if (PreferencesStore.getInstance().isDemoMode()) {
        setDefaultTextById(R.id.reinject_curp_field, "PAMJ010101HASTTN03");
          setDefaultTextById(R.id.reinject_request_number, "4444");
      }

      // onPostExecute runs on the UI thread only after onCreate returns, so form and nationalities
      // are set by the time it reads them.
      ReinjectTask reinjectTask = new ReinjectTask(this, requestId);
      reinjectTask.execute();

      this.form = new SimplePortabilityRequest();
      this.errorMessage = null;
      this.successMessage = null;

      PortabilityService portabilityService = PortabilityService.getInstance();
      this.nationalities = portabilityService.getNationalities();
    } catch (Exception e) {
      showToastLong("Se ha producido un error " + e);
      finish();
    }
  }

  /**
   * Reads the form from the session rather than this.form; ReinjectTask stores this.form there, so
   * both name the same object once loading has finished.
   */
  public void onNext(View v) {
	  try {
	      this.errorMessage = null;

	      SimplePortabilityRequest form = (SimplePortabilityRequest) SessionState.getInstance().catalogBean;

	      EditText curpField = (EditText) findViewById(R.id.reinject_curp_field);
	      EditText idField = (EditText) findViewById(R.id.reinject_request_number);

	      // The request number field doubles as the NIP.
	      form.personalData.curp = curpField.getText().toString();
	      form.nip = idField.getText().toString();
	      form.vendor = (Vendor) SessionState.getInstance().userBean;
	      form.typeLine = "0";
	      form.onix = PreferencesStore.getInstance().isOnixEnabled();
	      boolean valid = true;
	      form.reinject = true;

	      // An empty CURP is not validated here. A valid one also fills the form's CURP-derived
	      // data through updateFromCurp.
	      if (!TextUtils.isEmpty(form.personalData.curp)) {
	        String curpError = CurpUtils.validateCurp(curpField.getText().toString());
	        if (!TextUtils.isEmpty(curpError)) {
	          setEditTextError(R.id.reinject_curp_field, curpError);
	          valid = false;
	        } else {
	          form.updateFromCurp();
	        }
	      }
	      // the 4 digit field is only checked when a NIP is required
	      if (form.nipRequired) {
	        // When the CURP has already failed, the NIP field is still checked so its error shows
	        // too, but the result is forced to false.
	        if (valid) {
	          valid = validateNumericField(R.id.reinject_request_number, (View) null, 4);
	        } else {
	          validateNumericField(R.id.reinject_request_number, (View) null, 4);
	          valid = false;
	        }
	      }

	      if (valid) {
	        // With no network the form keeps its data and nothing is sent.
	        if (!SessionState.getInstance().isNetworkAvailable()) {
	          showToastLong(getString(R.string.connection_error));
	          return;
	        }

	      // generate() must run before isComplete(). When incomplete, errorMessage says why.
	      form.generate();
	      if (form.isComplete()) {
	        ActionCallbackTask task = new ActionCallbackTask(this, form);
	        task.execute();
	      } else {
	        showToastLong(form.errorMessage);
	      }
	    } else {
	      showToastLong("Revise los campos marcados");
	    }
	  } catch (Exception e) {
	      showToastLong("Error enviando tramite: " + e.getMessage());
	  }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Looks for both card images under the portability directory, using the form's paths for the
    // ICARD and ICARD_REV keys, so the checkboxes show which captures exist after a return from a
    // camera screen.
    File portabilityDir = new File(PathCache.getInstance().getPortabilityDir());

    String identityCardPath = this.form.resolvePath("ICARD");
    boolean isIcardEnabled = new File(portabilityDir, identityCardPath).exists();
    setCheckboxState(R.id.reinject_identity_icard_front_checkbox, isIcardEnabled);

    String identityCardReversePath = this.form.resolvePath("ICARD_REV");
    boolean isIcardReverseEnabled = new File(portabilityDir, identityCardReversePath).exists();
    setCheckboxState(R.id.reinject_identity_icard_back_checkbox, isIcardReverseEnabled);

    showResultDialog();
  }

  @Override
  public final void onFinished(Boolean success, Document result) {
    // Pairs with onSaveStarted, which shows the progress dialog before sending.
    dismissProgressDialog();
    // Any exception while building or showing the message is swallowed.
    try {
      if (success.booleanValue()) {
        // The success text carries the new folio id. The failure text carries the document id and
        // the reported error on a second line, e.g. "Error enviando el tramite: 12345678" followed
        // by the reason.
        this.successMessage = "Tramite enviado correctamente.\nNueva solicitud: " + result.folioId;
      } else {
        this.errorMessage = "Error enviando el tramite: " + result.documentId + "\n" + result.errorMessage;
      }
      showResultDialog();
    } catch (Exception e) { }
  }

  @Override
  public final void onSaveStarted() {
    showProgressDialog();
  }

  /**
   * Opens the first attached document of the loaded request in a viewer, parsing the attachment's
   * checksum field as the URI. Any exception, such as an empty document list, ends in the "not
   * available" toast.
   */
  public void onView(View v) {
    try {
      PrepaidPortabilityRequest request = (PrepaidPortabilityRequest) SessionState.getInstance().catalogBean;
      Attachment attachment = request.documents.get(0);

      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(attachment.checksum));
      startActivity(intent);
    } catch (Exception e) {
      showToastLong("Vista previa del documento no disponible");
    }
  }

}
