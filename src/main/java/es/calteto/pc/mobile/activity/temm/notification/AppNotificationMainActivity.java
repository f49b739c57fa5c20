/*
 * Shows the app's notifications in three action-bar tabs (inbox, broadcast, preact), each a list
 * fragment in a ViewPager that pages messages out of NotificationStore. Choosing a tab moves the
 * pager and reloads that tab's list, while a swipe updates the selected tab and currentTab. A
 * multi-select action opens a confirmation dialog, and onActivityResult then removes the chosen
 * messages from the list they came from and starts DeleteNotificationsTask. The selection, its
 * list view, the dialog request code, hasMore and the message list are static, so they are shared
 * by the activity and every fragment instance.
 */
package es.calteto.pc.mobile.activity.temm.notification;
import es.calteto.pc.mobile.R;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import es.calteto.pc.mobile.activity.temm.base.ActionBarBaseActivity;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppMessage;
import unnamed.SessionState;
import unnamed.ReadNotificationTask;
import unnamed.EndlessScrollListener;
import unnamed.Message;
import unnamed.MessageAdapter;
import unnamed.MessageList;
import unnamed.NotificationCheckTask;
import unnamed.NotificationStore;
import unnamed.DeleteNotificationsTask;
import unnamed.Vendor;

/**
 * Activity of the app notifications
 * 
 * */
public class AppNotificationMainActivity extends ActionBarBaseActivity implements ActionBar.TabListener {
	/**
	 * Rows before the end of the first page at which the scroll listener asks for more.
	 */
	private static final int LOAD_THRESHOLD = 5;
	/**
	 * Page size: when loadPage returns more than this, the item at index 50 is dropped and hasMore
	 * is set, so a 51-item result shows 50 rows and enables loading more.
	 */
	private static final int MAX_NOTIFICATIONS_PER_LOAD = 50;
	
	/**
	 * Code returned by the confirmation dialog; onActivityResult handles only results that carry
	 * this code.
	 */
	private static int requestCode;
	
	/**
	 * Set once a loaded page had more than MAX_NOTIFICATIONS_PER_LOAD items; onLoadMore loads
	 * nothing while it is false.
	 */
	private static boolean hasMore = false;

	// scroll variables
	private static int lastVisiblePosition;

	/**
	 * Messages picked in the last selection, kept until onActivityResult removes them and hands
	 * them to DeleteNotificationsTask.
	 */
	private static ArrayList<Message> selectedNotifications;
	/**
	 * List view the selection came from, so the dialog result removes rows from that tab's adapter
	 * and not from whichever tab is showing.
	 */
	private static ListView selectedListView;
	/** In memory */
	private static MessageList notifications;
	private NotificationPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Page index last reported by the pager; onTabUnselected uses it to find the fragment being
	 * left.
	 */
	private int currentTab;

