/*
 * Builds non-cancelable alert dialogs from a custom layout that has its own message text and icon.
 * init inflates the layout, sets the info icon as the default, and keeps references to the message
 * and icon views. The setMessage overrides and setDialogIcon write into those views instead of the
 * standard dialog areas. show creates and displays the dialog and then styles its buttons. The
 * static helpers build a dialog with one "Aceptar" button: showError only dismisses it, while
 * showAndFinish and showWarning also finish the activity.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.SPNvActivity;

public final class CustomAlertDialogBuilder extends AlertDialog.Builder {
    private Activity activity;
    private View dialogView;
    /**
     * Public, so callers can change the text after construction; both setMessage overrides write
     * here.
     */
    public TextView messageView;
    private ImageView iconView;

    public CustomAlertDialogBuilder(Activity activity) {
        super(activity, R.style.customAlertDialog);
        // init must run before setMessage or setDialogIcon, because both dereference the views it
        // looks up.
        init(activity, null);
    }

    public CustomAlertDialogBuilder(final Activity activity, final CharSequence charSequence) {
        super(activity, R.style.customAlertDialog);
        init(activity, charSequence);
    }

    public static void showError(final Activity activity, final CharSequence charSequence) {
        CustomAlertDialogBuilder customAlertDialogBuilder;
        (customAlertDialogBuilder = new CustomAlertDialogBuilder(activity)).setMessage(charSequence);
        // Replaces the default info icon that init sets.
        customAlertDialogBuilder.setDialogIcon(R.drawable.ic_error);
        customAlertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
            }
        });
        customAlertDialogBuilder.show();
    }

    private void init(final Activity activity, final CharSequence message) {
        this.activity = activity;
        this.dialogView = activity.getLayoutInflater().inflate(R.layout.alert_layout, null);
        this.setView(this.dialogView);
        // The dialog can be closed only through one of its buttons, not with back or an outside
        // touch.
        this.setCancelable(false);
        this.messageView = (TextView) this.dialogView.findViewById(R.id.dialog_message);
        // A null or empty message keeps the text from the layout, which setMessage can still
        // replace later.
        if (!TextUtils.isEmpty(message)) {
            this.messageView.setText(message);
        }
        (this.iconView = (ImageView) this.dialogView.findViewById(R.id.dialog_icon)).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_info));
    }

    public static void showAndFinish(final Activity activity, final CharSequence charSequence) {
        CustomAlertDialogBuilder customAlertDialogBuilder;
        (customAlertDialogBuilder = new CustomAlertDialogBuilder(activity)).setMessage(charSequence);
        customAlertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            // This flag is always true, so pressing the button always finishes the activity;
            // exceptions from finish are ignored.
            private final boolean finishOnDismiss = true;

            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
                if (this.finishOnDismiss) {
                    try {
                        activity.finish();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        customAlertDialogBuilder.show();
    }

    /**
     * Behaves like showAndFinish with a warning icon, so dismissing a warning also finishes the
     * activity.
     */
    public static void showWarning(final Activity activity, final CharSequence charSequence) {
        CustomAlertDialogBuilder customAlertDialogBuilder;
        (customAlertDialogBuilder = new CustomAlertDialogBuilder(activity)).setMessage(charSequence);
        customAlertDialogBuilder.setDialogIcon(R.drawable.ic_warn);
        customAlertDialogBuilder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            private final boolean finishOnDismiss = true;

            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
                if (this.finishOnDismiss) {
                    try {
                        activity.finish();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        customAlertDialogBuilder.show();
    }

    public final void setDialogIcon(final int iconResId) {
        this.iconView.setImageDrawable(this.activity.getResources().getDrawable(iconResId));
    }

    @Override
    public final AlertDialog.Builder setMessage(final int messageResId) {
        this.messageView.setText(this.activity.getString(messageResId));
        return this;
    }

    @Override
    public final AlertDialog.Builder setMessage(final CharSequence text) {
        this.messageView.setText(text);
        return this;
    }

    @Override
    public final AlertDialog show() {
        // AlertDialog creates its buttons only when shown, so styleButtons must come after show.
        // Any failure is logged and null is returned, so callers must handle null.
        final AlertDialog create;
        try {
            create = super.create();
            create.show();
            styleButtons(create);
        } catch (Exception ex) {
            Log.e("CUSTOMDIALOGBUILDER", "show: ", ex);
            return null;
        }
        return create;
    }

    /**
     * One LayoutParams object, taken from the first present button in the order positive,
     * negative, neutral, is assigned to every button. Weight 1 with zero side margins makes the
     * buttons share the width equally. Example: with positive and negative buttons, both get the
     * positive button's params and each takes half the row.
     */
    public static void styleButtons(final AlertDialog alertDialog) {
        final LinearLayout.LayoutParams layoutParams;
        final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final Button button3 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        final int color = SPNvActivity.getAppResources().getColor(R.color.BlueTemm);
        // These flags let the dialog appear over the lock screen and dismiss the keyguard.
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        if (button != null) {
            layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
        } else if (button2 != null) {
            layoutParams = (LinearLayout.LayoutParams)button2.getLayoutParams();
        } else if (button3 == null) {
            // A dialog with no buttons skips all of the styling.
            layoutParams = null;
        } else {
            layoutParams = (LinearLayout.LayoutParams)button3.getLayoutParams();
        }
        if (layoutParams != null) {
            layoutParams.weight = 1.0f;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            if (button3 != null) {
                button3.setLayoutParams(layoutParams);
                button3.setAllCaps(false);
                button3.setTextColor(color);
                button3.setTypeface(null, Typeface.BOLD);
            }
            if (button != null) {
                button.setLayoutParams(layoutParams);
                button.setAllCaps(false);
                button.setTypeface(null, Typeface.BOLD);
                button.setTextColor(color);
            }
            if (button2 != null) {
                button2.setLayoutParams(layoutParams);
                button2.setAllCaps(false);
                button2.setTypeface(null, Typeface.BOLD);
                button2.setTextColor(color);
            }
        }
    }
}
