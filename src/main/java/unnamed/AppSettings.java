/*
 * Holds the app's context and reads and writes the private "AppPreferences" shared preferences.
 * init must run first: it stores the context and copies every entry of the app.properties asset
 * into the preferences. Until then getStoredValue returns null, getInteger returns its default and
 * getPreferences throws. The getters read string values back and convert them as needed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Clase para controlar la configuración de una aplicación en el dispositivo. Class to control the configuration of an application.
 *
 */
public class AppSettings {
    private boolean initialized;
    private static AppSettings instance = null;
    private Context context = null;

    protected AppSettings() {
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Returns null both when the context is missing and when the label was never stored.
     */
    public final String getStoredValue(String label) {
        if (context == null) {
            Log.e(AppSettings.class.getSimpleName(), "Context isn't initialized");
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        return prefs.getString(label, null);
    }

    public final boolean isDebugMode() {
        String debugMode = getStoredValue("app.debugmode");
        if (debugMode != null) {
            // Boolean.valueOf ignores case, so "TRUE" counts, while "yes" or any other text gives
            // false.
            return Boolean.valueOf(debugMode);
        }
        return false;
    }

    public final SharedPreferences getPreferences() throws ApiException {
        if (context == null) {
            Log.e(AppSettings.class.getSimpleName(), "Context isn't initialized");
            CrashLog.logDebugReport();
            throw new ApiException("Context isn't initialized");
        }
        return context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Runs in full on each call: keys from app.properties overwrite stored values of the same
     * name, and keys not in the file keep what they had. If the asset cannot be opened or read,
     * nothing is written, though the context is still kept.
     */
    public final void init(Context ctx) {
        context = ctx;
        AssetManager assetManager = context.getResources().getAssets();

        try {
            InputStream inputStream = assetManager.open("app.properties");
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
            SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Enumeration<?> e = properties.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = properties.getProperty(key);
                editor.putString(key, value);
            }
            // commit writes synchronously, so the copied values are in place when init returns.
            editor.commit();
            initialized = true;
        } catch (IOException ex) {
            // without app.properties the stored preferences stay as they are
        }
    }

    public final Integer getInteger(String label, Integer defaultValue) {
        if (context == null) {
            Log.e(AppSettings.class.getSimpleName(), "Context isn't initialized");
            return defaultValue;
        }
        SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // The default is passed as a string so that a missing label parses back into defaultValue;
        // with a null default, a missing label ends as null.
        String value = prefs.getString(label, defaultValue != null ? String.valueOf(defaultValue) : null);

        if (value != null) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                Log.e(AppSettings.class.getSimpleName(), "Error parsing number " + value);
                return null;
            }
        }

        return null;
    }

    /**
     * Any failure, including a missing context, ends in "unknown".
     */
    public final String getAppName() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {

        }
        return "unknown";
    }
}
