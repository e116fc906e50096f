/*
 * Starts the fixed bootstrap nodes that other nodes join through. The constructor reads the boot
 * node IP and the local IP from one-line files, aims at GUARDIAN_PORT on the boot address, and
 * builds one Cuckoo for each line of guardianIdList, all sharing one Environment.
 * launchBootstrappingNodes then calls bootstrap on each node in list order.
 */
package renrorex;

import application.Cuckoo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;

import rice.environment.Environment;

public class BootstrapGuardian {
	public static final int NUM_OF_GUARDIAN = 10;
	public static final int GUARDIAN_PORT = 9000;
	public static final String BOOT_NODE_IP = "./dhtBootNodeIpAddress";
	public static final String GUARDIAN_IDS = "./guardianIdList";
	
	private LinkedList<Cuckoo> myGuardians = new LinkedList<Cuckoo>();
	private Environment env = new Environment();
	
	private InetSocketAddress bootaddress;
	private InetAddress bootaddr;
    private int bootport;
    private InetAddress bindaddr;
    
    public BootstrapGuardian() {
    	// Set on the shared Environment before any Cuckoo is built with it.
    	env.getParameters().setString("nat_search_policy","never");
    	
    	// read bootpeer config!
    	String bootIp = ThreadEmulator.getIpAddress(BOOT_NODE_IP);
    	
		try {
	    	bootaddr = InetAddress.getByName(bootIp);
			bootport = GUARDIAN_PORT;
			bootaddress = new InetSocketAddress(bootaddr,bootport);
	    	
	    	// get local ip
	    	bindaddr = InetAddress.getByName(ThreadEmulator.getIpAddress(ThreadEmulator.LOCAL_IP_ADDRESS));
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
		
    	initGuardians();
    }
    
    private void initGuardians() {
    	try {
	    	BufferedReader is = new BufferedReader(new FileReader(GUARDIAN_IDS));
			String id;
	    	
	    	// Bind ports are consecutive from 9000 in line order; the third id gets 9002. The
	    	// first guardian binds to the same port used as the boot port. ThreadEmulator picks
	    	// from 9000 to 9009, the ports of the first ten ids.
	    	int i = GUARDIAN_PORT;
	    	while( (id = is.readLine()) != null ) {
	    		id = id.trim();
	    		int bindport = i;
	    		
	    		Cuckoo cuckoo = new Cuckoo(env, id, bootaddress, bindaddr, bindport);
	    		myGuardians.addLast(cuckoo);
	    		
	    		i++;
	    	}
	    	is.close();
    	} catch(IOException ioe) {
    		ioe.printStackTrace();
    	}
    }
    
    public void launchBootstrappingNodes() {
    	Iterator<Cuckoo> iterator = myGuardians.iterator();
    	while(iterator.hasNext()) {
    		Cuckoo tcuckoo = iterator.next();
			tcuckoo.bootstrap();
    	}
    }
    
    public static void main(String args[]) {
    	BootstrapGuardian guard = new BootstrapGuardian();
    	guard.launchBootstrappingNodes();
    	
    	System.out.println("-------guard launched--------");    	
	}
}
