/*
 * Read-only label and value pair; Option and Translations build on it.
 */
package unnamed;

public interface LabelValue {

	String getLabel();

	String getValue();	
}
