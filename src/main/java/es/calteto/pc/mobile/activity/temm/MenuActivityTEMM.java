/*
 * Main menu screen that builds a grid on every resume from three matching resource arrays: titles,
 * icon names and descriptions. A build flag picks the external-vendor variants, and the same
 * arrays set up the navigation drawer. Tapping an item starts the activity named by the item's
 * subtitle. With Onix enabled, resume also starts a notification check and, when the report
 * activity is listed, a totals update. A connectivity receiver is registered in onStart and
 * unregistered in onStop.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.activity.temm.component.NavigationDrawerFragment;
import es.calteto.pc.mobile.activity.temm.pcp.PcpReportMainActivity;
import es.calteto.pc.mobile.receiver.NetworkReceiver;

import java.util.ArrayList;

import unnamed.ActionBarUtils;
import unnamed.SessionState;
import unnamed.BooleanCallback;
import unnamed.BuildFlags;
import unnamed.CatalogItem;
import unnamed.SelectableIconListAdapter;
import unnamed.NavigationDrawerHost;
import unnamed.NavigationHelper;
import unnamed.NotificationCheckTask;
import unnamed.PreferencesStore;
import unnamed.TotalsUpdateTask;
import unnamed.Vendor;

/**
 * Main menu activity.
 */
public class MenuActivityTEMM extends MainActivity implements AdapterView.OnItemClickListener, NavigationDrawerFragment.NavigationCallbacks, BooleanCallback, NavigationDrawerHost {

  private String[] descriptions = null;
  private String[] titles = null;
  private String[] menuSubtitles = null;
  private String[] iconNames = null;
  private ArrayList<CatalogItem> menuItems;
  private String parentMenuKey = "PARENT_MENU";

  private NetworkReceiver networkReceiver = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(BuildFlags.externalVendor ? R.string.title_activity_menu_externalVendor : R.string.title_activity_menu);
    setContentView(R.layout.activity_menu);
    ActionBarUtils.setupActionBar(getActionBar(), this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    if (parent.getCount() >= position) {
      try {
        CatalogItem item = (CatalogItem) parent.getItemAtPosition(position);
        // The subtitle is loaded as a class name. Any failure, such as an unknown class, is
        // swallowed and the tap does nothing.
        Class cls = Class.forName(item.subtitle);
        startActivity(new Intent(getApplicationContext(), cls));
      } catch (Exception ex) {
        // Fail silently
      }
    }
  }

  /**
   * Linear search of the current descriptions array; it returns false when the array is null or
   * empty.
   */
  private boolean containsDescription(String description) {
    boolean result = false;
    if (descriptions != null && descriptions.length > 0) {
      for (int i = 0; i < descriptions.length; i++) {
        if (description.equals(descriptions[i])) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshes the inherited session field from SessionState on every resume.
    session = (Vendor) SessionState.getInstance().userBean;
    if (BuildFlags.externalVendor) {
      titles = getResources().getStringArray(R.array.options_array_externalVendor);
      iconNames = getResources().getStringArray(R.array.icons_array_externalVendor);
      descriptions = getResources().getStringArray(R.array.descriptions_array_externalVendor);
      NavigationHelper.setupDrawer(this, R.array.options_array_externalVendor, R.array.icons_array_externalVendor, R.array.descriptions_array_externalVendor);
    } else {
      titles = getResources().getStringArray(R.array.options_array);
      iconNames = getResources().getStringArray(R.array.icons_array);
      descriptions = getResources().getStringArray(R.array.descriptions_array);
      NavigationHelper.setupDrawer(this, R.array.options_array, R.array.icons_array, R.array.descriptions_array);
    }
    menuItems = new ArrayList<CatalogItem>();
    // The three arrays are indexed together by the title index, so iconNames and descriptions must
    // be at least as long as titles.
    for (int i = 0; i < titles.length; i++) {
      // Looks up the drawable by name; getIdentifier returns 0 when no drawable has that name.
      int resId = getResources().getIdentifier(iconNames[i], "drawable", getPackageName());
      menuItems.add(new CatalogItem(titles[i], resId, descriptions[i]));
    }
    GridView gridView = (GridView) findViewById(R.id.gridview);
    gridView.setAdapter(new SelectableIconListAdapter(this, menuItems));
    gridView.setOnItemClickListener(this);

    if (PreferencesStore.getInstance().isOnixEnabled()) {
      NotificationCheckTask task = new NotificationCheckTask(this, false);
      task.execute(new String[0]);
      // Totals are refreshed only when the report activity's class name is one of the menu
      // descriptions.
      if (containsDescription(PcpReportMainActivity.class.getName())) {
        TotalsUpdateTask totalsTask = new TotalsUpdateTask(this);
        totalsTask.execute(new String[0]);
      }
    }

    if (SessionState.getInstance().isNetworkAvailable()) {
      // The session is verified only when the network is available and ActionBarUtils does not
      // already report the app as online.
      if (!ActionBarUtils.isOnline) {
        ActionBarUtils.verifySession(this);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter f = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    networkReceiver = new NetworkReceiver();
    // Registered on the application context, so onStop must unregister it from that same context.
    getApplicationContext().registerReceiver(networkReceiver, f);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (this.networkReceiver != null) {
      getApplicationContext().unregisterReceiver(networkReceiver);
    }
  }
}
