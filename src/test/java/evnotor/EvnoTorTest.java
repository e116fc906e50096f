/*
 * Starts a status server on loopback port 22000, writes that address to server_config, uploads one
 * status each for two prepared users and then has y's node fetch from the server. The node is
 * built without a boot address and never bootstrapped. The fetch must store x's status in y's
 * followee store and skip y's own.
 */
package evnotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;

import org.junit.Test;

import application.Cuckoo;
import application.Profile;
import application.Users;
import rice.environment.Environment;
import statusserver.StatusServer;

public class EvnoTorTest {

	@Test
	public void fetchTweetFromServerStoresTheOthersStatusesOnly() throws Exception {
		new StatusServer(22000);
		FileWriter config = new FileWriter("server_config");
		for (int i = 0; i < 4; i++)
			config.write("22000@127.0.0.1\n");
		config.close();
		String x = "2101", y = "2202";
		Users.prepare(x, "d");
		Users.prepare(y, "d");
		new EvnoTor(new Profile(x, "n", "n", "n", "n")).uploadStatus("status of x");
		new EvnoTor(new Profile(y, "n", "n", "n", "n")).uploadStatus("status of y");
		assertEquals(0, Users.openFiles("server_config"));

		new Cuckoo(new Environment(), y, null, null, 0).fetchTweetFromServer();
		String got = Users.read("xml/" + y + "/followeestatus.xml");
		assertTrue(got.contains("status of x"));
		assertFalse(got.contains("status of y"));
	}
}
