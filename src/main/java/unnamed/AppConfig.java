/*
 * Loads key–value settings once from config/appConfig.json under the app's files directory, and
 * answers boolean lookups from them. The singleton reads SessionState's context when it is first
 * built, so SessionState must hold a context before the first getInstance call. Otherwise the
 * failure is caught in loadConfig and the settings stay empty for the life of the singleton. Each
 * parsed option becomes one entry, with its code as key and its label as value.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuración de aplicación para control de parámetros extra en cada aplicación. Configuration of an application to control extra parameters in
 * each application.
 * 
 */
public final class AppConfig {
	private static AppConfig instance = null;
	private Context context = SessionState.getInstance().context;
	/**
	 * Filled once by the constructor; when an option code appears twice, the label read last is
	 * kept.
	 */
	public ConcurrentHashMap<String, String> settings = new ConcurrentHashMap<String, String>();

	private AppConfig() {
		loadConfig();
	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	private void loadConfig() {
		try {
			final OptionList options = readConfigFile();
			if (options != null && !options.isEmpty()) {
				for (Option currentOption : options) {
					settings.put(currentOption.code, currentOption.label);
				}
			}
		} catch (Exception e) {
			// a configuration that cannot be read leaves the settings empty
		}
	}

	private OptionList readConfigFile() throws ApiException {
		final String pathLocal = context.getFilesDir() + "/config";
		final File directory = new File(pathLocal);
		final File file = new File(directory, "appConfig.json");
		OptionList ls = new OptionList();
		FileInputStream fis = null;
		ByteArrayOutputStream memory = null;
		try {
			// A missing file returns the empty list made above, so loadConfig adds nothing.
			if (file.exists()) {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				memory = new ByteArrayOutputStream();
				memory.write(buffer);
				ls = ControllerFactory.createGsonCtrl().fromJson(memory.toString(), ls.getClass());
			}
		} catch (Exception e) {
			throw new ApiException("Error deserializando usuario: " + e.getStackTrace());
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
				}
			if (memory != null)
				try {
					memory.close();
				} catch (IOException e) {
				}
		}
		return ls;
	}

	public final boolean getBoolean(String code, boolean defaultReturn) {
		final String value = (settings != null && settings.containsKey(code)) ? settings.get(code) : null;
		// Only "yes" or "true", in any case, give true; any other stored value gives false, and an
		// absent code gives defaultReturn. For example, "NO" gives false even when the default is
		// true.
		return (value == null) ? defaultReturn : ("yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
	}
}
