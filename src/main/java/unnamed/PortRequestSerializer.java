/*
 * Produces the JSON form of a SimplePortabilityRequest: a single member named
 * PrepaidPortabilityRequest.portabilityKey holding one object. serialize writes the top-level
 * scalars, then vendor and personalData sections, the msisdnList array, the state and identifier
 * strings, an optional recharge section and the trailing flags. Every nested value goes through
 * ctx.serialize, so Gson's registered adapters decide each scalar's form. When the request is
 * non-null, its vendor and personalData must be non-null, because both are dereferenced without
 * checks.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Iterator;

/**
 * Writes a SimplePortabilityRequest under PrepaidPortabilityRequest.portabilityKey in the layout
 * PortRequestDeserializer reads.
 */
public final class PortRequestSerializer extends JsonValueReader
  implements JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type,
      JsonSerializationContext ctx) {
    // Any other type throws ClassCastException here. A null object skips the body and yields the
    // key mapped to an empty object.
    SimplePortabilityRequest value = (SimplePortabilityRequest) object;
    JsonObject topJsonObject = new JsonObject();
    JsonObject jsonObj = new JsonObject();
    
    if (value != null) {
      // A null field becomes JsonNull in the tree. Whether it appears in the text depends on the
      // Gson instance's null handling.
      jsonObj.add("typeLine", ctx.serialize(value.typeLine));
      // The pairs mirror PortRequestDeserializer: abdReinject from nipRequired, backofficeReinject
      // from identityRequired, and below signed from isPrinted().
      jsonObj.add("abdReinject", ctx.serialize(value.nipRequired));
      jsonObj.add("backofficeReinject", ctx.serialize(value.identityRequired));
      jsonObj.add("sclClient", ctx.serialize(value.name));
      jsonObj.add("segment", ctx.serialize(value.segment));
      jsonObj.add("nip", ctx.serialize(value.nip));
      jsonObj.add("migration", ctx.serialize(value.migration));
      jsonObj.add("signed", ctx.serialize(value.isPrinted()));
      jsonObj.add("msisdnTemp", ctx.serialize(value.msisdnTemp));
      jsonObj.add("imsi", ctx.serialize(value.imsi));
      jsonObj.add("rfcVendor", ctx.serialize(value.rfcVendor));

      // The vendor section is always written. With onix false it holds just di, do, id and
      // username.
      JsonObject vendorSection = new JsonObject();

      vendorSection.add("di", ctx.serialize(value.vendor.diCode));
      vendorSection.add("do", ctx.serialize(value.vendor.doCode));

      // idPdvOnix depends on the onix flag, not on whether the vendor has a value. For example,
      // onix true with a null idPdvOnix still writes the key with JsonNull.
      if (value.onix) {
        vendorSection.add("idPdvOnix", ctx.serialize(value.vendor.idPdvOnix));
      }

      vendorSection.add("id", ctx.serialize(value.vendor.idCode));
      vendorSection.add("username", ctx.serialize(value.vendor.username));
      jsonObj.add("vendor", vendorSection);
      // curp and rfc are always written here, while the deserializer treats them as optional keys.
      JsonObject personalDataSection = new JsonObject();

      personalDataSection.add("id", ctx.serialize(value.personalData.id));
      personalDataSection.add("name",
          ctx.serialize(value.personalData.name));
      personalDataSection.add("name2",
          ctx.serialize(value.personalData.name2));
      personalDataSection.add("surname1",
          ctx.serialize(value.personalData.surname1));
      personalDataSection.add("surname2",
          ctx.serialize(value.personalData.surname2));
      personalDataSection.add("phoneContact1",
          ctx.serialize(value.personalData.phoneContact1));
      personalDataSection.add("phoneContact2",
          ctx.serialize(value.personalData.phoneContact2));
      personalDataSection
          .add("email", ctx.serialize(value.personalData.email));
      personalDataSection.add("sex",
          ctx.serialize(value.personalData.sex));
      personalDataSection.add("birthDate",
          ctx.serialize(value.personalData.birthDate));
      personalDataSection.add("curp",
          ctx.serialize(value.personalData.curp));
      personalDataSection.add("rfc",
          ctx.serialize(value.personalData.rfc));
      jsonObj.add("personalData", personalDataSection);

      // msisdnList is written even when lines is empty, as [], so the deserializer then adds no
      // lines.
      JsonArray msisdnListSection = new JsonArray();
      // lines must not be null. donorOperator and commercialPlanDescription of each entry are
      // not written.
      Iterator<PortabilityLine> iter = value.lines.iterator();
      while (iter.hasNext()) {
        PortabilityLine current = iter.next();
        JsonObject currentJsonObj = new JsonObject();
        currentJsonObj.add("msisdn", ctx.serialize(current.msisdn));
        currentJsonObj
            .add("equipmentType", ctx.serialize(current.equipmentType));
        currentJsonObj.add("cellFamily", ctx.serialize(current.cellFamily));
        currentJsonObj
            .add("equipmentCode", ctx.serialize(current.equipmentCode));
        currentJsonObj.add("imei", ctx.serialize(current.imei));
        currentJsonObj.add("icc", ctx.serialize(current.icc));
        currentJsonObj.add("materialNumber",
            ctx.serialize(current.materialNumber));
        currentJsonObj.add("warehouseId", ctx.serialize(current.warehouseId));
        currentJsonObj.add("simModality", ctx.serialize(current.simModality));
        // Written as "commercialPlan", the key PortRequestDeserializer reads.
        currentJsonObj.add("commercialPlan",
            ctx.serialize(current.commercialPlanCode));
        currentJsonObj.add("movistarClub",
            ctx.serialize(current.movistarClub));
        currentJsonObj.add("equipmentDescription",
            ctx.serialize(current.equipmentDescription));
        msisdnListSection.add(currentJsonObj);
      }

      jsonObj.add("msisdnList", msisdnListSection);
      jsonObj.add("fvcSuggest", ctx.serialize(value.fvcSuggest));

      jsonObj.add("emailToClient", ctx.serialize(value.emailToClient));

      jsonObj.add("idRequestData", ctx.serialize(value.idRequestData));

      jsonObj.add("stateId", ctx.serialize(value.stateId));

      jsonObj.add("subStateId", ctx.serialize(value.subStateId));

      jsonObj.add("portId", ctx.serialize(value.portId));

      jsonObj.add("reinjectedPortId", ctx.serialize(value.reinjectedPortId));

      jsonObj.add("rfc", ctx.serialize(value.rfc));

      // The recharge section is omitted entirely when recharge is null. When written, it includes
      // recharge_transactionId, which the deserializer ignores.
      if (value.recharge != null) {
        JsonObject rechargeSection = new JsonObject();
        rechargeSection.add("recharge_amount",
            ctx.serialize(value.recharge.amount));
        rechargeSection.add("recharge_pin",
            ctx.serialize(value.recharge.pin));
        rechargeSection.add("recharge_user",
            ctx.serialize(value.recharge.user));
        rechargeSection.add("recharge_transactionId",
            ctx.serialize(value.recharge.transactionId));

        jsonObj.add("recharge", rechargeSection);
      }

      // This is a literal key containing a dot, matched by the same has/get lookup in
      // PortRequestDeserializer.
      jsonObj.add("msisdn.change", ctx.serialize(value.msisdnChange));

      jsonObj.add("onix", ctx.serialize(value.onix));

      jsonObj.add("itx", ctx.serialize(value.itx));

      jsonObj.add("reinject", ctx.serialize(value.reinject));
    }
    
    // The section is attached even when value was null. No documentDataList is ever written.
    topJsonObject.add(PrepaidPortabilityRequest.portabilityKey, jsonObj);
    return topJsonObject;
  }

}
