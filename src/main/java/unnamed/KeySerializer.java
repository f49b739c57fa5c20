/*
 * Gson serializer that writes the one-key object KeyDeserializer reads, so a Status round-trips
 * through these two adapters as long as both use the same key.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a Status as {"code": ...}, the key KeyDeserializer reads. A null status gives an empty
 * object.
 */
public final class KeySerializer extends JsonValueReader implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type, JsonSerializationContext ctx) {
    Status value = (Status) object;
    JsonObject jsonObj = new JsonObject();
    if (value != null) {
      jsonObj.add("code", ctx.serialize(value.code));
    }
    return jsonObj;
  }
}
