/*
 * Keeps gossip counters per status in an XML file at the inherited path, with one child of the
 * root per status id holding sent, recv, alive and time. Each method parses the whole file with
 * JDOM, then reads or edits the tree, and the methods that edit it write the full document back
 * over the same file. So each call sees every write made by earlier calls. The methods that touch
 * the file are synchronized, which orders calls on one instance only. addGossipLog creates
 * records, getSent reads them, and increaseSentMsg and increaseRecvMsg bump counters in place.
 */
package database;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import toolbox.GossipLog;

/** The gossip analysis DB
 */
public class GossipAnalysisXMLDB extends XMLDB {
	
	/**
	 * Constructor calls super constructor
	 * @param dir directory of the database
	 * @param path path of the database
	 * @param root root element name
	 */
	public GossipAnalysisXMLDB(String dir, String path, String root) {
		// The path and xmlFailureHandler fields used below are inherited from XMLDB.
		super(dir, path, root);
	}

	/**
	 * Records the gossip analysis log
	 * @param gl gossip analysis log object
	 */
	public synchronized void addGossipLog(GossipLog gl) {
		try {
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new FileInputStream(path));
			Element root = doc.getRootElement();
			// The record element is itself named statusId and also carries the id as an attribute,
			// which is what getSent and the increase methods compare against.
			Element statusElement = new Element("statusId");
			statusElement.setAttribute("statusId", gl.getStatusId());

			Element sentElement = new Element("sent");
			sentElement.setText(String.valueOf(gl.getSent()));
			Element recvElement = new Element("recv");
			recvElement.setText(String.valueOf(gl.getRecv()));
			Element aliveElement = new Element("alive");
			aliveElement.setText(String.valueOf(gl.getAlive()));
			Element timeElement = new Element("time");
			timeElement.setText(String.valueOf(gl.getTime()));
			
			statusElement.addContent(sentElement);
			statusElement.addContent(recvElement);
			statusElement.addContent(aliveElement);
			statusElement.addContent(timeElement);
			// Inserting at index 0 puts the newest record first, so getSent, which stops at the
			// first match, reads the latest record when an id repeats.
			root.addContent(0, statusElement);
			doc.setRootElement(root);
			XMLOutputter out = new XMLOutputter();
			try (FileOutputStream os = new FileOutputStream(path)) {
				out.output(doc, os);
			}
		} catch (JDOMException e1) {
			// The file could not be parsed, so setupNewFile is called on the inherited handler and
			// this log entry is not written.
			System.out.println("JDOMException @ addGossipLog in GossipAnalysisXMLDB, let's start a new one");
			xmlFailureHandler.setupNewFile();
		} catch (FileNotFoundException e2) {
			// This is caught ahead of IOException because it is a subclass of it; nothing is
			// recreated in this case.
			System.out.println("FileNotFoundException @ addGossipLog in GossipAnalysisXMLDB");
		} catch (IOException e3) {
			System.out.println("IOException @ addGossipLog in GossipAnalysisXMLDB");
		}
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
            	// Only the id, sent and recv are printed; alive and time are left out.
            	System.out.println(e.getAttributeValue("statusId") + ": " + e.getChildText("sent") + " " + e.getChildText("recv"));
            }
        } catch(JDOMException e1){
        	System.out.println("JDOMException @ xmlParsePrint in GossipAnalysisXMLDB");
        } catch (IOException e2) {
        	System.out.println("IOException @ xmlParsePrint in GossipAnalysisXMLDB");
        }
	}
	
	/**
	 * Gets sent replica numbers for a given status id
	 * @param sId
	 * @return sent replica, or -1 if not found
	 */
	public synchronized int getSent(String sId) {
		
		try {
			SAXBuilder builder = new SAXBuilder();
            InputStream file = new FileInputStream(path);
            Document document = builder.build(file);
            Element root = document.getRootElement();
            List<Element> list = root.getChildren();
            for(Element e: list) {
            	// compareTo returns 0 only for equal strings, and the method returns on the first
            	// match.
            	if(e.getAttributeValue("statusId").compareTo(sId) == 0) {
            		return Integer.valueOf(e.getChildText("sent"));
            	}
            }
        } catch(JDOMException e1){
        	System.out.println("JDOMException @ xmlParsePrint in GossipAnalysisXMLDB");
        } catch (IOException e2) {
        	System.out.println("IOException @ xmlParsePrint in GossipAnalysisXMLDB");
        }	
        // -1 is returned both when no record matches and when the file cannot be read or parsed,
        // so callers cannot tell these cases apart.
        return -1;
	}
	
	/**
	 * Increases the replica number received for a given status id
	 * @param stId
	 */
	public synchronized void increaseRecvMsg(String stId) {		
		try {
			SAXBuilder builder = new SAXBuilder();
            InputStream file = new FileInputStream(path);
            Document document = builder.build(file);
            Element root = document.getRootElement();
            List<Element> list = root.getChildren();
            for(Element e: list) {
            	// The loop does not stop at a match, so every record with this id is incremented;
            	// for example, two records with recv 3 both become 4.
            	if(e.getAttributeValue("statusId").compareTo(stId) == 0) {
            		int n = Integer.valueOf(e.getChildText("recv"));
            		n++;
            		e.getChild("recv").setText(String.valueOf(n));
            	}
            }
            // The file is rewritten even when nothing matched, and its content then stays the
            // same.
            XMLOutputter out = new XMLOutputter();
            try (FileOutputStream os = new FileOutputStream(path)) {
                out.output(document, os);
            }
        } catch(JDOMException e1){
        	System.out.println("JDOMException @ increaseRecvMsg in GossipAnalysisXMLDB");
        	xmlFailureHandler.setupNewFile();
        } catch (IOException e2) {
        	System.out.println("IOException @ increaseRecvMsg in GossipAnalysisXMLDB");
        }	
	}
	
	/**
	 * Increases the replica number sent for a given status id
	 * @param stId
	 */
	public synchronized void increaseSentMsg(String stId) {		
		try {
			SAXBuilder builder = new SAXBuilder();
            InputStream file = new FileInputStream(path);
            Document document = builder.build(file);
            Element root = document.getRootElement();
            List<Element> list = root.getChildren();
            for(Element e: list) {
            	// Same steps as increaseRecvMsg, but applied to the sent child; recv is left
            	// untouched.
            	if(e.getAttributeValue("statusId").compareTo(stId) == 0) {
            		int n = Integer.valueOf(e.getChildText("sent"));
            		n++;
            		e.getChild("sent").setText(String.valueOf(n));
            	}
            }
            XMLOutputter out = new XMLOutputter();
            try (FileOutputStream os = new FileOutputStream(path)) {
                out.output(document, os);
            }
        } catch(JDOMException e1){
        	System.out.println("JDOMException @ increaseRecvMsg in GossipAnalysisXMLDB");
        	xmlFailureHandler.setupNewFile();
        } catch (IOException e2) {
        	System.out.println("IOException @ increaseRecvMsg in GossipAnalysisXMLDB");
        }	
	}
	
	/**
	 * For test purpose only
	 * @param args
	 */
	public static void main(String[] args) {
		// Bumps both counters of status "1" in xml/gossipanalysis.xml; if no record for "1"
		// exists, the file is rewritten unchanged.
		String dir = "xml";
		GossipAnalysisXMLDB gossipDB = new GossipAnalysisXMLDB(dir, dir + "/gossipanalysis.xml", "gossipanalysis");
		gossipDB.increaseSentMsg("1");
		gossipDB.increaseRecvMsg("1");
	}
}
