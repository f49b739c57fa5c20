/*
 * Downloads PCP report totals and stores them in the report file cache under a category named by
 * requestType, then refreshes the matching tab of PcpReportMainActivity. Default runs are
 * throttled by the cache timestamp to once per hour. A non-refresh run that was not skipped then
 * starts a second task of type 1 in refresh mode, and communication errors stop that chain.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import es.calteto.pc.mobile.activity.temm.pcp.PcpReportMainActivity;

import java.util.Calendar;

public final class TotalsUpdateTask extends AsyncTask {
    private boolean hasError;
    private String errorMessage;
    private Context context;
    /**
     * The request type is used as the cache category name, "0" or "1"; type 1 also turns on
     * refresh mode.
     */
    private int requestType;
    private boolean isRefresh;
    private Long requestId;
    private boolean hasRequestId;
    private boolean skipUpdate;
    /**
     * 3600 seconds, so default runs happen at most once per hour.
     */
    private int cacheSeconds = 3600;

    public TotalsUpdateTask(Context context) {
        this.context = context;
        this.requestType = 0;
        this.isRefresh = false;
        // -1 means no specific request, so hasRequestId is false.
        this.requestId = Long.valueOf(-1);
        this.hasRequestId = false;
    }

    public TotalsUpdateTask(Context context, int requestType, Long requestId) {
        this.context = context;
        this.isRefresh = requestType == 1;
        this.requestType = requestType;
        this.requestId = requestId;
        // requestId must be non-null, because equals is called on it.
        this.hasRequestId = !requestId.equals(Long.valueOf(-1));
    }

    private Boolean fetchTotals() {
        boolean success = false;
        try {
            // skipUpdate may already be true from onPreExecute. Being offline also returns false,
            // without an error.
            if (!this.skipUpdate && SessionState.getInstance().isNetworkAvailable()) {
                String msisdn = null;
                String portId = null;

                PortabilityOrderList response = PortabilityService.getPcpReport(
                        this.isRefresh,
                        portId,
                        msisdn,
                        "" + this.requestId);

                if (response != null) {
                    // The category cache is cleared before and after saving. Old files are deleted
                    // only when no request id was given, so loading a single request keeps the
                    // other saved files.
                    ReportFileCache.getInstance().clearCache("" + this.requestType);

                    if (!this.hasRequestId) {
                        ReportFileCache.getInstance().deleteFiles("" + this.requestType);
                    }

                    if (response.size() > 0) {
                        response.saveAllWithCategory("" + this.requestType);
                    }

                    ReportFileCache.getInstance().clearCache("" + this.requestType);
                    success = true;
                }
            }
        } catch (Exception e) {
            this.errorMessage = e.getMessage();

            // A communication or connection error sets skipUpdate, so onPostExecute starts no
            // refresh task. Other errors still let the chain continue.
            if (e instanceof ApiException) {
                ApiException apiEx = ((ApiException) e);

                if (ApiException.communicationErrorText.equalsIgnoreCase(apiEx.getMessage())
                        || apiEx.isConnectionError()) {

                    this.skipUpdate = true;
                }
            }
            this.hasError = true;
        }

        return success;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchTotals();
    }

    @Override
    protected final void onPostExecute(Object response) {
        Boolean success = (Boolean) response;

        //UPDATE CURRENT LIST IF HAVE DATA
        if (this.context instanceof PcpReportMainActivity) {
            PcpReportMainActivity activity = ((PcpReportMainActivity) this.context);
            // The error toast takes priority over any refresh.
            if (this.hasError) {
                String message = "No se han podido actualizar los Totales: " + this.errorMessage;
                activity.showToastShort(message);

            } else if (success) {
                // Refresh results go to tab 1 and other results to tab 0, and only when that tab
                // is currently selected.
                if (this.isRefresh) {
                    if (activity.selectedTab == 1) {

                        PcpReportMainActivity.PcpReportListFragment fragment
                                = (PcpReportMainActivity.PcpReportListFragment) activity.pagerAdapter.getItem(activity.selectedTab);

                        if (fragment != null) {
                            PcpReportMainActivity.PcpReportListFragment.refreshFragment(fragment);
                        }
                    }
                } else {
                    if (activity.selectedTab == 0) {

                        PcpReportMainActivity.PcpReportListFragment fragment
                                = (PcpReportMainActivity.PcpReportListFragment) activity.pagerAdapter.getItem(activity.selectedTab);

                        if (fragment != null) {
                            PcpReportMainActivity.PcpReportListFragment.refreshFragment(fragment);
                        }
                    }
                }
            }
        }

        if (!this.skipUpdate) {
            // A type 0 run starts a type 1 task. That task has isRefresh true, so the chain stops
            // after one step.
            if (!this.isRefresh) {
                this.isRefresh = true;
                new TotalsUpdateTask(this.context, 1, Long.valueOf(-1)).execute(new String[0]);
            }
        }
    }

    @Override
    protected final void onPreExecute() {

        // Runs for a specific request or in refresh mode ignore the hourly window.
        if (this.hasRequestId || this.isRefresh) {
            //do not use cache
            this.skipUpdate = false;

        } else {
            // 3600 * 1000 gives 3600000 ms, which fits in an int.
            final long cacheMillis = this.cacheSeconds * 1000;

            Calendar lastUpdate = ReportFileCache.getInstance().getCalendar();

            // If the last update was 20 minutes ago, the result is 3600000 - 1200000 = 2400000,
            // which is not negative, so the run is skipped. With no timestamp the value is -1 and
            // the run goes ahead.
            long timeToCache = lastUpdate == null ? -1
                    : (lastUpdate.getTimeInMillis() + cacheMillis)
                    - Calendar.getInstance().getTimeInMillis();

            if (timeToCache < 0) {
                // The timestamp is set before the fetch, so another default run within the hour is
                // skipped even if this fetch fails.
                ReportFileCache.getInstance().setCalendar(Calendar.getInstance());

            } else {
                this.skipUpdate = true;
            }
        }
    }
}
