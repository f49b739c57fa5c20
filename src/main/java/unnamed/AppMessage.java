/*
 * Builds the intents that open the app's message screen and launches that screen for a result. A
 * subclass names the activity through getActivityClass. MessageData gathers the title, text,
 * option list, button ids and icon, and showActivityForResult hands them over as intent extras.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Intent;

import java.util.Random;

/**
 * Clase para retornar los mensajes del sistema. Class to return specific messages for the system.
 *
 */
public abstract class AppMessage {
    public static Random random = null;
    public static int maxRandom = 32000;
    protected static AppMessage instance;
    /**
     * Resource ids of the standard button captions.
     */
    public static int[] buttonLabels = {
            R.string.button_cancel, R.string.button_confirm, R.string.button_discard, R.string.button_save,
            R.string.button_accept};

    public static int nextRandomCode() {
        if (random == null) {
            random = new Random();
        }
        // nextInt(32000) yields 0 to 31999, so request codes run from 1 to 32000.
        return random.nextInt(maxRandom) + 1;
    }

    protected abstract Class<?> getActivityClass();

    public final Intent buildIntent(Activity activity, String title, String text) {
        Intent intent = new Intent(activity, getActivityClass());
        intent.putExtra("app.message.title", title);
        intent.putExtra("app.message.text", text);
        return intent;
    }

    public static final class MessageData {
        public Activity activity;
        public String title;
        public String subtitle;
        public String text;
        public String[] options;
        public boolean dismissable;
        public int[] buttonIds;
        public Integer iconResId;

        public MessageData(Activity activity, String text, int[] buttonIds) {
            this.activity = activity;
            this.text = text;
            this.buttonIds = buttonIds;
        }

        /**
         * Opens the message screen for a result; the pressed button id comes back as the result
         * code, with the request code returned here.
         */
        public int showActivityForResult() {
            int requestCode = nextRandomCode();
            // Always goes through TemmMessageLauncher's shared instance, whichever AppMessage
            // subclass is in use elsewhere.
            Intent intent = TemmMessageLauncher.getInstance().buildIntent(activity, title, text);
            intent.putExtra("app.message.text.list", options);
            intent.putExtra("app.message.buttons", buttonIds);
            // The icon extra is written only when an icon is set, so the screen finds it absent
            // rather than zero.
            if (iconResId != null) {
                intent.putExtra("app.message.icon", iconResId.intValue());
            }
            activity.startActivityForResult(intent, requestCode);
            return requestCode;
        }
    }
}
