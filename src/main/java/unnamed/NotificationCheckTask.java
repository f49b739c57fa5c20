/*
 * Polls the portability service for new broadcast, preactivation and inbox notifications and keeps
 * an unread badge on the current activity up to date. onPreExecute first redraws the badge from
 * stored counters, then allows a poll only when all of these hold: the store is initialized, the
 * network is up, a vendor is logged in, no other check is running, and the minimum interval has
 * passed. The background step compares stored and server counters, fetches and sends each range
 * that moved, and plays a tone. onPostExecute redraws the badge when something arrived. The static
 * isChecking flag and the store's timestamp are shared by all instances to throttle polling.
 */
package unnamed;
import es.calteto.pc.mobile.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import es.calteto.pc.mobile.activity.temm.notification.AppNotificationMainActivity;

import java.util.Calendar;

public final class NotificationCheckTask extends AsyncTask {
    /**
     * This flag is static, so every instance sees it. It is set when a background check starts and
     * cleared in onPostExecute, unless that task was built while another check was already
     * running.
     */
    private static boolean isChecking = false;
    private Context context;
    private Vendor session;
    private boolean isEnabled;
    private boolean shouldCheck;
    private boolean keepChecking;

    public NotificationCheckTask(Context context, boolean resetCheck) {
        this.context = context;
        this.isEnabled = true;

        // When no check is running, resetCheck clears the stored last-check time so the interval
        // test passes immediately. When a check is running, keepChecking stops this task from
        // clearing the flag that belongs to the running one.
        if (!isChecking) {
            if (resetCheck) {
                NotificationStore.getInstance().setCalendar(null); //reset
            }

        } else {
            this.keepChecking = true;
        }
    }

    private Boolean checkNotifications() {
        // shouldCheck is set only by onPreExecute, so a task whose pre-step declined to poll
        // returns false without contacting the service.
        boolean check = this.shouldCheck;
        boolean newMessages = false;

        if (check) {
            isChecking = true;

            try {

                // The stored header is compared with the server's counters in three pairs: min id
                // for broadcast, lastSeen for preactivation, and newest id for inbox. Each pair is
                // compared as int.
                MessageCounter last = NotificationStore.getInstance().loadHeader();
                MessageCounter current = PortabilityService.getInstance().checkNotifications();

                boolean inbox = false, system = false, preact = false;

                //update broadcast notifications
                if (last.getMinId().intValue() < current.getMinId().intValue()) {

                    PortabilityService.getInstance().getNotifications("BROADCAST",
                            String.valueOf(last.getMinId()),
                            String.valueOf(current.getMinId())).sendAll();

                    system = true;
                }

                //update preactivation notifications
                if (last.lastSeen.intValue() < current.lastSeen.intValue()) {

                    PortabilityService.getInstance().getNotifications("PREACT",
                            String.valueOf(last.lastSeen),
                            String.valueOf(current.lastSeen)).sendAll();

                    preact = true;
                }

                //update inbox notifications
                if (last.getNewestId().intValue() < current.getNewestId().intValue()) {

                    PortabilityService.getInstance().getNotifications("INBOX",
                            String.valueOf(last.getNewestId()),
                            String.valueOf(current.getNewestId())).sendAll();

                    inbox = true;
                }

                // A single tone plays no matter how many categories moved, and current.refresh()
                // runs only in that case.
                if (inbox || system || preact) {

                    MediaPlayer mp = MediaPlayer.create(context, R.raw.notif_tone);
                    mp.start();

                    current.refresh();
                    newMessages = true;
                }
            } catch (Exception e) {
            }
        }

        return newMessages;
    }

