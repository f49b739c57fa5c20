/*
 * Converts a JSON array of objects into a RejectedRequestList, one RejectedRequest per element,
 * kept in array order. setData copies ten string keys onto same-named fields through getString.
 * RejectedRequestListSerializer writes the same ten keys, so the two round-trip.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.calteto.pc.mobile.base.temm.RejectedRequest;

import java.lang.reflect.Type;
import java.util.Iterator;

public final class RejectedRequestListDeserializer extends JsonValueReader
  implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    // A null input or an empty array returns this empty list, never null.
    RejectedRequestList rejectedRequestList = new RejectedRequestList();

    if (jsonElement != null) {
      JsonObject jsonObject;
      // The input must be a JSON array, and each element a JSON object. Gson throws
      // IllegalStateException otherwise, and nothing partial is returned.
      JsonArray jsonArray = jsonElement.getAsJsonArray();

      if (jsonArray != null && jsonArray.size() > 0) {
        Iterator<JsonElement> iter = jsonArray.iterator();
        while (iter.hasNext()) {
          JsonElement element = iter.next();
          jsonObject = element.getAsJsonObject();

          RejectedRequest request = new RejectedRequest();
          setData(jsonObject, request);
          rejectedRequestList.add(request);
        }
      }
    }
    return rejectedRequestList;
  }

  private void setData(JsonObject json, RejectedRequest request) {
    request.applicantType = getString(json.get("applicantType"));
    request.subState = getString(json.get("subState"));
    request.stateOnix = getString(json.get("stateOnix"));
    request.cause = getString(json.get("cause"));
    request.idRequestData = getString(json.get("idRequestData"));
    request.portId = getString(json.get("portId"));
    request.portType = getString(json.get("portType"));
    request.requestDate = getString(json.get("requestDate"));
    request.rfc = getString(json.get("rfc"));
    request.state = getString(json.get("state"));
  }

}
