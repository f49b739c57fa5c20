/*
 * Mutable holder with public fields. hasOtherIncome defaults to false, and paymentPeriods, being
 * an Integer, stays null until set.
 */
package unnamed;

/**
 * Economic and payment data of a pospaid request. paymentMode "3" pays by CLABE (clabe* fields),
 * "4" by card (card* fields and paymentPeriods).
 */
public final class EconomicData {
	public String nationality;
	public String paymentMode;
	public String saleModality;
	public String maritalStatus;
	public boolean hasOtherIncome;
	public String otherIncomeAmount;
	public String clabeBank;
	public String clabeNumber;
	public String clabeHolderName;
	public String cardBank;
	public String cardIssuer;
	public String cardNumber;
	public String cardType;
	public String cardExpiry;
	public Integer paymentPeriods;
}
