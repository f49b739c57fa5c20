package unnamed;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Gateway Class for getting the information of the repositories
 */
public abstract class ResponseParser {

  /** Parse the object into currency format*/
	public static Long parseCurrency(final String currency)
	{
	  // A null input and an unparsable input both give 0, so callers cannot tell them apart.
	  if (currency == null) {
	    return new Long(0);
	  }
		// Input must start with "$", and negatives with "$-". For example, "$1,234.50" parses to
		// 1234.5 and then to 123450 cents. Going through String.valueOf keeps the short decimal
		// form of the double. longValue drops anything below one cent, so "$0.129" gives 12.
		DecimalFormat quantityFormat = new DecimalFormat("$#,###,##0.00;$-#,###,##0.00");
		try {
			Number n = quantityFormat.parse(currency);
			double quantity = n.doubleValue();
			BigDecimal value = new BigDecimal(String.valueOf(quantity));
			value= value.multiply(new BigDecimal(100));
			return new Long(value.longValue());
		} catch (ParseException e) {
			Log.e(ResponseParser.class.getSimpleName(), "Error parsing the value");
		}
		return new Long(0);
	}

	/**
	 * Format a object long to money presentation
	 * @param value Real value
	 * @return Formatted value
	 */
	public static String formatCurrency(final Long value)
	{
		Long targetValue = value;
		if (targetValue == null) {
			targetValue = new Long(0);
		}
		DecimalFormat quantityFormat = new DecimalFormat("$#,###,##0.00;$-#,###,##0.00");
		// The value is in cents: 123450 formats as "$1,234.50" and -5 as "$-0.05".
		Double dValue = new Double((double) targetValue.longValue() / 100);
		return quantityFormat.format(dValue);
	}

  /**
   * List with No Elements
   * @return Option List with a unique element that informs that there are no elements
   */
  public static Translations getNoElementsList() {
    Translations list = new Translations();
    list.add(new Option("", "No hay elementos"));
    return list;
  }

  /**
   * List with an error element
   * @return Option List with a unique element that informs that the elements couldn't be retrieved
   */
  public static Translations getErrorList() {
    Translations list = new Translations();
    list.add(new Option("", "Error al recuperar los elementos"));
    return list;
  }

  /** Parse the selector result and return a list of options*/
  protected static Translations parseResultList(final StringMap map) {
    Translations list = new Translations();
    if (map != null && map.size() > 0) {
      boolean continueProcess = true;
      String keyString, valueString;
      // Reads List.0.key, List.1.key and so on, and stops at the first missing key, so entries
      // after a gap are ignored. A non-empty map without List.0.key gives an empty list, not the
      // no-elements list.
      for(int i = 0; continueProcess; i++) {
        keyString = map.get("List." + i + ".key");
        if (keyString == null) {
          continueProcess = false;
          break;
        }
        valueString = map.get("List." + i + ".value");
        list.add(new Option(keyString, valueString));
      }


    } else {
      list = getNoElementsList();
    }
    return list;
  }

	/**
   * Parse boolean value from the service
   * @param result String Map with the boolean value
   * @return Boolean value
   */
  protected final boolean parseBooleanResult(final StringMap result) {
    boolean val = false;
    // Returns false for a null map, a missing "Boolean" entry, or any text other than "true" in
    // any letter case.
    if (result != null) {
      String valString = result.get("Boolean");
      if (valString != null) {
        val = Boolean.parseBoolean(valString);
      } else {
        Log.w(this.getClass().getSimpleName(), "No boolean result");
      }
    }
    return val;
  }
}
