/*
 * Renders message rows with a type icon, an HTML title and body, and an opened or closed mailbox
 * icon taken from the read flag. A view is inflated only when none is given for reuse, using the
 * context cast to Activity.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

public final class MessageAdapter extends ArrayAdapter<Message> {
   private final Context context;

   public MessageAdapter(Context context, List<Message> objects) {
      super(context, R.layout.straight_message_item, objects);
      this.context = context;
   }

   public final View getView(int position, View rowView, ViewGroup parent) {
      if (rowView == null) {
         LayoutInflater inflater = ((Activity)context).getLayoutInflater();
         rowView = inflater.inflate(R.layout.straight_message_item, parent, false);
      }

      Message m = getItem(position);
      ImageView imageViewIcon = (ImageView)rowView.findViewById(R.id.messageIcon);
      TextView titleTextView = (TextView)rowView.findViewById(R.id.messageTitle);
      TextView detailTextView = (TextView)rowView.findViewById(R.id.messageDetail);
      ImageView imageViewStatus = (ImageView)rowView.findViewById(R.id.messageOpenedIcon);
      String detailTextValue = m.getBody();

      // Inbox and preact bodies may be JSON. When parsing works, the "message" field replaces the
      // body; any failure, such as a plain-text body or a missing field, leaves the raw body
      // unchanged.
      if (m.isInbox() || m.isPreact()) {
         imageViewIcon.setImageResource(R.drawable.ic_mailbox);

         try {
            JSONObject jsonObject = new JSONObject(detailTextValue);
            detailTextValue = (String) jsonObject.get("message");
         } catch (Exception ex) {
         }
      } else if ("BROADCAST".equals(m.getType())) {
         imageViewIcon.setImageResource(R.drawable.ic_bell);
      } else {
         imageViewIcon.setImageResource(R.drawable.ic_mailbox);
      }

      // Both texts go through Html.fromHtml, so markup in the title or in the extracted message is
      // rendered, not shown literally.
      titleTextView.setText(Html.fromHtml(m.getTitle()));
      detailTextView.setText(Html.fromHtml(detailTextValue));
      imageViewStatus.setImageResource(m.isRead()
         ? R.drawable.ic_mailbox_open
         : R.drawable.ic_mailbox_closed);

      return rowView;
   }
}
