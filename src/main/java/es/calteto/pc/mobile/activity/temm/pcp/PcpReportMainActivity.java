/*
 * Lists portability orders on three pages of a ViewPager, which stay in step with three action-bar
 * tabs. The pager adapter builds three list fragments, each given this activity and a tab type of
 * 0, 1 or 2. Tabs 0 and 1 load and sort orders from ReportFileCache under the key "0" or "1", and
 * tab 2 shows the static savedReports list. Selecting a tab or resuming the activity rebuilds that
 * fragment's list. Scrolling tabs 0 and 1 can start a TotalsUpdateTask for the orders after the
 * last row, and tapping a row with an order id opens PcpReportDetailActivity. The static fields
 * initialized, currentReports and savedReports are shared by all fragments and outlive each
 * activity instance.
 */
package es.calteto.pc.mobile.activity.temm.pcp;
import es.calteto.pc.mobile.R;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.temm.base.ActionBarBaseActivity;

import java.util.Collections;

import unnamed.SessionState;
import unnamed.CrashLog;
import unnamed.EndlessScrollListener;
import unnamed.MsisdnSearchTask;
import unnamed.PortabilityOrder;
import unnamed.PortabilityOrderList;
import unnamed.ReportAdapter;
import unnamed.ReportFileCache;
import unnamed.ReportListAdapter;
import unnamed.TotalsUpdateTask;

public class PcpReportMainActivity extends ActionBarBaseActivity implements ActionBar.TabListener {

    /**
     * Set to false in onCreate and to true by the first fragment whose onActivityCreated refresh
     * does not throw. Only that fragment loads on creation; the others load when their tab is
     * selected or the activity resumes.
     */
    private static boolean initialized;

    private static int refreshCount;

    private static boolean pendingLoad;

    private static PortabilityOrderList currentReports;
    /**
     * The orders tab 2 shows. It is public and static so other code can fill it, and refresh
     * copies its contents behind tab 2's empty first row.
     */
    public static PortabilityOrderList savedReports;

    /**
     * Position 0 to 2 of the current page, set by the page-change listener and read by onResume,
     * onExport and onTabUnselected.
     */
    public int selectedTab;

    private ViewPager pager;
    public PcpReportPagerAdapter pagerAdapter;

