/*
 * Batch passes over the per-user trafficanalysis.dat files, whose lines are "#"-separated: records
 * with field 6 equal to "23" are selected, field 11 "r" marks a redundant one, and field 13 holds
 * a hop count. testNumberOfUser writes FILTERED_IDLIST, which printTrafficToFile and getRedundancy
 * read, so it must run before them. getInfection works from the ALL and RED hop files instead.
 * Each output file is truncated when opened, and OUTPUT is written by both printTrafficToFile and
 * getInfection.
 */
package zoo;

import application.Status;

import database.StatusXMLDB;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class GossipHopAnalysis {
	
	public static final String G_INPUT = "/home/researcher/CuckooGossipXml1216/xml/";
	public static final String IDLIST = "/home/researcher/TwData_30thsd/IdListAll";
	public static final String FILTERED_IDLIST = "/home/researcher/CuckooGossipXml1216/FilteredIdList";
	public static final String OUTPUT = "/home/researcher/CuckooGossipXml1216/gossiphops.dat";
	public static final String RE_OUTPUT = "/home/researcher/CuckooGossipXml1216/red.dat";
	public static final String ALL = "/home/researcher/CuckooGossipXml1216/gossiphopsall.dat";
	public static final String RED = "/home/researcher/CuckooGossipXml1216/gossiphopsred.dat";
	
	/**
	 * Copies to FILTERED_IDLIST only the ids that have a trafficanalysis.dat, printing progress
	 * every 10000 ids.
	 */
	public void testNumberOfUser(){
		try{
			BufferedReader inputStream = new BufferedReader(new FileReader(IDLIST));
			PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(FILTERED_IDLIST)));
			String userId = null;
			int count = 0;
			while((userId = inputStream.readLine()) != null){
				userId = userId.trim();
				count ++;
				if(count%10000 == 0)
					System.out.println(count);
				String trafficfilepath = G_INPUT + userId + "/" + "trafficanalysis.dat";
				File trafficfile = new File(trafficfilepath);
				if(trafficfile.exists()){
					os.println(userId);
				}
			}
			os.flush();
			os.close();
			
			inputStream.close();
			System.out.println(count);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the hop count of every redundant selected record, one per line, across all filtered
	 * users.
	 */
	public void printTrafficToFile(){
		
		try{
			BufferedReader inputStream = new BufferedReader(new FileReader(FILTERED_IDLIST));
			PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(OUTPUT)));
			String userId = null;
			int count = 0;
			while((userId = inputStream.readLine()) != null){
				userId = userId.trim();
				count ++;
				if(count%10000 == 0)
					System.out.println(count);
				String path = G_INPUT + userId + "/" + "trafficanalysis.dat";
				BufferedReader trafficdat = new BufferedReader(new FileReader(path));
				String trafficline = null;
				while((trafficline = trafficdat.readLine()) != null){
					trafficline = trafficline.trim();
					String[] split = trafficline.split("#");
					if(split[6].compareTo("23") == 0 && split[11].compareTo("r") == 0){
						os.println(split[13]);
					}
				}
				trafficdat.close();
			}
			
			os.flush();
			os.close();
			
			inputStream.close();
			System.out.println(count);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Per user, divides the redundant-record count by the number of followee statuses (at most
	 * 10000) and truncates, so 7 redundant over 3 statuses writes 2.
	 */
	public void getRedundancy(){
		
		
		try{
			BufferedReader inputStream = new BufferedReader(new FileReader(FILTERED_IDLIST));
			PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(RE_OUTPUT)));
			String userId = null;
			int count = 0;
			while((userId = inputStream.readLine()) != null){
				userId = userId.trim();
				count ++;
				if(count%10000 == 0)
					System.out.println(count);
				
				String path = G_INPUT + userId + "/" + "trafficanalysis.dat";
				BufferedReader trafficdat = new BufferedReader(new FileReader(path));
				ArrayList<Short> allhops = new ArrayList<Short>();
				ArrayList<Short> redhops = new ArrayList<Short>();
				String trafficline = null;
				while((trafficline = trafficdat.readLine()) != null){
					trafficline = trafficline.trim();
					String[] split = trafficline.split("#");
					if(split[6].compareTo("23") == 0){
						if(split[11].compareTo("r") != 0){
							allhops.add(Short.valueOf(split[13]));
						}
						else
							redhops.add(Short.valueOf(split[13]));
					}
				}
				trafficdat.close();
				
				StatusXMLDB tmpXmlDB =
					new StatusXMLDB(G_INPUT + userId, G_INPUT + userId + "/" + "followeestatus.xml", "followeeStatus");
				Status[] sts = tmpXmlDB.getRecentStatuses(10000);
				
				int infection = sts.length;
				int redundant = redhops.size();
				// Users with no followee statuses write no line.
				if(infection != 0){
					int avgRed = (int)(redundant * 1.0 / infection);
					os.println(avgRed);
				}
				
			}
			
			os.flush();
			os.close();
			
			inputStream.close();
			System.out.println(count);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Removes one equal ALL entry for each RED hop; for ALL [1,2,2,3] and RED [2,5] the result is
	 * [1,2,3], and RED values with no match are ignored.
	 */
	public void getInfection(){
		
		try{
			BufferedReader allinput = new BufferedReader(new FileReader(ALL));
			BufferedReader redinput = new BufferedReader(new FileReader(RED));
			PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(OUTPUT)));
			
			ArrayList<Short> allhops = new ArrayList<Short>();
			ArrayList<Short> redhops = new ArrayList<Short>();
			
			String hopLine = null;
			while( (hopLine=allinput.readLine()) != null){
				allhops.add(Short.valueOf(hopLine.trim()));
			}
			
			while( (hopLine=redinput.readLine()) != null){
				redhops.add(Short.valueOf(hopLine.trim()));
			}
			
			System.out.println("all size: " + allhops.size());
			System.out.println("red size: " + redhops.size());
			
			// remove one matching entry from allhops for every redundant hop
			while(redhops.size()>0){
				Short rhop = redhops.remove(0);
				for(int j=0;j<allhops.size();j++){
					// Short.equals compares values, unlike == on boxed objects.
					if(rhop.equals(allhops.get(j))){
						allhops.remove(j);
						break;
					}
				}
			}
			System.out.println(allhops.size());
			Iterator<Short> iterator = allhops.iterator();
			while(iterator.hasNext()){
				os.println(iterator.next());
			}
			
			
			os.flush();
			os.close();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	
	
	/**
	 * Runs only the redundancy pass.
	 */
	public static void main(String[] args){	
		GossipHopAnalysis gha = new GossipHopAnalysis();
		gha.getRedundancy();
		
		
	}
	
}
