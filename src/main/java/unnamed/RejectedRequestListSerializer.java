/*
 * Writes a RejectedRequestList as a JSON array holding one object per request, in list order. The
 * ten keys match those RejectedRequestListDeserializer reads.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import es.calteto.pc.mobile.base.temm.RejectedRequest;

import java.lang.reflect.Type;
import java.util.Iterator;

public final class RejectedRequestListSerializer extends JsonValueReader
  implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type,
      JsonSerializationContext ctx) {
    // There is no null check. A null list, or a null element below, throws NullPointerException.
    RejectedRequestList value = (RejectedRequestList) object;
    
    JsonArray jsonArray = new JsonArray();
    Iterator<RejectedRequest> iter = value.iterator();
    while(iter.hasNext()) {
      RejectedRequest current = iter.next();
      JsonObject jsonObj = new JsonObject();
      
      // The key order differs from setData's, which does not matter because the deserializer looks
      // keys up by name. An empty list yields [].
      jsonObj.add("portId", ctx.serialize(current.portId));
      jsonObj.add("idRequestData", ctx.serialize(current.idRequestData));
      jsonObj.add("portType", ctx.serialize(current.portType));
      jsonObj.add("applicantType", ctx.serialize(current.applicantType));
      jsonObj.add("requestDate", ctx.serialize(current.requestDate));
      jsonObj.add("subState", ctx.serialize(current.subState));
      jsonObj.add("stateOnix", ctx.serialize(current.stateOnix));
      jsonObj.add("state", ctx.serialize(current.state));
      jsonObj.add("cause", ctx.serialize(current.cause));
      jsonObj.add("rfc", ctx.serialize(current.rfc));
      
      jsonArray.add(jsonObj);
    }
    return jsonArray;
  }

}
