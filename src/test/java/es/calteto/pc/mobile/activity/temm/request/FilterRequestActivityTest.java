/*
 * Runs the request search screen after a sign-in. The helper send puts a request on the server,
 * and search sets a number, calls onNext and waits until a toast or a started screen shows the
 * outcome. A found request is checked by building the result screen from the queued intent and
 * reading its row. A refused or empty search is checked by its toast and by no screen being
 * started. The reuse test builds the result screen from a hand-made list, with no search.
 */
package es.calteto.pc.mobile.activity.temm.request;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.base.temm.FilterResult;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J12: the requests the server received are found by their number, with their state. */
@RunWith(RobolectricTestRunner.class)
public class FilterRequestActivityTest {

    private FilterRequestActivity form;

    @Before
    public void signIn() throws Exception {
        // The intent Screens.next returns is dropped; the form below is built on its own once the
        // sign-in steps have run.
        Screens.next(Screens.logIn("vend01", "Temm2024"));
        form = Robolectric.buildActivity(FilterRequestActivity.class).setup().get();
    }

    /** Sends a prepaid request for the number through the request's own upload; returns its folio id. */
    private static String send(String msisdn) throws Exception {
        // Only the folio id is kept, to be matched against the requestId column of the row the
        // search finds.
        return Screens.sendPrepaid(msisdn, null, "PAMJ010101HASTTN03", "8952000000000000002", "P1", false).folioId;
    }

    private String search(String msisdn) throws Exception {
        // Cleared first so a toast from an earlier step can neither end the wait at once nor be
        // returned as this search's answer.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.msisdn)).setText(msisdn);
        // onNext is called with a null view, so it must not read its argument.
        form.onNext(null);
        // The outcome comes later, so the wait ends on whichever sign appears first; the returned
        // text is null when a result screen was started instead of a toast.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(form).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aRequestSentEarlierIsFoundByItsNumberWithItsState() throws Exception {
        // A fresh number per run: 5522 plus the last six digits of nanoTime, zero-padded, so a
        // nanoTime ending in 004217 gives 5522004217 and requests from earlier runs are unlikely
        // to match, which keeps the count at 1.
        String msisdn = "5522" + String.format("%06d", System.nanoTime() % 1000000);
        String folio = send(msisdn);
        search(msisdn);
        Intent next = shadowOf(form).getNextStartedActivity();
        // Built from the intent the form queued, so the screen gets exactly the extras the form
        // put in.
        FilterRequestResultActivity result = Robolectric.buildActivity(FilterRequestResultActivity.class, next).setup().get();
        ListView rows = result.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(folio, ((TextView) row.findViewById(R.id.requestId)).getText().toString());
        assertEquals("Rechazada", ((TextView) row.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aRowReusedWhileScrollingShowsOnlyItsOwnRequest() throws Exception {
        FilterResult first = new FilterResult();
        first.destinationArea = "2805";
        first.uLastStatus = "Aceptada";
        first.uResultCode = "0";
        FilterResult second = new FilterResult();
        Intent intent = new Intent(form, FilterRequestResultActivity.class)
                .putParcelableArrayListExtra("RESULT_LIST", new ArrayList<>(Arrays.asList(first, second)));
        ListView rows = Robolectric.buildActivity(FilterRequestResultActivity.class, intent).setup().get().getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        // Only the first two characters of destinationArea are shown: 2805 gives 28.
        assertEquals("28", ((TextView) row.findViewById(R.id.destinationArea)).getText().toString());
        // Passing the first row's view back as convertView imitates reuse while scrolling; every
        // field must be reset for the empty second request, not left as the first row set it.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.destinationArea)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.u_resultCode_value)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.u_title).getVisibility());
    }

    @Test
    public void aSearchWithNoCriteriaIsRefused() throws Exception {
        assertEquals("Error filtrando Indique al menos un criterio de búsqueda", search(""));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aNumberWithNoRequestsFindsNothing() throws Exception {
        // This number is expected to have no requests on the server, so the search ends with the
        // not-found toast and no screen.
        assertEquals("No se han encontrado datos", search("3329999999"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
