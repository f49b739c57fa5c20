/*
 * Background task that removes a batch of messages. Each message is deleted locally, and the ids
 * the server must know about are sent together in one deleteNotification call.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

public final class DeleteNotificationsTask extends AsyncTask {
    private String errorMessage = null;
    private Activity activity = null;

    private ArrayList<Message> notifications;

    /**
     * The list is kept by reference and read on the background thread, so it must not change while
     * the task runs.
     */
    public DeleteNotificationsTask(Activity activity, ArrayList<Message> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    private Boolean deleteNotifications() {
        try {
            PortabilityService service = PortabilityService.getInstance();
            String ids = "";
            int cantidad = 0;
            // Every message is deleted locally, but only inbox, system and preactivation ids are
            // sent, joined with "|", for example "5|7".
            for (Message msg : this.notifications) {
                if(msg.isInbox() || msg.isSystem() || msg.isPreact()){
                    // The separator goes before every id except the first, so a single id gives
                    // "5" with no bar.
                    if(cantidad > 0) ids+="|";
                    // getMessageId must not be null here, since toString is called on it.
                    ids+= msg.getMessageId().toString();
                    cantidad ++;
                }
                msg.delete();
            }

            // The result is false when no id was collected or any exception occurred.
            if(cantidad > 0){
                return service.deleteNotification(ids);
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs the whole delete off the main thread because it includes a network call.
        return deleteNotifications();
    }

    @Override
    protected final void onPostExecute(Object response) {

    }

    @Override
    protected final void onPreExecute() {

    }

}
