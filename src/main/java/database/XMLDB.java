package database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 
 *@usage Base class to handle database operations in xml directories, e.g. history data dump, timeline storage and so on
 *	
 *@mark	Abstract method xmlParsePrint is added for debugging/sanity-checking purpose.
 */
public abstract class XMLDB 
{
	protected String dir;
	protected String path;
	protected String rootName;
	protected XMLFailureHandler xmlFailureHandler;
	
	/**
	 * Creates the file only when it is missing. mkdir makes just the last directory level. An
	 * existing file is left untouched, even if it is not valid XML.
	 */
	public XMLDB(String dir, String path, String root) {
		File file = new File(path);
		
		this.dir = dir;
		this.path = path;
		this.rootName = root;

		// Created before the file check, so the handler exists even if creation below fails.
		xmlFailureHandler = new XMLFailureHandler(path, this);
		
		try {
			if (!file.exists()) {
				File fDir = new File(dir);
				if (!fDir.exists()) {
					fDir.mkdir();
				}
				
				file.createNewFile();
				createXmlDoc();	
			}	
		} catch(IOException e) {
			e.printStackTrace();
			System.out.println(file.getPath());
		}
	}
	
	public void printPath() {
		System.out.println("path = "+path);
	}
	
	/**************************	create xml files with a root element	****************************/
	public void createXmlDoc() {
		Element root = new Element (this.rootName);
		Document doc = new Document(root);
		try (FileOutputStream os = new FileOutputStream(path)) {
			XMLOutputter xmlOut = new XMLOutputter();
			xmlOut.output(doc, os);
		} catch (FileNotFoundException e) {
			System.out.print("FileNotFoundException@creatXmlDoc");
		} catch (IOException e) {
			System.out.print("IOException@creatXmlDoc");
		}
	}
	
	public abstract void xmlParsePrint() ;
	
	/**
	 * A StAX reader that gives each text in one event, also one holding an entity such as
	 * &amp;amp;, so that the readers that step over events by position stay in step.
	 */
	protected static XMLEventReader createEventReader(InputStream in) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		return factory.createXMLEventReader(in);
	}
	
}
