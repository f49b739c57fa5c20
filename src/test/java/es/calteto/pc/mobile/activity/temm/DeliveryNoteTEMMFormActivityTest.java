/*
 * Checks the delivery note and portability form screens. The note shows the session's request as
 * HTML, and a long press on the page opens the signature screen. After signing and returning, the
 * page shows the drawn signature and, on back, keeps it under a name built from the document id. A
 * second signing left without a stroke must keep the earlier file, and dollar signs and
 * backslashes in the data must appear literally. Every test puts the request into SessionState
 * before building the screen.
 */
package es.calteto.pc.mobile.activity.temm;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SignActivity;
import es.calteto.pc.mobile.activity.SignActivityTest;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.PortabilityFormActivity;
import unnamed.PathCache;
import unnamed.PersonalData;
import unnamed.PortabilityLine;
import unnamed.PrepaidPortabilityRequest;
import unnamed.RechargeData;
import unnamed.SessionState;
import unnamed.Vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryNoteTEMMFormActivityTest {

    /**
     * Returns the HTML the page's WebView last received through loadDataWithBaseURL, which is the
     * page as currently shown after any reload.
     */
    private static String html(DeliveryNoteTEMMFormActivity note) {
        return shadowOf((WebView) note.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void deliveryNoteShowsTheRequestAndKeepsTheCustomerSignature() {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        PrepaidPortabilityRequest request = new PrepaidPortabilityRequest();
        request.documentId = "77";
        request.vendor = new Vendor();
        request.vendor.idCode = "PDV01";
        request.personalData = new PersonalData();
        request.personalData.name = "Ana";
        request.personalData.surname1 = "Pérez";
        PortabilityLine line = new PortabilityLine("5512345678");
        line.icc = "8952000000000000001";
        line.imei = "350000000000001";
        // The line's number, ICC and IMEI are what the page's table row is expected to list, in
        // that order.
        request.addSignature(line);
        request.recharge = new RechargeData();
        request.recharge.amount = "100";
        SessionState.getInstance().catalogBean = request;

        ActivityController<DeliveryNoteTEMMFormActivity> controller = Robolectric.buildActivity(DeliveryNoteTEMMFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeliveryNoteTEMMFormActivity.class)).setup();
        DeliveryNoteTEMMFormActivity note = controller.get();
        String html = html(note);
        // Name and first surname come out upper-cased, the accented letter included.
        assertTrue(html, html.contains("Cliente: ANA PÉREZ"));
        assertTrue(html, html.contains("<td>5512345678<br/></td><td>8952000000000000001<br/></td><td>350000000000001<br/></td>"));
        assertTrue(html, html.contains("Oficina: PDV01") && html.contains("Recarga: 100"));
        assertFalse(html, html.contains("#"));

        WebView webView = (WebView) note.findViewById(R.id.webView);
        shadowOf(webView).getOnLongClickListener().onLongClick(webView); // the long press that WebView hands to its engine
        // The signature screen's intent carries the fileName extra that later locates the
        // temporary image.
        Intent signIntent = shadowOf(note).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), signIntent.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, signIntent).setup().get();
        SignActivityTest.stroke(sign.findViewById(R.id.imgSign), 10, 10, 60, 40);
        sign.onBackPressed();

        // Stepping the note through pause, stop, restart, start and resume plays the return from
        // the signature screen; the check that follows expects the page reloaded with the drawn
        // image's path as an img src.
        controller.pause().stop().restart().start().resume();
        File dir = new File(PathCache.getInstance().getPortabilityDir());
        assertTrue(html(note), html(note).contains("src=\"" + new File(dir, signIntent.getStringExtra("fileName")).getPath() + "\""));
        // Back on the note is what leaves the signature under the document-id name
        // 77_DNOTE_SIGN_sign.jpg and removes the temporary file named by fileName.
        note.onBackPressed();
        assertTrue(new File(dir, "77_DNOTE_SIGN_sign.jpg").exists());
        assertFalse(new File(dir, signIntent.getStringExtra("fileName")).exists());

        // signing again but leaving the signature screen without a stroke keeps the saved signature
        signOnce(DeliveryNoteTEMMFormActivity.class, R.id.webView, false);
        assertTrue(new File(dir, "77_DNOTE_SIGN_sign.jpg").exists());
    }

    /** Opens the form, long-presses it, draws a stroke on the signature screen (or none) and goes back twice. */
    private static void signOnce(Class<? extends Activity> screen, int page, boolean draw) {
        // The form is built without an intent of its own, so everything it shows comes from the
        // request in SessionState.
        ActivityController<? extends Activity> form = Robolectric.buildActivity(screen).setup();
        WebView webView = (WebView) form.get().findViewById(page);
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(form.get()).getNextStartedActivity()).setup().get();
        if (draw) {
            SignActivityTest.stroke(sign.findViewById(R.id.imgSign), 10, 10, 60, 40);
        }
        sign.onBackPressed();
        // The same lifecycle replay as in the first test, so the form sees the return from the
        // signature screen before it is left with back.
        form.pause().stop().restart().start().resume();
        form.get().onBackPressed();
    }

    @Test
    public void thePortabilityFormKeepsItsSignatureWhenASecondSigningIsLeftWithoutAStroke() {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        PrepaidPortabilityRequest request = new PrepaidPortabilityRequest();
        request.documentId = "79";
        request.addSignature(new PortabilityLine("5512345679"));
        SessionState.getInstance().catalogBean = request;

        // The first round draws, so a signature saved under the document-id name
        // 79_portability_sign.jpg must exist before the stroke-less second round.
        signOnce(PortabilityFormActivity.class, R.id.webview, true);
        File saved = new File(PathCache.getInstance().getPortabilityDir(), "79_portability_sign.jpg");
        assertTrue(saved.exists());
        signOnce(PortabilityFormActivity.class, R.id.webview, false);
        assertTrue(saved.exists());
    }

    @Test
    public void dollarSignsAndBackslashesAreShownAsTyped() {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        PrepaidPortabilityRequest request = new PrepaidPortabilityRequest();
        request.documentId = "78";
        request.vendor = new Vendor();
        // The Java literal holds a single backslash, and the recharge amount below starts with a
        // dollar sign; these are the characters java.util.regex.Matcher treats as escapes and
        // group references in replacement text, and the page must still show both as typed.
        request.vendor.idCode = "PDV\\02";
        request.recharge = new RechargeData();
        request.recharge.amount = "$100";
        SessionState.getInstance().catalogBean = request;

        String html = html(Robolectric.buildActivity(DeliveryNoteTEMMFormActivity.class).setup().get());
        assertTrue(html, html.contains("Oficina: PDV\\02") && html.contains("Recarga: $100"));
    }
}
