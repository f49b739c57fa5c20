/*
 * Static format checks; each returns false on null, and each regex must match the whole string, so
 * surrounding spaces fail.
 */
package unnamed;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Validaciones de campos. Field formats checked by the SPNvActivity validations.
 */
public final class Validators {

  public static boolean isValidEmail(String email) {
    return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  /**
   * CLABE bank account: 18 digits.
   */
  public static boolean isValidAccountNumber(String account) {
    // [0-9] takes ASCII digits only; 17 digits, dashes or spaces give false.
    return account != null && Pattern.matches("[0-9]{18}", account);
  }

  /**
   * Long card number such as an ICC: 19 or 20 digits.
   */
  public static boolean isValidLongCardNumber(String number) {
    // Example: an 18-digit number fails, 19 or 20 digits pass, 21 fail.
    return number != null && Pattern.matches("[0-9]{19,20}", number);
  }

  /**
   * IMEI: 15 digits (no-device lines carry 999999999999999).
   */
  public static boolean isValidImei(String imei) {
    return imei != null && Pattern.matches("[0-9]{15}", imei);
  }
}
