/*
 * Keeps an in-memory map of per-user health changes that is flushed to a profile database.
 * Increase and decrease add INCR_BLOOD or DECR_BLOOD to a user's entry, under the object's lock.
 * writeBack hands the map to ProfileXMLDB.refreshHealthIndex and then empties it, so entries count
 * only the changes made since the last flush.
 */
package toolbox;

import database.ProfileXMLDB;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HealthIndex {
	
	
	/* initial blood/health index */
	public final static int INIT_BLOOD = 15;
	
	/* extra scores for targeted highly frequency buddy */
	public final static int INCR_BLOOD = 2;
	public final static int DECR_BLOOD = -1;
	
	/* disk storage the health indices are written back to */
	private ProfileXMLDB profileXMLDB;
	private HashMap<String, Integer> healthIndice;
	
	
	
	
	public HealthIndex(ProfileXMLDB xmldb) {
		healthIndice = new HashMap<String, Integer>();		
		this.profileXMLDB = xmldb;
	}
	
	public synchronized void increaseHealthIndex(String userId) {
		// A missing user starts at the step value itself rather than INIT_BLOOD; for example, two
		// increases then one decrease give 2, 4, then 3.
		Integer hi = healthIndice.remove(userId);
		if(hi == null) {
			healthIndice.put(userId, INCR_BLOOD);
		} else {
			hi = hi + INCR_BLOOD;
			healthIndice.put(userId, hi);
		}
	}
	
	public synchronized void decreaseHealthIndex(String userId) {
		Integer hi = healthIndice.remove(userId);
		
		if(hi == null) {
			healthIndice.put(userId, DECR_BLOOD);
		} else {
			hi = hi + DECR_BLOOD;
			healthIndice.put(userId, hi);
		}
				
	}
	
	public void printHeathIndice() {
		Set<String> keyset = healthIndice.keySet();
		Iterator<String> keyIter = keyset.iterator();
		while(keyIter.hasNext()) {
			String key = keyIter.next();
			int health = healthIndice.get(key);
			System.out.println("key: " + key + ", health: " + health);
		}
	}
	
	public void deleteHealthIndex(String userId) {
		healthIndice.remove(userId);
	}
	
	/* write back hashMap to disk for memory free */
	public synchronized void writeBack() {
		// The refresh must come before the clear, or the database would receive an empty map.
		profileXMLDB.refreshHealthIndex(healthIndice);
		healthIndice.clear();
	}
	
	
	public static void main(String[] args) {
		final String dir = "xml/0x113601";
		ProfileXMLDB pdb = new ProfileXMLDB(dir, dir + "/followerprofile.xml",
				"followerprofile");
		pdb.xmlParsePrint();
	}
	
	
}
