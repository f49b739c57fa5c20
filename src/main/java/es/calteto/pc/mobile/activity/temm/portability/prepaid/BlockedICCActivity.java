/*
 * Drives the screen where the number and ICC of a prepaid portability order are checked and
 * blocked through PortabilityService before the flow moves on, optionally with a recharge.
 * onCreate takes the order from SessionState and fills both fields from its first line. When both
 * values are set, it starts BlockTask at once. The Reserve and Update buttons validate the fields
 * and run ReserveTask or BlockTask, whose onPostExecute swaps the visible buttons and the status
 * message. onNext either saves the order and opens the commercial data screen through saveIccData,
 * or first runs RechargeTask with blockData; on a success flag, onStatus stores blockData on the
 * order and saves. The order, blockData and the blocked flag are shared by these callbacks, and
 * the back button uses blocked to choose between finishing at once and asking whether to keep or
 * clear the order.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;
import es.calteto.pc.mobile.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.zxing.ZxingIntegration;

import java.util.StringTokenizer;

import unnamed.ApiException;
import unnamed.SessionState;
import unnamed.ActionBarUtils;
import unnamed.BooleanCallback;
import unnamed.BuildFlags;
import unnamed.CatalogLoader;
import unnamed.CurpUtils;
import unnamed.CustomAlertDialogBuilder;
import android.support.v4.content.Loader;
import unnamed.PortabilityLine;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PortabilityService;
import unnamed.PreferencesStore;
import unnamed.ProgressDialogHelper;
import unnamed.ReferenceData;
import unnamed.RechargeData;
import unnamed.RechargeTask;
import unnamed.SignatureList;
import unnamed.SpinnerSelectionBase;
import unnamed.StatusCallback;
import unnamed.Translations;
import unnamed.Vendor;

/**
 * Besides being the screen, serves as the loader callbacks for the recharge amount spinner and as
 * the BooleanCallback and StatusCallback whose methods show the loading dialog, toggle the error
 * row and handle the recharge status.
 */
public class BlockedICCActivity extends SPNvActivity implements LoaderManager.LoaderCallbacks, BooleanCallback, StatusCallback {
    private static final String TAG = "BlockedICCActivity";

    /**
     * Together with msisdn, filled by validateInput and passed by onReserve and onUpdate as the
     * two task parameters, number first.
     */
    private String icc;
    /**
     * Recharge details passed to RechargeTask; taken from order.recharge in onCreate or created in
     * onNext, then given a response code and transaction id by onStatus before being put back on
     * the order.
     */
    private RechargeData blockData;
    private String msisdn;
    /**
     * Request code for the scanner activity; onActivityResult fills the ICC field only when the
     * returned request code matches it.
     */
    private int scanRequestCode = 24;
    /**
     * Set true only after ReserveTask succeeds; onBackPressed then asks before leaving instead of
     * finishing at once.
     */
    private boolean blocked = false;
    /**
     * Order held in SessionState as catalogBean, read in onCreate and then read and changed by
     * saving, the tasks, the recharge handling and the back dialogs; onCreate and the dialog
     * listeners check it for null.
     */
    private PrepaidPortabilityRequest order = null;

    /**
     * Copies the number and ICC fields into the order's first line, builds the request with
     * generate and finishes; with proceed true the commercial data screen is started first, and
     * the back dialog passes false to keep the order without moving on.
     */
    private void saveIccData(boolean proceed) {
        final EditText msisdnView = (EditText) findViewById(R.id.ICCNumber);
        EditText iccView = (EditText) findViewById(R.id.editTextI);

        // With no lines yet, a new list is created whose single line is built from the number.
        // Otherwise only the first line is updated, and any further lines are never touched here.
        if (order.lines == null || order.lines.size() == 0) {
            order.lines = new SignatureList();
            order.lines.add(new PortabilityLine(msisdnView.getText().toString()));
        } else {
            order.lines.get(0).msisdn = msisdnView.getText().toString();
        }
        // This runs after either branch, so the ICC always lands on the line just
        // created or updated.
        order.lines.get(0).icc = iccView.getText().toString();

        // If generate throws, nothing is started or finished, so the user stays here with the
        // error toast while the first line already holds the new field values.
        try {
            order.generate();

            if (proceed) {
                // launch commercial data
                startActivity(new Intent(getApplicationContext(), CommercialDataActivity.class));
            }
            finish();
        } catch (Exception ie) {
            showToastLong(getString(R.string.request_gen_error));
        }
    }

