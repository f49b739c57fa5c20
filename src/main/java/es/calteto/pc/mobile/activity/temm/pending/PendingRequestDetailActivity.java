/*
 * Shows one cached pending portability request, found by the REQUESTID and TYPE intent extras, and
 * lets the user preview it, continue editing, discard it or send it. onCreate loads the record
 * into the request field, which every button handler then reads; handlers that open another screen
 * pass the record through SessionState's catalogBean. Sending runs an ActionCallbackTask with this
 * activity as its callback, so onSaveStarted shows progress, onFinished reports the outcome and
 * closes the screen, and onResult adds a network-failure dialog for postpaid requests.
 */
package es.calteto.pc.mobile.activity.temm.pending;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.activity.temm.portability.pospaid.LinesDataActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.BlockedICCActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.CommercialDataActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.DSAReserveActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.PortabilityFormActivity;

import unnamed.ActionBarUtils;
import unnamed.ActionCallbackTask;
import unnamed.ApiException;
import unnamed.ApiGateway;
import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.SaveCallback;
import unnamed.CustomAlertDialogBuilder;
import unnamed.Document;
import unnamed.Form;
import unnamed.PathCache;
import unnamed.PortabilityLine;
import unnamed.PortabilityRequest;
import unnamed.PrepaidPortabilityRequest;
import unnamed.ReportSourceImpl;

public class PendingRequestDetailActivity extends MainActivity implements BooleanCallback, SaveCallback {

