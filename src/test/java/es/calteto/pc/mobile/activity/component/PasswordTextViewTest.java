/*
 * Checks the login screen's password field. It starts masked with the open-eye icon, and pressing
 * the toggle unmasks it as a visible-password text field with the closed-eye icon. A second press
 * masks it again and restores the open-eye icon. The toggle is found by layout position, the first
 * child of the view's second child, so moving it breaks the lookup.
 */
package es.calteto.pc.mobile.activity.component;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTextViewTest {

    /** The login screen's password field: its button shows the password, a second press hides it again. */
    @Test
    public void toggleButtonShowsAndHidesThePassword() {
        LoginActivityTEMM login = Robolectric.buildActivity(LoginActivityTEMM.class).setup().get();
        EditText password = (EditText) login.findViewById(R.id.passwordEditText);
        // The field's direct parent must be the PasswordTextView; the cast fails if the field is
        // wrapped in another layout.
        PasswordTextView view = (PasswordTextView) password.getParent();
        android.view.View toggle = ((LinearLayout) view.getChildAt(1)).getChildAt(0);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.eye_open, shadowOf(toggle.getBackground()).getCreatedFromResId());

        toggle.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Both the transformation and the input type are checked, since each can change without
        // the other.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.drawable.eye_close, shadowOf(toggle.getBackground()).getCreatedFromResId());

        toggle.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.eye_open, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }
}
