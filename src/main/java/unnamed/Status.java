/*
 * Holds a status code string, which starts as "0".
 */
package unnamed;

public class Status {
	public String code = "0";

}
