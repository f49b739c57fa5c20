/*
 * Receives status updates as a flag with a message, plus a ready signal.
 */
package unnamed;

public interface StatusCallback {

    void onStatus(Boolean state, String message);
    void onReady();

}
