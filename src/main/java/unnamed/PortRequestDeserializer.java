/*
 * Rebuilds a SimplePortabilityRequest from the JSON object stored under
 * PrepaidPortabilityRequest.portabilityKey, the inverse of PortRequestSerializer. deserialize
 * reads the top-level scalars, then the optional vendor and personalData objects, the msisdnList
 * and documentDataList arrays, and the recharge object. Private setters fill each nested model
 * from its JSON object. Scalars are read through getString, getLong and isTruthy, which come from
 * JsonValueReader. The result is never null. Null input, or input without the key, gives a request
 * left at its constructor defaults.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Iterator;

/**
 * Reads the object stored under PrepaidPortabilityRequest.portabilityKey into a SimplePortabilityRequest.
 * PortRequestSerializer writes the same layout.
 */
public final class PortRequestDeserializer extends JsonValueReader implements
    JsonDeserializer {

  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    // Built first so that every early exit below still returns a usable, default-initialised
    // request.
    SimplePortabilityRequest portabilityRequest = new SimplePortabilityRequest();
    
    if (jsonElement != null) {
      // The input and the value under portabilityKey must both be JSON objects. Gson's
      // getAsJsonObject throws IllegalStateException for arrays or primitives.
      JsonElement root = jsonElement.getAsJsonObject().get(
          PrepaidPortabilityRequest.portabilityKey);
      if (root != null) {
        JsonObject baseElement = root.getAsJsonObject();
        // Wire names differ from field names: backofficeReinject fills identityRequired,
        // abdReinject fills nipRequired, and below sclClient fills name and signed fills printed.
        // PortRequestSerializer writes the same pairs.
        portabilityRequest.identityRequired = isTruthy(baseElement
            .get("backofficeReinject"));
        portabilityRequest.nipRequired = isTruthy(baseElement
            .get("abdReinject"));

        // These keys are read whether or not they are present, so what an absent key produces
        // depends on getString and isTruthy.
        portabilityRequest.typeLine = getString(baseElement.get("typeLine"));
        portabilityRequest.segment = getString(baseElement.get("segment"));
        portabilityRequest.name = getString(baseElement.get("sclClient"));
        portabilityRequest.nip = getString(baseElement.get("nip"));
        portabilityRequest.migration = isTruthy(baseElement.get("migration"));
        portabilityRequest.printed = isTruthy(baseElement.get("signed"));
        portabilityRequest.msisdnTemp = getString(baseElement.get("msisdnTemp"));
        portabilityRequest.imsi = getString(baseElement.get("imsi"));
        portabilityRequest.rfcVendor = getString(baseElement.get("rfcVendor"));
        
        
        // Vendor and personalData are created only when their key exists, so otherwise the request
        // keeps its initial values for them.
        if (baseElement.has("vendor")) {
          JsonObject nested;
          Vendor vendor;
          
          // A vendor key present with a JSON null value throws IllegalStateException here, because
          // Gson's JsonNull is not an object.
          nested = baseElement.get("vendor").getAsJsonObject();
          vendor = new Vendor();
          if (nested != null) {
            setVendorData(nested, vendor);
          }
          portabilityRequest.vendor = vendor;
        }
        
        if (baseElement.has("personalData")) {
          PersonalData personalData = new PersonalData();
          JsonObject nested = baseElement.get("personalData").getAsJsonObject();
          if (nested != null) {
            setPersonalData(nested, personalData);
          }
          portabilityRequest.personalData = personalData;
        }

        // Each array element must be a JSON object. Each one becomes one PortabilityLine, built
        // from its msisdn, and is added through addSignature in array order. An empty array adds
        // nothing.
        if (baseElement.has("msisdnList")) {
          JsonArray msisdnArray = baseElement.getAsJsonArray("msisdnList");
          if (msisdnArray != null && msisdnArray.size() > 0) {
            Iterator<JsonElement> iter = msisdnArray.iterator();
            while (iter.hasNext()) {
              JsonElement element = iter.next();
              JsonObject msisdnObject = element.getAsJsonObject();
              PortabilityLine data = new PortabilityLine(
                  getString(msisdnObject.get("msisdn")));

              setMsisdnRequestData(msisdnObject, data);
              portabilityRequest.addSignature(data);
            }
          }
        }

        // From here on a key is copied only when present. An absent key leaves the field as
        // SimplePortabilityRequest initialises it, rather than overwriting it.
        if (baseElement.has("fvcSuggest")) {
          portabilityRequest.fvcSuggest = getString(baseElement
              .get("fvcSuggest"));
        }

        if (baseElement.has("emailToClient")) {
          portabilityRequest.emailToClient = isTruthy(baseElement
              .get("emailToClient"));
        }

        if (baseElement.has("idRequestData")) {
          portabilityRequest.idRequestData = getString(baseElement
              .get("idRequestData"));
        }

        if (baseElement.has("stateId")) {
          portabilityRequest.stateId = getString(baseElement.get("stateId"));
        }

        if (baseElement.has("subStateId")) {
          portabilityRequest.subStateId = getString(baseElement
              .get("subStateId"));
        }

        if (baseElement.has("portId")) {
          portabilityRequest.portId = getString(baseElement.get("portId"));
        }

        if (baseElement.has("reinjectedPortId")) {
          portabilityRequest.reinjectedPortId = getString(baseElement
              .get("reinjectedPortId"));
        }

        if (baseElement.has("rfc")) {
          portabilityRequest.rfc = getString(baseElement.get("rfc"));
        }

        // Only user, pin and amount are read. The recharge_transactionId that
        // PortRequestSerializer writes is not read back.
        if (baseElement.has("recharge")) {
          JsonObject rechargeObject = baseElement.get("recharge")
              .getAsJsonObject();
          if (rechargeObject != null) {
            RechargeData data = new RechargeData();
            data.user = getString(rechargeObject.get("recharge_user"));
            data.pin = getString(rechargeObject.get("recharge_pin"));
            data.amount = getString(rechargeObject.get("recharge_amount"));
            portabilityRequest.recharge = data;
          }
        }

        // "msisdn.change" is one member name containing a dot, not a nested path. The serializer
        // writes the same literal key.
        if (baseElement.has("msisdn.change")) {
          portabilityRequest.msisdnChange = isTruthy(baseElement
              .get("msisdn.change"));
        }

        if (baseElement.has("onix")) {
          portabilityRequest.onix = isTruthy(baseElement.get("onix"));
        }

        if (baseElement.has("itx")) {
          portabilityRequest.itx = isTruthy(baseElement.get("itx"));
        }
        
        if (baseElement.has("reinject")) {
          portabilityRequest.reinject = isTruthy(baseElement.get("reinject"));
        }
        
        // Entries become Attachment objects added through addDocument in array order.
        // PortRequestSerializer writes no documentDataList, so a serialize-then-deserialize round
        // trip yields no documents.
        if (baseElement.has("documentDataList")) {
          JsonArray documentArray = baseElement
              .getAsJsonArray("documentDataList");
          if (documentArray != null && documentArray.size() > 0) {
            Iterator<JsonElement> iter = documentArray.iterator();
            while (iter.hasNext()) {
              JsonElement element = iter.next();
              JsonObject documentObject = element.getAsJsonObject();
              Attachment data = new Attachment();
              setAttachmentData(documentObject, data);
              portabilityRequest.addDocument(data);
            }
          }
        }
      }
    }
    
    return portabilityRequest;
  }

  /**
   * The id comes from getLong. documentationDesc fills path and downloadUrl fills checksum, so the
   * field names do not match the keys.
   */
  private void setAttachmentData(JsonObject json, Attachment attachment) {
    attachment.id = getLong(json.get("documentationId"));
    attachment.type = getString(json.get("documentationType"));
    attachment.path = getString(json.get("documentationDesc"));
    attachment.checksum = getString(json.get("downloadUrl"));
    attachment.fileName = getString(json.get("fileName"));
  }

  /**
   * commercialPlanCode is read from "commercialPlan", as PortRequestSerializer writes it.
   * donorOperator is read here but never written by it.
   */
  private void setMsisdnRequestData(JsonObject json,
      PortabilityLine data) {
    data.icc = getString(json.get("icc"));
    data.materialNumber = getString(json.get("materialNumber"));
    data.warehouseId = getString(json.get("warehouseId"));
    data.imei = getString(json.get("imei"));
    data.equipmentCode = getString(json.get("equipmentCode"));
    data.equipmentType = getString(json.get("equipmentType"));
    data.cellFamily = getString(json.get("cellFamily"));
    data.commercialPlanCode = getString(json.get("commercialPlan"));
    data.commercialPlanDescription = getString(json
        .get("commercialPlanDescription"));
    data.simModality = getString(json.get("simModality"));
    data.movistarClub = isTruthy(json.get("movistarClub"));
    data.setEquipmentDescription(getString(json
        .get("equipmentDescription")));

    if (json.has("donorOperator")) {
      // The nested value must be a JSON object. setOperatorData copies only its description and
      // code.
      JsonObject nested = json.get("donorOperator").getAsJsonObject();
      DonorOperator operator = new DonorOperator();
      setOperatorData(nested, operator);
      data.donorOperator = operator;
    }
  }

  private void setOperatorData(JsonObject json, DonorOperator operator) {
    operator.description = getString(json.get("description"));
    operator.code = getString(json.get("code"));
  }

  /**
   * Each personalData key fills the PersonalData field of the same name. The serializer uses the
   * same pairs, so both must change together.
   */
  private void setPersonalData(JsonObject json, PersonalData personalData) {
    // id is assigned directly, while the name parts go through their setters.
    personalData.id = getString(json.get("id"));
    personalData.setName(getString(json.get("name")));
    personalData.setName2(getString(json.get("name2")));
    personalData.setSurname1(getString(json.get("surname1")));
    personalData.setSurname2(getString(json.get("surname2")));
    personalData.phoneContact1 = getString(json.get("phoneContact1"));
    personalData.phoneContact2 = getString(json.get("phoneContact2"));
    personalData.email = getString(json.get("email"));
    personalData.sex = getString(json.get("sex"));
    personalData.birthDate = getString(json.get("birthDate"));
    
    // curp and rfc are optional. If absent, they keep their defaults.
    if (json.has("curp")) {
      personalData.curp = getString(json.get("curp"));
    }
    
    if (json.has("rfc")) {
      personalData.rfc = getString(json.get("rfc"));
    }
  }

  /**
   * The short keys di, do and id fill diCode, doCode and idCode. idPdvOnix is read
   * unconditionally, although the serializer writes it only when onix is true.
   */
  private void setVendorData(JsonObject json, Vendor vendor) {
    vendor.diCode = getString(json.get("di"));
    vendor.idPdvOnix = getString(json.get("idPdvOnix"));
    vendor.doCode = getString(json.get("do"));
    vendor.idCode = getString(json.get("id"));
    vendor.username = getString(json.get("username"));
  }

}
