/*
 * Runs one user of a peer-to-peer microblogging service on a FreePastry ring. The constructor
 * opens per-user XML stores under xml/<userId>, bootstrap joins the ring, and the Tweet thread
 * replays an event file that joins, posts and leaves. A post is stored locally and then pushed to
 * followers, either directly or by gossip, using node handles cached on disk. When a handle is
 * missing or dead, the update waits in the mailbox and a ReqNodeHandleMsg is sent; the queued
 * message goes out when the RplNodeHandleMsg arrives. Incoming messages from deliver and forward
 * are handed to the environment's processor as DeliverWorkTask and ForwardWorkTask. Forwarding
 * nodes may also mark status requests as answerable and record partners from the Bloom filters
 * that pass by. Any method that touches node or endpoint needs bootstrap to have run first.
 */
package application;

import database.GossipAnalysisXMLDB;
import database.PartnerXMLDB;
import database.ProfileXMLDB;
import database.StatusXMLDB;
import database.TrafficAnalysisXMLDB;

import infrastructure.DeterministicNodeIdFactory;
import infrastructure.DirectDeliveryNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import message.CuckooMsg;
import message.CuckooPiggybackMsg;
import message.DirectUpdateStatusMsg;
import message.GossipUpdateStatusMsg;
import message.HelloMsg;
import message.PartnerCancelMsg;
import message.ReqFollowMsg;
import message.ReqNodeHandleMsg;
import message.ReqStatusMsg;
import message.ReqUnfollowMsg;
import message.RplFollowErrMsg;
import message.RplFollowMsg;
import message.RplNodeHandleErrMsg;
import message.RplNodeHandleMsg;
import message.RplStatusErrMsg;
import message.RplStatusMsg;

import rice.Continuation;
import rice.Executable;
import rice.environment.Environment;
import rice.p2p.commonapi.Application;
import rice.p2p.commonapi.DeliveryNotification;
import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.Node;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.RouteMessage;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.MessageDeserializer;
import rice.p2p.util.BloomFilter;
import rice.pastry.PastryNode;
import rice.pastry.PastryNodeFactory;
import rice.pastry.socket.SocketPastryNodeFactory;

import toolbox.FixLengthQueue;
import toolbox.GossipLog;
import toolbox.HealthIndex;
import toolbox.Mailbox;
import toolbox.ObjectSerialize;
import toolbox.PartnerMap;
import toolbox.TrafficAnalysisRecorder;
import toolbox.UTPair;

import evnotor.EvnoTor;

/**
 * Pastry application for a single user id; as Runnable, run only starts the Tweet event thread.
 */
public class Cuckoo implements Application, Runnable {	//Pastry middleware
	
	// be used to turn off some debug info terminal outputs
	private static final boolean DEBUG = false;
	// number of recent statuses to check out
	private static final int BULK = 20;
	
	/**
	 * Additive constant in both the recentFollowers queue length and the gossip selection size.
	 */
	public static final int C = 5;
	/**
	 * gossipOrNot switches to gossip once the follower count reaches this value, e.g. 680 or more
	 * followers.
	 */
	public static final int G_POINT = 680; // the num of follower to start gossip protocol
	/**
	 * Chooses the dissemination path in disseminate; gossipOrNot can only set it to true, and only
	 * setGossipOrNot can clear it.
	 */
	private boolean GOSSIP_OR_NOT = false; // false: directly update & true: gossip
	/**
	 * Gates both uploadStatus in writeStatus and fetchTweetFromServer in Tweet.run.
	 */
	private boolean UPLOAD_OR_NOT = false; // false: only read from server
	
	// To be initialized in Constructor
	// used only in bootstrap()
	private InetSocketAddress bootaddress;
	/**
	 * bootstrap uses this address and bindport to build the socket node factory.
	 */
	private InetAddress bindaddress;
	private int bindport;
	
	protected PastryNodeFactory factory;  // p2p.pastry
	/**
	 * Null before bootstrap and again after die, so endpoint-based methods such as write,
	 * directRoute and toString need a live session.
	 */
	protected Endpoint endpoint;	// p2p.commonapi, set in bootstrap()
	protected PastryNode node;		// p2p.pastry, set in bootstrap()
	protected Environment environment;
	protected String userId;			// userId of Cuckoo
	/**
	 * Loaded from myProfileDB in the constructor; follow exits the JVM when it is null.
	 */
	protected Profile profile;
	
	private StatusXMLDB myStatusDB; // statuses posted by <userId>
	private StatusXMLDB followeeStatusDB; // statuses posted by <userId>'s followees
	private ProfileXMLDB myProfileDB; // <userId>'s own profile
	private ProfileXMLDB followeeProfileDB; // <userId>'s followee list (profiles)
	private ProfileXMLDB followerProfileDB; // <userId>'s follower list (profiles)
	private TrafficAnalysisXMLDB trafficAnalysisDB; // traffic analysis log db
	private GossipAnalysisXMLDB gossipAnalysisDB; // gossip analysis log db
	private PartnerXMLDB partnerXMLDB;
	
	/**
	 * Holds one serialized NodeHandle file per user id; isInNodeHandleDir guards every read, write
	 * and delete.
	 */
	private String nodeHandleDir;
	/**
	 * Messages for a user whose handle is unknown, kept until RplNodeHandleMsg flushes them or
	 * prepare2quit clears them.
	 */
	private Mailbox mailbox = new Mailbox();
	/**
	 * Filled by incoming HelloMsg; in gossip mode it is the only recipient list for my own posts.
	 */
	private FixLengthQueue recentFollowers; // recently greeted followers, used in gossip protocol
	/**
	 * Maps a followee id to peers seen following that same followee; GossipUpdateStatusMsg
	 * forwarding sends to these partners.
	 */
	private PartnerMap partnerMap;
	/**
	 * Attached to outgoing messages, checked by ForwardWorkTask, and extended whenever an
	 * RplFollowMsg adds a followee.
	 */
	private BloomFilter bloomFilter; // based on <userId>'s followee list
	/**
	 * Raised when a follower sends ReqFollowMsg or ReqStatusMsg, lowered on RplNodeHandleErrMsg;
	 * writeBack persists the changes.
	 */
	private HealthIndex followerHealthIndex;
	/**
	 * Every send through directRoute or reroute, and every piggyback message passing through, is
	 * recorded here.
	 */
	private TrafficAnalysisRecorder trafficRecorder;
	
	// deal with the Twitter Server
	EvnoTor evnoTor;
		
	// Construct ------------------------------------------------------------
	public static String nameExchange(String dirName) {
		// Strips every "<", ">" and "." from the name; for example "<a.b>" becomes "ab".
		return dirName.replaceAll("<", "").replace(">", "").replace(".", "");
	}
	
