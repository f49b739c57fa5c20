/*
 * Drives the prepaid portability screens end to end under Robolectric against the in-process
 * server that Screens provides, then checks what reached the server's store and what is left on
 * disk. The helpers build on each other: fromMenu signs in and opens a menu entry, newRequest
 * fills the basic data, lineTab and onixLineTab carry a request to CommercialDataActivity's line
 * tab, and holder, signForm and tab fill the later tabs and move on. Control passes from screen to
 * screen through the Intent each one started, which next takes and open or buildActivity starts,
 * so the helpers must run in order on one chain of screens. State is shared through SessionState,
 * PathCache and the server store, which the tests read after a send to find the documentId, the
 * folio and the uploaded files.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import com.google.zxing.client.android.CaptureActivity;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.SignActivity;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.pending.PendingRequestDetailActivity;
import es.calteto.pc.mobile.activity.temm.pending.PendingRequestListActivityTest;
import es.calteto.pc.mobile.activity.temm.portability.pospaid.PostpaidRequestTest;
import es.calteto.pc.mobile.activity.zxing.ZxingIntegration;
import unnamed.Option;
import unnamed.ApiGateway;
import unnamed.PathCache;
import unnamed.PrepaidPortabilityRequest;
import unnamed.SessionState;

import static es.calteto.pc.mobile.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the prepaid portability request, from the menu to the upload and the recharge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrepaidPortabilityTest.TabHostWithIndicators.class)
public class PrepaidPortabilityTest {

    /** Robolectric's TabHost keeps no current tab view; a device's gives the indicator of the current tab. */
    @Implements(TabHost.class)
    public static class TabHostWithIndicators extends ShadowTabHost {
        @Implementation
        protected View getCurrentTabView() {
            // Shadow.extract gives the ShadowTabSpec behind the real spec, which holds the
            // indicator view the tab was built with.
            return Shadow.<ShadowTabHost.ShadowTabSpec>extract(getCurrentTabSpec()).getIndicatorAsView();
        }
    }

    /**
     * Runs before each test. The server is started before any screen can contact it. Camera 0 is
     * registered as back-facing and FEATURE_CAMERA is turned on, so the photo and scan steps find
     * a back camera.
     */
    @Before
    public void server() throws Exception {
        Screens.server();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Signs in as vend01 and opens the menu entry of the given screen. */
    private static <T extends Activity> T fromMenu(Class<T> screen) throws Exception {
        // logIn gives the login outcome and next takes the Intent it started. open checks that
        // this Intent targets MenuActivityTEMM and builds that screen, and Screens.open then
        // reaches the requested screen from the menu.
        return Screens.open(open(MenuActivityTEMM.class, next(Screens.logIn("vend01", "Temm2024"))), screen);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once if the screen just left started a different activity than the test
        // expects, rather than building the wrong one. setup drives create, start and resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * setText runs any TextWatcher on the field, just as typing would change the text.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the catalog of a spinner and selects the option with that code. */
    private static void select(Activity screen, int id, String code) throws Exception {
        // The catalog fills asynchronously, so the position is searched inside waitFor until an
        // Option with that code appears. at is a one-element array because the lambda cannot
        // assign a local variable.
        Spinner spinner = (Spinner) screen.findViewById(id);
        int[] at = {-1};
        Screens.waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                // Every adapter item is cast to Option. A code that never appears keeps waitFor
                // polling until it gives up.
                if (code.equals(((Option) spinner.getItemAtPosition(i)).code)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // After the selection, the main looper is idled so the spinner's selection listener runs
        // before the caller's next step.
        spinner.setSelection(at[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers "Aceptar" on the alert the screen shows and returns its text. */
    private static String accept() throws Exception {
        // The alert may appear only after a background call, so the wait needs the latest alert to
        // be showing and to hold its custom dialog_message view. Only the positive button is
        // pressed.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message) != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    /**
     * onForward only asks to advance, and validation can keep the screen on its tab. So this waits
     * for the expected tag instead of assuming the move happened, and a refused move ends in a
     * waitFor failure.
     */
    private static void tab(CommercialDataActivity data, String tag) throws Exception {
        data.onForward(null);
        TabHost tabs = (TabHost) data.findViewById(R.id.tabhost);
        Screens.waitFor(() -> tag.equals(tabs.getCurrentTabTag()));
    }

    /** A scan as the app runs it: ZxingIntegration starts the scanner, whose result comes back to the screen. */
    private static void scan(Activity screen, String code) {
        // The screen under test has just started ZxingIntegration. Its Intent is opened as a real
        // activity, which in turn starts the scanner.
        Intent toZxing = shadowOf(screen).getNextStartedActivity();
        ZxingIntegration zxing = open(ZxingIntegration.class, toZxing);
        Intent toScanner = shadowOf(zxing).getNextStartedActivity();
        // The scanner is started from a copy of its Intent that carries SCAN_RESULT. The result it
        // sets therefore holds the given code, and no camera frame is needed.
        CaptureActivity scanner = open(CaptureActivity.class, new Intent(toScanner).putExtra("SCAN_RESULT", code));
        // Results are handed back by hand in reverse order. First the scanner's result goes to
        // ZxingIntegration, which must then be finishing; then ZxingIntegration's result goes to
        // the screen that asked for the scan.
        shadowOf(zxing).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(zxing.isFinishing());
        shadowOf(screen).receiveResult(toZxing, shadowOf(zxing).getResultCode(), shadowOf(zxing).getResultIntent());
    }

    /** The form opened from the documents and signed on the signature screen, which cover the screen until they
     *  close; returns the form's page. */
    private static String signForm(ActivityController<CommercialDataActivity> data) throws Exception {
        // onPortabilityDoc starts the form. The data screen is paused and stopped while the form
        // and signature screens cover it, and it is restarted at the end, so its lifecycle follows
        // that of a device.
        data.get().onPortabilityDoc(null);
        data.pause().stop();
        ActivityController<PortabilityFormActivity> form = Robolectric.buildActivity(PortabilityFormActivity.class, next(data.get())).setup();
        WebView page = (WebView) form.get().findViewById(R.id.webview);
        // The HTML loaded into the WebView is kept as the return value. Callers check that it
        // contains the phone number.
        String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // a long press on the form (Robolectric's WebView does not turn performLongClick into one)
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        SignActivity sign = open(SignActivity.class, next(form.get()));
        View pad = sign.findViewById(R.id.imgSign);
        long t = SystemClock.uptimeMillis();
        // A down, a move and an up event at different points make one stroke on the signature pad,
        // spread over 100 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 260, 90, 0));
        // Back closes the signature screen. The form then passes through stop and restart, as it
        // does when the signature screen covered it, and its own back returns to the data screen,
        // which resumes last.
        sign.onBackPressed();
        form.pause().stop().restart().start().resume();
        form.get().onBackPressed();
        data.restart().start().resume();
        return shown;
    }

    /** A portability NIP for the number, as the PIN screen asks the server for one. */
    private static void issueNip(String msisdn) throws Exception {
        // Calls the store's getSolicitudNIP directly with a one-element array holding the number,
        // so the server holds a NIP before any screen needs one.
        JsonArray number = new JsonArray();
        number.add(msisdn);
        Screens.server().getStore().call("getSolicitudNIP", number);
    }

    @Test
    public void requestStartedOnThePcIsCompletedSignedSentAndRecharged() throws Exception {
        // The NIP is issued first, so that the send later in this test finds one for this number.
        String msisdn = "5523456789";
        issueNip(msisdn);

        BasicDataActivity basic = fromMenu(BasicDataActivity.class);
        // The pending identifier loads a draft held by the server. The phone field on the next
        // screen must show msisdn.
        type(basic, R.id.pendingIdentificator, "5002");
        basic.onNext(null);
        ActivityController<CommercialDataActivity> screen = Robolectric.buildActivity(CommercialDataActivity.class, next(basic)).setup();
        CommercialDataActivity data = screen.get();
        assertEquals(msisdn, ((TextView) data.findViewById(R.id.edit_phoneNumber)).getText().toString());

        // line: equipment, plan, ICC and IMEI scanned
        select(data, R.id.spinner_equipment_type, "0");
        select(data, R.id.spinner_equipment_model, "SAM-A14");
        select(data, R.id.spinner_plan, "PRE01");
        // The first scan's code is what the stored request must later hold as the line's icc. The
        // second scan goes through onScanIMEI.
        data.findViewById(R.id.scan_CURP).performClick();
        scan(data, "8952030000000000011");
        data.onScanIMEI(null);
        scan(data, "350937111234562");
        type(data, R.id.edit_msisdnContact, "4321");
        tab(data, "personalTab");

        // personal data: the PC draft brings the name; the second phone and the gender are added
        type(data, R.id.edit_phoneNumber2, "5511112222");
        select(data, R.id.spinner_gender, "0");
        tab(data, "documentationTab");

        // documents: both sides of the identity card, then the form signed on the screen
        data.onCam(null);
        Screens.photo(data);
        data.onCamReverse(null);
        Screens.photo(data);
        // The form's HTML must contain the number that the request is for.
        assertTrue(signForm(screen).contains(msisdn));
        tab(data, "rechargeTab");

        // recharge with the vendor's recharge credentials
        data.findViewById(R.id.checkbox_recharge).performClick();
        select(data, R.id.spinner_amount, "100");
        tab(data, "summaryTab");

        // documentId is read before saving and sending because the uploaded and local file names
        // are built from it.
        String documentId = SessionState.getInstance().catalogBean.documentId;
        data.onSave(null);
        data.onSend(null);
        String message = accept();
        assertTrue(message, message.contains("Tramite enviado correctamente. FolioID: "));
        assertTrue(message, message.contains("Recarga Saldo Satisfactoria"));
        // The folio is cut from the message. For example, "...FolioID: 123\nRecarga..." gives 123.
        // (?s) lets .* cross line breaks, because the recharge text follows on the same message.
        long folio = Long.parseLong(message.replaceAll("(?s).*FolioID: (\\d+).*", "$1"));

        // the server holds the request, its photos and signature; the local files are gone
        for (String file : new String[] {"POR-PRE-" + documentId + ".json", documentId + "_identityCard.jpg",
                documentId + "_identityCardReverse.jpg", documentId + "_portability_sign.jpg"}) {
            // Each file must be in the store under the folio and must no longer be in the
            // portability directory. The JSON, both ID card photos and the signature are checked
            // alike.
            assertNotNull(file, Screens.server().getStore().uploadedFile(folio, file));
            assertFalse(file, new File(PathCache.getInstance().getPortabilityDir(), file).exists());
        }
        JsonObject stored = received("POR-PRE-" + documentId + ".json");
        // A sent request is stored as EN_PROCESO, and its first line carries the ICC from the
        // scan.
        assertEquals("EN_PROCESO", stored.get("stateId").getAsString());
        assertEquals("8952030000000000011", stored.getAsJsonArray("msisdnList").get(0).getAsJsonObject().get("icc").getAsString());
    }

    /** Fills the basic data of a new request on the given menu entry and asks for it. */
    private static <T extends BasicDataActivity> T newRequest(Class<T> screen, String msisdn, String curp) throws Exception {
        // The CURP is typed even when it is empty; tests that check refusals pass "".
        T basic = fromMenu(screen);
        Spinner type = (Spinner) basic.findViewById(R.id.portMobileType);
        // Waits until the type spinner has entries and reads "0" before anything is typed, so
        // onNext runs with the type already set.
        Screens.waitFor(() -> type.getCount() > 0 && "0".equals(SPNvActivity.readSpinnerValue(basic, -1, R.id.portMobileType)));
        type(basic, R.id.portMobileNumber, msisdn);
        type(basic, R.id.portClientIdentityNumber, curp);
        // onNext may toast, show a dialog or start the next screen. Callers look for whichever one
        // they expect.
        basic.onNext(null);
        return basic;
    }

    /** Accepts the landline notice and the alert that follows it. */
    private static void acceptLandline() throws Exception {
        // The landline notice is a plain dialog with a landlineAccept button, not an alert, so it
        // is found through ShadowDialog. The alert that follows it goes to accept.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.landlineAccept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.landlineAccept).performClick();
        accept();
    }

    /** A new request with a CURP, on its line tab with equipment type 2 and the plan chosen. */
    private static ActivityController<CommercialDataActivity> lineTab(String msisdn, String plan) throws Exception {
        // Always uses the same CURP. The landline notice is accepted before the commercial screen
        // is built from the Intent that the basic screen started.
        BasicDataActivity basic = newRequest(BasicDataActivity.class, msisdn, "PEXJ850312HDFRRN09");
        acceptLandline();
        ActivityController<CommercialDataActivity> data = Robolectric.buildActivity(CommercialDataActivity.class, next(basic)).setup();
        select(data.get(), R.id.spinner_equipment_type, "2");
        select(data.get(), R.id.spinner_plan, plan);
        return data;
    }

    private static String toast() throws Exception {
        // ShadowToast keeps the latest text until it is reset, so a test expecting a second toast
        // calls ShadowToast.reset between the two.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNumberAlreadyInProcessOrWithoutCoverageIsRefused() throws Exception {
        issueNip("5512347799");
        // A request for the same number and vendor is uploaded straight to the store. The upload
        // must answer with a text starting SUCCESS:, so that the server already holds this number
        // in process.
        HashMap<String, byte[]> files = new HashMap<>();
        files.put("POR-PRE-1.json", "{\"prepaidPortability\":{\"vendor\":{\"username\":\"vend01\",\"di\":\"D100\"},\"msisdnList\":[{\"msisdn\":\"5512347799\"}]}}"
                .getBytes("UTF-8"));
        assertTrue(Screens.server().getStore().upload(new HashMap<>(), files).startsWith("SUCCESS:"));

        BasicDataActivity basic = newRequest(BasicDataActivity.class, "5512347799", "");
        // The refusal comes as a toast, and no next screen is started.
        assertEquals("Ya existe un tramite en curso con ese el msisdn 5512347799", toast());
        assertNull(shadowOf(basic).getNextStartedActivity());

        ShadowToast.reset();
        // The same screen is reused with a second number to reach the coverage check.
        type(basic, R.id.portMobileNumber, "8127771234");
        basic.onNext(null);
        assertEquals("MSISDN sin cobertura: 8127771234", toast());
        assertNull(shadowOf(basic).getNextStartedActivity());
    }

    @Test
    public void aWrongIccIsNotBlockedAndTheCorrectedOneIs() throws Exception {
        // After onNext this entry shows an alert and then opens BlockedICCActivity, with the
        // number filled in.
        BasicDataOnixActivity basic = newRequest(BasicDataOnixActivity.class, "5512347701", "");
        accept();
        BlockedICCActivity block = open(BlockedICCActivity.class, next(basic));
        assertEquals("5512347701", ((EditText) block.findViewById(R.id.ICCNumber)).getText().toString());
        // For a code that is not in inventory, Reserve writes its message into blockMessage and
        // Continue stays hidden.
        type(block, R.id.editTextI, "8952030000000000999");
        block.findViewById(R.id.ICCReserve).performClick();
        EditText message = (EditText) block.findViewById(R.id.blockMessage);
        Screens.waitFor(() -> message.getText().length() > 0);
        assertEquals("El ICC no existe en el inventario", message.getText().toString());
        assertEquals(View.GONE, block.findViewById(R.id.ICCContinue).getVisibility());

        // Update with a code that exists blocks it. Only then does Continue open the data screen,
        // which carries both the number and the ICC.
        type(block, R.id.editTextI, "8952030000000000037");
        block.findViewById(R.id.ICCUpdate).performClick();
        Screens.waitFor(() -> "Bloqueo realizado".equals(message.getText().toString()));
        block.findViewById(R.id.ICCContinue).performClick();
        CommercialDataActivity data = open(CommercialDataActivity.class, next(block));
        assertEquals("5512347701", ((TextView) data.findViewById(R.id.edit_phoneNumber)).getText().toString());
        assertEquals("8952030000000000037", ((TextView) data.findViewById(R.id.edit_icc)).getText().toString());
    }

    @Test
    public void withoutASignedInUserTheRequestFormCloses() throws Exception {
        // With no user in the session, BasicDataActivity finishes during setup.
        SessionState.getInstance().userBean = null;
        assertTrue(Robolectric.buildActivity(BasicDataActivity.class).setup().get().isFinishing());
    }

    @Test
    public void theIccBlockOpensWithoutAnOrderInTheSession() throws Exception {
        Screens.signIn("vend01", "Temm2024");
        // catalogBean is cleared after sign-in, so the ICC screen opens with no order and its
        // number field stays empty.
        SessionState.getInstance().catalogBean = null;
        BlockedICCActivity block = Robolectric.buildActivity(BlockedICCActivity.class).setup().get();
        assertEquals("", ((EditText) block.findViewById(R.id.ICCNumber)).getText().toString());
    }

    @Test
    public void aDnChangeReservesTheDsaAndKeepsItsTemporaryNumber() throws Exception {
        BasicDataDnChangeActivity basic = newRequest(BasicDataDnChangeActivity.class, "5512349911", "");
        acceptLandline();
        DSAReserveActivity dsa = open(DSAReserveActivity.class, next(basic));
        type(dsa, R.id.editTextIcc, "8952030000000000420");
        dsa.findViewById(R.id.buttonNext).performClick();
        EditText status = (EditText) dsa.findViewById(R.id.editTextStatus);
        // Next on the DSA screen starts the reservation. While it is in process, Reserve is
        // visible and Update is hidden.
        Screens.waitFor(() -> "Procesando Reserva".equals(status.getText().toString()));
        // in process: "Actualizar" is offered, "Continuar" only once the reservation is done
        assertEquals(View.VISIBLE, dsa.findViewById(R.id.buttonReserve).getVisibility());
        assertEquals(View.GONE, dsa.findViewById(R.id.buttonUpdate).getVisibility());
        // Reserve is pressed again after one second, and the status must then read that the
        // reservation is done.
        Thread.sleep(1000);
        dsa.findViewById(R.id.buttonReserve).performClick();
        Screens.waitFor(() -> "Reserva realizada".equals(status.getText().toString()));
        String temporary = ((EditText) dsa.findViewById(R.id.editTextMsisdnTemp)).getText().toString();
        assertTrue(temporary, temporary.startsWith("5599"));

        // Update opens the data screen, which must carry the ICC that was typed.
        dsa.findViewById(R.id.buttonUpdate).performClick();
        CommercialDataActivity data = open(CommercialDataActivity.class, next(dsa));
        assertEquals("8952030000000000420", ((TextView) data.findViewById(R.id.edit_icc)).getText().toString());
        // The record saved under the documentId must hold the temporary number and the IMSI that
        // the DSA screen showed.
        PrepaidPortabilityRequest saved = (PrepaidPortabilityRequest) PathCache.findRecord(ApiGateway.PREFIX_POR_PRE,
                SessionState.getInstance().catalogBean.documentId);
        assertEquals(temporary, saved.msisdnTemp);
        assertEquals(((EditText) dsa.findViewById(R.id.editTextImsi)).getText().toString(), saved.imsi);
    }

    @Test
    public void aCurpOnThePersonalTabDeletesOnlyTheIdentityCardPhotosNotTheSignedForm() throws Exception {
        ActivityController<CommercialDataActivity> screen = lineTab("5512347704", "PRE01");
        CommercialDataActivity data = screen.get();
        type(data, R.id.edit_msisdnContact, "4321");
        tab(data, "personalTab");
        data.onCam(null);
        Screens.photo(data);
        data.onCamReverse(null);
        Screens.photo(data);
        signForm(screen);
        data.onSave(null);
        PrepaidPortabilityRequest saved = (PrepaidPortabilityRequest) PathCache.findRecord(ApiGateway.PREFIX_POR_PRE,
                SessionState.getInstance().catalogBean.documentId);
        File dir = new File(PathCache.getInstance().getPortabilityDir());
        // resolvePath maps the keys ICARD, ICARD_REV and JSON_DATA to file names inside the
        // portability directory. The signature's name is built from documentId.
        File front = new File(dir, saved.resolvePath("ICARD"));
        File back = new File(dir, saved.resolvePath("ICARD_REV"));
        File signed = new File(dir, saved.documentId + "_portability_sign.jpg");
        assertTrue(front.exists() && back.exists() && signed.exists());

        // After a CURP is typed and the screen moves forward, the two ID card photos are deleted
        // in the background, hence the waitFor. The JSON and the signed form must stay.
        type(data, R.id.edit_CURP, "PEXJ850312HDFRRN09");
        data.onForward(null);
        Screens.waitFor(() -> !front.exists() && !back.exists());
        assertTrue(new File(dir, saved.resolvePath("JSON_DATA")).exists());
        assertTrue("the signed form is kept", signed.exists());
    }

    @Test
    public void theDataScreenTurnsWithTheDeviceAndShowsItsDocumentsAgain() throws Exception {
        ActivityController<CommercialDataActivity> data = lineTab("5512347710", "PRE01");
        // recreate runs the whole destroy-and-create cycle, as a rotation does. The document panel
        // must hold its preview grid again afterwards.
        data.recreate();
        assertNotNull(data.get().findViewById(R.id.doc_panel).findViewById(R.id.previewGridview));
    }

    @Test
    public void aRequiredFieldLeftEmptyKeepsTheLineTab() throws Exception {
        CommercialDataActivity data = lineTab("5512347702", "PRE01").get();
        // The contact field is left empty, so onForward sets the required-field error, possibly
        // later, and the tab stays on lineTab.
        data.onForward(null);
        EditText contact = (EditText) data.findViewById(R.id.edit_msisdnContact);
        Screens.waitFor(() -> contact.getError() != null);
        assertEquals(data.getString(R.string.error_field_required), contact.getError().toString());
        assertEquals("lineTab", ((TabHost) data.findViewById(R.id.tabhost)).getCurrentTabTag());
    }

    /** Types into the personal-data field that the layout labels so. */
    private static void typeAt(Activity screen, String label, String text) {
        // Walks the personal form's children. A child that is not an EditText, whose text equals
        // the label, is followed by its EditText, which gets the text. The loop stops one child
        // short of the end so that i + 1 stays in range. Every non-EditText child it reaches must
        // be a TextView, or the cast fails.
        ViewGroup form = (ViewGroup) screen.findViewById(R.id.form_personal_tab);
        for (int i = 0; i < form.getChildCount() - 1; i++) {
            if (!(form.getChildAt(i) instanceof EditText) && label.equals(((TextView) form.getChildAt(i)).getText().toString())) {
                ((EditText) form.getChildAt(i + 1)).setText(text);
                return;
            }
        }
        throw new AssertionError("no field labelled " + label);
    }

    /** The stored request that the server got in the upload of that file. */
    private static JsonObject received(String file) throws Exception {
        // getRequestData takes three strings. D100 and 1001 are passed as given, and the third is
        // the folio that PostpaidRequestTest.uploaded finds for the file.
        JsonArray query = new JsonArray();
        query.add("D100");
        query.add("1001");
        query.add(String.valueOf(PostpaidRequestTest.uploaded(file)));
        return Screens.server().getStore().call("getRequestData", query).getAsJsonObject();
    }

    /** The line tab's contact number, then the personal tab with the holder's names, two phones and the gender; ends on
     *  the documents. */
    private static void holder(CommercialDataActivity data, String name, String surname1, String surname2, String gender) throws Exception {
        // Ends on the documentation tab. Both phone fields and the gender are set by id, and the
        // names are set by their labels.
        type(data, R.id.edit_msisdnContact, "4321");
        tab(data, "personalTab");
        typeAt(data, "Nombre", name);
        typeAt(data, "Primer apellido", surname1);
        typeAt(data, "Segundo apellido", surname2);
        type(data, R.id.edit_phoneNumber1, "5511112222");
        type(data, R.id.edit_phoneNumber2, "5511113333");
        select(data, R.id.spinner_gender, gender);
        tab(data, "documentationTab");
    }

    @Test
    public void choicesAndNamesReachTheServerAfterTheFormScreenAndAnteriorWalksBack() throws Exception {
        issueNip("5512347706");
        ActivityController<CommercialDataActivity> screen = lineTab("5512347706", "PRE02");
        CommercialDataActivity data = screen.get();
        data.findViewById(R.id.scan_CURP).performClick();
        scan(data, "8952030000000000011");
        holder(data, "Andrea", "Gomez", "Ruiz", "0");
        signForm(screen);
        tab(data, "rechargeTab");
        tab(data, "summaryTab");

        // onBackward steps back one tab at a time from summary: recharge, then documentation, then
        // personal. The tag is checked right after each call.
        TabHost tabs = (TabHost) data.findViewById(R.id.tabhost);
        for (String earlier : new String[] {"rechargeTab", "documentationTab", "personalTab"}) {
            data.onBackward(null);
            assertEquals(earlier, tabs.getCurrentTabTag());
        }
        // The test moves forward again to summary, so the send runs only after the walk back.
        tab(data, "documentationTab");
        tab(data, "rechargeTab");
        tab(data, "summaryTab");
        String documentId = SessionState.getInstance().catalogBean.documentId;
        data.onSend(null);
        String message = accept();
        assertTrue(message, message.startsWith("Tramite enviado correctamente. FolioID: "));

        JsonObject stored = received("POR-PRE-" + documentId + ".json");
        JsonObject line = stored.getAsJsonArray("msisdnList").get(0).getAsJsonObject();
        // The plan, the type and the equipment code are joined with spaces. The names were typed
        // in mixed case and must arrive upper-cased.
        assertEquals("PRE02 2 SIM-4G", line.get("commercialPlan").getAsString() + " " + line.get("equipmentType").getAsString()
                + " " + line.get("equipmentCode").getAsString());
        JsonObject personal = stored.getAsJsonObject("personalData");
        assertEquals("0 ANDREA GOMEZ RUIZ", personal.get("sex").getAsString() + " " + personal.get("name").getAsString() + " "
                + personal.get("surname1").getAsString() + " " + personal.get("surname2").getAsString());
    }

    /** A new Onix request with a CURP, its ICC blocked, on its line tab with equipment type 2 and the plan chosen. */
    private static ActivityController<CommercialDataActivity> onixLineTab(Class<? extends BasicDataActivity> screen, String msisdn,
            String icc, String plan) throws Exception {
        BasicDataActivity basic = newRequest(screen, msisdn, "PEXJ850312HDFRRN09");
        accept();
        BlockedICCActivity block = open(BlockedICCActivity.class, next(basic));
        type(block, R.id.editTextI, icc);
        block.findViewById(R.id.ICCReserve).performClick();
        // Continue only becomes visible after the reservation succeeds, so the wait is on its
        // visibility.
        Screens.waitFor(() -> block.findViewById(R.id.ICCContinue).getVisibility() == View.VISIBLE);
        block.findViewById(R.id.ICCContinue).performClick();
        ActivityController<CommercialDataActivity> data = Robolectric.buildActivity(CommercialDataActivity.class, next(block)).setup();
        select(data.get(), R.id.spinner_equipment_type, "2");
        select(data.get(), R.id.spinner_plan, plan);
        return data;
    }

    @Test
    public void aSavedRequestReopenedFromThePendingListIsSentWithItsPlan() throws Exception {
        // The request is only saved here. It is then reopened from the pending list by its
        // documentId and sent from the detail screen.
        onixLineTab(BasicDataOnixActivity.class, "5512347707", "8952030000000000045", "PRE02").get().onSave(null);
        String documentId = SessionState.getInstance().catalogBean.documentId;

        PendingRequestDetailActivity detail = PendingRequestListActivityTest.detail(PostpaidRequestTest.signIn(), documentId);
        detail.onSend(null);
        // A send from the pending detail answers without a folio.
        assertEquals("Tramite enviado correctamente", accept());
        JsonObject line = received("POR-PRE-" + documentId + ".json").getAsJsonArray("msisdnList").get(0).getAsJsonObject();
        assertEquals("PRE02", line.get("commercialPlan").getAsString());
    }

    @Test
    public void onixRequestsWhoseHolderTheCurpNamesAreInProcess() throws Exception {
        // Each entry screen gets its own number and ICC, so that the two requests do not meet as
        // one already in process.
        String[][] requests = {{"5512347708", "8952030000000000052"}, {"5512347709", "8952030000000000060"}};
        for (Class<? extends BasicDataActivity> screen : Arrays.asList(BasicDataOnixActivity.class, BasicDataOnixTransientDnActivity.class)) {
            // Index 0 is for BasicDataOnixActivity and index 1 is for
            // BasicDataOnixTransientDnActivity.
            String[] request = requests[screen == BasicDataOnixActivity.class ? 0 : 1];
            ActivityController<CommercialDataActivity> form = onixLineTab(screen, request[0], request[1], "PRE01");
            CommercialDataActivity data = form.get();
            holder(data, "Javier", "Perez", "Xolalpa", "1");
            signForm(form);
            // On these requests a single forward from the documents must land on the summary tab.
            tab(data, "summaryTab");
            String documentId = SessionState.getInstance().catalogBean.documentId;
            data.onSend(null);
            String message = accept();
            assertTrue(message, message.startsWith("Tramite enviado correctamente a ONIX.\nFolioID: "));
            // The screen's simple name is the assertion message, so a failure shows which entry it
            // came from.
            assertEquals(screen.getSimpleName(), "EN_PROCESO", received("POR-PRE-" + documentId + ".json").get("stateId").getAsString());
        }
    }
}
