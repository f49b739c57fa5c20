/*
 * Gson deserializer that builds a PortabilityOrder from a JSON object. Each member is copied,
 * under the same name, to the matching field through the inherited getString, getLong and isTruthy
 * helpers. Membership in this package lets it fill the package-private insertDate and updateDate.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class PortabilityOrderDeserializer extends JsonValueReader implements JsonDeserializer {

	/**
	 * Builds a portability order from its json values
	 */
	@Override
	public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		// A null json still returns this fresh order with every field at its default.
		PortabilityOrder order = new PortabilityOrder();		
		//check json parameter
		if (json != null) {
			// Gson's getAsJsonObject throws IllegalStateException when the element is not an
			// object.
			JsonObject item = json.getAsJsonObject();
			// A member absent from the object reaches the helper as null, since JsonObject.get
			// returns null for unknown names.
			order.activationDate = this.getString(item.get("activationDate"));
			order.busiSeqOrderId = this.getLong(item.get("busiSeqOrderId"));
			order.channel = this.getString(item.get("channel"));
			order.creationDate = this.getString(item.get("creationDate"));
			order.curp = this.getString(item.get("curp"));
			order.diCode = this.getString(item.get("diCode"));
			order.dnStatus = this.getString(item.get("dnStatus"));
			order.onixDnStatus = this.getString(item.get("onixDnStatus"));
			order.donorDescription = this.getString(item.get("donorDescription"));
			order.idoDescription = this.getString(item.get("idoDescription"));
			order.dnTmp = this.getString(item.get("dnTmp"));
			order.doCode = this.getString(item.get("doCode"));
			order.donor = this.getLong(item.get("donor"));
			order.fvc = this.getString(item.get("fvc"));
			order.icc = this.getString(item.get("icc"));
			order.ido = this.getLong(item.get("ido"));
			order.idPdv = this.getString(item.get("idPdv"));
			order.idVendorPoint = this.getString(item.get("idVendorPoint"));
			order.insertDate = this.getString(item.get("insertDate"));
			order.msisdn = this.getString(item.get("msisdn"));
			order.orderStatus = this.getString(item.get("orderStatus"));
			order.onixOrderStatus = this.getString(item.get("onixOrderStatus"));
			order.spnOrderStatus = this.getString(item.get("spnOrderStatus"));
			order.portId = this.getString(item.get("portId"));
			order.primaryOffer = this.getString(item.get("primaryOffer"));
			order.source = this.getString(item.get("source"));
			order.subscriberType = this.getString(item.get("subscriberType"));
			order.updateDate = this.getString(item.get("updateDate"));
			order.username = this.getString(item.get("username"));
			// The has check keeps the default false when "empty" is absent instead of passing null
			// to isTruthy.
			if (item.has("empty")) {
				order.empty = this.isTruthy(item.get("empty"));
			}
		}
		return order;
	}
}
