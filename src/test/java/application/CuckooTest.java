/*
 * Each test prepares users' folders under xml/, starts their nodes on fixed loopback ports through
 * the shared Users helper, triggers one Cuckoo job and then polls the files the job writes until
 * the expected text appears or ten seconds pass. Results are read from the XML stores and from
 * each node's traffic log, whose '#'-separated entries are matched here as substrings. Health
 * checks come after the node has quit. The @After hook quits every node a test started.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import database.GossipAnalysisXMLDB;
import database.PartnerXMLDB;
import database.ProfileXMLDB;
import database.StatusXMLDB;

import org.junit.After;
import org.junit.Test;

/**
 * Cuckoo's jobs, through nodes joined on loopback.
 */
public class CuckooTest {
	private Users users = new Users();

	@After
	public void tearDown() {
		users.quitAll();
	}

	@Test
	public void followReachesTheFolloweeAndAMissingOneIsAnsweredByTheClosestNode() throws Exception {
		// 3004 belongs to no started node, so the follow request for it ends at the node with the
		// closest id; the log check below expects that to be 3003.
		String a = "1001", b = "2002", c = "3003", missing = "3004";
		for (String u : new String[] { a, b, c })
			Users.prepare(u, "d");
		Cuckoo ca = users.start(a, 21001);
		users.start(b, 21002);
		users.start(c, 21003);

		ca.follow(b);
		assertTrue(Users.await(() -> Users.text("xml/" + b + "/followerprofile.xml").contains("userId=\"" + a + "\"")));
		assertTrue(Users.await(() -> new File("xml/" + b + "/followerHandleDir/" + a).exists()));
		// Kept to show later that the request for the missing user leaves b's follower file
		// untouched.
		String followersOfB = Users.read("xml/" + b + "/followerprofile.xml");

		ca.follow(missing);
		// c's log must hold an outgoing type-6 entry from c to a, the answer to the follow of the
		// missing user.
		assertTrue(Users.await(() -> Users.text("xml/" + c + "/trafficanalysis.dat").contains("#6#p#o#" + c + "#" + a + "#")));
		assertEquals(followersOfB, Users.read("xml/" + b + "/followerprofile.xml"));
	}

	private static int health(String uid, String followerId) {
		String d = "xml/" + uid;
		// Opens a fresh store on the follower file at each call, so it reads what the node last
		// wrote.
		return new ProfileXMLDB(d, d + "/followerprofile.xml", "followerprofile").getUTPair(followerId).health;
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so the piece count minus one is the number of
		// matches: "a#b#a" split on "a" gives three pieces, hence 2. The part is a regex, which
		// lets a caller match \d+.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void followRecordsTheFolloweeOnce() throws Exception {
		String a = "1101", b = "1202";
		Users.prepare(a, "d");
		Users.prepare(b, "d");
		Cuckoo ca = users.start(a, 21101);
		users.start(b, 21102);

		ca.follow(b);
		assertTrue(Users.await(() -> Users.text("xml/" + a + "/followeeprofile.xml").contains("userId=\"" + b + "\"")));
		// b's id is now in a's Bloom filter; after the second follow the log must still hold
		// exactly one outgoing type-4 entry from a to b.
		assertTrue(ca.getBloomFilter().check(b.getBytes()));
		ca.follow(b);
		assertEquals(1, count(Users.read("xml/" + a + "/trafficanalysis.dat"), "#4#p#o#" + a + "#" + b + "#"));
	}

	@Test
	public void directWriteReachesAFollowerThroughAHandleLookup() throws Exception {
		String x = "1301", y = "1402";
		Users.prepare(x, "d");
		Users.prepare(y, "d");
		// The profiles are linked directly, without a follow, so x has no stored handle for y and
		// the write has to look one up.
		Users.link(x, "follower", y, "d");
		Users.link(y, "followee", x, "d");
		Cuckoo cx = users.start(x, 21301);
		users.start(y, 21302);

		cx.write("hello direct");
		assertTrue(Users.await(() -> Users.text("xml/" + y + "/followeestatus.xml").contains("hello direct")));
		assertTrue(Users.read("xml/" + x + "/mystatus.xml").contains("hello direct"));
		// Starting health is 15 (see ProfileXMLDBTest), so the expected 17 is one increase of 2
		// for the delivered status; the pause lets the delivery settle before quit.
		Thread.sleep(200);
		cx.quit();
		assertEquals(17, health(x, y));
	}

