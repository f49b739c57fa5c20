package unnamed;

import es.calteto.pc.mobile.base.AddressData;

/**
 * Writes a PortabilityRequest as a single pospaidPortability object; a null source yields an empty
 * section. Writing also changes the source object, as noted below.
 */
public final class PortabilityRequestSerializer
		extends JsonValueReader
		implements fk
{	
	@Override
	public final fd a(Object src, fj context) {
		PortabilityRequest object = (PortabilityRequest)src;
		fg result = new fg();
		fg portability = new fg();
		if (object != null) {

			portability.a("typeLine", context.a(object.typeLine));
			portability.a("cycle", context.a(object.cycle));
			portability.a("timeLimit", context.a(object.timeLimit));
			portability.a("migration", context.a(object.migration));
			portability.a("operReceipt", context.a(object.operReceipt));
			portability.a("sclClient", context.a(object.name));
			portability.a("segment", context.a(object.segment));
			// signatures and vendor must be non-null here, since no default is created for them.
			// numberOfLines only repeats the msisdnList length.
			portability.a("numberOfLines", context.a(object.signatures.size()));
			portability.a("signed", context.a(object.isPrinted()));			

			fg vendor = new fg();
			vendor.a("di", context.a(object.vendor.diCode));
			vendor.a("do", context.a(object.vendor.doCode));
			vendor.a("id", context.a(object.vendor.idCode));
			vendor.a("username", context.a(object.vendor.username));
			portability.a("vendor", vendor);

			fg personalData = new fg();
			// A missing personalData or economicData is replaced on the source itself, so after
			// generate the request holds empty objects instead of null.
			if (object.personalData == null) object.personalData = new PersonalData();
            personalData.a("id", context.a(object.personalData.id));
			personalData.a("name", context.a(object.personalData.name));
            personalData.a("name2", context.a(object.personalData.name2));
			personalData.a("surname1", context.a(object.personalData.surname1));
			personalData.a("surname2", context.a(object.personalData.surname2));
			personalData.a("phoneContact1", context.a(object.personalData.phoneContact1));
			personalData.a("phoneContact2", context.a(object.personalData.phoneContact2));
			personalData.a("email", context.a(object.personalData.email));
			personalData.a("sex", context.a(object.personalData.sex));
			personalData.a("birthDate", context.a(object.personalData.birthDate));
			portability.a("personalData", personalData);

			fg economicData = new fg();
			if (object.economicData == null) object.economicData = new EconomicData();
			economicData.a("nationality", context.a(object.economicData.nationality));
            economicData.a("payForm", context.a(object.economicData.payForm));
            economicData.a("saleModality", context.a(object.economicData.saleModality));
            economicData.a("email", context.a(object.economicData.email));
            economicData.a("electroBill", context.a(object.economicData.electroBill));
            economicData.a("maritalStatus", context.a(object.economicData.maritalStatus));
            economicData.a("clabe", context.a(object.economicData.clabe));
            economicData.a("bankClabe", context.a(object.economicData.bankClabe));
            economicData.a("nameClabe", context.a(object.economicData.nameClabe));
            economicData.a("creditCardAmount", context.a(object.economicData.creditCardAmount));
            economicData.a("creditCardNumber", context.a(object.economicData.creditCardNumber));
            economicData.a("creditCardType", context.a(object.economicData.creditCardType));
            economicData.a("creditCardEmitter", context.a(object.economicData.creditCardEmitter));
            economicData.a("creditCardVigency", context.a(object.economicData.creditCardVigency));
            economicData.a("creditCardBank", context.a(object.economicData.creditCardBank));
			portability.a("economicData", economicData);

			fg personalAddress = new fg();
			fg billingAddress = new fg();
			fg sendAddress = new fg();
			// Each lookup that returned null gets a new address added to the source, typed "3" for
			// shipping, "1" for contact and "2" for billing.
			if (object.findShippingAddress() == null) {
				AddressData addr = new AddressData(); addr.setAddressType("3");
				object.addAddress(addr); }
			if (object.findContactAddress() == null) {
				AddressData addr = new AddressData(); addr.setAddressType("1");
				object.addAddress(addr); }
			if (object.findBillingAddress() == null) {
				AddressData addr = new AddressData(); addr.setAddressType("2");
				object.addAddress(addr); }

			// Getters map crosswise onto keys: code→state, name→delegation, street→city,
			// number→neighborhood, floor→street, door→number, zipCode→number2, city→postalCode.
			// The deserializer applies the inverse, so both must change together.
			personalAddress.a("type", context.a(object.findShippingAddress().getAddressType()));
			personalAddress.a("state", context.a(object.findShippingAddress().getCode()));
			personalAddress.a("delegation", context.a(object.findShippingAddress().getName()));
			personalAddress.a("city", context.a(object.findShippingAddress().getStreet()));
			personalAddress.a("neighborhood", context.a(object.findShippingAddress().getNumber()));
			personalAddress.a("street", context.a(object.findShippingAddress().getFloor()));
			personalAddress.a("number", context.a(object.findShippingAddress().getDoor()));
			personalAddress.a("number2", context.a(object.findShippingAddress().getZipCode()));
			personalAddress.a("postalCode", context.a(object.findShippingAddress().getCity()));
			billingAddress.a("type", context.a(object.findContactAddress().getAddressType()));
			billingAddress.a("state", context.a(object.findContactAddress().getCode()));
			billingAddress.a("delegation", context.a(object.findContactAddress().getName()));
			billingAddress.a("city", context.a(object.findContactAddress().getStreet()));
			billingAddress.a("neighborhood", context.a(object.findContactAddress().getNumber()));
			billingAddress.a("street", context.a(object.findContactAddress().getFloor()));
			billingAddress.a("number", context.a(object.findContactAddress().getDoor()));
			billingAddress.a("number2", context.a(object.findContactAddress().getZipCode()));
			billingAddress.a("postalCode", context.a(object.findContactAddress().getCity()));
			sendAddress.a("type", context.a(object.findBillingAddress().getAddressType()));
			sendAddress.a("state", context.a(object.findBillingAddress().getCode()));
			sendAddress.a("delegation", context.a(object.findBillingAddress().getName()));
			sendAddress.a("city", context.a(object.findBillingAddress().getStreet()));
			sendAddress.a("neighborhood", context.a(object.findBillingAddress().getNumber()));
			sendAddress.a("street", context.a(object.findBillingAddress().getFloor()));
			sendAddress.a("number", context.a(object.findBillingAddress().getDoor()));
			sendAddress.a("number2", context.a(object.findBillingAddress().getZipCode()));
			sendAddress.a("postalCode", context.a(object.findBillingAddress().getCity()));			
			portability.a("personalAddress", personalAddress);
			portability.a("billingAddress", billingAddress);
			portability.a("sendAddress", sendAddress);			

			// One entry per line in signatures order; loyaltyClub goes out under the club flag key
			// the deserializer reads.
			fa lines = new fa();
			for (PortabilityLine line : object.signatures) {
				fg aux = new fg();
				aux.a("msisdn", context.a(line.msisdn));
				aux.a("simModality", context.a(line.simModality));
				aux.a("commercialPlan", context.a(line.commercialPlan));
				aux.a("equipmentType", context.a(line.equipmentType));
				aux.a("equipmentCode", context.a(line.equipmentCode));
				aux.a("imei", context.a(line.imei));
				aux.a("icc", context.a(line.icc));
				aux.a("movistarClub", context.a(line.loyaltyClub));
				lines.a(aux);
			}
			portability.a("msisdnList", lines);
		}
		result.a("pospaidPortability", portability);
		return result;
	}
}
