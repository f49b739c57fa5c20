/*
 * Gson deserializer that turns a JSON object into a Credentials, reading its two members through
 * the inherited getString; it is raw, so it returns Object and the caller casts.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the answer of the preactivation calls: "username" holds the outcome ("success" when it
 * went well) and "password" the text shown to the user.
 */
public final class ResponseDeserializer extends JsonValueReader implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    Credentials credentials = new Credentials();
    if (jsonElement != null) {
      // Throws IllegalStateException when the element is not a JSON object; a missing key gives
      // getString a null.
      JsonObject jsonValue = jsonElement.getAsJsonObject();
      credentials.username = getString(jsonValue.get("username"));
      credentials.password = getString(jsonValue.get("password"));
    }
    return credentials;
  }
}
