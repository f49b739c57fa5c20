/*
 * Contract for exchanging a username and password for a SessionInfo, or throwing ApiException.
 */
package unnamed;

public abstract class AuthService {

	public abstract SessionInfo login(String username, String password) throws ApiException;

}
