/*
 * ArrayList of Option entries; it adds no behaviour of its own.
 */
package unnamed;

import java.util.ArrayList;

public final class OptionList extends ArrayList<Option> {

	private static final long serialVersionUID = 1L;

}
