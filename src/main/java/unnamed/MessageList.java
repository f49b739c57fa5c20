package unnamed;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message> {

	private static final long serialVersionUID = 1L;
	/**
	 * Recupera cada mensaje; si falla la recuperación, lo vuelve a guardar.
	 * @throws ApiException
	 */
	public final void sendAll() throws ApiException {
		// A failed restore falls back to saving the message. An exception from saveItem stops the
		// loop.
		for (Message message : this) {
			try {
				NotificationStore.getInstance().loadItem(message.getType(), message.messageId);
			} catch (ApiException e) {
				NotificationStore.getInstance().saveItem(message);
			}
		}
	}
}