	/**
	 * Only opens local stores and builds state; no network activity happens until bootstrap.
	 */
	public Cuckoo(Environment env, String uId, InetSocketAddress bootaddr, InetAddress bindaddr, int bindport) {
		environment = env;
		userId = uId;
		bootaddress = bootaddr;
		bindaddress = bindaddr;
		this.bindport = bindport;
		
	    // Every per-user store, plus the node-handle directory, lives under this one directory.
	    String dir = "xml/"+userId;
	    myStatusDB = new StatusXMLDB(dir, dir+"/mystatus.xml", "myStatus");
	    followeeStatusDB = new StatusXMLDB(dir, dir+"/followeestatus.xml", "followeeStatus");
	    myProfileDB = new ProfileXMLDB(dir, dir+"/myprofile.xml", "myprofile");
	    followeeProfileDB = new ProfileXMLDB(dir, dir+"/followeeprofile.xml", "followeeprofile");
	    followerProfileDB = new ProfileXMLDB(dir, dir+"/followerprofile.xml", "followerprofile");
	    partnerXMLDB = new PartnerXMLDB(dir, dir+"/partner.xml", "partner");
	    trafficAnalysisDB = new TrafficAnalysisXMLDB(dir+"/trafficanalysis.dat");
	    gossipAnalysisDB = new GossipAnalysisXMLDB(dir, dir+"/gossipanalysis.xml", "gossipanalysis");
	    
	    nodeHandleDir = dir+"/followerHandleDir/";
	    
		followerHealthIndex = new HealthIndex(followerProfileDB);
		trafficRecorder = new TrafficAnalysisRecorder(trafficAnalysisDB, userId);
		partnerMap = new PartnerMap(partnerXMLDB);
		// Built from the stored followee list, so an existing session's followees are recognised
		// before any new follow.
		bloomFilter = followeeProfileDB.buildBloomFilter();
		profile = myProfileDB.getProfile(userId);
		
		// Contruct evnoTor
		evnoTor = new EvnoTor(profile, trafficRecorder);
		
		// Must run after followerProfileDB is opened, since it reads the follower count.
		gossipOrNot();  // set GOSSIP_OR_NOT by num of followers
	
		try {
			int numOfFollowers = followerProfileDB.getNumOfEntries();
			// Length is 2*(ceil(ln n)+C); for 100 followers ln is about 4.6, ceil 5, plus 5 gives
			// 10, doubled to 20. For 0 followers, ceil(-Infinity) casts to Integer.MIN_VALUE and
			// the int arithmetic wraps to 10.
			int qLen = 2*((int) Math.ceil(Math.log(numOfFollowers))+ C);
			recentFollowers = new FixLengthQueue(qLen);
		} catch (Exception e) {}
	}
	
	// set Gossip_Or_Not by the num of followers
	public void gossipOrNot() {
		// For example, 700 followers sets gossip mode, and 679 leaves the current value unchanged.
		int n = followerProfileDB.getNumOfEntries();
		if (n >= G_POINT)
			GOSSIP_OR_NOT = true;
	}
	
	// Initialize Pastry Node when adding the node into Pastry ring.----------
	public void bootstrap() {
	   try { 			  
		  // The node id is derived from userId alone, the same way as getIdFromString, so routing
		  // to getIdFromString(uid) lands on that user's node if it is online, or else on the
		  // numerically closest live node.
		  DeterministicNodeIdFactory nidFactory = new DeterministicNodeIdFactory(userId);
		  PastryNodeFactory factory = new SocketPastryNodeFactory(nidFactory, bindaddress, bindport, environment);
	      node = factory.newNode(nidFactory.generateNodeId());
	      
	      // construct the Endpoint
	      endpoint = node.buildEndpoint(this, "cuckoo");
	      // Maps each wire type code back to its message class; an unlisted type yields null, so
	      // any new message type must be added here to be received.
	      endpoint.setDeserializer(new MessageDeserializer(){
				@Override
				public rice.p2p.commonapi.Message deserialize(
						InputBuffer buf, short type, int priority,
						NodeHandle sender) throws IOException {
					switch (type) {
						case ReqUnfollowMsg.TYPE:
							return new ReqUnfollowMsg(buf, endpoint);
						case ReqFollowMsg.TYPE:
							return new ReqFollowMsg(buf, endpoint);
						case RplFollowMsg.TYPE:
							return new RplFollowMsg(buf, endpoint);
						case RplFollowErrMsg.TYPE:
							return new RplFollowErrMsg(buf, endpoint);
						case ReqNodeHandleMsg.TYPE:
							return new ReqNodeHandleMsg(buf, endpoint);
						case RplNodeHandleMsg.TYPE:
							return new RplNodeHandleMsg(buf, endpoint);
						case RplNodeHandleErrMsg.TYPE:
							return new RplNodeHandleErrMsg(buf, endpoint);
						case ReqStatusMsg.TYPE:
							return new ReqStatusMsg(buf, endpoint);
						case RplStatusMsg.TYPE:
							return new RplStatusMsg(buf, endpoint);
						case RplStatusErrMsg.TYPE:
							return new RplStatusErrMsg(buf, endpoint);
						case PartnerCancelMsg.TYPE:
							return new PartnerCancelMsg(buf, endpoint);
						case HelloMsg.TYPE:
							return new HelloMsg(buf, endpoint);
						case DirectUpdateStatusMsg.TYPE:
							return new DirectUpdateStatusMsg(buf, endpoint);
						case GossipUpdateStatusMsg.TYPE:
							return new GossipUpdateStatusMsg(buf, endpoint);
						default:
							return null;
					}
				}
	      });
	      
	      // register the endpoint
	      endpoint.register();
	      
	      //  join the ring
	      node.boot(bootaddress);
	      
	      // the node may require sending several messages to fully boot into the ring
	      synchronized(node) {
	        // Waits in 500 ms steps until the node is ready or the join fails; on failure it
	        // prints the reason and bootstrap returns normally with a node that is not ready.
	        while(!node.isReady() && !node.joinFailed()) {
	          // delay so we don't busy-wait
	          node.wait(500);
	          
	          // abort if can't join
	          if (node.joinFailed()) {
	            System.out.println("Could not join the FreePastry ring.  Reason:"+node.joinFailedReason()); 
	          }       
	        }
	      }
	      System.out.println("[" + userId + "]" + ":" + Calendar.getInstance().getTime() + " Finished creating new node!");
		
	   } catch(IOException ioe) {
		   // On either exception node or endpoint may remain unset, and later calls that use them
		   // fail.
		   ioe.printStackTrace();
	   } catch(InterruptedException ie) {
		   ie.printStackTrace();
	   }
	}
	
