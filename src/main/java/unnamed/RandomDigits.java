/*
 * Builds a string of the requested number of random decimal digits, each drawn separately; a
 * length of zero or less gives an empty string.
 */
package unnamed;

/**
 * Clase para el manejo de los dígitos random del catálogo. Class for handling random digits of the catalog.
 * 
 * 
 */
public final class RandomDigits {

	public static String randomDigits(int length) {
		final StringBuffer buffer = new StringBuffer();
		final String characters = "0123456789";
		for (int i = 0; i < length; i++) {
			// draws indices 0 to 9
			double index = Math.random() * 10.0;
			buffer.append(characters.charAt(Double.valueOf(index).intValue()));
		}
		return buffer.toString();
	}

}
