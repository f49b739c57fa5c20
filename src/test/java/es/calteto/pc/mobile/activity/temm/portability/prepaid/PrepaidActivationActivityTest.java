/*
 * Exercises the prepaid activation menu's three flows against the test server: express activation,
 * preactivation and complete activation. Before each test the vendor signs in and picks a point of
 * sale. flow() then opens the activation menu, calls the named button handler by reflection and
 * builds the screen that handler started. choose and chooseNir fill spinners that are loaded later
 * and enabled in sequence. fillCustomer enters names, birth date and recharge, and submit returns
 * the text of the server's answer dialog, which the tests match. Some tests call the server store
 * directly to seed a preactivation or to read notifications.
 */
package es.calteto.pc.mobile.activity.temm.portability.prepaid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.selectDo.SelectDOActivity;
import es.calteto.pc.mobile.activity.zxing.ZxingIntegration;
import unnamed.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrepaidActivationActivityTest {

    private MenuActivityTEMM menu;

    /** Signs in as vend01 and selects the ONIX point of sale (without it the activation menu only warns and closes). */
    @Before
    public void signInWithAPointOfSale() throws Exception {
        // PDV777 is typed into the point-of-sale field and confirmed with a null view.
        menu = Screens.signIn("vend01", "Temm2024");
        SelectDOActivity select = Screens.open(menu, SelectDOActivity.class);
        ((EditText) select.findViewById(R.id.select_pdv_field)).setText("PDV777");
        select.onSelect(null);
    }

    /** Opens one flow through the activation menu's button handler. */
    private <T extends Activity> T flow(String button, Class<T> screen) throws Exception {
        PrepaidActivationActivity activation = Screens.open(menu, PrepaidActivationActivity.class);
        // Looks the handler up by name, so a renamed handler makes getMethod throw
        // NoSuchMethodException.
        PrepaidActivationActivity.class.getMethod(button, android.view.View.class).invoke(activation, (Object) null);
        // Screens.next(activation) supplies the Intent that the handler started. setup() then
        // takes the built screen through to resumed and visible.
        return Robolectric.buildActivity(screen, Screens.next(activation)).setup().get();
    }

    private static void choose(Activity screen, int spinnerId, String code) throws Exception {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        // Waits until the spinner is enabled and holds more than one item, so that more than the
        // first entry exists.
        Screens.waitFor(() -> spinner.isEnabled() && spinner.getCount() > 1);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (code.equals(((Option) spinner.getItemAtPosition(i)).code)) {
                spinner.setSelection(i);
            }
        }
        // Returns only once the selection reports code. If no item matched, this wait never
        // succeeds.
        Screens.waitFor(() -> code.equals(((Option) spinner.getSelectedItem()).code));
    }

    /** Region ESTADO DE MEXICO -> city TOLUCA -> NIR 722. */
    private static void chooseNir(Activity screen) throws Exception {
        // Each choose waits for its spinner to be enabled and filled, so the three calls follow
        // the region, city, NIR dependency.
        choose(screen, R.id.regionSpinner, "15");
        choose(screen, R.id.activation_city_field, "1501");
        choose(screen, R.id.citySpinner, "722");
    }

    /** Customer names, birth date through the date picker, recharge of $100 with the vendor's recharge user and PIN. */
    private static void fillCustomer(PrepaidActivationBaseActivity screen, int year, int month, int day) throws Exception {
        ((EditText) screen.findViewById(R.id.editTextName)).setText("ANA");
        ((EditText) screen.findViewById(R.id.editTextSurname1)).setText("LOPEZ");
        ((EditText) screen.findViewById(R.id.editTextSurname2)).setText("RUIZ");
        // A year of 0 skips the picker and leaves the birth date empty. month is Calendar's
        // zero-based month, so Calendar.MAY is shown as 05.
        if (year > 0) {
            screen.findViewById(R.id.buttonBirthDate).performClick();
            Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(year, month, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Recharge code "100" is the $100 recharge that the express message reports.
        choose(screen, R.id.rechargeAmountSpinner, "100");
        ((EditText) screen.findViewById(R.id.editTextUserRecharge)).setText("rec01");
        ((EditText) screen.findViewById(R.id.editTextPinUserRecharge)).setText("4321");
    }

    /** Submits and returns the text of the server's answer dialog. */
    private static String submit(PrepaidActivationBaseActivity screen) throws Exception {
        screen.onNext(null);
        // Requiring the dialog_message view skips any other dialog that is latest while the call
        // runs.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void expressActivationOfAScannedIccAssignsANumberOfTheChosenNir() throws Exception {
        PrepaidExpressActivationActivity express = flow("onExpressActivation", PrepaidExpressActivationActivity.class);
        // The ICC scan passes through two activities: the screen starts ZxingIntegration, which
        // starts CaptureActivity.
        express.onScanICC(null);
        Intent scan = shadowOf(express).getNextStartedActivity();
        ZxingIntegration zxing = Robolectric.buildActivity(ZxingIntegration.class, scan).setup().get();
        Intent capture = shadowOf(zxing).getNextStartedActivity();
        // The scanner is built with a SCAN_RESULT extra. Its result is then handed back innermost
        // first: to ZxingIntegration, then to the express screen.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(capture).putExtra("SCAN_RESULT", "8952030000000000206")).setup().get();
        shadowOf(zxing).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(express).receiveResult(scan, shadowOf(zxing).getResultCode(), shadowOf(zxing).getResultIntent());
        assertEquals("8952030000000000206", ((EditText) express.findViewById(R.id.editTextIcc)).getText().toString());
        chooseNir(express);
        fillCustomer(express, 1990, Calendar.MAY, 15);
        assertEquals("15/05/1990", ((EditText) express.findViewById(R.id.buttonBirthDate)).getText().toString());
        String message = submit(express);
        // The assigned number is 722 followed by seven digits, ten digits in all.
        assertTrue(message, message.matches("Activación \\d+ realizada\\. Número asignado: 722\\d{7}\\. Recarga de \\$100 aplicada\\."));
    }

    @Test
    public void preactivationRegistersTheIccAndTheNotificationToConfirmIt() throws Exception {
        PrepaidPreactivationActivity preactivation = flow("onPreactivation", PrepaidPreactivationActivity.class);
        chooseNir(preactivation);
        ((EditText) preactivation.findViewById(R.id.editTextIcc)).setText("8952030000000000214");
        String message = submit(preactivation);
        assertTrue(message, message.startsWith("Preactivación registrada con folio "));
        // Asks the store for vend01's PREACT notifications. The reply must mention confirm, the
        // ICC and NIR 722.
        String inbox = Screens.server().getStore().call("getNotifications",
                JsonParser.parseString("[\"vend01\", \"PREACT\", null, null]").getAsJsonArray()).toString();
        assertTrue(inbox, inbox.contains("confirm") && inbox.contains("8952030000000000214") && inbox.contains("722"));
    }

    @Test
    public void completeActivationFinishesAPreactivatedIcc() throws Exception {
        // Seeds a preactivation with NIR 33 for this ICC in the store, so the complete flow finds
        // it.
        Screens.server().getStore().call("prepaidPreactivation", JsonParser.parseString(
                "[{\"login\": \"vend01\", \"idPdv\": \"PDV777\", \"nir\": \"33\", \"icc\": \"8952030000000000222\"}]").getAsJsonArray());
        PrepaidCompleteActivationActivity complete = flow("onCompleteActivation", PrepaidCompleteActivationActivity.class);
        ((EditText) complete.findViewById(R.id.editTextIcc)).setText("8952030000000000222");
        fillCustomer(complete, 1985, Calendar.JANUARY, 2);
        String message = submit(complete);
        // The assigned number is 33 followed by eight digits, which again makes ten digits.
        assertTrue(message, message.matches("Activación \\d+ realizada\\. Número asignado: 33\\d{8}\\. .*"));
    }

    @Test
    public void anIccWhoseStateDoesNotAllowItIsRefusedByTheServer() throws Exception {
        PrepaidPreactivationActivity preactivation = flow("onPreactivation", PrepaidPreactivationActivity.class);
        chooseNir(preactivation);
        ((EditText) preactivation.findViewById(R.id.editTextIcc)).setText("8952030000000000136");
        assertEquals("El ICC 8952030000000000136 no está disponible", submit(preactivation));
        // After the refusal the screen stays open for a correction.
        assertFalse(preactivation.isFinishing());
    }

    @Test
    public void aMissingIccOrNirIsRefusedBeforeAnyCall() throws Exception {
        PrepaidExpressActivationActivity express = flow("onExpressActivation", PrepaidExpressActivationActivity.class);
        EditText icc = (EditText) express.findViewById(R.id.editTextIcc);
        fillCustomer(express, 1990, Calendar.MAY, 15);
        // With no ICC, the field error appears first.
        express.onNext(null);
        assertEquals(express.getString(R.string.error_field_required), icc.getError().toString());
        icc.setText("8952030000000000230");
        // With the ICC present but no NIR, a toast names the NIR. The latest dialog, the date
        // picker, is no longer showing, so no answer dialog opened.
        express.onNext(null);
        assertEquals(express.getString(R.string.error_validating_spinner, "NIR " + express.getString(R.string.inputFieldEmptyErrorMessage)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMissingBirthDateIsRefusedOnTheScreenAndAMinorsByTheServer() throws Exception {
        PrepaidExpressActivationActivity express = flow("onExpressActivation", PrepaidExpressActivationActivity.class);
        ((EditText) express.findViewById(R.id.editTextIcc)).setText("8952030000000000230");
        chooseNir(express);
        fillCustomer(express, 0, 0, 0);
        // With no birth date, the date field shows inputFieldEmptyErrorMessage.
        express.onNext(null);
        EditText birthDate = (EditText) express.findViewById(R.id.buttonBirthDate);
        assertEquals(express.getString(R.string.inputFieldEmptyErrorMessage), birthDate.getError().toString());
        // A birth date ten years back passes the screen's check but is refused by the server for a
        // minor.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 10;
        fillCustomer(express, year, Calendar.MARCH, 1);
        assertEquals("Fecha de nacimiento no válida: 01/03/" + year + " (el cliente debe ser mayor de edad)", submit(express));
    }
}