	@Test
	public void gossipReachesGreetedFollowersAndTheirPartnersOnce() throws Exception {
		String g = "1501", f1 = "1602", f2 = "1603", p = "1604";
		// g gets the bio "g" and its followers record it with bio "g", the value the influential
		// check in ProfileXMLDBTest counts, unlike "d".
		Users.prepare(g, "g");
		for (String f : new String[] { f1, f2, p }) {
			Users.prepare(f, "d");
			Users.link(g, "follower", f, "d");
			Users.link(f, "followee", g, "g");
		}
		String d = "xml/" + f1;
		// f1 gets p and f2 as partners for followee g, so p, which never greets g, can only get
		// the status through f1.
		new PartnerXMLDB(d, d + "/partner.xml", "partner").initWrite(new String[] { p, f2 }, g);
		Cuckoo cg = users.start(g, 21501);
		Cuckoo c1 = users.start(f1, 21502);
		Cuckoo c2 = users.start(f2, 21503);
		users.start(p, 21504);
		// Only f1 and f2 greet g, so g stores handles for those two alone and its sent count below
		// is 2.
		c1.sayHello();
		c2.sayHello();
		assertTrue(Users.await(() -> new File("xml/" + g + "/followerHandleDir/" + f1).exists()
				&& new File("xml/" + g + "/followerHandleDir/" + f2).exists()));
		Thread.sleep(200);

		cg.setGossipOrNot(true);
		cg.write("hello gossip");
		assertTrue(Users.await(() -> Users.text("xml/" + p + "/followeestatus.xml").contains("hello gossip")));
		// f2 gets the status from g and from its partner f1, in either order; the later copy is redundant
		assertTrue(Users.await(() -> count(Users.text("xml/" + f2 + "/trafficanalysis.dat"), "#23#p#i#\\d+#" + f2 + "#r#") == 1));
		// Apart from the one redundant receipt in its log, f2's status store must hold the text
		// once.
		assertEquals(1, count(Users.read("xml/" + f2 + "/followeestatus.xml"), "hello gossip"));
		// The status just written is g's only status, at index 0; its gossip counters are read
		// from g's store.
		String id = cg.getMyStatus()[0].getStatusId();
		String dg = "xml/" + g;
		assertEquals(2, new GossipAnalysisXMLDB(dg, dg + "/gossipanalysis.xml", "gossipanalysis").getSent(id));
	}

	@Test
	public void updateFolloweeStatusPullsOnlyNewerStatuses() throws Exception {
		String x = "1701", y = "1802";
		Users.prepare(x, "d");
		Users.prepare(y, "d");
		Users.link(y, "followee", x, "d");
		String dx = "xml/" + x, dy = "xml/" + y;
		StatusXMLDB mine = new StatusXMLDB(dx, dx + "/mystatus.xml", "myStatus");
		// x gets statuses at 100, 200 and 300, and y records 150 as its last time for x, so only
		// the later two count as newer.
		for (long t = 100; t <= 300; t += 100)
			mine.addStatus(new Status(x + t, "at" + t, "n", x, t));
		ProfileXMLDB followees = new ProfileXMLDB(dy, dy + "/followeeprofile.xml", "followeeprofile");
		followees.updateTime(x, 150);
		users.start(x, 21701);
		Cuckoo cy = users.start(y, 21702);

		cy.updateFolloweeStatus();
		// The pull ends by raising y's last time for x to the newest pulled time, 300.
		assertTrue(Users.await(() -> followees.getLastTime(x) == 300));
		String got = Users.read(dy + "/followeestatus.xml");
		assertTrue(got.contains("at200") && got.contains("at300"));
		assertTrue(!got.contains("at100"));
	}

	@Test
	public void aGoneFollowersHandleIsDroppedAndItsHealthLowered() throws Exception {
		String x = "5001", y = "6002", z = "6003";
		for (String u : new String[] { x, y, z })
			Users.prepare(u, "d");
		Cuckoo cx = users.start(x, 21801);
		Cuckoo cy = users.start(y, 21802);
		users.start(z, 21803);
		// y follows x so that x stores y's handle, then y leaves while that handle stays on x's
		// disk.
		cy.follow(x);
		assertTrue(Users.await(() -> new File("xml/" + x + "/followerHandleDir/" + y).exists()));
		cy.quit();

		cx.write("to a gone follower");
		// Checked at once after the write: the stale handle file must already be gone.
		assertTrue(!new File("xml/" + x + "/followerHandleDir/" + y).exists());
		int before = health(x, y);
		// With y gone, z's log must show an outgoing type-9 entry from z to x.
		assertTrue(Users.await(() -> Users.text("xml/" + z + "/trafficanalysis.dat").contains("#9#p#o#" + z + "#" + x + "#")));
		Thread.sleep(200);
		cx.quit();
		// The failed delivery lowers health by exactly 1, the decrease step HealthIndexTest shows.
		assertEquals(before - 1, health(x, y));
	}
}
