/*
 * Offline analysis of per-user gossip simulation output stored in directories under DIR. It counts
 * how many users were online by a given time from each user's event file, counts how many users
 * received a status from their followee-status XML stores, and reads per-status sent counts from
 * gossip-analysis XML stores. These counts are combined into average sent and received percentages
 * for the fixed user ids in BIG_IDS. Every query rereads its files, and nothing is cached between
 * calls.
 */
package zoo;

import application.Status;

import database.GossipAnalysisXMLDB;
import database.StatusXMLDB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.LinkedList;

public class GossipAnalysis {
	
	public static final String DIR = "/home/researcher/CuckooGossipXml1216/xml/";
	public static final String IDLIST = "/home/researcher/TwData_30thsd/IdListAll";
	public static final String IDLIST_DIR = "/home/researcher/CuckooGossipXml1216/idlists/";
	/**
	 * BIG_IDS, gInterval and gStart are parallel arrays indexed together.
	 */
	public static final String[] BIG_IDS = new String[]{"5490392", "11522502", "14164855", "18915240","11738562"};
	public static final int[] gInterval = new int[]{45, 45, 43, 25, 13};
	public static final int[] gStart = new int[]{15, 30, 45, 7, 27};
	/**
	 * Subtracted from gStart in minutes when the per-status time is computed.
	 */
	public static final int StartUp = 2;
	public static final int BULKS = 500;
	
