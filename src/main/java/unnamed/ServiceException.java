package unnamed;

import org.json.JSONObject;

/**
 * Error de una llamada al servidor. Failure of a remote call; the message is the error text of the call.
 */
public class ServiceException extends ApiException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The "message" of the server's error object, or null when the message is not such an object.
	 */
	public String getServerMessage() {
		try {
			return new JSONObject(getMessage()).getString("message");
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isNetworkError() {
		return isConnectionError();
	}
}
