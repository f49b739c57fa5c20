/*
 * Opens the recharge screen from the menu after signing in, then checks one recharge that succeeds
 * and the refusals. The @Before waits until the amount catalog has at least two entries and
 * selects the one coded 100. Each test then calls onRequest and reads either the result dialog or
 * the number field's error.
 */
package es.calteto.pc.mobile.activity.temm.recharge;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import unnamed.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private RechargeActivity recharge;
    private EditText number;

    /** Signs in as vend01 (internal: recharge user and PIN come from the profile) and opens the recharge screen from the menu. */
    @Before
    public void openFromMenu() throws Exception {
        recharge = Screens.open(Screens.signIn("vend01", "Temm2024"), RechargeActivity.class);
        // The number being recharged is typed into recharge_curp_field.
        number = (EditText) recharge.findViewById(R.id.recharge_curp_field);
        Spinner amount = (Spinner) recharge.findViewById(R.id.recharge_amount_field);
        Screens.waitFor(() -> amount.getCount() > 1);
        for (int i = 0; i < amount.getCount(); i++) {
            if ("100".equals(((Option) amount.getItemAtPosition(i)).code)) {
                amount.setSelection(i);
            }
        }
    }

    @Test
    public void anOwnNumberIsRechargedAndTheServerKeepsTheRecharge() throws Exception {
        // The recharge user comes prefilled from the profile.
        assertEquals("rec01", ((EditText) recharge.findViewById(R.id.recharge_user_field)).getText().toString());
        number.setText("5531234567");
        recharge.onRequest(null);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        // The whole message must match. Group 1 is the transaction id, which the store maps to the
        // number and the amount, as in "5531234567 $100".
        Matcher transaction = Pattern.compile("^Recarga (R\\d+) de \\$100 aplicada al número 5531234567$").matcher(message);
        assertTrue(message, transaction.matches());
        assertEquals("5531234567 $100", Screens.server().getStore().recharge(transaction.group(1)));
    }

    @Test
    public void aRefusedOrIncompleteRechargeIsShownOnTheNumberField() throws Exception {
        // An empty number gets its error at once. A number the server refuses gets its error
        // later, hence the waitFor, and the screen stays open.
        recharge.onRequest(null);
        assertEquals(recharge.getString(R.string.required_field), number.getError().toString());
        number.setText("5521000999");
        recharge.onRequest(null);
        Screens.waitFor(() -> number.getError().toString().startsWith("El número"));
        assertEquals("El número 5521000999 no es de MOV ni tiene una portabilidad en curso", number.getError().toString());
        assertFalse(recharge.isFinishing());
    }
}
