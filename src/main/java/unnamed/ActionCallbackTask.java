/*
 * Saves a Document off the UI thread and reports the outcome to a SaveCallback. onSaveStarted runs
 * first, the background step calls target.save with that same callback, and onFinished then
 * receives the Boolean result together with the Document.
 */
package unnamed;

import android.os.AsyncTask;

public final class ActionCallbackTask extends AsyncTask {
    private Document target;
    private SaveCallback callback;

    public ActionCallbackTask(SaveCallback callback, Document target) {
        this.callback = callback;
        this.target = target;
    }

    private Boolean runAction() {
        try {
            // An ApiException from save becomes false, so onFinished still receives a Boolean. No
            // other exception type is caught here.
            return this.target.save(this.callback);

        } catch (ApiException apiEx) {
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return runAction();
    }

    @Override
    protected final void onPostExecute(Object response) {
        Boolean saved = (Boolean) response;

        this.callback.onFinished(saved, this.target);
    }

    @Override
    protected final void onPreExecute() {
        // onSaveStarted runs on the UI thread before the background save starts.
        this.callback.onSaveStarted();
        super.onPreExecute();
    }
}
