/*
 * Spinner adapter for LabelValue items: the closed spinner shows each item's label, and the
 * drop-down list shows its value in a multiline layout.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter to customize the items of a Spinner.
 *
 */
public final class ItemSpinnerAdapter extends ArrayAdapter<LabelValue> {

    /**
     * @param context The Adapter's context
     * @param items The list of items to show
     */
    public ItemSpinnerAdapter(final Context context, final List<LabelValue> items) {
        // spinner_text_view serves the closed spinner; ArrayAdapter needs this layout's root to be
        // a TextView.
        super(context, R.layout.spinner_text_view, items);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // Used only when no recycled view is offered; the multiline layout is then passed to
            // super.getView below as the view to reuse.
            view = inflater.inflate(R.layout.spinner_multiline_dropdown_item, parent, false);
        }

        // Passing view as convertView makes ArrayAdapter reuse it, which throws unless that
        // layout's root is a TextView.
        final TextView textView = (TextView) super.getView(position, view, parent);
        textView.setLayoutParams((view != null ? view : textView).getLayoutParams());
        final LabelValue item = getItem(position);
        // The drop-down shows the value, while getView below shows the label.
        textView.setText(item.getValue());
        return textView;
    }

    /* (non-Javadoc)
    * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView textView = (TextView) super.getView(position, convertView, parent);
        final LabelValue item = getItem(position);
        textView.setText(item.getLabel());
        return textView;
    }
}
