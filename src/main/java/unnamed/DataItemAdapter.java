/*
 * Builds list rows for documents, showing a text label for the request type and the document id.
 * Rows are inflated from straight_data_item only when no view is passed in for reuse, and the
 * given context must be an Activity.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public final class DataItemAdapter extends ArrayAdapter<Document> {
   private final Context context;

   public DataItemAdapter(Context context, List<Document> objects) {
      super(context, R.layout.straight_data_item, objects);
      this.context = context;
   }

   /**
    * Fills the row from getItem(position). The type label is chosen only for Form documents and
    * depends on the paper and electronic flags and, for prepaid requests, on three booleans.
    */
   public final View getView(int position, View rowView, ViewGroup parent) {
      if (rowView == null) {
         LayoutInflater inflater = ((Activity)context).getLayoutInflater();
         rowView = inflater.inflate(R.layout.straight_data_item, parent, false);
      }

      Document d = getItem(position);
      TextView typeTextView = (TextView)rowView.findViewById(R.id.documentType);
      TextView documentIdTextView = (TextView)rowView.findViewById(R.id.documentID);

      // Non-Form documents, and Forms that are neither paper nor electronic, leave the type text
      // untouched.
      if (d instanceof Form) {
         Form f = (Form)d;
         if (f.isPaper()) {
            typeTextView.setText(this.context.getString(R.string.portability_request_type_paper));
         } else if (f.isElectronic()) {
            if (d instanceof PrepaidPortabilityRequest) {
               PrepaidPortabilityRequest request = (PrepaidPortabilityRequest)d;
               // The checks run in priority order: a msisdnChange request gets the msisdn label
               // even if onix is also set. An onix request picks its transient or plain label from
               // transientDn.
               if (request.msisdnChange) {
                  typeTextView.setText(this.context.getString(R.string.portability_request_type_msisdn_pos));
               } else if (request.onix) {
                  typeTextView.setText( request.transientDn
                     ? this.context.getString(R.string.portability_request_type_onix_transient)
                     : this.context.getString(R.string.portability_request_type_onix));
               } else {
                  typeTextView.setText(this.context.getString(R.string.portability_request_type_electronic));
               }
            } else {
               typeTextView.setText(this.context.getString(R.string.portability_request_type_electronic));
            }
         }
      }

      // The id is written for every document type.
      documentIdTextView.setText(d.documentId);

      return rowView;
   }
}
