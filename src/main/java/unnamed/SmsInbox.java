package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Local inbox of SMS messages, kept in the record store and
 * synchronised with the server.
 */
public final class SmsInbox extends Content implements StateListener, DataListener {

	/** Maximum number of items (SMS) allowed in the local cache */
	private static final int maxItems = 10;

	/**
	 * Fixed-capacity store; only slots 0..cacheSize-1 are used, and addItems puts the newest
	 * entries at the front.
	 */
	private static SmsEntry[] cache = new SmsEntry[maxItems];
	private static int cacheSize = 0;
	/**
	 * Next id handed to a new entry. Ids stay stable while positions shift, so deletion can find
	 * an entry by id.
	 */
	private static int sequence  = 0;
	private static int unreadCount   = 0;
	private static int serverTime      = 0;
	private static boolean needsLoad   = true;
	private static boolean dirty    = false;
	private static LookupTable store;
	
	public static void setStore(LookupTable store)
    {
        SmsInbox.store = store;
    }

	/**
	 * Returns the last sync timestamp informed by the server.
	 * @return timestamp
	 */
	public static int getServerTime() {
		// The record store is read lazily, on the first access to any cached value.
		if (needsLoad) {
			loadCache();
		}
		return serverTime;
	}

	/** 
	 * Indicates whether there are messages on the local device 
	 * still unread by the user.
	 * @return <code>true</code> if the system has unread messages.
	 */
	public static final boolean hasUnread() {
		if (needsLoad) {
			loadCache();
		}
		return (unreadCount > 0);
	}

	/**
	 * Returns all the messages present in the in-memory cache.
	 * @return array with messages, or <code>null</code> when empty.
	 */
	private static final SmsEntry[] copyCache() {
		if (needsLoad) {
			loadCache();
		}
		SmsEntry[] items = null;
		synchronized (cache) {
			if (cacheSize > 0) {
				items = new SmsEntry[cacheSize];
				System.arraycopy(cache, 0, items, 0, cacheSize);
			}
		}
		return items;
	}

	/**
	 * Loads the entire message repository to memory
	 */
	private static final void loadCache()
    {
	    int version, length;
	    SmsEntry item;
	    DataInputStream in = null;
	    ByteStream entry = null;
		byte[] block = null;
		byte kind;

		// Both flags are cleared before the store check, so with no store the load is not retried
		// and the inbox stays empty.
		dirty    = false;
		needsLoad = false;

        if (store == null) return;
        
		entry =  store.getEntry("polaris_sms", false);
		if (entry != null) {
    		if (entry.getNumRecords() > 0) {
                // The whole inbox is kept in block 1 of the "polaris_sms" entry.
                block = entry.readBlock(1);
        		in = new DataInputStream(new ByteArrayInputStream(block));
    
    			try {
    				// Version 2 adds the server time and a type and label per item. Version 1
    				// items carry only link, title, read flag and body.
    				version = in.readInt();
					if (version >= 2) {
						serverTime = in.readInt();
					}
    				cacheSize = in.readInt();
    				unreadCount = 0;
    				// Ids count down from the advanced sequence. With sequence 0 and 3 stored
    				// items, sequence becomes 3 and the items get ids 2, 1, 0.
    				length = sequence += cacheSize;
    				for (int i = 0; i < cacheSize; i++) {
    					item = new SmsEntry();
    					item.id = --length;
						if (version >= 2) {
							item.type  = in.readByte();
							item.label = in.readUTF();
							item.link  = in.readUTF();
						} else {
							item.type  = 0;
							item.label = "";
							item.link  = in.readUTF();
						}
						item.title = in.readUTF();
						item.read  = in.readBoolean();
						if (!item.read) {
							unreadCount++;
						}
						kind = in.readByte();
						// The kind byte picks the body class: 15 is PoiItem, and
						// any other code is passed to LinkElement.
						if (kind == 13) {
							item.body = new LinkElement(kind);
						} else if (kind == 15) {
							item.body = new PoiItem();
						} else {
							item.body = new LinkElement(kind);
						}
						item.body.readFrom(in, true, 1);
						// Version 1 stored no label, so for text bodies it is taken from the
						// caption; other bodies get an empty one, which the save can write.
						if ((version < 2) && (kind == 13)) {
							item.label = item.body.title;
						}
						cache[i] = item;
    				}
    				in.close();
    			} catch (Exception e) {
    				// restart
    				cache = new SmsEntry[maxItems];
    				// Any read error drops everything loaded so far, leaving an empty inbox with
    				// counters at zero.
    				cacheSize  = 0;
    				sequence   = 0;
    				unreadCount= 0;
					serverTime = 0;
    			}
            }
            entry.release();
		}
	}

