/*
 * Checks CURP strings in two steps, first the regular expression and then a weighted check digit.
 * It also builds demo values: a CURP whose last digit comes from the same checkDigit, and an ICC
 * number completed with a Luhn digit.
 */
package unnamed;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * CURP (Clave Única de Registro de Población) checks, and the test values demo mode prefills.
 */
public final class CurpUtils {
  /**
   * Four letters, yymmdd, sex H/M, state, three inner consonants, a homonym character and the check
   * digit, e.g. "HEGG560427MVZRRL04".
   */
  private static String curpPattern = "[A-Z][AEIOUX][A-Z]{2}[0-9]{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])[HM]"
      + "(AS|BC|BS|CC|CL|CM|CS|CH|DF|DG|GT|GR|HG|JC|MC|MN|MS|NT|NL|OC|PL|QT|QR|SP|SL|SR|TC|TS|TL|VZ|YN|ZS|NE)"
      + "[B-DF-HJ-NP-TV-Z]{3}[0-9A-Z][0-9]";
  /**
   * Gives each character its value for the check digit. '0' to '9' are 0 to 9, 'A' is 10, 'N' 23,
   * 'Ñ' 24 and 'Z' 36, so the letters after N shift by one; for example 'O' is 25.
   */
  private static final String digitValues = "0123456789ABCDEFGHIJKLMNÑOPQRSTUVWXYZ";
  private static final String demoIcc = "8111116810911060903";
  private static final Random random = new Random();

  public static boolean isValidCurp(String curp) {
    // The regular expression ensures 18 characters before charAt(17) runs, so this cannot go out
    // of range.
    return curp != null && Pattern.matches(curpPattern, curp)
        && curp.charAt(17) == checkDigit(curp.substring(0, 17));
  }

  /**
   * Error text for an invalid CURP, or null when it is valid.
   */
  public static String validateCurp(String curp) {
    // Length is tested first so that a short or long value gets its own message instead of the
    // generic one.
    if (curp == null || curp.length() != 18) {
      return "La CURP debe tener 18 caracteres";
    }
    return isValidCurp(curp) ? null : "La CURP no es válida";
  }

  private static char checkDigit(String first17) {
    int sum = 0;
    for (int i = 0; i < 17; i++) {
      // Weights fall from 18 at the first character to 2 at the seventeenth; for example, a
      // leading 'A' adds 10 × 18 = 180.
      sum += digitValues.indexOf(first17.charAt(i)) * (18 - i);
    }
    // A sum of 123 gives (10 − 3) % 10 = 7, so '7'. A sum ending in 0 gives '0' rather than 10.
    return (char) ('0' + (10 - sum % 10) % 10);
  }

  /**
   * A valid CURP with a random birth date, for demo mode.
   */
  public static String generateTestCurp() {
    // Days stay within 1 to 28 so every random month and day pair is a real date within the
    // pattern's ranges. %02d pads values, so year 5 becomes "05". The fixed suffix supplies the
    // sex, state, consonants and homonym character in the pattern's order.
    String first17 = String.format("PEXJ%02d%02d%02dHDFRRN0", random.nextInt(100), 1 + random.nextInt(12),
        1 + random.nextInt(28));
    return first17 + checkDigit(first17);
  }

  public static String getDemoIcc() {
    return demoIcc;
  }

  /**
   * The demo ICC with random serial digits and its Luhn check digit.
   */
  public static String generateDemoIcc() {
    StringBuilder icc = new StringBuilder(getTestPrefix());
    // Random digits fill up to one short of the demo ICC's length, which leaves room for the check
    // digit so the result has the same length.
    while (icc.length() < demoIcc.length() - 1) {
      icc.append(random.nextInt(10));
    }
    int sum = 0;
    for (int i = 0; i < icc.length(); i++) {
      int digit = icc.charAt(icc.length() - 1 - i) - '0';
      // Counting from the rightmost payload digit, every other digit is doubled, starting with
      // that rightmost one. A doubled value over 9 has 9 taken off, for example 7 → 14 → 5.
      sum += (i % 2 == 0) ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
    }
    // A sum of 67 gives check digit 3, and a sum ending in 0 gives 0.
    return icc.append((10 - sum % 10) % 10).toString();
  }

  /**
   * Leading digits of the demo ICC.
   */
  public static String getTestPrefix() {
    return demoIcc.substring(0, 8);
  }
}
