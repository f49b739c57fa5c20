/*
 * Checks that the justified text view renders its text, colour and size attributes into the HTML
 * it loads. It also checks that setStackTrace appends a small italic paragraph and that changing
 * the colour reloads the page.
 */
package es.calteto.pc.mobile.activity.component;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.calteto.pc.mobile.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JustifiedTextViewTest {

    @Test
    public void textFromItsAttributesAndSettersIsShownJustified() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JustifiedTextView view = new JustifiedTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Aviso <b>importante</b>")
                .addAttribute(R.attr.textColor, "#336699")
                .addAttribute(R.attr.textSize, "14").build());
        String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // #336699 gives rgba(51,102,153,255): 0x33, 0x66 and 0x99 are 51, 102 and 153, and a
        // colour written without alpha comes out opaque.
        assertTrue(html, html.contains("color:rgba(51,102,153,255);font-size:14px;"));
        assertTrue(html, html.contains("<p style='text-align:justify'>Aviso <b>importante</b></p>"));

        view.setStackTrace("detalle");
        html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("importante</b></p><p><em><small>detalle</small></em></p>"));

        // An alpha byte of 0x00 must come out as 0 in the rgba value, so the alpha is taken from
        // the colour itself, not fixed at 255.
        view.setTextColor(0x00336699);
        html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("color:rgba(51,102,153,0);"));
    }
}
