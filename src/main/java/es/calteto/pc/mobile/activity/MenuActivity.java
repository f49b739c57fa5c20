/*
 * Builds list menus from string-array resources, with titles and activity class names matched by
 * position. Without extras it uses the menuList and activityList arrays. With a PARENT_MENU extra
 * it loads the arrays named menuList and activityList followed by that value. Tapping an item
 * starts the class at that position and passes the title, spaces removed, as PARENT_MENU, so a
 * target MenuActivity opens that submenu. Each row's icon is looked up from its title.
 */
package es.calteto.pc.mobile.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

import es.calteto.pc.mobile.R;

public class MenuActivity extends ListActivity {
	private String[] menuTitles = null;
	private String[] activityClasses = null;
	/**
	 * The same key is read in onCreate and written when launching an item.
	 */
	private String parentMenuKey = "PARENT_MENU";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Iniciamos los arrays con los menus
		if (getIntent().getExtras() != null) {
			// submenu
			String parentMenu = getIntent().getExtras().getString(parentMenuKey);
			// E.g. PARENT_MENU "Admin" looks up menuListAdmin and activityListAdmin; a missing
			// array gives identifier 0 and getStringArray then throws.
			int menuListId = getResources().getIdentifier("menuList" + parentMenu, "array", getPackageName());
			menuTitles = getResources().getStringArray(menuListId);
			int menuActivitiesId = getResources().getIdentifier("activityList" + parentMenu, "array", getPackageName());
			activityClasses = getResources().getStringArray(menuActivitiesId);
		} else {
			// menu principal
			menuTitles = getResources().getStringArray(R.array.menuList);
			activityClasses = getResources().getStringArray(R.array.activityList);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilt on every resume, so the extra text added to titles is refreshed.
		setListAdapter(new MenuAdapter(this, menuTitles, activityClasses));
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// Entries must be fully qualified class names; a failed lookup or
							// start is caught and only logged.
							String className = activityClasses[position];
							Class c = Class.forName(className);
							Intent intent = new Intent(getApplicationContext(), c);
							//Putting information into the intent in case of being a submenu.
							String s="";
							// Removes spaces only, e.g. "Pending Requests" becomes
							// "PendingRequests", the suffix the next menu uses.
							for(int i=0; i< menuTitles[position].length(); i++) {
								char c2 = menuTitles[position].charAt(i);
								if(c2 != ' '){
									s+=c2;
								}
							}
							intent.putExtra(parentMenuKey, s);
							
							startActivity(intent);
							// Closes this menu once a logout activity has been launched.
							if (className.endsWith("LogoutActivity")) {
								MenuActivity.this.finish();
							}
							
							
						} catch (Exception e) {
							Log.e(this.getClass().getName(), "Unable to startActivity " + e.getMessage());
						}
					}
				});
	}

	public final class MenuAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final String[] titles;
		private final String[] classNames;

		public MenuAdapter(Context context, String[] titles, String[] classNames) {
			super(context, R.layout.activity_menu_item, titles);
			this.context = context;
			this.titles = titles;
			this.classNames = classNames;
		}

		/**
		 * E.g. "Pending Requests" becomes "icon_pendingrequests"; only space characters are
		 * removed.
		 */
		private String toIconName(String s) {

			String res = "";
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c != ' ') {
					res += c;
				}
			}
			res = "icon_" + res;

			res = res.toLowerCase();

			return res;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			final View view = inflater.inflate(R.layout.activity_menu_item, parent, false);

			TextView titleView = (TextView) view.findViewById(R.id.label);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			String additionalInfo = "";
			try {
				// Only for classes ending in PendingRequestListActivity: any public method whose
				// name matches getAdditionalInfoForMenu ignoring case is invoked statically, and
				// its text is added to the title; any failure leaves the text empty.
				if (classNames[position].endsWith("PendingRequestListActivity")) {
					Class<?> clazz = Class.forName(classNames[position]);
					
					Method[] met = clazz.getMethods();
					for (Method method : met) {
						System.out.print(method.getName());

						if (method.getName().equalsIgnoreCase("getAdditionalInfoForMenu")) {
							additionalInfo = (String) method.invoke(null);
						}

					}

				}

			} catch (Exception e) {
			}

			// Without additional info, the title ends with a trailing space.
			titleView.setText(titles[position] + " " + additionalInfo);
			String iconHumanReadableName = toIconName(titles[position]);
			int resID = getResources().getIdentifier(iconHumanReadableName, "drawable", getPackageName());
			// An identifier of 0 means no drawable has that name.
			if (resID == 0) {
				// si no hay icono
				resID = R.drawable.ic_launcher;
			}
			iconView.setImageResource(resID);
			return view;
		}

	}
}
