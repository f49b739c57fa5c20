/*
 * Reads single Gson elements as String, Integer, Long or boolean values, logging parse failures
 * and returning fallbacks instead of throwing. getInteger and getLong build on getString.
 */
package unnamed;

import android.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

@SuppressWarnings("serial")
public class JsonValueReader {
  /**
   * Returns null for null input, for JsonNull, for any other element type, or when reading
   * fails. Failures are logged, not thrown.
   */
  public final String getString(final JsonElement json) {
    String value = null;
    if (json != null) {
      if (json instanceof JsonNull) {
        value = null;
      } else {
        try {
          if (json instanceof JsonObject) {
            value = json.getAsString();
          } else if (json instanceof JsonPrimitive) {
            value = json.getAsJsonPrimitive().getAsString();
          }
        } catch (Exception ex) {
          Log.w(this.getClass().getSimpleName(),
              "Error parsing JsonElement: " + json.toString());
        }
      }
    }
    return value;
  }

  public final Integer getInteger(final JsonElement json) {
    // Starts at 0, so a null element, JsonNull or text that is not an integer yields 0, unlike
    // getLong, which yields null; Integer.valueOf(null) throws and is caught here.
    Integer value = 0;
    String valueStr = getString(json);
    try {
      value = Integer.valueOf(valueStr);
    } catch (Exception e) {
      Log.w(this.getClass().getSimpleName(),
          "Error parsing the string " + valueStr + " into integer");
    }
    return value;
  }

  public final Long getLong(final JsonElement json) {
    Long value = null;
    if (json != null) {
      try {
        String jsonStr = getString(json);
        if (jsonStr != null) {
          // Text such as "12.5", or a number beyond the long range, throws NumberFormatException,
          // which is logged and leaves null.
          value = Long.valueOf(jsonStr);
        } else {
          value = null;
        }
      } catch (Exception ex) {
        Log.w(this.getClass().getSimpleName(),
            "Error parsing element " + json.toString() + " into Long");
      }
    }
    return value;
  }

  /**
   * Static, unlike the other readers, and catches nothing. Boolean.parseBoolean gives true only
   * for the text true in any letter case, so "1", "yes" or any number gives false.
   */
  public static boolean isTruthy(final JsonElement json) {
    boolean value = false;
    if (json != null) {
      if (json instanceof JsonNull) {
        value = false;
      } else {
        String valueStr;
        if (json instanceof JsonObject) {
          valueStr = json.getAsString();
          value = Boolean.parseBoolean(valueStr);
        } else if (json instanceof JsonPrimitive) {
          valueStr = json.getAsJsonPrimitive().getAsString();
          value = Boolean.parseBoolean(valueStr);
        } else {
          value = false;
        }
      }
    }
    return value;
  }
}
