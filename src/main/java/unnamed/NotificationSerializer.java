/*
 * Gson serializer that flattens a Message into a JSON object and converts its three Calendar
 * fields to epoch milliseconds with toMillis. Each value is passed through the context, so the
 * Gson instance's own settings decide how it is written.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * Writes the same keys NotificationDeserializer reads, named as the Message fields. Dates are
 * written as milliseconds since the epoch; unset values are left out. A null message gives an
 * empty object.
 */
public final class NotificationSerializer extends JsonValueReader implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type, JsonSerializationContext ctx) {
    return serializeMessage((Message) object, ctx);
  }

  private static JsonElement serializeMessage(Message value, JsonSerializationContext ctx) {
    JsonObject jsonObj = new JsonObject();
    if (value != null) {
      jsonObj.add("messageId", ctx.serialize(value.messageId));
      jsonObj.add("parentId", ctx.serialize(value.parentId));
      jsonObj.add("size", ctx.serialize(value.size));
      jsonObj.add("priority", ctx.serialize(value.priority));
      jsonObj.add("type", ctx.serialize(value.type));
      jsonObj.add("title", ctx.serialize(value.title));
      jsonObj.add("body", ctx.serialize(value.body));
      // Only the instant is written and the Calendar's time zone is lost, so
      // NotificationDeserializer rebuilds the dates in the device's default zone.
      jsonObj.add("sentDate", ctx.serialize(toMillis(value.sentDate)));
      jsonObj.add("readDate", ctx.serialize(toMillis(value.readDate)));
      jsonObj.add("expiryDate", ctx.serialize(toMillis(value.expiryDate)));
      jsonObj.add("read", ctx.serialize(value.read));
    }
    return jsonObj;
  }

  /**
   * A null Calendar maps to null, which the context writes as a JSON null instead of throwing.
   */
  private static Long toMillis(Calendar date) {
    return (date != null) ? Long.valueOf(date.getTimeInMillis()) : null;
  }
}
