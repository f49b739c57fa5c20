/*
 * Captures the line type, mobile number and identity number for a prepaid portability procedure,
 * or takes an id to reopen one, and moves the user to the next screen once a procedure document
 * exists. onNext picks one of three paths: a local request id looked up in PathCache, a PC
 * procedure id fetched through ResumeProcedureTask, or validated form input. A successful local
 * lookup or valid form input runs ProcedureCreateTask, and ResumeProcedureTask starts it after a
 * successful fetch; it builds a new request or refreshes the existing one. New requests then go
 * through InterconnectionCheckTask, while resumed ones open the next screen directly. The shared
 * procedure field carries the document between these tasks, and the dsaMode, blockedIcc and
 * transientDn flags set by subclasses shape the request and choose the target screen.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import java.util.Arrays;

import unnamed.ActionBarUtils;
import unnamed.ApiException;
import unnamed.ApiGateway;
import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.CatalogLoader;
import unnamed.CurpUtils;
import unnamed.CustomAlertDialogBuilder;
import unnamed.Document;
import unnamed.DocumentState;
import unnamed.DonorOperator;
import unnamed.Form;
import android.support.v4.content.Loader;
import unnamed.PathCache;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;
import unnamed.Vendor;

/**
 * This activity contains the basic info related to capture the msisdn, msisdn
 * type. It is also used to resume a procedure.
 */
