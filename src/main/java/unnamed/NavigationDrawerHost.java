/*
 * Contract for an activity that hosts the navigation drawer fragment; the last three methods match
 * signatures that Activity already declares, so an Activity subclass satisfies them with its own
 * methods.
 */
package unnamed;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.view.View;

import es.calteto.pc.mobile.activity.temm.component.NavigationDrawerFragment;

/**
 *   Host of the navigation drawer fragment.
 *
 */

public interface NavigationDrawerHost {
	public NavigationDrawerFragment getNavigationDrawer();

	public void setNavigationDrawer(NavigationDrawerFragment navigationDrawerFragment);

	public void onClose(View view);

	public void setHomeEnabled(boolean enable);

	public FragmentManager getFragmentManager();

	public android.app.ActionBar getActionBar();

	public <T extends View> T findViewById(int id);	
}