	/*
	 * user id: time
	 * time: the first time the user online
	 */
	public int onlineUsers2(long time, String followeeId){
		// Reads every file in IDLIST_DIR; only the part of each line before the first "#" is used
		// as the user id.
		int count = 0;
		try{
			File file = new File(IDLIST_DIR);
			File[] idfiles = file.listFiles();
			for(int i=0;i<idfiles.length;i++){
				BufferedReader inputStream = new BufferedReader(new FileReader(idfiles[i]));
				String upline = null;
				while((upline = inputStream.readLine()) != null){
					upline = upline.trim();
					String[] upsplit = upline.split("#");
					String userId = upsplit[0];
					if(this.isFollowee(userId, followeeId) == false)
						continue;
					
					BufferedReader eventStream = new BufferedReader(new FileReader(DIR + userId + "/" + userId + "_event"));
					String line = eventStream.readLine();
					eventStream.close();
					
					String[] split = line.split(" ");
					// The second space-separated field of the event file's first line is compared
					// directly with time, so both must share a unit.
					long firstWait = Long.valueOf(split[1]);
					if(time > firstWait)
						count++;
				}
				inputStream.close();
			}
			return count;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/*
	 * check whether followeeId is belong to userId's followees
	 */
	public boolean isFollowee(String userId, String followeeId){
		// Scans the whole followee file with exact matches on trimmed lines; a missing or
		// unreadable file yields false.
		boolean re = false;
		try{
			BufferedReader input = new BufferedReader(new FileReader(DIR + userId + "/" + userId + "_followee"));
			String fid = null;
			while( (fid=input.readLine()) != null){
				fid = fid.trim();
				if(fid.compareTo(followeeId) == 0)
					re = true;
			}
			input.close();
			return re;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
	
	
	/*
	 * user id: time
	 * time: the first time the user online
	 */
	public int onlineUsers(long time){
		// Same count as onlineUsers2, but over every id in IDLIST without the followee filter; an
		// exception returns the count reached so far.
		int count = 0;
		try{
			BufferedReader inputStream = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while((userId = inputStream.readLine()) != null){
				userId = userId.trim();
				BufferedReader eventStream = new BufferedReader(new FileReader(DIR + userId + "/" + userId + "_event"));
				String line = eventStream.readLine();
				eventStream.close();
				String[] split = line.split(" ");
				long firstWait = Long.valueOf(split[1]);
				if(time > firstWait)
					count++;
			}
			inputStream.close();
			return count;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	/**
	 * Prints one report per BIG_IDS entry.
	 */
	public void print(){
		for(int i=0;i<BIG_IDS.length;i++)
			this.printPiecesOfShit(i);
	}
	
	public void printPiecesOfShit(int index){
		Status[] ss = this.filterErrs(BIG_IDS[index]);
		double avgSent = 0;
		double avgRecv = 0;
		double number = 0;
		for(int i=0;i<ss.length;i++){
			int sent = this.getSent(ss[i].getAuthorId(), ss[i].getStatusId());
			int recv = this.calcRecv(ss[i]);
			// Minutes converted to ms; for index 2 and i=0: (45-2+43*9)=430 minutes, giving
			// 25,800,000 ms.
			long time = (gStart[index]-StartUp+gInterval[index]*(i+9))*60*1000;
			int onlineusers = this.onlineUsers2(time, BIG_IDS[index]);
			// Only statuses with fewer receivers than online users enter the averages; the others
			// are printed raw.
			if(recv < onlineusers){
				// Both averages are percentages of the users online at that status's time.
				avgSent += sent * 1.0 / onlineusers * 100;
				avgRecv += recv * 1.0 / onlineusers * 100;
				number ++;
			}
			else{
				System.out.println(sent);
				System.out.println(recv);
				System.out.println(onlineusers);
			}
		}
		System.out.println(avgSent/number);
		System.out.println(avgRecv/number);
		System.out.println("-----------------------");
	}
	
	/**
	 * Keeps the author's statuses whose sent count exceeds 10.
	 */
	public Status[] filterErrs(String userId){
		StatusXMLDB xmlDB = 
			new StatusXMLDB(DIR + userId, DIR + userId + "/" + "mystatus.xml", "myStatus");
		GossipAnalysisXMLDB gossipDB = 
			new GossipAnalysisXMLDB(DIR + userId, DIR + userId + "/" + "gossipanalysis.xml", "gossipanalysis");
		
		Status[] statuses = xmlDB.getRecentStatuses(BULKS);
		LinkedList<Status> ll = new LinkedList<Status>();
		for(int i=0;i<statuses.length;i++){
			if(gossipDB.getSent(statuses[i].getStatusId()) > 10){
				// addFirst followed by removeFirst returns the kept statuses in the reverse of
				// getRecentStatuses' order.
				ll.addFirst(statuses[i]);
			}
		}
		int length = ll.size();
		Status[] fs = new Status[length];
		for(int i=0;i<fs.length;i++){
			fs[i] = ll.removeFirst();
		}
		return fs;
		
	}
	
	/**
	 * Counts the users in IDLIST whose followee-status store reports s through recentExist with
	 * 1000 as the second argument.
	 */
	public int calcRecv(Status s){
		int count = 0;
		try{
			BufferedReader inputStream = new BufferedReader(new FileReader(IDLIST));
			String userId = null;
			while((userId = inputStream.readLine()) != null){
				userId = userId.trim();
				StatusXMLDB tmpXmlDB = 
					new StatusXMLDB(DIR + userId, DIR + userId + "/" + "followeestatus.xml", "followeeStatus");
				if(tmpXmlDB.recentExist(s, 1000) == true)
					count++;
			}
			inputStream.close();
			
			return count;
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return count;
	}
	
	
	
	public int getSent(String userId, String statusId){
		GossipAnalysisXMLDB gossipDB = 
			new GossipAnalysisXMLDB(DIR + userId, DIR + userId + "/" + "gossipanalysis.xml", "gossipanalysis");
		return gossipDB.getSent(statusId);
	}
	
	
	/**
	 * Prints each recent status's id, text and date, then its sent count on the next line.
	 */
	public void printMyStatuses(String userId){
		
		StatusXMLDB xmlDB = 
			new StatusXMLDB(DIR + userId, DIR + userId + "/" + "mystatus.xml", "myStatus");
		GossipAnalysisXMLDB gossipDB = 
			new GossipAnalysisXMLDB(DIR + userId, DIR + userId + "/" + "gossipanalysis.xml", "gossipanalysis");
		
		Status[] statuses = xmlDB.getRecentStatuses(BULKS);
		for(int i=0;i<statuses.length;i++){
			System.out.println(statuses[i].getStatusId()+ " " + statuses[i].getText() + " " + (new Date(statuses[i].getTime())));
			System.out.println(gossipDB.getSent(statuses[i].getStatusId()));
		}
	}
	
	public void printGossipAnalysisXml(String userId){
		GossipAnalysisXMLDB gossipDB = 
			new GossipAnalysisXMLDB(DIR + userId, DIR + userId + "/" + "gossipanalysis.xml", "gossipanalysis");
		gossipDB.xmlParsePrint();
	}
	

	
	/**
	 * Runs the report for index 2 only.
	 */
	public static void main(String[] ars){
		GossipAnalysis ga = new GossipAnalysis();
		ga.printPiecesOfShit(2);
	}
	
	
}
