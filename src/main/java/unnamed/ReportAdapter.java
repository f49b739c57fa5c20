/*
 * Shows portability orders as a report list. Position 0 is always the header, which holds the
 * email field used by onExport. Orders with a tracking id get the standard row, and orders without
 * one become centered hint rows. A new view is inflated for every position and the passed-in view
 * is not reused.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.temm.pcp.PcpReportMainActivity;

import java.util.List;

public final class ReportAdapter extends ArrayAdapter<PortabilityOrder> {
   private final Context context;
   private View headerView;
   /**
    * -1 or any value up to zero turns the "not found" hint off, so every hint row shows the empty
    * text.
    */
   protected int hintThreshold = -1;
   private int reportType;

   public ReportAdapter(Context context, List<PortabilityOrder> objects, int reportType) {
      super(context, R.layout.view_pcp_report_snippet_list_standard, objects);
      this.context = context;
      this.reportType = reportType;
   }

   public final void setHintThreshold(int threshold) {
      this.hintThreshold = threshold;
   }

   /**
    * getItem is called before the position check, so the list needs a placeholder at index 0 for
    * the header.
    */
   public final View getView(int position, View rowView, ViewGroup parent) {
      LayoutInflater inflater = ((Activity)this.context)
         .getLayoutInflater();
      PortabilityOrder po = this.getItem(position);

      if (position == 0) {
         View header = inflater.inflate(R.layout.view_pcp_report_snippet_list_header, parent, false);
         // Kept so that onExport can read the email field. It is replaced each time position 0 is
         // drawn.
         this.headerView = header;

         return header;
      }

      String hintText;
      // The tracking id decides the row type: a null busiSeqOrderId means the entry is a
      // placeholder, not a real order.
      if (po.busiSeqOrderId != null) {
         rowView = inflater.inflate(R.layout.view_pcp_report_snippet_list_standard, parent, false);

         TextView trackingIDTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_busi_seq_id);
         TextView statusTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_order_status);
         TextView NIPTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_port_id);
         TextView msisdnTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_msisdn);
         TextView FVCTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_fvc);
         TextView ICCTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_icc);
         TextView numTypeTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_number_type);
         TextView dateTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_create_date);
         trackingIDTextView.setText(po.busiSeqOrderId.toString());
         statusTextView.setText(po.orderStatus);
         NIPTextView.setText(po.portId);
         msisdnTextView.setText(po.msisdn);
         ICCTextView.setText(po.icc);
         numTypeTextView.setText(po.subscriberType);
         // Only the first ten characters of a non-null date are kept, so a non-null value must be
         // at least that long. Null gives an empty string. The same rule applies to fvc.
         hintText = po.creationDate != null?po.creationDate.substring(0, 10):"";
         dateTextView.setText(hintText);
         String FVCString = po.fvc != null?po.fvc.substring(0, 10):"";
         FVCTextView.setText(FVCString);
      } else {
         TextView hintView = new TextView(this.context);
         // Example: with a threshold of 3, position 2 shows the empty hint and position 5 shows
         // not_found.
         if (position < this.hintThreshold || this.hintThreshold <= 0) {
            hintText = this.context.getString(R.string.empty);
         } else {
            hintText = this.context.getString(R.string.not_found);
         }

         hintView.setHint(hintText);
         hintView.setPadding(10, 20, 10, 20);
         hintView.setGravity(Gravity.CENTER);
         rowView = hintView;
      }

      return rowView;
   }

   /**
    * Needs position 0 to have been drawn already so that headerView is set, and the context must
    * be a PcpReportMainActivity. The email text is read when the task is constructed.
    */
   public final void onExport() {
      EditText emailTextView = (EditText)this.headerView.findViewById(R.id.temm_pcp_main_list_header_email);
      PcpReportMainActivity activity = (PcpReportMainActivity)this.context;

      (new ReportEmailTask(activity, emailTextView, this.reportType)).execute(new Void[0]);
   }
}
