/*
 * Remote-call failure on top of ApiException; serverMessage is package-visible and is set after
 * construction by code in this package.
 */
package unnamed;

/**
 * Error de una llamada al servidor. Failure of a remote call; the message is the error text of the call.
 */
public class ServiceException extends ApiException {
	private static final long serialVersionUID = 1L;

	/** The server's own text when the server refused the call. */
	String serverMessage;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The server's own text when the server refused the call (here or in the failure this one wraps), else null.
	 */
	public String getServerMessage() {
		// Example: an outer exception with no server text wrapping a ServiceException whose
		// serverMessage is "X" returns "X"; a cause of another type ends the search with null.
		return serverMessage != null ? serverMessage
				: getCause() instanceof ServiceException ? ((ServiceException) getCause()).getServerMessage() : null;
	}

	public boolean isNetworkError() {
		return isConnectionError();
	}
}
