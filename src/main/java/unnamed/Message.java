/*
 * Notification stored through NotificationStore, where getFolderName is its type and getFileId is
 * its zero-padded id. compareTo puts higher ids first, equals compares content, and the is-methods
 * classify a message by type. delete removes the stored copy before recounting the store's header.
 */
package unnamed;

import java.io.Serializable;
import java.util.Calendar;

public class Message implements Serializable, Comparable, StoredItem {

	// Variables miembro
	private static final long serialVersionUID = 1L;
	/**
	 * Key for storage, ordering and file name.
	 */
	protected Long messageId;
	protected Long parentId;
	protected Long size;
	protected Long priority;
	/**
	 * Serves both as the storage folder and as the category tested by isInbox and the other
	 * is-methods.
	 */
	protected String type;
	protected String title;
	protected String body;
	protected Calendar sentDate;
	protected Calendar readDate;
	protected Calendar expiryDate;
	/**
	 * Counted by MessageCounter.refresh but not compared by equals.
	 */
	protected boolean read;
	
	//Getters/Setters

	public final Long getMessageId() {
		return messageId;
	}

	public final void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setRead(boolean read) {
		this.read = read;
	}

	public final Long getParentId() {
		return parentId;
	}

	public final void setParentId(Long parentId) {
		this.parentId = parentId;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}

	public final Long getSize() {
		return size;
	}

	public final void setSize(Long size) {
		this.size = size;
	}

	public final void setBody(String body) {
		this.body = body;
	}
	/**
	 * Compare two notifications/messages according to their ids.
	 * Higher ids come first; messages without id go last.
	 */
	@Override
	public int compareTo(Object other) {
		// An argument that is not a Message throws ClassCastException.
		Message message = (Message)other;
		if ((message != null) && (message.messageId != null)) {
			// Example: this id 5 and other id 9 give 9.compareTo(5), which is positive, so this
			// sorts after and 9 comes first.
			if (messageId == null) return 1;
			else return message.messageId.compareTo(messageId);
		} else return -1;
	}

	public final String getType() {
		return type;
	}
	public final String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		else if (!(obj instanceof Message)) return false;

		Message oMessage = (Message)obj;
		// Each field matches when both are null or equals holds; the read flag is left out, so
		// read and unread copies are equal.
		if ((messageId == null)?(oMessage.messageId != null):!messageId.equals(oMessage.messageId)) return false;
		if ((parentId == null)?(oMessage.parentId != null):!parentId.equals(oMessage.parentId)) return false;
		if ((size == null)?(oMessage.size != null):!size.equals(oMessage.size)) return false;
		if ((priority == null)?(oMessage.priority != null):!priority.equals(oMessage.priority)) return false;
		if ((type == null)?(oMessage.type != null):!type.equals(oMessage.type)) return false;
		if ((title == null)?(oMessage.title != null):!title.equals(oMessage.title)) return false;
		if ((body == null)?(oMessage.body != null):!body.equals(oMessage.body)) return false;
		if ((sentDate == null)?(oMessage.sentDate != null):!sentDate.equals(oMessage.sentDate)) return false;
		if ((readDate == null)?(oMessage.readDate != null):!readDate.equals(oMessage.readDate)) return false;
		if ((expiryDate == null)?(oMessage.expiryDate != null):!expiryDate.equals(oMessage.expiryDate)) return false;

		return true;
	}

	public final String getBody() {
		return body;
	}

	@Override
	public final String getFileId() {
		// Zero-padded to at least 11 digits, so 42 gives "00000000042"; longer ids print in full.
		return String.format("%011d", messageId);
	}

	@Override
	public final String getFolderName() {
		return type;
	}
	
	public final boolean isRead() {
		return read;
	}
	/** 
	 * Borra el mensaje actual mediante deleteItem y actualiza la cabecera.
	 * @throws ApiException
	 */
	public final void delete() throws ApiException {
		// The item must be deleted before the counter is refreshed, or the recount would still
		// include it.
		NotificationStore.getInstance().deleteItem(type, messageId);
		//Update header after deleting
		NotificationStore.getInstance().loadHeader().refresh();
	}
	public final boolean isInbox() {
		// The literal goes first, so a null type gives false rather than throwing.
		return "INBOX".equals(type);
	}
	public final boolean isBroadcast() {
		return "BROADCAST".equals(type);
	}
	public final boolean isSystem() {
		return "SYSTEM".equals(type);
	}
	public final boolean isPreact() {
		return "PREACT".equals(type);
	}
}
