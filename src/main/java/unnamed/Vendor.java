/*
 * Session details of a vendor, filled and written by VendorDeserializer and VendorSerializer. It
 * adds two helpers: one decodes the stored password and one parses a comma-separated feature list.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Vendor extends SessionInfo {
  public String diCode;
  public String doCode;
  public String idCode;
  public String idPdvOnix;
  public String role;
  public ArrayList<String> features;
  public String rechargeUser;
  public String rechargePin;
  public String domain;
  public Boolean cacInterno;
  public String updateUrl;
  public String versionOK;
  public String login;
  public String password;
  
  public boolean loggedIn;
  public String officeCode;
  public String officeName;
  public String vendorType;
  public String profileCode;
  public String channelCode;

  /**
   * Base64 flag 0 is the default mode, and the bytes are read as UTF-8. The method returns null
   * when password is null or when decoding throws, for example on malformed Base64.
   */
  public final String decodePassword() {
    try {
      String result = null;
      if (this.password != null) {
        byte[] byteArray = Base64.decode(this.password.getBytes(), 0);
        result = new String(byteArray, Charset.forName("UTF-8"));
      }
      return result;
    } catch (Exception e) {
      return null;
    }
  }
  
  /**
   * The list is always replaced, and stays empty for a null or empty argument. StringTokenizer
   * skips empty tokens and does not trim, so "a,,b" gives [a, b] and "a, b" gives [a, " b"].
   */
  public final void setFeatures(String features) {
    this.features = new ArrayList<String>();
    if (!TextUtils.isEmpty(features)) {
      StringTokenizer tokenizer = new StringTokenizer(features, ",");
      
      while(tokenizer.hasMoreElements()) {
        this.features.add((String) tokenizer.nextElement());
      }
    }
  }

}
