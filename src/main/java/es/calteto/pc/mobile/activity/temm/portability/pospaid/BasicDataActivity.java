/*
 * Collects the data for a postpaid portability request (the line numbers, the holder CURP and the
 * operator) or recovers an existing request by its id, then hands the document to
 * LinesDataActivity through SessionState.catalogBean. onCreate checks the network and the vendor
 * code, wires the lines dialog and starts the operator catalog loader, whose result fills the
 * spinner. onNext validates the form and then starts SubmitTask. The fields are shared with that
 * task, and whether `request` is null decides whether it builds a new document or refreshes a
 * recovered one.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarUtils;
import unnamed.ApiException;
import unnamed.ApiGateway;
import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.CatalogLoader;
import unnamed.CurpUtils;
import unnamed.Document;
import unnamed.DocumentState;
import unnamed.IconListAdapter;
import unnamed.PathCache;
import unnamed.PortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.SpinnerSelectionBase;
import unnamed.Translations;
import unnamed.Vendor;

public class BasicDataActivity extends MainActivity implements LoaderManager.LoaderCallbacks, BooleanCallback {

    /**
     * Response of the last build call; SubmitTask writes it off the main thread and reads it back
     * in onPostExecute.
     */
    private DocumentState result = null;
    /**
     * Current document: null means SubmitTask builds a new request; non-null means it is a
     * recovered request to refresh.
     */
    Document request = null;

    private String requestId;
    private String curp;
    /**
     * Numbers typed in the lines dialog; the same list instance is given to the dialog's adapter,
     * so entries survive closing and reopening the dialog.
     */
    private List<String> lines;
    private String typeLine;

    /**
     * Stores the request in session, generates it and opens the lines screen.
     */
    private void openLinesData() {
        // The next screen reads the document from the session, so it is stored before generation;
        // it stays stored even when generate throws.
        SessionState.getInstance().catalogBean = request;

        try {
            // A failing generate keeps the user on this screen with an error toast, and finish is
            // not reached.
            request.generate();

            Intent addLines = new Intent(getApplicationContext(), LinesDataActivity.class);
            startActivity(addLines);
            finish();
        } catch (ApiException e) {
            showToastLong(getString(R.string.portability_service_generation_error));
        }
    }

    /**
     * Only a false value reacts: it shows a one-button error dialog whose button finishes this
     * activity, and true does nothing.
     */
    @Override
    public final void onResult(final Boolean value) {
        if(!value) {
            SPNvActivity.MessageDialogFragment dialogFragment = SPNvActivity.MessageDialogFragment.newOneButtonDialog(getString(R.string.static_message_error), getString(R.string.app_error_loading_payments), getString(R.string.static_message_accept));
            dialogFragment.iconResId = R.drawable.modification_payment_icon;
            dialogFragment.button1Listener = SPNvActivity.MessageDialogFragment.createFinishListener(BasicDataActivity.this);
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
        }
    }

    protected final void showLinesDialog() {
        final Dialog dialog = new Dialog(BasicDataActivity.this);
        dialog.setTitle("Lineas");
        dialog.setContentView(R.layout.portability_basic_data_dialog);
        dialog.setCanceledOnTouchOutside(false);

        final ListView listView = (ListView) dialog.findViewById(R.id.listOptions);
        final Button btnAdd = (Button) dialog.findViewById(R.id.next_button_dialog);
        final Button btnClose = (Button) dialog.findViewById(R.id.prev_button_dialog);

        // Set an empty lines array if needed
        if (lines == null) {
            // Created lazily so the adapter below and the add handler work on the same list.
            lines = new ArrayList<String>();
        }

        final IconListAdapter iconAdapter = new IconListAdapter(BasicDataActivity.this, lines, "icon_close");
        EditText lineValEditText = (EditText) dialog.findViewById(R.id.line);

        setDefaultTextOnClick(lineValEditText, CurpUtils.generateTestCurp());

        // Add button
        btnAdd.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EditText lineValEditText = (EditText) dialog.findViewById(R.id.line);

                // A null field, null text or empty text all count as missing input and mark the
                // field with an error instead of adding.
                if (lineValEditText != null && lineValEditText.getText() != null && !TextUtils.isEmpty(lineValEditText.getText().toString())) {
                    // Check if we can add a new line
                    if(lines != null && lines.size()>4) {
                        showToastShort(getString(R.string.portability_basic_data_max_lines_error));
                    } else {
                        lines.add(lineValEditText.getText().toString());
                        lineValEditText.setText("");
                        // The adapter shares the `lines` list, so a refresh is all it needs to
                        // show the new entry.
                        iconAdapter.notifyDataSetChanged();
                    }
                } else {
                    showFieldError(lineValEditText, getString(R.string.activation_from_error));
                }
            }
        });

        // Close button
        btnClose.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show list
        listView.setAdapter(iconAdapter);
        dialog.show();
    }

    /**
     * Lets the user pick one of the request's page files before going on.
     */
    private void showListSelection() {

        // Nothing is shown when there are no page files, and then openLinesData is not reached
        // from here.
        if (request != null && request.pageFiles != null && request.pageFiles.size() > 0) {
            final Dialog dialog = new Dialog(BasicDataActivity.this);
            dialog.setContentView(R.layout.dialog_landline);
            dialog.setTitle(getString(R.string.informacionModalidadTecnologia));

            final Button btnAccept = (Button) dialog.findViewById(R.id.landlineAccept);
            final Spinner spinner = (Spinner) dialog.findViewById(R.id.resideOtherLocality);
            // The spinner's options are built from the page files.
            fillSpinnerAdapter(spinner, buildSpinnerOptions(request.pageFiles), -1, null);

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The chosen option becomes the request's name before generation, so it must
                    // be set before openLinesData runs.
                    request.name = BasicDataActivity.getSpinnerSelectedValue(spinner);
                    openLinesData();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.home_basic_integrations_portability_pospaid);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setupActionBar(getActionBar(), this);


        // Check if data is available
        final SessionState session = SessionState.getInstance();

        // Each failed precondition finishes the activity before any layout is set, so no view
        // lookups happen on that path.
        if (!session.isNetworkAvailable()) {
            showToastLong(getString(R.string.error_no_network));
            finish();
        } else if (((Vendor) session.userBean).doCode == null) {
            showToastLong(getString(R.string.error_no_do_code));
            finish();
        } else {
            setContentView(R.layout.portability_pos_activation_basic_data);

            Button btnLines = (Button) findViewById(R.id.buttonLines);
            btnLines.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showLinesDialog();
                }
            });

            // Start loaders
            getSupportLoaderManager().initLoader(R.id.operator, null, this);

            // Fill form with a default value in demo mode
            if (PreferencesStore.getInstance().isDemoMode()) {
                // Demo mode only pre-fills the CURP field; the lines still have to be added.
                setDefaultTextById(R.id.holder_curp, "AAAA010101AAA");
            }

        }
    }

    @Override
    public Loader<Translations> onCreateLoader(int loaderId, Bundle bundle) {
        // Shows a loading placeholder in the spinner whose id equals loaderId until the catalog
        // arrives.
        fillSpinnerWithLoading(-1, loaderId);
        return new CatalogLoader(loaderId, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        Translations provider = (Translations) o;

        // Load spinner data
        if(loader instanceof SpinnerSelectionBase) {
            final int selection = ((SpinnerSelectionBase) loader).getSelectedIndex();
            fillSpinnerById(loader.getId(), -1, provider, selection, null);
        }

    }

    @Override
    public void onLoaderReset(Loader o) {

    }

    /**
     * Button handler; an empty request id means a new request, otherwise the id is looked up in
     * the cache. SubmitTask runs only if every check passes.
     */
    public void onNext(View view) {
        boolean continueFlow = true;

        // Recover data from view
        requestId = SPNvActivity.readTextField(this, -1, R.id.request_id);

        // If there is no Request ID from earlier request, we assume this is a new request
        if (TextUtils.isEmpty(requestId)) {
            // A request left from an earlier press must not send performRequest to the update
            // branch.
            request = null;
            // Recover data from view
            typeLine = SPNvActivity.readSpinnerValue(this, -1, R.id.operator);
            // Checks run in order: at least one line, then a non-empty CURP, then a valid CURP
            // format. Only the first failure is reported.
            curp = SPNvActivity.readTextField(this, -1, R.id.holder_curp);

            // Check data
            EditText curpField = (EditText) findViewById(R.id.holder_curp);
            // Lines
            if(lines == null || lines.size() == 0) {
                showToastShort(getString(R.string.portability_basic_data_min_one_line_error));
                continueFlow = false;
                // The lines dialog is opened right away so the missing line can be added.
                showLinesDialog();
            } else if (TextUtils.isEmpty(curp)) {
                continueFlow = false;
                showFieldError(curpField, getString(R.string.activation_from_error));
            } else if (!CurpUtils.isValidCurp(curp)) {
                continueFlow = false;
                showFieldError(curpField, getString(R.string.activation_curp_error));
            } 
        } else {
            try {
                PathCache cache = PathCache.getInstance();
                // The cache is searched with the postpaid portability prefix; a null result and an
                // ApiException both end in the same not-found toast.
                request = cache.findRecord(ApiGateway.PREFIX_POR_POS, requestId);

                // Check if the request was found
                if (request == null) {
                    continueFlow = false;
                    showToastShort(getString(R.string.portability_basic_data_not_found, requestId));
                }
            } catch (ApiException e) {
                Log.e(getClass().getSimpleName(), "Error recovering the request with id: " + requestId);
                Log.e(getClass().getSimpleName(), e.getMessage());
                continueFlow = false;
                showToastShort(getString(R.string.portability_basic_data_not_found, requestId));
            }

        }

        // Request data submission
        if (continueFlow) {
            // A new task instance on each run, since an AsyncTask can execute only once.
            new SubmitTask(this).execute();
        }
    }

    /**
     * Inner class: reads and writes the activity's request, result, line type, lines and
     * CURP. performRequest runs off the main thread; onPostExecute runs on it.
     */
    public final class SubmitTask extends AsyncTask {

        /**
         * Kept as a field even though, being an inner class, the task can also reach the outer
         * activity directly.
         */
        private BasicDataActivity activity;
        private String errorMessage = null;
        /**
         * Set by performRequest when it refreshed a recovered request, so that onPostExecute skips
         * generation and opens the lines screen directly.
         */
        private boolean updated = false;

        public SubmitTask(BasicDataActivity activity) {
            this.activity = activity;
        }

        @Override
        protected final void onPreExecute() {
            ProgressDialogHelper.showLoading(activity);
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            return performRequest();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // This parameter hides the activity's `result` field, which is why that field is
            // reached as BasicDataActivity.this.result below.
            final Boolean ok = (Boolean) result;

            // Hide loading dialog
            ProgressDialogHelper.LoadingDialogFragment.hide();

            if (ok) {
                // A refreshed request was already generated, so it is only stored in the session
                // before moving on.
                if (updated) {
                    showToastShort(getString(R.string.portability_basic_data_request_updated));
                    SessionState.getInstance().catalogBean = request;

                    Intent addLines = new Intent(getApplicationContext(), LinesDataActivity.class);
                    startActivity(addLines);
                    finish();
                } else {
                    // Check for valid response
                    if (BasicDataActivity.this.result.isReady()) {
                        // Document generated successfully!
                        request = BasicDataActivity.this.result.document;

                        // Show generation message
                        showToastShort(getString(R.string.portability_service_generation_success, request.documentId));

                        // Show a selection dialog if required
                        if(request.pageFiles != null && request.pageFiles.size() > 0) {
                            // The user first picks a page file; that dialog then sets the name and
                            // calls openLinesData.
                            showListSelection();
                        } else {
                            // Same steps as openLinesData, for documents without page files.
                            SessionState.getInstance().catalogBean = request;

                            try {
                                request.generate();

                                Intent addLines = new Intent(getApplicationContext(), LinesDataActivity.class);
                                startActivity(addLines);
                                finish();
                            } catch (ApiException e) {
                                showToastLong(getString(R.string.portability_service_generation_error));
                            }
                        }
                    } else if (BasicDataActivity.this.result.errors != null && BasicDataActivity.this.result.errors.size() > 0) {
                        // Document did not got validated, show errors
                        for (String error : BasicDataActivity.this.result.errors) {
                            // Each validation error gets its own long toast. If the result is
                            // neither ready nor carries errors, nothing is shown.
                            showToastLong(error);
                        }
                    }
                }
            } else {
                // errorMessage holds the exception message captured in performRequest.
                showToastShort(getString(R.string.validation_service_call_error, errorMessage));
            }
        }

        /**
         * Builds a new request, or refreshes the operator description of a recovered one.
         */
        private Boolean performRequest() {
            try {
                if(request == null) {
                    // Uses the line type, lines and CURP read in onNext.
                    result = PortabilityService.getInstance().buildMultiPortabilityRequest(typeLine, lines, curp);

                    // Check for valid response
                    if (result.isReady()) {
                        // Memory cache counter
                        final PathCache counter = PathCache.getInstance();
                        // The document id is the cache counter as text; for example, a counter
                        // value of 7 gives the id "7".
                        result.document.documentId = "" + counter.nextCounter();
                    }
                } else {
                    // Recover new data
                    ((PortabilityRequest)request).operatorDescription =
                            PortabilityService.getInstance().getOperatorReceiverDescription(((PortabilityRequest)request).operReceipt);

                    // Overwrite request properties
                    updated = true;
                }

                return true;
            } catch (Exception ex) {
                errorMessage = ex.getMessage();
                return false;
            }
        }
    }
}
