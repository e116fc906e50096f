/*
 * Gives a user two followers and two partners for followee 5404, captures standard output while
 * Printer prints them and restores it in finally, so a failure cannot leave output redirected.
 */
package testing;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import application.Users;
import database.PartnerXMLDB;

public class PrinterTest {

	@Test
	public void printsTheFollowerCountAndPartnersAUserHolds() throws Exception {
		String u = "5101";
		Users.prepare(u, "d");
		Users.link(u, "follower", "5202", "d");
		Users.link(u, "follower", "5303", "d");
		String d = "xml/" + u;
		new PartnerXMLDB(d, d + "/partner.xml", "partner").initWrite(new String[] { "5202", "5303" }, "5404");

		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got, true));
		try {
			Printer.printNumOfFollowers(u);
			Printer.printPartners(u);
		} finally {
			System.setOut(out);
		}
		String text = got.toString();
		assertTrue(text.contains(u + ": 2"));
		// The partners print as the followee, the '#'-joined partners, their healths at the 15
		// that initWrite gives, and their count.
		assertTrue(text.contains("5404\n5202#5303#\n15#15#\n2"));
	}
}
