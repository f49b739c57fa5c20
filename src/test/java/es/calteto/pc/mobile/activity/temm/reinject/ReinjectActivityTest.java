/*
 * Checks the resending of rejected prepaid requests. Before each test, Screens.sendPrepaid sends a
 * request that the server rejects. The tests then search for it by its number, open it from the
 * list, correct it and send it again. msisdn is set on every send and read by the search, so send
 * must run before searchByNumber. The camera tests need the photo screen to open on the hardware
 * that the package manager reports.
 */
package es.calteto.pc.mobile.activity.temm.reinject;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import unnamed.PortabilityService;
import unnamed.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: a prepaid request the server rejected (no NIP for its number) is found, listed and sent again. */
@RunWith(RobolectricTestRunner.class)
public class ReinjectActivityTest {

    /**
     * Set by send, and used to find the rejected request again.
     */
    private String msisdn;

    @Before
    public void signInAndSendARequestTheServerRejects() throws Exception {
        // Signs in and takes the screen that the login started, before the rejected request is
        // sent.
        Screens.next(Screens.logIn("vend01", "Temm2024"));
        send(false);
    }

    /** Sends a prepaid request with its CURP but without a NIP (rejected for it) or, on Onix, without ID photos and
     *  with a CURP whose fourth letter is not the initial of the holder's name ANA (rejected for identification). */
    private void send(boolean onix) throws Exception {
        // A fresh number for each send: 5512 followed by six digits from nanoTime. For example, a
        // nanoTime ending in 1234567 gives 234567, so the number is 5512234567.
        msisdn = "5512" + String.format("%06d", System.nanoTime() % 1000000);
        Screens.sendPrepaid(msisdn, "ANA", "PAMJ010101HASTTN03", "8952000000000000001", "P1", onix);
    }

    private ReinjectSearchActivity searchByNumber() throws Exception {
        // Each call builds a new search screen, so the same helper also serves the check, after
        // the resend, that the request has gone.
        ReinjectSearchActivity search = Robolectric.buildActivity(ReinjectSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.reinjectMsisdn)).setText(msisdn);
        search.onSearch(null);
        return search;
    }

    private ReinjectActivity openTheRejectedRequest() throws Exception {
        ReinjectListActivity list = Robolectric.buildActivity(ReinjectListActivity.class, Screens.next(searchByNumber())).setup().get();
        ListView rows = list.getRequestList();
        // Exactly one row must match. The row's view is built from the adapter so that its show
        // button can be clicked.
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.reinject_show).performClick();
        ReinjectActivity reinject = Robolectric.buildActivity(ReinjectActivity.class, Screens.next(list)).setup().get();
        TextView number = (TextView) reinject.findViewById(R.id.reinject_msisdn);
        // The detail loads asynchronously, so the test waits for the number to appear.
        Screens.waitFor(() -> msisdn.equals(number.getText().toString()));
        return reinject;
    }

    @Test
    public void aRejectedRequestFoundByItsNumberIsSentAgainWithItsNipAndLeavesTheList() throws Exception {
        ReinjectActivity reinject = openTheRejectedRequest();
        // the view button opens the request's first document from the server
        reinject.findViewById(R.id.reinject_view_button).performClick();
        Intent view = shadowOf(reinject).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().contains("/document/"));

        // A NIP is requested for the number, and the one that the store issued is typed into the
        // request field.
        PortabilityService.getInstance().requestNip(msisdn, null, null, null);
        ((EditText) reinject.findViewById(R.id.reinject_request_number)).setText(Screens.server().getStore().issuedNip(msisdn));
        reinject.onNext(null);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        // The message starts with the new request's text, which shows the resend was accepted.
        assertTrue(message, message.startsWith("Tramite enviado correctamente.\nNueva solicitud: "));

        ShadowToast.reset();
        // A second search must find no data, because the resent request has left the list.
        ReinjectSearchActivity again = searchByNumber();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No se han encontrado datos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void anOnixRequestRejectedForItsIdIsSentAgainWithBothPhotos() throws Exception {
        send(true);
        ReinjectActivity reinject = openTheRejectedRequest();
        // the customer is identified by the photos instead: without the CURP the camera buttons show
        ((EditText) reinject.findViewById(R.id.reinject_curp_field)).setText("");
        assertEquals(View.VISIBLE, reinject.findViewById(R.id.reinject_camera_front_button).getVisibility());
        reinject.findViewById(R.id.reinject_camera_front_button).performClick();
        Screens.photo(reinject);
        reinject.findViewById(R.id.reinject_camera_back_button).performClick();
        Screens.photo(reinject);
        reinject.onNext(null);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        // The folio is taken from after "Nueva solicitud: ". For example, "...Nueva solicitud: 77"
        // gives 77.
        long folio = Long.parseLong(message.replaceAll("(?s).*Nueva solicitud: (\\d+)", "$1"));
        String documentId = SessionState.getInstance().catalogBean.documentId;
        // Both ID photos must be uploaded under the new folio, with names built from documentId.
        assertNotNull(Screens.server().getStore().uploadedFile(folio, documentId + "_identityCard.jpg"));
        assertNotNull(Screens.server().getStore().uploadedFile(folio, documentId + "_identityCardReverse.jpg"));
    }

    @Test
    public void aDeviceWithOnlyAFrontCameraTakesTheIdPhoto() throws Exception {
        // Only a front camera exists, at index 0. FEATURE_CAMERA is off and FEATURE_CAMERA_ANY is
        // on.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        send(true);
        ReinjectActivity reinject = openTheRejectedRequest();
        ((EditText) reinject.findViewById(R.id.reinject_curp_field)).setText("");
        reinject.findViewById(R.id.reinject_camera_front_button).performClick();
        Intent intent = shadowOf(reinject).getNextStartedActivity();
        // Whatever camera screen the button started is built from the class named in its Intent.
        // It must stay open and show its capture button.
        Activity camera = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        assertFalse(camera.isFinishing());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.button_capture_img).getVisibility());
    }

    @Test
    public void aNipThatIsNotFourDigitsIsRefused() throws Exception {
        ReinjectActivity reinject = openTheRejectedRequest();
        EditText nip = (EditText) reinject.findViewById(R.id.reinject_request_number);
        // A three-digit NIP gets error_field_notValid on the field, and a toast asks for the
        // marked fields to be checked.
        nip.setText("123");
        reinject.onNext(null);
        assertEquals(reinject.getString(R.string.error_field_notValid), String.valueOf(nip.getError()));
        assertEquals("Revise los campos marcados", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDateRangeThatEndsBeforeItStartsIsRefused() throws Exception {
        ReinjectSearchActivity search = Robolectric.buildActivity(ReinjectSearchActivity.class).setup().get();
        search.findViewById(R.id.fromDate).performClick();
        // onDateSet is called directly after each date button is clicked. The end date falls
        // before the start date, so the search shows a toast and starts no screen.
        search.onDateSet(null, 2026, 5, 10);
        search.findViewById(R.id.toDate).performClick();
        search.onDateSet(null, 2026, 5, 1);
        search.onSearch(null);
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("La fecha final es anterior a la inicial", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
