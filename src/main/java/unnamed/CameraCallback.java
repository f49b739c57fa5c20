package unnamed;

/**
 * Receives the progress maximum and its updates, then the final result.
 */
public interface CameraCallback {

    void setProgressValue(int progressValue);
    void onStop2();
    void setProgressMax(int max);
    void onFinished(Boolean state, Document document);

}
