/*
 * Plain mutable holder of five public string fields for one recharge.
 */
package unnamed;

public final class RechargeData {

    public RechargeData () {

    }

    public String amount;
    public String user;
    public String pin;
    public String transactionId;
    public String responseCode;
}
