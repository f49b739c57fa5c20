/*
 * Shows one notification passed in the "NOTIFICATION" extra, with a title, a body and an icon
 * chosen by its type. Inbox and preact bodies are JSON: processOperation takes the text to show
 * from them and, depending on "operation", stores request data and reveals action buttons. The
 * button handlers onReinject, onCompleteActivation, onCec and onCancel use those stored fields. An
 * unread notification is marked read in the background by MarkReadTask, which saves it and
 * refreshes the message counter.
 */
package es.calteto.pc.mobile.activity.temm.notification;
import es.calteto.pc.mobile.R;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.component.JustifiedTextView;
import es.calteto.pc.mobile.activity.temm.base.ActionBarBaseActivity;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidCompleteActivationActivity;
import es.calteto.pc.mobile.activity.temm.reinject.ReinjectActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarUtils;
import unnamed.ApiException;
import unnamed.PreactivationTask;
import unnamed.Message;
import unnamed.MessageCounter;
import unnamed.NotificationStore;
import unnamed.RequestParams;

/**
 * Activity for the details of the app notifications
 * 
 * 
 */
public class NotificationDetailActivity extends ActionBarBaseActivity {

	/**
	 * Filled by processOperation from the JSON body; each stays null unless its operation is
	 * present.
	 */
	private String reinjectId;
	private String activationCode;
	private String activationPhone;
	private String cecId;
	private Message notification = null;

	/**
	 * Parses the body, which throws JSONException when it is not JSON (onCreate then shows the raw
	 * body). Errors while reading "operation" and its fields are ignored. The shown text comes
	 * from the "message" key. Example: operation "reinject" with a request id of 7 sets reinjectId
	 * to "7" and shows the reinject button.
	 */
	private String processOperation(String message) throws JSONException {
		JSONObject jsonObject = new JSONObject(message);

		try {
			String operation = (String) jsonObject.get("operation");
			if ("reinject".equals(operation)) {
				reinjectId = String.valueOf(jsonObject
						.get(PrepaidCompleteActivationActivity.EXTRA_ID_REQUEST_DATA));
				if (!TextUtils.isEmpty(reinjectId)) {
					findViewById(R.id.notification_reinject_button)
							.setVisibility(View.VISIBLE);
				}

			} else if ("confirm".equals(operation)) {
				activationCode = String.valueOf(jsonObject
						.get(PrepaidCompleteActivationActivity.EXTRA_ICC));
				activationPhone = String.valueOf(jsonObject
						.get(PrepaidCompleteActivationActivity.EXTRA_NIR));
				if (!TextUtils.isEmpty(activationCode)
						&& !TextUtils.isEmpty(activationPhone)) {
					findViewById(R.id.notification_confirm_button)
							.setVisibility(View.VISIBLE);
				}

			} else if ("prepaidActivationCec".equals(operation)) {
				// Both CEC operations store their request id in cecId, so onCec and onCancel send
				// the same id.
				cecId = String.valueOf(jsonObject
						.get(PrepaidCompleteActivationActivity.EXTRA_ID_REQUEST_DATA));
				if (!TextUtils.isEmpty(cecId)) {
					findViewById(R.id.notification_cec_button).setVisibility(
							View.VISIBLE);
				}
			} else if ("prepaidActivationCancel".equals(operation)) {
				// A cancel operation shows both the CEC and the cancel buttons.
				cecId = String.valueOf(jsonObject
						.get(PrepaidCompleteActivationActivity.EXTRA_ID_REQUEST_DATA));
				if (!TextUtils.isEmpty(cecId)) {
					findViewById(R.id.notification_cec_button).setVisibility(
							View.VISIBLE);
					findViewById(R.id.notification_cancel_button).setVisibility(
							View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
		return (String) jsonObject.get("message");
	}

	/** Handler for cancel button */
	public void onCancel(View view) {
		// Perform internal request
		RequestParams requestParams = new RequestParams();
		// Sends the id stored from a prepaidActivationCancel or prepaidActivationCec body.
		requestParams.setRequestId(cecId);
		new PreactivationTask(this, "prepaidActivationCancel",
				requestParams).execute();
	}

	/** Handler for cec button */
	public void onCec(View view) {
		// Perform internal request
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestId(cecId);
		new PreactivationTask(this, "prepaidActivationCec",
				requestParams).execute();

	}

	/** Handler for complete activation button */
	public void onCompleteActivation(View view) {
		// Goto prepaid complete activation
		Intent completeIntent = new Intent(this
				.getApplicationContext(),
				PrepaidCompleteActivationActivity.class);
		// Passes on the values stored from a "confirm" operation.
		completeIntent.putExtra(
				PrepaidCompleteActivationActivity.EXTRA_ICC,
				activationCode);
		completeIntent.putExtra(
				PrepaidCompleteActivationActivity.EXTRA_NIR,
				activationPhone);
		this.startActivity(completeIntent);
		// Closes the detail screen so going back does not return to it.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent must carry a Serializable Message under "NOTIFICATION", as
		// AppNotificationMainActivity puts it.
		Bundle b = getIntent().getExtras();
		notification = (Message) b.getSerializable("NOTIFICATION");
		setTitle(getString(R.string.notification_activity_detail));
		super.onCreate(savedInstanceState);
		ActionBarUtils.setupActionBar(getActionBar(), this);
		setContentView(R.layout.activity_notification_detail);

		final TextView title = (TextView) findViewById(R.id.notification_title);
		title.setText(notification.getTitle());
		String messageText = notification.getBody();
		final ImageView notifImage = (ImageView) findViewById(R.id.notification_image);

		// Only inbox and preact bodies go through processOperation; broadcast bodies are shown as
		// they are, with another image.
		if (notification.isInbox() || notification.isPreact()) {
			try {
				messageText = processOperation(messageText);
			} catch (JSONException e) {
			}
			notifImage.setImageResource(R.drawable.sbt_system_notification);
		} else if (notification.isBroadcast()) {
			notifImage.setImageResource(R.drawable.bulldog_big);
		}

		final JustifiedTextView body = (JustifiedTextView) findViewById(R.id.notification_body);

		body.setText(messageText);

		// Already-read notifications skip the store write.
		if (!notification.isRead()) {
			MarkReadTask markReadTask = new MarkReadTask(this);
			markReadTask.execute();
		}
	}

	/** Handler for reinject button */
	public void onReinject(View view) {
		// Goto reinject
		Intent reinjectIntent = new Intent(this
				.getApplicationContext(), ReinjectActivity.class);
		reinjectIntent.putExtra("REQUESTID_IN_PC", reinjectId);
		this.startActivity(reinjectIntent);
		finish();
	}

	/**
	 * Task to mark notification as opened
	 * 
	 * 
	 */
	public final class MarkReadTask extends AsyncTask {
		private Context context;

		public MarkReadTask(Context context) {
			this.context = context;
		}

		/**
		 * Sets the flag on the activity's notification, saves it and refreshes the counter loaded
		 * from the header, which must be a MessageCounter. An ApiException is printed and true is
		 * still returned; any other exception returns false.
		 */
		private Boolean markAsRead() {
			try {
				try {
					notification.setRead(true);
					NotificationStore.getInstance().saveItem(
							notification);
					((MessageCounter) NotificationStore.getInstance()
							.loadHeader()).refresh();

				} catch (ApiException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return markAsRead();
		}

		@Override
		protected void onPostExecute(Object result) {
			
		}

		@Override
		protected void onPreExecute() {			
			super.onPreExecute();			
		}
	}

}
