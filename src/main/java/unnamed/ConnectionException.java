/*
 * Checked IOException, so ApiException.isConnectionError accepts it as a cause and
 * PreactivationTask treats it as a communication failure.
 */
package unnamed;

import java.io.IOException;

/**
 * Fallo al conectar con el servidor. The remote call could not reach the server.
 */
public class ConnectionException extends IOException {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
