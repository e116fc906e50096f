package toolbox;

import database.PartnerXMLDB;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PartnerMap records message passing trusts between myself and my followers.
 * 
 */
public class PartnerMap {

	/** public final static variables */

	public final static int FOR_SEND = 1;
	public final static int FOR_FWRD = 2;

	/**
	 * monitorPartner flushes the forwarding index once it holds this many followee ids; the number
	 * of partners under each followee does not count.
	 */
	public final static int WRITE_MARK = 5;

	/** public global variables */

	/**
	 * This is partner indice for cuckoo send *
	 */
	public HashMap<String, HashMap<String, UTPair>> partnerIndice4Send;
	
	/**
	 * This is partner indice for cuckoo FORWARD
	 */
	public HashMap<String, HashMap<String, UTPair>> partnerIndice4Fwrd;

	/**
	 * local xml database disk storage interface.
	 */
	PartnerXMLDB partnerXMLDB;

	public PartnerMap(PartnerXMLDB db) {
		partnerIndice4Send = new HashMap<String, HashMap<String, UTPair>>();
		partnerIndice4Fwrd = new HashMap<String, HashMap<String, UTPair>>();
		partnerXMLDB = db;
	}

	public List<String> getPartners(String id) {
		return partnerXMLDB.getPartners(id);
	}

	/**
	 * Raises the forwarding health of a partner and writes the forwarding
	 * index back to disk once it holds enough followees.
	 * 
	 * @param fid
	 * @param pid
	 */
	public void monitorPartner(String fid, String pid) {
		// temporarily all for forwarding
		updateHealth(fid, pid, FOR_FWRD, HealthIndex.INCR_BLOOD);

		// After writeBack the index is empty, so the count starts again from zero.
		if (partnerIndice4Fwrd.keySet().size() >= WRITE_MARK)
			writeBack(FOR_FWRD);
	}

	public void increaseHealth(String fid, String pid) {
		updateHealth(fid, pid, FOR_SEND, HealthIndex.INCR_BLOOD);
	}

	public void decreaseHealth(String fid, String pid) {
		updateHealth(fid, pid, FOR_SEND, HealthIndex.DECR_BLOOD);
	}

	/**
	 * forWhat must be FOR_SEND or FOR_FWRD; any other value leaves hmap null and the lookup below
	 * throws NullPointerException.
	 */
	private void updateHealth(String fid, String pid, int forWhat, int INoDR) {
		HashMap<String, HashMap<String, UTPair>> hmap = null;
		// select index according to different needs
		if (forWhat == FOR_SEND) {
			hmap = partnerIndice4Send;
		} else if (forWhat == FOR_FWRD) {
			hmap = partnerIndice4Fwrd;
		}

		HashMap<String, UTPair> pairs = hmap.get(fid);

		if (pairs == null) { // pair does not exist at all, add a new pair
			HashMap<String, UTPair> map = new HashMap<String, UTPair>();
			// A new pair starts with time 0 and health equal to the delta, so a first decrease
			// gives -1 and a first increase gives 2.
			map.put(pid, new UTPair(pid, 0, INoDR));
			hmap.put(fid, map);

		} else { // key exists

			UTPair utp = pairs.get(pid);
			if (utp == null) { // id does not exist, add this id
				pairs.put(pid, new UTPair(pid, 0, INoDR));

			} else { // id already exists, update it
				// Pairs are changed in place; three monitorPartner calls for the same followee and
				// partner give health 6 if no write-back clears the index in between.
				utp.health += INoDR;
			}

		}
	}

	/* write back hashMap to disk for memory free */
	public void writeBack(int forWhat) {
		// Any other forWhat writes nothing and keeps both indices.
		if (forWhat == FOR_SEND) {
			partnerXMLDB.refreshIndex(partnerIndice4Send);
			partnerIndice4Send.clear();
		} else if (forWhat == FOR_FWRD) {
			partnerXMLDB.refreshIndex(partnerIndice4Fwrd);
			partnerIndice4Fwrd.clear();
		}
	}

	public void printIndice(int forWhat) {
		HashMap<String, HashMap<String, UTPair>> hmap = null;
		// select index according to different needs
		if (forWhat == FOR_SEND) {
			hmap = partnerIndice4Send;
		} else if (forWhat == FOR_FWRD) {
			hmap = partnerIndice4Fwrd;
		}

		Set<String> set = hmap.keySet();
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String fid = iterator.next();
			System.out.println("followeeId [" + fid + "] -- ");
			HashMap<String, UTPair> map = hmap.get(fid);
			Set<String> fset = map.keySet();
			Iterator<String> iter = fset.iterator();
			while (iter.hasNext()) {
				String uid = iter.next();
				UTPair pair = map.get(uid);
				System.out.print("<" + pair.userId + ", " + pair.health + "> ");
			}
		}
	}
}
