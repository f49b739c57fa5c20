/*
 * Form subclass fixed as electronic: isPaper false, isElectronic true.
 */
package unnamed;

public abstract class ElectronicForm extends Form {
	@Override
	public final boolean isPaper() {
		return false;
	}

	@Override
	public final boolean isElectronic() {
		return true;
	}		
}
