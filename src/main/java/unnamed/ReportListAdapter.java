/*
 * Builds report list rows for portability orders. Position 0 is always the header, so the data
 * list needs an entry there. Each later order picks one of three layouts: onix DN rows for empty
 * orders with the NO_ID tracking id, finished rows for other empty orders, and standard rows for
 * real orders. A new view is inflated for every position.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class ReportListAdapter extends ArrayAdapter<PortabilityOrder> {
   /**
    * Tracking id that marks an empty order as an onix DN entry rather than a finished one.
    */
   public static final Long NO_ID = -1L;
   private final Context context;

   public ReportListAdapter(Context context, List<PortabilityOrder> objects) {
      super(context, R.layout.view_pcp_report_snippet_list_headers, objects);
      this.context = context;
   }

   /**
    * The passed-in view is reused only when the item at a non-header position is null. In that
    * case it is returned unchanged, and it may itself be null.
    */
   public final View getView(int position, View rowView, ViewGroup parent) {
      LayoutInflater inflater = ((Activity)this.context)
         .getLayoutInflater();
      PortabilityOrder po = this.getItem(position);
      // Header rows ignore the item at index 0, which only keeps positions aligned with the data
      // list.
      if(position == 0) {
         View headerView = inflater.inflate(R.layout.view_pcp_report_snippet_list_headers, parent, false);
         return headerView;
      } else if(po != null) {
         if(po.empty) {
            // Long.equals is used so a null busiSeqOrderId compares as not equal instead of
            // failing to unbox.
            if(NO_ID.equals(po.busiSeqOrderId)) {
               rowView = inflater.inflate(R.layout.view_pcp_report_snippet_list_onix_dn, parent, false);
               TextView mksStatusTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_order_mks_status);
               // The onix DN status is preferred. When it is null or empty, the plain dnStatus is
               // shown instead.
               mksStatusTextView.setText(TextUtils.isEmpty(po.onixDnStatus)?po.dnStatus:po.onixDnStatus);
               TextView portabilityStatusTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_order_status);
               portabilityStatusTextView.setText(po.onixOrderStatus);
            } else {
               // Finished rows show the spn order status, msisdn, port id and creation date, but
               // no tracking id, FVC or ICC.
               rowView = inflater.inflate(R.layout.view_pcp_report_snippet_list_finished, parent, false);
               TextView statusTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_order_status);
               statusTextView.setText(po.spnOrderStatus);
               TextView msisdnTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_msisdn);
               msisdnTextView.setText(po.msisdn);
               TextView NIPTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_port_id);
               NIPTextView.setText(po.portId);
               TextView dateTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_create_date);
               // A non-null creation date must have at least ten characters, since only that
               // prefix is shown. Null shows as empty.
               String dateString = po.creationDate != null?po.creationDate.substring(0, 10):"";
               dateTextView.setText(dateString);
            }
         } else {
            rowView = inflater.inflate(R.layout.view_pcp_report_snippet_list_standard, parent, false);
            TextView trackingIDTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_busi_seq_id);
            TextView statusTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_order_status);
            TextView NIPTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_port_id);
            TextView msisdnTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_msisdn);
            TextView FVCTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_fvc);
            TextView ICCTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_icc);
            TextView numTypeTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_number_type);
            TextView dateTextView = (TextView)rowView.findViewById(R.id.temm_pcp_main_list_snippet_create_date);
            // Standard rows require a non-null busiSeqOrderId, because toString is called on it
            // directly.
            trackingIDTextView.setText(po.busiSeqOrderId.toString());
            statusTextView.setText(po.orderStatus);
            NIPTextView.setText(po.portId);
            msisdnTextView.setText(po.msisdn);
            ICCTextView.setText(po.icc);
            numTypeTextView.setText(po.subscriberType);
            String dateString = po.creationDate != null?po.creationDate.substring(0, 10):"";
            dateTextView.setText(dateString);
            // FVC follows the same ten-character prefix rule as the creation date.
            String FVCString = po.fvc != null?po.fvc.substring(0, 10):"";
            FVCTextView.setText(FVCString);
         }
      }

      return rowView;
   }
}
