/*
 * Static helpers that dump one user's stored data to the console. Each method joins DIR and the
 * user id into that user's folder, opens a fresh XML database object on one file in it, given the
 * folder, the file path and a root tag name, and then prints the parsed entries or a count. No
 * state is shared between calls. main runs only the followee-status check for a fixed id.
 */
package testing;

import application.Status;

import database.PartnerXMLDB;
import database.ProfileXMLDB;
import database.StatusXMLDB;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Printer {

	public final static String DIR = "xml/";

	public static void printFollowees(String userId) {
		// DIR already ends in a slash, so the id is appended directly; each file name is then
		// appended with its own leading slash.
		String dir = DIR + userId;
		ProfileXMLDB followeeProfileDB = new ProfileXMLDB(dir, dir
				+ "/followeeprofile.xml", "followeeprofile");
		followeeProfileDB.xmlParsePrint();
	}

	public static void printFollowers(String userId) {
		String dir = DIR + userId;
		ProfileXMLDB followerProfileDB = new ProfileXMLDB(dir, dir
				+ "/followerprofile.xml", "followerprofile");
		followerProfileDB.xmlParsePrint();
	}

	public static void printFolloweeStatuses(String userId) {
		String dir = DIR + userId;
		StatusXMLDB myStatusDB = new StatusXMLDB(dir, dir
				+ "/mystatus.xml", "myStatus");
		try {
			BufferedReader reader = new BufferedReader(new FileReader(dir
					+ "/96951800_tweet"));
			// Only the first line of the tweet file is read; if the file is empty, readLine
			// returns null and text is null.
			String text = reader.readLine();
			reader.close();
			System.out.println("------------------------------------------");
			System.out.println(text);
			// A Status is built from the read text plus fixed literal fields, and the result of
			// recentExist for it is printed.
			System.out.println(myStatusDB.recentExist(new Status(
					"969518001287414593270", text, "n", "96951800", 0l)));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void printMyStatuses(String userId) {
		String dir = DIR + userId;
		StatusXMLDB myStatusDB = new StatusXMLDB(dir, dir + "/mystatus.xml",
				"myStatus");
		myStatusDB.xmlParsePrint();
	}

	public static void printNumOfFollowers(String userId) {
		String dir = DIR + userId;
		ProfileXMLDB followerProfileDB = new ProfileXMLDB(dir, dir
				+ "/followerprofile.xml", "followerprofile");
		System.out.println(userId + ": " + followerProfileDB.getNumOfEntries());
	}

	public static void printPartners(String userId) {
		String dir = DIR + userId;
		PartnerXMLDB partnerXMLDB = new PartnerXMLDB(
				dir,
				dir + "/partner.xml",
				"partner"
				);
		partnerXMLDB.xmlParsePrint();
	}
	
	public static void stringSplitTest() {
		String s1 = "";
		// Splitting an empty string yields a single empty element, so this prints 1 rather than 0.
		String[] s2 = s1.split("#");
		System.out.println(s2.length);
	}

	public static void main(String[] args) {
		Printer.printFolloweeStatuses("96951800");
	}
}
