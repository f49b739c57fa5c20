/*
 * Gson serializer for MessageList and the writing counterpart of NotificationListDeserializer; a
 * null list gives an empty array.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes each Message as one object in a JSON array, keeping list order. Each element goes
 * through the serializer registered for Message.
 */
public final class NotificationListSerializer extends JsonValueReader implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type, JsonSerializationContext ctx) {
    MessageList value = (MessageList) object;
    JsonArray jsonArray = new JsonArray();
    if (value != null) {
      for (Message message : value) {
        // Passing Message.class rather than the runtime type makes every element use the
        // serializer registered for Message, even a subclass.
        jsonArray.add(ctx.serialize(message, Message.class));
      }
    }
    return jsonArray;
  }
}