	/**
	 * Fragment for the notifications list
	 * 
	 * 
	 */
	public static final class NotificationListFragment extends ListFragment
			implements AbsListView.MultiChoiceModeListener,
			AdapterView.OnItemClickListener {
		/**
		 * Menu and mode of the action mode, stored by onCreateActionMode; a non-null menu tells
		 * onTabUnselected there is a selection to clear.
		 */
		Menu menu;
		ActionMode actionMode;
		/**
		 * Tab position from the "index" argument, set in onCreateView and mapped to a store type
		 * by getTypeName.
		 */
		private int tabIndex;

		/**
		 * Maps a tab index to the type name passed to NotificationStore.loadPage; any index
		 * outside 0 to 2 gives null.
		 */
		private static String getTypeName(int item) {
			switch (item) {
			case 0:
				return "INBOX";
			case 1:
				return "BROADCAST";
			case 2:
				return "PREACT";
			default:
				return null;
			}
		}

		/**
		 * Replaces the shared list with the first page (offset 0), sorts it, puts it in a new
		 * adapter and wires click, multi-choice and endless-scroll listeners. Any exception stops
		 * the steps that remain.
		 */
		private void loadNotifications() {
			if (getActivity() == null)
				return;
			try {
				// Reset
				notifications = new MessageList();
				// Get first part
				ArrayList<Message> baseList = NotificationStore
						.getInstance().loadPage(getTypeName(tabIndex),
								0);
				if (baseList.size() > MAX_NOTIFICATIONS_PER_LOAD) {
					baseList.remove(baseList
							.get(MAX_NOTIFICATIONS_PER_LOAD));
					hasMore = true;
				}
				notifications.addAll(baseList);
				// Collections.sort uses Message's natural ordering, so the rows may not follow the
				// order loadPage returned.
				Collections.sort(notifications);

				MessageAdapter adapter = new MessageAdapter(getActivity(),
						notifications);

				// A new adapter on every call drops rows added earlier by loadMore.
				setListAdapter(adapter);

				
					getListView().setOnItemClickListener(this);
					// In this mode a long press starts an action mode handled by this fragment's
					// MultiChoiceModeListener methods.
					getListView().setChoiceMode(
							ListView.CHOICE_MODE_MULTIPLE_MODAL);
					getListView().setMultiChoiceModeListener(this);

					// Add the load more function on scroll
					getListView().setOnScrollListener(
							new EndlessScrollListener() {
								@Override
								public boolean onLoadMore(int page) {
									// Stored in a static field, so the value is shared by all
									// tabs.
									lastVisiblePosition = getListView()
											.getLastVisiblePosition();

									// Example: with 50 rows, a last visible position of 46 gives
									// 46 + 5 = 51 > 50 and loads more, while 45 gives 50 and does
									// not. The fixed page size is used here, not the current row
									// count.
									if (lastVisiblePosition > 0
											&& hasMore
											&& lastVisiblePosition
													+ LOAD_THRESHOLD > MAX_NOTIFICATIONS_PER_LOAD) {
										loadMore();
										return true;
									}
									return false;
								}

								@Override
								public void onScrollStateChanged(
										AbsListView view, int scrollState) {

								}
							});
				
			} catch (Exception e) {
			}
		}

		/**
		 * Uses the adapter's current row count as the store offset, so the next page starts after
		 * the rows already shown, then trims the page as in loadNotifications and appends it.
		 * Returns true even when an exception was caught.
		 */
		public boolean loadMore() {
			try {
				int pos = getListView().getAdapter().getCount();
				ArrayList<Message> baseList = NotificationStore
						.getInstance().loadPage(getTypeName(tabIndex), pos);
				if (baseList.size() > MAX_NOTIFICATIONS_PER_LOAD) {
					baseList.remove(baseList
							.get(MAX_NOTIFICATIONS_PER_LOAD));
					hasMore = true;
				}
				// Appended to this tab's own adapter list, not to the static list that another tab
				// may have reloaded since.
				((MessageAdapter) getListView().getAdapter()).addAll(baseList);
				
				((MessageAdapter) getListView().getAdapter())
						.notifyDataSetChanged();
			} catch (Exception e) {
			}
			return true;
		}

		/**
		 * Builds the selection from the checked positions whose value is true, since a
		 * SparseBooleanArray can also hold unchecked positions mapped to false.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			final ListView listView = getListView();
			final ArrayList selections = new ArrayList<Message>();
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i)) {
					selections.add(listView.getAdapter().getItem(
							checked.keyAt(i)));
				}
			}
			selectedNotifications = selections;
			switch (item.getItemId()) {
			// With a selection, shows a dialog the user cannot dismiss and keeps its request code
			// for onActivityResult; with none, shows a toast instead.
			case R.id.menu_mark_read:
				if(selectedNotifications.size()>0){
					selectedListView = getListView();
					final int[] buttons = {0, 1};
					String text = null;
					// A single selection uses the singular string, and the count is passed as
					// text.
					if (selectedNotifications.size() == 1) {
						text = getString(
								R.string.notification_activity_delete_single,
								"" + selectedNotifications.size());
					} else {
						text = getString(R.string.notification_activity_delete,
								"" + selectedNotifications.size());
					}
					AppMessage.MessageData dialog = new AppMessage.MessageData(getActivity(),
							text, buttons);
					dialog.dismissable = false;
					dialog.subtitle = getString(R.string.notification_title);
					// Finishing the action mode here does not clear selectedNotifications, which
					// the dialog result still needs.
					requestCode = dialog.showActivityForResult();
					if(actionMode!=null){
						actionMode.finish();
					}
				} else {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getString(
											R.string.notification_activity_one_at_least),
							Toast.LENGTH_SHORT).show();
				}
				return true;
			// Other menu items are also reported as handled.
			default:
				return true;
			}

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.notification_menu,
					menu);
			// Kept so that onItemCheckedStateChanged, onItemClick and onTabUnselected can reach
			// the menu and end the mode.
			this.menu = menu;
			this.actionMode = mode;
			return true;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			try{
				// Loads only when the shared list is null or empty, so a fragment created after
				// another tab has loaded keeps an empty list until onTabSelected reloads it.
				if (notifications == null || notifications.size()==0)
					loadNotifications();
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_list_view,
					container, false);
			// tabIndex must be set here, before onActivityCreated runs loadNotifications.
			tabIndex = getArguments().getInt("index");
			return rootView;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// Once at least one row is checked, shows the menu's second item and puts the checked
			// count in the title; nothing changes when the count drops to zero.
			if (getListView().getCheckedItemCount() > 0) {
				menu.getItem(1).setVisible(true);
				mode.setTitle(getActivity().getString(
						R.string.notification_selectedItems,
						String.valueOf(getListView().getCheckedItemCount())));
				mode.setSubtitle(getActivity().getString(
						R.string.notification_title));
			}
		}

		/**
		 * Opens the detail screen for the tapped message, replacing the shared selection with that
		 * one message.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectedNotifications = new MessageList();
			selectedNotifications
					.add((Message) parent.getAdapter().getItem(position));
			if (selectedNotifications.size() == 1) {
				Message m = selectedNotifications.get(0);
				try {
					Intent detailNotification = new Intent(getActivity()
							.getApplicationContext(),
							NotificationDetailActivity.class);
					// NotificationDetailActivity reads this key with getSerializable in its
					// onCreate.
					detailNotification.putExtra("NOTIFICATION", m);

					// Only unread messages that are neither inbox nor preact start a
					// ReadNotificationTask when opened.
					if(!m.isRead() && !m.isInbox() && !m.isPreact()){
						new ReadNotificationTask(getActivity(), m.getMessageId()).execute();
					}
					
					startActivity(detailNotification);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(),
							"Error getting the detail of the notification: "
									+ m.getMessageId());
					Log.e(getClass().getSimpleName(), e.getMessage());
				}
				// Closes any open selection mode once the detail screen has been requested.
				if(actionMode!=null){
					actionMode.finish();
				}
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.notification_activity_only_one),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public void onResume() {
			super.onResume();
		}
	}

	/**
	 * Pager Adapter for the three tabs
	 * 
	 * 
	 */
	public static final class NotificationPagerAdapter extends
			FragmentPagerAdapter {
		/**
		 * Caches one fragment per position, so getItem returns the same instance every time and
		 * onTabSelected and onTabUnselected reach the fragments the pager shows.
		 */
		private NotificationListFragment[] fragments = new NotificationListFragment[3];
		Activity activity;

		public NotificationPagerAdapter(Activity act, FragmentManager fm) {
			super(fm);
			this.activity = act;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// position must be 0 to 2, the array's length, or indexing throws.
			if (fragments[position] != null)
				return fragments[position];

			NotificationListFragment fragment = new NotificationListFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("index", position);
			fragment.setArguments(arguments);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return activity.getString(R.string.notification_inbox);
			case 1:
				return activity
						.getString(R.string.notification_activity_broadcast);
			case 2:
				return activity
						.getString(R.string.notification_activity_preact_caps);
			}

			// Title for any position other than the three tabs.
			return "unnamed";
		}
	}

