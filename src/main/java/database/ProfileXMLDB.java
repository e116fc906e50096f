/*
 * Keeps user profiles in one XML file, each a <userId> element with an id attribute and username,
 * location, web, bio, time and health children in that fixed order. Queries stream the file with a
 * StAX event reader, stop at each userId start tag and hand the reader to private helpers that
 * consume the children by position. Updates load the whole file into a JDOM tree, change it and
 * overwrite the file. Static helpers treat a plain text file as one id per line and draw random
 * partners from it.
 */
package database;

import application.AppPar;
import application.Cuckoo;
import application.Profile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import rice.p2p.util.BloomFilter;

import toolbox.HealthIndex;
import toolbox.UTPair;

public class ProfileXMLDB extends XMLDB{
	
	/**
	 * dir is the folder that receives the tmp id list in randomSelectHealthyUserIds; path is the
	 * XML file that every query reads and every update rewrites.
	 */
	public ProfileXMLDB(String dir, String path, String rootTag) {
		super(dir, path,rootTag);
	}
	
	/**
	 * Scans profiles in file order and returns the user name of the first one whose id matches.
	 * Returns null when no profile matches or reading fails. Unlike most methods here it is not
	 * synchronized.
	 */
	public String getNameFromId(String userId) {
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				// Matching on the element name picks out each profile record. getProfile then
				// consumes its leading children, so the loop resumes after them.
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					Profile p = getProfile(event,reader);
					if(p.getUserId().compareTo(userId)==0) {
						in.close();
						return p.getUserName();
					}
				}
			}
			in.close();
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Prints every profile's toString to standard output in file order; exceptions are only
	 * printed.
	 */
	@Override
	public synchronized void xmlParsePrint() {
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					Profile p = getProfile(event,reader);
					System.out.print(p.toString());
				}
			}
			in.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* get all the influential userids (those whose bio is marked "g")
	   from this profilexmldb
	*/
	public synchronized LinkedList<String> getInfluentialUserIds() {
		// Reads the id attribute and walks the children by position itself, rather than building a
		// full Profile, so that it can look only at the bio text.
		LinkedList<String> ids=new LinkedList<String>();

		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext())
			{
				 //skip <>
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0)
				{//now we are in the context of userId .e.g.<userId userId="...">
					Iterator<Attribute> iterator = event.asStartElement().getAttributes();
					// Takes the first attribute as the id, which relies on userId being the only
					// or first attribute of the element.
					String userId = iterator.next().getValue();
					if(userId==null) {
						System.out.println("in Profile, userId cannot be null!");
						System.exit(0);
					}
					
					//skip username, location and web
					for(int i=0;i<3; i++){
					// Each pass consumes the start tag, then either the text and the end tag or,
					// for an empty element, only the end tag.
					reader.nextEvent();// skip <>
					event = reader.nextEvent();
			    	if(event.isCharacters())// if not empty  
			    		reader.nextEvent();// skip </>
					else if(event.isEndElement()){
						
					}
					}
				
					
					//bio
					event = reader.nextEvent();
					// After the three skips the next event must be <bio>. Any whitespace text
					// event between child tags would shift this position and produce the error
					// message instead.
					if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("bio")==0)
					{
						event = reader.nextEvent();// the bio text, or </bio> when the bio is empty
						// Only the exact text "g" counts, so a bio of "d" or an empty bio is
						// passed over. The </bio>, time and health events are left for the outer
						// loop, which ignores them because they are not userId tags.
						if(event.isCharacters() && event.asCharacters().getData().compareTo("g")==0)
						{
							ids.add(userId);	
						}
						
					}
					else
					{
						System.out.println("error in getInfluentialUserIds()");
					}
					
					//the remaining elements are ignored.
									
				}
			}
			in.close();
			
		}
		
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ids;
		
	}

	
	/**
	 * writes all the ids of users with health above 0 to dir/tmp, then randomly selects
	 * 2*(ceil(log(N))+5) of them and returns them
	 * @return
	 */
	public synchronized LinkedList<String> randomSelectHealthyUserIds() {
		
		// Counts the healthy ids while it writes them, then uses that count to size the random
		// draw that buildPartners takes from the tmp file. Both the tmp writer and the XML stream
		// are closed by try-with-resources, even on failure.
		int num=0;
		try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(dir+"/tmp")));
			InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					UTPair utp = getUTPair(event,reader);
					// A user with health 0 or below is left out of the tmp file and the count.
					if(utp.health>0)
					{
						writer.println(utp.userId);
						writer.flush();
						num++;
					}
				}
			}
			in.close();
			writer.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("num = "+num);
		
		// Math.log is the natural log. For num = 20, ln 20 ≈ 3.00 rounds up to 3, so partnerNum is
		// 2*(3+Cuckoo.C).
		int partnerNum =  (int)Math.ceil(Math.log(num))+Cuckoo.C;
		partnerNum=2*partnerNum;
		
		// Passing "-1" as the own id means no line is excluded unless a line reads exactly "-1".
		// If no healthy user exists, the tmp file is empty, buildPartners returns null and the
		// list stays empty.
		String[] partners = buildPartners(dir+"/tmp", "-1",partnerNum);
		LinkedList<String> ll = new LinkedList<String>();
		if(partners!=null)
			for (int i=0;i<partners.length;i++)
				ll.add(partners[i]);
		return ll;

	}
	/**
	 * Picks up to partnerNum distinct lines from a one-id-per-line file, never the line holding
	 * userId. It reads the file three times: once to count lines, once to find the own index, and
	 * once to collect the chosen lines.
	 */
	public static  String[] buildPartners(String followeesfollowers, String userId, int partnerNum){
		int length=getNumOfLine(followeesfollowers);
		// myIndex is -1 when userId is not in the file, so no index gets excluded.
		int myIndex=getMyIndex(followeesfollowers,userId);
		
		HashSet<Integer> indice=new HashSet();
		// If the file is small enough, every line but the own one is taken. For example, with 3
		// lines, partnerNum 4 and myIndex 1, the indices are {0, 2}.
		if(length<=partnerNum)
		{
			for(int i=0;i<length;i++)
				indice.add(i);
			indice.remove(myIndex);
		}
		else
		{
			for (int i=0;i<partnerNum;i++)
			{
				 // Rejection sampling redraws on a repeat or on the own index. With length >
				 // partnerNum at least partnerNum candidates remain, so the loop ends. For
				 // example, length 10 and partnerNum 4 gives 4 distinct indices out of the 9
				 // allowed.
				 int idx = (int)(length*Math.random());
				 if(indice.contains(idx) || idx==myIndex)
					 i--;
				 else
					 indice.add(idx);
			}
		}			
		
		if(indice.contains(myIndex)){
			System.out.println("ERROR: CONTAIN MYSELF!!!");
			System.exit(1);
		}
		
		// Null is returned when nothing was chosen, such as for an empty file or a file whose only
		// line is the caller's own id.
		if(indice.size()==0) return null;
		
		String[] partners = new String[indice.size()] ;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(followeesfollowers));
			String followeeId;
			int lineNum=0;
			int i=0;
			// Partners come out in file order, not draw order. The indices come from an earlier
			// pass, so the file must not change in between. If reading fails, any unfilled array
			// slots stay null.
			while ((followeeId = reader.readLine()) != null) {
				if(indice.contains(lineNum))
					partners[i++] = followeeId.trim();
				lineNum++;
			}
			reader.close();
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return partners;
	}
	/**
	 * Counts the lines of the file. If the file is missing or unreadable, the count read so far is
	 * returned, which is 0 for a missing file.
	 */
	public static int getNumOfLine(String filename){
		int count =0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filename));
			String followeeId;
			while ((followeeId = reader.readLine()) != null)
				count++;
			reader.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Returns the zero-based index of the first line whose trimmed text equals targetId. Returns
	 * -1 when there is no match or reading fails.
	 */
	public static int getMyIndex(String filename, String targetId){
		int index =0;
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			String followeeId;
			while ((followeeId = reader.readLine()) != null)
			{
				if( followeeId.trim().compareTo(targetId)==0)
					return index;
				index++;
			}
			reader.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * get a list of healthy user ids from profile xml db.
	 * 
	 * @return
	 */
	public synchronized LinkedList<String> getHealthyUserIds() {
		// Keeps the ids with health above 0, in file order. Each record is parsed by getUTPair, so
		// a record that fails to parse reports health 0 and is dropped.
		LinkedList<String> uIdList = new LinkedList<String>();
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					UTPair utp = getUTPair(event,reader);
					if( utp.health>0)
					{
						uIdList.add(utp.userId);	
					}
					
				}
			}
			in.close();
			return uIdList;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return uIdList;
	}
	
	/**
	 * Collects every id in file order. getUserId reads only the attribute, and the outer loop
	 * steps over the children.
	 */
	public synchronized LinkedList<String> getAllUserIds() {
		LinkedList<String> uIdList = new LinkedList<String>();
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					uIdList.add(getUserId(event,reader));
				}
			}
			in.close();
			return uIdList;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return uIdList;
	}
	
	/**
	 * Returns one id, time and health triple per record in file order. The list is empty if the
	 * file cannot be opened.
	 */
	public synchronized LinkedList<UTPair> getAllUTPair() {
		LinkedList<UTPair> pairList = new LinkedList<UTPair>();
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					UTPair utp = getUTPair(event,reader);
					pairList.add(utp);
				}
			}
			in.close();
			return pairList;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return pairList;
	}
	
	/**
	 * Returns the first record whose id equals uid, or null when there is none or reading fails.
	 */
	public synchronized UTPair getUTPair(String uid) {
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					UTPair utp = getUTPair(event,reader);
					if(utp.userId.compareTo(uid)==0) {
						in.close();
						return utp;
					}
				}
			}
			in.close();
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// add a profile to xml file
	// for every new user's profile, the time will be 0 by default
	// if followeefollowerpath is null, the profile's bio is stored; otherwise bio is
	// "g" when that file has at least 680 lines, else "d".
	public synchronized void addProfile(Profile profile, String followeefollowerpath) {
		// Appends a new profile record with time "0" and the initial health value. The
		// FileNotFoundException and IOException handlers only print a message, so the caller gets
		// no signal of failure.
		try {
			// An id already in the file leaves the file untouched, which keeps ids unique for the
			// lookups that return the first match.
			if(exist(profile.getUserId()))
				return;
			else {
				SAXBuilder builder = new SAXBuilder();
				Document doc = builder.build(new FileInputStream(path));
				Element root = doc.getRootElement();
				Element userElement = new Element("userId");
				userElement.setAttribute("userId",profile.getUserId());
				Element usernameElement = new Element("username");
				usernameElement.setText(profile.getUserName());
				Element locationElement = new Element("location");
				locationElement.setText(profile.getLocation());
				Element webElement = new Element("web");
				webElement.setText(profile.getWeb());
				Element bioElement = new Element("bio");
				if(followeefollowerpath==null) {
					bioElement.setText(profile.getBio());
				}
				else {
					// A "g" written here is what getInfluentialUserIds later collects.
					if(getNumOfLine(followeefollowerpath)>=Cuckoo.G_POINT)
						bioElement.setText("g");
					else
						bioElement.setText("d");
				}
				
				// The children are appended in the order username, location, web, bio, time,
				// health. The positional readers getProfile, getUTPair and getInfluentialUserIds
				// depend on exactly this order.
				Element timeElement = new Element("time");
				timeElement.setText("0");// set to zero as default
				Element healthElement = new Element("health");
				healthElement.setText(String.valueOf(HealthIndex.INIT_BLOOD));
				userElement.addContent(usernameElement);
				userElement.addContent(locationElement);
				userElement.addContent(webElement);
				userElement.addContent(bioElement);
				userElement.addContent(timeElement);
				userElement.addContent(healthElement);
				root.addContent(userElement);
				doc.setRootElement(root);
				XMLOutputter out = new XMLOutputter();
				// The whole document is written back, replacing the previous file contents.
				try (FileOutputStream os = new FileOutputStream(path)) {
					out.output(doc, os);
				}
			}
		}
		catch (JDOMException jdome) {
			System.out.println("JDOMException @ addProfile in ProfileXMLDB");
		}
		catch (FileNotFoundException fnfe) {
			System.out.println("FileNotFoundException @ addProfile in ProfileXMLDB");
		}
		catch (IOException ioe) {
			System.out.println("IOException @ addProfile in ProfileXMLDB");
		}
	}
	
	// update the last visit time of a userId
	public synchronized void updateTime(String userId, String time) {
		// Loads the full document, sets the time text of every record with this id, and rewrites
		// the file. The file is rewritten even when no id matches.
		try {
			// first, build the document from existing xml.
			SAXBuilder builder = new SAXBuilder();
			InputStream file = new FileInputStream(path);
			Document doc = builder.build(file);
			// then get the root element
			Element root = doc.getRootElement();
			// get the child elements below the root
			@SuppressWarnings("unchecked")
			List<Element> list = root.getChildren();
			for(Element e : list) {
				// Every matching element is updated, so duplicates would all change. addProfile's
				// exist check normally prevents duplicates.
				if(e.getAttributeValue("userId").compareTo(userId)==0) {
					e.getChild("time").setText(time);
				}
			}
			XMLOutputter out = new XMLOutputter();
			try (FileOutputStream os = new FileOutputStream(path)) {
				out.output(doc, os);
			}
		}
		catch (JDOMException jdome) {
			System.out.println("JDOMException in updateTime() @ ProfileXMLDB");
		}
		catch (IOException ioe) {
			System.out.println("IOException in updateTime() @ ProfileXMLDB");
		}
	}
	
	/**
	 * Stores the long as its decimal string; getUTPair parses it back, and getLastTime returns it.
	 */
	public synchronized void updateTime(String userId, long time) {
		updateTime(userId,String.valueOf(time));
	}
	
	/**
	 * Returns the first profile with this id, or null when not found or reading fails. The
	 * returned Profile holds no time or health.
	 */
	public synchronized Profile getProfile(String userId) {
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					Profile p = getProfile(event,reader);
					if(p.getUserId().compareTo(userId)==0)
					{in.close();
						return p;}
				}
			}
			in.close();
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the stored time of the first matching record. Returns -1 when the id is absent or
	 * reading fails, and 0 when the stored text is not a number.
	 */
	public synchronized long getLastTime(String userid) {
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					UTPair utp = getUTPair(event,reader);
					if(utp.userId.compareTo(userid)==0) {
						in.close();
						return utp.time;
					}
					
				}
			}
			in.close();
			return -1L;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}
	
	/**
	 * Compares only the id attribute, without parsing the children. A read error is reported as
	 * false.
	 */
	public synchronized boolean exist(String userId) {
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					if(userId.compareTo(getUserId(event,reader))==0) {
						in.close();
						return true;
					}
				}
			}
			in.close();
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The map values are deltas added to the current health, not new values. Ids missing from the
	 * map keep their health, and map entries with no matching record are ignored.
	 */
	public synchronized void refreshHealthIndex(HashMap<String,Integer> healthIndice) {
		try {
			// first, build the document from existing xml.
			SAXBuilder builder = new SAXBuilder();
			InputStream file = new FileInputStream(path);
			Document doc = builder.build(file);
			// then get the root element
			Element root = doc.getRootElement();
			// get the child elements below the root
			@SuppressWarnings("unchecked")
			List<Element> list = root.getChildren();
			for(Element e : list) {
				String uid = e.getAttributeValue("userId");
				Integer healthDelta = healthIndice.get(uid);
				if(healthDelta!=null) {
					// For example, a stored health of 3 with a delta of -1 becomes 2.
					int newHealth = Integer.valueOf(e.getChildText("health"))+healthDelta.intValue();
					e.getChild("health").setText(String.valueOf(newHealth));
				}
			}
			XMLOutputter out = new XMLOutputter();
			try (FileOutputStream os = new FileOutputStream(path)) {
				out.output(doc, os);
			}
		}
		catch (JDOMException jdome) {
			System.out.println("JDOMException @ refreshHealthIndex in ProfileXMLDB");
		}
		catch (IOException ioe) {
			System.out.println("IOException @ refreshHealthIndex in ProfileXMLDB");
		}
	}
	
	/**
	 * Adds each id's bytes in the platform default charset to a filter sized by the AppPar
	 * constants. If reading fails partway, the filter holds the ids read so far. This method is
	 * not synchronized.
	 */
	public BloomFilter buildBloomFilter() {
		BloomFilter bloomfilter = new BloomFilter(AppPar.BLOOMFILTER_NUM, AppPar.BLOOMFILTER_LEN);
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					String uid = getUserId(event,reader);
					bloomfilter.add(uid.getBytes());
				}
			}
			in.close();
			return bloomfilter;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bloomfilter;
	}
	
	/**
	 * Counts userId start tags, which equals the number of profiles. On a read error it returns
	 * the count reached so far.
	 */
	public synchronized int getNumOfEntries() {
		int num = 0;
		try (InputStream in = new FileInputStream(path)) {
			XMLEventReader reader = createEventReader(in);
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();
				if(event.isStartElement() && event.asStartElement().getName().toString().compareTo("userId")==0) {
					num++;
				}
			}
			in.close();
			return num;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Returns the first attribute's value without advancing the reader. The reader argument is
	 * unused.
	 */
	private String getUserId(XMLEvent event, XMLEventReader reader) {
		Iterator<Attribute> iterator = event.asStartElement().getAttributes();
		return iterator.next().getValue();
	}
	
	// the first event is the start tag <userId .. >
	
	private Profile getProfile(XMLEvent firstEvent, XMLEventReader reader) {
		// Consumes the username, location, web and bio elements and leaves the reader just before
		// <time>. Each element is read as start tag, then text and end tag, or end tag alone when
		// the element is empty.
		String userId = null;
		String username = null;
		String location = null;
		String web = null;
		String bio = null;
		try {
			XMLEvent event = firstEvent;// the firstEvent is start tag. e.g.<userId userId="xxxxx">
			Iterator<Attribute> iterator = event.asStartElement().getAttributes();
			userId = iterator.next().getValue();//a userId
			if(userId==null) {
				System.out.println("in Profile, userId cannot be null!");
				System.exit(0);
			}
			
			// These positional skips require that no whitespace or other events appear between the
			// child tags.
			reader.nextEvent(); // skip <>. e.g <username>
			//username
			event = reader.nextEvent();// the user name text
			if(event.isCharacters()) {
				username = event.asCharacters().getData();
				reader.nextEvent();// skip </> e.g.</username>
			}
			else if (event.isEndElement()) {// means it is empty
				username = "";
			}
			
			reader.nextEvent();// skip <>. e.g <location>
			//location
			event = reader.nextEvent();// the location text
			if(event.isCharacters()) {
				location = event.asCharacters().getData();
				reader.nextEvent();// skip </> e.g.</location>
			}
			else if (event.isEndElement()) {
				location = "";
			}
			
			reader.nextEvent();// skip <>. e.g <web>
			//web
			event = reader.nextEvent();// the web address text
			if(event.isCharacters()) {
				web = event.asCharacters().getData();
				reader.nextEvent();// skip </> e.g.</web>
			}
			else if (event.isEndElement()) {
				web = "";
			}
			
			
			reader.nextEvent();// skip <>. e.g <bio>
			//bio
			event = reader.nextEvent();// the bio text
			if(event.isCharacters()) {
				bio = event.asCharacters().getData();
				reader.nextEvent();// skip </> e.g.</bio>
			}
			else if (event.isEndElement()) {
				bio = "";
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// On an exception the fields not yet read stay null, and a Profile is still returned.
		return new Profile(userId,username,location,web,bio);
	}
	
	/**
	 * Skips the four leading children, then reads time and health. The reader ends just past
	 * </health>, so the whole record has been consumed.
	 */
	private UTPair getUTPair(XMLEvent firstEvent, XMLEventReader reader) {
		String userId = null;
		long time = 0;
		int health = 0;
		try {
			XMLEvent event = firstEvent;
			Iterator<Attribute> iterator = event.asStartElement().getAttributes();
			userId = iterator.next().getValue();
			if(userId==null) {
				System.out.println("in Profile, userId cannot be null!");
				System.exit(0);
			}
			// Uses the same start, text-or-end, end pattern as getProfile, discarding the values.
			for(int i = 0;i<4;i++) {
				reader.nextEvent();//skip<username/location/web/bio>
				event = reader.nextEvent();
				if(event.isCharacters())
					reader.nextEvent();//skip</username/location/web/bio>
				else if(event.isEndElement()) {}
			}
			
			reader.nextEvent();//skip <time>
			
			event = reader.nextEvent();
			try {
				// Non-numeric time text becomes 0. An empty <time> gives an end event, whose
				// asCharacters call throws. The outer catch handles it, leaving time 0 and health
				// 0.
				time = Long.valueOf(event.asCharacters().getData());
			}
			catch (NumberFormatException nfe) {
				time = 0;
			}
			
			reader.nextEvent();//skip </time>
			reader.nextEvent();//skip <health>
			
			event = reader.nextEvent();
			// Health has no fallback of its own. A bad value falls to the outer catch, and the
			// pair is returned with health 0.
			health  = Integer.valueOf(event.asCharacters().getData());
			
			reader.nextEvent();//skip </health>
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Any field not reached before an exception keeps its initial value: null id, time 0,
		// health 0.
		return new UTPair(userId,time,health);
	}
	
	/**
	 * Prints each influential id from a sample database, followed by its user name looked up with
	 * getNameFromId.
	 */
	public static void main(String[] args) throws JDOMException, IOException {

		ProfileXMLDB xmlDB=new ProfileXMLDB("xml/16918503","xml/16918503/followeeprofile.xml","followeeprofile");
		
		List<String> l=xmlDB.getInfluentialUserIds();
		for(Iterator<String> i=l.iterator();i.hasNext();)
		{
			String t=i.next();
			System.out.print(t+" ");
			System.out.println(xmlDB.getNameFromId(t)+" ");

		}
		
	}
}