    /**
     * Stores both fields in the members that onReserve and onUpdate pass to the tasks, so it must
     * run before either task starts. Only the number is required here.
     */
    private boolean validateInput() {
        msisdn = readTextField(this, -1, R.id.ICCNumber);
        icc = readTextField(this, -1, R.id.editTextI);

        if (TextUtils.isEmpty(msisdn)) {
            showFieldError((EditText) findViewById(R.id.ICCNumber),
                    getString(R.string.required_field_error));
            return false;
        }

        // Only the number is checked here; once it is present, the outcome is whatever
        // validateIccField returns.
        return validateIccField(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_blocking);
        setContentView(R.layout.portability_prepaid_blocking);
        ActionBarUtils.setupActionBar(getActionBar(), this);

        // The cast expects the session's catalog bean to be a PrepaidPortabilityRequest; a null
        // bean leaves order null and skips the filling and the automatic check below.
        order = (PrepaidPortabilityRequest) SessionState.getInstance().catalogBean;

        if (PreferencesStore.getInstance().isDemoMode()) {
            setDefaultTextById(R.id.editTextI, CurpUtils.getTestPrefix());
            setDefaultTextById(R.id.editTextI, "8111116810911060903");
        }
        // Reading lines.get(0) expects any order that reaches this screen to already have at least
        // one line.
        if (order != null) {
            setTextValue(R.id.ICCNumber, -1, order.lines.get(0).msisdn);
            setTextValue(R.id.editTextI, -1, order.lines.get(0).icc);
        }

        // start the screen Validation
        if (order != null && !TextUtils.isEmpty(order.lines.get(0).msisdn)
                && !TextUtils.isEmpty(order.lines.get(0).icc)) {
            // With both values stored, the update call runs rather than the reserve call, so the
            // stored values are checked through blockIccOnixUpdate and, on success, Continue shows
            // without any button press.
            new BlockTask(this).execute(order.lines.get(0).msisdn,
                    order.lines.get(0).icc);

            if (order.transientDn) {
                if (order.recharge != null) {
                    // blockData keeps the stored recharge because onCheckRecharge, called next,
                    // prefills the user, PIN and amount from order.recharge and then sets
                    // order.recharge to null.
                    blockData = order.recharge;
                    ((CheckBox) (this.findViewById(R.id.chkboxRecharge))).setChecked(true);
                    findViewById(R.id.pinRecharge).setVisibility(View.VISIBLE);
                }
                // Passed null because the view argument is not read; the method reads the checkbox
                // itself, so the recharge table follows the box's current state.
                onCheckRecharge(null);
            }
        }
    }

