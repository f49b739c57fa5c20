/*
 * Gson deserializer for MessageList that hands each array element back to the context. As a
 * result, the Message adapter registered in the same Gson instance decides how elements are read.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a top-level JSON array of message objects. Each element goes through the deserializer
 * registered for Message. Null or empty input gives an empty list, never null.
 */
public final class NotificationListDeserializer extends JsonValueReader implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    MessageList messageList = new MessageList();
    if (jsonElement != null) {
      // getAsJsonArray throws when the top-level element is an object rather than an array.
      JsonArray jsonArray = jsonElement.getAsJsonArray();
      for (JsonElement element : jsonArray) {
        // Elements are added in array order, so the list keeps the JSON order.
        messageList.add((Message) context.deserialize(element, Message.class));
      }
    }
    return messageList;
  }
}
