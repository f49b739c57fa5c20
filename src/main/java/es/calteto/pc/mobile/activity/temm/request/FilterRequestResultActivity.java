/*
 * Lists filter results passed in the intent and requests more as the list scrolls. onCreate reads
 * the "RESULT_LIST" parcelable list and binds it through ResultAdapter. Its EndlessScrollListener
 * takes the request id of the adapter's last item into lastRequestId and calls search. search
 * rebuilds a FilterRequestTask from the intent's PORTID, REQUESTID, MSISDN and ORDERID extras and
 * executes it with that id. The adapter fills each row and toggles the Onix-only fields according
 * to PreferencesStore.
 */
package es.calteto.pc.mobile.activity.temm.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.base.temm.FilterResult;

import java.util.ArrayList;

import unnamed.ActionBarUtils;
import unnamed.EndlessScrollListener;
import unnamed.FilterRequestTask;
import unnamed.PreferencesStore;

public class FilterRequestResultActivity extends MainActivity {

	/**
	 * The adapter is built on this same list object. It is held both by ArrayAdapter and by the
	 * adapter's items field.
	 */
	public ArrayList<FilterResult> results;
	/**
	 * Written by onLoadMore just before it calls search, which sends it as a string.
	 */
	private Long lastRequestId;


	/**
	 * Fills one request_view row per FilterResult.
	 */
	public final class ResultAdapter extends ArrayAdapter<FilterResult> {
	    private Context context;
	    private ArrayList<FilterResult> items;

	    public ResultAdapter(Context context, ArrayList<FilterResult> items) {
	        super(context, R.layout.request_view, items);
	        this.context = context;
	        this.items = items;
	    }

	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {

	       // Rows are recycled, so each field is set or cleared below for every item rather than
	       // left from the previous one.
	       View view = convertView;
	       if (view == null) {

	            LayoutInflater vi;
	            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.request_view, parent, false);
	        }

	        TextView requestView = (TextView) view.findViewById(R.id.requestId);
	        TextView informerView = (TextView) view.findViewById(R.id.informer);
	        TextView operatorView = (TextView) view.findViewById(R.id.operator);
	        TextView statusView = (TextView) view.findViewById(R.id.status);
	        TextView requestTypeView = (TextView) view.findViewById(R.id.reqOpon);
	        TextView resultCodeView = (TextView) view.findViewById(R.id.resultCode);
	        TextView npDatetimeView = (TextView) view.findViewById(R.id.npdatetime);
	        TextView destinationAreaView = (TextView) view.findViewById(R.id.destinationArea);
	        TextView localDateTimeView = (TextView) view.findViewById(R.id.localDateTime);

	        TextView missingNumbers = (TextView) view.findViewById(R.id.missingNumbers_value);
	        TextView missingADCs = (TextView) view.findViewById(R.id.missingADCs_value);

	        TextView orderIdView = (TextView) view.findViewById(R.id.orderId_value);
	        TextView doCodeView = (TextView) view.findViewById(R.id.doCode_value);

	        TextView executionModeView = (TextView) view.findViewById(R.id.executionMode_value);
	        TextView transferTypeView = (TextView) view.findViewById(R.id.transferType_value);

