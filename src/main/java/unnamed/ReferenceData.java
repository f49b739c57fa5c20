package unnamed;

/**
 * Plain holder of five public string fields with no behaviour.
 */
public final class ReferenceData {
  public String first;
  public String second;
  public String third;
  public String fourth;
  public String fifth;
}
