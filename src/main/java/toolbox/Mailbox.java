package toolbox;

import java.util.HashMap;
import java.util.LinkedList;

import message.CuckooMsg;

public class Mailbox {
	private HashMap<String, LinkedList<CuckooMsg>> mailbox;
	
	public Mailbox() {
		this.mailbox = new HashMap<String, LinkedList<CuckooMsg>>();
	}
	
	/**
	 * Messages for each id keep their arrival order.
	 */
	public void add2mailbox(String id, CuckooMsg cmsg) {
		LinkedList<CuckooMsg> alist = mailbox.get(id);
		if( alist == null) {
			/* new first queued msg of this userId */
			alist = new LinkedList<CuckooMsg>();
			alist.add(cmsg);
			mailbox.put(id, alist);
		} else {
			alist.add(cmsg);
		}
	}
	/**
	 * Get the LinkedList of CuckooMsg queued in the mail box
	 * of a certain target user, or null if nothing has been
	 * queued for that user.
	 * @param uid: target user id
	 * @return the queued messages, or null
	 */
	public LinkedList<CuckooMsg> getQueuedCuckooMsgs(String uid) {
		// Returns the live list, not a copy; appends made later through add2mailbox show up in it.
		return mailbox.get(uid);
	}
	
	/**
	 * Lists already returned by getQueuedCuckooMsgs keep their messages; only the map entries are
	 * dropped.
	 */
	public void clearMailBox() {
		mailbox.clear();
	}
}
