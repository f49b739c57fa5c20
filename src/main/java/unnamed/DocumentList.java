/*
 * ArrayList of Document objects; it adds no behaviour of its own.
 */
package unnamed;

import java.util.ArrayList;

public final class DocumentList extends ArrayList<Document> {

	private static final long serialVersionUID = 1L;

}
