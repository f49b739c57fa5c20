package es.calteto.pc.mobile.activity.temm.component;
import es.calteto.pc.mobile.R;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CatalogItem;
import android.support.v4.view.GravityCompat;
import unnamed.IconArrayAdapter;
import android.support.v4.view.ViewCompat;

/**
 * listView is created in onCreateView, so the host must call setUp only after the fragment's view
 * exists.
 */
public class NavigationDrawerFragment extends Fragment {

	private NavigationCallbacks callbacks;
	private ActionBarDrawerToggle drawerToggle;
	public DrawerLayout drawerLayout;
	private AbsListView listView;
	public View drawerView;
	private int selectedPosition = 0;
	private boolean userLearnedDrawer;
	private boolean hasSavedState;

	/**
	 * Utility method to fetch the menu item at the given position.
	 * 
	 * @param position
	 * @return
	 */
	public final CatalogItem getDrawerItem(int position) {
		// Any failure, such as no adapter, a position out of range or a non-CatalogItem row, is
		// logged and null is returned.
		try {
			return ((CatalogItem) listView.getAdapter().getItem(position));
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "getDrawerItem: ", e);
			return null;
		}
	}

	/**
	 * Main initialization code. Sets up the drawer with the given layout and
	 * the string array resources holding item texts, icon names and target
	 * class names.
	 */
	public final void setUp(DrawerLayout layout, int items, int icons,
			int subtitles) {

		// Find the drawer view
		drawerView = getActivity().findViewById(R.id.navigation_drawer);
		// Capture the drawer layout views
		drawerLayout = layout;

		// The three arrays are read in parallel; icons and subtitles shorter than items throw
		// ArrayIndexOutOfBoundsException.
		String[] textArray = getResources().getStringArray(items);
		String[] iconArray = getResources().getStringArray(icons);
		String[] subtitlesArray = getResources().getStringArray(subtitles);

		List<CatalogItem> elements = new ArrayList<CatalogItem>();
		for (int i = 0; i < textArray.length; i++) {
			// getIdentifier yields 0 when no drawable has that name.
			int idIcono = getResources().getIdentifier(iconArray[i],
					"drawable", getActivity().getPackageName());
			elements.add(new CatalogItem(textArray[i], idIcono, subtitlesArray[i]));
			
		}
		
		IconArrayAdapter adapter = new IconArrayAdapter(getActivity()
				.getActionBar()
				.getThemedContext(), elements);

		// Populate the list
		listView.setAdapter(adapter);
		
		DrawerLayout mDrawerLayout = drawerLayout;
		Drawable shadow = mDrawerLayout.getResources().getDrawable(R.drawable.drawer_shadow);
		// Apply the drawer shadow on the side resolved from the layout direction.
		int gravity = GravityCompat.getAbsoluteGravity(Gravity.START, ViewCompat.getLayoutDirection(mDrawerLayout));
		// Only the branch matching the resolved side runs; in a left-to-right layout START
		// resolves to LEFT.
		if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
			mDrawerLayout.setDrawerShadow(shadow, Gravity.LEFT);
			mDrawerLayout.invalidate();
		}
		if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
			mDrawerLayout.setDrawerShadow(shadow, Gravity.RIGHT);
			mDrawerLayout.invalidate();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved in onSaveInstanceState and restored in onCreate.
				selectedPosition = position;
				if (listView != null) {
					listView.setItemChecked(position, true);
				}
				if (drawerLayout != null) {
					drawerLayout.closeDrawer(drawerView);
				}
				// Null when the host does not implement NavigationCallbacks, so a click then only
				// updates the list.
				if (callbacks != null) {
					callbacks.onNavigationDrawerItemSelected(position);
				}
			}
		});

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Setup drawer toggle in terms of drawer events
		drawerToggle = new ActionBarDrawerToggle(getActivity(), /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
		R.string.navigation_drawer_open, /* "open drawer" content description */
		R.string.navigation_drawer_close /* "close drawer" description */
		) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			@Override
			public final void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Once detached, getActivity() is null, so later work must not run.
				if (!isAdded()) {
					return;
				}
                            
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			@Override
			public final void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				if (!isAdded()) {
					return;
				}

				if (!userLearnedDrawer) {
					// The user manually opened the drawer; store this flag to
					// prevent auto-showing
					// the navigation drawer automatically in the future.
					userLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					sp.edit()
							.putBoolean(PREF_USER_LEARNED_DRAWER,
									userLearnedDrawer).apply();
				}
			}

		};

		// Open the drawer if the user hasn't opened it manually yet and
		// there is no saved state.
		if (!userLearnedDrawer && !hasSavedState) {
			drawerLayout.openDrawer(drawerView);
		}

		// Defer code dependent on restoration of previous instance state.
		drawerLayout.post(new Runnable() {
			@Override
			public final void run() {
				drawerToggle.syncState();
			}
		});
		// Registered last, replacing any listener set earlier on the layout.
		drawerLayout.setDrawerListener(drawerToggle);
	}

	public final boolean isDrawerOpen() {
		// Returns false instead of throwing before setUp has run.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Indicate that this fragment would like to influence the set of
		// actions in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Hosts that do not implement the interface are tolerated; callbacks simply stays
			// null.
			callbacks = (NavigationCallbacks) activity;
		} catch (ClassCastException e) {
			// Do nothing, failed to match callbacks.
		}
	}

	/**
	 * Catch configuration changes and update drawer toggle.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration to the drawer toggle.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaulting to true means a missing preference counts as learned, so the drawer is not
		// auto-opened.
		userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, true);

		if (savedInstanceState != null) {
			selectedPosition = savedInstanceState
					.getInt(STATE_SELECTED_POSITION);
			// Marks recreation so setUp does not auto-open the drawer again.
			hasSavedState = true;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Global actions and the app title appear only while the drawer is open.
		if (drawerLayout != null && isDrawerOpen()) {
			// The drawer is open, so show the global actions.
			inflater.inflate(R.menu.global, menu);
			// Show the app title in standard navigation mode.
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setTitle(R.string.app_name);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root must be an AbsListView; header and footer are added only for a ListView.
		listView = (AbsListView) inflater.inflate(
				R.layout.drawer_list, container, false);
		// Add header and footer views when the view is a ListView.
		if (listView instanceof ListView) {
			View mListHeaderView = inflater.inflate(R.layout.drawer_header, null);
			((ListView) listView).addHeaderView(mListHeaderView);
			
			View mListFooterView = inflater.inflate(R.layout.drawer_footer, null);
			((ListView) listView).addFooterView(mListFooterView);		
			
		}
		// Headers are added before any adapter is set, which older ListView versions require;
		// setUp sets the real adapter.
		listView.setAdapter(null);
		return listView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment stops referring to the detached activity.
		callbacks = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let the drawer toggle handle the item first.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the position is saved; the bundle's mere presence sets hasSavedState in onCreate.
		outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
	}

	/**
	 * Callback for reporting selection events.
	 */
	public interface NavigationCallbacks {
		public void onNavigationDrawerItemSelected(int position);
	}

	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	/**
	 * Preference set once the user has opened the drawer manually. Used to
	 * determine whether to open the drawer on setup.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

}
