/*
 * Key and value pair with a selected flag that starts false.
 */
package unnamed;

public final class Selection {

	public String key;
	public String value;
	public boolean selected = false;
}
