/*
 * Plain holder: the strings start null and both flags false until code sets them.
 */
package unnamed;

/**
 * Credenciales de la sesión. Credentials of the session, kept to check it again later.
 */
public class UserSession {
	public String userName;
	public String password;
	public boolean verified;
	public boolean dataComplete;
}
