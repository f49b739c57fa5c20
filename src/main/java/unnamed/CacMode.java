/*
 * Reports whether the session runs in CAC mode. The onix build flag must be on, and the session
 * user, cast to Vendor, must have the role "CAC".
 */
package unnamed;

/**
 * Clase para controlar el CAC de una aplicación. CAC class to control the application.
 *
 */
public final class CacMode {
    private static CacMode instance = null;

    private CacMode() {
    }

    public static CacMode getInstance() {
        if (instance == null) {
            instance = new CacMode();
        }
        return instance;
    }

    public static boolean isCac() {
        return BuildFlags.onixEnabled && "CAC".equals(((Vendor) SessionState.getInstance().userBean).role);
    }
}
