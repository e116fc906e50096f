package renrorex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Format conversions of the id lists: user/port files and guardian id files.
 */
public class Formatter 
{
	public static final String IDLIST_DIR = "/home/user/TwData_30thsd/idList92/";
	public static final String USERNPORT_DIR = "/home/user/TwData_30thsd/UserNPort/";
	public static final String GUARDIAN_DIR = "/home/user/TwData_30thsd/GuardianIds/";
	public static final int START_PORT = 10000;
	
	/**
	 * For each id file, writes "userId#port" lines to userNport<suffix>. Ports restart at
	 * START_PORT for every file.
	 */
	public void arrangePort() {
		File idDir = new File(IDLIST_DIR);
		File[] idfiles = idDir.listFiles();
		
		for (int i=0; i<idfiles.length;i++) {
			int startPort = START_PORT;
			try {
				BufferedReader is = new BufferedReader(new FileReader(idfiles[i]));
				
				// numeric suffix of the file name, two digits or one
				String name = idfiles[i].getName();
				// Example: "idList12" gives "12". "idList7" fails on "t7" and falls back to "7". A
				// name shorter than two characters throws.
				String t = name.substring(name.length()-2, name.length());
				try {
					Integer.valueOf(t);
				}catch(Exception e) {
					t = name.substring(name.length()-1, name.length());
				}
				
				PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(USERNPORT_DIR+"userNport"+t)));
				
				String userId = null;
				while(  (userId = is.readLine()) != null ) {
					userId = userId.trim();
					
					String uport = userId+"#"+startPort;
					os.println(uport);
					os.flush();
					
					startPort++;
				}
				
				is.close();
				os.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	public void arrangeGuardianIds() {
		File idDir = new File(IDLIST_DIR);
		File[] idfiles = idDir.listFiles();
		
		for (int i=0; i<idfiles.length;i++) {
			int t = i+1;
			
			try {			
				PrintWriter os = new PrintWriter(new BufferedWriter(new FileWriter(GUARDIAN_DIR+"guardianIdList"+t)));
							
				for (int j=1;j<=BootstrapGuardian.NUM_OF_GUARDIAN;j++) {
					// File index i gets ids 10^(i+1)+1 to 10^(i+1)+10, so no two files share an id.
					// Example: i=1 gives 101 to 110. The order of listFiles, and so i, is not
					// specified.
					long id = (long)(Math.pow(10, i+1)+j);
					os.println(id);
				}
				os.flush();
				os.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}	
	}
	 
	public static void main(String[] args) {
		Formatter f = new Formatter();
		f.arrangePort();
	}

}
