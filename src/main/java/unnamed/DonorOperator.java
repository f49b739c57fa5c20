/*
 * Plain holder with two public, nullable strings and no behaviour.
 */
package unnamed;

/**
 * Donor operator of a line: its code and its description.
 */
public final class DonorOperator {
	public String code;
	public String description;
}