	/**
	 * Send a HelloMsg carrying my nodeHandle to each influential followee
	 */
	public void sayHello() {
		// Each influential followee receives my handle, so its node can cache the handle and add
		// me to its recentFollowers for gossip.
		LinkedList<String> ll = followeeProfileDB.getInfluentialUserIds();
		for (Iterator<String> iterator = ll.iterator(); iterator.hasNext();) {
			String feid = iterator.next();
			Id nId = getIdFromString(feid);
			// No handle is known yet, so the message is routed by the followee's derived id.
			reroute(nId, new HelloMsg(node.getId(), nId, userId, feid, 
					node.getLocalNodeHandle(), Calendar.getInstance().getTimeInMillis(), bloomFilter), null);
		}
	}
	
	/**
	 * Flush state and destroy the node
	 */
	public void quit(){
	    // Unlike die, leaves node and endpoint set.
	    prepare2quit();
		node.destroy();
	}
	
	/**
	 * Clearing node and endpoint makes any later call that uses them throw a NullPointerException.
	 */
	public void die() {
		prepare2quit();
		node.destroy();
		node = null;
		endpoint = null;
	}
	
	public static Id getIdFromString(String uId) {
		DeterministicNodeIdFactory nidFactory = new DeterministicNodeIdFactory(uId);
		return nidFactory.generateNodeId();
	}

	// Cuckoo API part 1: follow
	public void follow(String uId) {	    	
		// A repeated follow of an existing followee is a no-op.
		if (followeeProfileDB.exist(uId)) {
			System.out.println("User " + uId + " is already followed!");
			return;
		}
	    
	    // Exits the whole JVM rather than failing this one call.
	    if (profile == null) { // haven't login on twitter server yet
	    	System.out.println("ERROR: profile is null!!!");
	    	System.exit(1);
	    }
	    
	    Id nId = getIdFromString(uId);
	    		    
		// The followee is stored locally only when its RplFollowMsg arrives, which also adds it to
		// bloomFilter.
		ReqFollowMsg reqFollowMsg = new ReqFollowMsg(
				node.getId(),
				nId, 
				userId,
				uId,
				node.getLocalNodeHandle(),
				Calendar.getInstance().getTimeInMillis(),
				bloomFilter,
				profile);
		
		reroute(nId, reqFollowMsg, null);
	}
	
	// Cuckoo API part 2: write
	public void write(String text) {
		// Returns at once; the post is written on the processor thread, its result is ignored and
		// exceptions are only printed.
		endpoint.getEnvironment().getProcessor().process(new WriteStatusWorkTask(text), new Continuation<Object, Exception>() {
			public void receiveResult(Object result) {
			}

			public void receiveException(
					Exception ex) {
				ex.printStackTrace();
			}
		}, endpoint.getEnvironment().getSelectorManager(), endpoint.getEnvironment().getTimeSource(), endpoint.getEnvironment().getLogManager());
	}
	
	private void writeStatus(String text) {
		// upload the tweet to the server only if enabled
		if (UPLOAD_OR_NOT) {
			// A rejection from the server is only logged; the local store and dissemination still
			// proceed.
			String sentText = evnoTor.uploadStatus(text);
			if (sentText == null) {
				System.out.println("Service reject from Server!!");
			}
		}
		// The status id is userId followed by the millisecond clock, e.g. "u1" and 12345 give
		// "u112345"; the two separate Date calls mean the id suffix and the time field can differ.
		Status s = new Status(userId+(new Date().getTime()), text, profile.getUserName(), userId, new Date().getTime());
		
		// write locally
		myStatusDB.addStatus(s);
		
		// write broadcast list
		disseminate(s);
	}
	
	/**
	 * disseminate a status from me to my followers (healthy ones, or recent ones when gossiping)
	 * @param s
	 */
	public void disseminate(Status s) {
		LinkedList<String> followerIds = null;
		// Get healthy follower ids
		if (!GOSSIP_OR_NOT) {
			// Direct mode sends only to followers the profile store reports as healthy.
			followerIds = followerProfileDB.getHealthyUserIds();
		} else {
			followerIds = new LinkedList<String>();
			// Gossip mode sends my own post only to followers that greeted me with HelloMsg.
			followerIds.addAll(recentFollowers.getIds());
			System.out.println("Number of overall Selection: " + followerIds.size());
		}
		
		// disseminate
		if (GOSSIP_OR_NOT) {
			// Opens the gossip log entry for this status with zero counters before any copy is
			// sent.
			gossipAnalysisDB.addGossipLog(new GossipLog(new Date().getTime(), s.getStatusId(), 0, 0, 0));
			// Gossip time and hop count start at 0 at the author.
			disseminate(s, followerIds, true, 0, 0);
		} else 
			disseminate(s, followerIds, false, 0, 0);
	}
	
	/**
	 * For each id there are three cases: no cached handle, a dead handle, or a live one. The first
	 * two queue the message in mailbox and route a ReqNodeHandleMsg; the live case sends straight
	 * to the handle, and a null ids list does nothing.
	 */
	private void disseminate(Status s, List<String> ids, boolean gossip, long gt, int gh) {
		if (ids == null) {
			return;
		}
		// 0 marks direct and 1 gossip dissemination; the value rides in ReqNodeHandleMsg and comes
		// back in RplNodeHandleErrMsg to pick which health score to lower.
		int DoG = (!gossip)? 0 : 1;		
		for (Iterator<String> iterator = ids.iterator(); iterator.hasNext();) {
			String followerId = iterator.next();
			NodeHandle nh = readFile2NodeHandle(followerId);	
			// send updatestatus msg
			CuckooMsg cuckoomsg = null;
			if (!gossip) {
				cuckoomsg = new DirectUpdateStatusMsg(
						node.getId(), 
						getIdFromString(followerId), 
						userId,
						followerId, 
						node.getLocalNodeHandle(), 
						Calendar.getInstance().getTimeInMillis(), s);
			} else {
				cuckoomsg = new GossipUpdateStatusMsg(
						node.getId(), 
						getIdFromString(followerId), 
						userId, 
						followerId, 
						node.getLocalNodeHandle(), 
						Calendar.getInstance().getTimeInMillis(), bloomFilter, 
						s,
						gt,
						gh);
			}
			
			// if there is no handle, request for the node handle for the guy
			if (nh == null) {
				// The queued message is sent later by the RplNodeHandleMsg branch of
				// DeliverWorkTask.
				mailbox.add2mailbox(followerId, cuckoomsg);
				Id nId = getIdFromString(followerId);
				ReqNodeHandleMsg rnhmsg = new ReqNodeHandleMsg(node.getId(), nId, userId, followerId, 
						node.getLocalNodeHandle(), Calendar.getInstance().getTimeInMillis(), bloomFilter, 
						DoG, s.getAuthorId());
				reroute(nId, rnhmsg, null);
				continue;
			}
			// send the msg directly via the node handle
			else {
				// if the node is not alive, request node handle
				if (node.getLiveness((rice.pastry.NodeHandle)nh) == NodeHandle.LIVENESS_ALIVE) {
					directRoute(nh, cuckoomsg, new DirectDeliveryNotification(
							mailbox, 
							followerId, 
							this,
							cuckoomsg), userId, followerId);
				} else {
					// delete the nodehandle in the file
					deleteNodeHandle(followerId);
					// add the cuckoomsg to mailbox
					mailbox.add2mailbox(followerId, cuckoomsg);
					// route a request for node handle to the guy
					Id nId = getIdFromString(followerId);
					ReqNodeHandleMsg rnhmsg = new ReqNodeHandleMsg(node.getId(), nId, userId, followerId, 
							node.getLocalNodeHandle(), Calendar.getInstance().getTimeInMillis(), bloomFilter, 
							DoG, s.getAuthorId());
					reroute(nId, rnhmsg, null);
				}
			}
		}
		// write back the changes to followerHealthIndex
		followerHealthIndex.writeBack();
	}
	
