/*
 * Plain holder of five public String fields, with no behaviour.
 */
package unnamed;

public final class ReferenceData {
  public String msisdnTemp;
  public String imsi;
  public String code;
  public String message;
  public String iccStatus;
}
