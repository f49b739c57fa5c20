/*
 * Gson adapter that rebuilds a PrepaidPortabilityRequest from the JSON layout
 * PrepaidPortabilityRequestSerializer writes. It starts from a fresh request and copies values
 * member by member, using the inherited getString, isTruthy and getLong to turn elements into
 * field values. Nested objects become new Vendor, PersonalData, PortabilityLine, DonorOperator,
 * RechargeData and Attachment instances. Lines are added through addSignature and documents
 * through addDocument, each in array order. Member names here must match the serializer's, since a
 * renamed key is read as absent.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Builds a request from the object under portabilityKey. A null element or a missing key yields a
 * request with default values, never null.
 */
public final class PrepaidPortabilityRequestDeserializer extends JsonValueReader
  implements JsonDeserializer
{
  @Override
  public final Object deserialize( final JsonElement aElement,
      final Type aType, final JsonDeserializationContext aContext )
  {
    // Created with its field defaults, such as onix false, which stay for every key not read
    // below.
    PrepaidPortabilityRequest portabilityRequestPpv = new PrepaidPortabilityRequest();

    if ( aElement != null )
    {
      // getAsJsonObject throws IllegalStateException when the root is not a JSON object, for
      // example an array.
      JsonObject root = aElement.getAsJsonObject();
      JsonElement portabilityRequestObj = root.get( PrepaidPortabilityRequest.portabilityKey );

      if ( portabilityRequestObj != null )
      {
        JsonObject mainCase = portabilityRequestObj.getAsJsonObject();
        // These members are read without a has() check. An absent member reaches getString as
        // null, and the field takes whatever getString returns for that.
        portabilityRequestPpv.typeLine = getString( mainCase.get( "typeLine" ) );
        portabilityRequestPpv.segment = getString( mainCase.get( "segment" ) );
        // The inherited name field is read from the JSON key "sclClient".
        portabilityRequestPpv.name = getString( mainCase.get( "sclClient" ) );
        portabilityRequestPpv.nip = getString( mainCase.get( "nip" ) );
        // "signed" is read into the field, but the serializer writes isPrinted() rather than this
        // field.
        portabilityRequestPpv.migration = isTruthy( mainCase.get( "migration" ) );
        portabilityRequestPpv.printed = isTruthy( mainCase.get( "signed" ) );
        portabilityRequestPpv.msisdnTemp = getString( mainCase.get( "msisdnTemp" ) );
        portabilityRequestPpv.imsi = getString( mainCase.get( "imsi" ) );
        portabilityRequestPpv.rfcVendor = getString( mainCase.get( "rfcVendor" ) );

        if ( mainCase.has( "vendor" ) )
        {
          // A "vendor" that is present but not an object, for example a JSON null, is read as
          // null.
          JsonObject n = mainCase.get( "vendor" ).isJsonObject() ? mainCase.get( "vendor" ).getAsJsonObject() : null;
          // A Vendor is set whenever the key exists, so a non-object value still yields an empty
          // Vendor rather than a null field.
          Vendor vendor = new Vendor();

          if ( n != null )
          {
            // Short JSON keys "di", "do" and "id" map to diCode, doCode and idCode and must match
            // the serializer.
            vendor.diCode = getString( n.get( "di" ) );
            vendor.idPdvOnix = getString( n.get( "idPdvOnix" ) );
            vendor.doCode = getString( n.get( "do" ) );
            vendor.idCode = getString( n.get( "id" ) );
            vendor.username = getString( n.get( "username" ) );
          }

          portabilityRequestPpv.vendor = vendor;
        }

        if ( mainCase.has( "personalData" ) )
        {
          // As with vendor, a present key always yields a PersonalData. When the value is not an
          // object it stays empty, and isComplete then treats the request as having no CURP.
          PersonalData personalData = new PersonalData();
          JsonObject n = mainCase.get( "personalData" ).isJsonObject() ? mainCase.get( "personalData" ).getAsJsonObject() : null;

          if ( n != null )
          {
            personalData.id = getString( n.get( "id" ) );
            // Name parts go through setters, while the other personal fields are assigned
            // directly.
            personalData.setName( getString( n.get( "name" ) ) );
            personalData.setName2( getString(n.get("name2")) );
            personalData.setSurname1( getString( n.get( "surname1" ) ) );
            personalData.setSurname2( getString( n.get( "surname2" ) ) );
            personalData.phoneContact1 = getString( n.get( "phoneContact1" ) );
            personalData.phoneContact2 = getString( n.get( "phoneContact2" ) );
            personalData.email = getString( n.get( "email" ) );
            personalData.sex = getString( n.get( "sex" ) );
            personalData.birthDate = getString( n.get( "birthDate" ) );
            // curp and rfc are overwritten only when present, so PersonalData's own defaults stay
            // otherwise.
            if (n.has("curp")) {
              personalData.curp = getString( n.get( "curp" ) );
            }

            if (n.has("rfc")) {
              personalData.rfc = getString( n.get( "rfc" ) );
            }
          }

          portabilityRequestPpv.personalData = personalData;
        }

        if ( mainCase.has( "msisdnList" ) )
        {
          // getAsJsonArray casts the member, so a "msisdnList" that is present but not an array
          // throws ClassCastException.
          JsonArray msisdnArray = mainCase.getAsJsonArray( "msisdnList" );
          if ( msisdnArray != null && msisdnArray.size() > 0 )
          {
            for ( JsonElement e : msisdnArray )
            {
              // Each entry must be an object. A null or scalar entry throws IllegalStateException.
              JsonObject n = e.getAsJsonObject();
              // msisdn is passed to the PortabilityLine constructor, unlike the other line fields.
              PortabilityLine line = new PortabilityLine( getString( n.get( "msisdn" ) ) );
              line.icc = getString( n.get( "icc" ) );
              line.materialNumber = getString( n.get( "materialNumber" ) );
              line.warehouseId = getString( n.get( "warehouseId" ) );
              line.imei = getString( n.get( "imei" ) );
              line.equipmentCode = getString( n.get( "equipmentCode" ) );
              line.equipmentType = getString( n.get( "equipmentType" ) );
              line.cellFamily = getString( n.get( "cellFamily" ) );
              line.commercialPlanCode = getString( n.get( "commercialPlan" ) );
              line.commercialPlanDescription = getString( n.get( "commercialPlanDescription" ) );
              line.simModality = getString( n.get( "simModality" ) );
              line.movistarClub = isTruthy( n.get( "movistarClub" ) );
              line.setEquipmentDescription( getString( n.get( "equipmentDescription" ) ) );

              if ( n.has( "donorOperator" ) )
              {
                // Unlike vendor, a donorOperator that is present but not an object throws here.
                JsonObject donorJson = n.get( "donorOperator" ).getAsJsonObject();
                DonorOperator donorOperator = new DonorOperator();
                donorOperator.description = getString( donorJson.get( "description" ) );
                donorOperator.code = getString( donorJson.get( "code" ) );
                line.donorOperator = donorOperator;
              }

              // Lines are added in array order. An empty or missing array adds none.
              portabilityRequestPpv.addSignature( line );
            }
          }
        }

        // Optional keys from here on: when absent, a field keeps its default, for example onix and
        // reinject stay false.
        if ( mainCase.has( "fvcSuggest" ) ) {
          portabilityRequestPpv.fvcSuggest = getString( mainCase.get( "fvcSuggest" ) );
        }

        if ( mainCase.has( "emailToClient" ) ) {
          portabilityRequestPpv.emailToClient = isTruthy( mainCase.get( "emailToClient" ) );
        }


        if (mainCase.has("idRequestData")) {
          portabilityRequestPpv.idRequestData = getString( mainCase.get( "idRequestData" ) );
        }

        if (mainCase.has("stateId")) {
          portabilityRequestPpv.stateId = getString( mainCase.get( "stateId" ) );
        }

        if (mainCase.has("subStateId")) {
          portabilityRequestPpv.subStateId = getString( mainCase.get( "subStateId" ) );
        }

        if (mainCase.has("portId")) {
          portabilityRequestPpv.portId = getString( mainCase.get( "portId" ) );
        }

      if (mainCase.has("reinjectedPortId")) {
        portabilityRequestPpv.reinjectedPortId = getString( mainCase.get( "reinjectedPortId" ) );
      }


      if (mainCase.has("transientDn")) {
          portabilityRequestPpv.transientDn = isTruthy( mainCase.get( "transientDn" ) );
        }

        // This is the request-level rfc, separate from the personalData.rfc read above.
        if (mainCase.has( "rfc" )) {
          portabilityRequestPpv.rfc = getString(mainCase.get("rfc"));
        }



        if (mainCase.has( "recharge" )) {

          // A recharge that is not an object leaves recharge null, unlike vendor and personalData,
          // which get empty instances.
          JsonObject n = mainCase.get("recharge").isJsonObject() ? mainCase.get("recharge").getAsJsonObject() : null;

          if (n != null) {
            RechargeData recharge = new RechargeData();
            // Recharge members carry a "recharge_" prefix, matching the serializer.
            recharge.user = getString( n.get("recharge_user") );
            recharge.pin = getString( n.get( "recharge_pin" ) );
            recharge.amount = getString( n.get( "recharge_amount" ) );
            recharge.transactionId = getString( n.get( "recharge_transactionId" ) );
            recharge.responseCode = getString( n.get( "recharge_responseCode" ) );
            portabilityRequestPpv.recharge = recharge;
          }
        }

        // "msisdn.change" is a single member name containing a dot, not a nested path.
        if (mainCase.has( "msisdn.change" )) {
          portabilityRequestPpv.msisdnChange = isTruthy(mainCase.get("msisdn.change"));
        }

        if (mainCase.has( "onix" )) {
          portabilityRequestPpv.onix = isTruthy(mainCase.get("onix"));
        }

        if (mainCase.has( "itx" )) {
          portabilityRequestPpv.itx = isTruthy(mainCase.get("itx"));
        }

      if (mainCase.has( "reinject" )) {
        portabilityRequestPpv.reinject = isTruthy(mainCase.get("reinject"));
      }

        // documents stays null when this array is absent or empty.
        if (mainCase.has( "documentDataList" )) {
          // Same cast as msisdnList: a present member that is not an array throws
          // ClassCastException.
          JsonArray documentArray = mainCase.getAsJsonArray("documentDataList");

          if (documentArray != null && documentArray.size() > 0) {
            for (JsonElement e : documentArray) {
              JsonObject documentJson = e.getAsJsonObject();
              Attachment documentData = new Attachment();
              // documentationId is read as a long, while all other document fields are strings.
              documentData.id = getLong(documentJson.get("documentationId"));
              documentData.type = getString(documentJson.get("documentationType"));
              // documentationDesc is stored in path and downloadUrl in checksum. The serializer
              // writes no documentDataList, so documents are filled only from JSON that carries
              // this list.
              documentData.path = getString(documentJson.get("documentationDesc"));
              documentData.checksum = getString(documentJson.get("downloadUrl"));
              documentData.fileName = getString(documentJson.get("fileName"));
              portabilityRequestPpv.addDocument(documentData);
            }
          }

        }

      }
    }
    return portabilityRequestPpv;
  }
}
