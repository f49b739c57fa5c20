/*
 * Builds a SpinnerTEMM the way layout inflation does, through its context-and-attributes
 * constructor. It checks that the source and filters attributes come back unchanged, and that
 * choosing a row of an ItemSpinnerAdapter exposes that option's key and label. Finally it checks
 * that reset disables the spinner, empties the adapter it was given and clears the key.
 */
package es.calteto.pc.mobile.activity.temm.base;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import es.calteto.pc.mobile.R;
import unnamed.ItemSpinnerAdapter;
import unnamed.LabelValue;
import unnamed.Option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SpinnerTEMMTest {

    @Test
    public void sourceAndFiltersComeFromTheLayoutAndTheSelectionGivesTheCatalogItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpinnerTEMM spinner = new SpinnerTEMM(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.source, "getStates")
                .addAttribute(R.attr.filters, "region").build());
        assertEquals("getStates", spinner.getSource());
        assertEquals("region", spinner.getFilters());

        ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(activity, new ArrayList<LabelValue>(Arrays.asList(
                new Option("09", "Ciudad de México"), new Option("15", "Estado de México"))));
        spinner.setAdapter(adapter);
        // Position 1 is the second Option, so the expected key is "15" with its label; position 0
        // would have given "09".
        spinner.setSelection(1);
        assertEquals("15", spinner.getCatalogKey());
        assertEquals("Estado de México", spinner.getCatalogValue());

        // The test keeps its own reference to the adapter because reset works on that same
        // adapter, whose count must drop to 0.
        spinner.reset();
        assertFalse(spinner.isEnabled());
        assertEquals(0, adapter.getCount());
        assertNull(spinner.getCatalogKey());
    }
}