public class BasicDataActivity extends MainActivity implements
        LoaderManager.LoaderCallbacks, BooleanCallback {

    private static final String TAG = BasicDataActivity.class.getSimpleName();

    /**
     * Document that the tasks build, recover or resume; it stays null until a lookup or resumption
     * sets it, and ProcedureCreateTask treats a non-null value as the resume case.
     */
    Document procedure = null;

    // data elements retrieved from the form
    private String typeLine;
    /**
     * Filled only on the form path of onNext; the request-id and PC paths pass whatever values an
     * earlier onNext left in these fields, null on the first call.
     */
    private String msisdn;
    private String identityNumber;
    private String requestId;
    private String pcProcedureId;

    // no UI elements
    protected boolean dsaMode = false;
    /**
     * Subclasses set these flags after super.onCreate returns, so nothing in onCreate itself sees
     * them; the loader callback and the tasks read them later.
     */
    protected boolean transientDn = false;
    protected boolean blockedIcc = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setupActionBar(getActionBar(), this);
        // Only a session user with a non-null doCode may use the screen; otherwise an error shows
        // and the activity finishes without setting a layout.
        Vendor userBean = (Vendor) SessionState.getInstance().userBean;
        // verifies if there's a valid user
        if (userBean == null || userBean.doCode == null) {
            showError(getString(R.string.invalid_user));
            finish();
        } else {
            setContentView(R.layout.activity_portability_mobile_data);
            // The loader id doubles as the spinner's view id, which onCreateLoader and
            // onLoadFinished rely on to find the spinner to fill.
            getSupportLoaderManager().initLoader(R.id.portMobileType, null,
                    this);
            // In demo mode the number and identity fields are prefilled, the identity with a
            // generated test CURP.
            if (PreferencesStore.getInstance().isDemoMode()) {
                setDefaultTextById(R.id.portMobileNumber,
                        "AAAA010101AAA");
                setDefaultTextById(R.id.portClientIdentityNumber,
                        CurpUtils.generateTestCurp());
            }
        }
    }

    @Override
    public Loader<Translations> onCreateLoader(int id, Bundle args) {
        // Shows a loading state in the spinner whose view id equals the loader id until
        // onLoadFinished replaces it.
        fillSpinnerWithLoading(-1, id);
        return new CatalogLoader(id, args, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Translations items = (Translations) data;
        // Only loaders that expose a selected index fill a spinner; results from other loaders are
        // ignored.
        if (loader instanceof SpinnerSelectionBase) {
            int selectedIndex = ((SpinnerSelectionBase) loader)
                    .getSelectedIndex();
            // With blockedIcc set, the entry at index 1 is dropped when more than one exists, e.g.
            // three items keep those at 0 and 2; the flag is read when results arrive, not when
            // the loader starts.
            if (this.blockedIcc && items != null && items.size() > 1) {
                items.remove(1);
            }
            fillSpinnerById(loader.getId(), -1, items, selectedIndex, null);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * @see BooleanCallback
     */
    @Override
    public final void onResult(final Boolean dsa) {
        ((TableRow) findViewById(R.id.rowDefaultsClient))
                .setVisibility(dsa ? View.GONE : View.VISIBLE);
        // The session check runs after every result, whatever its value.
        ActionBarUtils.verifySession(this);
    }

    /**
     * Validates the captured data and creates, recovers or resumes the
     * procedure.
     */
    public void onNext(final View view) {
        // Both resume ids are read first and decide the path: a request id wins over a PC
        // procedure id, and the form fields are read only when both are empty.
        requestId = SPNvActivity.readTextField(this, -1, R.id.requestId);
        pcProcedureId = SPNvActivity.readTextField(this, -1, R.id.pendingIdentificator);
        boolean validated = false;

        if (!TextUtils.isEmpty(requestId)) {
            // validate we have the request on the terminal
            try {
                // Looks in the local cache under the prepaid portability prefix; a hit sets the
                // shared procedure, which ProcedureCreateTask then treats as a resume.
                procedure = PathCache.getInstance().findRecord(
                        ApiGateway.PREFIX_POR_PRE, requestId);
                if (procedure != null) {
                    validated = true;
                } else {
                    showMessage("No se ha podido recuperar o no existe la solicitud con id: "
                            + requestId);
                }
            } catch (ApiException ae) {
                // Lookup failures are logged and shown with the same message as a missing request,
                // so validated stays false.
                Log.e(getClass().getSimpleName(),
                        "Error recovering the request with id: " + requestId);
                Log.e(getClass().getSimpleName(), ae.getMessage());
                showMessage("No se ha podido recuperar o no existe la solicitud con id: "
                        + requestId);
            }

        } else if (TextUtils.isEmpty(pcProcedureId)) {
            // fetching the values from the UI elements
            typeLine = SPNvActivity.readSpinnerValue(this, -1, R.id.portMobileType);
            msisdn = SPNvActivity.readTextField(this, -1, R.id.portMobileNumber);
            identityNumber = SPNvActivity.readTextField(this, -1, R.id.portClientIdentityNumber);

            // validates identification number
            EditText icEditText = (EditText) findViewById(R.id.portClientIdentityNumber);
            // An empty identity number is allowed; only a non-empty value must be a valid CURP.
            if (!TextUtils.isEmpty(identityNumber)
                    && !CurpUtils.isValidCurp(identityNumber)) {
                showFieldError(icEditText,
                        getString(R.string.invalid_identity_number));
            } else {
                validated = true;
            }

            // the mobile number is required
            if (TextUtils.isEmpty(msisdn)) {
                // Checked after the identity so a missing number forces validated back to false
                // even when the identity passed; both field errors can show at once.
                icEditText = (EditText) findViewById(R.id.portMobileNumber);
                showFieldError(icEditText,
                        getString(R.string.invalid_other_mobile));
                validated = false;
            }

        } else {
            // Resume a procedure
            if (SessionState.getInstance().isNetworkAvailable()) {
                // Resumption needs the network; on success the task starts ProcedureCreateTask
                // itself, so validated stays false on this path.
                ResumeProcedureTask task = new ResumeProcedureTask(this);
                task.activity = this;
                task.procedureId = pcProcedureId;
                task.execute(typeLine, msisdn, identityNumber);
            } else {
                showMessage("Se requiere conexión a Internet");
            }
        }

        // Runs for a local request-id hit and for valid form input; the three values go in this
        // order, matching the indexes read in createOrRecoverProcedure.
        if (validated) {
            ProcedureCreateTask task = new ProcedureCreateTask(this);
            task.activity = this;
            task.execute(typeLine, msisdn, identityNumber);
        }
    }

    /**
     * The object that creates or recovers the procedure.
     */
    public final class ProcedureCreateTask extends AsyncTask {

        /**
         * Used as the context for the landline dialog and for InterconnectionCheckTask; callers
         * set it before execute.
         */
        public BasicDataActivity activity = null;
        /**
         * State of a newly built request; stays null on the resume path, where onPostExecute does
         * not read it.
         */
        private DocumentState result = null;
        private String errorMessage = null;
        /**
         * Set in the background when procedure was already non-null, so onPostExecute opens the
         * next screen instead of finishing a new request.
         */
        private boolean resumed = false;

        private Context context;

        public ProcedureCreateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog shown here is hidden in onPostExecute on both outcomes.
            ProgressDialogHelper.showLoading((FragmentActivity) context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The varargs arrive as Object[]; copying them into a String[] lets the values be
            // indexed as strings, and the copy throws if any element is not a String.
            return createOrRecoverProcedure(Arrays.copyOf(params, params.length, String[].class));
        }

        /**
         * Creates a new procedure or recovers an existing one
         */
        private Boolean createOrRecoverProcedure(String... parameters) {
            try {
                String typeLine = parameters[0];
                String msisdn = parameters[1];
                String identityNumber = parameters[2];

                // A null procedure means a new request built from the form values and the mode
                // flags.
                if (procedure == null) {
                    this.result = PortabilityService.getInstance()
                            .buildPortabilityRequest(typeLine, msisdn,
                                    identityNumber, dsaMode, blockedIcc);
                    // Only a ready request gets an id and line data; otherwise onPostExecute shows
                    // result.errors.
                    if (this.result.isReady()) {
                        // marks the request with an id
                        PathCache cache = PathCache.getInstance();
                        // The next cache counter becomes the document id as decimal text, e.g. 42
                        // gives "42".
                        long index = cache.nextCounter();
                        result.document.documentId = "" + index;
                        // Only prepaid requests carry the transientDn flag.
                        if (result.document instanceof PrepaidPortabilityRequest) {
                            ((PrepaidPortabilityRequest) result.document).transientDn = transientDn;
                        }
                        // looks up the donor operator and range type of the first line
                        if (result.document instanceof Form) {
                            try {
                                // Donor operator and range type come from the first line's number;
                                // a lookup that throws, or an empty line list, lands in the inner
                                // catch and leaves both fields unset without failing the task.
                                DonorOperator donorOperator = PortabilityService
                                        .getInstance().getOperatorByMsisdn(
                                                result.document.lines
                                                        .get(0).msisdn);
                                result.document.lines
                                        .get(0).donorOperator = donorOperator;
                                String rangeType = PortabilityService
                                        .getInstance().getRangeType(
                                                result.document.lines
                                                        .get(0).msisdn);
                                result.document.lines
                                        .get(0).rangeType = rangeType;
                            } catch (Exception e) {
                                // donor operator and range type are left unset
                            }
                        }
                    }
                } else {
                    // resume the procedure
                    resumed = true;
                    // A resumed document only has the donor operator and range type of its first
                    // line refreshed; it keeps its existing id.
                    if (procedure instanceof Form) {
                        try {
                            DonorOperator donorOperator = PortabilityService
                                    .getInstance().getOperatorByMsisdn(
                                            procedure.lines
                                                    .get(0).msisdn);
                            procedure.lines.get(0).donorOperator = donorOperator;
                            String rangeType = PortabilityService.getInstance()
                                    .getRangeType(
                                            procedure.lines
                                                    .get(0).msisdn);
                            procedure.lines.get(0).rangeType = rangeType;
                        } catch (Exception e) {
                            // donor operator and range type are left unset
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                // Any other failure becomes a false result carrying the exception message for
                // onPostExecute.
                errorMessage = e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;
            ProgressDialogHelper.progressDialog.hide();
            if (success) {
                // A resumed document skips the interconnection check; the target screen depends on
                // dsaMode first, then blockedIcc.
                if (resumed) {
                    showMessage("Recuperando tramite existente en el terminal");
                    // The document is stored in the session before the next activity starts.
                    SessionState.getInstance().catalogBean = procedure;
                    Intent intent;
                    if (dsaMode) {
                        intent = new Intent(getApplicationContext(),
                                DSAReserveActivity.class);
                    } else {
                        if (blockedIcc)
                            intent = new Intent(getApplicationContext(),
                                    BlockedICCActivity.class);
                        else
                            intent = new Intent(getApplicationContext(),
                                    CommercialDataActivity.class);
                    }

                    startActivity(intent);
                    finish();
                } else {
                    // A ready result becomes the shared procedure, which InterconnectionCheckTask
                    // later updates and stores.
                    if (this.result.isReady()) {
                        procedure = this.result.document;
                        showMessage("Nuevo tramite " + procedure.documentId);
                        // When the document lists page files and blockedIcc is off, a
                        // non-cancellable dialog asks for a choice first, and the chosen value
                        // goes into procedure.name before the check starts.
                        if (procedure.pageFiles != null && !blockedIcc) {
                            // asks for the value to store into the document
                            final Dialog dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.dialog_landline);
                            dialog.setTitle(getString(R.string.informacionModalidadTecnologia));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);

                            Button accept = (Button) dialog
                                    .findViewById(R.id.landlineAccept);
                            final Spinner spinner = (Spinner) dialog
                                    .findViewById(R.id.resideOtherLocality);

                            // The dialog's options are built from procedure.pageFiles.
                            fillSpinnerAdapter(spinner,
                                    buildSpinnerOptions(procedure.pageFiles),
                                    -1, null);

                            accept.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    procedure.name = getSpinnerSelectedValue(spinner);
                                    new InterconnectionCheckTask(activity)
                                            .execute(procedure.lines
                                                    .get(0).msisdn);

                                }
                            });
                            dialog.show();
                        } else if (procedure.pageFiles == null && !blockedIcc) {
                            // Continue with the process
                            new InterconnectionCheckTask(activity)
                                    .execute(procedure.lines
                                            .get(0).msisdn);

                        } else {
                            // Every branch ends by checking interconnection of the first line's
                            // number; only the first waits for the dialog.
                            new InterconnectionCheckTask(activity)
                                    .execute(procedure.lines
                                            .get(0).msisdn);
                        }

                    } else if (this.result.errors != null
                            && this.result.errors.size() > 0) {
                        // Each error is shown separately; a result that is neither ready nor has
                        // errors shows nothing.
                        for (String error : this.result.errors) {
                            showError(error);
                        }
                    }
                }
            } else {
                // Shows the message of the exception caught in the background.
                showMessage("Error " + errorMessage);
            }
        }

    }

    /**
     * Perfoms an asynchronous procedure resumption from the PC.
     */
    public final class ResumeProcedureTask extends AsyncTask {

        /**
         * Request fetched from the PC; it shadows the activity's procedure field until
         * onPostExecute copies it there.
         */
        PrepaidPortabilityRequest procedure = null;
        BasicDataActivity activity = null;
        String procedureId = null;
        private String errorMessage = null;

        BasicDataActivity context;

        public ResumeProcedureTask(BasicDataActivity activity) {
            context = activity;
		}

		/**
		 * No loading dialog is shown here; ProcedureCreateTask shows its own once the fetch
		 * succeeds.
		 */
		@Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return resumeFromPc();
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean success = (Boolean) result;

            if (success) {
                // A fetched request without lines counts as not found.
                if (procedure.lines != null) {
                    try {
                        // The current session vendor replaces the vendor on the fetched request,
                        // and a fresh local counter gives it a new id, e.g. counter 7 sets id "7".
                        procedure.vendor = (Vendor) SessionState.getInstance().userBean;
                        BasicDataActivity.this.procedure = procedure;
                        PathCache cache = PathCache.getInstance();
                        long index = cache.nextCounter();
                        BasicDataActivity.this.procedure.documentId = "" + index;
                        // move it forward
                        ProcedureCreateTask task = new ProcedureCreateTask(
                        		context);
                        // With the outer procedure now set, ProcedureCreateTask takes its resume
                        // path and opens the next screen; the form values passed are whatever the
                        // activity holds.
                        task.activity = this.activity;
                        task.execute(typeLine, msisdn, identityNumber);
                    } catch (Exception e) {
                        // Any failure while setting the vendor or id is shown, and the flow stops
                        // here.
                        showError("Incapaz de establecer UID para venta "
                                + e.getMessage());
                    }
                } else {
                    showError("Tramite no encontrado");
                }
            } else {
                showError("Incapaz de retomar tramite desde el PC: "
                        + errorMessage);
            }
        }

        private Boolean resumeFromPc() {
            Vendor vendor = ((Vendor) SessionState.getInstance().userBean);
            try {
                // Only ApiException is caught; the vendor is the session user that onCreate
                // required.
                procedure = PortabilityService.getInstance()
                        .getRequestFromPc(vendor.diCode, vendor.idCode,
                                procedureId);
                return true;
            } catch (ApiException e) {
                errorMessage = e.getMessage();
                return false;
            }
        }

    }

    /**
     * Asks the server whether the first line's number is interconnected, records the answer on the
     * shared procedure, stores it, then opens the next screen after a dialog or an error.
     */
    public final class InterconnectionCheckTask extends AsyncTask {

        private BasicDataActivity activity = null;

        private String resultMessage = null;
        /**
         * Set in the background for onPostExecute: "1" means interconnected, "0" a negative
         * answer, "-1" a failed or malformed query.
         */
        private String resultCode = null;
        /**
         * Kept so the dialog text can show the checked number.
         */
        private String msisdn = null;

        public InterconnectionCheckTask(BasicDataActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.showLoading(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkInterconnection(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean responseOk = (Boolean) result;
            ProgressDialogHelper.progressDialog.hide();

            try {
                // The cast expects the shared procedure to be a prepaid request; itx mirrors the
                // boolean result.
                if (responseOk) {
                    ((PrepaidPortabilityRequest) procedure).itx = true;
                } else {
                    ((PrepaidPortabilityRequest) procedure).itx = false;
                }
                // Storing and generating happen before any dialog; a generate failure only shows
                // an error, and the flow still reaches the next screen.
                SessionState.getInstance().catalogBean = procedure;
                procedure.generate();
            } catch (ApiException e) {
                showError(getString(R.string.message_error_doc_storage));
            }

            // Codes "1" and "0" each show an acknowledge dialog with the number in its text and
            // open the next screen on Accept; any other code shows an error and moves on at once.
            if (responseOk) {
                CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(
                        activity);
                dialog.setMessage(Html.fromHtml(
                        getString(R.string.isCompleAndScaleZero) + " " + msisdn
                                + " <b><u>" + getString(R.string.isCompleAndScaleOne)
                                + "</u></b> " +  getString(R.string.isCompleAndScaleTwo)));
                dialog.setDialogIcon(R.drawable.ic_dialog_alert);
                dialog.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                    int paramInt) {
                                paramDialogInterface.dismiss();
                                openNextScreen();
                            }
                        });
                dialog.show();

            } else if ("0".equals(this.resultCode)) {
                CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(
                        activity);
                dialog.setMessage(Html.fromHtml(
                        getString(R.string.isCompleAndScaleThree) + " " + msisdn
                                + " <b><u>" + getString(R.string.isCompleAndScaleFour)
                                + "</u></b> " + getString(R.string.isCompleAndScaleFive)));
                dialog.setDialogIcon(R.drawable.ic_dialog_alert);
                dialog.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                    int paramInt) {
                                paramDialogInterface.dismiss();
                                openNextScreen();
                            }
                        });
                dialog.show();
            } else {
                showError("Ocurrio un problema al comprobar la interconexión del DN en el server");
                openNextScreen();
            }

        }

        private Boolean checkInterconnection(String... parameters) {
            try {
                // Parses a reply of the form code:message, e.g. "1:x" gives true with code 1 and
                // "0:x" gives false with code 0 and message x; a reply without a colon gives code
                // -1.
                String msisdn = parameters[0];
                this.msisdn = parameters[0];
                String result = null;
                result = PortabilityService.getInstance().checkItx(msisdn);

                if (result.indexOf(":") != -1) {
                    String[] results = result.split(":");
                    if ("1".equals(results[0])) {
                        resultCode = results[0];
                        return true;
                    } else {
                        // For a reply such as "0:", the split yields one element, so reading index
                        // 1 throws and the outer catch sets code -1.
                        resultMessage = results[1];
                        resultCode = results[0];
                        return false;
                    }
                } else {
                    resultMessage = "Ocurrio un problema al consultar ITX en el server";
                    resultCode = "-1";
                    return false;
                }
            } catch (Exception e) {
            	// Any exception, including one from a null reply, maps to code -1 with the
            	// exception message appended.
            	resultMessage = "Ocurrio un problema al consultar ITX en el server: "
                                + e.getMessage();
            	resultCode = "-1";
                return false;
            }
        }

        /**
         * Uses the same target choice as the resumed path: dsaMode leads to the DSA reserve
         * screen, otherwise blockedIcc picks the blocked ICC screen over commercial data.
         */
        private void openNextScreen() {
            Intent intent;
            if (dsaMode) {
                intent = new Intent(getApplicationContext(),
                        DSAReserveActivity.class);
            } else {
                if (blockedIcc)
                    intent = new Intent(getApplicationContext(),
                            BlockedICCActivity.class);
                else
                    intent = new Intent(getApplicationContext(),
                            CommercialDataActivity.class);
            }
            startActivity(intent);
            // Finishing removes this screen, so Back does not return to the form.
            finish();
        }
    }
}
