package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public final class CancelRequestTask extends AsyncTask {

    private Long requestId;

    private Context context;

    public CancelRequestTask(Context context, Long requestId) {
       
        this.context = context;
        this.requestId = requestId;
    }

    /**
     * Sends readNotification for requestId; any exception gives false. The result is never used,
     * because onPostExecute is empty.
     */
    private Boolean cancelRequest() {

        try {
            return PortabilityService.getInstance().readNotification(requestId);

        } catch (Exception e) {
            e.getMessage();
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return cancelRequest();
    }

    @Override
    protected final void onPostExecute(Object o) {
       
    }

    @Override
    protected final void onPreExecute() {
        
    }
}
