/*
 * Groups fixed on/off switches as static final Boolean fields, so each setting is chosen when the
 * code is built rather than at run time. Being boxed Boolean rather than boolean, they are not
 * compile-time constants.
 */
package unnamed;

public final class BuildFlags {
    public static final Boolean loggingEnabled = false;
    public static final Boolean sortScansDescending = false;
    public static final Boolean allowCertifiedArchivePathChange = true;
    public static final Boolean replaceRotatedBitmaps = true;
    public static final Boolean onixEnabled = true;
    public static final Boolean demoMode = false;
    public static final Boolean optionC = false;
    public static final Boolean externalVendor = false;
    public static final Boolean certificateValidation = false;
    public static final Boolean alternativeTitle = false;
}
