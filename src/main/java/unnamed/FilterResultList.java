/*
 * ArrayList of FilterResult entries; it adds no behaviour of its own.
 */
package unnamed;

import es.calteto.pc.mobile.base.temm.FilterResult;

import java.util.ArrayList;

public final class FilterResultList extends ArrayList<FilterResult> {

	private static final long serialVersionUID = 1L;

}
