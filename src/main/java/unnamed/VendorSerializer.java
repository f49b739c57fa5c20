/*
 * Writes a Vendor as a flat JSON object in the layout VendorDeserializer reads. serialize casts
 * the object and delegates to serializeVendor, which adds each field under its wire name through
 * ctx.serialize. It then optionally adds features as a JSON-encoded string. A null Vendor yields
 * an empty object.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class VendorSerializer extends JsonValueReader implements
    JsonSerializer {

  @Override
  public final JsonElement serialize(Object object, Type type, JsonSerializationContext ctx) {
    // A non-Vendor object throws ClassCastException.
    return serializeVendor((Vendor) object, ctx);
  }

  private static JsonElement serializeVendor(Vendor value, JsonSerializationContext ctx) {
    JsonObject jsonObj = new JsonObject();
    if (value != null) {
      // The wire names mirror VendorDeserializer. profileCode and channelCode are neither written
      // here nor read there.
      jsonObj.add("diCode", ctx.serialize(value.diCode));
      jsonObj.add("doCode", ctx.serialize(value.doCode));
      jsonObj.add("idCode", ctx.serialize(value.idCode));
      jsonObj.add("cacInterno", ctx.serialize(value.cacInterno));
      jsonObj.add("urlUpdateApp", ctx.serialize(value.updateUrl));
      jsonObj.add("usuarioRecarga", ctx.serialize(value.rechargeUser));
      jsonObj.add("versionOK", ctx.serialize(value.versionOK));
      jsonObj.add("idPdvOnix", ctx.serialize(value.idPdvOnix));
      jsonObj.add("role", ctx.serialize(value.role));
      jsonObj.add("pinRecarga", ctx.serialize(value.rechargePin));
      jsonObj.add("code", ctx.serialize(value.code));
      jsonObj.add("userId", ctx.serialize(value.userId));
      jsonObj.add("name", ctx.serialize(value.username));
      jsonObj.add("surname1", ctx.serialize(value.surname1));
      jsonObj.add("surname2", ctx.serialize(value.surname2));
      jsonObj.add("officeCode", ctx.serialize(value.officeCode));
      jsonObj.add("officeName", ctx.serialize(value.officeName));
      jsonObj.add("vendorType", ctx.serialize(value.vendorType));
      jsonObj.add("domain", ctx.serialize(value.domain));
      jsonObj.add("password", ctx.serialize(value.password));
      jsonObj.add("login", ctx.serialize(value.login));
      // loggedIn is a primitive boolean, so it is always written as true or false.
      jsonObj.add("loggedIn", ctx.serialize(value.loggedIn));
      
      // features is written only when non-empty, as one string encoded by Gson, not as a
      // nested array. If encoding throws, the key is left out.
      try {
        if (value.features != null && value.features.size() > 0) {
          // A fresh default Gson is built on each call. For example, features [x, y] becomes the
          // string value "[\"x\",\"y\"]", which VendorDeserializer parses back into x and y.
          GsonBuilder encoder = new GsonBuilder();
          jsonObj.add("features", ctx.serialize(encoder.create().toJson(value.features)));
        }
      } catch (Exception e) {
      }
    }
    return jsonObj;
  }
}
