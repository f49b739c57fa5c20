package es.calteto.pc.mobile.activity.temm.base;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.SPNvTabHostActivity;

import unnamed.ProgressDialogHelper;

/**
 * Super class for TEMM tab host activities.
 */
public abstract class TabHostActivityTEMM extends SPNvTabHostActivity {

	/**
	 * Invoked when the user selects an item from the TabWidget.
	 * Going back to a previous tab is confirmed immediately and the state flag changes to {@code IN_TAB}.
	 * Moving forward more than one tab is rejected: the flag changes to {@code VALIDATE} and the current tab is restored.
	 * If a validation or change is in course, the new tab is accepted.
	 * Otherwise, if tabs are validated, validation of the current tab is started by submitting a new {@link TabChangeTask}.
	 * @param newTagId
	 */
	@Override
	public void onTabChanged(String newTagId) {
		Integer newIndex = this.tabIndices.get(newTagId);
		Integer currentIndex = this.tabIndices.get(this.currentTag);
		// Tab indices give tab order, so a lower new index means moving back.
		if(currentIndex != null && (newIndex < currentIndex)) {
			// If we're going back, confirm immediately and never cancel
			this.currentTag = newTagId;
			this.state = "IN_TAB";
		} else if (currentIndex != null && currentIndex < newIndex && (newIndex != currentIndex + 1)){
			// We can only go one tab at a time
			this.state = "VALIDATE";
			// If restoring the tab re-enters this method, the VALIDATE state makes that call
			// accept without validating again.
			this.tabHost.setCurrentTabByTag(this.currentTag);
			this.showToastLong(this.getString(R.string.tab_invalid_change));
		} else if("VALIDATE".equals(this.state) || "CHANGE".equals(this.state)) {
			// No double validation is permitted
			this.currentTag = newTagId;
			this.state = "IN_TAB";
		} else if(validateTabs) {
			this.state = "VALIDATE";
			// Assigning pendingTag after execute() is fine: onPostExecute runs on the main thread
			// after this method returns.
			new TabChangeTask(this, this.currentTag).execute();
			// Set intended tag as pending
			this.pendingTag = newTagId;
			// Lock main view and await confirmation from task
			this.tabHost.setCurrentTabByTag(this.currentTag);
		}
	}
	
	/**
	 * Async task to avoid locking the activity during execution of the validation method.
	 *
	 */
	public final class TabChangeTask extends AsyncTask<Void, Void, Boolean> {
		
		protected String tabTag;
		/**
		 * Used only to show the loading dialog.
		 */
		protected FragmentActivity activity;
		
		/**
		 * 
		 * @param activity	The caller activity
		 * @param tabTag	Old current tab, if validation returns true the tab is changed to the pending one.
		 */
		public TabChangeTask(FragmentActivity activity, String tabTag) {
			this.tabTag = tabTag;
			this.activity = activity;
		}
		
		@Override
		protected final Boolean doInBackground(Void... args) {
			// Runs off the main thread, so validateTab must not touch views.
			return validateTab(this.tabTag);
		}
		
		@Override
	    protected final void onPostExecute(Boolean success) {
			// Hidden first so the dialog closes on success and failure alike.
			ProgressDialogHelper.LoadingDialogFragment.hide();
			if(confirmTabChange(this.tabTag, success)) {
				onTabSwitched();
				// Complete tab change.				
				state = "CHANGE";
				tabHost.setCurrentTabByTag(pendingTag);	
				// Redraw tabs
				tabHost.getCurrentTabView().invalidate();
				tabHost.getCurrentView().invalidate();
			} else {
				// The tab already shows tabTag, restored in onTabChanged.
				state = "IN_TAB";
			}
			
        }
		
		@Override
	    protected final void onPreExecute() {
			ProgressDialogHelper.showLoadingMessage(this.activity, this.activity.getString(R.string.tab_validating));
		}
		
	}
	
}