	        // For a null item nothing is written, so a recycled row still shows the previous
	        // item's text.
	        if (items.get(position) != null) {

	            FilterResult result = items.get(position);
	            requestView.setText(result.requestId);
	            informerView.setText(result.informer);
	            operatorView.setText(result.operator);
	            statusView.setText(result.status);
	            requestTypeView.setText(result.requestType);
	            resultCodeView.setText(result.resultCode);
	            npDatetimeView.setText(result.npDateTime);
	            // Only an all-digit area is shown, divided by 100 as a whole number, so "2805"
	            // shows 28. An empty or non-numeric value leaves the field empty.
	            destinationAreaView.setText("");
	            if (!TextUtils.isEmpty(result.destinationArea) && TextUtils.isDigitsOnly(result.destinationArea)) {
	                	Long prov = Long.valueOf(result.destinationArea)/100;
	                	destinationAreaView.setText(prov+"");
	            }
	            localDateTimeView.setText(result.localDateTime);
	            // The u_ and a_ status block is made visible only when uLastStatus has a value; a
	            // recycled row hides and clears another item's block.
	            int statusVisibility = TextUtils.isEmpty(result.uLastStatus) ? View.GONE : View.VISIBLE;
	            if (!TextUtils.isEmpty(result.uLastStatus)) {
	                TextView u_lastStatusView = (TextView) view.findViewById(R.id.u_lastStatus_value);
	                TextView u_resultCodeView = (TextView) view.findViewById(R.id.u_resultCode_value);
	                TextView a_lastStatusView = (TextView) view.findViewById(R.id.a_lastStatus_value);
	                TextView a_resultCodeView = (TextView) view.findViewById(R.id.a_resultCode_value);
	                u_lastStatusView.setText(result.uLastStatus);
	                u_resultCodeView.setText(result.uResultCode);
	                a_lastStatusView.setText(result.aLastStatus);
	                a_resultCodeView.setText(result.aResultCode);
	            } else {
	                ((TextView) view.findViewById(R.id.u_lastStatus_value)).setText("");
	                ((TextView) view.findViewById(R.id.u_resultCode_value)).setText("");
	                ((TextView) view.findViewById(R.id.a_lastStatus_value)).setText("");
	                ((TextView) view.findViewById(R.id.a_resultCode_value)).setText("");
	            }
	            view.findViewById(R.id.u_lastStatus_label).setVisibility(statusVisibility);
	            view.findViewById(R.id.u_resultCode_label).setVisibility(statusVisibility);
	            view.findViewById(R.id.a_lastStatus_label).setVisibility(statusVisibility);
	            view.findViewById(R.id.a_resultCode_label).setVisibility(statusVisibility);
	            view.findViewById(R.id.u_title).setVisibility(statusVisibility);
	            view.findViewById(R.id.a_title).setVisibility(statusVisibility);
	            view.findViewById(R.id.lastStatus_separator).setVisibility(statusVisibility);

	            // With Onix enabled and no npDateTime, rows trTable2 and trTable3 are hidden; any
	            // other item shows them, also in a recycled row.
	            view.findViewById(R.id.trTable3).setVisibility(View.VISIBLE);
	            view.findViewById(R.id.trTable2).setVisibility(View.VISIBLE);
	            if (TextUtils.isEmpty(result.npDateTime)) {
	            	if (PreferencesStore.getInstance().isOnixEnabled()) {
		            	view.findViewById(R.id.trTable3).setVisibility(View.GONE);
		            	view.findViewById(R.id.trTable2).setVisibility(View.GONE);
	            	}
	            }

	            // With Onix off these labels and values are not touched here, so they keep
	            // whatever the layout or a recycled row set.
	            if (PreferencesStore.getInstance().isOnixEnabled()) {

	            	view.findViewById(R.id.orderId_label).setVisibility(View.VISIBLE);
	            	orderIdView.setText(result.orderId);

	            	view.findViewById(R.id.reqfill_label).setVisibility(View.VISIBLE);

	            	view.findViewById(R.id.doCode_label).setVisibility(View.VISIBLE);
	            	doCodeView.setText(result.doCode);

	            	view.findViewById(R.id.executionMode_label).setVisibility(View.VISIBLE);
	            	// The match ignores case, so "TRUE" shows immediate and "False" shows
	            	// deferred. Anything else, including null, shows noapplicable.
	            	if ("true".equalsIgnoreCase(result.executionMode)) {
	            			executionModeView.setText(getText(R.string.immediate));
	            	} else if ("false".equalsIgnoreCase(result.executionMode)){
	            			executionModeView.setText(getText(R.string.deferred));
	            	}  else
	            			executionModeView.setText(getText(R.string.noapplicable));

	            	// The reqfill value is shown only when reqfill is "true", ignoring case.
	            	if ("true".equalsIgnoreCase(result.reqfill))
	            		view.findViewById(R.id.reqfill_value).setVisibility(View.VISIBLE);
	            	else
	            		view.findViewById(R.id.reqfill_value).setVisibility(View.GONE);

	            	CharSequence transferType = result.transferType;
	            	// A null or empty transferType is shown as the noapplicable text.
	            	if (TextUtils.isEmpty(transferType))
	            		transferType = getText(R.string.noapplicable);

	            	transferTypeView.setText(transferType);

	            	// Without an orderId, the missing numbers and ADCs are shown, the order id
	            	// becomes the no_revision text, and the transfer type is cleared. This
	            	// overrides the values set just above, so the steps must stay in this order.
	            	if (TextUtils.isEmpty(result.orderId)) {
		            	view.findViewById(R.id.missingNumbers_label).setVisibility(View.VISIBLE);
		            	missingNumbers.setText(result.missingNumbers);

		            	view.findViewById(R.id.missingADCs_label).setVisibility(View.VISIBLE);
		            	missingADCs.setText(result.missingAdcs);

		            	orderIdView.setText(getText(R.string.no_revision));
		            	transferTypeView.setText("");
	            	} else {
		            	view.findViewById(R.id.missingNumbers_label).setVisibility(View.GONE);
		            	missingNumbers.setText("");
		            	view.findViewById(R.id.missingADCs_label).setVisibility(View.GONE);
		            	missingADCs.setText("");
	            	}
	            }
	        }
 	        return view;
	    }

	}

    /**
     * Written by the scroll callback and read only there.
     */
    private int lastVisiblePosition;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything is inside one try. An exception, such as missing extras, is only printed, and
		// the screen keeps whatever was set up before it.
		try {
			super.onCreate(savedInstanceState);
			setTitle(R.string.seguimiento);
			setContentView(R.layout.activity_filter_req_result);
			ActionBarUtils.setupActionBar(getActionBar(), this);
			results = getIntent().getExtras().getParcelableArrayList("RESULT_LIST");
			getListView().setAdapter(new ResultAdapter(this, results));

			// Only onLoadMore does any work; the scroll-state callback is left empty.
			getListView().setOnScrollListener(new EndlessScrollListener() {

		        @Override
		        public final void onScrollStateChanged(AbsListView view, int scrollState) {
		        }

		        @Override
		        public final boolean onLoadMore(int totalItemsCount) {
		        	lastVisiblePosition = getListView().getLastVisiblePosition();
			    	// No request is made unless the last visible position is above 0.
			    	if (lastVisiblePosition >0) {
				    	// The id comes from the adapter's last item, not from the last visible
				    	// row.
				    	FilterResult result = ((ResultAdapter)getListView().getAdapter()).getItem(getListView().getAdapter().getCount()-1);
				    	// A non-numeric requestId throws NumberFormatException here. The try in
				    	// onCreate only covers registering the listener, not this later callback.
				    	lastRequestId = Long.parseLong(result.requestId);
				    	// Triggered only when new data needs to be appended to the list
				        if (totalItemsCount%10==0) {
							// A count of 20 reaches search, while 25 returns false, so a request
							// is sent only when the count is a multiple of 10.
							return search();
				        } else {
				        	return false;
				        }
			    	} else {
			    		return false;
			    	}
		        }

		    });
		} catch (Exception e) {
			System.out.println(e);
		}
	}

    public final ListView getListView() {
    	return (ListView) findViewById(R.id.results);
    }

	/**
	 * Returns true even when building the task fails; in that case the exception text is shown in
	 * a toast.
	 */
	public final boolean search() {

		try {
			FilterRequestTask task = new FilterRequestTask(this);
			// Each extra is copied onto the task only when the intent has that key, repeating the
			// original filter.
			if (getIntent().getExtras().containsKey("PORTID")) {
				task.portId = getIntent().getExtras().getString("PORTID");
			}
			if (getIntent().getExtras().containsKey("REQUESTID")) {
				task.requestId = getIntent().getExtras().getLong("REQUESTID");
			}
			if (getIntent().getExtras().containsKey("MSISDN")) {
				task.msisdn = getIntent().getExtras().getString("MSISDN");
			}
			if (getIntent().getExtras().containsKey("ORDERID")) {
				task.orderId = getIntent().getExtras().getString("ORDERID");
			}
			// If lastRequestId is still null, this sends the string "null".
			task.execute(""+lastRequestId);
			return true;

		} catch (Exception e) {
			showToastLong(e.toString());
			return true;
		}
	}
}
