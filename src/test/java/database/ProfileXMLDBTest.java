/*
 * Runs the profile store against a followee file in a fresh scratch folder, adding profiles with
 * or without a follower file. lines writes a file of n numbered lines, used both as a follower
 * list whose length is the follower count and as the input that buildPartners samples from.
 */
package database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import application.Profile;
import application.Users;

public class ProfileXMLDBTest {
	private String dir;
	private ProfileXMLDB db;

	@Before
	public void setUp() {
		dir = Users.scratch("profile");
		db = new ProfileXMLDB(dir, dir + "/followeeprofile.xml", "followeeprofile");
	}

	private void add(String id) {
		db.addProfile(new Profile(id, "name" + id, "l", "w", "b"), null);
	}

	private String lines(String name, int n) throws Exception {
		PrintWriter w = new PrintWriter(dir + "/" + name);
		for (int i = 0; i < n; i++)
			w.println(i);
		w.close();
		return dir + "/" + name;
	}

	@Test
	public void addProfileKeepsTheFirstEntryOfAnId() {
		db.addProfile(new Profile("1", "first", "l", "w", "b"), null);
		db.addProfile(new Profile("1", "second", "l", "w", "b"), null);
		assertEquals("first", db.getNameFromId("1"));
		assertEquals(1, db.getNumOfEntries());
	}

	@Test
	public void bioIsInfluentialFrom680Followers() throws Exception {
		// 680 lines make big influential while 679 leave small out; own has no follower file, but
		// its bio "g" is enough.
		db.addProfile(new Profile("big", "n", "l", "w", "x"), lines("big_follower", 680));
		db.addProfile(new Profile("small", "n", "l", "w", "x"), lines("small_follower", 679));
		db.addProfile(new Profile("own", "n", "l", "w", "g"), null);
		assertEquals(Arrays.asList("big", "own"), db.getInfluentialUserIds());
	}

	@Test
	public void anEmptyBioDoesNotEndTheInfluentialScan() {
		// quiet's empty bio must be passed over, with the scan going on to own.
		db.addProfile(new Profile("quiet", "n", "l", "w", ""), null);
		db.addProfile(new Profile("own", "n", "l", "w", "g"), null);
		assertEquals(Arrays.asList("own"), db.getInfluentialUserIds());
	}

	@Test
	public void fieldsWithAnEntityAreReadWhole() {
		// Every field holds a '&', which the XML stores as an entity; the reads must return each
		// whole text, and the entry added after it must still be listed.
		db.addProfile(new Profile("amp", "Tom & Jerry", "A&B", "a.com/?x=1&y=2", "g"), null);
		add("b");
		assertEquals(Arrays.asList("amp", "b"), db.getHealthyUserIds());
		assertEquals(Arrays.asList("amp"), db.getInfluentialUserIds());
		assertEquals("Tom & Jerry a.com/?x=1&y=2 g", db.getProfile("amp").getUserName() + " "
				+ db.getProfile("amp").getWeb() + " " + db.getProfile("amp").getBio());
	}

	@Test
	public void healthDeltasAreAddedAndUsersAtOrBelowZeroAreNotHealthy() {
		for (String id : new String[] { "a", "b", "c", "d" })
			add(id);
		HashMap<String, Integer> deltas = new HashMap<String, Integer>();
		// From the starting 15, a drops to 0 and d to -1, so neither is healthy; b rises to 17,
		// and c, with no delta, keeps 15.
		deltas.put("a", -15);
		deltas.put("b", 2);
		deltas.put("d", -16);
		db.refreshHealthIndex(deltas);
		assertEquals(Arrays.asList("b", "c"), db.getHealthyUserIds());
		assertEquals(17, db.getUTPair("b").health);
	}

	@Test
	public void lastTimeIsMinusOneForAMissingId() {
		add("a");
		assertEquals(-1L, db.getLastTime("x"));
		db.updateTime("a", 42);
		assertEquals(42L, db.getLastTime("a"));
	}

	@Test
	public void buildPartnersSkipsTheExcludedIdWithoutDuplicates() throws Exception {
		String file = lines("followers", 10);
		for (int k = 0; k < 20; k++) {
			List<String> some = Arrays.asList(ProfileXMLDB.buildPartners(file, "3", 4));
			assertEquals(4, new HashSet<String>(some).size());
			assertFalse(some.contains("3"));
		}
		assertArrayEquals(new String[] { "0", "1", "2", "4", "5", "6", "7", "8", "9" },
				ProfileXMLDB.buildPartners(file, "3", 20));
	}
}
