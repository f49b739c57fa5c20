/*
 * Static accessors for values kept in the shared preferences through AppSettings. These cover the
 * domain, the last saved user with a salted password hash, the onix codes and the version of the
 * last access, plus build flags and the server URLs. saveUser writes a user's values in one commit
 * and then hands the user to JsonFileCtrlTEMM.saveUser. Every read and write depends on
 * AppSettings.init having supplied a context; before that, reads give null and writes do nothing.
 */
package unnamed;

import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM;

/**
 * Clase para controlar o tener información en las referencias compartidas del dominio. Class to control information on the Domain shared references.
 *
 */
public final class PreferencesStore {
    private static PreferencesStore instance;

    protected PreferencesStore() {
    }

    public static PreferencesStore getInstance() {
        if (instance == null) {
            instance = new PreferencesStore();
        }
        return instance;
    }

    public static boolean isAppDebugMode() {
        return AppSettings.getInstance().isDebugMode();
    }

    public static String getDomain() {
        return AppSettings.getInstance().getStoredValue("DOMINIO");
    }

    /**
     * When AppSettings has no context, getPreferences throws and the domain is not saved, with
     * nothing reported to the caller.
     */
    public static void saveDomain(String domain) {
        try {
            SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
            editor.putString("DOMINIO", domain);
            editor.commit();
        } catch (ApiException ex) {
        }
    }

    public static String getOnixDo() {
        return AppSettings.getInstance().getStoredValue("DO_ONIX");
    }

    public static String getIdPdvOnix() {
        return AppSettings.getInstance().getStoredValue("ID_PDV_ONIX");
    }

    public static boolean isOnixEnabled() {
        return BuildFlags.onixEnabled;
    }

    public static boolean isDemoMode() {
        return BuildFlags.demoMode;
    }

    /**
     * The stored password is its salted hash, as hashPassword gives it.
     */
    public static String getPassword() {
        return AppSettings.getInstance().getStoredValue("PASSWORD");
    }

    public static String getUsername() {
        return AppSettings.getInstance().getStoredValue("USERNAME");
    }

    /**
     * Each call draws a new salt, so saving the same password twice stores different values. A
     * null password keeps the stored hash, and the onix codes are written only when the build flag
     * is on. If the preferences are unavailable, nothing is written and the file save is skipped
     * too.
     */
    public static void saveUser(Vendor userBean, String password) {
        try {
            SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
            editor.putString("USERNAME", userBean.username);
            editor.putString("DICODE", userBean.diCode);
            editor.putString("IDCODE", userBean.idCode);
            if (password != null) {
                // The salt is 64 random bits in hex, up to 16 digits and shorter when the leading
                // digits are zero. Hex has no colon, so the first ':' always ends the salt.
                editor.putString("PASSWORD", hashPassword(password, new BigInteger(64, new SecureRandom()).toString(16)));
            }
            if (BuildFlags.onixEnabled) {
                editor.putString("DO_ONIX", userBean.diCode);
                editor.putString("ID_PDV_ONIX", userBean.idPdvOnix);
            }

            // The same literal that getAppVersion returns, so the two can be compared.
            editor.putString("VERSION_LAST_ACCESS", "7.8.4");
            editor.commit();
            JsonFileCtrlTEMM.saveUser(userBean);
        } catch (ApiException ex) {
        }
    }

    /**
     * "salt:hash", the hash being the SHA-256 of salt and password in hex. A typed password is checked
     * by hashing it with the salt of the stored value and comparing the results.
     */
    public static String hashPassword(String password, String salt) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8"));
            // %064x pads the hash to 64 hex digits, keeping the leading zeros that the BigInteger
            // would drop.
            return salt + ":" + String.format("%064x", new BigInteger(1, hash));
        } catch (Exception ex) {
            throw new ApiException("Incapaz de codificar en SHA256 " + ex.getMessage());
        }
    }

    public static String getDicode() {
        return AppSettings.getInstance().getStoredValue("DICODE");
    }

    public static String getIdCode() {
        return AppSettings.getInstance().getStoredValue("IDCODE");
    }

    public static String getVersionLastAccess() {
        return AppSettings.getInstance().getStoredValue("VERSION_LAST_ACCESS");
    }

    public static String getAppVersion() {
        return "7.8.4";
    }

    public static String getUploadUrl() {
        return serverUrl("https://service.example:4082/PCMOBILE/uploadFile");
    }

    public static String getCatalogUrl() {
        return serverUrl("https://service.example:4082/PCMOBILE/catalogMobile");
    }

    /**
     * The setting server.url (app.properties), when present, replaces the server part of the default URL:
     * server.url=http://127.0.0.1:8082/PCMOBILE gives http://127.0.0.1:8082/PCMOBILE/catalogMobile.
     */
    private static String serverUrl(String defaultUrl) {
        String server = AppSettings.getInstance().getStoredValue("server.url");
        if (server == null || server.length() == 0) {
            return defaultUrl;
        }
        return server + defaultUrl.substring(defaultUrl.lastIndexOf('/'));
    }
}
