/*
 * Turns a PortabilityRequest into a JSON tree whose single root key, pospaidPortability, holds the
 * header fields, vendor, personalData, economicData, three address objects and the msisdnList
 * array, in the layout PortabilityRequestDeserializer reads back. Values go through
 * context.serialize, so a null field is written as a JSON null rather than left out. Serializing
 * also changes the source: it fills in missing personal data, economic data and addresses before
 * reading them.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import es.calteto.pc.mobile.base.AddressData;

public final class PortabilityRequestSerializer
		extends JsonValueReader
		implements JsonSerializer
{	
	@Override
	public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		// A null source gives a root whose pospaidPortability object is empty; a source of another
		// type throws ClassCastException at this cast.
		PortabilityRequest object = (PortabilityRequest)src;
		JsonObject result = new JsonObject();
		JsonObject portability = new JsonObject();
		if (object != null) {

			portability.add("typeLine", context.serialize(object.typeLine));
			portability.add("cycle", context.serialize(object.cycle));
			portability.add("timeLimit", context.serialize(object.timeLimit));
			portability.add("migration", context.serialize(object.migration));
			portability.add("operReceipt", context.serialize(object.operReceipt));
			// The inherited name goes out as sclClient and isPrinted as signed, the keys the
			// deserializer maps back to name and printed.
			portability.add("sclClient", context.serialize(object.name));
			portability.add("segment", context.serialize(object.segment));
			// lines and vendor must be non-null here, since no default is created for them.
			// numberOfLines only repeats the msisdnList length.
			portability.add("numberOfLines", context.serialize(object.lines.size()));
			portability.add("signed", context.serialize(object.isPrinted()));			

			JsonObject vendor = new JsonObject();
			vendor.add("di", context.serialize(object.vendor.diCode));
			vendor.add("do", context.serialize(object.vendor.doCode));
			vendor.add("id", context.serialize(object.vendor.idCode));
			vendor.add("username", context.serialize(object.vendor.username));
			portability.add("vendor", vendor);

			JsonObject personalData = new JsonObject();
			// A null personalData is replaced on the source object itself, so after serializing,
			// for example through generate, it is no longer null.
			if (object.personalData == null) object.personalData = new PersonalData();
            personalData.add("id", context.serialize(object.personalData.id));
			personalData.add("name", context.serialize(object.personalData.name));
            personalData.add("name2", context.serialize(object.personalData.name2));
			personalData.add("surname1", context.serialize(object.personalData.surname1));
			personalData.add("surname2", context.serialize(object.personalData.surname2));
			personalData.add("phoneContact1", context.serialize(object.personalData.phoneContact1));
			personalData.add("phoneContact2", context.serialize(object.personalData.phoneContact2));
			personalData.add("email", context.serialize(object.personalData.email));
			personalData.add("sex", context.serialize(object.personalData.sex));
			personalData.add("birthDate", context.serialize(object.personalData.birthDate));
			portability.add("personalData", personalData);

			JsonObject economicData = new JsonObject();
			// economicData gets the same replacement; paymentMode goes out as payForm,
			// otherIncomeAmount as email and hasOtherIncome as electroBill.
			if (object.economicData == null) object.economicData = new EconomicData();
			economicData.add("nationality", context.serialize(object.economicData.nationality));
            economicData.add("payForm", context.serialize(object.economicData.paymentMode));
            economicData.add("saleModality", context.serialize(object.economicData.saleModality));
            economicData.add("email", context.serialize(object.economicData.otherIncomeAmount));
            economicData.add("electroBill", context.serialize(object.economicData.hasOtherIncome));
            economicData.add("maritalStatus", context.serialize(object.economicData.maritalStatus));
            economicData.add("clabe", context.serialize(object.economicData.clabeNumber));
            economicData.add("bankClabe", context.serialize(object.economicData.clabeBank));
            economicData.add("nameClabe", context.serialize(object.economicData.clabeHolderName));
            // paymentPeriods is written under creditCardAmount, and the card fields go under keys
            // starting with creditCard.
            economicData.add("creditCardAmount", context.serialize(object.economicData.paymentPeriods));
            economicData.add("creditCardNumber", context.serialize(object.economicData.cardNumber));
            economicData.add("creditCardType", context.serialize(object.economicData.cardType));
            economicData.add("creditCardEmitter", context.serialize(object.economicData.cardIssuer));
            economicData.add("creditCardVigency", context.serialize(object.economicData.cardExpiry));
            economicData.add("creditCardBank", context.serialize(object.economicData.cardBank));
			portability.add("economicData", economicData);

			JsonObject personalAddress = new JsonObject();
			JsonObject billingAddress = new JsonObject();
			JsonObject sendAddress = new JsonObject();
			// Each lookup that returned null gets a new address added to the source, typed "3" for
			// personal, "1" for billing and "2" for shipping.
			if (object.getPersonalAddress() == null) {
				AddressData addr = new AddressData(); addr.setAddressType("3");
				object.addAddress(addr); }
			if (object.getBillingAddress() == null) {
				AddressData addr = new AddressData(); addr.setAddressType("1");
				object.addAddress(addr); }
			if (object.getShippingAddress() == null) {
				AddressData addr = new AddressData(); addr.setAddressType("2");
				object.addAddress(addr); }

			// These chained calls depend on the getters finding the addresses added just above.
			// Fields go out under crosswise keys: code as state, name as delegation, street as
			// city, number as neighborhood, floor as street, door as number, zipCode as number2
			// and city as postalCode.
			personalAddress.add("type", context.serialize(object.getPersonalAddress().getAddressType()));
			personalAddress.add("state", context.serialize(object.getPersonalAddress().getCode()));
			personalAddress.add("delegation", context.serialize(object.getPersonalAddress().getName()));
			personalAddress.add("city", context.serialize(object.getPersonalAddress().getStreet()));
			personalAddress.add("neighborhood", context.serialize(object.getPersonalAddress().getNumber()));
			personalAddress.add("street", context.serialize(object.getPersonalAddress().getFloor()));
			personalAddress.add("number", context.serialize(object.getPersonalAddress().getDoor()));
			personalAddress.add("number2", context.serialize(object.getPersonalAddress().getZipCode()));
			personalAddress.add("postalCode", context.serialize(object.getPersonalAddress().getCity()));
			billingAddress.add("type", context.serialize(object.getBillingAddress().getAddressType()));
			billingAddress.add("state", context.serialize(object.getBillingAddress().getCode()));
			billingAddress.add("delegation", context.serialize(object.getBillingAddress().getName()));
			billingAddress.add("city", context.serialize(object.getBillingAddress().getStreet()));
			billingAddress.add("neighborhood", context.serialize(object.getBillingAddress().getNumber()));
			billingAddress.add("street", context.serialize(object.getBillingAddress().getFloor()));
			billingAddress.add("number", context.serialize(object.getBillingAddress().getDoor()));
			billingAddress.add("number2", context.serialize(object.getBillingAddress().getZipCode()));
			billingAddress.add("postalCode", context.serialize(object.getBillingAddress().getCity()));
			sendAddress.add("type", context.serialize(object.getShippingAddress().getAddressType()));
			sendAddress.add("state", context.serialize(object.getShippingAddress().getCode()));
			sendAddress.add("delegation", context.serialize(object.getShippingAddress().getName()));
			sendAddress.add("city", context.serialize(object.getShippingAddress().getStreet()));
			sendAddress.add("neighborhood", context.serialize(object.getShippingAddress().getNumber()));
			sendAddress.add("street", context.serialize(object.getShippingAddress().getFloor()));
			sendAddress.add("number", context.serialize(object.getShippingAddress().getDoor()));
			sendAddress.add("number2", context.serialize(object.getShippingAddress().getZipCode()));
			sendAddress.add("postalCode", context.serialize(object.getShippingAddress().getCity()));			
			// All three sections use the same nine keys and differ only in their section name and
			// type value.
			portability.add("personalAddress", personalAddress);
			portability.add("billingAddress", billingAddress);
			portability.add("sendAddress", sendAddress);			

			// One entry per line in lines order; movistarClub goes out under the club flag key
			// the deserializer reads.
			JsonArray lines = new JsonArray();
			for (PortabilityLine line : object.lines) {
				JsonObject aux = new JsonObject();
				// commercialPlanCode is written as commercialPlan; every other line key equals its
				// field name.
				aux.add("msisdn", context.serialize(line.msisdn));
				aux.add("simModality", context.serialize(line.simModality));
				aux.add("commercialPlan", context.serialize(line.commercialPlanCode));
				aux.add("equipmentType", context.serialize(line.equipmentType));
				aux.add("equipmentCode", context.serialize(line.equipmentCode));
				aux.add("imei", context.serialize(line.imei));
				aux.add("icc", context.serialize(line.icc));
				aux.add("movistarClub", context.serialize(line.movistarClub));
				lines.add(aux);
			}
			portability.add("msisdnList", lines);
		}
		// The root holds only this key, filled or empty.
		result.add("pospaidPortability", portability);
		return result;
	}
}
