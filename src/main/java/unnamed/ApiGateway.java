package unnamed;

/**
 * Gateway Class for getting the information of the repositories
 */
public abstract class ApiGateway {

  /*Common: Constants*/
  /** Json format*/
  public static String FORMAT_JSON = "json";
  /** Prefix for PorPre service*/
  public static String PREFIX_POR_PRE = "POR-PRE-";
  /** Prefix for PorRei service*/
  public static String PREFIX_POR_REI = "POR-REI-";
  /** Prefix for PorPos service*/
  public static String PREFIX_POR_POS = "POR-POS-";
  /** Prefix for NewCus service*/
  public static String PREFIX_NEWCUS = "NEWCUS-";
  /** Prefix for ICCRep service*/
  public static String PREFIX_ICCREP = "ICCREP-";
  /** Prefix for Portab service*/
  public static String PREFIX_PORTAB = "PORTAB-";

  /**
   * This method gets the information for the key passed in the arguments
   *
   * @param key
   *          Key to get from the service
   * @return The document that contains the information for the {@code key}
   * @throws ApiException
   *           Throws if there is a problem calling the service
   */
  public abstract Document getService(final String key) throws ApiException;

  /**
   * This method gets the information for the key passed in the arguments
   *
   * @param method
   *          Method of the service
   * @param key
   *          Key to get from the service
   * @return The document that contains the information for the {@code key}
   * @throws ApiException
   *           Throws if there is a problem calling the service
   */
  public abstract Document getServiceWithArg(final String method, final String key) throws ApiException;
}
