/*
 * Mutable holder of the user's identity strings; every field is public and null until set.
 */
package unnamed;

/**
 * Usuario de la sesión. The signed-in user; Vendor adds the sales data.
 */
public class SessionInfo {
  public String username;
  public String userId;
  public String code;
  public String surname1;
  public String surname2;
  public String description;
}
