package application;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import database.ProfileXMLDB;
import rice.environment.Environment;

/**
 * Test helper: users with fresh folders under the working folder's xml/, joined on loopback.
 */
public class Users {
	private Environment env = new Environment();
	private List<Cuckoo> started = new ArrayList<Cuckoo>();
	private int bootPort = -1;

	/** Empties the user's folder and gives it a profile in myprofile.xml. */
	public static void prepare(String uid, String bio) {
		File dir = new File("xml/" + uid);
		delete(dir);
		dir.mkdirs();
		String d = dir.getPath();
		new ProfileXMLDB(d, d + "/myprofile.xml", "myprofile").addProfile(new Profile(uid, "name" + uid, "l", "w", bio), null);
	}

	/**
	 * Empties a scratch folder for a store test. It lies under "D:/", a name like the data
	 * generators' paths, so that the stores must take their path as a file, not as a URI.
	 */
	public static String scratch(String name) {
		File dir = new File("D:/" + name);
		delete(dir);
		dir.mkdirs();
		return dir.getPath();
	}

	/** Adds a followee or follower entry to the user's profile file ("followee" or "follower"). */
	public static void link(String uid, String kind, String other, String bio) {
		String d = "xml/" + uid;
		new ProfileXMLDB(d, d + "/" + kind + "profile.xml", kind + "profile").addProfile(new Profile(other, "name" + other, "l", "w", bio), null);
	}

	/** Starts a node for a prepared user; the first one started begins the ring. */
	public Cuckoo start(String uid, int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		if (bootPort < 0)
			bootPort = port;
		Cuckoo c = new Cuckoo(env, uid, new InetSocketAddress(lo, bootPort), lo, port);
		c.bootstrap();
		started.add(c);
		return c;
	}

	public void quitAll() {
		for (Cuckoo c : started)
			c.quit();
	}

	public static String read(String path) throws IOException {
		File f = new File(path);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
		}
		return true;
	}

	/** Reads a file in a condition, as empty when it can't be read. */
	public static String text(String path) {
		try {
			return read(path);
		} catch (IOException e) {
			return "";
		}
	}

	/** Writes a text file, making its folders first. */
	public static void write(String path, String text) throws IOException {
		File f = new File(path);
		f.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** How many files this process holds open on the given path, as /proc/self/fd lists them. */
	public static int openFiles(String path) throws IOException {
		String target = new File(path).getCanonicalPath();
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().equals(target))
				n++;
		return n;
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
