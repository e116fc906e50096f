/*
 * Writes traffic logs and followee status stores for listed users under G_INPUT, runs
 * GossipHopAnalysis's filtering and redundancy steps and checks their output files. tearDown
 * removes the input and id-list folders, then the folder above the id list.
 */
package zoo;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import application.Status;
import application.Users;
import database.StatusXMLDB;
import database.TrafficAnalysisXMLDB;
import toolbox.TrafficLog;

/**
 * Runs on the absolute folders the class names; the test makes them and removes them.
 */
public class GossipHopAnalysisTest {

	@After
	public void tearDown() {
		Users.delete(new File(GossipHopAnalysis.G_INPUT).getParentFile());
		Users.delete(new File(GossipHopAnalysis.IDLIST).getParentFile());
		// File.delete removes a folder only when it is already empty.
		new File(GossipHopAnalysis.IDLIST).getParentFile().getParentFile().delete();
	}

	/** A received gossip update (type 23), redundant or not, after the given hops. */
	private static void gossip(String uid, String re, int hops) {
		new TrafficAnalysisXMLDB(GossipHopAnalysis.G_INPUT + uid + "/trafficanalysis.dat")
			.addTrafficLog(new TrafficLog(1, 400, 5, 0, 0, 1, (short) 23, "f", "i", "90", uid, re, 0, hops));
	}

	private static void statuses(String uid, int n) {
		String dir = GossipHopAnalysis.G_INPUT + uid;
		StatusXMLDB db = new StatusXMLDB(dir, dir + "/followeestatus.xml", "followeeStatus");
		for (int i = 0; i < n; i++)
			db.addStatus(new Status("90" + i, "text " + i, "n", "90", i * 1000000L));
	}

	@Test
	public void redundancyIsEachListedUsersRedundantCopiesPerStatusTruncated() throws Exception {
		Users.write(GossipHopAnalysis.IDLIST, "81\n82\n83\n");
		new File(GossipHopAnalysis.G_INPUT + "81").mkdirs();
		// 83 is listed but has no folder, so the filtered list leaves it out.
		new File(GossipHopAnalysis.G_INPUT + "82").mkdirs();
		gossip("81", "n", 1);
		gossip("81", "r", 2);
		gossip("81", "r", 2);
		gossip("81", "r", 3);
		statuses("81", 2);
		gossip("82", "n", 1);
		statuses("82", 1);

		GossipHopAnalysis gha = new GossipHopAnalysis();
		gha.testNumberOfUser();
		gha.getRedundancy();

		assertEquals("81\n82\n", Users.read(GossipHopAnalysis.FILTERED_IDLIST));
		// 81 has three redundant receipts over two followee statuses, 3 / 2 truncated to 1; 82 has
		// none over one status, 0.
		assertEquals("1\n0\n", Users.read(GossipHopAnalysis.RE_OUTPUT));
	}
}