    @Override
    public Loader<Translations> onCreateLoader(int id, Bundle args) {
        // The loader id is the spinner's view id, given by initLoader in onCheckRecharge, so one
        // value names both the placeholder spinner and the loader.
        fillSpinnerWithLoading(-1, id);
        return new CatalogLoader(id, args, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Translations items = (Translations) data;
        // Loaders that are not a SpinnerSelectionBase are ignored; for the others, the spinner
        // with the loader's id is filled and the selection index and value the loader kept are
        // reapplied.
        if (loader instanceof SpinnerSelectionBase) {
            SpinnerSelectionBase spinnerLoader = (SpinnerSelectionBase) loader;
            int savedSel = spinnerLoader.getSelectedIndex();
            String savedVal = spinnerLoader.getSelectedValue();

            fillSpinnerById(loader.getId(), -1, items, savedSel, savedVal);
        }
    }

    /**
     * Nothing to release, since the spinner was filled directly from the results.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * With the recharge box unchecked, the order is saved and the flow moves on at once; with it
     * checked, saving waits for the recharge outcome in onStatus.
     */
    public void onNext(View view) {
        boolean withRecharge = readCheckboxValue(this, -1, R.id.chkboxRecharge);

        if (withRecharge) {
            // okFlag collects failures instead of returning early, so every empty field is flagged
            // in one pass; for example, an empty user and an empty PIN both show errors.
            boolean okFlag = true;

            final EditText msisdnView = (EditText) findViewById(R.id.ICCNumber);

            if (TextUtils.isEmpty(msisdnView.getText())) {
                showFieldError(msisdnView, getString(R.string.required_field_error));
                okFlag = false;
            }

            String amount = readSpinnerValue(this, -1, R.id.re_spinnerServicio);
            if (TextUtils.isEmpty(amount)) {
                showToastLong(getString(R.string.recharge_select_amount));
                okFlag = false;
            }

            String user = readTextField(this, -1, R.id.re_userName);
            if (TextUtils.isEmpty(user)) {
                showFieldError((EditText) findViewById(R.id.re_userName),
                        getString(R.string.required_field_error));
                okFlag = false;
            }

            String pin = readTextField(this, -1, R.id.re_password);
            if (TextUtils.isEmpty(pin)) {
                showFieldError((EditText) findViewById(R.id.re_password),
                        getString(R.string.required_field_error));
                okFlag = false;
            }

            if (okFlag) {
                // load with recharge
                if (blockData == null) {
                    // Reuses the recharge restored in onCreate if there is one, replacing only the
                    // amount, PIN and user.
                    blockData = new RechargeData();
                }
                blockData.amount = amount;
                blockData.pin = pin;
                blockData.user = user;
                // execute and save, on exit
                new RechargeTask(this, blockData, msisdnView.getText().toString()).execute(new String[0]);
            }

        } else {
            saveIccData(true);
        }
    }

    /**
     * <p>Requests the block of the entered ICC.
     */
    public void onReserve(View v) {
        // validateInput must come first because it fills msisdn and icc, which are passed as the
        // task's two parameters.
        if (validateInput()) {
            new ReserveTask(this).execute(msisdn, icc);
        }
    }

    public void onScanICC(View v) {
        Intent scanIntent = new Intent(this, ZxingIntegration.class);
        // firstLaunch is a static flag on the scanner class, set before each launch.
        ZxingIntegration.firstLaunch = true;
        startActivityForResult(scanIntent, scanRequestCode);
    }

    public void onUpdate(View v) {
        if (validateInput()) {
            // Same validation as onReserve, but this runs the update call through BlockTask.
            new BlockTask(this).execute(msisdn, icc);
        }
    }

    @Override
    public final void onReady() {
        // Shows the shared loading dialog, which the tasks and onStatus hide through
        // ProgressDialogHelper.progressDialog.
        ProgressDialogHelper.showLoading(this);
    }

    /**
     * True hides the ICC block error row and false shows it; the session is verified in either
     * case.
     */
    @Override
    public final void onResult(Boolean value) {
        ((TableRow) findViewById(R.id.iccBlockErrorSection)).setVisibility(value ? View.GONE : View.VISIBLE
        );

        ActionBarUtils.verifySession(BlockedICCActivity.this);
    }

    @Override
    public final void onStatus(Boolean success, String message) {
        // The dialog is hidden first so it closes on both outcomes.
        ProgressDialogHelper.progressDialog.hide();

        // The message needs at least two tokens split by "|", or nextToken throws
        // NoSuchElementException; on success "00|12345" gives response code "00" and transaction
        // id "12345", and on failure "E1|No balance" shows "No balance".
        StringTokenizer tokenizer = new StringTokenizer(message, "|");
        if (success) {
            // blockData was filled by onNext before RechargeTask ran, and it is put on the order
            // before saveIccData so order.recharge is set when the order is generated.
            blockData.responseCode = tokenizer.nextToken();
            blockData.transactionId = tokenizer.nextToken();
            order.recharge = blockData;
            saveIccData(true);
        } else {
            // error code
            tokenizer.nextToken();
            CustomAlertDialogBuilder.showError(this, tokenizer.nextToken());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The data is read only for RESULT_OK, and the extra is read before the request code is
        // compared.
        if (resultCode == RESULT_OK) {
            String codeValue = data.getStringExtra(ZxingIntegration.barCodeKey);

            if (scanRequestCode == requestCode) {
                // The scanned code fills the ICC field, not the number field.
                setTextValue(R.id.editTextI, -1, codeValue);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a successful reserve the screen just closes; once blocked, a dialog offers to
        // keep the order pending, to go on to an exit dialog, or to stay.
        if (blocked) {
            final MessageDialogFragment confirmDialog = MessageDialogFragment.newThreeButtonDialog(
                    getString(R.string.confirm),
                    getString(R.string.temm_blocked_icc_alert, order.documentId),
                    getString(R.string.accept),
                    getString(R.string.cancel),
                    getString(R.string.resume_it)
            );
            // Built before the confirm dialog so that dialog's second-button listener can show it.
            final MessageDialogFragment exitDialog = MessageDialogFragment.newTwoButtonDialog(
                    getString(R.string.confirm),
                    getString(R.string.on_exit),
                    getString(R.string.dialog_ok),
                    getString(R.string.dlg_no)
            );
            // OK on the exit dialog clears the order and finishes; an ApiException from clear is
            // ignored, so the screen closes even if clearing fails.
            exitDialog.button1Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // delete
                    if (order != null) {
                        try {
                            order.clear();
                        } catch (ApiException ae) {

                        }
                    }
                    finish();
                }
            };
            exitDialog.button2Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            };
            // Accept saves the order without opening the next screen and shows a toast with the
            // order's document id.
            confirmDialog.button1Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (order != null) {
                        saveIccData(false);
                        showToastLong(getString(R.string.on_pending_order, order.documentId));
                    }
                    finish();
                }
            };
            confirmDialog.button2Listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitDialog.show(getSupportFragmentManager(), exitDialog.getClass().getSimpleName());
                }
            };
            // The third button only dismisses the dialog, so the user stays on this screen.
            confirmDialog.button3Listener = MessageDialogFragment.createDismissListener();
            confirmDialog.show(getSupportFragmentManager(), confirmDialog.getClass().getSimpleName());
        } else {
            finish();
        }
    }

    /**
     * Shows or hides the recharge table to match the checkbox; when it is shown, the method
     * prefills the credentials and starts the amount loader, and in both cases order.recharge is
     * cleared at the end.
     */
    public void onCheckRecharge(View v) {
        boolean visibleData = readCheckboxValue(this, -1, R.id.chkboxRecharge);
        int visibility = visibleData ? View.VISIBLE : View.GONE;

        findViewById(R.id.table_recharge_data).setVisibility(visibility);

        if (visibleData) {
            Vendor userBean = (Vendor) SessionState.getInstance().userBean;
            // cacInterno is a Boolean that may be null; only an explicit true fills the user and
            // PIN from the vendor profile and locks both fields.
            if (userBean.cacInterno != null && userBean.cacInterno) {
                setTextValue(R.id.re_userName, -1, userBean.rechargeUser);
                setTextValue(R.id.re_password, -1, userBean.rechargePin);

                findViewById(R.id.re_userName).setEnabled(false);
                findViewById(R.id.re_password).setEnabled(false);
            }

            Bundle args = new Bundle();
            // A stored recharge then overrides the field text, even when the fields were locked
            // above, and its amount goes into the loader args under "valueItem".
            if (order.recharge != null) {
                setTextValue(R.id.re_userName, -1, order.recharge.user);
                setTextValue(R.id.re_password, -1, order.recharge.pin);
                args.putString("valueItem", order.recharge.amount);
            }

            LoaderManager loaderManager = getSupportLoaderManager();
            // initLoader reuses a loader already registered under this id, and in that case these
            // args are not used.
            loaderManager.initLoader(R.id.re_spinnerServicio, args, this);
        }

        // onStatus sets order.recharge again after a successful recharge, so until then the order
        // carries no recharge.
        order.recharge = null;
    }

    /**
     * <p>Blocks the ICC online and shows the result.
     */
    public final class ReserveTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Kept only so it can be cast to FragmentActivity for the loading dialog.
         */
        private Context context = null;
        /**
         * Written on the background thread and read in onPostExecute, which runs after
         * doInBackground completes.
         */
        private ReferenceData response;

        public ReserveTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.showLoading((FragmentActivity) this.context);
        }

        @Override
        protected final Boolean doInBackground(String... data) {
            try {
                // Preset to code "-1" with a server error message so the catch below still has a
                // result to report; a result returned by the service replaces it entirely.
                response = new ReferenceData();
                response.code = "-1";
                response.message = "Error en el servidor GW";

                String msisdn = data[0];
                String icc = data[1];
                String userId = ((Vendor) SessionState.getInstance().userBean).idCode;
                response = PortabilityService.getInstance().blockIccOnix(msisdn,
                        icc, userId);
            } catch (Exception exc) {
                // The preset code "-1" stays, so an exception yields false and its message is the
                // one shown.
                response.message = exc.getMessage();
            }
            // Only code "0" counts as success; code "2" gets its own handling in onPostExecute.
            return "0".equals(response.code);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            ProgressDialogHelper.progressDialog.hide();

            // For external vendors the info row always shows the returned ICC status, in the error
            // color when the code is "2", whatever the overall result.
            if (BuildFlags.externalVendor) {
                TableLayout infoSection = (TableLayout) findViewById(R.id.messageRow);
                infoSection.setVisibility(View.VISIBLE);

                // informative message field of the message row
                EditText messageView = (EditText) findViewById(R.id.blockMessageInfo);
                messageView.setText(response.iccStatus);
                messageView.setTextColor("2".equals(response.code) ? getResources().getColor(R.color.portability_error) : getResources().getColor(R.color.portability_login_text));

                messageView.setEnabled(false);
            }

            if (result) {
                EditText messageView = (EditText) findViewById(R.id.blockMessage);
                messageView.setTextColor(getResources().getColor(R.color.portability_login_text));
                messageView.setText("Bloqueo realizado");
                messageView.setEnabled(false);

                EditText iccView = (EditText) findViewById(R.id.editTextI);
                iccView.setEnabled(false);
                // The ICC field is locked and its value copied to the order's first line, so later
                // edits cannot change the accepted ICC.
                order.lines.get(0).icc = iccView.getText().toString();

                ImageView iccDescButton = (ImageView) findViewById(R.id.imageViewICCDescription2);
                iccDescButton.setEnabled(false);
                showToastShort("Bloqueo ICC realizado correctamente.");

                // This flag makes onBackPressed ask before leaving.
                blocked = true;

                ((Button) findViewById(R.id.ICCReserve)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.ICCUpdate)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.ICCContinue)).setVisibility(View.VISIBLE);

                // The recharge PIN section shows only for external vendors, and only when the
                // order has transientDn set.
                if (BuildFlags.externalVendor && order.transientDn) {
                    ((TableLayout) findViewById(R.id.pinRecharge)).setVisibility(View.VISIBLE);
                }
            } else {
                EditText messageView = (EditText) findViewById(R.id.blockMessage);
                // Code "2" is shown as an ICC state that cannot be blocked, in the processing
                // color, rather than as a server error.
                if ("2".equals(response.code)) {
                    showToastLong("Estado ICC no admitido");
                    messageView.setText("No bloqueado");
                    messageView.setTextColor(getResources().getColor(R.color.portability_processing));
                } else {
                    messageView.setTextColor(getResources().getColor(R.color.portability_error));
                    messageView.setText(response.message);
                }
                // Reserve is hidden in both outcomes, so a retry after a failure goes through
                // Update and BlockTask.
                messageView.setEnabled(false);
                ((Button) findViewById(R.id.ICCUpdate)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.ICCReserve)).setVisibility(View.GONE);
                // Re-enabled so the ICC field can be corrected and sent again with Update.
                final EditText iccView = (EditText) findViewById(R.id.editTextI);
                iccView.setEnabled(true);
                ImageView iccDescButton = (ImageView) findViewById(R.id.imageViewICCDescription2);
                iccDescButton.setEnabled(true);
            }
        }
    }

    /**
     * <p>Updates the ICC block online and shows the result.
     */
    public final class BlockTask extends AsyncTask<String, Void, Boolean> {
        private Context context = null;
        /**
         * Set in doBlock on the background thread and read in onPostExecute; resultMessage stays
         * null when the service returns null.
         */
        private String resultMessage = null;
        private String resultCode = null;

        public BlockTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogHelper.showLoading((FragmentActivity) this.context);
        }

        /**
         * Returns true only for code "0"; any other code is kept for onPostExecute, and a null
         * response or an exception yields code "-1".
         */
        private Boolean doBlock(String... data) {
            try {
                String msisdn = data[0];
                String icc = data[1];
                ReferenceData response = PortabilityService.getInstance().blockIccOnixUpdate(msisdn, icc);

                if (response != null) {
                    if ("0".equals(response.code)) {
                        resultCode = response.code;
                        resultMessage = response.message;
                        return true;
                    } else {
                        resultCode = response.code;
                        resultMessage = response.message;
                        return false;
                    }
                } else {
                    resultCode = "-1";
                    return false;
                }
            } catch (Exception exc) {
                resultMessage = exc.getMessage();
                resultCode = "-1";
                return false;
            }
        }

        @Override
        protected final Boolean doInBackground(String... data) {
            return doBlock(data);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            ProgressDialogHelper.progressDialog.hide();
            // This branch does not set blocked or copy the ICC into the order; only ReserveTask's
            // success does.
            if (result) {
                EditText messageView = (EditText) findViewById(R.id.blockMessage);
                messageView.setText("Bloqueo realizado");
                messageView.setEnabled(false);
                messageView
                        .setTextColor(getResources().getColor(R.color.portability_login_text));

                EditText iccView = (EditText) findViewById(R.id.editTextI);
                iccView.setEnabled(false);

                ImageView iccDescButton = (ImageView) findViewById(R.id.imageViewICCDescription2);
                iccDescButton.setEnabled(false);
                showToastShort("Bloqueo ICC realizado correctamente.");

                ((Button) findViewById(R.id.ICCReserve)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.ICCUpdate)).setVisibility(View.GONE);
                ((Button) findViewById(R.id.ICCContinue)).setVisibility(View.VISIBLE);

                if (BuildFlags.externalVendor && order.transientDn) {
                    ((TableLayout) findViewById(R.id.pinRecharge)).setVisibility(View.VISIBLE);
                }
                // Returning keeps Continue visible; falling through would reach the last line,
                // which hides it.
                return;
            } else if ("1".equals(resultCode)) {
                // Only this branch re-enables the ICC field and the ICC description button.
                EditText messageView = (EditText) findViewById(R.id.blockMessage);
                messageView.setText("Error en bloqueo ICC");
                messageView.setEnabled(false);
                messageView.setTextColor(getResources().getColor(R.color.portability_error));

                ImageView iccDescButton = (ImageView) findViewById(R.id.imageViewICCDescription2);
                iccDescButton.setEnabled(true);
                showToastLong("Error en Bloqueo ICC: " + resultMessage);
                ((Button) findViewById(R.id.ICCUpdate)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.ICCReserve)).setVisibility(View.GONE);

                final EditText iccView = (EditText) findViewById(R.id.editTextI);
                iccView.setEnabled(true);
            } else {
                // Any other code, including "-1" from a null response or an exception, only
                // reports the message and offers Update; the ICC field keeps its current enabled
                // state.
                EditText messageView = (EditText) findViewById(R.id.blockMessage);
                messageView.setText("");
                messageView.setEnabled(false);
                showToastLong("Error en consulta: " + resultMessage);
                messageView.setTextColor(getResources().getColor(R.color.portability_error));
                ((Button) findViewById(R.id.ICCUpdate)).setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.ICCReserve)).setVisibility(View.GONE);
            }

            // the continue button stays hidden while the block has not succeeded
            ((Button) findViewById(R.id.ICCContinue)).setVisibility(View.GONE);
        }
    }
}
