/*
 * Picks a controller implementation class by the stored "app.country" setting, matched without
 * regard to case against TEMM and TMEC. It loads that class by name, creates it reflectively and
 * casts it to the interface the caller expects. A country that matches neither value ends in an
 * ApiException. Failures inside each method reach the caller as ApiException.
 */
package unnamed;

public final class ControllerFactory {

	public static AuthService createAuthenticationCtrl() throws ApiException {
		try {
			String className = null; 
			if (isTemm()) {
				className = "es.calteto.pc.mobile.ctrl.temm.AuthenticationCtrlTEMM";
			}
			if (isTmec()) {
				className = "es.calteto.pc.mobile.ctrl.tmec.AuthenticationCtrlTMEc";
			}
			if (className != null) {
				// newInstance needs an accessible no-arg constructor. A missing class, a failing
				// constructor or a wrong cast lands in the catch and is wrapped.
				return (AuthService)Class.forName(className).newInstance();
			}
			throw new ApiException("Unable to getAuthenticationCtrl");
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	public static JsonServiceBase createGsonCtrl() throws ApiException {
		try {
			String className = null;
			if (isTemm()) {
				className = "es.calteto.pc.mobile.ctrl.temm.GsonCtrl";
			} else if (isTmec()) {
				className = "es.calteto.pc.mobile.ctrl.tmec.GsonCtrlTMEc";
			}
			if (className != null) {
				return (JsonServiceBase)Class.forName(className).newInstance();
			}
			throw new ApiException("Unable to getGsonCtrl");
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	public static ApiGateway createJsonFileCtrl() throws ApiException {
		try {
			String className = null;
			if (isTemm()) {
				className = "es.calteto.pc.mobile.ctrl.temm.JsonFileCtrlTEMM";
			} else if (isTmec()) {
				className = "es.calteto.pc.mobile.ctrl.tmec.JsonFileCtrlTMEc";
			}
			if (className != null) {
				return (ApiGateway)Class.forName(className).newInstance();
			}
			throw new ApiException("Unable to getJsonFileCtrl");
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	private static boolean isTmec() {
		return getCountry().equalsIgnoreCase("TMEC");
	}

	private static boolean isTemm() {
		return getCountry().equalsIgnoreCase("TEMM");
	}
	/**
	 * If the stored value is null, equalsIgnoreCase throws NullPointerException, which the create
	 * methods wrap in ApiException.
	 */
	private static String getCountry() {
		return AppSettings.getInstance().getStoredValue("app.country");
	}
}
