/*
 * Checks the gossip counter store in a scratch folder: sent and received counts are kept per
 * status id, an id never added reads as -1, and after updates the process holds no descriptor on
 * the file. The open-file count comes from /proc/self/fd, so that test relies on Linux.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import application.Users;
import toolbox.GossipLog;

public class GossipAnalysisXMLDBTest {

	@Test
	public void countersArePerStatusIdAndAMissingOneIsMinusOne() throws Exception {
		String dir = Users.scratch("gossip");
		GossipAnalysisXMLDB db = new GossipAnalysisXMLDB(dir, dir + "/gossipanalysis.xml", "gossipanalysis");
		db.addGossipLog(new GossipLog(1, "s1", 0, 0, 0));
		db.addGossipLog(new GossipLog(2, "s2", 0, 0, 0));
		db.increaseSentMsg("s1");
		db.increaseSentMsg("s1");
		db.increaseRecvMsg("s2");
		assertEquals(2, db.getSent("s1"));
		assertEquals(0, db.getSent("s2"));
		assertEquals(-1, db.getSent("s3"));
		// The raw XML shows the element order and that s2's receive count moved while its sent
		// count stayed 0.
		assertTrue(Users.read(dir + "/gossipanalysis.xml").contains("statusId=\"s2\"><sent>0</sent><recv>1</recv>"));
	}

	@Test
	public void updatesLeaveNoFileOpen() throws Exception {
		String dir = Users.scratch("gossipfiles");
		GossipAnalysisXMLDB db = new GossipAnalysisXMLDB(dir, dir + "/gossipanalysis.xml", "gossipanalysis");
		db.addGossipLog(new GossipLog(0, "s0", 0, 0, 0));
		db.increaseSentMsg("s0");
		db.increaseRecvMsg("s0");
		assertEquals(0, Users.openFiles(dir + "/gossipanalysis.xml"));
	}
}
