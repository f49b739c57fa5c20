package es.calteto.pc.mobile.activity.temm.pending;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.LogoutActivityTEMM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.ActionBarUtils;
import unnamed.ApiGateway;
import unnamed.SessionState;
import unnamed.CustomAlertDialogBuilder;
import unnamed.DataItemAdapter;
import unnamed.Document;
import unnamed.DocumentList;
import unnamed.NavigationHelper;
import unnamed.PathCache;
import unnamed.PortabilityRequest;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PreferencesStore;
import unnamed.Vendor;

/**
 * Lists cached pending requests, sorted by numeric id and filtered by the onix preference. Tapping
 * one opens its detail.
 */
public class PendingRequestListActivity extends ListActivity {

	public ArrayList<Integer> selectedItems;
	public PendingRequestListActivity(){
		selectedItems = new ArrayList<Integer>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.title_pending_requests);
		setContentView(R.layout.pending_request_list);
		
		ActionBarUtils.setupActionBar(getActionBar(), this);
		
		Vendor user = (Vendor) SessionState.getInstance().userBean;
		
		// ensure that user's configuration has been successfully loaded
		if (user.doCode == null) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.vendor_without_do), Toast.LENGTH_LONG);
			toast.show();
			
			finish();
		}
		else {
			// display list of requests from cache
			loadRequests();
		}
	}

	/**
	 * Reloading on restart lets requests sent or deleted from the detail screen drop off the list.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		
		// display list of requests from cache
		loadRequests();
	}

	private void loadRequests() {
		try {
			PathCache cache = PathCache.getInstance();
			
			// ensure that we update the list of records before using them
			DocumentList pending = cache.loadAllCached();
			
			// display a different message in case there are no temporary files present
			if (pending.isEmpty()) {
				CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, "No hay tramites pendientes de envio");
				builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
				 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.show();
			}
			else {
				Collections.sort(pending, new Comparator() {
					private int compareByRequestId(Document o1, Document o2) {
						// A null document or id sorts before the other one.
						if (o1 == null || o1.documentId == null) {
							return -1;
						}
						else if (o2 == null || o2.documentId == null) {
							return 1;
						}
						else {
							try {
								// compare numerically by request id
								return Integer.valueOf(o1.documentId).compareTo(Integer.valueOf(o2.documentId));
							}
							catch (Exception e) {
								// Ids that are not integers compare as equal, e.g. "12" and "A7"
								// give 0. Numeric ids sort as numbers, so "9" comes before "10".
								return 0;
							}
						}
					}

					@Override
					public int compare(Object o1, Object o2) {
						return compareByRequestId((Document) o1, (Document) o2);
					}
				});
	
				String tag = getClass().getName();
				
				DocumentList temp = new DocumentList();
				// Postpaid records are kept; the others are cast to PrepaidPortabilityRequest. Any other type throws, and the
				// catch below leaves the adapter unset.
				for (Document request : pending) {
					PreferencesStore prefs = PreferencesStore.getInstance();
					if (request instanceof PortabilityRequest) {
						// postpaid requests are listed in every mode
						temp.add(request);
					}
					else if (prefs.isOnixEnabled()) {
						// include only onix requests
						if (((PrepaidPortabilityRequest) request).onix) {
							temp.add(request);
						}
					}
					else {
						// Outside onix mode, forced msisdn-change requests are kept whether or not
						// they are onix. Other onix requests are dropped.
						if (((PrepaidPortabilityRequest) request).msisdnChange) {
							// include forced msisdn change, normal or onix requests
							temp.add(request);
						}
						else if (!((PrepaidPortabilityRequest) request).onix) {
							// include only classic prepaid requests
							temp.add(request);
						}
					}
				}
				DataItemAdapter adapter = new DataItemAdapter(this, temp);
				setListAdapter(adapter);
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "Error refreshing " + e.getMessage());
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// get the record from the current adapter
		Document record = (Document) getListAdapter().getItem(position);

		Intent intent = new Intent(getApplicationContext(), PendingRequestDetailActivity.class);
		intent.putExtra("REQUESTID", record.documentId); 

		// TYPE selects the cache prefix the detail screen uses. A record of neither type gets no
		// TYPE extra.
		if (record instanceof PortabilityRequest) {
			intent.putExtra("TYPE", ApiGateway.PREFIX_POR_POS); 
		}
		else if (record instanceof PrepaidPortabilityRequest) {
			intent.putExtra("TYPE", ApiGateway.PREFIX_POR_PRE); 
		}
		
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (NavigationHelper.onHomeSelected(this, item)) {
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/* Button callback */
	public void onHome(View v) {
		NavigationHelper.returnToMenu(this);
	}

	/* Button callback */
	public void onClose(View v) {
		// Logout opens and this screen closes.
		startActivity(new Intent(this.getApplicationContext(), LogoutActivityTEMM.class));
		finish();
	}
	
}
