package unnamed;

public final class PortabilityOrderSerializer extends JsonValueReader implements fk {

	/**
	 * Serializer for porting orders.
	 */
	@Override
	public final fd a(Object src, fj context) {
		// Any other type fails this cast. A null order gives an empty object.
		PortabilityOrder from = (PortabilityOrder)src;
		fg outputJson = new fg();
		// Writes every field except category, with empty boxed as a Boolean. Key names must stay
		// in step with PortabilityOrderDeserializer.
		if (from != null) {
			outputJson.a("activationDate", context.a(from.activationDate));
			outputJson.a("busiSeqOrderId", context.a(from.busiSeqOrderId));
			outputJson.a("channel", context.a(from.channel));
			outputJson.a("creationDate", context.a(from.creationDate));
			outputJson.a("curp", context.a(from.curp));
			outputJson.a("diCode", context.a(from.diCode));
			outputJson.a("dnStatus", context.a(from.dnStatus));
			outputJson.a("onixDnStatus", context.a(from.onixDnStatus));
			outputJson.a("onixOrderStatus", context.a(from.onixOrderStatus));
			outputJson.a("spnOrderStatus", context.a(from.spnOrderStatus));
			outputJson.a("donorDescription", context.a(from.donorDescription));
			outputJson.a("empty", context.a(Boolean.valueOf(from.empty)));
			outputJson.a("idoDescription", context.a(from.idoDescription));
			outputJson.a("dnTmp", context.a(from.dnTmp));
			outputJson.a("doCode", context.a(from.doCode));
			outputJson.a("donor", context.a(from.donor));
			outputJson.a("fvc", context.a(from.fvc));
			outputJson.a("icc", context.a(from.icc));
			outputJson.a("ido", context.a(from.ido));
			outputJson.a("idPdv", context.a(from.idPdv));
			outputJson.a("idVendorPoint", context.a(from.idVendorPoint));
			outputJson.a("insertDate", context.a(from.insertDate));
			outputJson.a("msisdn", context.a(from.msisdn));
			outputJson.a("orderStatus", context.a(from.orderStatus));
			outputJson.a("portId", context.a(from.portId));
			outputJson.a("primaryOffer", context.a(from.primaryOffer));
			outputJson.a("source", context.a(from.source));
			outputJson.a("subscriberType", context.a(from.subscriberType));
			outputJson.a("updateDate", context.a(from.updateDate));
			outputJson.a("username", context.a(from.username));
		}
		return outputJson;
	}
}
