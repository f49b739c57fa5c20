/*
 * Holds one address as plain string fields and lets it travel between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel move the twelve fields in the same fixed
 * order, and that shared order is what lets the copy rebuild correctly. Province, country and
 * phone have no accessors here and are only carried through the parcel. The kind of address is a
 * string code, which isBilling, isShipping and isPersonal test.
 */
package es.calteto.pc.mobile.base;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressData implements Parcelable {

    protected String code;

    protected String name;
    protected String street;
    protected String number;
    protected String floor;
    protected String door;
    protected String zipCode;
    protected String city;
    protected String province;
    protected String country;
    protected String phone;
    protected String addressType;

    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * True only when addressType is exactly "3"; null or any other value gives false. For example,
     * "2" makes isShipping true and this method false.
     */
    public final boolean isPersonal() {
        return this.addressType != null && "3".equals(this.addressType);
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * True only when addressType is "2".
     */
    public final boolean isShipping() {
        return this.addressType != null && "2".equals(this.addressType);
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    /**
     * True only when addressType is "1". At most one of the three checks can be true, since one
     * string can equal only one code.
     */
    public final boolean isBilling() {
        return this.addressType != null && "1".equals(this.addressType);
    }

    public final String getCode() {
        return this.code;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final String getName() {
        return this.name;
    }

    public final void setFloor(String floor) {
        this.floor = floor;
    }

    public final String getStreet() {
        return this.street;
    }

    public final void setDoor(String door) {
        this.door = door;
    }

    public final String getNumber() {
        return this.number;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getFloor() {
        return this.floor;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getDoor() {
        return this.door;
    }

    public final void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public final String getZipCode() {
        return this.zipCode;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getAddressType() {
        return this.addressType;
    }

    /**
     * Writes every field as a string, nulls included; the order here must match the reads in
     * createFromParcel one for one, or every later value would land in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(street);
        dest.writeString(number);
        dest.writeString(floor);
        dest.writeString(door);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeString(country);
        dest.writeString(phone);
        dest.writeString(addressType);
    }

    /**
     * Static creator that Android uses to rebuild an AddressData from a parcel and to allocate
     * arrays of them.
     */
    public static final Parcelable.Creator<AddressData> CREATOR = new Parcelable.Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            // Fields are assigned directly rather than through the setters, and are read in
            // exactly the order writeToParcel wrote them.
            AddressData address = new AddressData();
            address.code = in.readString();
            address.name = in.readString();
            address.street = in.readString();
            address.number = in.readString();
            address.floor = in.readString();
            address.door = in.readString();
            address.zipCode = in.readString();
            address.city = in.readString();
            address.province = in.readString();
            address.country = in.readString();
            address.phone = in.readString();
            address.addressType = in.readString();
            return address;
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
