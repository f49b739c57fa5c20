/*
 * Tests the list of requests saved on the device and not yet sent. Setup prepares the device as
 * PostpaidRequestTest does, and the shadows in Config keep TabHost and its specs working for the
 * screens built here. Requests are saved either through the postpaid screens or directly through
 * savePrepaid, whose generate call writes POR-PRE-<id>.json in the portability folder. detail
 * opens the list from the menu, clicks the row with the requested id and returns the detail
 * screen, where the tests send, delete, preview or continue a request.
 */
package es.calteto.pc.mobile.activity.temm.pending;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.portability.pospaid.LinesDataActivity;
import es.calteto.pc.mobile.activity.temm.portability.pospaid.PostpaidRequestTest;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.BlockedICCActivity;
import unnamed.CurpUtils;
import unnamed.Document;
import unnamed.DocumentState;
import unnamed.PathCache;
import unnamed.PortabilityService;
import unnamed.SessionState;

import static es.calteto.pc.mobile.Screens.next;
import static es.calteto.pc.mobile.Screens.open;
import static es.calteto.pc.mobile.activity.temm.portability.pospaid.PostpaidRequestTest.settle;
import static es.calteto.pc.mobile.activity.temm.portability.pospaid.PostpaidRequestTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: requests saved on the device and not sent yet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostpaidRequestTest.RealTabHost.class, PostpaidRequestTest.RealTabSpec.class})
public class PendingRequestListActivityTest {

    @Before
    public void device() throws Exception {
        // Reuses PostpaidRequestTest's camera setup, so screens that take pages of documents find
        // a camera.
        new PostpaidRequestTest().cameraPresent();
    }

    /** An Onix prepaid request built and saved as its basic-data screen does. */
    static String savePrepaid(String msisdn) throws Exception {
        // Builds the request as the prepaid basic-data screen does; the test refuses to go on if
        // the state is not ready.
        DocumentState state = PortabilityService.getInstance().buildPortabilityRequest("1", msisdn, CurpUtils.generateTestCurp(), false, true);
        assertTrue(state.isReady());
        // The id is the next value of the PathCache counter as text, so every saved request gets a
        // new file name.
        state.document.documentId = "" + PathCache.getInstance().nextCounter();
        state.document.generate();
        return state.document.documentId;
    }

    // Path of a saved request's JSON file, made from a prefix and the id, e.g. "POR-PRE-" and "17"
    // give POR-PRE-17.json.
    static File json(String prefix, String id) {
        return new File(PathCache.getInstance().getPortabilityDir(), prefix + id + ".json");
    }

    /** Opens the list from the menu and the detail of the row with that id. */
    public static PendingRequestDetailActivity detail(MenuActivityTEMM menu, String id) throws Exception {
        PendingRequestListActivity list = (PendingRequestListActivity) open(menu, PendingRequestListActivity.class);
        ListView rows = list.getListView();
        // Clicks the first row with the id and returns the detail it opened; it fails if no row
        // has that id.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (id.equals(((Document) rows.getAdapter().getItem(i)).documentId)) {
                shadowOf(rows).performItemClick(i);
                return (PendingRequestDetailActivity) next(list, PendingRequestDetailActivity.class);
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void aSavedPostpaidRequestIsSentFromItsDetail() throws Exception {
        MenuActivityTEMM menu = signIn();
        PostpaidRequestTest.completeRequest(menu, "5512360001", "5521260001").onSave(null);
        // The saved postpaid request's id is read from the session's catalogBean, where the
        // postpaid screens left it.
        String id = SessionState.getInstance().catalogBean.documentId;

        PendingRequestDetailActivity detail = detail(menu, id);
        // Both numbers of the request are shown, each followed by a space.
        assertEquals("5512360001 5521260001 ", ((TextView) detail.findViewById(R.id.pending_msisdn)).getText().toString());
        GridView pages = (GridView) detail.findViewById(R.id.previewGridview);
        assertEquals(5, pages.getAdapter().getCount());
        // Clicking the first page opens a dialog holding that page's image preview.
        pages.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialogImgPreview));
        ShadowDialog.getLatestDialog().dismiss();

