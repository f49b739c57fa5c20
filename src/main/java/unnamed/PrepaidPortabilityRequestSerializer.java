/*
 * Gson adapter that writes a PrepaidPortabilityRequest as a root with one member, named by
 * portabilityKey, that holds the request fields. Scalars go through the context, so Gson renders
 * strings, booleans and nulls. Vendor, personal data, each line and recharge are built as nested
 * objects with the member names the deserializer reads. Some output does not come straight from
 * fields: "signed" comes from isPrinted, which checks the file system, and idPdvOnix is written
 * only when onix is true.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Always returns a root holding portabilityKey. A null input produces an empty object under that
 * key.
 */
public final class PrepaidPortabilityRequestSerializer extends JsonValueReader
    implements
      JsonSerializer
{
  @Override
  public final JsonElement serialize( final Object aObject, final Type aType,
      final JsonSerializationContext aJsonSerializationContext )
  {
    // Any argument that is not a PrepaidPortabilityRequest throws ClassCastException.
    PrepaidPortabilityRequest aPortabilityRequestPpv = (PrepaidPortabilityRequest) aObject;
    JsonObject root = new JsonObject();
    JsonObject caseRequest = new JsonObject();

    if ( aPortabilityRequestPpv != null )
    {
      // Null fields are serialized as JSON null, so these keys are always present.
      caseRequest.add( "typeLine", aJsonSerializationContext.serialize( aPortabilityRequestPpv.typeLine ) );
      // name is written under "sclClient", the key the deserializer reads it back from.
      caseRequest.add( "sclClient", aJsonSerializationContext.serialize( aPortabilityRequestPpv.name ) );
      caseRequest.add( "segment", aJsonSerializationContext.serialize( aPortabilityRequestPpv.segment ) );
      caseRequest.add( "nip", aJsonSerializationContext.serialize( aPortabilityRequestPpv.nip ) );
      caseRequest.add( "migration", aJsonSerializationContext.serialize( aPortabilityRequestPpv.migration ) );
      // Written from whether the signature file exists at serialization time, not from the signed
      // field.
      caseRequest.add( "signed", aJsonSerializationContext.serialize( aPortabilityRequestPpv.isPrinted() ) );
      caseRequest.add( "msisdnTemp", aJsonSerializationContext.serialize( aPortabilityRequestPpv.msisdnTemp ) );
      caseRequest.add( "imsi", aJsonSerializationContext.serialize( aPortabilityRequestPpv.imsi ) );
      caseRequest.add( "rfcVendor", aJsonSerializationContext.serialize( aPortabilityRequestPpv.rfcVendor ) );

      JsonObject vendor = new JsonObject();
      // vendor, personalData and lines are dereferenced without checks and must be non-null
      // before serializing.
      vendor.add( "di", aJsonSerializationContext.serialize( aPortabilityRequestPpv.vendor.diCode ) );
      vendor.add( "do", aJsonSerializationContext.serialize( aPortabilityRequestPpv.vendor.doCode ) );

      // idPdvOnix is written only for ONIX requests. The deserializer then finds no value for it
      // in other requests.
      if (aPortabilityRequestPpv.onix) {
        vendor.add( "idPdvOnix", aJsonSerializationContext.serialize( aPortabilityRequestPpv.vendor.idPdvOnix ) );
      }


      // "id" carries vendor.idCode, and the deserializer maps it back to idCode.
      vendor.add( "id", aJsonSerializationContext.serialize( aPortabilityRequestPpv.vendor.idCode ) );
      vendor.add( "username", aJsonSerializationContext.serialize( aPortabilityRequestPpv.vendor.username ) );
      caseRequest.add( "vendor", vendor );

      JsonObject personalData = new JsonObject();
      // Every personal field is written, curp and rfc included even when null, so the
      // deserializer's has() checks for them always pass on this output.
      personalData.add( "id", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.id ) );
      personalData.add( "name", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.name ) );
      personalData.add( "name2", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.name2 ) );
      personalData.add( "surname1", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.surname1 ) );
      personalData.add( "surname2", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.surname2 ) );
      personalData.add( "phoneContact1", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.phoneContact1 ) );
      personalData.add( "phoneContact2", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.phoneContact2 ) );
      personalData.add( "email", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.email ) );
      personalData.add( "sex", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.sex ) );
      personalData.add( "birthDate", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.birthDate ) );
      personalData.add( "curp", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.curp ) );
      personalData.add( "rfc", aJsonSerializationContext.serialize( aPortabilityRequestPpv.personalData.rfc ) );
      caseRequest.add( "personalData", personalData );

      JsonArray msisdnList = new JsonArray();
      JsonObject prepaidLine;
      // Line order in the JSON follows the lines list order.
      for ( PortabilityLine portabilityLine : aPortabilityRequestPpv.lines )
      {
        // Each line carries twelve members. donorOperator and commercialPlanDescription, which the
        // deserializer also reads, are not written.
        prepaidLine = new JsonObject();
        prepaidLine.add( "msisdn", aJsonSerializationContext.serialize( portabilityLine.msisdn ) );
        prepaidLine.add( "equipmentType", aJsonSerializationContext.serialize( portabilityLine.equipmentType ) );
        prepaidLine.add( "cellFamily", aJsonSerializationContext.serialize( portabilityLine.cellFamily ) );
        prepaidLine.add( "equipmentCode", aJsonSerializationContext.serialize( portabilityLine.equipmentCode ) );
        prepaidLine.add( "imei", aJsonSerializationContext.serialize( portabilityLine.imei ) );
        prepaidLine.add( "icc", aJsonSerializationContext.serialize( portabilityLine.icc ) );
        prepaidLine.add( "materialNumber", aJsonSerializationContext.serialize( portabilityLine.materialNumber ) );
        prepaidLine.add( "warehouseId", aJsonSerializationContext.serialize( portabilityLine.warehouseId ) );
        prepaidLine.add( "simModality", aJsonSerializationContext.serialize( portabilityLine.simModality ) );
        // commercialPlanCode goes out as "commercialPlan", the key the deserializer reads.
        prepaidLine.add( "commercialPlan", aJsonSerializationContext.serialize( portabilityLine.commercialPlanCode ) );
        prepaidLine.add( "movistarClub", aJsonSerializationContext.serialize( portabilityLine.movistarClub ) );
        prepaidLine.add( "equipmentDescription", aJsonSerializationContext.serialize( portabilityLine.equipmentDescription ) );
        msisdnList.add( prepaidLine );
      }
      caseRequest.add( "msisdnList", msisdnList );

      // These keys are optional on the reading side but always written, null or not, so the
      // deserializer's has() checks find them present.
      caseRequest.add( "fvcSuggest", aJsonSerializationContext.serialize( aPortabilityRequestPpv.fvcSuggest) );
      caseRequest.add( "emailToClient", aJsonSerializationContext.serialize( aPortabilityRequestPpv.emailToClient) );

      caseRequest.add( "idRequestData", aJsonSerializationContext.serialize( aPortabilityRequestPpv.idRequestData) );
      caseRequest.add( "stateId", aJsonSerializationContext.serialize( aPortabilityRequestPpv.stateId) );
      caseRequest.add( "subStateId", aJsonSerializationContext.serialize( aPortabilityRequestPpv.subStateId) );
      caseRequest.add( "portId", aJsonSerializationContext.serialize( aPortabilityRequestPpv.portId) );
      caseRequest.add( "reinjectedPortId", aJsonSerializationContext.serialize( aPortabilityRequestPpv.reinjectedPortId) );
      caseRequest.add( "rfc", aJsonSerializationContext.serialize( aPortabilityRequestPpv.rfc) );

      caseRequest.add( "transientDn", aJsonSerializationContext.serialize( aPortabilityRequestPpv.transientDn) );

      // The recharge object is omitted when null, and reading back then leaves recharge null.
      if (aPortabilityRequestPpv.recharge != null) {
        JsonObject rechargeData = new JsonObject();
        rechargeData.add( "recharge_amount", aJsonSerializationContext.serialize( aPortabilityRequestPpv.recharge.amount));
        rechargeData.add( "recharge_pin", aJsonSerializationContext.serialize( aPortabilityRequestPpv.recharge.pin));
        rechargeData.add( "recharge_user", aJsonSerializationContext.serialize( aPortabilityRequestPpv.recharge.user));
        rechargeData.add( "recharge_transactionId", aJsonSerializationContext.serialize( aPortabilityRequestPpv.recharge.transactionId));
        rechargeData.add( "recharge_responseCode", aJsonSerializationContext.serialize( aPortabilityRequestPpv.recharge.responseCode));
        caseRequest.add( "recharge", rechargeData );
      }


      // Key spelled with a dot to match the deserializer's "msisdn.change".
      caseRequest.add( "msisdn.change", aJsonSerializationContext.serialize( aPortabilityRequestPpv.msisdnChange) );
      caseRequest.add( "onix", aJsonSerializationContext.serialize( aPortabilityRequestPpv.onix) );
      caseRequest.add( "itx", aJsonSerializationContext.serialize( aPortabilityRequestPpv.itx) );
      caseRequest.add( "reinject", aJsonSerializationContext.serialize( aPortabilityRequestPpv.reinject) );


    }

    root.add( PrepaidPortabilityRequest.portabilityKey, caseRequest );
    return root;
  }
}
