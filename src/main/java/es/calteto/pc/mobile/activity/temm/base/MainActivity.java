package es.calteto.pc.mobile.activity.temm.base;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import es.calteto.pc.mobile.activity.SPNvActivity;
import es.calteto.pc.mobile.activity.temm.LogoutActivityTEMM;
import es.calteto.pc.mobile.activity.temm.component.NavigationDrawerFragment;

import java.lang.ref.WeakReference;

import unnamed.ActionBarUtils;
import unnamed.BooleanCallback;
import unnamed.NavigationDrawerHost;
import unnamed.NavigationHelper;
import unnamed.SessionState;
import unnamed.Vendor;

/**
 * Implementing NavigationCallbacks lets the drawer fragment's onAttach take this activity as its
 * selection callback.
 */
public abstract class MainActivity extends SPNvActivity implements
				NavigationDrawerFragment.NavigationCallbacks, BooleanCallback, NavigationDrawerHost {

	protected NavigationDrawerFragment drawerFragment;
	protected Vendor session;	
	private boolean optionsDisabled;
	
	
	/**
	 * Get this activity's navigation drawer.
	 * @return
	 */
	@Override
	public final NavigationDrawerFragment getNavigationDrawer() {
		return drawerFragment;
	}
	
	/**
	 * Set this activity's navigation drawer.
	 * @param drawer
	 */
	@Override
	public final void setNavigationDrawer(NavigationDrawerFragment drawer) {
		drawerFragment = drawer;
	}
	
	@Override
	public void onResult(Boolean result) {
		ActionBarUtils.verifySession(this);
	}
	
	/**
	 * Set whether the action bar "home" actions are disabled for this activity.
	 * By default they are enabled.
	 * @param disabled
	 */
	@Override
	public final void setHomeEnabled(boolean disabled) {
		// The argument is stored as the disabled flag, so passing true turns off home handling in
		// onOptionsItemSelected.
		this.optionsDisabled = disabled;
	}
	
	/**
	 * Initialization. Loads the session user and checks connectivity if needed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session user must be a Vendor; any other type throws ClassCastException here.
		session = (Vendor) SessionState.getInstance().userBean;
		// Check connectivity only when the network is available and the app is not already online.
		if(SessionState.getInstance().isNetworkAvailable() && !ActionBarUtils.isOnline) {
			new ActionBarUtils.ConnectivityCheckTask(new WeakReference<Activity>(this)).execute();
		}
	}
	
	/**
	 * Returns to the 'main menu'.
	 */
	public void onHome(View view) {
		NavigationHelper.returnToMenu(this);
	}
	
	/**
	 * Closes the drawer if it is open, otherwise finishes the activity.
	 */ 
	@Override
	public void onBackPressed() {
		// With no drawer set, back always finishes the activity.
		if (drawerFragment != null && drawerFragment.isDrawerOpen()) { 
			NavigationDrawerFragment fragment = drawerFragment;
			if (fragment.drawerLayout != null) {
				fragment.drawerLayout.closeDrawer(fragment.drawerView);
			}
		} else {
			finish();
		}
	}
	
	@Override
	public void onClose(View view) {
		Intent intent = new Intent(getApplicationContext(), LogoutActivityTEMM.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public final void onNavigationDrawerItemSelected(int position) {
		// getDrawerItem returns null instead of throwing, so an invalid position or the header row
		// is ignored.
		if (drawerFragment.getDrawerItem(position) != null){
			// The item's subtitle is a fully qualified activity class name, loaded by reflection.
			String subtitle = drawerFragment.getDrawerItem(position).subtitle;
			try {
				Class<?> clase = Class.forName(subtitle);
				Intent intent = new Intent(getApplicationContext(), clase);
				startActivity(intent);

				// Only a screen whose local class name contains "MenuActivityTEMM" stays open; any
				// other is finished after launching the target.
				if(!(this.getLocalClassName().contains("MenuActivityTEMM"))){
					finish();
				}else{
					DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
					drawer.closeDrawer(Gravity.LEFT);
				}

			} catch (Exception e) {
				return;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Check if item is the home item, otherwise pass it to the superclass.
		if (!optionsDisabled && NavigationHelper.onHomeSelected(this, item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
