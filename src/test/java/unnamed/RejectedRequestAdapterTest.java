/*
 * Opens the reinject list screen on two rejected requests, the first with a cause and the second
 * without. The first row must show the cause as its note. When that row's view is reused for the
 * second request, the note must be empty and the reinject image GONE.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.reinject.ReinjectListActivity;
import es.calteto.pc.mobile.base.temm.RejectedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RejectedRequestAdapterTest {

    /** The stand-in gives every rejection a note; a server may not. A row reused for a request without one shows none. */
    @Test
    public void aRowReusedForARequestWithoutANoteShowsNoNote() {
        ArrayList<RejectedRequest> found = new ArrayList<>();
        for (String cause : new String[] {"Falta el NIP", null}) {
            RejectedRequest request = new RejectedRequest();
            // Ids 1 and 2, taken from the list size before each add.
            request.idRequestData = "" + (found.size() + 1);
            request.cause = cause;
            found.add(request);
        }
        ReinjectListActivity list = Robolectric.buildActivity(ReinjectListActivity.class,
                new Intent().putParcelableArrayListExtra("RESULT_LIST", found)).setup().get();
        ListView rows = list.getRequestList();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Falta el NIP", ((TextView) row.findViewById(R.id.reinject_note)).getText().toString());

        // The first row's view goes back in as convertView, as a scrolling list would, so the
        // adapter must clear the note instead of keeping Falta el NIP.
        row = rows.getAdapter().getView(1, row, rows);
        assertEquals("", ((TextView) row.findViewById(R.id.reinject_note)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imageView_reinject).getVisibility());
    }
}
