/*
 * Checks two in-memory buffers over the stores: HealthIndex collects per-user health changes until
 * writeBack, and PartnerMap holds newly seen partners until it has been called WRITE_MARK times.
 */
package toolbox;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import application.Profile;
import application.Users;
import database.PartnerXMLDB;
import database.ProfileXMLDB;

public class HealthIndexTest {

	@Test
	public void healthDeltasAreWrittenBackOnce() {
		String dir = Users.scratch("health");
		ProfileXMLDB db = new ProfileXMLDB(dir, dir + "/followerprofile.xml", "followerprofile");
		db.addProfile(new Profile("a", "n", "l", "w", "b"), null);
		db.addProfile(new Profile("b", "n", "l", "w", "b"), null);
		HealthIndex index = new HealthIndex(db);
		index.increaseHealthIndex("a");
		index.increaseHealthIndex("a");
		index.decreaseHealthIndex("b");
		index.writeBack();
		index.writeBack();
		// From 15, two increases give 19 and one decrease gives 14, so the steps are +2 and -1;
		// the second writeBack adds nothing, so the first cleared the pending changes.
		assertEquals(19, db.getUTPair("a").health);
		assertEquals(14, db.getUTPair("b").health);
	}

	@Test
	public void partnerMapFlushesAtTheWriteMark() {
		String dir = Users.scratch("partnermap");
		PartnerXMLDB db = new PartnerXMLDB(dir, dir + "/partner.xml", "partner");
		for (int i = 1; i <= PartnerMap.WRITE_MARK; i++)
			db.initWrite(new String[] { "x" }, "f" + i);
		PartnerMap map = new PartnerMap(db);
		// After WRITE_MARK minus one calls the file still lists only x for f1; the next call
		// writes, and y then follows x.
		for (int i = 1; i < PartnerMap.WRITE_MARK; i++)
			map.monitorPartner("f" + i, "y");
		assertEquals(Arrays.asList("x"), db.getPartners("f1"));
		map.monitorPartner("f" + PartnerMap.WRITE_MARK, "y");
		assertEquals(Arrays.asList("x", "y"), db.getPartners("f1"));
	}
}
