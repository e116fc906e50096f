/*
 * Builds a folder for each user under EMU_DATA from IDLIST, which holds one user id per line, and
 * fills each user's xml/id folder with a port file, profile and partner XML files and tweets; a
 * jar copy goes in the user's top folder. Each builder rereads IDLIST and works one user at a
 * time, and several of them catch a failure on one user's file and go on to the next user. The
 * call order matters: mkdirs must run first so the folders exist, and buildPartners reads the
 * followeeprofile.xml that buildFolloweeLinks writes. copyfile is the shared byte copier, and
 * ThreadUserDataGenerator uses it too.
 */
package renrorex;

import application.Cuckoo;
import application.Profile;

import database.PartnerXMLDB;
import database.ProfileXMLDB;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * This class generate folders and files for each user
 *
 */
public class UserDataGenerator {

	public static final String IDLIST = "./IdList";
	/**
	 * Source data for each user lives at ALLDIR/id/, in the files id_followee, id_follower and
	 * id_newtweets.
	 */
	public static final String ALLDIR = "D:/TwTest/";
	/**
	 * Each line is "id#...", and the text before the first '#' is taken as the user id.
	 */
	public static final String USERNPORT = "./userNport";
	public static final String EMU_DATA = "D:/EmulationData/";
	
	/**
	 * make a folder in EMU_DATA for each registered user id.
	 */
	public void mkdirs() {
		try {
			File outdir = new File(EMU_DATA);
			if (!outdir.exists()) {
				outdir.mkdir();
			}
			
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				// File.mkdir makes only one level, so the three calls must run in this order:
				// user, xml, then xml/id. A false result for a folder that already exists is
				// ignored, so a rerun is harmless.
				File idfile = new File(EMU_DATA + userId);
				idfile.mkdir();
				File xmlfile = new File(EMU_DATA+userId+"/xml/");
				xmlfile.mkdir();
				File xmlidfile = new File(EMU_DATA+userId+"/xml/"+userId);
				xmlidfile.mkdir();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * make a userNport file in each user's folder
	 */
	public void buildPortFile() {
		//read in port file line by line
		// All users' port lines come from one file; each line's id must already have its
		// EMU_DATA/id/xml/id folder, else only that line is skipped.
		try (BufferedReader is = new BufferedReader(new FileReader(USERNPORT))) {
			String line = null;
			while ((line = is.readLine()) != null) {
				line = line.trim();
				String[] split = line.split("#");
				String userId = split[0];
				try {
					// FileWriter overwrites any earlier port file. If the folder is missing, only
					// this line is skipped and the next line is read.
					PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(EMU_DATA + userId+"/xml/"+userId+"/"+userId+"_port")));
					os.println(line);
					os.flush();
					os.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * This method builds myprofile.xml file in each user's folder
	 */
	public void buildXMLProfiles() {
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();				
				String dir = EMU_DATA + userId+"/xml/"+userId;
				// Unlike the followee, follower and partner builders, this one does not delete an
				// existing myprofile.xml first.
				ProfileXMLDB myProfileDB = new ProfileXMLDB(dir, dir+"/myprofile.xml", "myprofile");
				myProfileDB.addProfile(new Profile(userId, "n", "n", "n", "n"), null);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method builds followeeprofile.xml file in each user's folder
	 */
	public void buildFolloweeLinks() {
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String dir = EMU_DATA+userId+"/xml/"+userId;
				
				File file = new File(dir+"/followeeprofile.xml");
				if (file.exists()) file.delete();
				
				ProfileXMLDB followeeProfileDB = new ProfileXMLDB(dir, dir+"/followeeprofile.xml", "followeeprofile");
				try {
					// A missing followee file is caught here, so this user gets no followee
					// entries and the outer loop moves on to the next id.
					BufferedReader fis = new BufferedReader(new FileReader(ALLDIR + userId + "/" +userId + "_followee"));
					String followeeId;
					while ((followeeId = fis.readLine()) != null) {
						followeeId = followeeId.trim();
						followeeProfileDB.addProfile(new Profile(followeeId, "n", "n", "n", "n"), null);
						
					}
					fis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void buildFollowerLinks() {
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String dir = EMU_DATA+userId+"/xml/"+userId;
				
				File file = new File(dir+"/followerprofile.xml");
				if (file.exists()) file.delete();
				
				ProfileXMLDB followerProfileDB = new ProfileXMLDB(dir, dir+"/followerprofile.xml", "followerprofile");
				try {
					// Unlike the thread version, a missing follower file is not created here. The
					// exception is printed and the user keeps an empty follower list.
					BufferedReader fis = new BufferedReader(new FileReader(ALLDIR + userId + "/" +userId + "_follower"));
					String followerId;
					while ((followerId = fis.readLine()) != null) {
						followerId = followerId.trim();
						followerProfileDB.addProfile(new Profile(followerId, "n", "n", "n", "n"), null);
						
					}
					fis.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method builds partners file for each user.
	 */
	public void buildPartners() {
		try (BufferedReader is = new BufferedReader(new FileReader(IDLIST))) {
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String dir = EMU_DATA+userId+"/xml/"+userId;
				
				File file = new File(dir+"/partner.xml");
				if (file.exists()) file.delete();
				
				PartnerXMLDB partnerXMLDB = new PartnerXMLDB(dir, dir+"/partner.xml", "partner");
				
				//build partnerXML.
				//1. get all followees' user ids from followeeprofile.xml of this userId
				ProfileXMLDB followeeProfileDB = new ProfileXMLDB(dir, dir+"/followeeprofile.xml", "followeeprofile");
				// These ids come from the followeeprofile.xml that buildFolloweeLinks wrote, so
				// that method must have run first.
				LinkedList<String> followees = followeeProfileDB.getAllUserIds();
				for (String fid : followees) {
					//2. get all partner candidates of userId by scanning through all the user ids in followerA_follower file.
					String followeesfollowers = UserDataGenerator.ALLDIR+fid+"/"+fid+"_follower";
					// Math.log is the natural log. For a follower file of 100 lines, ln 100 ≈
					// 4.61, ceil gives 5, so partnerNum is 5 + Cuckoo.C. With 1 line, ln 1 = 0, so
					// partnerNum is just Cuckoo.C.
					int partnerNum = (int)Math.ceil(Math.log(ProfileXMLDB.getNumOfLine(followeesfollowers))) + Cuckoo.C;
					String[] partners = ProfileXMLDB.buildPartners(followeesfollowers, userId, partnerNum);
					//3. update partner.xml file
					// buildPartners gives null when this user is the followee's only follower
					if (partners != null)
						partnerXMLDB.initWrite(partners, fid);
				}
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void testSet() {
		HashSet<Integer> set = new HashSet<Integer>();
		set.add(1);
		System.out.println(set.contains(1));
	}
	
	/**
	 * Asks buildPartners for 10 partners of user "5" from a local test file and prints each one.
	 */
	public void testBuildPartners() {
		String file = "./TestBuildPartners";
		String uid = "5";
		String[] partners = ProfileXMLDB.buildPartners(file, uid, 10);
		for (int i = 0; i < partners.length; i++) {
			System.out.println(partners[i]);
		}
	}
	
	/**
	 * copy each user's new tweets file to the user's folder as the user's tweets.
	 */
	public void shiftTweets() {
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				// The source id_newtweets file is stored under the new name id_tweet.
				String ffile = UserDataGenerator.ALLDIR + userId + "/" +userId + "_newtweets";

				String tofile = EMU_DATA + userId + "/xml/" + userId +"/"+userId+"_tweet";
				UserDataGenerator.copyfile(ffile, tofile);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies ./CuckooLight.jar into each user's top folder, not the xml/id folder, deleting any
	 * old copy first. The printed count i counts the ids read, including those whose copy failed,
	 * because copyfile prints errors instead of throwing.
	 */
	public void shiftJars() {
		int i = 0;
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String ffile = "./CuckooLight.jar";

				String tofile = EMU_DATA + userId +"/CuckooLight.jar";
				File file = new File(tofile);
				if (file.exists()) file.delete();
				UserDataGenerator.copyfile(ffile, tofile);
				i++;
			}
			is.close();
			System.out.println("i = " +i);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the file in 1024-byte chunks until read returns -1, and it never throws. On
	 * FileNotFoundException (a missing source, or a missing destination folder) it prints the
	 * message and creates an empty destination file, so later readers find an empty file instead
	 * of none. If the destination folder is missing, createNewFile fails as well and its stack
	 * trace is printed. Any other IOException is only printed.
	 */
	public static void copyfile(String srFile, String dtFile){
	     final File f1 = new File(srFile);
	     final File f2 = new File(dtFile);
	     try(final InputStream in = new FileInputStream(f1);
	         final OutputStream out = new FileOutputStream(f2)){

	         final byte[] buf = new byte[1024];
	         int len;
	         while ((len = in.read(buf)) > 0) {
	             out.write(buf, 0, len);
	         }
	         out.flush();
	         out.close();
	         in.close();
	         
	     }
	     catch(final FileNotFoundException ex){
	    	 System.out.println(ex.getMessage() + " in the specified directory.");
	    	 try {
				new File(dtFile).createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

	     }
	     catch(final IOException e){
	         System.out.println(e.getMessage());
	     }
	 }
	
	/**
	 * Only the port files are built here; the other builders are not called.
	 */
	public static void main(String[] args) {
		UserDataGenerator dg = new UserDataGenerator();
		dg.buildPortFile();
	}
}
