/*
 * Gson deserializer that builds a MessageCounter from a flat JSON object. It reads seven integer
 * keys that CounterSerializer writes under the same names.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the flat counter object (the checkNotifications answer and the stored header). As
 * getInteger does, a missing or unreadable value gives 0.
 */
public final class CounterDeserializer extends JsonValueReader implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    // A null element gives a counter holding its field defaults, never null.
    MessageCounter counter = new MessageCounter();
    if (jsonElement != null) {
      // getAsJsonObject throws when the element is not a JSON object, such as an array, so only
      // the object shape is accepted.
      JsonObject jsonValue = jsonElement.getAsJsonObject();
      counter.lastSeen = getInteger(jsonValue.get("lastSeen"));
      counter.newestId = getInteger(jsonValue.get("newestId"));
      counter.maxId = getInteger(jsonValue.get("maxId"));
      counter.minId = getInteger(jsonValue.get("minId"));
      counter.version = getInteger(jsonValue.get("version"));
      counter.readCount = getInteger(jsonValue.get("readCount"));
      counter.total = getInteger(jsonValue.get("total"));
    }
    return counter;
  }
}