    @SuppressWarnings("deprecation")
    private Tab createTab(Tab tab, String title) {
        tab.setCustomView(R.layout.custom_tab_layout);
        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.lbl_tab);
        textView.setText(title);
        tab.setTabListener(this);
        return tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.pcp_reports);

        initialized = false;

        // Fragments saved by an earlier instance are not restored: they would lack their host and
        // tab type, so the pager adapter creates and configures all three again.
        super.onCreate(null);

        setContentView(R.layout.pcp_report_main);

        // The adapter and pager are set up before any tab is added, because onTabSelected uses
        // both when the action bar selects a tab.
        pagerAdapter = new PcpReportPagerAdapter(this, getSupportFragmentManager());

        final ActionBar actionBar = getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Swiping pages keeps the action-bar tab and selectedTab in step. onResume and onExport
        // read selectedTab.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                selectedTab = position;
            }
        });

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.addTab(createTab(actionBar.newTab(), getString(R.string.last_updated)));
        actionBar.addTab(createTab(actionBar.newTab(), getString(R.string.all_reports)));
        actionBar.addTab(createTab(actionBar.newTab(), getString(R.string.local_orders)));

        // The static lists survive from an earlier instance. Clearing them here means the new
        // screen does not show that instance's orders, and tab 2 starts empty until savedReports
        // is filled again.
        if (currentReports != null) {
            currentReports.clear();
        }

        if (savedReports != null) {
            savedReports.clear();
        }
    }

    public void onExport(View view) {
        ((ReportAdapter) ((PcpReportListFragment) pagerAdapter.getItem(selectedTab)).getListAdapter()).onExport();
    }

    public void onFind(View view) {
        new MsisdnSearchTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pager is null only when onCreate did not reach findViewById, so the activity closes
        // instead of refreshing.
        if (pager != null) {
            pager.setCurrentItem(selectedTab);
            PcpReportListFragment fragment = (PcpReportListFragment) pagerAdapter.getItem(selectedTab);
            // A fragment that is not yet attached has no activity and no list view, so it is not
            // refreshed here.
            if (null != fragment && null != fragment.getActivity()) {
                PcpReportListFragment.refreshFragment(fragment);
            }
        } else {
            this.finish();
        }
    }

    @Override
    public void onTabReselected(Tab tab, android.app.FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(Tab tab, android.app.FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
        // This refreshes the fragment of the tab just selected; on a swipe the page-change listener
        // updates selectedTab only after this returns.
        PcpReportListFragment fragment = (PcpReportListFragment) pagerAdapter.getItem(tab.getPosition());
        if (fragment != null) {
            PcpReportListFragment.refreshFragment(fragment);
        }
    }

    @Override
    public void onTabUnselected(Tab tab, android.app.FragmentTransaction ft) {
        pagerAdapter.getItem(selectedTab);
    }


    /**
     * A list of orders for one tab. tabType picks the source, host is handed to TotalsUpdateTask,
     * and scrollPosition keeps the last visible row recorded while scrolling so that refresh can
     * restore it.
     */
    public static final class PcpReportListFragment extends ListFragment implements AdapterView.OnItemClickListener {

        PcpReportMainActivity host;

        int tabType;

        int scrollPosition;

        /**
         * Must run before the fragment is shown, because refresh switches on tabType and loading
         * more rows needs host. It returns the fragment so the call can be chained after the
         * constructor.
         */
        public final PcpReportListFragment configure(PcpReportMainActivity host, int type) {
            this.host = host;
            this.tabType = type;
            return this;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.pcp_report_list, container, false);
        }

        @Override
        public final void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            try {
                if (!initialized) {
                    refresh();
                    initialized = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void refreshFragment(PcpReportListFragment fragment) {
            fragment.refresh();
        }

        /**
         * Rebuilds this tab's adapter from scratch on every call and stores the new list in the
         * static currentReports. It then restores the scroll position and sets up item clicks and
         * paging. Any exception is logged and sent to CrashLog instead of reaching the caller.
         */
        private void refresh() {
            try {
                if (getActivity() != null) {
                    ArrayAdapter<PortabilityOrder> adapter = null;
                    switch (tabType) {
                        case 0:
                        case 1:
                            currentReports = new PortabilityOrderList();
                            // An empty order goes in before the cached ones. The whole list, this
                            // empty entry included, is then sorted, so where it ends up depends on
                            // PortabilityOrder's ordering.
                            currentReports.add(0, new PortabilityOrder());
                            currentReports.addAll(ReportFileCache.getInstance().loadAll("" + tabType));
                            // size is the old adapter's row count minus one, or 0 when there is no
                            // adapter yet. If the old list had 11 rows (size 10) and the new one
                            // has 10, the hint threshold is set to 10. On a first load size is 0
                            // and the new list has at least one row, so no threshold is set.
                            int size = getListAdapter() != null ? getListAdapter().getCount() - 1 : 0;
                            Collections.sort(currentReports);
                            adapter = new ReportAdapter(getActivity(), currentReports, tabType);
                            setListAdapter(adapter);
                            int newCount = getListAdapter().getCount();
                            if (newCount == size) {
                                ((ReportAdapter) getListAdapter()).setHintThreshold(newCount);
                            }
                            break;
                        case 2:
                            currentReports = new PortabilityOrderList();
                            currentReports.add(0, new PortabilityOrder());
                            if (savedReports != null) {
                                currentReports.addAll(savedReports);
                            }
                            adapter = new ReportListAdapter(getActivity(), currentReports);
                            setListAdapter(adapter);
                            break;
                    }
                    setListAdapter(adapter);

                    // Brings back the row that onLoadMore recorded, so a rebuilt list does not
                    // jump back to the top.
                    getListView().setVerticalScrollbarPosition(scrollPosition);
                    getListView().setSelection(scrollPosition);
                    getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
                    getListView().setOnItemClickListener(this);
                    getListView().setOnScrollListener(new EndlessScrollListener() {

                        @Override
                        public boolean onLoadMore(int page) {
                            scrollPosition = getListView().getLastVisiblePosition();
                            // Only the cache-backed tabs load more, and only on pages 1, 21, 41
                            // and so on. For page 21, (21 - 1) % 20 is 0, so a load starts.
                            if (tabType != 2 && (page - 1) % 20 == 0) {
                                try {
                                    // Request the orders that follow the last row
                                    ReportAdapter adapter = (ReportAdapter) getListView().getAdapter();
                                    // The last row's order id is parsed with Long.valueOf. A
                                    // non-numeric id throws NumberFormatException, and the catch
                                    // below swallows it, so no request is made. After a request
                                    // starts, an empty order is added as the new last row.
                                    PortabilityOrder order = adapter.getItem(adapter.getCount() - 1);
                                    if (order.busiSeqOrderId != null && SessionState.getInstance().isNetworkAvailable()) {
                                        new TotalsUpdateTask(host, tabType, Long.valueOf(order.busiSeqOrderId)).execute();
                                        adapter.add(new PortabilityOrder());
                                        return true;
                                    }
                                } catch (Exception e) {
                                    e.toString();
                                }
                            }
                            return true;
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }
                    });
                }
            } catch (Exception e) {
                Log.w(this.getClass().getSimpleName(), "refresh: ", e);
                CrashLog.logException(e);
            }
        }

        @Override
        public final void onResume() {
            super.onResume();
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The position indexes this tab's own list, not the static list that the most recent
                // refresh of any tab built.
                PortabilityOrder report = ((PortabilityOrder) parent.getItemAtPosition(position));
                if(report.busiSeqOrderId != null && !report.busiSeqOrderId.equals(ReportListAdapter.NO_ID)){
                    // Only rows with a real order id open the detail
                    Intent intent = new Intent(getActivity().getApplicationContext(), PcpReportDetailActivity.class);
                    // The order travels as a Serializable extra under "PCPREPORT", the key
                    // PcpReportDetailActivity reads.
                    intent.putExtra("PCPREPORT", report);
                    startActivity(intent);
                }
            } catch (Exception e) {
                String tag = getClass().getSimpleName();
                Log.e(tag, "Error getting the detail of the pcp register: ");
                Log.e(tag, e.getMessage());
            }
        }
    }

    /**
     * Holds the three tab fragments, created and configured up front. getItem hands back these
     * same instances, so the fragment the activity refreshes is the one the pager shows.
     */
    public final static class PcpReportPagerAdapter extends FragmentPagerAdapter {

        private PcpReportListFragment[] fragments;
        Activity activity;

        public PcpReportPagerAdapter(PcpReportMainActivity host, FragmentManager fm) {
            super(fm);
            this.activity = host;
            fragments = new PcpReportListFragment[3];
            fragments[0] = new PcpReportListFragment().configure(host, 0);
            fragments[1] = new PcpReportListFragment().configure(host, 1);
            fragments[2] = new PcpReportListFragment().configure(host, 2);
        }

        @Override
        public final int getCount() {
            return fragments.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return activity.getString(R.string.last_updated);
                case 1:
                    return activity.getString(R.string.all_reports);
                case 2:
                    return activity.getString(R.string.local_orders);
                default:
                    // Positions outside 0 to 2 get the title "unnamed".
                    return "unnamed";
            }
        }

        @Override
        public final Fragment getItem(int position) {
            // The constructor fills all three slots, so positions 0 to 2 always return the
            // configured fragment. The else branch would give a fragment with only an "index"
            // argument, tab type 0 and no host. A position above 2 throws
            // ArrayIndexOutOfBoundsException before either branch runs.
            if (fragments[position] != null) {
                return fragments[position];
            } else {
                PcpReportListFragment fragment = new PcpReportListFragment();
                Bundle args = new Bundle();
                args.putInt("index", position);
                fragment.setArguments(args);
                fragments[position] = fragment;
                return fragment;
            }
        }
    }
}
