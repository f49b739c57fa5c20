/*
 * Sends a portability report by email in the background and reports the outcome in a dialog.
 * onPreExecute enforces a five-minute gap per report type, using a static map of successful send
 * times shared by all tasks. doInBackground validates connectivity and the address and then calls
 * getPcpReportEmail. onPostExecute hides the loading dialog and shows a field error or a dialog.
 * Report type 1 requests the detailed version.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import es.calteto.pc.mobile.activity.temm.pcp.PcpReportMainActivity;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportEmailTask extends AsyncTask<Object, Object, Object> {
   private PcpReportMainActivity activity;
   private String email;
   private EditText emailField;
   private boolean detailed;
   private Exception error;
   private HashMap<String, String> errors;
   /**
    * Static and created lazily, so the last successful send time per report type lasts beyond any
    * single task or activity.
    */
   private static HashMap<Integer, Calendar> lastSentTimes;
   private int reportType;

   public ReportEmailTask(PcpReportMainActivity activity, EditText emailField, int reportType) {
      this.reportType = reportType;
      this.activity = activity;
      this.emailField = emailField;
      this.detailed = reportType == 1;
      this.email = emailField.getText().toString();
      this.error = null;
      this.errors = new HashMap<>();
      if (lastSentTimes == null) {
         lastSentTimes = new HashMap<>();
      }

   }

   /**
    * Returns false only when onPreExecute has already stored a rate-limit error. Every other path
    * returns true, and failures are carried in error or errors for onPostExecute.
    */
   private Boolean sendReport() {
      if (error != null) {
         return false;
      }

      // Offline, the error is set and the method falls through to return true without trying the
      // call.
      if (!SessionState.getInstance().isNetworkAvailable()) {
         error = new ApiException("No disponible sin conexi\u00f3n");
      } else if (!TextUtils.isEmpty(this.email)) {
         // An invalid address goes into the errors map, not into error. onPostExecute then marks
         // the field instead of opening a dialog.
         if (!Patterns.EMAIL_ADDRESS.matcher(this.email).matches()) {
            this.errors.put("email", this.activity.getString(R.string.invalid_email_address));
         } else {
            try {
               PortabilityService service = PortabilityService.getInstance();
               try {
                  Vendor vendor = (Vendor) SessionState.getInstance().userBean;
                  // The request sends the address, the vendor's userId and description, and the
                  // detailed flag.
                  service.client.invokeObject(PortabilityService.namespace, "getPcpReportEmail", this.email, vendor.userId, vendor.description, this.detailed);
               } catch (Exception callError) {
                  // a JSON error body carries the text to show in its "message" field
                  Object message;
                  try {
                     // If the failure text parses as JSON, its "message" value becomes a new
                     // ApiException. If parsing fails, the original exception is rethrown
                     // unchanged. Both reach the outer catch and end up in error.
                     message = new JSONObject(callError.getMessage()).get("message");
                  } catch (JSONException jsonError) {
                     throw callError;
                  }
                  throw new ApiException(message.toString());
               }
            } catch (Exception ex) {
               error = ex;
               return true;
            }
         }
      } else {
         // An empty email field is reported as a required-field error in the dialog.
         error = new ApiException(this.activity.getString(R.string.error_field_required));
         return true;
      }

      return true;
   }

   protected final Object doInBackground(Object[] params) {
      return sendReport();
   }

   protected final void onPostExecute(Object result) {
      try {
         // The loading dialog is hidden even when onPreExecute blocked the send and never showed
         // it; hide only resets and dismisses the shared fragment.
         ProgressDialogHelper.LoadingDialogFragment.hide();
         if (!this.activity.isDestroyed()) {
            // Field validation errors win over everything else and only set the error on the email
            // field.
            if (this.errors.size() != 0) {
               this.emailField.setError(this.errors.get("email"));
            } else {
               String message = this.activity.getString(R.string.msg_report_email_sent);
               final CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this.activity, message);
               // On failure the dialog shows the error's message with a red icon. On success the
               // send time is recorded, which starts the five-minute block for this report type.
               if (this.error != null) {
                  message = this.error.getMessage();
                  builder.setDialogIcon(R.drawable.ic_temm_rojo);
               } else {
                  lastSentTimes.put(this.reportType, Calendar.getInstance());
               }

               builder.setMessage(message);
               builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int id) {
                     dialog.dismiss();
                  }
               });
               builder.show();
            }
         }
      } catch (Exception ex) {
         // Skip
      }
   }

   protected final void onPreExecute() {
      // Example: a send 3 minutes ago is after now minus 5 minutes, so it is blocked; a send 6
      // minutes ago is allowed. A blocked task skips the loading dialog and, through error, skips
      // the network call.
      Calendar lastSendTime = lastSentTimes.get(this.reportType);
      Calendar fiveMinutesAgo = Calendar.getInstance();
      fiveMinutesAgo.add(Calendar.MINUTE, -5);
      if (lastSendTime != null && lastSendTime.after(fiveMinutesAgo)) {
         this.error = new ApiException("No est\u00e1 permitido lanzar la misma consulta dos veces seguidas en un intervalo menor que 5 minutos");
      } else {
         ProgressDialogHelper.showLoading(this.activity);
      }
   }
}