	/**
	 * Stores the local message cache on the RMS.
	 * @return <code>true</code> when there were unsaved changes and they were stored.
	 */
	public static boolean saveCache()
    {
	    int length, result = -2;
	    SmsEntry item;
	    DataOutputStream out;
	    ByteStream entry;
		ByteArrayOutputStream bufOut;

		// The flag is cleared before writing and set again when the write fails, so the next save
		// stores the changes.
		if (!dirty) return false;
		dirty = false;
        if ((entry =  store.getEntry("polaris_sms", true)) != null) {
			bufOut = new ByteArrayOutputStream();
	        out = new DataOutputStream(bufOut);

			try {
				synchronized (cache) {
					// Always writes the version 2 layout, so a version 1 record is upgraded on the
					// next save. Field order must match the version 2 branch of loadCache.
					out.writeInt(2);
					out.writeInt(serverTime);
					length = cacheSize;
					out.writeInt(length);
					for (int i = 0; i < length; i++) {
						item = cache[i];
						out.writeByte(item.type);
						out.writeUTF(item.label);
						out.writeUTF(item.link);
						out.writeUTF(item.title);
						out.writeBoolean(item.read);
						item.body.writeTo(out, true);
					}					
				}
				bufOut.flush();
				// A null block 1 means nothing has been stored yet, so the new and existing cases
				// take different calls.
				if (null == entry.readBlock(1)) {
					result = entry.addRecord(bufOut.toByteArray(), 0, bufOut.size());
				} else {
					result = entry.setRecord(1, bufOut.toByteArray(), 0, bufOut.size());
				}
				out.close();
				entry.release();
			} catch(Exception e) {
			}
		}
		// No entry, a failed serialization or a failed write keeps the changes unsaved.
		if (result != 0) dirty = true;
		return result == 0;
	}

	private RouteView listener;
	private SmsEntry[] items;
	/**
	 * Holds an id, not an index, because positions may shift before the deletion is confirmed. -1
	 * means no deletion is pending.
	 */
	private int pendingId = -1;
	private boolean pendingOpen = false;

	public SmsInbox(int id, GameContext context) {
		super(702, context);
		listener = null;
	}

	/** 
	 * Sets the component that receives forwarded messages
	 * @param s component
	 */
	public final void setListener(RouteView s) {
		// Makes the SMS page open once, either when sync data arrives or when the page is shown.
		pendingOpen = true;
		listener = s;
		requestSync(true);
	}

	/**
	 * Displays an SMS message to the user, which is specified by the index.
	 * @param index the message to be opened
	 */
	public final void openItem(int index) {
		// Indexes refer to the snapshot from loadItems, which must have run before this call.
		final SmsEntry item = items[index]; 	
		super.navigator.display(item.body, item.title, item.body.getIcon(true), item.label, null, null);
		markRead(index);
	}

	/** 
	 * Returns the SMS entry at the given index of the loaded list
	 * @return the entry, or <code>null</code> if no list is loaded
 	 */
	public final SmsEntry getItem(int index) {
		SmsEntry item = null;
		if (items != null) {
			item = items[index];
		}
		return item;
	}

	/**
	 * Obtains the complete list of SMS stored in the phone
	 * @return the list of SMS entries
	 */
	public final SmsEntry[] loadItems() {
		items = copyCache();
		return items;
	}

	/**
	 * Forwards a message to the listener
	 * @param index the item to forward
	 */
	public final void forwardItem(int index) {
		if (listener == null) {
			// No listener: reply instead
			replyToItem(index);
		} else {
			// Forward to the listener
			DisplayItem content = items[index].body;
			Selection.select(content);
			listener.addItem(content);
			markRead(index);
		}
	}

	/** 
	 * Replies to an SMS 
	 * @param index current SMS
	 */
	public final void replyToItem(int index) {
		DisplayItem item = loadItems()[index].body;
		((Engine)super.navigator).sendReply(item);
		markRead(index);
	}

	/**
	 * Displays the content of a SMS to the user
	 * @param index the item to show
	 */
	public final void showItem(int index) {
		DisplayItem content = items[index].body;
		((Engine)super.navigator).openWith(content, 702);
		markRead(index);
	}

	/** 
	 * Passes the content of a message to the engine's delete action
	 * @param index the selected message
	 */
	public final void deleteItem(int index) {
		DisplayItem item = items[index].body;
		((Engine)super.navigator).deleteEntry(item);
		markRead(index);
	}

	/**
	 * Copies a SMS/Short Text Message
	 * @param index the entry that will be copied
	 */
	public final void copyItem(int index) {
		final SmsEntry item = items[index];
		((Engine)super.navigator).sendItem(item.title, item.label, item.body);
		markRead(index);
	}

	/**
	 * Opens a URL referenced inside a sms
	 * @param index the message to open link from
	 */
	public final void openLink(int index) {
		final String link = items[index].link;
		if ((link != null) && (link.length() > 0)) {
			((Engine)super.navigator).openUrl(link);
			markRead(index);
		}
	}

	/**
	 * Asks the user to confirm the deletion of a message
	 */
	public final void confirmDelete(int index) {
		pendingId = items[index].id;
		super.navigator.showText(StringTable.get(68), this);
	}

