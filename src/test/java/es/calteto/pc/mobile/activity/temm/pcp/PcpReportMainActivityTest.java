package es.calteto.pc.mobile.activity.temm.pcp;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.LoginActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;

import unnamed.CameraCallback;
import unnamed.Document;
import unnamed.PathCache;
import unnamed.PersonalData;
import unnamed.PortabilityOrder;
import unnamed.PortabilityRequest2;
import unnamed.ReportFileCache;
import unnamed.SessionState;
import unnamed.Vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the menu fetches the order report; its tabs list the orders of the requests the server received. */
@RunWith(RobolectricTestRunner.class)
public class PcpReportMainActivityTest {

    private MenuActivityTEMM menu;
    private String msisdn;

    /** Signs in as vend02, sends a request (the server rejects it: no NIP) and opens the menu. */
    @Before
    public void signInWithASentRequest() throws Exception {
        Screens.server();
        LoginActivityTEMM login = Robolectric.buildActivity(LoginActivityTEMM.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameEditText)).setText("vend02");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("Movil2024");
        login.findViewById(R.id.butLogin).performClick();
        Intent toMenu = next(login);

        msisdn = "5588" + String.format("%06d", System.nanoTime() % 1000000);
        PortabilityRequest2 request = new PortabilityRequest2();
        request.documentId = "" + PathCache.getInstance().nextCounter();
        request.vendor = (Vendor) SessionState.getInstance().userBean;
        request.typeLine = "0";
        request.personalData = new PersonalData();
        request.personalData.name = "EVA";
        request.personalData.curp = "LOPE900101MDFPRV02";
        request.addMsisdn(msisdn);
        request.lines.get(0).icc = "8952000000000000003";
        request.lines.get(0).commercialPlanCode = "PP300";
        request.lines.get(0).equipmentType = "1";
        request.generate();
        assertTrue(request.errorMessage, request.save(new CameraCallback() {
            public void setProgressValue(int value) { }
            public void onStop2() { }
            public void setProgressMax(int max) { }
            public void onFinished(Boolean state, Document document) { }
        }));
        menu = Robolectric.buildActivity(MenuActivityTEMM.class, toMenu).setup().get();
    }

    private static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static java.util.List<?> loadAll(String tab) {
        try {
            return ReportFileCache.getBaseDirectory().loadAll(tab);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ListView listOf(PcpReportMainActivity report, int tab) {
        PcpReportMainActivity.PcpReportListFragment fragment = (PcpReportMainActivity.PcpReportListFragment) report.pagerAdapter.getItem(tab);
        return fragment.getView() == null ? null : fragment.getListView();
    }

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
        Screens.waitFor(() -> {
            for (Object order : loadAll("0")) {
                if (msisdn.equals(((PortabilityOrder) order).msisdn)) {
                    return true;
                }
            }
            return false;
        });
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(menu).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(PcpReportMainActivity.class.getName())) {
                PcpReportMainActivity report = Robolectric.buildActivity(PcpReportMainActivity.class, started).setup().get();
                Screens.waitFor(() -> listOf(report, 0) != null && row(listOf(report, 0)) > 0);
                return report;
            }
        }
        throw new AssertionError("no report entry in the menu");
    }

    private static String search(PcpReportMainActivity report, String number, String portId) throws Exception {
        ShadowToast.reset();
        ((EditText) report.findViewById(R.id.pcp_report_msisdn)).setText(number);
        ((EditText) report.findViewById(R.id.pcp_report_port_id)).setText(portId);
        report.onFind(null);
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || PcpReportMainActivity.savedReports != null
                && !PcpReportMainActivity.savedReports.isEmpty());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void totalsListDetailAndSearch() throws Exception {
        PcpReportMainActivity report = openReport();
        ListView lastUpdated = listOf(report, 0);
        shadowOf(lastUpdated).performItemClick(row(lastUpdated));
        Intent toDetail = next(report);
        assertEquals(PcpReportDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        PcpReportDetailActivity detail = Robolectric.buildActivity(PcpReportDetailActivity.class, toDetail).setup().get();
        String screen = String.join("\n", Screens.read(detail));
        assertTrue(screen, screen.contains("r_msisdn: " + msisdn));
        assertTrue(screen, screen.contains("r_status: RECHAZADA"));

        search(report, msisdn, "");
        report.getActionBar().setSelectedNavigationItem(2);
        Screens.waitFor(() -> row(listOf(report, 2)) > 0);
    }

    @Test
    public void aSearchWithoutCriteriaOrWithoutOrdersSaysSo() throws Exception {
        PcpReportMainActivity report = openReport();
        assertEquals(report.getString(R.string.pcp_report_filter_empty), search(report, "", ""));
        assertEquals(report.getString(R.string.pcp_report_filter_empty_result), search(report, "5500000001", ""));
    }

    @Test
    public void anInvalidAddressIsRefusedOnItsFieldAndAValidOneGetsTheReport() throws Exception {
        PcpReportMainActivity report = openReport();
        ListView lastUpdated = listOf(report, 0);
        EditText email = (EditText) lastUpdated.getChildAt(0).findViewById(R.id.temm_pcp_main_list_header_email);
        email.setText("vendedor.example.com");
        report.onExport(null);
        Screens.waitFor(() -> email.getError() != null);
        assertEquals(report.getString(R.string.invalid_email_address), email.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        email.setText("vendedor@example.com");
        report.onExport(null);
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message);
        assertEquals(report.getString(R.string.msg_report_email_sent), message.getText().toString());
    }
}