        detail.onSend(null);
        // ProgressDialog extends AlertDialog, so the wait excludes it in order to stop at the
        // result dialog and not at the progress shown while sending.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Tramite enviado correctamente",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // After a successful send the local JSON is gone and a file with the same name has been
        // uploaded.
        assertFalse(json("POR-POS-", id).exists());
        assertTrue(PostpaidRequestTest.uploaded("POR-POS-" + id + ".json") > 0);
    }

    @Test
    public void deleteRemovesTheSavedRequest() throws Exception {
        MenuActivityTEMM menu = signIn();
        String id = savePrepaid("5512360002");
        assertTrue(json("POR-PRE-", id).exists());

        PendingRequestDetailActivity detail = detail(menu, id);
        detail.onDelete(null);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(json("POR-PRE-", id).exists());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSavedPrepaidRequestWithoutLinesOpensItsWholeDetail() throws Exception {
        MenuActivityTEMM menu = signIn();
        DocumentState state = PortabilityService.getInstance().buildPortabilityRequest("1", "5512360005", CurpUtils.generateTestCurp(), false, true);
        state.document.documentId = "" + PathCache.getInstance().nextCounter();
        // The lines are cleared before generate, so the saved request has none; its detail must
        // then show the fragment tagged "TAG".
        state.document.lines.clear();
        state.document.generate();

        PendingRequestDetailActivity detail = detail(menu, state.document.documentId);
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void theListHoldsPrepaidAndPostpaidRequestsAndEachOpensItsOwnScreens() throws Exception {
        MenuActivityTEMM menu = signIn();
        String prepaid = savePrepaid("5512360003");
        PostpaidRequestTest.basicData(menu, "5512360004");
        String postpaid = SessionState.getInstance().catalogBean.documentId;

        PendingRequestListActivity list = (PendingRequestListActivity) open(menu, PendingRequestListActivity.class);
        // Exactly the two requests saved in this test are listed, one prepaid and one postpaid.
        assertEquals(2, list.getListView().getAdapter().getCount());

        PendingRequestDetailActivity detail = detail(menu, postpaid);
        detail.onPreviewForm(null);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(es.calteto.pc.mobile.activity.temm.portability.pospaid.PortabilityFormActivity.class.getName(),
                preview.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(es.calteto.pc.mobile.activity.temm.portability.pospaid.PortabilityFormActivity.class,
                preview).setup().get() != null);
        // A postpaid request continues to LinesDataActivity; the prepaid one below continues to
        // BlockedICCActivity.
        detail.onContinue(null);
        assertNotNull(next(detail, LinesDataActivity.class));

        detail = detail(menu, prepaid);
        detail.onPreviewForm(null);
        // Each type opens the form preview activity from its own package.
        assertEquals(es.calteto.pc.mobile.activity.temm.portability.prepaid.PortabilityFormActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.onContinue(null);
        assertEquals(BlockedICCActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page opened and closed again stays closed when the detail comes back. */
    @Test
    public void aPageClosedByTheUserStaysClosedWhenTheDetailComesBack() throws Exception {
        MenuActivityTEMM menu = signIn();
        String id = savePrepaid("5512360005");
        // Writes a small 40x30 JPEG named <id>_identityCard.jpg next to the request, so the detail
        // has a page to open.
        try (FileOutputStream photo = new FileOutputStream(new File(PathCache.getInstance().getPortabilityDir(), id + "_identityCard.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        PendingRequestListActivity list = (PendingRequestListActivity) open(menu, PendingRequestListActivity.class);
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (id.equals(((Document) rows.getAdapter().getItem(i)).documentId)) {
                shadowOf(rows).performItemClick(i);
            }
        }
        // Built through a controller rather than detail, because the test has to pause and resume
        // this same instance.
        ActivityController<PendingRequestDetailActivity> detail = Robolectric.buildActivity(PendingRequestDetailActivity.class, next(list)).setup();
        GridView pages = (GridView) detail.get().findViewById(R.id.previewGridview);
        pages.performItemClick(null, 0, 0);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The page is cancelled as the user would close it, and settle runs before the activity is
        // paused and resumed.
        page.cancel();
        settle();
        detail.pause().resume();
        // Resuming the detail must not show the closed page again.
        assertFalse(page.isShowing());

    }
}