	/**
	 * Marks a message as 'Read'
	 * @param index the entry that will be marked as read
	 */
	private void markRead(int index) {
		// The snapshot holds references to the cached entries, so this also marks the cached entry
		// as read.
		if (!items[index].read) {
			items[index].read = true;
			unreadCount--;
			dirty     = true;
		}
	}

	public final void onStop() {
	    int i, length;
	    SmsEntry item;
		int id = pendingId;

		// Deletion was confirmed. The entry is found by id because the cache may have changed
		// since confirmDelete.
		synchronized (cache) {
			int target = -1;
			// Lookup the message to be removed
			for (i = 0; i < cacheSize; i++) {
				if ((item = cache[i]).id == id) {
					target = i;
					break;
				}
			}
			// Remove from cache
			if (target >= 0) {
				if (!cache[target].read) {
					unreadCount--;
				}
				length = cacheSize;
				for (i = target + 1; i < length; i++) {
					cache[i - 1] = cache[i];
				}
				cacheSize--;
				// Clears the freed last slot after shifting the later entries left by one.
				cache[cacheSize] = null;
				dirty     = true;
			}
		}
		pendingId = -1;
		((Engine)super.navigator).notifyChange(1);
	}

	public final void onStart() {
		// Deletion not confirmed
		pendingId = -1;
		((Engine)super.navigator).notifyChange(1);
	}

	/**
	 * Requests all updates from the server
	 * @param reset not used
	 */
	public final void requestSync(boolean reset) {
		AppRecord buf = new AppRecord();

		// A single op 2 request carrying the last server time (read from the store first), which
		// is 0 before any sync.
		buf.kinds[buf.entryCount]  = 2;
		buf.values[buf.entryCount] = getServerTime();
		buf.entryCount++;
		((ContentLoader)((Engine)super.navigator).getScreen(652)).startLoad(buf, this, true);
	}

	/**
	 * Inserts new items to the local list of SMS messages;
	 */
	public final void addItems(SmsEntry[] entries) {
	    int i, length, preserve;
	    int max;

		if (needsLoad) {
			loadCache();
		}
		length = entries.length;
		// At most maxItems new entries are taken; any extra entries are ignored.
		if (length > maxItems) length = maxItems;
		// Keeps as many older entries as still fit. Example: cacheSize 8 with 5 new gives preserve
		// 5, so the 3 oldest are dropped and cacheSize becomes 10.
		preserve = (cacheSize + length < maxItems) ? cacheSize : (maxItems - length);
		synchronized (cache) {
			// System.arraycopy handles this overlapping shift as if through a temporary copy.
			System.arraycopy(cache, 0, cache, length, preserve);
			for (i = 0; i < length; i++) {
				cache[i]= entries[i];
				cache[i].id = sequence++;
			}
			cacheSize = preserve + length;
			// Every new entry counts as unread.
			unreadCount = length;
			// Count the unread items among the preserved ones
			max = cacheSize;
			for (i = length; i < max; i++) {
				if (!cache[i].read) {
					unreadCount++;
				}
			}
			dirty     = true;
		}
		((Engine)super.navigator).sync();
	}

	/**
	 * Called when the SMS page is shown
	 * @param link not used
	 */
	public final void onPageShown(String link) {
		if (((ContentLoader)((Engine)super.navigator).getScreen(652)).showProgress) {
			((Engine)super.navigator).showLoading(true);
		}
		if (pendingOpen) {
			((Engine)super.navigator).showScreen(702);
			pendingOpen = false;
		}
	}

	// A failed sync: its text
	public final void fail(String message) {
		super.navigator.showMessage(null, message, 4);
	}

	/**
	 * Receives the messages from the server
	 * @param data received data
	 */
	public final void complete(BinaryRecord data) {
		int i, j;

		// Only type 15 sync messages are handled; others are ignored.
		if (data.getTypeId() == 15) {
			// Add the new messages to the model
			j = ((AppRecord)data).kinds.length;

			if (((ContentLoader)((Engine)super.navigator).getScreen(652)).showProgress) {
				((Engine)super.navigator).showLoading(!pendingOpen);
			}
			for (i = 0; i < j; i ++) {
				if (((AppRecord)data).kinds[i] == 2) {
					if (((AppRecord)data).values != null) {
						// The server time is taken from each op 2 result, so a later one
						// overwrites an earlier one.
						serverTime = ((AppRecord)data).values[i];
					}
					if (((AppRecord)data).objs2 != null) {
					    int k, length;
						length = ((AppRecord)data).objs2.length;
						SmsEntry[] smsEntries = new SmsEntry[length];
						for (k = 0; k < length; k++) {
							SmsEntry newEntry = new SmsEntry();
							newEntry.type  = 1;
							EntryRecord record = ((AppRecord)data).objs2[k];
							newEntry.body  = record.item;
							newEntry.title = record.label;
							newEntry.label = record.title;
							newEntry.read  = false;
							newEntry.link  = "";
							smsEntries[k] = newEntry;
						}
						addItems(smsEntries);
					}
				}
			}
			if (pendingOpen) {
				((Engine)super.navigator).showScreen(702);
				pendingOpen = false;
			}
		}
	}
}
