package renrorex;

import application.Cuckoo;
import application.Profile;

import database.PartnerXMLDB;
import database.ProfileXMLDB;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

/**
 * This class generate folders and files for each user
 *
 */
public class ThreadUserDataGenerator {
	
	/**
	 * All paths are absolute; the per-user folders built below live under THREAD_EMULATION_DATA
	 * and are named by the user id.
	 */
	public static final String IDLIST = "/home/emuuser/TwData_30thsd/IdListAll";
	public static final String USERNPORT_DIR = "/home/emuuser/TwData_30thsd/UserNPort/"; //txt file storing port# for each user.
	public static final String EVENT_DIR = "/home/emuuser/TwData_30thsd/event/";
	public static final String FOLLOWEE_DIR = "/home/emuuser/TwData_30thsd/followee/";
	public static final String FOLLOWER_DIR = "/home/emuuser/TwData_30thsd/follower/";
	public static final String THREAD_EMULATION_DATA = "/home/emuuser/TwData_30thsd/CuckooData/";
	
	/**
	 * make a folder in THREAD_EMULATION_DATA for each registered user id.
	 */
	public void mkdirs() {
		try {
			File outdir = new File(THREAD_EMULATION_DATA);
			if (!outdir.exists()) {
				// mkdir creates only this last level, so the parent folder must already exist.
				outdir.mkdir();
			}
			
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				// The id is trimmed so that trailing spaces do not become part of the folder name.
				userId = userId.trim();
				File idfile = new File(THREAD_EMULATION_DATA + userId);
				// mkdir returns false for a folder that already exists, so a rerun skips existing
				// users.
				idfile.mkdir();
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
			File portDir = new File(USERNPORT_DIR);
			File[] portfiles = portDir.listFiles();
			
			// The listing is used only for its count; the files are opened as userNport1 up to
			// userNportN, whatever their real names are.
			for (int i = 0; i < portfiles.length; i++) {
			//read in port file line by line
			// If one numbered file is missing, the exception is caught here and the loop goes
			// on with the next number.
			try (BufferedReader is = new BufferedReader(new FileReader(USERNPORT_DIR +"userNport"+(i+1)))) {
				String line = null;
				while ((line = is.readLine()) != null) {
					line = line.trim();
					// The text before the first '#' is the user id; the whole trimmed line is
					// written to that user's port file.
					String[] split = line.split("#");
					String userId = split[0];
					// This overwrites any earlier port file. The user folder must already exist
					// (see mkdirs); otherwise only this line is skipped.
					try {
						PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(THREAD_EMULATION_DATA + userId+"/"+userId+"_port")));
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
				String dir = THREAD_EMULATION_DATA + userId;
				// Unlike the builders below, this does not delete an existing file before
				// ProfileXMLDB opens the path.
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
				String dir = THREAD_EMULATION_DATA+userId;
				File file = new File(dir+"/followeeprofile.xml");
				if (file.exists()) file.delete();
				ProfileXMLDB followeeProfileDB = new ProfileXMLDB(dir, dir+"/followeeprofile.xml", "followeeprofile");
				try {
					// Source files are sharded by the first character of the id. An empty id line
					// throws StringIndexOutOfBoundsException, which is not caught and ends the
					// whole method.
					BufferedReader fis = new BufferedReader(new FileReader(
							FOLLOWEE_DIR + userId.substring(0, 1) + "/" +userId + "_followee"));
					String followeeId;
					while ((followeeId = fis.readLine()) != null) {
						followeeId = followeeId.trim();
						//followeefollower is a path of followeeId_follower
						String followeefollower = FOLLOWER_DIR+followeeId.substring(0, 1)+"/"+followeeId+"_follower";
						followeeProfileDB.addProfile(new Profile(followeeId, "n", "n", "n", "n"), followeefollower);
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
	 * build followerprofile.xml of each user containing all her followers
	 */
	public void buildFollowerLinks() {
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String dir = THREAD_EMULATION_DATA+userId;
				File file = new File(dir+"/followerprofile.xml");
				if (file.exists()) file.delete();
				ProfileXMLDB followerProfileDB = new ProfileXMLDB(dir, dir+"/followerprofile.xml", "followerprofile");
				try {
					String followerpath = FOLLOWER_DIR + userId.substring(0, 1) + "/" +userId + "_follower";
					File f = new File(followerpath);
					// A missing follower file is created empty so the user still gets a
					// followerprofile.xml. The shard folder must exist, or the IOException skips
					// this user.
					if (!f.exists()) f.createNewFile();
					BufferedReader fis = new BufferedReader(new FileReader(f));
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
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String dir = THREAD_EMULATION_DATA+userId;
				File file = new File(dir+"/partner.xml");
				if (file.exists()) file.delete();
				PartnerXMLDB partnerXMLDB = new PartnerXMLDB(dir, dir+"/partner.xml", "partner");
				//build partnerXML.
				//1. get all followees' user ids from followeeprofile.xml of this userId
				ProfileXMLDB followeeProfileDB = new ProfileXMLDB(dir, dir+"/followeeprofile.xml", "followeeprofile");
				// This reads followeeprofile.xml, so buildFolloweeLinks must run before this
				// method.
				LinkedList<String> followees = followeeProfileDB.getAllUserIds();
				for (String fid : followees) {
					//2. get all partner candidates of userId by scanning through all the user ids in followerA_follower file.
					String followeesfollowers = FOLLOWER_DIR + fid.substring(0, 1) + "/" +fid + "_follower";
					// partnerNum = ceil(ln(lines)) + 5. With 100 lines, ln is 4.6, so 5 + 5 = 10;
					// with 1 line it is 0 + 5 = 5. With 0 lines, Math.log gives -Infinity, the
					// cast yields Integer.MIN_VALUE, and the result is negative.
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
	
	/**
	 * copy event, followee and follower files to each user's folder.
	 */
	public void shiftTweets() {
		try {
			BufferedReader is = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while ((userId = is.readLine()) != null) {
				userId = userId.trim();
				String ffile = EVENT_DIR + userId.substring(0, 1) + "/" +userId + "_event";

				String tofile = THREAD_EMULATION_DATA + userId + "/" + userId +"_event";
				// copyfile creates an empty target when the source is missing, so every user ends
				// up with all three files.
				UserDataGenerator.copyfile(ffile, tofile);
				
				String ffolloweefile = FOLLOWEE_DIR + userId.substring(0, 1) + "/" +userId + "_followee";
				String tofolloweefile = THREAD_EMULATION_DATA + userId + "/" + userId +"_followee";
				UserDataGenerator.copyfile(ffolloweefile, tofolloweefile);
				
				String ffollowerfile = FOLLOWER_DIR + userId.substring(0, 1) + "/" +userId + "_follower";
				String tofollowerfile = THREAD_EMULATION_DATA + userId + "/" + userId +"_follower";
				UserDataGenerator.copyfile(ffollowerfile, tofollowerfile);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args) {
		ThreadUserDataGenerator dg = new ThreadUserDataGenerator();
		// Only the port step runs here. mkdirs must have run before it, and the other steps are
		// invoked separately.
		dg.buildPortFile();
	}
}
