/*
 * Exercises the tab host base class through a small subclass whose validation always refuses. The
 * first change of tab and a change back are taken at once, updating currentTag. A later change
 * forward goes through validateTab and confirmTabChange and, being refused, leaves the host on the
 * first tab. The confirmation may arrive after setCurrentTabByTag returns, so the test waits on
 * the field the subclass records.
 */
package es.calteto.pc.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SPNvTabHostActivityTest {

    /** A subclass that records no current tab before its tabs are added: one layout tab, then one content-factory
     *  tab; its validation refuses every change forward. */
    public static class Tabs extends SPNvTabHostActivity implements TabHost.TabContentFactory {
        /**
         * Stays null until confirmTabChange runs, which is the signal the test waits for before
         * checking the current tab.
         */
        Boolean validated;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lines_data);
            tabHost = (TabHost) findViewById(R.id.lines_tabhost);
            tabHost.setup();
            tabHost.setOnTabChangedListener(this);
            tabHost.addTab(addTab(R.id.lines_basic_tab, "basico", "Basico", R.drawable.ic_tab_basic));
            // The second tab takes its content from createTabContent below, through the factory
            // passed as this.
            tabHost.addTab(addTabWithContent(this, "linea"));
        }

        @Override
        public View createTabContent(String tag) {
            return new TextView(this);
        }

        @Override
        public Boolean validateTab(String tag) {
            return false;
        }

        @Override
        public Boolean confirmTabChange(String tag, Boolean validated) {
            this.validated = validated;
            return validated;
        }

        @Override
        public void onTabSwitched() {
        }
    }

    @Test
    public void firstChangeIsTakenAtOnceThenBackAtOnceAndForwardOnlyThroughValidation() throws Exception {
        Robolectric.buildActivity(LoginActivityTEMM.class).setup();
        Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
        assertEquals("basico", tabs.tabHost.getCurrentTabTag());

        tabs.tabHost.setCurrentTabByTag("linea");
        assertEquals("linea", tabs.currentTag);
        tabs.tabHost.setCurrentTabByTag("basico");
        assertEquals("basico", tabs.currentTag);

        // validateTab returns false for this change forward, so confirmTabChange receives false
        // and the host must stay on basico with currentTag unchanged.
        tabs.tabHost.setCurrentTabByTag("linea");
        Screens.waitFor(() -> tabs.validated != null);
        assertEquals("basico", tabs.tabHost.getCurrentTabTag());
        assertEquals("basico", tabs.currentTag);
    }
}
