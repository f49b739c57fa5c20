/*
 * Document subclass adding order, customer, channel and form code fields, plus paper/electronic
 * kind.
 */
package unnamed;

public abstract class Form extends Document {
	public static String SIGN_IMAGE = "IMG_SIGN";
	public static String paperFormKey = "PFORM";
	public String orderId;
	public String customerId;
	public String channel;
	public String formCode;

	public abstract boolean isPaper();
	public abstract boolean isElectronic();	
}
