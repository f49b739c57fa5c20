/*
 * List of label entries whose translate maps an Option code to that Option's label.
 */
package unnamed;

import java.util.ArrayList;

public final class Translations extends ArrayList<LabelValue> {

	private static final long serialVersionUID = 1L;

	public final String translate(String code) {
		// With Option(A, Active), A gives Active and X gives X unchanged.
		String result = code;
		if (code != null) {
			for (LabelValue mLabel : this) {
				if ((mLabel instanceof Option) && (code.equals(((Option)mLabel).code))) {
					result = ((Option)mLabel).label; 
					break;
				}				
			}	
		}
		return result;
	}
}
