/*
 * Stores statuses as "statusId" elements under the root of one XML file, each with a statusId
 * attribute and username, userId, time and text children, kept newest first. addStatus skips a
 * status already among the newest entries (recentExist), asks findIndex where its time belongs,
 * parses the whole file with JDOM, inserts there and rewrites the file. The readers stream the
 * file with StAX and step over events by position, so get1status expects the children in the exact
 * order addStatus writes them. Every instance method is synchronized on the instance, so calls on
 * one object never interleave.
 */
package database;

import application.Status;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.XMLEvent;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * @description XMLDB to store the updates
 * @mark 
 * Statuses are kept ordered by time, newest first.
 * 
 * Public functions:
 * Add	  -----------  addStatus(Status)
 * Get    -----------  getRecentStatuses(int bulk), 
 * 						getStatuses(long timestamp)
 * Regular Update -----  recentExist(Status, period)
 * Timer  -----------  getLastTime()
 */
public class StatusXMLDB extends XMLDB {
	/**
	 * Not used yet.
	 */
	public static final long TIME_DEV = 3*60*1000;
	/**
	 * How many newest statuses recentExist compares; because the cut-off test is r>period, up to
	 * period+1 entries are compared, here 101.
	 */
	public static final int DUP_CHECK_PERIOD = 100;
	