	/**
	 * Both come from the launching intent's extras and are used for the cache lookup and in log
	 * and error texts.
	 */
	private String requestId = null; 
	private String requestType = null;
	/**
	 * Record found in the cache, or null when none matches; PortabilityRequest is handled with the
	 * postpaid layout and screens, PrepaidPortabilityRequest with the prepaid ones, and any other
	 * type is rejected.
	 */
	private Document request = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.title_pending_detail);
		
	    requestId = getIntent().getExtras().getString("REQUESTID");
	    requestType = getIntent().getExtras().getString("TYPE");
	    
	    try {
	    	PathCache cache = PathCache.getInstance();
	    	// The TYPE extra picks the kind of record to look up; a null result leaves the layout
	    	// unset and skips both display branches.
	    	request = PathCache.findRecord(requestType, requestId);
			if (request != null) {
				// display simplified version of portability request depending on type
				if (request instanceof PortabilityRequest) {
					final PortabilityRequest pending = (PortabilityRequest) request;

					setContentView(R.layout.pending_request_detail_pospaid);
					
					String numbers = "";
					if (pending.lines != null && pending.lines.size() > 0) {
						for (PortabilityLine l : pending.lines) {

							numbers += l.msisdn + " ";
						}
						setTextValue(R.id.pending_msisdn, -1, numbers);
					}
					
					if (pending.personalData != null) {
						setTextValue(R.id.pending_address_description, -1, pending.personalData.getFullName());
						setTextValue(R.id.pending_address_serial, -1, pending.personalData.id);
					}
				}
				else if (request instanceof PrepaidPortabilityRequest) {
					final PrepaidPortabilityRequest pending = (PrepaidPortabilityRequest) request;

					setContentView(R.layout.pending_request_detail_prepaid);
					
					// Only the first line's number is shown, and none when there are no lines.
					if (pending.lines != null && pending.lines.size() > 0) {
						String number = pending.lines.get(0).msisdn;
						setTextValue(R.id.pending_msisdn, -1, number);
					}
					
					if (pending.personalData != null) {
						setTextValue(R.id.pending_address_description, -1, pending.personalData.getFullName());
						setTextValue(R.id.pending_address_serial, -1, pending.personalData.id);
					}
				}
				else {
					// An unrecognised record type closes the screen after telling the user.
					showToastLong(getString(R.string.request_type_unknown));
					finish();
				}
			}
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	
	        // Display the report file
	        if (findViewById(R.id.pending_doc_panel) != null) {
	    		// The report fragment is attached only when the current layout has the panel, and
	    		// it receives the request as its reportService.
	    		ReportSourceImpl report = new ReportSourceImpl();
				report.reportService = request;
	        	ft.add(R.id.pending_doc_panel, report, "TAG");
	        }
	
	        ft.addToBackStack(null);
	        ft.commit();
	        
			ActionBarUtils.setupActionBar(getActionBar(), this);
	    }
	    catch (Exception e) {
			// Failures are only logged, with the request id, and the screen stays open with
			// whatever was set up before the exception.
			Log.e(getClass().getSimpleName(), "Error getting the detail of the sale: " + requestId);
			Log.e(getClass().getSimpleName(), e.getMessage());
	    }
	}
	
	/**
	 * The fragment transaction was put on the back stack, so default back handling would first
	 * remove the report fragment; finishing here closes the screen in one press.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	public void onPreviewForm(View v) {
		// Postpaid requests open the postpaid form class and all others the prepaid one; both
		// receive the same read-only flag key, taken from the prepaid form class.
		Intent step = new Intent(this.getApplicationContext(), request instanceof PortabilityRequest
				? es.calteto.pc.mobile.activity.temm.portability.pospaid.PortabilityFormActivity.class : PortabilityFormActivity.class);

		// The form screen gets the request from the shared session, not from the intent.
		SessionState.getInstance().catalogBean = request;

		Bundle b = new Bundle();
		b.putBoolean(PortabilityFormActivity.PARAM_READONLY, true);
		step.putExtras(b);
		
        startActivity(step);
	}
	
	public void onContinue(View v) {
		if (request != null) {
			Intent intent = null;
			Form form = null;
			if (request instanceof PortabilityRequest) {
				form = (PortabilityRequest) request;
				intent = new Intent(getApplicationContext(), LinesDataActivity.class);
			}
			else if (request instanceof PrepaidPortabilityRequest) {
				form = (PrepaidPortabilityRequest) request;
				// msisdnChange is checked before onix, so a request with both flags goes to the
				// DSA reserve step; one with neither goes to commercial data.
				if (((PrepaidPortabilityRequest) form).msisdnChange) {
					intent = new Intent(getApplicationContext(), DSAReserveActivity.class);
				}
				else if (((PrepaidPortabilityRequest) form).onix) {
					intent = new Intent(getApplicationContext(), BlockedICCActivity.class);
				}
				else {
					intent = new Intent(getApplicationContext(), CommercialDataActivity.class);
				}
			}
			else {
				this.showToastLong(getString(R.string.request_type_unknown));
				finish();
				return;
			}
			
			// transfer request as catalogBean
			SessionState.getInstance().catalogBean = form;
	        startActivity(intent);
	        // This screen closes after handing off, so back from the next step does not return
	        // here.
	        finish();
		}
    }
	
	public void onDelete(View v) {
		if (request != null) {
			// Accept clears the request and closes the screen; cancel only dismisses the dialog.
			SPNvActivity.MessageDialogFragment dialog =
				SPNvActivity.MessageDialogFragment.newTwoButtonDialog(getString(R.string.dialog_title_confirm), 
					getString(R.string.discard_request_question), 
				        getString(R.string.dlg_accept), getString(R.string.dlg_cancel));
			dialog.button1Listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The text is built before clear(), so it still reads documentId. An
					// ApiException from clear() is shown in its place, and the screen closes either way.
					String message = getString(R.string.request_deleted, request.documentId);
					try {
						request.clear();
					}
					catch (ApiException e) {
						message = getString(R.string.Error) + ": " + e.getMessage();
					}
					showToastLong(message);
	    	  		
					finish();
				}
			};
			dialog.button2Listener = SPNvActivity.MessageDialogFragment.createDismissListener();
			dialog.show(getSupportFragmentManager(), "onDelete");
		}
	}
	
    public void onSend(View v) {
		try {
			// verify the device is online
			SessionState app = SessionState.getInstance();
			// Without a network the send is refused with a toast and no task starts.
			if (!app.isNetworkAvailable()) {
				this.showToastLong(getString(R.string.send_no_network));
			}
			else {
		        // An incomplete request is not sent; the user is told instead.
		        if (request.isComplete()) {
					// This activity is the task's callback. It gets onSaveStarted to show progress and
					// onFinished with the outcome.
					ActionCallbackTask task = new ActionCallbackTask(this, request);
					task.execute();
		        }
		        else {
					showToastLong(getString(R.string.request_incomplete));
		        }
			}
		}
		catch (Exception e) {
			// Any exception in this method, including one from a null request, is reported with
			// the request id.
			this.showToastLong(getString(R.string.request_send_error, requestId));
		}
    }
    
    @Override
    public final void onResult(Boolean result) {
		// Only a false result on a request whose TYPE equals the postpaid prefix, ignoring case,
		// shows this dialog, and accepting it finishes the screen; other results do nothing here.
		if (!result && ApiGateway.PREFIX_POR_POS.equalsIgnoreCase(requestType)) {
			final SPNvActivity.MessageDialogFragment dialog =
				SPNvActivity.MessageDialogFragment.newOneButtonDialog(getString(R.string.dialog_title_confirm), 
					getString(R.string.send_failed_network), 
					getString(R.string.dlg_accept));
			dialog.iconResId = R.drawable.ic_send_error;
			dialog.button1Listener = SPNvActivity.MessageDialogFragment.createFinishListener(this);
			dialog.show(getSupportFragmentManager(), "networkAction");
		}
	}

	@Override
	public final void onFinished(final Boolean result, Document document) {
		dismissProgressDialog();

		String message = null;

		if (result) {
			message = "Tramite enviado correctamente";
		}
		else {
			// On failure the returned document must be non-null, because its errorMessage is shown as the
			// error text.
			message = "Error: " + document.errorMessage;
		}

		// show alert message result
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(this, message);
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
		 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		// The alert icon marks only failures; either way, accepting closes this screen.
		if (!result) builder.setDialogIcon(R.drawable.ic_alert_result);
		builder.show();
	}
	
	@Override
	public final void onSaveStarted() {
		showProgressDialog();
	}
	
}
