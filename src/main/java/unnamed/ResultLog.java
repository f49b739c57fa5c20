/*
 * Guards Log.d with a build flag; callers still build the message string even when nothing is
 * logged.
 */
package unnamed;

import android.util.Log;

/**
 * Debug log of the service calls, written only when BuildFlags.loggingEnabled is set.
 */
public final class ResultLog {

  public static void logd(String tag, String message) {
    if (BuildFlags.loggingEnabled) {
      Log.d(tag, message);
    }
  }
}