	/**
	 * The base constructor creates the directory and an empty root document when the file is
	 * missing, so the readers below always find a file.
	 */
	public StatusXMLDB(String dir, String path, String root) {
		super(dir, path, root);	
	}
	@Override
	public synchronized void xmlParsePrint() {
		// Prints each status in file order; get1status consumes the children of each statusId
		// start element, and the loop then skips the leftover end tags.
		try (InputStream in = new FileInputStream(this.path)) {
			XMLEventReader reader = createEventReader(in);
			
			//subsequent reading by traversing xml
			XMLEvent event = null;
			while(reader.hasNext()) {
				event = reader.nextEvent();	
				if (event.isStartElement() 
						&& event.asStartElement().getName().toString().compareTo("statusId") == 0) {
					Status tstatus = get1status(event, reader);
					System.out.print(tstatus.toString());
				} 
			}
			in.close();	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/*******************Store for me**************************/	
	public synchronized void addStatus(Status status) {
		try {
			// Runs before the JDOM parse, so a repeated status costs only a partial stream read
			// and leaves the file untouched.
			if ( recentExist(status, DUP_CHECK_PERIOD) ) {
				return;
			}
			
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new FileInputStream(this.path));			
			Element root = doc.getRootElement();
			
			Element statusElement = new Element("statusId");
			// The attribute shares the element's name; get1status and getStatusId read it as the
			// first attribute, the only one written here.
			statusElement.setAttribute("statusId", status.getStatusId());
			
			Element usernameElement = new Element("username");
			usernameElement.setText(status.getAuthor());
			
			Element userIdElement = new Element("userId");
			userIdElement.setText(status.getAuthorId());
			
			Element timeElement = new Element("time");
			timeElement.setText(Long.toString(status.getTime()));
			
			Element textElement = new Element("text");
			textElement.setText(status.getText());
					
			// This child order is the one get1status walks by position: username, userId, time,
			// text.
			statusElement.addContent(usernameElement);
			statusElement.addContent(userIdElement);
			statusElement.addContent(timeElement);
			statusElement.addContent(textElement);
			
			
			// findIndex counts the entries newer than this status in the file on disk. Example:
			// times 500, 300, 100 and a new time of 300 give index 1, so the new entry lands ahead
			// of the older entry with the same time.
			root.addContent(findIndex(status.getTime()), statusElement);
			
			doc.setRootElement(root);
			
			// output xml file
			XMLOutputter out = new XMLOutputter();
			// The whole document is written back over the file; nothing is appended.
			try (FileOutputStream os = new FileOutputStream(this.path)) {
				out.output(doc, os);
			}
		} catch (JDOMException e) {
			// A file that does not parse goes to xmlFailureHandler, and the status from this call
			// is not stored.
			System.out.println("JDOMException in addStatus! Let's start a new one!");
			xmlFailureHandler.setupNewFile();
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException in addStatus!");
		} catch (IOException e) {
			System.out.println("IOException in addStatus!");
		}
	}
	
	
	// index of the first status whose time is not later than t
	private synchronized int findIndex(long t) {
		// Counts the time values that are later than t. With an empty file it stays 0; if every
		// entry is newer, it equals the entry count, which means append at the end.
		int r = 0;

		try (InputStream in = new FileInputStream(this.path)) {
			XMLEventReader reader = createEventReader(in);
			
			//subsequent reading by traversing xml
			XMLEvent event = null;
			long time = 0;
			while(reader.hasNext()) {
				event = reader.nextEvent();	
				if (event.isStartElement() 
						&& event.asStartElement().getName().toString().compareTo("time") == 0) {
					// Needs the time's text as the very next event; coalescing in
					// createEventReader delivers it as a single event.
					event = reader.nextEvent();
					if (event.isCharacters()) {
						time = Long.valueOf(event.asCharacters().getData());
					} else {
						System.out.println("ERROR: not time attribute!!!");
						System.exit(0);
					}
					
					// Stops at the first time that is equal or older, so among equal times a new
					// status goes first.
					if (t>=time) {
						break;
					} else {
						r++;
					}
				} 
			}
			
			in.close();	
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}
	
	
	/*******************Get for me**************************/
	// Returns up to bulk statuses from the head of the file, i.e. the newest ones.
	public synchronized Status[] getRecentStatuses(int bulk) {
		// Collects statuses in file order, newest first; reading stops once bulk have been parsed,
		// and a bulk of zero or less gives an empty array.
		LinkedList<Status> sll = new LinkedList<Status>();
		
		int num = 0;

		try (InputStream in = new FileInputStream(this.path)) {
			
			XMLEventReader reader = createEventReader(in);
			
			//subsequent reading by traversing xml
			XMLEvent event = null;
			while(reader.hasNext() && num<bulk) {
				event = reader.nextEvent();	
				if (event.isStartElement() 
						&& event.asStartElement().getName().toString().compareTo("statusId") == 0) {
					sll.addLast(get1status(event, reader));
					num++;
				} 
			}
			
			in.close();	
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// On a read error, the statuses parsed before the error are still returned.
		Status[] statuses = new Status[sll.size()];
		Iterator<Status> iterator = sll.iterator();
		int i = 0;
		while(iterator.hasNext()) {
			statuses[i] = iterator.next();
			i++;
		}
		
		return statuses;
	}
	
	/**
	 * Returns only the statuses strictly newer than time, since findIndex counts exactly those and
	 * they sit at the head of the file. Example: times 500, 300, 100 and time 300 give index 1, so
	 * only the 500 entry is returned.
	 */
	public synchronized Status[] getStatuses(long time) {
		int index = findIndex(time);
		return getRecentStatuses(index);
	}
	
	
	/**
	 * Reads one status from its statusId start event and consumes events through the text
	 * characters. An empty username comes through as its end element and yields null. An empty
	 * userId, time or text ends the process. On an exception, the fields read so far are returned,
	 * with null or 0 for the rest.
	 */
	private Status get1status(XMLEvent firstEvent, XMLEventReader reader) {
			
			XMLEvent event = firstEvent;
			
			String statusId = null;
			String userId = null;
			String text = null;
			String username = null; //authorName
			long time = 0L;
			
			try {
				Iterator<Attribute> iterator = event.asStartElement().getAttributes();
				statusId = iterator.next().getValue();
				
				reader.nextEvent(); // <username> i.e. blank
				event = reader.nextEvent(); // characters or </username>
				if (event.isCharacters() ) {
					username = event.asCharacters().getData();
					reader.nextEvent(); // </username>
				} else if ( event.isEndElement()  && (event.asEndElement().getName().toString().equals("username")) ) {
					username = null;
				} else {
					System.out.println("ERROR: inconsistence in get1status()");
					System.exit(0);
				}
				
				reader.nextEvent(); // <userId> i.e. blank
				event = reader.nextEvent(); // characters
				if (event.isCharacters()) {
					userId = event.asCharacters().getData();
				} else {
					System.out.println("ERROR: not time attribute!!!");
					System.exit(0);
				}
				
				reader.nextEvent(); // </userId>
				reader.nextEvent(); // <time> i.e. blank
				event = reader.nextEvent(); // characters
				if (event.isCharacters()) {
					time = Long.valueOf(event.asCharacters().getData());
				} else {
					System.out.println("ERROR: not time attribute!!!");
					System.exit(0);
				}
				reader.nextEvent(); // </time>
				
				reader.nextEvent(); // <text>
				event = reader.nextEvent(); // characters
				if (event.isCharacters()) {
					text = event.asCharacters().getData();
				} else {
					System.out.println("ERROR: not time attribute!!!");
					System.exit(0);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return new Status(statusId, text, username, userId, time);
	}
	
	/**
	 * One line per status: id, author, text and time, separated by spaces.
	 */
	public static synchronized void printStatuses(Status[] ss) {
		for (int i=0;i<ss.length;i++) {
			System.out.println( ss[i].getStatusId() + " " + ss[i].getAuthor() + " "
					+ ss[i].getText() + " "
					+ ss[i].getTime() );
		}
	}
	
	public static void printStatuses(LinkedList<Status> ss) {
		Iterator<Status> iterator = ss.iterator();
		
		while( iterator.hasNext() ) {
			Status ts = iterator.next();
			System.out.println( ts.getStatusId() + " " + ts.getAuthor() + " "
					+ ts.getText() + " "
					+ ts.getTime() );
		}
	}
	
	/*******************Gossip for me**************************/	
	public synchronized boolean recentExist(Status s) {
		return recentExist(s, DUP_CHECK_PERIOD);
	}
	/**
	 * Compares s's id with the ids of the newest statuses in file order. Example: with period 2,
	 * three entries are compared before r reaches 3 and the loop returns false. Read errors also
	 * give false.
	 */
	public synchronized boolean recentExist(Status s, int period) {
		try (InputStream in = new FileInputStream(this.path)) {
			
			XMLEventReader reader = createEventReader(in);
			
			//subsequent reading by traversing xml
			XMLEvent event = null;
			int r = 0;
			while(reader.hasNext()) {
				if (r>period) {in.close(); return false;}
				event = reader.nextEvent();	
				if (event.isStartElement() 
						&& event.asStartElement().getName().toString().compareTo("statusId") == 0) {
					if (s.getStatusId().compareTo(  (getStatusId(event, reader))) ==0 ) {
						in.close();	
						return true;
					} else {
						r++;
					}
				} 
			}
			in.close();	
			return false;
			
		} catch(Exception e) {
			e.printStackTrace();			
		}
		return false;
	}
	
	private String getStatusId(XMLEvent event, XMLEventReader reader) {
		Iterator<Attribute> iterator = event.asStartElement().getAttributes();
		return iterator.next().getValue();
	}
	
	/**********************Timer thread******************************/
	public synchronized long getLastTime() {
		try {
			SAXBuilder builder = new SAXBuilder();
			InputStream file = new FileInputStream(this.path);
			Document document = builder.build(file);
			
			Element root = document.getRootElement();
			Element e = root.getChild("statusId");
			
			if (e!=null) {
				return  Long.valueOf(e.getChildText("time"));
			} else {
				return 0L;
			}
			
		} catch (JDOMException e) {
			System.out.println("JDOMException @ getLastTime in StatusXMLDB");
		} catch (IOException e) {
			System.out.println("IOException @ getLastTime in StatusXMLDB");
		}
		
		return 0L;
	}
	
	/**********************main for me******************************/
	public static void main(String[] ars) throws JDOMException, IOException {
		// Opens xml/followeestatus.xml with root followeeStatus and checks a sample status against
		// the 21 newest entries.
		String dir = "xml";
		StatusXMLDB xmlDB = new StatusXMLDB(dir, dir+"/followeestatus.xml", "followeeStatus");
		xmlDB.printPath();
		
		System.out.println(xmlDB.recentExist(new  Status("0", "Gay continuar?como entrenador del Real Zaragoza la pr\ufffdxima temporada http://tinyurl.com/39gb6du #sports", "shit","148658740", 1285623438057L), 20));
	}
}
