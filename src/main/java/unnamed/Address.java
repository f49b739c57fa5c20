/*
 * Mutable postal address record. Only the four street fields have setters, and those setters
 * uppercase what they store; formatAddress joins those same four into one line.
 */
package unnamed;

public final class Address {
	public String kind;
	public String streetType;
	public String streetName;
	public String streetNumber;
	public String floor;
	public String door;
	public String stairs;
	public String city;
	public String country;
	public String province;
	public String postalCode;
	public String notes;

	public final String formatAddress() {
		// Appends each field plus a space and skips nulls. For example AVE, MAIN, 5 and 2 give
		// "AVE MAIN 5 2 ", and all null gives "".
		StringBuffer direccion = new StringBuffer("");
		if (streetType !=null) direccion.append(streetType + " ");
		if (streetName != null) direccion.append(streetName + " ");
		if (streetNumber != null) direccion.append(streetNumber + " ");
		if (floor != null) direccion.append(floor + " ");
		return direccion.toString();
	}

	/**
	 * A null input stays null; fields written directly are not uppercased.
	 */
	public final void setStreetType(String streetType) {
		this.streetType = (streetType!=null)?streetType.toUpperCase():null;
	}

	public final void setStreetName(String streetName) {
		this.streetName = (streetName!=null)?streetName.toUpperCase():null;
	}

	public final void setStreetNumber(String streetNumber) {
		this.streetNumber = (streetNumber!=null)?streetNumber.toUpperCase():null;
	}
	
	public final void setFloor(String floor) {
		this.floor = (floor!=null)?floor.toUpperCase():null;
	}	
}
