/*
 * Appends the toString text of each TrafficLog as one line of a plain text file, opening it in
 * append mode and closing it on every call.
 */
package database;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import toolbox.TrafficLog;

public class TrafficAnalysisXMLDB {
	private String trafficfile;
	
	public TrafficAnalysisXMLDB(String path) {
		trafficfile = path;
	}
	
	public synchronized void addTrafficLog(TrafficLog tl) {
		try {
			PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(trafficfile, true)));
			os.println(tl.toString());
			os.close();
		} catch (IOException e) {
			System.out.println("error in addTrafficLog!");
			e.printStackTrace();
		}
	}
	
	public static void main(String[] ars) {}
}
