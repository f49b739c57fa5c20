/*
 * Shows CatalogItem entries as rows with an icon and a title, inflating
 * simple_list_item_no_selectable when no reusable view is given. The list must hold only
 * CatalogItem objects, since each item is cast.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class IconArrayAdapter extends ArrayAdapter {
   public IconArrayAdapter(Context context, List ilist) {
      // Resource 0 is passed because getView inflates its own layout and never uses the base class
      // default.
      super(context, 0, ilist);
   }

   public final View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater;
      if (convertView == null) {
         inflater = (LayoutInflater)parent.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = inflater.inflate(R.layout.simple_list_item_no_selectable, null);
      }

      ImageView icon = (ImageView)convertView.findViewById(R.id.icon_layout_item_left);
      TextView title = (TextView)convertView.findViewById(R.id.title_item_no_selc);
      // The subtitle is not shown; only the icon resource and the title reach the row.
      CatalogItem i = (CatalogItem)getItem(position);
      icon.setImageResource(i.iconResId);
      title.setText(i.title);

      return convertView;
   }
}
