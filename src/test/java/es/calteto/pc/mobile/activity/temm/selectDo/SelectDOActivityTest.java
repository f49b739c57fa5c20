/*
 * Checks the screen where a PDV is typed. Before one is selected, opening prepaid activation shows
 * the errorOnixValue message in a dialog. After onSelect stores a typed PDV in both the
 * preferences and the saved user, activation opens without a new dialog. An empty value is refused
 * with an error on the field, and the screen stays open.
 */
package es.calteto.pc.mobile.activity.temm.selectDo;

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
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidActivationActivity;
import es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM;
import unnamed.PreferencesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectDOActivityTest {

    private MenuActivityTEMM menu;

    @Before
    public void signIn() throws Exception {
        menu = Screens.signIn("vend01", "Temm2024");
    }

    @Test
    public void theTypedPdvIsStoredAndTheActivationScreenNeedsNoWarning() throws Exception {
        PrepaidActivationActivity activation = Screens.open(menu, PrepaidActivationActivity.class);
        // Before any PDV is selected, activation shows this warning.
        assertEquals(activation.getString(R.string.errorOnixValue),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        SelectDOActivity select = Screens.open(menu, SelectDOActivity.class);
        ((EditText) select.findViewById(R.id.select_pdv_field)).setText("PDV777");
        select.onSelect(null);
        assertTrue(select.isFinishing());
        assertEquals("PDV777", PreferencesStore.getIdPdvOnix());
        // The value must reach both stores: the preferences and the user file.
        assertEquals("PDV777", JsonFileCtrlTEMM.loadUser().idPdvOnix);
        Dialog before = ShadowDialog.getLatestDialog();
        Screens.open(menu, PrepaidActivationActivity.class);
        // Same dialog object as before: activation found the PDV and showed no new warning.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyPdvIsRefusedOnTheField() throws Exception {
        SelectDOActivity select = Screens.open(menu, SelectDOActivity.class);
        EditText pdv = (EditText) select.findViewById(R.id.select_pdv_field);
        pdv.setText("");
        select.onSelect(null);
        assertEquals(select.getString(R.string.field_required), pdv.getError().toString());
        // A refused value leaves the screen open so it can be corrected.
        assertFalse(select.isFinishing());
    }
}
