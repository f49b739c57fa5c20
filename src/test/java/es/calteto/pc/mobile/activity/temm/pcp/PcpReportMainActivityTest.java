/*
 * Tests the order report against the test server. Setup signs in and sends a prepaid request under
 * a fresh number, which the server rejects, and then opens the menu. openReport waits until the
 * menu's totals task has cached the order in tab "0" of ReportFileCache, then opens
 * PcpReportMainActivity and waits for that order's row. row finds the order by number in a tab's
 * list, and search fills the criteria, runs onFind and returns the toast text, or null when orders
 * were found.
 */
package es.calteto.pc.mobile.activity.temm.pcp;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;

import unnamed.PortabilityOrder;
import unnamed.ReportFileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the menu fetches the order report; its tabs list the orders of the requests the server received. */
@RunWith(RobolectricTestRunner.class)
public class PcpReportMainActivityTest {

    private MenuActivityTEMM menu;
    /**
     * A number unique to the run, used to find this test's order among the rows of every tab.
     */
    private String msisdn;

    /** Signs in as vend02, sends a request (the server rejects it: no NIP) and opens the menu. */
    @Before
    public void signInWithASentRequest() throws Exception {
        Intent toMenu = Screens.next(Screens.logIn("vend02", "Movil2024"));

        // "5588" plus the last six digits of System.nanoTime, zero padded: a remainder of 58 gives
        // 5588000058.
        msisdn = "5588" + String.format("%06d", System.nanoTime() % 1000000);
        Screens.sendPrepaid(msisdn, "EVA", "LOPE900101MDFPRV02", "8952000000000000003", "PP300", false);
        menu = Robolectric.buildActivity(MenuActivityTEMM.class, toMenu).setup().get();
    }

    /**
     * Exceptions from the cache become AssertionError so the lookup can run inside a waitFor
     * lambda.
     */
    private static java.util.List<?> loadAll(String tab) {
        try {
            return ReportFileCache.getInstance().loadAll(tab);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fragment comes from the activity's pagerAdapter by position; a null view means that tab
     * has not been created yet, and the waits treat that as not ready.
     */
    private static ListView listOf(PcpReportMainActivity report, int tab) {
        PcpReportMainActivity.PcpReportListFragment fragment = (PcpReportMainActivity.PcpReportListFragment) report.pagerAdapter.getItem(tab);
        return fragment.getView() == null ? null : fragment.getListView();
    }

    /**
     * Starts at row 1, so row 0 is never reported. It returns -1 when there is no adapter or no
     * match, which is why the callers wait for a value above 0.
     */
    private int row(ListView list) {
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (msisdn.equals(((PortabilityOrder) list.getAdapter().getItem(i)).msisdn)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the report from the menu once the menu's totals task has stored the order. */
    private PcpReportMainActivity openReport() throws Exception {
        // The report is opened only after the order is in the cached tab "0", otherwise it could
        // show a list without it.
        Screens.waitFor(() -> {
            for (Object order : loadAll("0")) {
                if (msisdn.equals(((PortabilityOrder) order).msisdn)) {
                    return true;
                }
            }
            return false;
        });
        PcpReportMainActivity report = Screens.open(menu, PcpReportMainActivity.class);
        Screens.waitFor(() -> listOf(report, 0) != null && row(listOf(report, 0)) > 0);
        return report;
    }

    private static String search(PcpReportMainActivity report, String number, String portId) throws Exception {
        // Resetting the toasts first keeps the return value from being a toast left over from an
        // earlier search.
        ShadowToast.reset();
        ((EditText) report.findViewById(R.id.pcp_report_msisdn)).setText(number);
        ((EditText) report.findViewById(R.id.pcp_report_port_id)).setText(portId);
        report.onFind(null);
        // The wait ends on either result: a toast for an empty or fruitless search, or saved
        // reports when orders were found.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || PcpReportMainActivity.savedReports != null
                && !PcpReportMainActivity.savedReports.isEmpty());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void totalsListDetailAndSearch() throws Exception {
        PcpReportMainActivity report = openReport();
        ListView lastUpdated = listOf(report, 0);
        shadowOf(lastUpdated).performItemClick(row(lastUpdated));
        Intent toDetail = Screens.next(report);
        assertEquals(PcpReportDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        PcpReportDetailActivity detail = Robolectric.buildActivity(PcpReportDetailActivity.class, toDetail).setup().get();
        String screen = String.join("\n", Screens.read(detail));
        assertTrue(screen, screen.contains("r_msisdn: " + msisdn));
        assertTrue(screen, screen.contains("r_status: RECHAZADA"));

        // A search by this order's number must put its row into tab 2.
        search(report, msisdn, "");
        report.getActionBar().setSelectedNavigationItem(2);
        Screens.waitFor(() -> row(listOf(report, 2)) > 0);
    }

    @Test
    public void aSwipeShowsTheSearchTabAndARotationKeepsTheOrders() throws Exception {
        PcpReportMainActivity report = openReport();
        search(report, msisdn, "");
        ((ViewPager) report.findViewById(R.id.pager)).setCurrentItem(2);
        Screens.waitFor(() -> row(listOf(report, 2)) > 0);

        // recreate destroys and rebuilds the activity, as a rotation does; the orders must show
        // again in tab 0 of the new instance.
        ActivityController<PcpReportMainActivity> rotated = Robolectric.buildActivity(PcpReportMainActivity.class, report.getIntent())
                .setup().recreate();
        Screens.waitFor(() -> listOf(rotated.get(), 0) != null && row(listOf(rotated.get(), 0)) > 0);
    }

    @Test
    public void aSearchWithoutCriteriaOrWithoutOrdersSaysSo() throws Exception {
        PcpReportMainActivity report = openReport();
        // No criteria gives the filter_empty message, and a number with no orders gives
        // filter_empty_result.
        assertEquals(report.getString(R.string.pcp_report_filter_empty), search(report, "", ""));
        assertEquals(report.getString(R.string.pcp_report_filter_empty_result), search(report, "5500000001", ""));
    }

    @Test
    public void anInvalidAddressIsRefusedOnItsFieldAndAValidOneGetsTheReport() throws Exception {
        PcpReportMainActivity report = openReport();
        ListView lastUpdated = listOf(report, 0);
        // The email field is inside the first child view of tab 0's list.
        EditText email = (EditText) lastUpdated.getChildAt(0).findViewById(R.id.temm_pcp_main_list_header_email);
        email.setText("vendedor.example.com");
        report.onExport(null);
        Screens.waitFor(() -> email.getError() != null);
        assertEquals(report.getString(R.string.invalid_email_address), email.getError().toString());
        // An invalid address stops the export at the field, so no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        email.setText("vendedor@example.com");
        report.onExport(null);
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message);
        assertEquals(report.getString(R.string.msg_report_email_sent), message.getText().toString());
    }
}
