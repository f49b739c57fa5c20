/*
 * Serializable HashMap from String keys to String values; it adds nothing else.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public final class StringMap extends HashMap<String,String> implements Serializable {
	private static final long serialVersionUID = 1L;
}