	public void gossipRandomSelection(LinkedList<String> followerIds) {
		// Size is (int)(ln n + C) truncated; for 100 followers 4.6 + 5 = 9.6 gives 9.
		int gNum = (int) (Math.log(followerProfileDB.getNumOfEntries())+ C);
		gossipRandomSelection(followerIds, gNum);
	}
	
	/**
	 * random selection gNum gossip friends
	 * @param followerIds
	 * @param gNum
	 */
	private void gossipRandomSelection(LinkedList<String> followerIds, int gNum) {
		// A list already no longer than gNum is left untouched.
		if (followerIds.size() <= gNum) {
			return;
		} else {
			// Removes random positions until gNum remain; for example 15 ids and gNum 9 means 6
			// removals, each picked within the current size.
			int l = followerIds.size() - gNum;
			for (int i = 0; i < l; i++) {
				int ran = (int) (Math.random() * followerIds.size());
				followerIds.remove(ran);
			}
		}
	}
	
	/**
	 * Add a follower into DB (fprofile - follower profile)
	 * @param fprofile remote profile
	 */
	public void addFollower(Profile fprofile) {
		followerProfileDB.addProfile(fprofile, null);
	}
	
	// Cuckoo API part 3: updateFolloweeStatus
	public void updateFolloweeStatus() {
		// Sends one ReqStatusMsg per followee, each carrying the time of the newest status seen
		// from that followee.
		LinkedList<UTPair> followees = followeeProfileDB.getAllUTPair();
		if (followees == null || followees.size() == 0) {
			System.out.println("no followee!!");
			return;
		}
		for (Iterator<UTPair> iterator = followees.iterator(); iterator.hasNext();) {
			UTPair pair = iterator.next();
			updateFolloweeStatus(pair);
		}
	}	
	
	// overload
	public void updateFolloweeStatus(String userId) {
		UTPair pair = followeeProfileDB.getUTPair(userId);
		// An id that is not a followee is ignored.
		if (pair == null) return;
		
		updateFolloweeStatus(pair);
	}
	
	private void updateFolloweeStatus(UTPair pair) {
		// build the ReqStatusMsg
		Id nId = getIdFromString(pair.userId);
		// The followee answers with myStatusDB.getStatuses(pair.time); forwarding nodes may mark
		// the request as answerable on the way.
		ReqStatusMsg reqStatusMsg = new ReqStatusMsg(
				node.getId(),
				nId, 
				userId,
				pair.userId,
				node.getLocalNodeHandle(),
				Calendar.getInstance().getTimeInMillis(),
				bloomFilter,
				pair.time);
	
		reroute(nId, reqStatusMsg, null);
	}
	
	@Override
	// Endpoint.deliver(id, m)
	public void deliver(Id id, rice.p2p.commonapi.Message message) {		
		// All handling runs in DeliverWorkTask on the processor thread, off the Pastry thread;
		// exceptions are only printed.
		endpoint.getEnvironment().getProcessor().process(new DeliverWorkTask(message, this), new Continuation<Object, Exception>() {
			public void receiveResult( Object result) {	}
			public void receiveException(Exception ex) {
				ex.printStackTrace();
			}
		}, endpoint.getEnvironment().getSelectorManager(), endpoint.getEnvironment().getTimeSource(), endpoint.getEnvironment().getLogManager());
	}
	
	/**
	 * Returns true so Pastry keeps routing the message; hop counting, status-cache checks and
	 * partner monitoring run in ForwardWorkTask.
	 */
	public boolean forward(RouteMessage message) {
        try {
        	rice.p2p.commonapi.Message mesg = message.getMessage(endpoint.getDeserializer());	        
        	endpoint.getEnvironment().getProcessor().process(new ForwardWorkTask(mesg, message), new Continuation<Object, Exception>() {
        		public void receiveResult( Object result) {	}
        		public void receiveException(Exception ex) {
        			ex.printStackTrace();
        		}
        	}, endpoint.getEnvironment().getSelectorManager(), endpoint.getEnvironment().getTimeSource(), endpoint.getEnvironment().getLogManager());
        } catch (IOException e) {
			// A message that fails to deserialize is still forwarded.
			e.printStackTrace();
		}
		return true;
	}
		
	@Override
	public void update(NodeHandle handle, boolean joined) {}
	
	/**
	 * A null key with a handle sends straight to that node without routing. dn is optional, and
	 * fid and tid are only used for the traffic record.
	 */
	private void directRoute(NodeHandle nh, Message msg, DeliveryNotification dn, String fid, String tid) {
		try {
			if (dn != null)
				endpoint.route(null, msg, nh, dn);
			else
				endpoint.route(null, msg, nh);
			trafficRecorder.record(msg, Calendar.getInstance().getTimeInMillis(), "p", "o", fid, tid, "n");
		} catch (NullPointerException npe) {
			// A NullPointerException here is logged with the three values, and the traffic record
			// for this send is skipped.
			npe.printStackTrace();
			System.out.println("msg: " + msg);
			System.out.println("nh: " + nh);
			System.out.println("dn: " + dn);
		}
	}
	
	// rerouting cuckoomessage and log all traffic
	public void reroute(Id destId, CuckooMsg msg, DeliveryNotification dn) {
		// Key-based routing with no hint handle; the traffic record takes its user ids from the
		// message itself.
		endpoint.route(destId, msg, null, dn);
		trafficRecorder.record(msg, Calendar.getInstance().getTimeInMillis(), "p", "o", msg.getFromUserId(), msg.getToUserId(), "n");
	}
	
