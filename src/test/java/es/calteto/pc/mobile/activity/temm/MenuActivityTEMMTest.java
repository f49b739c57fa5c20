/*
 * Exercises the TEMM main menu after a real sign-in. Every grid entry must start the screen named
 * at its position in descriptions_array, and the drawer must open from home, navigate and close.
 * Back closes an open drawer before it finishes the menu, home on a menu screen returns to the
 * menu, and the connectivity receiver is registered only while the menu is in the foreground. The
 * controller is kept so a test can drive the menu's lifecycle.
 */
package es.calteto.pc.mobile.activity.temm;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.base.MainActivity;
import es.calteto.pc.mobile.activity.temm.component.NavigationDrawerFragment;
import es.calteto.pc.mobile.activity.temm.portability.pin.PinRequestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTEMMTest {

    private ActivityController<MenuActivityTEMM> controller;
    private MenuActivityTEMM menu;

    @Before
    public void signIn() throws Exception {
        // The login screen returned by Screens.logIn has started the menu, and the menu is built
        // from that intent as the app would build it.
        controller = Robolectric.buildActivity(MenuActivityTEMM.class, Screens.next(Screens.logIn("vend01", "Temm2024"))).setup();
        menu = controller.get();
    }

    private String startedScreen() {
        Intent started = shadowOf(menu).getNextStartedActivity();
        // Gives null when nothing was started, so a click that opens no screen fails the
        // comparison with a readable value.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void eachEntryOfTheGridOpensItsScreen() {
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        // descriptions_array holds, in grid order, the class names of the screens each entry
        // opens, which the loop compares against.
        String[] screens = menu.getResources().getStringArray(R.array.descriptions_array);
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            assertEquals(screens[i], startedScreen());
        }
        assertFalse(menu.isFinishing());
    }

    /** Runs the drawer's slide frame by frame, as a device's drawing would. */
    private static void settle(DrawerLayout layout) {
        // 40 frames of 16 ms advance the clock by 640 ms, and computeScroll after each frame lets
        // the drawer move its panel as the clock runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    @Test
    public void theDrawerOpensFromHomeNavigatesAndClosesOnBack() {
        NavigationDrawerFragment drawer = menu.getNavigationDrawer();
        String[] screens = menu.getResources().getStringArray(R.array.descriptions_array);
        assertEquals("vend01", ((TextView) menu.findViewById(R.id.navigation_drawer_header)).getText().toString());
        menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        settle(drawer.drawerLayout);
        assertTrue(drawer.isDrawerOpen());
        shadowOf((ListView) drawer.drawerView).performItemClick(2); // row 0 is the drawer's header
        // With the header at row 0, drawer row n + 1 maps to screens[n], so row 2 opens
        // screens[1].
        assertEquals(screens[1], startedScreen());
        settle(drawer.drawerLayout);
        assertFalse(drawer.isDrawerOpen());
        assertFalse(menu.isFinishing());

        menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        settle(drawer.drawerLayout);
        assertTrue(drawer.isDrawerOpen());
        // The first back only closes the open drawer and keeps the menu; the second back finishes
        // it.
        menu.onBackPressed();
        settle(drawer.drawerLayout);
        assertFalse(drawer.isDrawerOpen());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void homeOnAScreenOfTheMenuReturnsToTheMenu() {
        String[] screens = menu.getResources().getStringArray(R.array.descriptions_array);
        // The entry is located by the screen's class name, so its grid position may change without
        // breaking the test.
        shadowOf((GridView) menu.findViewById(R.id.gridview)).performItemClick(Arrays.asList(screens).indexOf(PinRequestActivity.class.getName()));
        MainActivity screen = (MainActivity) Robolectric.buildActivity(PinRequestActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Home must start the menu again and finish the current screen.
        screen.onHome(null);
        assertEquals(MenuActivityTEMM.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theNetworkReceiverListensOnlyWhileTheMenuIsShown() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(shadowOf(menu.getApplication()).getReceiversForIntent(change).isEmpty());
        // Pausing and stopping the menu must unregister the receiver that was present while it was
        // resumed.
        controller.pause().stop();
        assertTrue(shadowOf(menu.getApplication()).getReceiversForIntent(change).isEmpty());
    }
}
