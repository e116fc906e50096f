/*
 * Writes the config files that BootstrapGuardian and ThreadEmulator read from the working folder,
 * launches the guardians and then emulates two users from their event files. a follows b, and b's
 * event file holds the text "hello ring", which must reach a's followee store; both users' ports
 * must be free again afterwards.
 */
package renrorex;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import application.Cuckoo;
import application.Users;

/**
 * The guardian ring and the user emulation, as the two programs start them from the working
 * folder. No other test uses the guardian ports 9000-9009.
 */
public class ThreadEmulatorTest {
	private BootstrapGuardian guard;

	@After
	@SuppressWarnings("unchecked")
	public void tearDown() throws Exception {
		// The guardians' nodes are reachable only through the private myGuardians list, so
		// reflection fetches it to quit them after the test.
		Field f = BootstrapGuardian.class.getDeclaredField("myGuardians");
		f.setAccessible(true);
		for (Cuckoo c : (List<Cuckoo>) f.get(guard))
			c.quit();
	}

	/** A user's port is free again once its node has logged out. */
	private static boolean free(int port) {
		// Binding succeeds only while nothing else holds the port; try-with-resources closes the
		// probe socket at once.
		try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void anEmulatedFollowerGetsItsFolloweesTweetThroughTheGuardianRing() throws Exception {
		Users.write("dhtBootNodeIpAddress", "127.0.0.1\n");
		Users.write("localIpAddress", "127.0.0.1\n");
		StringBuilder ids = new StringBuilder();
		// One id per guardian, counting up from 95001.
		for (int i = 1; i <= BootstrapGuardian.NUM_OF_GUARDIAN; i++)
			ids.append(95000 + i).append('\n');
		Users.write("guardianIdList", ids.toString());
		String a = "4101", b = "4202";
		Users.prepare(a, "d");
		Users.prepare(b, "d");
		Users.link(a, "followee", b, "d");
		Users.link(b, "follower", a, "d");
		Users.write("xml/" + a + "/" + a + "_event", "0 200\n1 3000\n");
		Users.write("xml/" + b + "/" + b + "_event", "0 400\n3 1000 hello ring\n1 1000\n");
		Users.write("emulatedUsers", a + "#24101\n" + b + "#24202\n");

		guard = new BootstrapGuardian();
		guard.launchBootstrappingNodes();
		ThreadEmulator.main(new String[] { "emulatedUsers" });

		assertTrue(Users.await(() -> Users.text("xml/" + a + "/followeestatus.xml").contains("hello ring")));
		assertTrue(Users.await(() -> free(24101) && free(24202)));
	}
}
