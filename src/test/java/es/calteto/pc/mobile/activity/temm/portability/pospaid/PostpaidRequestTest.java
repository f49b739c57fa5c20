/*
 * Drives the postpaid portability request through Robolectric one screen at a time. Sign-in yields
 * the menu. basicData enters the line numbers and holder, and linesData fills each line's tab. The
 * commercial-data helpers then fill the personal and economic tabs, take the four photos and sign
 * the form. Each helper gets its screen from the one before through Screens.next, so they must run
 * in this order within one session. The steps share state through SessionState's catalogBean and
 * through the request file in the portability directory, which tests read back, clear or reload by
 * id. Validation tests rely on tab() returning the tab actually shown.
 */
package es.calteto.pc.mobile.activity.temm.portability.pospaid;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.CameraSaveImageActivity;
import es.calteto.pc.mobile.activity.SignActivity;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import unnamed.CurpUtils;
import unnamed.Option;
import unnamed.PathCache;

import static es.calteto.pc.mobile.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the postpaid multi-line request, from the menu to the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostpaidRequestTest.RealTabHost.class, PostpaidRequestTest.RealTabSpec.class})
public class PostpaidRequestTest {

    /** Robolectric's TabHost shadow builds a factory's tab content at once; these let the framework's own TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Listed in @Config next to RealTabHost, so TabSpec also runs without Robolectric's default
    // shadow behaviour.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Fits model SAM-A14. The first line uses it, the upload check looks for it in the JSON, and
    // the mismatch test pairs it with MOT-E13 to get a refusal.
    static final String IMEI_SAM_A14 = "350937111234562";

    /** The device has a back camera. */
    @Before
    public void cameraPresent() throws Exception {
        // Called before any screen starts. The tests later read this same server's store to check
        // what was uploaded.
        Screens.server();
        // The camera screens in photo() need the camera feature flag and a camera id 0 that faces
        // back.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    // ------------------------------------------------------------------ steps

    /** Launcher, sign-in, menu; returns the menu. */
    public static MenuActivityTEMM signIn() throws Exception {
        // launch() returns the launcher, which is cast to the login screen. next then waits for
        // the menu that a successful sign-in starts.
        return next(Screens.logIn((LoginActivityTEMM) Screens.launch(), "vend01", "Temm2024"), MenuActivityTEMM.class);
    }

    /** Lets layout and item-selection callbacks run. */
    public static void settle() {
        // Advances the main looper by 200 ms of simulated time. This runs posted callbacks and any
        // delayed ones that fall due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // Selects the item in the Spinner whose Option code equals code. It polls through
    // Screens.waitFor because the adapter may still be null or not yet filled. Items that are not
    // Option are skipped. The position lives in a one-element array so the lambda can write it.
    static void choose(View parent, int id, String code) throws Exception {
        Spinner spinner = (Spinner) parent.findViewById(id);
        int[] position = {-1};
        Screens.waitFor(() -> {
            settle();
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                Object item = spinner.getAdapter().getItem(i);
                if (item instanceof Option && code.equals(((Option) item).code)) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Settling after the selection lets the item-selection listeners run before a later choice
        // depends on them, for example state before delegation in address().
        spinner.setSelection(position[0]);
        settle();
    }

    // Sets the text directly, with no key events and no focus change.
    static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    // Uses the decor view so that findViewById searches the whole window.
    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Asks for the next tab; waits (at most 5 s) until the screen shows it, and returns the tab it shows. */
    static String tab(Activity activity, int tabHostId, String tag) throws Exception {
        TabHost host = (TabHost) activity.findViewById(tabHostId);
        host.setCurrentTabByTag(tag);
        // Polls against the wall clock, settling and sleeping 20 ms each round. It stops early
        // once the tab tag matches.
        for (long end = System.currentTimeMillis() + 5000; !tag.equals(host.getCurrentTabTag()) && System.currentTimeMillis() < end; ) {
            settle();
            Thread.sleep(20);
        }
        settle();
        // Returns the tag actually shown, not the one asked for. When validation refuses the
        // switch, the previous tag comes back, for example "lineTab0" when "optionTab" is
        // requested with a bad IMEI.
        return host.getCurrentTabTag();
    }

    /** Basic data: line type, two numbers, holder CURP -> the lines screen. */
    public static LinesDataActivity basicData(MenuActivityTEMM menu, String... numbers) throws Exception {
        BasicDataActivity basic = (BasicDataActivity) Screens.open(menu, BasicDataActivity.class);
        // Operator code "2" is chosen first, before the lines dialog is opened.
        choose(screen(basic), R.id.operator, "2");
        basic.findViewById(R.id.buttonLines).performClick();
        Dialog lines = ShadowDialog.getLatestDialog();
        for (String number : numbers) {
            // Each number is typed into the dialog's line field and confirmed with next. After the
            // last number, the previous button is pressed once.
            type(lines.getWindow().getDecorView(), R.id.line, number);
            lines.findViewById(R.id.next_button_dialog).performClick();
        }
        lines.findViewById(R.id.prev_button_dialog).performClick();
        // A freshly generated CURP keeps the holder from matching an existing client. A known
        // client would open the client-choice dialog, as shown in
        // aHolderChangedAfterLeavingTheClientChoiceGetsANewRequest.
        type(screen(basic), R.id.holder_curp, CurpUtils.generateTestCurp());
        // Calls the handler directly with a null view. next then waits for the lines screen.
        basic.onNext(null);
        return (LinesDataActivity) next(basic, LinesDataActivity.class);
    }

    static void fillLine(LinesDataActivity lines, int index, String equipmentType, String model, String imei, String icc)
            throws Exception {
        View line = lines.findViewById(index);
        choose(line, R.id.lines_equipment_type, equipmentType);
        if (model != null) {
            choose(line, R.id.spinner_equipment_model, model);
            type(line, R.id.id_campo_imei, imei);
        }
        choose(line, R.id.lines_modality, "2");
        choose(line, R.id.lines_commercial_plan, "PP300");
        // The ICC is typed into the id_campo_email field.
        type(line, R.id.id_campo_email, icc);
    }

    static void linesBasicTab(LinesDataActivity lines) throws Exception {
        choose(screen(lines), R.id.lines_term, "12");
        choose(screen(lines), R.id.lines_cycle, "01");
        choose(screen(lines), R.id.id_campo_select_opciones, "MAT-SIM-4G");
        // Reaching lineTab0 shows that the basic tab's term, cycle and option were accepted.
        assertEquals("lineTab0", tab(lines, R.id.lines_tabhost, "lineTab0"));
    }

    /** Lines: period, cycle, operator; a phone with its IMEI on the first line, no device on the second. */
    static CommercialDataActivity linesData(LinesDataActivity lines) throws Exception {
        linesBasicTab(lines);
        fillLine(lines, 0, "0", "SAM-A14", IMEI_SAM_A14, "8952010000000000010");
        assertEquals("lineTab1", tab(lines, R.id.lines_tabhost, "lineTab1"));
        fillLine(lines, 1, "1", null, null, "8952010000000000028");
        assertEquals("optionTab", tab(lines, R.id.lines_tabhost, "optionTab"));
        lines.onNext(null);
        return (CommercialDataActivity) next(lines, CommercialDataActivity.class);
    }

    // Each address layout has its own ids for the floor, door and town fields, so they are passed
    // in. The state, delegation, city and neighborhood spinners share ids and are chosen in
    // dependency order.
    static void address(View layout, int floor, int door, int town, String neighborhood) throws Exception {
        choose(layout, R.id.stateSpinner, "09");
        choose(layout, R.id.delegationSpinner, "014");
        choose(layout, R.id.cityLabel, "01");
        choose(layout, R.id.neighborhoodLabel, neighborhood);
        type(layout, floor, "Insurgentes Sur");
        type(layout, door, "1602");
        type(layout, town, "03100");
    }

    static void personalTab(CommercialDataActivity commercial) throws Exception {
        View person = commercial.findViewById(R.id.personLayout);
        type(person, R.id.nameField, "Ana");
        type(person, R.id.surname1Field, "Garcia");
        type(person, R.id.surname2Field, "Lopez");
        type(person, R.id.mainPhoneField, "5587654321");
        type(person, R.id.alternatePhoneField, "5587654322");
        choose(person, R.id.sexSpinner, "0");
        // The billing address uses neighborhood "03020" and the other two use "03100", so the
        // three addresses are not all identical.
        address(commercial.findViewById(R.id.personalAddressLayout), R.id.floorField, R.id.doorField, R.id.townField, "03100");
        address(commercial.findViewById(R.id.billingAddressLayout), R.id.billingFloorField, R.id.billingDoorField,
                R.id.billingTownField, "03020");
        address(commercial.findViewById(R.id.shippingAddressLayout), R.id.shippingFloorField, R.id.shippingDoorField,
                R.id.shippingTownField, "03100");
    }

    // Payment "3" uses the CLABE bank, name and 18-digit CLABE.
    // aBadClabeOrCardNumberKeepsThePaymentTab shows that a 17-digit CLABE is refused.
    static void economicTab(CommercialDataActivity commercial) throws Exception {
        View screen = screen(commercial);
        choose(screen, R.id.nationalitySpinner, "MEX");
        choose(screen, R.id.marstatusSpinner, "S");
        choose(screen, R.id.saleModalitySpinner, "2");
        choose(screen, R.id.paymentSpinner, "3");
        choose(screen, R.id.clabeBankSpinner, "012");
        type(screen, R.id.clabeNameField, "Ana Garcia Lopez");
        type(screen, R.id.clabeLabel, "012180001234567891");
    }

    /** A photo screen: the camera shadow hands over a picture, which is saved. */
    static void photo(CommercialDataActivity commercial, Class<? extends CameraSaveImageActivity> type)
            throws Exception {
        // The camera activity of the given type is the one the preceding on*Doc call started from
        // the commercial screen.
        CameraSaveImageActivity camera = (CameraSaveImageActivity) next(commercial, type);
        // The device's preview surface comes up, and the camera focuses when asked: Robolectric does neither by itself.
        android.view.ViewGroup frame = (android.view.ViewGroup) camera.findViewById(R.id.camera_preview);
        // Assumes the preview SurfaceView is the first child of camera_preview.
        SurfaceView preview = (SurfaceView) frame.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.button_capture_img).performClick();
        // Reads CameraSaveImageActivity's private mCamera by reflection, so the field name must
        // stay in step with that class.
        java.lang.reflect.Field field = CameraSaveImageActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera device = (Camera) field.get(camera);
        // The focus callback runs only if the capture asked for autofocus, and it reports success.
        if (shadowOf(device).hasRequestedAutoFocus()) {
            shadowOf(device).invokeAutoFocusCallback(true, device);
        }
        settle();
        // The save button becoming visible is the sign that a picture arrived. Saving must then
        // finish the activity so control returns to the commercial screen.
        assertTrue("the camera took no picture", camera.findViewById(R.id.button_save_img).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.button_save_img).performClick();
        settle();
        assertTrue(camera.isFinishing());
    }

    /** The form, signed on the signature screen. */
    static void signForm(CommercialDataActivity commercial) throws Exception {
        // onPortabilityDoc opens the form. A long press on its WebView opens the signature screen.
        commercial.onPortabilityDoc(null);
        PortabilityFormActivity form = (PortabilityFormActivity) next(commercial, PortabilityFormActivity.class);
        // Robolectric's WebView hands a long press to no listener; the form's own listener gets it as on a device.
        WebView web = (WebView) form.findViewById(R.id.webview);
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        SignActivity sign = (SignActivity) next(form, SignActivity.class);
        View pad = sign.findViewById(R.id.imgSign);
        long t = SystemClock.uptimeMillis();
        // Draws one stroke: down at (40,40), move to (120,90), up at (200,60), 10 ms apart. The
        // upload test later expects the signature image with suffix _portability_sign.jpg.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
        // Back from the signature screen and then from the form returns to the commercial screen.
        sign.onBackPressed();
        form.onBackPressed();
    }

    // ------------------------------------------------------------------ tests

    /** Basic data, lines, all tabs of the commercial data with every photo and the signed form; ends on the last tab. */
    public static CommercialDataActivity completeRequest(MenuActivityTEMM menu, String... numbers) throws Exception {
        CommercialDataActivity commercial = linesData(basicData(menu, numbers));
        personalTab(commercial);
        assertEquals("economicTab", tab(commercial, R.id.tabhost, "economicTab"));
        // the first line's phone at its price under the line's plan, from the server
        View prices = commercial.findViewById(R.id.resourcesTable);
        // The view with id 0 inside resourcesTable is the first line's price cell. Comparing it
        // with formatCurrency's output checks the number without hard-coding the currency format.
        assertEquals(unnamed.ResponseParser.formatCurrency(379900L), ((android.widget.TextView) prices.findViewById(0)).getText().toString());
        economicTab(commercial);
        assertEquals("documentationTab", tab(commercial, R.id.tabhost, "documentationTab"));
        // Each document button is followed by the photo screen it opens: bill, identification,
        // receipt, contract.
        commercial.onBillDoc(null);
        photo(commercial, BillActivity.class);
        commercial.onIdentificationDoc(null);
        photo(commercial, IdentityCardActivity.class);
        commercial.onReceiptDoc(null);
        photo(commercial, ReceiptActivity.class);
        commercial.onContractDoc(null);
        photo(commercial, ContractFormActivity.class);
        signForm(commercial);
        // optionTab is only reachable once the documentation tab accepts the photos and the signed
        // form.
        assertEquals("optionTab", tab(commercial, R.id.tabhost, "optionTab"));
        return commercial;
    }

    @Test
    public void postpaidRequestFromTheMenuIsUploadedAndLeadsBackToTheMenu() throws Exception {
        MenuActivityTEMM start = signIn();
        CommercialDataActivity commercial = completeRequest(start, "5512345678", "5521234567");
        File portability = new File(PathCache.getInstance().getPortabilityDir());
        // The session's request documentId names the local file POR-POS-<id>.json and the uploaded
        // images <id>_*.jpg.
        String id = ((unnamed.PortabilityRequest) unnamed.SessionState.getInstance().catalogBean).documentId;
        assertTrue("saved at the first step", new File(portability, "POR-POS-" + id + ".json").exists());

        commercial.onSend(null);
        MenuActivityTEMM menu = (MenuActivityTEMM) next(commercial, MenuActivityTEMM.class);
        assertNotNull(menu);
        assertEquals("Tramites enviados correctamente", ShadowToast.getTextOfLatestToast());
        // After a successful send the local file is gone, and the upload holds it instead.
        assertFalse(new File(portability, "POR-POS-" + id + ".json").exists());
        long request = uploaded("POR-POS-" + id + ".json");
        String json = new String(java.nio.file.Files.readAllBytes(
                Screens.server().getStore().uploadedFile(request, "POR-POS-" + id + ".json").toPath()), "UTF-8");
        // Both lines' ICCs and the first line's IMEI must appear in the uploaded request JSON.
        assertTrue(json, json.contains("8952010000000000010") && json.contains(IMEI_SAM_A14)
                && json.contains("8952010000000000028"));
        for (String page : new String[] {"_portability_sign.jpg", "_bill.jpg", "_identityCard.jpg", "_receipt.jpg", "_contract.jpg"}) {
            assertNotNull(page, Screens.server().getStore().uploadedFile(request, id + page));
        }
    }

    @Test
    public void aLineWhoseImeiDoesNotFitTheModelKeepsItsTab() throws Exception {
        LinesDataActivity lines = basicData(signIn(), "5512340001");
        linesBasicTab(lines);
        // MOT-E13 is paired with the SAM-A14 IMEI, so the line fails validation.
        fillLine(lines, 0, "0", "MOT-E13", IMEI_SAM_A14, "8952010000000000010");
        // Asking for optionTab leaves lineTab0 in place. The IMEI field then carries the
        // imei_model_invalid error.
        assertEquals("lineTab0", tab(lines, R.id.lines_tabhost, "optionTab"));
        EditText imei = (EditText) lines.findViewById(0).findViewById(R.id.id_campo_imei);
        assertEquals(lines.getString(R.string.imei_model_invalid), String.valueOf(imei.getError()));

        // Only the model changes. The IMEI already typed now fits, and the tab switch succeeds.
        choose(lines.findViewById(0), R.id.spinner_equipment_model, "SAM-A14");
        assertEquals("optionTab", tab(lines, R.id.lines_tabhost, "optionTab"));
    }

    @Test
    public void aSavedRequestIsTakenUpAgainByItsLocalId() throws Exception {
        MenuActivityTEMM menu = signIn();
        // basicData already writes the request locally. Clearing catalogBean afterwards leaves the
        // saved file as the only source for reloading it.
        basicData(menu, "5512340005", "5521230005");
        String id = unnamed.SessionState.getInstance().catalogBean.documentId;
        unnamed.SessionState.getInstance().catalogBean = null;

        BasicDataActivity basic = (BasicDataActivity) Screens.open(menu, BasicDataActivity.class);
        // Typing the local id into request_id and pressing next loads that saved request.
        type(screen(basic), R.id.request_id, id);
        basic.onNext(null);
        next(basic, LinesDataActivity.class);
        unnamed.PortabilityRequest request = (unnamed.PortabilityRequest) unnamed.SessionState.getInstance().catalogBean;
        assertEquals(id, request.documentId);
        // The second line's MSISDN survives the reload at index 1.
        assertEquals("5521230005", request.lines.get(1).msisdn);
    }

    @Test
    public void aHolderChangedAfterLeavingTheClientChoiceGetsANewRequest() throws Exception {
        MenuActivityTEMM menu = signIn();
        String client = CurpUtils.generateTestCurp();
        // Registers a prepaid line under this CURP, so the holder counts as an existing client.
        Screens.sendPrepaid("5512340006", "Juan", client, "8952010000000000036", "PRE01", true);
        BasicDataActivity basic = (BasicDataActivity) Screens.open(menu, BasicDataActivity.class);
        choose(screen(basic), R.id.operator, "2");
        basic.findViewById(R.id.buttonLines).performClick();
        Dialog lines = ShadowDialog.getLatestDialog();
        type(lines.getWindow().getDecorView(), R.id.line, "5512340007");
        lines.findViewById(R.id.next_button_dialog).performClick();
        lines.findViewById(R.id.prev_button_dialog).performClick();
        type(screen(basic), R.id.holder_curp, client);
        basic.onNext(null);
        // the holder is already a client: the choice of client opens, and the user leaves it with Back
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != lines && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().onBackPressed();

        String holder = CurpUtils.generateTestCurp();
        type(screen(basic), R.id.holder_curp, holder);
        // A new CURP after leaving the choice must produce a request whose holder is that new
        // CURP.
        basic.onNext(null);
        next(basic, LinesDataActivity.class);
        assertEquals(holder, unnamed.SessionState.getInstance().catalogBean.personalData.curp);
    }

    @Test
    public void withoutARequestInTheSessionTheTabsStayUsable() throws Exception {
        signIn();
        // Only the session from signIn remains. With catalogBean null, the commercial screen is
        // built directly.
        unnamed.SessionState.getInstance().catalogBean = null;
        CommercialDataActivity commercial = org.robolectric.Robolectric.buildActivity(CommercialDataActivity.class).setup().get();
        // The screen must not fail. Switching away from personalTab is refused, so personalTab
        // stays.
        assertEquals("personalTab", tab(commercial, R.id.tabhost, "economicTab"));
    }

    @Test
    public void aMissingAddressFieldKeepsThePersonalTab() throws Exception {
        CommercialDataActivity commercial = linesData(basicData(signIn(), "5512340002", "5521230002"));
        personalTab(commercial);
        EditText door = (EditText) commercial.findViewById(R.id.billingDoorField);
        // Clearing the billing door after a complete personal tab keeps personalTab and sets
        // error_field_required on that field.
        door.setText("");
        assertEquals("personalTab", tab(commercial, R.id.tabhost, "economicTab"));
        assertEquals(commercial.getString(R.string.error_field_required), String.valueOf(door.getError()));
    }

    @Test
    public void aBadClabeOrCardNumberKeepsThePaymentTab() throws Exception {
        CommercialDataActivity commercial = linesData(basicData(signIn(), "5512340003", "5521230003"));
        personalTab(commercial);
        assertEquals("economicTab", tab(commercial, R.id.tabhost, "economicTab"));
        economicTab(commercial);
        EditText clabe = (EditText) commercial.findViewById(R.id.clabeLabel);
        // Seventeen digits, one short of the earlier CLABE, is refused with error_field_notValid.
        clabe.setText("01218000123456789");
        assertEquals("economicTab", tab(commercial, R.id.tabhost, "documentationTab"));
        assertEquals(commercial.getString(R.string.error_field_notValid), String.valueOf(clabe.getError()));

        View screen = screen(commercial);
        // Payment "4" switches to card data. The card's bank, type, issuer, periods and expiry are
        // filled before the number.
        choose(screen, R.id.paymentSpinner, "4");
        choose(screen, R.id.cardBankSpinner, "012");
        choose(screen, R.id.cardTypeSpinner, "6");
        choose(screen, R.id.cardIssuerSpinner, "V");
        type(screen, R.id.cardPeriodsField, "12");
        type(screen, R.id.cardExpiryField, "122035");
        EditText card = (EditText) commercial.findViewById(R.id.cardNumberField);
        // Dashes make the number non-numeric, so it gets error_field_numeric.
        card.setText("4152-3133-1234-5678");
        assertEquals("economicTab", tab(commercial, R.id.tabhost, "documentationTab"));
        assertEquals(commercial.getString(R.string.error_field_numeric), String.valueOf(card.getError()));

        card.setText("4152313312345678");
        assertEquals("documentationTab", tab(commercial, R.id.tabhost, "documentationTab"));
        // A valid card lets the tab move, and the periods typed are stored as 12 in the request's
        // economicData.
        assertEquals(Integer.valueOf(12), ((unnamed.PortabilityRequest) unnamed.SessionState.getInstance().catalogBean).economicData.paymentPeriods);
    }

    /** The newest upload that holds the named file. */
    public static long uploaded(String name) throws Exception {
        // Starts at -1 so that finding nothing fails the assertion below.
        long found = -1;
        // Scans upload ids 1000 to 1999 and keeps the last hit, so the highest id holding the file
        // counts as newest. For example, if 1003 and 1007 both hold it, 1007 is returned.
        for (long id = 1000; id < 2000; id++) {
            if (Screens.server().getStore().uploadedFile(id, name) != null) {
                found = id;
            }
        }
        assertTrue(name, found > 0);
        return found;
    }
}
