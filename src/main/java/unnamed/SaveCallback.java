/*
 * Listener a save operation reports to; the sendPrepaid test helper passes one that ignores every
 * call.
 */
package unnamed;

/**
 * Receives the progress maximum and its updates, then the final result.
 */
public interface SaveCallback {

    void setProgressValue(int progressValue);
    void onSaveStarted();
    void setProgressMax(int max);
    void onFinished(Boolean state, Document document);

}
