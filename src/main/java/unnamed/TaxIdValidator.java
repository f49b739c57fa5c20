/*
 * Checks whether a string is a tax identifier in one of two shapes, each followed by a date check.
 * The 13-character shape has four letters (or &), six digits and three alphanumerics. The
 * 10-character shape has four letters and six digits. isValidTaxId picks the shape by regex, and
 * isValidBirthDate then checks the YYMMDD digits.
 */
package unnamed;

import java.util.regex.Pattern;

public final class TaxIdValidator {
  private static String rfcMoralPattern = "[A-Z]{3}[0-9]{2}[0-1][0-9][0-3][0-9][A-Z0-9]{3}";
  private static String rfcPhysicalPattern = "[A-Z&]{4}[0-9]{2}[0-1][0-9][0-3][0-9][A-Z&0-9]{3}";
  private static String rfcSimplePattern = "[A-Z]{4}[0-9]{2}[0-1][0-9][0-3][0-9]";
  
  /**
   * Pattern.matches needs the whole string to match, so length alone separates the two shapes. A
   * null input returns false.
   */
  public static boolean isValidTaxId(String taxId) {
    if (taxId == null) {
      return false;
    }
    if (taxId != null) {
      // A 13-character id that fails the date check falls through. The 10-character pattern cannot
      // match it, so the result is false.
      if (Pattern.matches(rfcPhysicalPattern, taxId)) {
        // Persona física
        if ((isValidBirthDate(taxId, "F")) == true) {
          return true;
        }
      }
    }
    if (taxId != null) {
      if (Pattern.matches(rfcSimplePattern, taxId)) {
        // RFC simplificado
        return isValidBirthDate(taxId, "S");
      }
    }
    return false;
  }

  private static boolean isValidBirthDate(String taxId, String kind) {
    int beginIndex = 0, endIndex = 0;
    int year, month, day;
    String yearString, monthString, dayString;
    if (kind == "M") {
      beginIndex = 3;
    }
    if (kind == "F" || kind == "S") {
      beginIndex = 4;
    }
    endIndex = beginIndex + 2;
    // The regex guarantees these slices are digits, so parseInt cannot fail. For "ABCD800229" the
    // slices are year 80, month 2 and day 29.
    yearString = taxId.substring(beginIndex, endIndex);
    year = Integer.parseInt(yearString, 10);
    beginIndex = endIndex;
    endIndex += 2;
    monthString = taxId.substring(beginIndex, endIndex);
    month = Integer.parseInt(monthString, 10);
    beginIndex = endIndex;
    endIndex += 2;
    dayString = taxId.substring(beginIndex, endIndex);
    day = Integer.parseInt(dayString, 10);
    
    // The regex still allows month 00 or 13–19 and day 00 or 32–39. These checks reject them.
    if (month > 12) {
      return false;
    } else {
      if (month <= 0) {
        return false;
      }
    }
    int maxDays = 28;
    if (month == 2) {
      
      // The leap rule is applied to the two-digit year. Year 80 is leap, so the 29th of month 2
      // passes. Year 90 caps at 28, so "ABCD900229" is rejected. Year 00 is leap because 0 % 400
      // == 0.
      if (year % 4 == 0) {
        if (year % 100 == 0) {
          if (year % 400 == 0) {
            maxDays = 29;
          }
        } else {
          maxDays = 29;
        }
      }
    } else if (month == 1 || month == 3 || month == 5 || month == 7
        || month == 8 || month == 10 || month == 12) {
      maxDays = 31;
    } else {
      maxDays = 30;
    }
    
    if (day > maxDays) {
      return false;
    } else {
      return day > 0;
    }
  }
}
