/*
 * Tests the NIP request screen opened from the menu after signing in. A number of another operator
 * gets a dialog with the server's message, and the test server's store records the issued NIP. An
 * empty number is refused on the field before any call is made, and numbers the server refuses
 * show its error text on the field while the screen stays open.
 */
package es.calteto.pc.mobile.activity.temm.portability.pin;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PinRequestActivityTest {

    private PinRequestActivity pin;
    private EditText number;

    /** Signs in as vend01 and opens the NIP screen from the menu. */
    @Before
    public void openFromMenu() throws Exception {
        pin = Screens.open(Screens.signIn("vend01", "Temm2024"), PinRequestActivity.class);
        number = (EditText) pin.findViewById(R.id.msisdn_number);
    }

    @Test
    public void aNumberOfAnotherOperatorGetsItsNipAndTheServerMessage() throws Exception {
        number.setText("5521234567");
        pin.onRequest(null);
        // The wait needs a showing dialog that has a message view, so a progress dialog does not
        // satisfy it.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        // The server's store must also hold a NIP for the number, proving the request was issued
        // and not only shown.
        String nip = Screens.server().getStore().issuedNip("5521234567");
        assertTrue(message, message.startsWith("NIP enviado por SMS al número 5521234567") && nip != null);
        assertNull(number.getError());
    }

    @Test
    public void anEmptyNumberIsRefusedOnTheFieldWithoutACall() {
        Dialog before = ShadowDialog.getLatestDialog();
        pin.onRequest(null);
        assertEquals(pin.getString(R.string.field_required), number.getError().toString());
        // The latest dialog is unchanged, so no request dialog was opened for the empty field.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMalformedOrOwnNumberShowsTheServerErrorOnTheField() throws Exception {
        number.setText("55212");
        pin.onRequest(null);
        Screens.waitFor(() -> number.getError() != null);
        // A number with too few digits comes back with the server's length error shown on the
        // field.
        assertEquals("Error: el número debe tener 10 dígitos", number.getError().toString());
        number.setText("5531234567");
        pin.onRequest(null);
        // The previous error is still set, so getError is not null while waiting; the wait passes
        // only once the text changes to the new server error.
        Screens.waitFor(() -> number.getError().toString().contains("MOVISTAR"));
        assertFalse(pin.isFinishing());
    }
}
