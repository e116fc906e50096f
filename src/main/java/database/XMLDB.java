package database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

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
		try {
			XMLOutputter xmlOut = new XMLOutputter();
			xmlOut.output(doc, new FileOutputStream(path));
		} catch (FileNotFoundException e) {
			System.out.print("FileNotFoundException@creatXmlDoc");
		} catch (IOException e) {
			System.out.print("IOException@creatXmlDoc");
		}
	}
	
	public abstract void xmlParsePrint() ;
	
}
