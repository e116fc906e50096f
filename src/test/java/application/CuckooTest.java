package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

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
		String a = "1001", b = "2002", c = "3003", missing = "3004";
		for (String u : new String[] { a, b, c })
			Users.prepare(u, "d");
		Cuckoo ca = users.start(a, 21001);
		users.start(b, 21002);
		users.start(c, 21003);

		ca.follow(b);
		assertTrue(Users.await(() -> Users.text("xml/" + b + "/followerprofile.xml").contains("userId=\"" + a + "\"")));
		assertTrue(Users.await(() -> new File("xml/" + b + "/followerHandleDir/" + a).exists()));
		String followersOfB = Users.read("xml/" + b + "/followerprofile.xml");

		ca.follow(missing);
		assertTrue(Users.await(() -> Users.text("xml/" + c + "/trafficanalysis.dat").contains("#6#p#o#" + c + "#" + a + "#")));
		assertEquals(followersOfB, Users.read("xml/" + b + "/followerprofile.xml"));
	}
}
