/*
 * Gson serializer that writes a PortabilityOrder as a JSON object, one member per field, named
 * like the field and converted through the context. Every key it writes is one that
 * PortabilityOrderDeserializer reads back, so the two must change together.
 */
package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class PortabilityOrderSerializer extends JsonValueReader implements JsonSerializer {

	/**
	 * Serializer for porting orders.
	 */
	@Override
	public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// Anything other than a PortabilityOrder throws ClassCastException here.
		PortabilityOrder from = (PortabilityOrder)src;
		JsonObject outputJson = new JsonObject();
		// A null source produces an empty object.
		if (from != null) {
			outputJson.add("activationDate", context.serialize(from.activationDate));
			outputJson.add("busiSeqOrderId", context.serialize(from.busiSeqOrderId));
			outputJson.add("channel", context.serialize(from.channel));
			outputJson.add("creationDate", context.serialize(from.creationDate));
			outputJson.add("curp", context.serialize(from.curp));
			outputJson.add("diCode", context.serialize(from.diCode));
			outputJson.add("dnStatus", context.serialize(from.dnStatus));
			outputJson.add("onixDnStatus", context.serialize(from.onixDnStatus));
			outputJson.add("onixOrderStatus", context.serialize(from.onixOrderStatus));
			outputJson.add("spnOrderStatus", context.serialize(from.spnOrderStatus));
			outputJson.add("donorDescription", context.serialize(from.donorDescription));
			// empty is boxed and always written, unlike the optional read on the way in.
			outputJson.add("empty", context.serialize(Boolean.valueOf(from.empty)));
			outputJson.add("idoDescription", context.serialize(from.idoDescription));
			outputJson.add("dnTmp", context.serialize(from.dnTmp));
			outputJson.add("doCode", context.serialize(from.doCode));
			outputJson.add("donor", context.serialize(from.donor));
			outputJson.add("fvc", context.serialize(from.fvc));
			outputJson.add("icc", context.serialize(from.icc));
			outputJson.add("ido", context.serialize(from.ido));
			outputJson.add("idPdv", context.serialize(from.idPdv));
			outputJson.add("idVendorPoint", context.serialize(from.idVendorPoint));
			// insertDate and updateDate are package-private, reachable because this class shares
			// the package.
			outputJson.add("insertDate", context.serialize(from.insertDate));
			outputJson.add("msisdn", context.serialize(from.msisdn));
			outputJson.add("orderStatus", context.serialize(from.orderStatus));
			outputJson.add("portId", context.serialize(from.portId));
			outputJson.add("primaryOffer", context.serialize(from.primaryOffer));
			outputJson.add("source", context.serialize(from.source));
			outputJson.add("subscriberType", context.serialize(from.subscriberType));
			outputJson.add("updateDate", context.serialize(from.updateDate));
			// number, remarks and category have no key here.
			outputJson.add("username", context.serialize(from.username));
		}
		return outputJson;
	}
}
