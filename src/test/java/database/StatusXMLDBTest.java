/*
 * Runs the status store on mystatus.xml in a fresh scratch folder; add makes a status whose text
 * is "text" plus its id.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;

import application.Status;
import application.Users;

public class StatusXMLDBTest {
	private String path;
	private StatusXMLDB db;

	@Before
	public void setUp() {
		String dir = Users.scratch("status");
		path = dir + "/mystatus.xml";
		db = new StatusXMLDB(dir, path, "myStatus");
	}

	private void add(String id, long time) {
		db.addStatus(new Status(id, "text" + id, "n", "1", time));
	}

	private static String ids(Status[] ss) {
		StringBuilder sb = new StringBuilder();
		for (Status s : ss)
			sb.append(s.getStatusId()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void statusesStayNewestFirstAndAreReadByTime() {
		// An empty store reports a last time of 0.
		assertEquals(0L, db.getLastTime());
		add("a", 20);
		add("b", 40);
		add("c", 30);
		add("d", 30);
		// Newest first; of the two at 30, d was added later and comes first.
		assertEquals("b d c a", ids(db.getRecentStatuses(10)));
		assertEquals("b d", ids(db.getRecentStatuses(2)));
		// getStatuses(30) returns only the statuses strictly newer than 30.
		assertEquals("b", ids(db.getStatuses(30)));
		assertEquals(40L, db.getLastTime());
	}

	@Test
	public void recentExistLooksOnlyWithinItsWindow() {
		add("x", 30);
		add("y", 20);
		add("z", 10);
		Status z = new Status("z", "", "n", "1", 10);
		// z is third from the newest, so a window of 2 still finds it and a window of 1 does not.
		assertTrue(db.recentExist(z, 2));
		assertFalse(db.recentExist(z, 1));
		// w shares z's time but not its id, and is not found.
		assertFalse(db.recentExist(new Status("w", "", "n", "1", 10)));
		// Adding z again while it is recent must not create a second z.
		add("z", 10);
		assertEquals("x y z", ids(db.getRecentStatuses(10)));
	}

	@Test
	public void aTextWithAnEntityIsReadWhole() {
		db.addStatus(new Status("a", "see a.com/?x=1&y=2 & more", "n", "1", 10));
		assertEquals("see a.com/?x=1&y=2 & more", db.getRecentStatuses(1)[0].getText());
	}

	@Test
	public void aFileThatDoesNotParseIsStartedAfresh() throws Exception {
		FileWriter w = new FileWriter(path);
		w.write("<myStatus><statusId");
		w.close();
		add("a", 10);
		// The add that meets the broken file resets it to the bare root and a is not kept; only b,
		// added afterwards, is read back.
		assertTrue(Users.read(path).contains("<myStatus />"));
		add("b", 20);
		assertEquals("b", ids(db.getRecentStatuses(10)));
	}
}
