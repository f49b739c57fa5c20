/*
 * Drives the list menu in Robolectric. It checks that the row count matches the menuList array and
 * that the first row shows its label and icon. It checks that clicking a row starts that row's
 * screen, and that the tracking row reopens the same menu activity as a two-entry sub-menu whose
 * second entry starts the filter screen.
 */
package es.calteto.pc.mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.BasicDataActivity;
import es.calteto.pc.mobile.activity.temm.request.FilterRequestOnixActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Renders one row straight from the adapter with no recycled view and returns its label
     * trimmed of surrounding spaces, so the assertions compare the text exactly as the row shows
     * it.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.label)).getText().toString().trim();
    }

    @Test
    public void listMenuOpensItsEntriesAndTheTrackingSubMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView list = menu.getListView();
        assertEquals(menu.getResources().getStringArray(R.array.menuList).length, list.getAdapter().getCount());
        assertEquals("Portabilidad prepago", row(list, 0));
        ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        assertEquals(R.drawable.icon_portabilidadprepago, shadowOf(icon.getDrawable()).getCreatedFromResId());

        shadowOf(list).performItemClick(0);
        assertEquals(BasicDataActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // The tracking row is found by its label in the menuList array rather than a fixed
        // position, so reordering the array does not break the test; indexOf gives -1 if the label
        // is renamed.
        int tracking = java.util.Arrays.asList(menu.getResources().getStringArray(R.array.menuList)).indexOf("Seguimiento");
        shadowOf(list).performItemClick(tracking);
        Intent sub = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), sub.getComponent().getClassName());

        // The sub-menu is built from the very intent the click produced, so whatever that intent
        // carries decides the two entries it shows.
        MenuActivity subMenu = Robolectric.buildActivity(MenuActivity.class, sub).setup().get();
        ListView subList = subMenu.getListView();
        assertEquals(2, subList.getAdapter().getCount());
        assertEquals("Seguimiento ONIX", row(subList, 1));
        shadowOf(subList).performItemClick(1);
        assertEquals(FilterRequestOnixActivity.class.getName(), shadowOf(subMenu).getNextStartedActivity().getComponent().getClassName());
    }
}
