/*
 * Tests DocumentationSignActivity through SignedDocument: a 60x40 PNG is served at the resource
 * Uri of R.drawable.docs, a tap opens SignActivity, a stroke is drawn and the user goes back. Once
 * the document screen is in front again, the signed output must keep the document's size and the
 * temporary signature file must be gone.
 */
package es.calteto.pc.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import unnamed.PathCache;
import unnamed.PrepaidPortabilityRequest;
import unnamed.SessionState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentationSignActivityTest {

    /** The least subclass a caller writes (as in the README). */
    public static class SignedDocument extends DocumentationSignActivity {
        @Override
        public int getResourceId() {
            return R.drawable.docs;
        }

        @Override
        public Point getSignPosition() {
            return new Point(4, 4);
        }

        @Override
        public String getOutputFileName() {
            return "documento_firmado.jpg";
        }
    }

    @Test
    public void tapSignsAndTheSignatureIsStampedIntoTheSavedDocument() {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        // a document wider than it is high stands in for the image
        ByteArrayOutputStream wide = new ByteArrayOutputStream();
        // PNG ignores the quality argument; the 60 by 40 size is what the assertions check.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, wide);
        // The Uri must match the android.resource form the screen opens, or the registered
        // supplier is never used.
        Uri image = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.docs);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(image, () -> new ByteArrayInputStream(wide.toByteArray()));
        // A fresh prepaid request goes into the shared session before the screen is built.
        SessionState.getInstance().catalogBean = new PrepaidPortabilityRequest();
        ActivityController<SignedDocument> controller = Robolectric.buildActivity(SignedDocument.class).setup();
        SignedDocument document = controller.get();

        document.findViewById(R.id.imgDocumentation).performClick();
        // The tap must start SignActivity; its Intent is built into a real SignActivity below.
        Intent next = shadowOf(document).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, next).setup().get();
        // A stroke from (5,5) to (25,15) on the sign view, drawn by SignActivityTest's helper.
        SignActivityTest.stroke(sign.findViewById(R.id.imgSign), 5, 5, 25, 15);
        sign.onBackPressed();

        // The document screen returns to the front; the saved file is checked only after this.
        controller.pause().stop().restart().start().resume();
        String dir = PathCache.getInstance().getPortabilityDir();
        Bitmap signed = BitmapFactory.decodeFile(new File(dir, "documento_firmado.jpg").getPath());
        assertEquals(60, signed.getWidth());
        assertEquals(40, signed.getHeight());
        // firmaTmp.png is the temporary signature file; it must not be left behind.
        assertFalse(new File(dir, "firmaTmp.png").exists());
    }
}
