/*
 * Stores, for each followee id, a list of partner ids with a health score per partner, as
 * '#'-terminated strings in an XML file. initWrite appends a followee with every partner at the
 * initial health. getPartners streams the file with StAX to read one followee's ids. refreshIndex
 * parses the whole tree with JDOM, has replace merge new health readings into each followee that
 * has some, and writes the file back. The StAX read depends on the child order initWrite writes:
 * number, then partnerIdList, then healthList.
 */
package database;

import application.Cuckoo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import toolbox.HealthIndex;
import toolbox.UTPair;

/** Database from followeeId to partnerId+health list
 * This is partner database
 */
public class PartnerXMLDB extends XMLDB {

	/**
	 * Comparator class to sort two UTPairs by descending health
	 */
	class UTPairComparator implements Comparator<UTPair> {
		/**
		 * Sorts highest health first; ties return 0, and because Collections.sort is stable, tied
		 * pairs keep their previous order, e.g. healths 2, 5, 2 sort to 5, 2, 2.
		 */
		@Override
		public int compare(UTPair utp1, UTPair utp2) {
			if(utp1.health < utp2.health) return 1;
			else if(utp1.health > utp2.health) return -1;
			return 0;
		}
	}
	
	/**
	 * Constructor of this database class
	 * @param dir database directory
	 * @param path database path
	 * @param root root element name
	 */
	public PartnerXMLDB(String dir, String path, String root) {
		super(dir, path, root);
	}
	
	/**
	 * Prints the DB using JDOM
	 */
	@Override
	public synchronized void xmlParsePrint() {
		try {
			SAXBuilder builder = new SAXBuilder();
            InputStream file = new FileInputStream(path);
            Document document = builder.build(file);
            Element root = document.getRootElement();
            List<Element> list = root.getChildren();
            
            /*** List all children of root (internal) ***/
            for(Element e: list) {		
            	System.out.println("----------- partner ------------- ");
            	System.out.println(e.getAttributeValue("followeeId"));
            	System.out.println(e.getChildText("partnerIdList"));
            	System.out.println(e.getChildText("healthList"));
            	System.out.println(e.getChildText("number"));
            }
        } catch(JDOMException e1){
        	System.out.println("JDOMException in xmlParsePrint!");
        } catch (IOException e2) {
        	System.out.println("IOException in xmlParsePrint!");
        }
	}
	
