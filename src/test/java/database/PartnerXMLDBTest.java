/*
 * Exercises the partner store on a fresh scratch file before each test: partners written for a
 * followee read back in their order, an unknown followee gives an empty list, and refreshIndex
 * merges health changes into the stored lists.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import application.Users;
import toolbox.UTPair;

public class PartnerXMLDBTest {
	private String path;
	private PartnerXMLDB db;

	@Before
	public void setUp() {
		String dir = Users.scratch("partner");
		path = dir + "/partner.xml";
		db = new PartnerXMLDB(dir, path, "partner");
	}

	@Test
	public void partnersAreReadBackAsWritten() {
		db.initWrite(new String[] { "p1", "p2" }, "f");
		assertEquals(Arrays.asList("p1", "p2"), db.getPartners("f"));
		assertTrue(db.getPartners("g").isEmpty());
	}

	@Test
	public void refreshIndexMergesHitsSortsByHealthAndDropsNegativeOnes() throws Exception {
		db.initWrite(new String[] { "p1", "p2", "p3" }, "f");
		HashMap<String, UTPair> hits = new HashMap<String, UTPair>();
		hits.put("p1", new UTPair("p1", 0, -20));
		hits.put("p2", new UTPair("p2", 0, 5));
		hits.put("p4", new UTPair("p4", 0, 7));
		hits.put("p5", new UTPair("p5", 0, -1));
		HashMap<String, HashMap<String, UTPair>> indice = new HashMap<String, HashMap<String, UTPair>>();
		indice.put("f", hits);
		db.refreshIndex(indice);
		// initWrite gives each partner 15; p1 falls to -5 and the new p5 enters at -1, both
		// dropped; p2 rises to 20, p3 keeps 15 and the new p4 enters at 7, so by descending health
		// the order is p2, p3, p4.
		assertEquals(Arrays.asList("p2", "p3", "p4"), db.getPartners("f"));
		assertTrue(Users.read(path).contains("<healthList>20#15#7#</healthList>"));
	}
}
