/*
 * Message count header kept by NotificationStore. refresh recounts total and read messages across
 * four folders and saves the header back; the getters substitute -1 for missing ids and 0 for
 * missing counts.
 */
package unnamed;

public class MessageCounter {

	public Integer lastSeen;
	public Integer newestId;
	public Integer maxId;
	public Integer minId;
	public Integer version;
	public Integer readCount;
	public Integer total;
	
	public MessageCounter() {		
	}
	
	public MessageCounter(Integer newestId, Integer maxId, Integer minId, Integer version) {
		this.newestId = newestId;
		this.maxId = maxId;
		this.minId = minId;
		this.version = version;
		// Unlike the no-arg constructor, which leaves every field null, this one starts both
		// counts at zero.
		this.readCount = 0;
		this.total = 0;
	}
	
	public final void refresh() {
		Integer total = 0;
		Integer readCount = 0;
		//Get /broadcast, /learning, /preact & /inbox folders content
		MessageList list = new MessageList();
		// Only BROADCAST, LEARNING, PREACT and INBOX are counted. An exception from any loadAll
		// skips the loop, so zeros are saved.
		try {
			list.addAll(NotificationStore.getInstance().loadAll("BROADCAST"));
			list.addAll(NotificationStore.getInstance().loadAll("LEARNING"));
			list.addAll(NotificationStore.getInstance().loadAll("PREACT"));
			list.addAll(NotificationStore.getInstance().loadAll("INBOX"));
			for (Message message : list) {
				total++;
				//Count number of read messages 
				if (message.isRead()) readCount++;
			}			
		} catch (Exception ex) {};
		this.total = total;
		this.readCount = readCount;
		NotificationStore.getInstance().saveHeader(this);
	}
	public final Integer getNewestId() {
		return (this.newestId != null)? this.newestId:-1;
		}
	public final Integer getMinId() {
		return (this.minId != null)? this.minId:-1;
	}
	public final Integer getReadCount() {
		return (this.readCount != null)? this.readCount:0;
	}
	public final Integer getTotal() {
		return (this.total != null)? this.total:0;
	}
}
