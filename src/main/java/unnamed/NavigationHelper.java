/*
 * Static helpers for the activity chrome. returnToMenu goes back to the main menu activity.
 * setupDrawer styles the action bar and fills the navigation drawer header from the logged-in
 * vendor. onHomeSelected maps the action bar home item to a back press.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.component.NavigationDrawerFragment;

public final class NavigationHelper {
   /**
    * REORDER_TO_FRONT brings an existing menu activity forward instead of stacking a new one. The
    * current activity is then finished.
    */
   public static void returnToMenu(Activity activity) {
      Intent intent = new Intent(activity.getApplicationContext(), MenuActivityTEMM.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      activity.startActivity(intent);
      activity.finish();
   }

   /**
    * The host must also be an Activity, since it is cast to one. Every exception in the setup is
    * caught and only logged under "Drawer", so a failure partway leaves the screen half
    * configured.
    */
   public static void setupDrawer(NavigationDrawerHost host, int openDrawerRid, int closeDrawerRid, int iRID) {
      try {
         DrawerLayout mDrawerLayout = (DrawerLayout)host.findViewById(R.id.drawer_layout);
         host.setNavigationDrawer(
            (NavigationDrawerFragment)host.getFragmentManager()
               .findFragmentById(R.id.navigation_drawer)
         );
         ActionBar actionBar = host.getActionBar();
         final Activity activity = (Activity)host;
         if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View mCustomView = inflater.inflate(R.layout.actionbar_tittle, null);
            actionBar.setCustomView(mCustomView);

            // setHomeAsUpIndicator needs API 18. On older devices the white-tinted up arrow is
            // skipped and the default indicator stays.
            if (Build.VERSION.SDK_INT >= 18) {
               Drawable d = activity.getResources().getDrawable(R.drawable.ic_ab_main_up);
               d.setColorFilter(activity.getResources().getColor(R.color.navigation_drawer_white_color), PorterDuff.Mode.SRC_ATOP);
               actionBar.setHomeAsUpIndicator(d);
            }
            // If the first child of the custom title layout is an ImageButton, it gets a black
            // background.
            if (mCustomView != null && mCustomView instanceof ViewGroup) {
               ViewGroup viewGroup = (ViewGroup) mCustomView;
               if (viewGroup.getChildCount() > 0) {
                  View v = viewGroup.getChildAt(0);
                  if (v != null && v instanceof ImageButton) {
                     v.setBackgroundResource(android.R.color.black);
                  }
               }
            }

            // The title view is found in the activity after setCustomView, and the activity's
            // title is copied into it when present.
            TextView tView = (TextView) activity.findViewById(R.id.toolbar_title);
            if (tView != null) {
               tView.setText(activity.getTitle());
            }

         }
         // Home is enabled only when the host found a drawer fragment. Without one, the header is
         // never filled.
         if (host.getNavigationDrawer() != null) {
            host.setHomeEnabled(true);
            SessionState sessionState = SessionState.getInstance();
            Vendor vendor = (Vendor) sessionState.userBean;
            // With no vendor in the session, the method returns before setUp and before any header
            // text is written.
            if (vendor == null) {
               return;
            }
            // The drawer gets its open and close resources only for a vendor with a login. The
            // header is shown and filled either way.
            if (vendor.login != null) {
               host.getNavigationDrawer().setUp(mDrawerLayout, openDrawerRid, closeDrawerRid, iRID);
            }

            View menuInicio = host.findViewById(R.id.navigation_drawer_first_header);
            menuInicio.setVisibility(View.VISIBLE);

            TextView t = (TextView) host.findViewById(R.id.navigation_drawer_header);
            t.setText(vendor.login);

            TextView point = (TextView) host.findViewById(R.id.navigation_drawer_body);
            // An empty description keeps whatever text the layout already has.
            if (!TextUtils.isEmpty(vendor.description)) {
               point.setText(vendor.description);
            }
            TextView txtVersion = (TextView)host.findViewById(R.id.navigation_drawer_body_version);
            txtVersion.setText( SessionState.getVersionString() );
         } else {
            host.setHomeEnabled(false);
         }
      } catch (Exception vex) {
         Log.e("Drawer", vex.toString());
      }
   }

   /**
    * Returns true and triggers back navigation only for android.R.id.home; for other items it
    * returns false so callers can handle them.
    */
   public static boolean onHomeSelected(Activity activity, MenuItem menuItem) {
      if (menuItem.getItemId() == android.R.id.home) {
         activity.onBackPressed();

         return true;
      }

      return false;
   }
}
