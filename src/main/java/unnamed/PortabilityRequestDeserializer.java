package unnamed;

import es.calteto.pc.mobile.base.AddressData;

import java.lang.reflect.Type;

/**
 * Reads the pospaidPortability JSON back into a PortabilityRequest. Keys and the crosswise address
 * mapping mirror PortabilityRequestSerializer and must change with it.
 */
public final class PortabilityRequestDeserializer
        extends JsonValueReader
        implements fc
{	    		
	@Override
	public final Object a(fd json, Type typeOfT) {
		PortabilityRequest result = new PortabilityRequest();
		
		// Null input or a missing section yields an empty request rather than null.
		if (json == null)
			return result;
		
		fd elem = json.h().b("pospaidPortability");
		if (elem == null) { return result; }

		fg portability = elem.h();
		result.typeLine = getString(portability.b("typeLine"));
        result.cycle = getString(portability.b("cycle"));
        result.timeLimit = getString(portability.b("timeLimit"));
        result.migration = isTruthy(portability.b("migration"));
		result.operReceipt = getString(portability.b("operReceipt"));
		result.segment = getString(portability.b("segment"));
		// "sclClient" maps to name and "signed" to printed, matching the serializer's keys.
		result.name = getString(portability.b("sclClient"));
		result.printed = isTruthy(portability.b("signed"));

		fg vendor = portability.b("vendor").h();
		Vendor objectVendor = new Vendor();
		if (vendor != null) {			
			objectVendor.diCode = getString(vendor.b("di"));
			objectVendor.doCode = getString(vendor.b("do"));
			objectVendor.idCode = getString(vendor.b("id"));
			objectVendor.username = getString(vendor.b("username"));
		}
		// vendor and personalData are always assigned objects, even when the JSON has no content
		// for them, so isComplete reaches their field checks.
		result.vendor = objectVendor;

		PersonalData personalData = new PersonalData();
		fg pDaports = portability.b("personalData").h();
		if (pDaports != null) {
            personalData.id = getString(pDaports.b("id"));
            personalData.setName(getString(pDaports.b("name")));
            personalData.setName2(getString(pDaports.b("name2")));
            personalData.setSurname1(getString(pDaports.b("surname1")));
            personalData.setSurname2(getString(pDaports.b("surname2")));
            personalData.phoneContact1 = getString(pDaports.b("phoneContact1"));
            personalData.phoneContact2 = getString(pDaports.b("phoneContact2"));
            personalData.email = getString(pDaports.b("email"));
            personalData.sex = getString(pDaports.b("sex"));
            personalData.birthDate = getString(pDaports.b("birthDate"));
		}
		result.personalData = personalData;

		fg eData = portability.b("economicData").h();
		EconomicData economicData = new EconomicData();
        economicData.bankClabe = getString(eData.b("bankClabe"));
        economicData.creditCardBank = getString(eData.b("creditCardBank"));
        economicData.clabe = getString(eData.b("clabe"));
        economicData.creditCardAmount = getInteger(eData.b("creditCardAmount"));
        economicData.creditCardEmitter = getString(eData.b("creditCardEmitter"));
        economicData.creditCardNumber = getString(eData.b("creditCardNumber"));
        economicData.creditCardType = getString(eData.b("creditCardType"));
        economicData.creditCardVigency = getString(eData.b("creditCardVigency"));
        economicData.email = getString(eData.b("email"));
        economicData.nameClabe = getString(eData.b("nameClabe"));
        economicData.nationality = getString(eData.b("nationality"));
        economicData.payForm = getString(eData.b("payForm"));
		economicData.saleModality = getString(eData.b("saleModality"));
		economicData.electroBill = isTruthy(eData.b("electroBill"));
		economicData.maritalStatus = getString(eData.b("maritalStatus"));
		result.economicData = economicData;

		AddressData ap = new AddressData();
		AddressData fa = new AddressData();
		AddressData ea = new AddressData();
		fg personalAddress = portability.b("personalAddress").h();
		fg billingAddress = portability.b("billingAddress").h();
		fg sendAddress = portability.b("sendAddress").h();
		// JSON keys map crosswise onto setters, the inverse of the serializer: city→street,
		// delegation→name, neighborhood→number, number→door, number2→zipCode, postalCode→city,
		// state→code, street→floor.
		ap.setAddressType(getString(personalAddress.b("type")));
		ap.setStreet(getString(personalAddress.b("city")));
		ap.setName(getString(personalAddress.b("delegation")));
		ap.setNumber(getString(personalAddress.b("neighborhood")));
		ap.setDoor(getString(personalAddress.b("number")));
		ap.setZipCode(getString(personalAddress.b("number2")));
		ap.setCity(getString(personalAddress.b("postalCode")));
		ap.setCode(getString(personalAddress.b("state")));
		ap.setFloor(getString(personalAddress.b("street")));
		fa.setAddressType(getString(billingAddress.b("type")));
		fa.setStreet(getString(billingAddress.b("city")));
		fa.setName(getString(billingAddress.b("delegation")));
		fa.setNumber(getString(billingAddress.b("neighborhood")));
		fa.setDoor(getString(billingAddress.b("number")));
		fa.setZipCode(getString(billingAddress.b("number2")));
		fa.setCity(getString(billingAddress.b("postalCode")));
		fa.setCode(getString(billingAddress.b("state")));
		fa.setFloor(getString(billingAddress.b("street")));
		ea.setAddressType(getString(sendAddress.b("type")));
		ea.setStreet(getString(sendAddress.b("city")));
		ea.setName(getString(sendAddress.b("delegation")));
		ea.setNumber(getString(sendAddress.b("neighborhood")));
		ea.setDoor(getString(sendAddress.b("number")));
		ea.setZipCode(getString(sendAddress.b("number2")));
		ea.setCity(getString(sendAddress.b("postalCode")));
		ea.setCode(getString(sendAddress.b("state")));
		ea.setFloor(getString(sendAddress.b("street")));
		// Added in the order personal, billing, send. The serializer fills these sections from the
		// shipping, contact and billing lookups respectively.
		result.addAddress(ap);
		result.addAddress(fa);
		result.addAddress(ea);

		// Lines come only from msisdnList; the serializer's numberOfLines is never read back.
		fa msisdnList = portability.c("msisdnList");
		if (msisdnList != null && msisdnList.a() > 0) {
			for (fd aux : msisdnList) {
				fg msisdnElements = aux.h();
				PortabilityLine line = new PortabilityLine(getString(msisdnElements.b("msisdn")));
                line.simModality = getString(msisdnElements.b("simModality"));
                line.commercialPlan = getString(msisdnElements.b("commercialPlan"));
                line.icc = getString(msisdnElements.b("icc"));
                line.imei = getString(msisdnElements.b("imei"));
                line.equipmentCode = getString(msisdnElements.b("equipmentCode"));
                line.equipmentType = getString(msisdnElements.b("equipmentType"));
				// The club flag key differs from the field name; the serializer writes the same
				// key.
				line.loyaltyClub = isTruthy(msisdnElements.b("movistarClub"));
                result.addSignature(line);
			}
		}
		return result;
	}
}
