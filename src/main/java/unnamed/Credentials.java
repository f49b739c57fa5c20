/*
 * Serializable username and password pair kept in public fields.
 */
package unnamed;

import java.io.Serializable;

public class Credentials implements Serializable {

	private static final long serialVersionUID = 1L;
	public String username;
	public String password;	
}
