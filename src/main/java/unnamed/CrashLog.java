/*
 * Decides from the AppConfig setting CRASH_REPORT whether crash reports are on, falling back to
 * defaultEnabled when the setting is absent. Any call here builds the AppConfig singleton if it
 * does not exist yet.
 */
package unnamed;

/**
 * Clase para poner logs de crash de aplicaciones. Class to put logs from crash application.
 * 
 * 
 */
public final class CrashLog {

	private static final class AccessMarker {
		private AccessMarker() {
		}
	}
	private static AccessMarker accessMarker = new CrashLog.AccessMarker();
	/**
	 * Left at false here, so an absent CRASH_REPORT means reports are disabled.
	 */
	private static boolean defaultEnabled;

	public static void logDebugReport() {
		if (isCrashReportEnabled()) {
			if (AppConfig.getInstance().getBoolean("CRASH_REPORT_DEBUG", false)) {
			}
		}
	}

	public static void logException(Exception e) {

		final String msg = e.toString();
		if (isCrashReportEnabled()) {
			final StringBuilder sb = new StringBuilder("exception: ");
			sb.append(e.toString());
		}

	}

	private static boolean isCrashReportEnabled() {
		return (AppConfig.getInstance().getBoolean("CRASH_REPORT", defaultEnabled));
	}

}
