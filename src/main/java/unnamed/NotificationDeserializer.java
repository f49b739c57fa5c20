/*
 * Gson deserializer that rebuilds a Message from a JSON object. It copies the numbers and strings
 * directly and turns the three date keys into Calendar objects through toCalendar. It is the
 * reading half of NotificationSerializer, so both must agree on every key name.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * Reads one message object with the keys NotificationSerializer writes. Dates are milliseconds
 * since the epoch; a missing or unreadable date stays null, and read is true only for "true".
 */
public final class NotificationDeserializer extends JsonValueReader implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    return parseMessage(jsonElement);
  }

  private Message parseMessage(JsonElement jsonElement) {
    Message message = new Message();
    // A null element gives an empty Message, never null.
    if (jsonElement != null) {
      // getAsJsonObject throws when the element is not a JSON object, so an array or a bare value
      // here fails the whole read.
      JsonObject jsonValue = jsonElement.getAsJsonObject();
      message.messageId = getLong(jsonValue.get("messageId"));
      message.parentId = getLong(jsonValue.get("parentId"));
      message.size = getLong(jsonValue.get("size"));
      message.priority = getLong(jsonValue.get("priority"));
      message.type = getString(jsonValue.get("type"));
      message.title = getString(jsonValue.get("title"));
      message.body = getString(jsonValue.get("body"));
      message.sentDate = toCalendar(getLong(jsonValue.get("sentDate")));
      message.readDate = toCalendar(getLong(jsonValue.get("readDate")));
      message.expiryDate = toCalendar(getLong(jsonValue.get("expiryDate")));
      message.read = isTruthy(jsonValue.get("read"));
    }
    return message;
  }

  /**
   * Calendar.getInstance uses the device's default time zone and locale, so only the instant is
   * restored and not any zone the sender used.
   */
  private static Calendar toCalendar(Long millis) {
    Calendar date = null;
    if (millis != null) {
      date = Calendar.getInstance();
      date.setTimeInMillis(millis.longValue());
    }
    return date;
  }
}
