/*
 * Outcome of checking a document. addError creates the error list on first use and clears valid,
 * and nothing here sets it back. isReady also requires a document.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class DocumentState implements Serializable {
	private static final long serialVersionUID = 1L;
	public Document document; 
	public List<String> errors;
	public boolean valid = true;
	
	public final void addError(String error) {
		if (this.errors == null) {
			this.errors = new ArrayList<String>();
		}
		valid = false;
		errors.add(error);
	}
		
	public final boolean isReady() {
		return valid && (document != null);
	}
}
