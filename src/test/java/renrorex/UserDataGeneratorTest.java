/*
 * Feeds UserDataGenerator a small follow graph through its id list, port list and per-user
 * followee and follower files, runs its steps in order and reads what it wrote for one user under
 * EMU_DATA.
 */
package renrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import application.Users;
import database.PartnerXMLDB;

public class UserDataGeneratorTest {

	/**
	 * Writes one user's followee and follower lists, one id per line, under ALLDIR.
	 */
	private static void links(String uid, String followees, String followers) throws Exception {
		Users.write(UserDataGenerator.ALLDIR + uid + "/" + uid + "_followee", followees);
		Users.write(UserDataGenerator.ALLDIR + uid + "/" + uid + "_follower", followers);
	}

	@Test
	public void stepsWriteEachUsersFilesAndPartnersAreTheFolloweesOtherFollowers() throws Exception {
		// Both folders are emptied first, so no earlier run's files remain.
		Users.scratch("TwTest");
		Users.scratch("EmulationData");
		Users.write(UserDataGenerator.IDLIST, "71\n72\n73\n74\n");
		Users.write(UserDataGenerator.USERNPORT, "71#9171\n72#9172\n73#9173\n74#9174\n");
		// 73 follows 71 and is followed by 71, 72 and 74; each of the other three follows only 73.
		links("71", "73\n", "73\n");
		links("72", "73\n", "");
		links("73", "71\n", "71\n72\n74\n");
		links("74", "73\n", "");

		UserDataGenerator dg = new UserDataGenerator();
		dg.mkdirs();
		dg.buildPortFile();
		dg.buildXMLProfiles();
		dg.buildFolloweeLinks();
		dg.buildFollowerLinks();
		dg.buildPartners();

		String d = UserDataGenerator.EMU_DATA + "71/xml/71/";
		assertEquals("71#9171", Users.read(d + "71_port").trim());
		assertTrue(Users.read(d + "myprofile.xml").contains("userId=\"71\""));
		assertTrue(Users.read(d + "followeeprofile.xml").contains("userId=\"73\""));
		assertTrue(Users.read(d + "followerprofile.xml").contains("userId=\"73\""));
		// 71 follows 73, whose followers besides 71 are 72 and 74.
		assertEquals(Arrays.asList("72", "74"), new PartnerXMLDB(d, d + "partner.xml", "partner").getPartners("73"));
		// 73 is the only follower of 71, so it has no partners for 71
		String d73 = UserDataGenerator.EMU_DATA + "73/xml/73/";
		assertTrue(new PartnerXMLDB(d73, d73 + "partner.xml", "partner").getPartners("71").isEmpty());
	}
}
