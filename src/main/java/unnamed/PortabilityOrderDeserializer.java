package unnamed;

import java.lang.reflect.Type;

public final class PortabilityOrderDeserializer extends JsonValueReader implements fc {

	/**
	 * Builds a portability order from its json values
	 */
	@Override
	public final Object a(fd json, Type type) {
		// A null json gives an order with every field unset. The keys must match those written by
		// PortabilityOrderSerializer, or values are lost on the round trip. category is not read,
		// so a parsed order has no folder until saveAllWithCategory runs.
		PortabilityOrder order = new PortabilityOrder();		
		//check json parameter
		if (json != null) {
			fg item = json.h();
			order.activationDate = this.getString(item.b("activationDate"));
			order.busiSeqOrderId = this.getLong(item.b("busiSeqOrderId"));
			order.channel = this.getString(item.b("channel"));
			order.creationDate = this.getString(item.b("creationDate"));
			order.curp = this.getString(item.b("curp"));
			order.diCode = this.getString(item.b("diCode"));
			order.dnStatus = this.getString(item.b("dnStatus"));
			order.onixDnStatus = this.getString(item.b("onixDnStatus"));
			order.donorDescription = this.getString(item.b("donorDescription"));
			order.idoDescription = this.getString(item.b("idoDescription"));
			order.dnTmp = this.getString(item.b("dnTmp"));
			order.doCode = this.getString(item.b("doCode"));
			order.donor = this.getLong(item.b("donor"));
			order.fvc = this.getString(item.b("fvc"));
			order.icc = this.getString(item.b("icc"));
			order.ido = this.getLong(item.b("ido"));
			order.idPdv = this.getString(item.b("idPdv"));
			order.idVendorPoint = this.getString(item.b("idVendorPoint"));
			order.insertDate = this.getString(item.b("insertDate"));
			order.msisdn = this.getString(item.b("msisdn"));
			order.orderStatus = this.getString(item.b("orderStatus"));
			order.onixOrderStatus = this.getString(item.b("onixOrderStatus"));
			order.spnOrderStatus = this.getString(item.b("spnOrderStatus"));
			order.portId = this.getString(item.b("portId"));
			order.primaryOffer = this.getString(item.b("primaryOffer"));
			order.source = this.getString(item.b("source"));
			order.subscriberType = this.getString(item.b("subscriberType"));
			order.updateDate = this.getString(item.b("updateDate"));
			order.username = this.getString(item.b("username"));
			// empty keeps its default false unless this check on "empty" passes.
			if (item.a("empty")) {
				order.empty = this.isTruthy(item.b("empty"));
			}
		}
		return order;
	}
}
