/*
 * JsonFileStore for notifications: Message items and a MessageCounter header, kept under the
 * "notifications" directory and written through the same JSON controller. The singleton has no
 * context until init is called on it, and saveItem needs Message to implement StoredItem.
 */
package unnamed;

/**
 * Clase para controlar las notificaciones de una aplicación. Class to control the Notifications of an Application.
 * 
 * 
 */
public final class NotificationStore extends JsonFileStore<MessageCounter, Message> {

	private static NotificationStore instance;

	private NotificationStore() {}

	public static NotificationStore getInstance() {
		if (instance == null) {
			instance = new NotificationStore();
		}
		return instance;
	}

	@Override
	protected final MessageCounter createHeader() {
		// A header that was missing or unreadable starts with all four counts at zero.
		return new MessageCounter(Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	}

	@Override
	protected final Message createItem() {
		return new Message();
	}

	@Override
	protected final String getDirectoryName() {
		return "notifications";
	}

	@Override
	protected final String toHeaderJson(MessageCounter t) throws ApiException {
		return ControllerFactory.createGsonCtrl().toJson(t);
	}

	@Override
	protected final String toJson(Message t) throws ApiException {
		return ControllerFactory.createGsonCtrl().toJson(t);
	}
}