	/**
	 * Puts the custom_tab layout on the tab, sets its label and makes this activity the tab's
	 * listener.
	 */
	private Tab createTab(Tab tab, String text) {
		tab.setCustomView(R.layout.custom_tab);

		TextView tabText = (TextView) tab.getCustomView().findViewById(
				R.id.custom_tab_text);
		tabText.setText(text);
		tab.setTabListener(this);
		return tab;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// this.requestCode reads the static field, since the parameter hides it.
		if (requestCode == this.requestCode) {
			switch (resultCode) {
			// Result 1 removes the selection locally and deletes it; result 0 changes nothing.
			case 1:
				int i = 0;
				// A failed removal shows an error toast, but i is still incremented, so i always
				// ends up equal to the selection size.
				for (Message m : selectedNotifications) {
					try {

						((MessageAdapter) selectedListView.getAdapter())
								.remove(m);

					} catch (Exception e) {
						Toast.makeText(this,
								getString(R.string.notification_error),
								Toast.LENGTH_SHORT).show();
					}
					i++;
				}
				if (i > 0) {
					((MessageAdapter) selectedListView.getAdapter())
							.notifyDataSetChanged();
				}
				// Exactly one message gets the singular text; any other count, zero included, uses
				// the plural one.
				if (i == 1) {
					Toast.makeText(
							this,
							this.getString(
									R.string.notification_activity_deleted_single,
									String.valueOf(i)), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(
							this,
							this.getString(
									R.string.notification_activity_deleted,
									String.valueOf(i)), Toast.LENGTH_SHORT)
							.show();
				}				
				// The same list is passed after the rows are gone from the adapter.
				new DeleteNotificationsTask(this, selectedNotifications).execute();				
				
				break;
			case 0:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set before super.onCreate runs.
		setTitle(R.string.notification_activity_main);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications_main);
		// Create the adapter that will return a fragment for each of the three
		// primary sections of the activity.
		pagerAdapter = new NotificationPagerAdapter(this,
				getSupportFragmentManager());

		// Set up the action bar.
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// When swiping between different sections, select the corresponding
		// tab.
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Pager to tab sync is done in the listener below; tab to pager sync is done in
		// onTabSelected.
		viewPager.setAdapter(pagerAdapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
						// Kept in step with the pager so onTabUnselected fetches the fragment
						// being left.
						currentTab = position;
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		actionBar.setDisplayShowCustomEnabled(true);
		// Tabs are added in the same order as the pager positions and getTypeName's indices.
		actionBar.addTab(
				createTab(actionBar.newTab(), getString(R.string.notification_inbox)));
		actionBar.addTab(createTab(actionBar.newTab(),
				getString(R.string.notification_activity_broadcast)));
		actionBar.addTab(createTab(actionBar.newTab(),
				getString(R.string.notification_activity_preact_caps)));

		// The list is static and outlives earlier instances of this activity, so it is cleared
		// here to make the first fragment load again.
		notifications = null;
		
		// The cast requires the session's userBean to be a Vendor or null.
		Vendor vendor = (Vendor) SessionState.getInstance().userBean;

		// A vendor whose idPdvOnix is empty gets an error toast and the screen closes.
		if (vendor != null) {
			if (TextUtils.isEmpty(vendor.idPdvOnix)){
				showToastLong(getString(R.string.updateview_error_vendor));
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs NotificationCheckTask on every resume, not only on first start.
		new NotificationCheckTask(this, true).execute();
		
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());
		// Fetch the Fragment of the tab just selected; on a swipe currentTab is updated only after
		// this returns
		NotificationListFragment fragment = (NotificationListFragment) pagerAdapter
				.getItem(tab.getPosition());
		// Tell the fragment to reload
		if (fragment != null) {
			// Every selection reloads the tab from offset 0, resetting its adapter and the shared
			// list.
			fragment.loadNotifications();
		}
	}

	/**
	 * Ends any selection in the tab being left by clearing its choices, closing the menu and
	 * finishing the action mode. Exceptions, such as a fragment that has no list view yet, are
	 * ignored.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		// Fetch the current Fragment
		NotificationListFragment fragment = (NotificationListFragment) pagerAdapter
				.getItem(currentTab);
		if (fragment != null) {
			try {
				Menu menu = fragment.menu;
				// Close action mode
				if (menu != null) {
					ListView listView = fragment.getListView();
					listView.clearChoices();
					menu.close();
					if (fragment.actionMode != null) {
						fragment.actionMode.finish();
					}
				}					
			} catch (Exception e) {
			}
		} else {
			getClass().getSimpleName();
		}
	}
}
