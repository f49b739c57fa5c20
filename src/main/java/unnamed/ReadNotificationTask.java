/*
 * Marks one notification as read on an AsyncTask worker thread: doInBackground calls markRead,
 * which asks the PortabilityService singleton and turns any exception into false. Nothing runs
 * before or after the call on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public final class ReadNotificationTask extends AsyncTask {

    private Long notificationId;

    private Context context;

    public ReadNotificationTask(Context context, Long notificationId) {
       
        this.context = context;
        this.notificationId = notificationId;
    }

    /**
     * Sends readNotification for notificationId; any exception gives false. The result is never used,
     * because onPostExecute is empty.
     */
    private Boolean markRead() {

        try {
            return PortabilityService.getInstance().readNotification(notificationId);

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The params passed to execute are ignored; the notification comes only from the
        // constructor.
        return markRead();
    }

    @Override
    protected final void onPostExecute(Object o) {
       
    }

    @Override
    protected final void onPreExecute() {
        
    }
}