	/**
	 * Gets partner id list using StAX
	 * @param uid user id/account
	 * @return list of partner ids, empty if none found
	 */
	public synchronized List<String> getPartners(String uid) {
		
		// Stays empty if the followee is absent, if its list text is empty, or if any exception
		// occurs, which is only printed.
		List<String> partnerList = new LinkedList<String>();
		
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;

			/*** Big loop to find fid ***/
			while(reader.hasNext()) {
				event = reader.nextEvent();
				// Each followee record is a followeeId element whose only attribute holds the id,
				// so the first attribute is taken as the id.
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("followeeId") == 0) {
					Iterator<Attribute> iterator = event.asStartElement().getAttributes();
					String fid = iterator.next().getValue();
					/*** Got it ***/
					if(fid.compareTo(uid) == 0) {
	
						/*** Skip four events before the partner id list text ***/
						reader.nextEvent();
						// The four skipped events are the number start tag, its text, its end tag
						// and the partnerIdList start tag, so the fifth event is the list text;
						// any whitespace or reordered child between them would shift this.
						reader.nextEvent();
					 	reader.nextEvent();
						reader.nextEvent();
						event = reader.nextEvent();
						
						/*** Well, it's time to set up partner list ***/
						if(event.isCharacters()) {
							// split drops trailing empty strings, so "a#b#" gives [a, b]; an empty
							// partnerIdList produces an end tag instead of characters, so the list
							// stays empty.
							String plist = event.asCharacters().getData();
							String[] split = plist.split("#");
							
							for(int i = 0; i < split.length; i++) {
								partnerList.add(split[i]);
							}
						}						
						in.close();
						return partnerList;
					}
				}
			}
			in.close();
    	} catch (Exception e) {
        	e.printStackTrace();
        }
		
		return partnerList;
	}
	
	/**
	 * Refresh index when gossip ends
	 * @param indice potential partner hit in local postDB log
	 */
	public synchronized void refreshIndex(HashMap<String, HashMap<String, UTPair> > indice) {
		try {
			SAXBuilder builder = new SAXBuilder();
			InputStream file = new FileInputStream(path);
			Document doc = builder.build(file);
			Element root = doc.getRootElement();
			List<Element> list = root.getChildren();
			
			// Followees with no entry in indice keep their stored lists; replace rewrites the
			// others and also removes matched partner ids from the caller's inner map.
			for(Element e : list) {		
            	
            	String fid = e.getAttributeValue("followeeId");
            	HashMap<String, UTPair> utpmap = indice.get(fid);
            	
            	if(utpmap == null) { 
            		/*** Not updated! Just go on ***/
            		continue;
            	}
            	else {
            		/*** Updated! So need to replace ***/
            		replace(e, utpmap);
            	}
            }
			
			XMLOutputter out = new XMLOutputter();
			try (FileOutputStream os = new FileOutputStream(path)) {
				out.output(doc, os);
			}
        } catch(JDOMException e1){
        	System.out.println("JDOMException in xmlParsePrint!");
        } catch (IOException e2) {
        	System.out.println("IOException in xmlParsePrint!");
        }
	}
	
	/**
	 * Changes the <followeeId, partnerId, health> in partner.xml
	 * @param e
	 * @param map
	 */
	@SuppressWarnings("unchecked")
	private synchronized void replace(Element e, HashMap<String, UTPair> map) {
  		// The number child is the target count, pnumber; it is read but never updated, and the
  		// rewritten lists hold at most pnumber kept ("old") partners plus at most pnumber
  		// candidates ("new").
  		int pnumber = Integer.valueOf(e.getChildText("number"));
  		String pidList = e.getChildText("partnerIdList");
  		String hlthList = e.getChildText("healthList");
  		
  		List<UTPair> logutplist = new LinkedList<UTPair>();
  		List<UTPair> newutplist = new LinkedList<UTPair>();
  		
  		// If the stored list is empty, parsing is skipped and every pair in the map counts as new.
  		if(pidList.compareTo("") != 0) {
  			String[] psplit = pidList.split("#");
  			String[] hsplit = hlthList.split("#");
	
  			/*** Scan and merge the stored pairs with the map into a list ***/
  			if(psplit.length != hsplit.length) {
  				// Ids and healths must match one to one by position; if their lengths differ, the
  				// process exits.
  				System.out.println("ERROR: not one-one corresponding!");
  				System.exit(0);
  			}
			
  			for(int i = 0; i < psplit.length; i++) {
  				try {
  					// A stored partner that also appears in the map gets the map's health added to
  					// its own and is removed from the map, so it is not treated as new; e.g.
  					// stored b=-1 with map b=3 gives b=2.
  					UTPair utp = new UTPair(psplit[i], 0L,  Integer.valueOf(hsplit[i]));
  					if(map.containsKey(utp.userId) == true) {
  						UTPair existing = map.get(utp.userId);
  						utp.health += existing.health;
  						map.remove(utp.userId);
  					}
  					logutplist.add(utp);
  				} catch (Exception exception) {
  					// A health that does not parse as an integer ends up here; the path and both
  					// strings are printed before the process exits.
  					System.out.println("path = " + path);
  					System.out.println("pidList = " + pidList);
  					System.out.println("hlthList = " + hlthList);
  					System.exit(0);
  				}
  			}
  		}
  		
		/*** Collect the remaining pairs as new ones ***/
		Set<String> set = map.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()) {
			newutplist.add(map.get(iter.next()));
		}

		/*** Sort both lists by descending health ***/
		Collections.sort(logutplist, new UTPairComparator());
		Collections.sort(newutplist, new UTPairComparator());
		
		/*** Throw all negative guys ***/
		logutplist = getPositive(logutplist);
		// getPositive depends on the descending sort above and cuts each list at its first
		// negative health.
		newutplist = getPositive(newutplist);
		
		/*** Get ready to change! ***/
		int numOfOldGuys = logutplist.size();
		int numOfNewGuys = newutplist.size();

		List<UTPair> oldguys = null;
		List<UTPair> newguys = null;

		// With fewer than pnumber stored partners, the new ones are appended without re-sorting
		// and the first pnumber become old; e.g. with pnumber 2, old [a5] and new [c4, d1] give
		// old [a, c] and new [d].
		if(numOfOldGuys < pnumber) {
			logutplist.addAll(newutplist);
			if(numOfOldGuys + numOfNewGuys < pnumber) {
				oldguys = logutplist;
				newguys = new LinkedList<UTPair>();
			}
			else if(numOfOldGuys + numOfNewGuys < 2 * pnumber) {
				oldguys = logutplist.subList(0, pnumber);
				newguys = logutplist.subList(pnumber, logutplist.size());
			}
			else if(numOfOldGuys + numOfNewGuys >= 2 * pnumber) {
				oldguys = logutplist.subList(0, pnumber);
				newguys = logutplist.subList(pnumber, 2 * pnumber);
			}
		}
		else if(numOfOldGuys > pnumber && numOfNewGuys < pnumber) {
			// With more stored partners than pnumber and fewer than pnumber new, the extra stored
			// partners are added to the end of the new list, and only its first pnumber are kept.
			oldguys = logutplist.subList(0, pnumber);
			List<UTPair> tmp = logutplist.subList(pnumber, numOfOldGuys);
			newutplist.addAll(tmp);
			
			if(newutplist.size() > pnumber) {
				newguys = newutplist.subList(0, pnumber);
			}
			else {
				newguys = newutplist;
			}
		}
		else if(numOfOldGuys == pnumber && numOfNewGuys < pnumber) {
			oldguys = logutplist;
			newguys = newutplist;
		}
		else if(numOfOldGuys >= pnumber && numOfNewGuys >= pnumber) {
			// When both lists reach pnumber, each is cut to its top pnumber entries.
			oldguys = logutplist.subList(0, pnumber);
			newguys = newutplist.subList(0, pnumber);
		}
		pidList = "";
		hlthList = "";
		try {
			
			// Old partners are written before new ones, each followed by '#'; e.g. old [a5, b2]
			// and new [c4] give "a#b#c#" and "5#2#4#".
			for(Iterator<UTPair> iterator = oldguys.iterator(); iterator.hasNext();) {
				UTPair u = iterator.next();
				pidList += u.userId + "#";
				hlthList += u.health + "#";
			}
			
			for(Iterator<UTPair> iterator = newguys.iterator(); iterator.hasNext();) {
				UTPair u = iterator.next();
				pidList += u.userId + "#";
				hlthList += u.health + "#";
			}
			e.getChild("partnerIdList").setText(pidList);
			e.getChild("healthList").setText(hlthList);
		} catch (NullPointerException npe) {
			// If either list is null here, the counts and lists are printed and the process exits.
			printPath();
			System.out.println("numOfOldGuys: " + numOfOldGuys);
			System.out.println("numOfNewGuys: " + numOfNewGuys);
			System.out.println("pnumber: " + pnumber);
			System.out.println("------------printUTPairList(oldguys)-------------------");
			printUTPairList(oldguys);
			System.out.println("------------printUTPairList(newguys)-------------------");
			printUTPairList(newguys);
			npe.printStackTrace();
			System.exit(0);
		}
	}
	
	
	/** For print */
	public void printHashMap(HashMap<String, UTPair> map) {
		Set<String> fset = map.keySet();
		Iterator<String> iter = fset.iterator();
		while(iter.hasNext()) {
			String uid = iter.next();
			UTPair pair = map.get(uid);
			System.out.print("<" + pair.userId + ", " + pair.health + "> ");
		}
		System.out.println();
	}
	
	/**
	 * Throw negative guys
	 * @param utplist list of UTPair, sorted by descending health
	 * @return list of UTPair without negative guys
	 */
	private List<UTPair> getPositive(List<UTPair> utplist) {
		// Counts the leading entries with health zero or more and returns a subList view of them;
		// e.g. sorted healths 5, 0, -1, -4 keep 5 and 0.
		int index = 0;
		for(Iterator<UTPair> iterator = utplist.iterator(); iterator.hasNext();) {
			UTPair utp = iterator.next();
			if(utp.health < 0) break;
			index++;
		}
		return utplist.subList(0, index);
	}
	
	/**
	 * Init partner for a given follower/public account
	 */
	public synchronized void initWrite(String[] partners, String uid) {
		try {
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new FileInputStream(path));
			Element root = doc.getRootElement();
			String pstring = "";
			String hstring = "";
			
			// Every partner starts at HealthIndex.INIT_BLOOD; e.g. partners {"7", "9"} give "7#9#"
			// with number 2. The record is appended to the root, so a repeated uid adds a second
			// record.
			for(int i = 0; i < partners.length; i++) {
				pstring += partners[i] + "#";
				hstring += HealthIndex.INIT_BLOOD + "#";
			}
			
			Element followeeElement = new Element("followeeId");
			followeeElement.setAttribute("followeeId", uid);
			
			Element numberElement = new Element("number");
			numberElement.setText(String.valueOf(partners.length));
			Element partnerIdListElement = new Element("partnerIdList");
			partnerIdListElement.setText(pstring);
			Element healthListElement = new Element("healthList");
			healthListElement.setText(hstring);
			
			// getPartners' fixed skip of four events depends on this child order.
			followeeElement.addContent(numberElement);
			followeeElement.addContent(partnerIdListElement);
			followeeElement.addContent(healthListElement);
			
			root.addContent(followeeElement); 
			doc.setRootElement(root);
			XMLOutputter out = new XMLOutputter();
			try (FileOutputStream os = new FileOutputStream(path)) {
				out.output(doc, os);
			}
		} catch (JDOMException e1){
			System.out.println("JDOMException @ writeBack in PartnerXMLDB");
		} catch (IOException e3) {
        	System.out.println("IOException @ writeBack in PartnerXMLDB");
        }
	}
	
	/*** for print ***/
	public static void printUTPairList(List<UTPair> utplist) {
		for(Iterator<UTPair> iterator = utplist.iterator(); iterator.hasNext();) {
			UTPair tmp = iterator.next();
			System.out.print("<" + tmp.userId + ", " + tmp.health + ">");
		}
		System.out.println();
	}
	
	/**
	 * Test purpose
	 * @param args
	 */
	public static void main(String[] args) {
		
		// Reads one followee's partners from a file under xml/ and passes them to
		// Cuckoo.printStringList.
		PartnerXMLDB xmlDB = new PartnerXMLDB("xml/103931059", 
	  				"xml/103931059/partner.xml", "Partner");
		List<String> ll = xmlDB.getPartners("112764971");
		Cuckoo.printStringList(ll);
	}

}
