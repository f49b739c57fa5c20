package es.calteto.pc.mobile.activity.temm.recharge;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import unnamed.CatalogItem;
import unnamed.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private RechargeActivity recharge;
    private EditText number;

    /** Signs in as vend01 (internal: recharge user and PIN come from the profile) and opens the recharge screen from the menu. */
    @Before
    public void openFromMenu() throws Exception {
        Screens.server();
        LoginActivityTEMM login = Robolectric.buildActivity(LoginActivityTEMM.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("vend01");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Temm2024");
        login.findViewById(R.id.butLogin).performClick();
        MenuActivityTEMM menu = Robolectric.buildActivity(MenuActivityTEMM.class, next(login)).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CatalogItem) grid.getAdapter().getItem(i)).subtitle.equals(RechargeActivity.class.getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        recharge = Robolectric.buildActivity(RechargeActivity.class, next(menu)).setup().get();
        number = (EditText) recharge.findViewById(R.id.recharge_curp_field);
        Spinner amount = (Spinner) recharge.findViewById(R.id.recharge_amount_field);
        Screens.waitFor(() -> amount.getCount() > 1);
        for (int i = 0; i < amount.getCount(); i++) {
            if ("100".equals(((Option) amount.getItemAtPosition(i)).code)) {
                amount.setSelection(i);
            }
        }
    }

    private static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void anOwnNumberIsRechargedAndTheServerKeepsTheRecharge() throws Exception {
        assertEquals("rec01", ((EditText) recharge.findViewById(R.id.recharge_user_field)).getText().toString());
        number.setText("5531234567");
        recharge.onRequest(null);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        Matcher transaction = Pattern.compile("^Recarga (R\\d+) de \\$100 aplicada al número 5531234567$").matcher(message);
        assertTrue(message, transaction.matches());
        assertEquals("5531234567 $100", Screens.server().getStore().recharge(transaction.group(1)));
    }

    @Test
    public void aRefusedOrIncompleteRechargeIsShownOnTheNumberField() throws Exception {
        recharge.onRequest(null);
        assertEquals(recharge.getString(R.string.required_field), number.getError().toString());
        number.setText("5521000999");
        recharge.onRequest(null);
        Screens.waitFor(() -> number.getError().toString().startsWith("El número"));
        assertEquals("El número 5521000999 no es de MOV ni tiene una portabilidad en curso", number.getError().toString());
        assertFalse(recharge.isFinishing());
    }
}
