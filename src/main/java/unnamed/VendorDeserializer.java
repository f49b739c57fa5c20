/*
 * Builds a Vendor from a JSON object in the layout VendorSerializer writes. parseVendor copies
 * each key onto its field through getString and isTruthy. It then reads features, which may arrive
 * either as a string holding JSON array text or as a plain array. The features step runs inside a
 * catch-all, so a bad features value never stops the other fields from being returned. deserialize
 * ignores the type and context and delegates straight to parseVendor.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public final class VendorDeserializer extends JsonValueReader implements
    JsonDeserializer {
  
  @Override
  public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
    return parseVendor(jsonElement);
  }
  
  /**
   * A Vendor is always returned. Null input gives one with constructor defaults, while a
   * non-object input throws at getAsJsonObject before any field is set.
   */
  private Vendor parseVendor(JsonElement jsonElement) {
    Vendor vendor = new Vendor();
    if (jsonElement != null) {
      JsonObject jsonValue = jsonElement.getAsJsonObject();
      // Keys that differ from fields: urlUpdateApp fills updateUrl, usuarioRecarga fills
      // rechargeUser, pinRecarga fills rechargePin and name fills username. VendorSerializer uses
      // the same pairs.
      vendor.diCode = getString(jsonValue.get("diCode"));
      vendor.doCode = getString(jsonValue.get("doCode"));
      vendor.idCode = getString(jsonValue.get("idCode"));
      vendor.cacInterno = isTruthy(jsonValue.get("cacInterno"));
      vendor.updateUrl = getString(jsonValue.get("urlUpdateApp"));
      vendor.rechargeUser = getString(jsonValue.get("usuarioRecarga"));
      vendor.versionOK = getString(jsonValue.get("versionOK"));
      vendor.idPdvOnix = getString(jsonValue.get("idPdvOnix"));
      vendor.role = getString(jsonValue.get("role"));
      vendor.rechargePin = getString(jsonValue.get("pinRecarga"));
      vendor.code = getString(jsonValue.get("code"));
      vendor.userId = getString(jsonValue.get("userId"));
      vendor.username = getString(jsonValue.get("name"));
      vendor.surname1 = getString(jsonValue.get("surname1"));
      vendor.surname2 = getString(jsonValue.get("surname2"));
      vendor.officeCode = getString(jsonValue.get("officeCode"));
      vendor.officeName = getString(jsonValue.get("officeName"));
      vendor.vendorType = getString(jsonValue.get("vendorType"));
      vendor.domain = getString(jsonValue.get("domain"));
      vendor.login = getString(jsonValue.get("login"));
      vendor.password = getString(jsonValue.get("password"));
      vendor.loggedIn = isTruthy(jsonValue.get("loggedIn"));
      
      // Any failure while reading features is swallowed. features then stays null, as it does for
      // an absent or empty array. VendorSerializer writes features as one encoded string, which
      // holds the array.
      try {
        JsonElement features = jsonValue.get("features");
        // For a string primitive, its text is parsed as JSON, so the string "[\"a\",\"b\"]" gives
        // the array a, b. Otherwise the member is taken as an array directly. An absent key gives
        // null, and features stays unset.
        JsonArray featuresArray = features != null && features.isJsonPrimitive()
            ? JsonParser.parseString(features.getAsString()).getAsJsonArray() : jsonValue.getAsJsonArray("features");
        if (featuresArray != null && featuresArray.size() > 0) {
          ArrayList<String> featureList = new ArrayList<String>();
          Iterator<JsonElement> iter = featuresArray.iterator();
          while (iter.hasNext()) {
            JsonElement element = iter.next();
            // An element that is not a primitive throws here. Because featureList is assigned only
            // after the loop, no partial list is kept.
            featureList.add(element.getAsString());
          }
          vendor.features = featureList;
        }
      } catch (Exception e) {
      }
    }

    return vendor;
  }
  
}
