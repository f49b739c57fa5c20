/*
 * Rebuilds a PortabilityRequest from the JSON tree that PortabilityRequestSerializer produces,
 * reading only what sits under the pospaidPortability object. Header fields come first, then
 * vendor, personal data, economic data, the three addresses and the msisdnList lines. Each value
 * is read key by key through the getString, getInteger and isTruthy helpers of JsonValueReader.
 * Many JSON keys differ from the field names, so every mapping here has to stay the mirror of the
 * serializer's.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import es.calteto.pc.mobile.base.AddressData;

import java.lang.reflect.Type;

public final class PortabilityRequestDeserializer
        extends JsonValueReader
        implements JsonDeserializer
{	    		
	@Override
	public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		PortabilityRequest result = new PortabilityRequest();
		
		// A null tree or a missing pospaidPortability section yields an empty request rather than
		// null; a root that is not a JSON object throws in getAsJsonObject.
		if (json == null)
			return result;
		
		JsonElement elem = json.getAsJsonObject().get("pospaidPortability");
		if (elem == null) { return result; }

		JsonObject portability = elem.getAsJsonObject();
		result.typeLine = getString(portability.get("typeLine"));
        result.cycle = getString(portability.get("cycle"));
        result.timeLimit = getString(portability.get("timeLimit"));
        result.migration = isTruthy(portability.get("migration"));
		result.operReceipt = getString(portability.get("operReceipt"));
		result.segment = getString(portability.get("segment"));
		// sclClient fills the inherited name, and signed fills printed, the flag isComplete reads
		// through isPrinted.
		result.name = getString(portability.get("sclClient"));
		result.printed = isTruthy(portability.get("signed"));

		JsonObject vendor = portability.getAsJsonObject("vendor");
		// A Vendor and a PersonalData are created even when their sections are absent, so their
		// empty fields are later reported by isComplete instead of causing a null check to fail.
		Vendor objectVendor = new Vendor();
		if (vendor != null) {			
			objectVendor.diCode = getString(vendor.get("di"));
			objectVendor.doCode = getString(vendor.get("do"));
			objectVendor.idCode = getString(vendor.get("id"));
			objectVendor.username = getString(vendor.get("username"));
		}
		result.vendor = objectVendor;

		PersonalData personalData = new PersonalData();
		JsonObject personalDataJson = portability.getAsJsonObject("personalData");
		if (personalDataJson != null) {
            personalData.id = getString(personalDataJson.get("id"));
            // Name fields go through setters, while the remaining personal fields are assigned
            // directly.
            personalData.setName(getString(personalDataJson.get("name")));
            personalData.setName2(getString(personalDataJson.get("name2")));
            personalData.setSurname1(getString(personalDataJson.get("surname1")));
            personalData.setSurname2(getString(personalDataJson.get("surname2")));
            personalData.phoneContact1 = getString(personalDataJson.get("phoneContact1"));
            personalData.phoneContact2 = getString(personalDataJson.get("phoneContact2"));
            personalData.email = getString(personalDataJson.get("email"));
            personalData.sex = getString(personalDataJson.get("sex"));
            personalData.birthDate = getString(personalDataJson.get("birthDate"));
		}
		result.personalData = personalData;

		// Unlike vendor and personalData, economicData and the three address sections are read
		// without a null check, so the JSON must contain them; the serializer writes all four
		// whenever the source is non-null.
		JsonObject eData = portability.get("economicData").getAsJsonObject();
		EconomicData economicData = new EconomicData();
        // Key pairs: bankClabe to clabeBank, clabe to clabeNumber, nameClabe to clabeHolderName,
        // creditCardAmount to paymentPeriods as an Integer, creditCardEmitter to cardIssuer,
        // creditCardVigency to cardExpiry, payForm to paymentMode, email to otherIncomeAmount and
        // electroBill to hasOtherIncome.
        economicData.clabeBank = getString(eData.get("bankClabe"));
        economicData.cardBank = getString(eData.get("creditCardBank"));
        economicData.clabeNumber = getString(eData.get("clabe"));
        economicData.paymentPeriods = getInteger(eData.get("creditCardAmount"));
        economicData.cardIssuer = getString(eData.get("creditCardEmitter"));
        economicData.cardNumber = getString(eData.get("creditCardNumber"));
        economicData.cardType = getString(eData.get("creditCardType"));
        economicData.cardExpiry = getString(eData.get("creditCardVigency"));
        economicData.otherIncomeAmount = getString(eData.get("email"));
        economicData.clabeHolderName = getString(eData.get("nameClabe"));
        economicData.nationality = getString(eData.get("nationality"));
        economicData.paymentMode = getString(eData.get("payForm"));
		economicData.saleModality = getString(eData.get("saleModality"));
		economicData.hasOtherIncome = isTruthy(eData.get("electroBill"));
		// maritalStatus is read and written but not checked by isComplete.
		economicData.maritalStatus = getString(eData.get("maritalStatus"));
		result.economicData = economicData;

		AddressData personal = new AddressData();
		AddressData billing = new AddressData();
		AddressData shipping = new AddressData();
		JsonObject personalAddress = portability.get("personalAddress").getAsJsonObject();
		JsonObject billingAddress = portability.get("billingAddress").getAsJsonObject();
		JsonObject sendAddress = portability.get("sendAddress").getAsJsonObject();
		// Address keys map crosswise: city to street, delegation to name, neighborhood to number,
		// number to door, number2 to zipCode, postalCode to city, state to code and street to
		// floor. The serializer applies the exact inverse, so a change on one side must also be
		// made on the other.
		personal.setAddressType(getString(personalAddress.get("type")));
		personal.setStreet(getString(personalAddress.get("city")));
		personal.setName(getString(personalAddress.get("delegation")));
		personal.setNumber(getString(personalAddress.get("neighborhood")));
		personal.setDoor(getString(personalAddress.get("number")));
		personal.setZipCode(getString(personalAddress.get("number2")));
		personal.setCity(getString(personalAddress.get("postalCode")));
		personal.setCode(getString(personalAddress.get("state")));
		personal.setFloor(getString(personalAddress.get("street")));
		billing.setAddressType(getString(billingAddress.get("type")));
		billing.setStreet(getString(billingAddress.get("city")));
		billing.setName(getString(billingAddress.get("delegation")));
		billing.setNumber(getString(billingAddress.get("neighborhood")));
		billing.setDoor(getString(billingAddress.get("number")));
		billing.setZipCode(getString(billingAddress.get("number2")));
		billing.setCity(getString(billingAddress.get("postalCode")));
		billing.setCode(getString(billingAddress.get("state")));
		billing.setFloor(getString(billingAddress.get("street")));
		shipping.setAddressType(getString(sendAddress.get("type")));
		shipping.setStreet(getString(sendAddress.get("city")));
		shipping.setName(getString(sendAddress.get("delegation")));
		shipping.setNumber(getString(sendAddress.get("neighborhood")));
		shipping.setDoor(getString(sendAddress.get("number")));
		shipping.setZipCode(getString(sendAddress.get("number2")));
		shipping.setCity(getString(sendAddress.get("postalCode")));
		shipping.setCode(getString(sendAddress.get("state")));
		shipping.setFloor(getString(sendAddress.get("street")));
		// Added in the order personal, billing, send. The serializer fills these sections from the
		// personal, billing and shipping lookups respectively.
		result.addAddress(personal);
		result.addAddress(billing);
		result.addAddress(shipping);

		// A missing or empty msisdnList adds no lines; the numberOfLines value the serializer
		// writes is not read, and the array alone sets the lines.
		JsonArray msisdnList = portability.getAsJsonArray("msisdnList");
		if (msisdnList != null && msisdnList.size() > 0) {
			for (JsonElement aux : msisdnList) {
				JsonObject msisdnElements = aux.getAsJsonObject();
				// The msisdn goes to the PortabilityLine constructor and the other keys fill
				// fields, with commercialPlan mapped to commercialPlanCode.
				PortabilityLine line = new PortabilityLine(getString(msisdnElements.get("msisdn")));
                line.simModality = getString(msisdnElements.get("simModality"));
                line.commercialPlanCode = getString(msisdnElements.get("commercialPlan"));
                line.icc = getString(msisdnElements.get("icc"));
                line.imei = getString(msisdnElements.get("imei"));
                line.equipmentCode = getString(msisdnElements.get("equipmentCode"));
                line.equipmentType = getString(msisdnElements.get("equipmentType"));
				// The club flag key matches the field name; the serializer writes the same
				// key.
				line.movistarClub = isTruthy(msisdnElements.get("movistarClub"));
                // Lines are handed to addSignature one by one, in array order.
                result.addSignature(line);
			}
		}
		return result;
	}
}
