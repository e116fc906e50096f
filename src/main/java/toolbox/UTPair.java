package toolbox;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Fields are public and mutable; PartnerMap adjusts health in place. toString gives "u1 0 2" for
 * user u1, time 0, health 2.
 */
public class UTPair {
	/* user id */
	public String userId;
	
	/* time 
	 * for last sending or receiving message to ...*/
	public long time;
	
	/* health index: similar to blood, used for identify possible
	 * deserted nodes */
	public int health;
	
	public UTPair(String u, long t, int h) {
		this.userId = u;
		this.time = t;
		this.health = h;
	}
	
	public String toString() {
		return userId + " " + time + " " + health;
	}
	
	public void print() {
		System.out.println("**" + userId + " " + time + " " + health);
	}
	
	public static void printUTPairList(LinkedList<UTPair> ll) {
		for (Iterator<UTPair> iterator = ll.iterator(); iterator.hasNext();) {
			iterator.next().print();
		}
	}
}