	/**
	 * Ids that resolve outside nodeHandleDir give null; disseminate treats null as having no
	 * handle.
	 */
	public NodeHandle readFile2NodeHandle(String uid) {
		if (!isInNodeHandleDir(uid)) {
			return null;
		}
		return (NodeHandle) ObjectSerialize.file2object(nodeHandleDir+uid);
	}
	
	public void writeNodeHandle2file(NodeHandle nh, String uid){
		// Ids that would resolve outside the directory are silently not written.
		if (!isInNodeHandleDir(uid)) {
			return;
		}
		ObjectSerialize.object2file(nh, nodeHandleDir+uid);
	}
	
	public void deleteNodeHandle(String id) {
		if (!isInNodeHandleDir(id)) {
			return;
		}
		File file = new File(nodeHandleDir+id);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Compares canonical paths so an id such as "../x" is rejected; appending the separator keeps
	 * a sibling directory with the same prefix from matching.
	 */
	private boolean isInNodeHandleDir(String uid) {
		if (uid == null) {
			return false;
		}
		try {
			String basePath = new File(nodeHandleDir).getCanonicalPath() + File.separator;
			return new File(nodeHandleDir+uid).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Display nodeid & userid
	 */
	@Override
	public String toString() {
		// endpoint is null before bootstrap and after die, so this throws then.
		return "Cuckoo (nodeId: " + endpoint.getId() + ", userId: " + userId + ")";
	}
		
	/**
	 * Persists follower health and drops any queued mailbox messages that were never delivered.
	 */
	public void prepare2quit() {
		followerHealthIndex.writeBack();
		recentFollowers.clearQueue();
		mailbox.clearMailBox();
	}
	
	/**
	 * haunt on message passing through
	 * @param cpmsg a cuckoo msg with a Bloom Filter
	 */
	public void monitorPassingMsg(CuckooPiggybackMsg cpmsg) {
		monitorPassingGuy(cpmsg.getFromUserId(), cpmsg.getBloomFilter(), cpmsg.getNodeHandle());
	}
	
	/**
	 * For each followee whose id tests positive in the passing sender's Bloom filter, the sender
	 * is recorded as a partner under that followee. A Bloom false positive can record a partner
	 * wrongly.
	 */
	private void monitorPassingGuy(String pid, BloomFilter bf, NodeHandle nh) {
		// Matches are collected first and only then handed to partnerMap.
		LinkedList<String> followeeIds = followeeProfileDB.getAllUserIds();
		Iterator<String> iterator = followeeIds.iterator();
		LinkedList<String> ll = new LinkedList<String>();
		while (iterator.hasNext()) {
			String fid = iterator.next();
			if (bf.check(fid.getBytes())) {
				ll.add(fid);
			}
		}
		for (iterator = ll.iterator(); iterator.hasNext();) {
			String feid = iterator.next();
			partnerMap.monitorPartner(feid, pid);
		}
	}
	
	public void increaseGossipSent(String stId) {
		gossipAnalysisDB.increaseSentMsg(stId);
	}
	
	public void increaseGossipRecv(String stId) {
		gossipAnalysisDB.increaseRecvMsg(stId);
	}
	
	/**
	 * Delegates to the health index; writeBack is needed to persist the change.
	 */
	public void increaseFollowerHealth(String fid) {
		followerHealthIndex.increaseHealthIndex(fid);
	}
	
	public void decreaseFollowerHealth(String fid) {
		followerHealthIndex.decreaseHealthIndex(fid);
	}
	
	public void increasePartnerHealth(String fid, String pid) {
		partnerMap.increaseHealth(fid, pid);
	}
	
	public void decreasePartnerHealth(String fid, String pid) {
		partnerMap.decreaseHealth(fid, pid);
	}
	
	public void fetchTweetFromServer(){
		// Asks the server for updates newer than the latest stored followee status time.
		Status sts[] = evnoTor.requestRecentUpdates(followeeStatusDB.getLastTime());
		
    	if (sts != null){
	    	for (int i = 0; i < sts.length; i++){
	    		// My own posts returned by the server are skipped; each other status also advances
	    		// its author's stored time.
	    		if(userId.compareTo(String.valueOf(sts[i].getAuthorId())) !=0){
		    		followeeStatusDB.addStatus(sts[i]);
		    		followeeProfileDB.updateTime(sts[i].getAuthorId(), sts[i].getTime());
	    		}
	    	}
    	}
	}
	
// Basic APIs part (get)----------------------------------------------------------
	public Node getNode() {
		return node;
	}
	
	public String getUserId() {
		return userId;
	}
	
	/**
	 * Needs bootstrap, as node is null before it.
	 */
	public Id getNodeId() {
		return node.getId();
	}
	
	public NodeHandle getNodeHandle() {
		return node.getLocalNodeHandle();
	}
	
	public TrafficAnalysisXMLDB getTrafficAnalysisXMLDB() {
		return trafficAnalysisDB;
	}
	
	public GossipAnalysisXMLDB getGossipAnalysisXMLDB() {
		return gossipAnalysisDB;
	}
	
	/**
	 * get My recentLatestStatuses
	 * @return Status[] <=recentStatusNUM> (null -> no statuses found)
	 */
	public Status[] getMyStatus() {
		// Returns null instead of an empty array, so callers only need a single null check.
		Status[] ss = myStatusDB.getRecentStatuses(BULK);
		if (ss == null || ss.length == 0) {
			return null;
		} else {
			return ss;
		}
	}
	
	public BloomFilter getBloomFilter() {
		return bloomFilter;
	}
	
	public boolean getGossipOrNot() {
		return GOSSIP_OR_NOT;
	}
	
	public boolean getUploadOrNot() {
		return UPLOAD_OR_NOT;
	}
	
	public Profile getProfile() {
		return profile;
	}
	
	// print methods --------------------------------------------------------
	
	public void printProfile() {
		myProfileDB.xmlParsePrint();
	}
	
	public void printMyStatus() {
		StatusXMLDB.printStatuses(myStatusDB.getRecentStatuses(BULK));
	}
	
	public void printFolloweeStatus() {
		StatusXMLDB.printStatuses(followeeStatusDB.getRecentStatuses(BULK));
	}

	public void printFollowers() {
		followerProfileDB.xmlParsePrint();
	}
	
	public void printFollowees() {
		followeeProfileDB.xmlParsePrint();
	}
	
	public void printGossipOrNot() {
		System.out.println(GOSSIP_OR_NOT);
	}
	
	public static void printStringList(List<String> l) {
		for (Iterator<String> iterator = l.iterator(); iterator.hasNext();) {
			System.out.print(iterator.next()+"  ");
		}
		System.out.println();
	}
	
	public void printFollowerHealthIndex() {
		System.out.println("----------Follower Health Index----------");
		followerHealthIndex.printHeathIndice();
	}
	
	// set methods
	public void setGossipOrNot(boolean g) {
		// Overrides the follower-count choice made by gossipOrNot in either direction.
		GOSSIP_OR_NOT = g;
	}
	
	public void setUploadOrNot(boolean u) {
		UPLOAD_OR_NOT = u;
	}

	public boolean isFollower(String fid) {
		return followerProfileDB.exist(fid);
	}
	
	// threadsets
	public class WriteStatusWorkTask implements Executable<Object, Exception> {
	  private String text;
	  
	  public WriteStatusWorkTask(String t) {
		text = t;
	  }
	  
	  /**
	   * Runs writeStatus on the processor thread that write submitted it to.
	   */
	  public Object execute() throws Exception {
	    writeStatus(text);
	    return null;
	  }
	}
	
	/**
	 * Runs on the processor for each message passing through this node. It increments hops, may
	 * mark a ReqStatusMsg as answerable, and records partners from piggybacked Bloom filters,
	 * writing changes back into the RouteMessage so the next hop sees them.
	 */
	public class ForwardWorkTask implements Executable<Object, Exception> {
		private rice.p2p.commonapi.Message mesg;
		private RouteMessage message;
		
		public ForwardWorkTask(rice.p2p.commonapi.Message m, RouteMessage rm) {
			mesg = m;
			message = rm;
		}
		
		public Object execute() throws Exception {
			if (mesg instanceof CuckooMsg) {
	        	((CuckooMsg)mesg).addHops();
	        	// Puts the modified object back into the RouteMessage so the changes travel on.
	        	message.setMessage(mesg);
	        }
	        
	        if (mesg instanceof ReqStatusMsg) {
	        	ReqStatusMsg rsm = (ReqStatusMsg) mesg;
	        	// Only the first node on the path that can answer records the hops and elapsed
	        	// time.
	        	if (!rsm.getIsReplied()) {
	        		// The Bloom filter is a quick pre-check; the followee store lookup confirms
	        		// it, since the filter can give false positives.
	        		if (bloomFilter.check((rsm.getToUserId()).getBytes())){
	        			UTPair pair = followeeProfileDB.getUTPair(rsm.getToUserId());
	        			if (pair != null) {
	        				// Strictly newer only; for example, a request time of 100 against a
	        				// local time of 150 counts, but 150 against 150 does not. The request
	        				// still travels on to its target.
	        				if (rsm.getTime() < pair.time) {
		        				// got the answer
		        				rsm.setIsReplied(true);
		        				rsm.setAcHops(rsm.getHops());
		        				rsm.setAcTime(Calendar.getInstance().getTimeInMillis() - rsm.getSTime());
		        				message.setMessage(rsm);
	        				} else {
	        					System.out.println ("Don't ask me. I'm also an out-of-date guy!");
	        				}
	        			}
	        		}
	        	}
	        }
			
			// In Pastry, msg like this should only pass along the routing path,
			// but now we are trying to monitor it to improve the recovery
			if (mesg instanceof CuckooPiggybackMsg) {
				CuckooPiggybackMsg msg = (CuckooPiggybackMsg) mesg;
				if (msg.getFromUserId().compareTo(userId) == 0) {
					return null;
				}
				// pass through my node
				if (msg.getToUserId().compareTo(userId) != 0) {
					trafficRecorder.record(msg, Calendar.getInstance().getTimeInMillis(), "f", "i", 
							msg.getFromUserId(), msg.getToUserId(), "n");
				}
				monitorPassingMsg(msg);
			}
			return null;
		}
		
	}
	
	/**
	 * Handles every Cuckoo message delivered here, branching on its concrete type. Pastry delivers
	 * to the closest live node, so most branches first check whether this node's user is the
	 * intended target and reply with an error message when it is not.
	 */
	public class DeliverWorkTask implements Executable<Object, Exception> {
		private rice.p2p.commonapi.Message message;
		private Cuckoo cuckoo;
		
		public DeliverWorkTask(rice.p2p.commonapi.Message m, Cuckoo cuc) {
			message = m;
			cuckoo = cuc;
		}
		
		public Object execute() throws Exception {
			
			// filter the message code from others
			if (!(message instanceof CuckooMsg)) {
				return null;
			}
			CuckooMsg cm = (CuckooMsg) message;
			if (cm.getFromUserId().compareTo(userId) == 0) {
				return null;
			}
			
	        // The sender's handle, used to reply directly without routing.
	        NodeHandle nh = cm.getNodeHandle();
	        
			if (message instanceof ReqFollowMsg) { //user (from id) wanna follow another user
				ReqFollowMsg msg = (ReqFollowMsg) message;
				// A different user's node got the request, meaning the target is offline; the
				// requester gets an RplFollowErrMsg directly.
				if (msg.getToUserId().compareTo(userId) != 0) {
					System.out.println("The target of ReqFollowMsg is not online, my userId: " 
							+ userId + ", msg.userId: " + msg.getToUserId() + "***");
					RplFollowErrMsg rplFollowErrMsg = new RplFollowErrMsg(
							node.getId(),
							msg.getFrom(), 
							userId,
							msg.getFromUserId(),
							node.getLocalNodeHandle(),
							Calendar.getInstance().getTimeInMillis(),
							bloomFilter,
							msg.getToUserId());
					directRoute(nh, rplFollowErrMsg, null, rplFollowErrMsg.getFromUserId(),
							rplFollowErrMsg.getToUserId());
					return null;
				}
				RplFollowMsg profilemsg =  new RplFollowMsg(
						node.getId(),
						msg.getFrom(), 
						userId,
						msg.getFromUserId(),
						node.getLocalNodeHandle(),
						Calendar.getInstance().getTimeInMillis(),
						profile,
						"");
				// write the remote profile into DB
				addFollower(msg.getProfile());
				writeNodeHandle2file(nh, msg.getProfile().getUserId());
				followerHealthIndex.increaseHealthIndex(msg.getFromUserId());
				msg.getProfile().print();
				directRoute(nh, profilemsg, null, profilemsg.getFromUserId(), profilemsg.getToUserId());
			}
			else if (message instanceof RplFollowMsg) {
				RplFollowMsg msg = (RplFollowMsg) message;
				followeeProfileDB.addProfile(msg.getProfile(), null);
				// Keeps bloomFilter consistent with the followee store for later forwarding
				// checks.
				bloomFilter.add(msg.getProfile().getUserId().getBytes());
			}
			else if (message instanceof ReqStatusMsg) {
				ReqStatusMsg msg = (ReqStatusMsg) message;
				// The target is offline; the error reply still carries the answerable-hop
				// statistics and the elapsed time so far.
				if (msg.getToUserId().compareTo(userId) != 0) {
					System.out.println("The target of ReqStatusMsg is offline, my userId: " 
							+ userId + ", msg.userId: " + msg.getToUserId() + "******");
					RplStatusErrMsg rplStatusErrMsg = new RplStatusErrMsg(
							node.getId(),
							msg.getFrom(), 
							userId,
							msg.getFromUserId(),
							node.getLocalNodeHandle(),
							Calendar.getInstance().getTimeInMillis(),
							bloomFilter,
							msg.getToUserId(),
							msg.getAcHops(),
							msg.getAcTime(),
							msg.getHops(),
							Calendar.getInstance().getTimeInMillis() - msg.getSTime());
					directRoute(nh, rplStatusErrMsg, null, rplStatusErrMsg.getFromUserId(),
							rplStatusErrMsg.getToUserId());
					return null;
				}	
				
				// write the remote nodehandle into DB
				writeNodeHandle2file(nh, msg.getFromUserId());
				followerHealthIndex.increaseHealthIndex(msg.getFromUserId());
				Status[] status = myStatusDB.getStatuses(msg.getTime());
				
				// Returns the statuses with the hop and time figures collected along the path.
				RplStatusMsg rplStatusMsg = new RplStatusMsg(
						node.getId(),
						msg.getFrom(), 
						userId,
						msg.getFromUserId(),
						node.getLocalNodeHandle(),
						Calendar.getInstance().getTimeInMillis(),
						userId,
						status,
						msg.getAcHops(),
						msg.getAcTime(),
						msg.getHops(),
						Calendar.getInstance().getTimeInMillis() - msg.getSTime());
				directRoute(nh, rplStatusMsg, null, rplStatusMsg.getFromUserId(),
						rplStatusMsg.getToUserId());
				
			} else if (message instanceof RplStatusMsg) {
				RplStatusMsg msg = (RplStatusMsg) message;
				String authorId = msg.getAuthorId();
				// An unexpected author is only logged; the statuses are still stored.
				if (!followeeProfileDB.exist(authorId)) {
					System.out.println("error!!! I don't need the msg!!! (in RplStatusMsg)");
				}
				String authorName = followeeProfileDB.getNameFromId(authorId);
				Status ns = null;
				String[] stid = msg.getRecentStids();
				String[] text = msg.getRecentTexts();
				long[] time = msg.getRecentTimes();
				if (stid == null) {
					return null;
				}
				
				// Stores the statuses from the last index down to 0, so ns ends as index 0, and
				// its time becomes the followee's stored time.
				for (int i = stid.length - 1; i >= 0; i--) {
					ns = new Status(stid[i], text[i], authorName, authorId, time[i]);
					followeeStatusDB.addStatus(ns);
				}
				followeeProfileDB.updateTime(ns.getAuthorId(), String.valueOf(ns.getTime()));
			}
			else if (message instanceof RplFollowErrMsg) {
				RplFollowErrMsg msg = (RplFollowErrMsg) message;
				if (msg.getToUserId().compareTo(userId) != 0) {
					System.out.println("The target of RqlFollowErrMsg (" 
							+ msg.getToUserId() + ") is not online.");
					return null;
				}
			}
			else if (message instanceof RplStatusErrMsg) {
				RplStatusErrMsg msg = (RplStatusErrMsg) message;
				if (msg.getToUserId().compareTo(userId) != 0) {
					return null;
				}
			}
			else if (message instanceof ReqUnfollowMsg) {
				
			} else if (message instanceof ReqNodeHandleMsg) {
				ReqNodeHandleMsg msg = (ReqNodeHandleMsg) message;
				// Not the target, so reply with an error echoing DoG and the author, letting the
				// sender pick which health score to lower.
				if (msg.getToUserId().compareTo(userId) != 0) {
					directRoute(nh,
							new RplNodeHandleErrMsg(
							node.getId(),
							msg.getFrom(), 
							userId,
							msg.getFromUserId(),
							node.getLocalNodeHandle(),
							Calendar.getInstance().getTimeInMillis(),
							bloomFilter,
							msg.getToUserId(),
							msg.getDoG(),
							msg.getAuthorId()), null, userId, msg.getFromUserId());
					return null;
				}
				// The reply's own node handle lets the requester cache it.
				directRoute(nh,
						new RplNodeHandleMsg(
						node.getId(),
						msg.getFrom(), 
						userId,
						msg.getFromUserId(),
						node.getLocalNodeHandle(),
						Calendar.getInstance().getTimeInMillis()), null, userId, msg.getFromUserId());
				
			} else if (message instanceof RplNodeHandleMsg) {
				RplNodeHandleMsg msg = (RplNodeHandleMsg) message;
				// Caches the handle, then flushes every message queued for this user with a
				// refreshed timestamp and a delivery notification.
				if (msg.getToUserId().compareTo(userId) == 0) {
					writeNodeHandle2file(nh, msg.getFromUserId());
					LinkedList<CuckooMsg> alist = mailbox.getQueuedCuckooMsgs(msg.getFromUserId());
					if (alist != null) {
						while (!alist.isEmpty()) {
							CuckooMsg cmsg = alist.removeFirst();
							cmsg.setTime(Calendar.getInstance().getTimeInMillis());
							directRoute(nh, cmsg, new DirectDeliveryNotification(mailbox, 
									msg.getFromUserId(),
									cuckoo,
									cmsg), userId, msg.getFromUserId());
						}
						return null;
					} else 
						System.out.println(msg.getFromUserId() + "in mailbox is null");
				}
			} else if (message instanceof HelloMsg) {
				HelloMsg msg = (HelloMsg) message;
				// The greeting caches the follower's handle and adds it to recentFollowers, which
				// gossip-mode disseminate reads.
				if (msg.getToUserId().compareTo(userId) == 0) {
					writeNodeHandle2file(nh, msg.getFromUserId());
					recentFollowers.add2queue(msg.getFromUserId());
				}
			} else if (message instanceof RplNodeHandleErrMsg) {
				RplNodeHandleErrMsg msg = (RplNodeHandleErrMsg) message;
				if (msg.getToUserId().compareTo(userId) == 0) {
					int dog = msg.getDoG();
					String oid = msg.getOriginId();
					String aid = msg.getAuthorId();
					// DoG 0 lowers follower health for oid. DoG 1 lowers follower health when oid
					// equals aid, otherwise partner health of oid under followee aid. DoG 2 only
					// logs.
					if (dog == 0) { // direct dissemination
						decreaseFollowerHealth(oid);
					} else if (dog == 1) { // gossip dissemination
						if (oid.compareTo(aid) == 0) {
							decreaseFollowerHealth(oid);
						} else {
							decreasePartnerHealth(aid, oid);
						}
					} else if (dog == 2) {
						System.out.println("We do nothing for ack here");
					}
				}
				
			} else if (message instanceof DirectUpdateStatusMsg) {
				DirectUpdateStatusMsg msg = (DirectUpdateStatusMsg) message;
				String authorId = msg.getAuthorId();
				if (!followeeProfileDB.exist(authorId)) {

					System.out.println("***********************************************************");					
					System.out.println("| error!!! I don't need the msg!!! (in DirectUpdateStatusMsg)");
					System.out.println("| DirectUpdateStatusMsg.getFromUserId: --" + msg.getFromUserId());
					System.out.println("| DirectUpdateStatusMsg.getToUserId: ----" + msg.getToUserId());
					System.out.println("| DirectUpdateStatusMsg.text: -----------" + msg.getText());
					System.out.println("| DirectUpdateStatusMsg.author: ---------" + msg.getAuthorId());
					System.out.println("***********************************************************");
					ReqUnfollowMsg reqUnfollowMsg = new ReqUnfollowMsg(
							node.getId(),
							msg.getFrom(), 
							userId, 
							msg.getFromUserId(),
							node.getLocalNodeHandle(), 
							Calendar.getInstance().getTimeInMillis(), 
							bloomFilter);
					reroute(msg.getFrom(), reqUnfollowMsg, null);
					return null;
				} else {
					// Unlike the gossip branch, no duplicate check is made before storing.
					String authorName = followeeProfileDB.getNameFromId(authorId);
					Status ns = new Status(msg.getStatusId(), msg.getText(), authorName, authorId,msg.getTime());
					followeeStatusDB.addStatus(ns);
					followeeProfileDB.updateTime(ns.getAuthorId(), String.valueOf(ns.getTime()));
				}
			} else if (message instanceof GossipUpdateStatusMsg) {
				GossipUpdateStatusMsg msg = (GossipUpdateStatusMsg) message;
				String authorId = msg.getAuthorId();
				if (!followeeProfileDB.exist(authorId)) {
					System.out.println("error!!! I don't need the msg!!! (in GossipUpdateStatusMsg)");
					PartnerCancelMsg partnerCancelMsg = new PartnerCancelMsg(node.getId(), msg.getFrom(),
							userId, msg.getFromUserId(), node.getLocalNodeHandle(), 
							Calendar.getInstance().getTimeInMillis(), authorId);
					directRoute(nh, partnerCancelMsg, null, userId, msg.getFromUserId());
					return null;
				}
				String authorName = followeeProfileDB.getNameFromId(authorId);
				Status ns = new Status(msg.getStatusId(), msg.getText(), authorName, authorId, msg.getTime());
				// check status duplication
				if (!followeeStatusDB.recentExist(ns)) {
					followeeStatusDB.addStatus(ns);
					followeeProfileDB.updateTime(ns.getAuthorId(), String.valueOf(ns.getTime()));
					List<String> partners = partnerMap.getPartners(msg.getAuthorId());
					// Adds this hop's transit time; for example, gossip time 300 ms on a copy sent
					// 40 ms ago gives 340, and hops go up by one.
					long gt = msg.getGossipTime() + (Calendar.getInstance().getTimeInMillis() - msg.getSTime());
					int gh = msg.getGossipHops() + 1;
					// Forwards the copy to my partners for this author with the updated time and
					// hop count.
					disseminate(ns, partners, true, gt, gh);
					// write back to partner db
					partnerMap.writeBack(PartnerMap.FOR_SEND);
				} else {
					trafficRecorder.record(cm, Calendar.getInstance().getTimeInMillis(), "p", "i", 
							cm.getFromUserId(), cm.getToUserId(), "r");
				}
			} else if (message instanceof PartnerCancelMsg) {
				// Only logs when addressed to me.
				PartnerCancelMsg msg = (PartnerCancelMsg)message;
				if (msg.getToUserId().compareTo(userId) == 0) {
					System.out.println("should be partner cancel here!!!");
				}
			}
			return null;
		}
	}
	// End of threadsets

	public class Tweet extends Thread {
		/**
		 * EventList
		 * 0-" ArrivingTime" - Join
		 * 3-" ArrivingTime TWEET" - tweet
		 * 1-" LeavingTime" - Leave
		 * 2 - sleep 48 hours
		 */
		public void run(){
			// Each non-blank line of xml/<userId>/<userId>_event is one event; its first character
			// is the code and the rest starts at index 2. Delays are relative to the end of the
			// previous event.
			try (BufferedReader tis = new BufferedReader(new FileReader("xml/"+userId+"/"+userId+"_event"))) {
				String eventLine;

				long interval = 0;
				int event=0;
				while((eventLine=tis.readLine())!=null){
					eventLine = eventLine.trim();
					if (eventLine.compareTo("") == 0){continue;}
					
					// event parse
					event = Integer.valueOf(eventLine.substring(0, 1));
                    if(event == 0){  // arriving 
                    	// For example "0 5000" waits 5000 ms, then optionally fetches from the
                    	// server, joins the ring and greets followees.
                    	interval = Long.valueOf(eventLine.substring(2, eventLine.length()));
                        sleep(interval);
						// The server fetch happens before bootstrap, since it does not need the
						// node.
						if (UPLOAD_OR_NOT)
							fetchTweetFromServer();	// get tweet from server
                        bootstrap();	// bootstrap 
                        sayHello();		// declare their nodeHandle back in the msg
                    }else if(event == 3){	// tweet is sent out
                    	// For example "3 2000 hello world" waits 2000 ms and posts "hello world".
                    	String substr = eventLine.substring(2, eventLine.length());
                    	int idx = substr.indexOf(" ");
                    	interval = Long.valueOf(substr.substring(0, idx));
                        String twtext = substr.substring(idx+1, substr.length());
                        sleep(interval);
    					write(twtext);
                    }else if(event == 1){	// logout
                    	interval = Long.valueOf(eventLine.substring(2, eventLine.length()));
                    	sleep(interval);
                    	quit();
                    }else if(event ==2){  // something else
              	      // 1000*3600*48 is 172,800,000 ms, which still fits in an int.
              	      sleep(1000 * 3600 * 48);
                    }
				}
				// After the last event the node is destroyed and its references cleared.
				die();
				tis.close();
			}catch(IOException ioe) {
				   ioe.printStackTrace();
			   }catch(InterruptedException ie) {
				   ie.printStackTrace();
			   }
			return;
		}
	}
	// End of Private Thread class.

	/**
	 * Start the local user session.
	 */
	@Override
	public void run() {
        // Returns at once; the event replay continues on the new Tweet thread.
        Tweet tweet = new Tweet();
        tweet.start();
	}
	// End run();
}
