/*
 * Gson serializer that turns a MessageCounter into a flat JSON object. Renaming a key here without
 * the same change in CounterDeserializer would break reading the stored header back.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the flat counter object with the keys CounterDeserializer reads. Unset values are left
 * out. A null counter gives an empty object.
 */
public final class CounterSerializer extends JsonValueReader implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type, JsonSerializationContext ctx) {
    MessageCounter value = (MessageCounter) object;
    JsonObject jsonObj = new JsonObject();
    if (value != null) {
      // Keys are added in a fixed order, so the output always lists lastSeen first and total last.
      jsonObj.add("lastSeen", ctx.serialize(value.lastSeen));
      jsonObj.add("newestId", ctx.serialize(value.newestId));
      jsonObj.add("maxId", ctx.serialize(value.maxId));
      jsonObj.add("minId", ctx.serialize(value.minId));
      jsonObj.add("version", ctx.serialize(value.version));
      jsonObj.add("readCount", ctx.serialize(value.readCount));
      jsonObj.add("total", ctx.serialize(value.total));
    }
    return jsonObj;
  }
}
