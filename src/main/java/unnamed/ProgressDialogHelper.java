/*
 * Shows and hides a single shared loading dialog. The fragment lives in the static progressDialog
 * field and is reused, with only its message argument changed. The showing flag stops a second
 * show while it is up, and hide clears it. Callers should pair each showLoading with
 * LoadingDialogFragment.hide.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ProgressDialogHelper {
   /**
    * Set lazily by obtainWithMessage, and shared by every activity that shows the loading dialog.
    */
   public static LoadingDialogFragment progressDialog;

   public static void showLoading(FragmentActivity activity) {
      // Uses the mask_loading string as the message.
      showLoadingMessage(activity, activity.getString(R.string.mask_loading));
   }

   public static void showLoadingMessage(FragmentActivity activity, String message) {
      try {
         String mask_tag = "dialog";
         String activityName = activity.getClass().getSimpleName();

         // The return value is ignored; the call works through its side effect of creating the
         // static fragment if needed and writing the new message into its arguments.
         LoadingDialogFragment.obtainWithMessage(message);
         // The dialog is shown only when the flag says it is not already up, so repeated calls
         // only update the stored message.
         if (!progressDialog.showing) {
            progressDialog.show(activity.getSupportFragmentManager(),
               mask_tag);
            progressDialog.showing = true;
         }
      } catch (IllegalStateException ste) {
      } catch (Exception e) {
         Log.e("unable to show dialog ", activity.getClass().getSimpleName() + " " + e);
      }

   }

   public static final class LoadingDialogFragment extends DialogFragment {
      boolean showing;

      /**
       * Builds a non-cancelable fragment whose arguments carry the message, falling back to
       * "Cargando..." when empty, plus the style and theme ids that onCreate reads back. It
       * returns null on any exception.
       */
      private static ProgressDialogHelper.LoadingDialogFragment create(String message) {
         try {
            ProgressDialogHelper.LoadingDialogFragment fragment = new ProgressDialogHelper.LoadingDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", (TextUtils.isEmpty(message))?"Cargando...":message);
            args.putInt("style", R.style.Theme_AppCompat_Light_Dialog);
            args.putInt("theme", R.style.Theme_Dialog_Transparent_NoTitleBar);
            fragment.setArguments(args);
            fragment.setCancelable(false);

            return fragment;
         } catch (Exception e) {
            return null;
         }
      }

      /**
       * Clears the flag before dismissing so the next showLoadingMessage call shows the dialog
       * again. dismissAllowingStateLoss also works after the activity has saved its state.
       */
      public static void hide() {
         try {
            if(progressDialog != null) {
               progressDialog.showing = false;
               progressDialog.dismissAllowingStateLoss();
            }
         } catch (Exception e) {
            android.util.Log.e("ViewHelper", "hideMask" + e);
         }

      }

      /**
       * Creates the shared fragment on first use, then always overwrites its "message" argument.
       * Exceptions are swallowed, so the result can still be null.
       */
      public static ProgressDialogHelper.LoadingDialogFragment obtainWithMessage(String message) {
         try {
            if(progressDialog == null) {
               progressDialog = create(message);
            }

            progressDialog.getArguments().putString("message", (TextUtils.isEmpty(message))?"Cargando...":message);
         } catch (Exception e) {
            ;
         }

         return progressDialog;
      }

      /**
       * The style must be set from the arguments before super.onCreate for the dialog to use it.
       */
      public final void onCreate(Bundle savedInstanceState) {
         Bundle args = this.getArguments();
         this.setStyle(args.getInt("style"), args.getInt("theme"));
         super.onCreate(savedInstanceState);
      }

      /**
       * The message shown is the one in the arguments when the view is created.
       */
      public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         String message = this.getArguments().getString("message");
         View v = inflater.inflate(R.layout.loading_layout, container, false);
         TextView messageView = (TextView)v.findViewById(R.id.loading_layout_message);
         messageView.setText(message);

         return v;
      }
   }
}
