package toolbox;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Fix Length Queue.
 * Oldest removed after the length limit is exceeded.
 *
 */
public class FixLengthQueue {
	/* queue max length */
	private int length;
	
	/* the ring queue */
	private LinkedList<String> queue;
	
	
	public FixLengthQueue(int l) {
		length = l;
		queue = new LinkedList<String>();
	}
	
	/**
	 * A full queue drops its oldest id before appending. With a length of zero, removeFirst on the
	 * empty list throws NoSuchElementException.
	 */
	public synchronized void add2queue(String id) {		
		if ( queue.size() < this.length) { 
			/* if free room exists */
			queue.addLast(id);
		} else if ( queue.size() == this.length ) {
			/* if length is full, remove firsts */
			queue.removeFirst();
			/* the add the newest one */
			queue.addLast(id);				
		} else {
			System.out.println("ERROR! the length of Queue is outbounded!");
		}			
	}
	
	public synchronized void clearQueue() {
		queue.clear();
	}
	
	/**
	 * Returns a copy of the list, taken under the lock that add2queue holds.
	 */
	public synchronized LinkedList<String> getIds() {
		return new LinkedList<String>(queue);
	}
	
	public synchronized void printQueue() {		
		Iterator<String> iterator = queue.iterator();		
		while(iterator.hasNext())
			System.out.print(iterator.next() + " ");
	}
}
