/*
 * Adapter showing CatalogItems as icon-and-title rows: getCount and getItem read the caller's list
 * by position, getItemId derives an id from the item's fields, and getView recycles rows, filling
 * only the icon and title views of the row layout. The list must not be null, since getCount calls
 * size on it.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wraps the caller's list without copying it, so later changes to that list show up in this
 * adapter.
 */
public final class SelectableIconListAdapter extends BaseAdapter {
   private Context context;
   private ArrayList<CatalogItem> items;
   private int layoutResourceId;

   public SelectableIconListAdapter(Context context, ArrayList<CatalogItem> ilist) {
      this.context = context;
      this.layoutResourceId = R.layout.simple_list_item_selectable;
      this.items = ilist;
   }

   private CatalogItem getItemAt(int position) {
      // An index outside 0..size-1 throws IndexOutOfBoundsException from ArrayList.
      return this.items.get(position);
   }

   public final int getCount() {
      return this.items.size();
   }

   public final Object getItem(int position) {
      return this.getItemAt(position);
   }

   /**
    * Combines title, subtitle and icon in int arithmetic, so overflow wraps before the value is
    * widened to long. Example: with null title and subtitle and icon 5, the id is 5. In general
    * the id is 961*titleHash + 31*subtitleHash + icon. Items equal in all three fields get the
    * same id.
    */
   public final long getItemId(int position) {
      CatalogItem i = this.getItemAt(position);
      // With title hash 2, subtitle hash 3 and icon 1: 2*31=62, then (62+3)*31=2015, plus 1 gives
      // 2016.
      int hash = (i.title != null ? i.title.hashCode() : 0) * 31;
      hash = (hash + (i.subtitle != null ? i.subtitle.hashCode() : 0)) * 31;
      return hash + i.iconResId;
   }

   public final View getView(int position, View view, ViewGroup viewGroup) {
      // Only a null view is inflated; a recycled row keeps its views and gets the new icon and
      // title below.
      if (view == null) {
         LayoutInflater inflater = (LayoutInflater)this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // attachToRoot is false because the AdapterView adds the row itself; the parent only
         // supplies layout parameters.
         view = inflater.inflate(this.layoutResourceId, viewGroup, false);
      }

      ImageView icon = (ImageView)view.findViewById(R.id.icon_layout_item_left);
      TextView title = (TextView)view.findViewById(R.id.title_item_no_selc);
      CatalogItem i = this.getItemAt(position);
      icon.setImageResource(i.iconResId);
      title.setText(i.title);

      return view;
   }
}
