/*
 * Collects named string request parameters in a map; each setter stores its value under one fixed
 * key, replacing any earlier value for that key.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public final class RequestParams
		extends HashMap<String, String>
		implements Serializable
{ 
	private static final long serialVersionUID = 1L;	
	
	// --- Methods ------------------------------------------
	public final void setRequestId(String value) { 
		// HashMap accepts null, so passing null stores a null value under the key instead of
		// removing it.
		put("requestId", value);
	}
	
	public final void setLogin(String value) {
		put("login", value);
	}
	
	public final void setIdPdv (String value) { 
		put("idPdv", value);
	}
	
	public final void setNir(String value) { 
		put("nir", value);
	}
	
	public final void setIcc(String value) { 
		put("icc", value);
	}	
	
	public final void setBirthDate(String value) { 
		put("birthDate", value);
	}
}
