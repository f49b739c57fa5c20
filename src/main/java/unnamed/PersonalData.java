/*
 * Plain holder of a client's identity and contact fields, all nullable strings. It adds a helper
 * that joins the name parts and setters that put name parts in upper case.
 */
package unnamed;

/**
 * Personal data of the client of a request, under the JSON key names of the request serializers.
 */
public final class PersonalData {
	public String id;
	public String name;
	public String name2;
	public String surname1;
	public String surname2;
	public String phoneContact1;
	public String phoneContact2;
	public String email;
	public String sex;
	public String birthDate;
	public String curp;
	public String rfc;
	public String address;
	public String birthPlace;
	public String nationality;
	public String occupation;

	/**
	 * Joins name, second name and both surnames, each followed by a space; all nulls give "".
	 */
	public final String getFullName() {
		// Example: name "X", surname1 "Y" and the other parts null give "X Y ", with the trailing
		// space kept.
		StringBuffer fullName = new StringBuffer("");
		if (name != null) fullName.append(name + " ");
		if (name2 != null) fullName.append(name2 + " ");
		if (surname1 != null) fullName.append(surname1 + " ");
		if (surname2 != null) fullName.append(surname2 + " ");
		return fullName.toString();
	}

	/**
	 * The setters upper-case their value. Assigning the public fields directly skips this.
	 */
	public final void setName(String name) {
		// toUpperCase with no arguments follows the device's default locale, so some letters can
		// convert differently from one locale to another.
		this.name = (name!=null)?name.toUpperCase():null;
	}

	public final void setName2(String name2) {
		this.name2 = (name2!=null)?name2.toUpperCase():null;
	}

	public final void setSurname1(String surname1) {
		this.surname1 = (surname1!=null)?surname1.toUpperCase():null;
	}

	public final void setSurname2(String surname2) {
		this.surname2 = (surname2!=null)?surname2.toUpperCase():null;
	}
}
