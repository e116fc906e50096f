package database;

/**
 * Starts a store's file afresh when it no longer parses.
 */
public class XMLFailureHandler {
	private String path;
	private XMLDB xmlDB;
	
	public XMLFailureHandler(String path, XMLDB db) {
		this.path = path;
		this.xmlDB = db;
	}
	
	/**
	 * Replaces the file at path with one holding only the store's root element.
	 */
	public void setupNewFile() {
		System.out.println("starting " + path + " afresh");
		xmlDB.createXmlDoc();
	}
}
