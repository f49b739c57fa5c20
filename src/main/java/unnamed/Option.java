/*
 * Code and label pair. Translations looks up an Option's label by its code.
 */
package unnamed;

public final class Option implements LabelValue {

	public String code = null;
	public String label = null;

	public Option(String code, String label) {
		this.code = code;
		this.label = label;
	}

	@Override
	public final String getLabel() {
		return this.label;
	}

	@Override
	public final String getValue() {
		return this.label;
	}
}
