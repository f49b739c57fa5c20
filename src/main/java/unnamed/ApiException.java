/*
 * Unchecked application error whose message is meant for display. It also holds fixed texts that
 * callers compare messages against to recognise the kind of failure.
 */
package unnamed;

/**
 * Error de la aplicación. Application error; its message is the text shown to the user.
 */
public class ApiException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public static final String communicationErrorText = "Error de comunicación con el servidor";
	public static final String ioErrorText = "Error de entrada/salida en la conexión";
	public static final String connectExceptionText = "No se pudo conectar con el servidor";

	public ApiException(String message) {
		super(message);
	}

	/**
	 * The cause must not be null, since its message is read to become this exception's message.
	 */
	public ApiException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * True when the call failed to reach the server: the connect text, or a connection or I/O failure as cause.
	 */
	public boolean isConnectionError() {
		// Only the direct cause is tested. ConnectionException counts because it extends
		// IOException, but an IOException wrapped one level deeper does not.
		return connectExceptionText.equals(getMessage()) || getCause() instanceof java.io.IOException;
	}
}
