/*
 * Starts the simulated users on this machine. The constructor reads the local IP, then reads each
 * nonblank userId#port line of the file named by args[0]. For each line it deletes that user's old
 * data files under ./xml/userId/ and builds a Cuckoo bound to the local IP and that port, joining
 * through a randomly chosen guardian port on the same address. comeOnBaby then runs every Cuckoo
 * on its own thread.
 */
package renrorex;

import application.Cuckoo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;

import rice.environment.Environment;

/**
 * @function load config file, read in user info, start up this node 
 */
public class ThreadEmulator {
	public static final String ALLFILES = "./xml/";
	public static final String LOCAL_IP_ADDRESS = "./localIpAddress";
	
	private LinkedList<Cuckoo> mycuckoos = new LinkedList<Cuckoo>();
	
	private Environment env;
	private InetAddress bootaddr;
	
	/**
	 * Static, so each new ThreadEmulator replaces it; the constructor sets it before initCuckoos
	 * reads it.
	 */
	public static String USERNPORT;
	public ThreadEmulator(String usernport) {
		USERNPORT = usernport;
		
		env = new Environment();
    	env.getParameters().setString("nat_search_policy","never");
    	
    	// get local ip
		try {
			String localIp = getIpAddress(LOCAL_IP_ADDRESS);
	    	bootaddr = InetAddress.getByName(localIp);
		}
		catch(IOException ioe) { ioe.printStackTrace(); }
		
		initCuckoos(env);	
	}
	
	public void initCuckoos (Environment env)  {
		try {
			BufferedReader is = new BufferedReader(new FileReader(USERNPORT));
    		String cfgline; 
    		
    		while ( (cfgline=is.readLine())!=null ) {
    			cfgline = cfgline.trim();

    			if (cfgline.compareTo("") != 0) {
        			String[] split = cfgline.split("#");
    				
        			// user credential
        			String userid = split[0];    			
        			// The local IP serves both as the bind address and as the guardian address in
        			// initCuckoo.
        			InetAddress bindaddr = this.bootaddr;
        			// Lines take the userId#port form that Formatter.arrangePort writes.
        			int bindport = Integer.valueOf(split[1]);
        			
        			// Runs before the Cuckoo is built, so files left by an earlier run are gone by
        			// then.
        			doCleaningJob(userid);    			    			
        			initCuckoo(userid, bindaddr, bindport, env);
    			}
    		}
    		
    		is.close();
		} catch(IOException ioe) { ioe.printStackTrace(); }
	}
	
	private void initCuckoo(String userid, InetAddress bindaddr, int bindport, Environment env) {
		// pick one of the guardian ports at random
		int index = (int)(Math.random()*BootstrapGuardian.NUM_OF_GUARDIAN);
		int bootport = BootstrapGuardian.GUARDIAN_PORT+index;
		InetSocketAddress bootaddress = new InetSocketAddress(this.bootaddr, bootport);

		Cuckoo cuckoo = new Cuckoo(env, userid, bootaddress, bindaddr, bindport);
    	this.mycuckoos.addLast(cuckoo);
	}
	
	public void comeOnBaby() {
		for(int i=0;i<mycuckoos.size();i++) {
			Thread twt = new Thread(mycuckoos.get(i));
			twt.start();
		}
		// The started threads keep their own references, so clearing only empties the list.
		mycuckoos.clear();
	}
	
	public void doCleaningJob(String userid) {
		String dir = ALLFILES+userid+"/";
		String[] delfiles = {dir+"mystatus.xml", dir+"followeestatus.xml", dir+"trafficanalysis.dat", dir+"gossipanalysis.xml"};
		for (int i=0;i<delfiles.length;i++) {
			File delfile = new File(delfiles[i]);
			// The return value is ignored, so a file that does not exist is simply skipped.
			delfile.delete();
		}
	}
	
	/**************************get config*********************************/
	public static String getIpAddress(String ipfile) {
		String ip = null;

		try {
			BufferedReader is = new BufferedReader(new FileReader(ipfile));
			// Only the first line is used, trimmed; an IOException leaves ip null.
			ip = is.readLine().trim();
			is.close();
		}
		catch(IOException ioe) { ioe.printStackTrace(); }
		
		return ip;
	}
	
	/**************main used for launching**************/
	public static void main(String[] args) {
		ThreadEmulator te = new ThreadEmulator(args[0]);
		te.comeOnBaby();
	}
}
