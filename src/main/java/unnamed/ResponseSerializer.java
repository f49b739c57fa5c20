/*
 * Gson serializer for Credentials, the mirror of ResponseDeserializer; each field goes through the
 * context, so Gson decides how the string, or a null, is written.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes Credentials with the keys ResponseDeserializer reads. A null value gives an empty
 * object.
 */
public final class ResponseSerializer extends JsonValueReader implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type, JsonSerializationContext ctx) {
    // Any object that is not a Credentials fails here with ClassCastException.
    Credentials value = (Credentials) object;
    JsonObject jsonObj = new JsonObject();
    if (value != null) {
      jsonObj.add("username", ctx.serialize(value.username));
      jsonObj.add("password", ctx.serialize(value.password));
    }
    return jsonObj;
  }
}
