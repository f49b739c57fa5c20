/*
 * Gson deserializer that maps a one-key JSON object onto a Status; any other keys are ignored.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads {"code": ...} into a Status. Without the key the code keeps its default "0".
 */
public final class KeyDeserializer extends JsonValueReader implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    Status status = new Status();
    if (jsonElement != null) {
      JsonObject jsonValue = jsonElement.getAsJsonObject();
      // Because of the has check, a missing key keeps the default, while a key that is present
      // with a JSON null still goes through getString.
      if (jsonValue.has("code")) {
        status.code = getString(jsonValue.get("code"));
      }
    }
    return status;
  }
}
