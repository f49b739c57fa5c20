/*
 * ArrayList of PortabilityLine entries; Document keeps its signature lines here.
 */
package unnamed;

import java.util.ArrayList;

public final class SignatureList extends ArrayList<PortabilityLine> {

	private static final long serialVersionUID = 1L;

}
