/*
 * Callback that delivers a single Boolean result to its receiver.
 */
package unnamed;

public interface BooleanCallback {

    void onResult(Boolean result);
}
