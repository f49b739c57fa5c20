package unnamed;

import es.calteto.pc.mobile.base.AddressData;

import java.util.ArrayList;

public abstract class PaperForm extends Form {

	protected ArrayList<AddressData> addresses; 
	
	@Override
	public final boolean isPaper() {
		return true;
	}

	@Override
	public final boolean isElectronic() {
		return false;
	}		

	/**
	 * The list is created on first use, so addresses stays null until an address is added.
	 */
	public final void addAddress(AddressData addressData) {
		if (this.addresses == null) {
			this.addresses = new ArrayList<AddressData>();
		}
		addresses.add(addressData);
	}

	/**
	 * Each finder returns the first non-null address of its kind, or null when there is none or no
	 * list. Personal is the third type, shipping the second and billing the first.
	 */
	public final AddressData getPersonalAddress() {
		if (addresses != null) {
			//look for correct addressData
			for (AddressData address : addresses) {
				if (address != null && address.isPersonal()) {
					return address;
				}
			}
		}
		return null;
	}			

	public final AddressData getShippingAddress() {
		if (addresses != null) {
			//look for correct addressData
			for (AddressData address : addresses) {
				if (address != null && address.isShipping()) {
					return address;
				}
			}
		}
		return null;
	}			

	public final AddressData getBillingAddress() {
		if (addresses != null) {
			//look for correct addressData
			for (AddressData address : addresses) {
				if (address != null && address.isBilling()) {
					return address;
				}
			}
		}
		return null;
	}			
}