    /**
     * Finds the badge views through the context cast to Activity. Any failure, such as a
     * non-Activity context or a layout without these views, is swallowed, so badge drawing never
     * stops the task.
     */
    private void updateBadge() {
        try {
            Activity activity = (Activity) context;

            final ImageView badge = (ImageView) activity.findViewById(R.id.badge_wrapper);

            //the counter inside the wrapper
            final TextView count = (TextView) activity.findViewById(R.id.badgeCount);

            MessageCounter counter = null;

            try {
                counter = NotificationStore.getInstance().loadHeader();

            } catch (Exception ex) {
                //do nothing
            }

            if (counter != null) {
                // Pending is total minus read. For example, total 7 and read 5 shows "2"; zero or
                // a negative value hides both views.
                final int pending = counter.getTotal() - counter.getReadCount();

                if (pending > 0) {
                    badge.setVisibility(View.VISIBLE);
                    count.setVisibility(View.VISIBLE);
                    count.setText(String.valueOf(pending));

                } else {
                    badge.setVisibility(View.GONE);
                    count.setVisibility(View.GONE);
                }

                // Click listeners are set again on every redraw, replacing the earlier ones, and
                // only while the badge view is enabled.
                if (badge.isEnabled()) {

                    badge.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public final void onClick(View view) {
                            try {

                                // Opens the notification list unless the current screen's class
                                // name contains one of the two notification screen names. This
                                // avoids stacking another copy from inside those screens.
                                if (context != null
                                        && !context.getClass().getName().contains("AppNotificationMainActivity")
                                        && !context.getClass().getName().contains("NotificationDetailActivity")) {

                                    Intent intent = new Intent(context.getApplicationContext(), AppNotificationMainActivity.class);
                                    context.startActivity(intent);

                                }
                            } catch (Exception e) {
                                Log.e(NotificationCheckTask.this.getClass().getSimpleName(), "Error open AppNotificationMainActivity");
                                Log.e(NotificationCheckTask.this.getClass().getSimpleName(), e.getMessage());
                            }
                        }
                    });

                    // The count text gets the same handler, so tapping either view opens the list.
                    count.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public final void onClick(View view) {
                            try {

                                if (context != null
                                        && !context.getClass().getName().contains("AppNotificationMainActivity")
                                        && !context.getClass().getName().contains("NotificationDetailActivity")) {

                                    Intent intent = new Intent(context.getApplicationContext(), AppNotificationMainActivity.class);
                                    context.startActivity(intent);

                                }
                            } catch (Exception e) {
                                Log.e(NotificationCheckTask.this.getClass().getSimpleName(), "Error open AppNotificationMainActivity");
                                Log.e(NotificationCheckTask.this.getClass().getSimpleName(), e.getMessage());
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            //do nothing
        }
    }

    @Override
    protected final Object doInBackground(Object[] p1) {
        return checkNotifications();
    }

    @Override
    protected final void onPostExecute(Object response) {
        Boolean newMessages = (Boolean) response;

        // The badge is redrawn here only after new messages arrive. onPreExecute has already drawn
        // it from the stored values.
        if (newMessages) {
            this.updateBadge();
        }
        // The shared flag is left set when this task was built during another check, so the
        // running task is the one that clears it.
        if (!this.keepChecking) {
            isChecking = false;
        }
    }

    @Override
    protected final void onPreExecute() {

        // Reset on every run, so a pre-step that declines makes the background step do nothing.
        this.shouldCheck = false;
        //reset the old badge value, if there is one
        this.updateBadge();

        if (NotificationStore.getInstance().isInitialized()
                && SessionState.getInstance().isNetworkAvailable()) {

            AppConfig config = AppConfig.getInstance();
            Long defaultInterval = 60L; //one minute
            Long minCheckInterval;

            // NOTIF_CHECK_MIN_INTERVAL is read in seconds. A missing settings map or key falls
            // back to 60.
            if (config.settings != null && config.settings.containsKey("NOTIF_CHECK_MIN_INTERVAL")) {
                minCheckInterval = Long.parseLong(config.settings.get("NOTIF_CHECK_MIN_INTERVAL"));
            } else {
                minCheckInterval = null;
            }

            // For example, a setting of "300" gives 300000 ms, and the default gives 60000 ms.
            final long intervalMillis = (minCheckInterval == null ? defaultInterval : minCheckInterval) * 1000L;

            Calendar lastCheck = NotificationStore.getInstance().getCalendar();

            // The value goes negative once the interval has passed. With a last check at T, a 60 s
            // interval and the current time T+90 s, the result is -30000, so a poll is allowed.
            // With no stored time the value is -1, which always allows a poll.
            long timeToDate = lastCheck == null ? -1
                    : (lastCheck.getTimeInMillis() + intervalMillis)
                    - Calendar.getInstance().getTimeInMillis();

            this.session = (Vendor) SessionState.getInstance().userBean;

            if(!NotificationCheckTask.isChecking && this.isEnabled && this.session != null && timeToDate < 0){
                // The timestamp is recorded before the poll starts. Any other task within the
                // interval is declined even if this poll fails.
                NotificationStore.getInstance().setCalendar(Calendar.getInstance());
                this.shouldCheck = true;
            }
        }
    }
}
