/*
 * Binds RejectedRequest items to rejected_request_item rows, reusing recycled rows when the list
 * supplies them. Each row shows the request id, port type, port id, date, amount and a cause
 * rendered from HTML. Its show button is tagged with the row position.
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
import android.widget.Button;
import android.widget.TextView;

import es.calteto.pc.mobile.base.temm.RejectedRequest;

import java.util.ArrayList;

public final class RejectedRequestAdapter extends ArrayAdapter<RejectedRequest> {
	private final Context context;

	public RejectedRequestAdapter(Context context, ArrayList<RejectedRequest> reject) {
		super(context, R.layout.rejected_request_item, reject);
		this.context = context;

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be an Activity, because the inflater is taken from it.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View rowView;
		
		// A recycled row is reused as is, so every view below must be set on each bind.
		if(convertView == null){
	        rowView = inflater.inflate(R.layout.rejected_request_item, parent, false);
	    }else{
	        rowView = convertView;
	    }
		
		RejectedRequest reject = getItem(position); 

		TextView titleView = (TextView) rowView.findViewById(R.id.reinject_name);
		TextView subTitleView = (TextView) rowView.findViewById(R.id.reinject_code);
		TextView noteView = (TextView) rowView.findViewById(R.id.reinject_note);
		TextView dateView = (TextView) rowView.findViewById(R.id.reinject_date);
		TextView typeView = (TextView) rowView.findViewById(R.id.reinject_type);
		TextView amount = (TextView) rowView.findViewById(R.id.reinject_amount);

		titleView.setText(reject.idRequestData);
		typeView.setText(reject.portType);
		subTitleView.setText(reject.portId);
		// A cause that is null or the literal text "null" clears the note and hides the icon. Both
		// branches set visibility explicitly because a recycled row may still show the other
		// state.
		if (reject.cause == null || reject.cause.equals("null")) {
			noteView.setText("");
			rowView.findViewById(R.id.imageView_reinject).setVisibility(View.GONE);
		} else {
			noteView.setText(Html.fromHtml(reject.cause) );
			rowView.findViewById(R.id.imageView_reinject).setVisibility(View.VISIBLE);
		}

		dateView.setText(reject.requestDate);
		amount.setText(reject.amount);

		Button showBtn = (Button) rowView.findViewById(R.id.reinject_show);
		// The tag is rewritten on each bind, so after recycling it always matches the item shown.
		showBtn.setTag(position);
		return rowView;
	}
}
