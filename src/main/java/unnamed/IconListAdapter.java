/*
 * Shows a list of strings, each row with an icon looked up by drawable name; tapping a row's icon
 * removes that row. The adapter works directly on the caller's list, so removals change that list
 * too.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * This class is used a ListView Adapter to customize a list with an image item icons
 *
 */
public final class IconListAdapter extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Per-row drawable names, read only when drawableName is null; the constructor shown sets this
     * to null.
     */
    private final List<String> fallbackNames;
    private final List<String> items;
    private final String drawableName;
    /**
     * Zero enables removal on icon tap; the constructor shown always sets it to zero.
     */
    private final int removable;

    public IconListAdapter(final Context context, final List<String> list, final String drawableName) {
        super(context, R.layout.common_list_item_text_icon, list);
        this.context = context;
        this.items = list;
        this.fallbackNames = null;
        this.drawableName = drawableName;
        this.removable = 0;
    }

    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        View inflate;
        if (view == null) {
            // The context is cast to Activity, so it must be an Activity.
            inflate = ((Activity)this.context).getLayoutInflater().inflate(R.layout.common_list_item_text_icon, viewGroup, false);
        } else {
            inflate = view;
        }
        final TextView textView = (TextView)inflate.findViewById(R.id.txtTitle);
        final ImageView imgView = (ImageView)inflate.findViewById(R.id.imgIcon);
        final String s = this.items.get(n);
        String drawableName;
        if (this.drawableName != null) {
            drawableName = this.drawableName;
        } else {
            drawableName = this.fallbackNames.get(n);
        }
        // Resolves the name at runtime. A result of 0 means no such drawable, and then the row's
        // image is left as it was, which may be the icon of a recycled row.
        final int identifier = this.context.getResources().getIdentifier(drawableName, "drawable", this.context.getPackageName());
        if (identifier != 0) {
            imgView.setImageResource(identifier);
        }
        // A new listener is created on each bind and captures the position at that moment.
        imgView.setOnClickListener(new RemoveItemListener(n));
        textView.setText(s);
        return inflate;
    }

    final class RemoveItemListener implements View.OnClickListener
    {
        private int position;

        public RemoveItemListener(final int n) {
            this.position = n;
        }

        @Override
        public final void onClick(final View view) {
            if (IconListAdapter.this.removable == 0) {
                // The same list was passed to super, so this removal changes what the adapter
                // shows, and the caller's list as well.
                IconListAdapter.this.items.remove(this.position);
                if (IconListAdapter.this.drawableName == null) {
                    IconListAdapter.this.fallbackNames.remove(this.position);
                }
            }
            IconListAdapter.this.notifyDataSetChanged();
        }
    }
}
