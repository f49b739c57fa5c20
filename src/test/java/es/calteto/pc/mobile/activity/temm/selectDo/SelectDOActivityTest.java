package es.calteto.pc.mobile.activity.temm.selectDo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidActivationActivity;
import es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM;
import unnamed.CatalogItem;
import unnamed.PreferencesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectDOActivityTest {

    private MenuActivityTEMM menu;

    @Before
    public void signIn() throws Exception {
        Screens.server();
        LoginActivityTEMM login = Robolectric.buildActivity(LoginActivityTEMM.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("vend01");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Temm2024");
        login.findViewById(R.id.butLogin).performClick();
        menu = Robolectric.buildActivity(MenuActivityTEMM.class, next(login)).setup().get();
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CatalogItem) grid.getAdapter().getItem(i)).subtitle.equals(screen.getName())) {
                grid.performItemClick(null, i, i);
            }
        }
        return Robolectric.buildActivity(screen, next(menu)).setup().get();
    }

    private static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theTypedPdvIsStoredAndTheActivationScreenNeedsNoWarning() throws Exception {
        PrepaidActivationActivity activation = open(PrepaidActivationActivity.class);
        assertEquals(activation.getString(R.string.errorOnixValue),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        SelectDOActivity select = open(SelectDOActivity.class);
        ((EditText) select.findViewById(R.id.select_pdv_field)).setText("PDV777");
        select.onSelect(null);
        assertTrue(select.isFinishing());
        assertEquals("PDV777", PreferencesStore.getIdPdvOnix());
        assertEquals("PDV777", JsonFileCtrlTEMM.loadUser().idPdvOnix);
        Dialog before = ShadowDialog.getLatestDialog();
        open(PrepaidActivationActivity.class);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptyPdvIsRefusedOnTheField() throws Exception {
        SelectDOActivity select = open(SelectDOActivity.class);
        EditText pdv = (EditText) select.findViewById(R.id.select_pdv_field);
        pdv.setText("");
        select.onSelect(null);
        assertEquals(select.getString(R.string.field_required), pdv.getError().toString());
        assertFalse(select.isFinishing());
    }
}
