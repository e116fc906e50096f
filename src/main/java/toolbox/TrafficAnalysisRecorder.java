package toolbox;

import database.TrafficAnalysisXMLDB;

import java.util.Calendar;

import message.CuckooMsg;
import message.DirectUpdateStatusMsg;
import message.GossipUpdateStatusMsg;
import message.RplStatusErrMsg;
import message.RplStatusMsg;

import rice.p2p.commonapi.Message;

import servermsg.ServerMessage;

/**
 * This class is for recording transmission overhead of CuckooMsgs
 * 
 */
public class TrafficAnalysisRecorder {
	private SizeCalculator sizeCalculator;
	
	private TrafficAnalysisXMLDB trafficXMLDB;

	private String myUserId;

	/* constructors */
	public TrafficAnalysisRecorder(TrafficAnalysisXMLDB db, String myid) {
		sizeCalculator = new SizeCalculator();
		trafficXMLDB = db;
		myUserId = myid;
	}

	/**
	 * Record the overhead of a CuckooMsg
	 * 
	 * @param msg
	 * @param recvTime
	 * @param mk
	 * @param io
	 * @param fid
	 * @param tid
	 * @param re
	 */
	public void record(Message msg, long recvTime, String mk, String io,
			String fid, String tid, String re) {

		/* create a traffic log */
		TrafficLog trafficLog = null;

		// A msg that is not a CuckooMsg leaves trafficLog null, and that null is still passed to
		// addTrafficLog below.
		if (msg instanceof CuckooMsg) {
			/* special handling for status update forwarding */
			if (msg instanceof DirectUpdateStatusMsg) {

				// rtime is read from the clock here, separately from the recvTime argument;
				// traffic is calcSize's value, the serialized bytes.
				trafficLog = new TrafficLog(
						Calendar.getInstance().getTimeInMillis(), // rtime
						sizeCalculator.calcSize(msg), // traffic
						((DirectUpdateStatusMsg) msg).getText().length(), // content
						((CuckooMsg) msg).getSTime(), // sendtime
						recvTime, // recvtime
						((CuckooMsg) msg).getHops(), ((CuckooMsg) msg)
								.getType(), // type
						mk, io, fid, tid, re, 0, 0);

				/* special handling for gossip update */
			} else if (msg instanceof GossipUpdateStatusMsg) {

				// Gossip time accumulates across hops: carried gossip time 300, sent at 1000 and
				// recorded at 1250 gives 550.
				long gtime = ((GossipUpdateStatusMsg) msg).getGossipTime()
						+ Calendar.getInstance().getTimeInMillis()
						- ((CuckooMsg) msg).getSTime();

				// Counts this hop on top of the hops already carried in the message.
				int ghops = ((GossipUpdateStatusMsg) msg).getGossipHops() + 1;

				trafficLog = new TrafficLog(
						Calendar.getInstance().getTimeInMillis(), // rtime
						sizeCalculator.calcSize(msg), // traffic
						((GossipUpdateStatusMsg) msg).getText().length(), // content
						((CuckooMsg) msg).getSTime(), // sendtime
						recvTime, // recvtime
						((CuckooMsg) msg).getHops(), ((CuckooMsg) msg)
								.getType(), // type
						mk, io, fid, tid, re, gtime, ghops);

				/* special handling for RplStatusMsg */
			} else if (msg instanceof RplStatusMsg) {

				System.out
						.println("+++++++++++++++++++++++++++++ " + myUserId
								+ " +++++++++++++++++++++++++++++++");
				System.out.println("RplStatusMsg fromUserId: "
						+ ((RplStatusMsg) msg).getFromUserId());
				System.out.println("RplStatusMsg toUserId: "
						+ ((RplStatusMsg) msg).getToUserId());
				System.out.println("RplStatusMsg content length: "
						+ ((RplStatusMsg) msg).getContentLength());
				System.out.println("RplStatusMsg acHops: "
						+ ((RplStatusMsg) msg).getAcHops());
				System.out.println("RplStatusMsg reHops: "
						+ ((RplStatusMsg) msg).getReHops());
				System.out.println("RplStatusMsg acTime: "
						+ ((RplStatusMsg) msg).getAcTime());
				System.out.println("RplStatusMsg reTime: "
						+ ((RplStatusMsg) msg).getReTime());
				System.out
						.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
				// The last two fields, used for gossip totals elsewhere, carry getAcTime and
				// getAcHops for this message type.
				trafficLog = new TrafficLog(
						Calendar.getInstance().getTimeInMillis(), // rtime
						sizeCalculator.calcSize(msg), // traffic
						((RplStatusMsg) msg).getContentLength(), // content
						((CuckooMsg) msg).getSTime(), // sendtime
						recvTime, // recvtime
						((CuckooMsg) msg).getHops(), ((CuckooMsg) msg)
								.getType(), // type
						mk, io, fid, tid, re, ((RplStatusMsg) msg).getAcTime(),
						((RplStatusMsg) msg).getAcHops());

				/* special handling for RplStatusErrMsg */
			} else if (msg instanceof RplStatusErrMsg) {

				System.out
						.println("------------------------------ " + myUserId
								+ " ------------------------------");
				System.out.println("RplStatusErrMsg fromUserId: "
						+ ((RplStatusErrMsg) msg).getFromUserId());
				System.out.println("RplStatusErrMsg toUserId: "
						+ ((RplStatusErrMsg) msg).getToUserId());
				System.out.println("RplStatusErrMsg acHops: "
						+ ((RplStatusErrMsg) msg).getAcHops());
				System.out.println("RplStatusErrMsg hops: "
						+ ((RplStatusErrMsg) msg).getReHops());
				System.out.println("RplStatusErrMsg acTime: "
						+ ((RplStatusErrMsg) msg).getAcTime());
				System.out.println("RplStatusErrMsg time: "
						+ ((RplStatusErrMsg) msg).getReTime());
				System.out
						.println("-------------------------------------------------------------");

				// No content length is recorded here; as with RplStatusMsg, the last two fields
				// hold getAcTime and getAcHops.
				trafficLog = new TrafficLog(
						Calendar.getInstance().getTimeInMillis(), // rtime
						sizeCalculator.calcSize(msg), // traffic
						0, // content
						((CuckooMsg) msg).getSTime(), // sendtime
						recvTime, // recvtime
						((CuckooMsg) msg).getHops(), ((CuckooMsg) msg)
								.getType(), // type
						mk, io, fid, tid, re,
						((RplStatusErrMsg) msg).getAcTime(),
						((RplStatusErrMsg) msg).getAcHops());

				/* the rest of the messages */
			} else {
				// Remaining Cuckoo messages record no content length and zero gossip fields.
				trafficLog = new TrafficLog(
						Calendar.getInstance().getTimeInMillis(), // rtime
						sizeCalculator.calcSize(msg), // traffic
						0, // content
						((CuckooMsg) msg).getSTime(), // sendtime
						recvTime, // recvtime
						((CuckooMsg) msg).getHops(), ((CuckooMsg) msg)
								.getType(), // type
						mk, io, fid, tid, re, 0, 0);
			}
		}

		/* log recording */
		trafficXMLDB.addTrafficLog(trafficLog);
	}

	/**
	 * Record a server incoming/outgoing message
	 * 
	 * @param servermsg
	 */
	public void record(ServerMessage servermsg) {

		/* create a traffic log */
		TrafficLog trafficLog = null;

		/* IO shows the in/out of server message */
		boolean io = servermsg.getIO();

		/* incoming: from server to user */
		if (io) {
			// getIO true means incoming, logged from "server" to the user; outgoing ones go from
			// the user to "server". Both use mark "s", redundancy "n" and zero hops.
			trafficLog = new TrafficLog(
					Calendar.getInstance().getTimeInMillis(), // rtime
					sizeCalculator.calcSize(servermsg), // traffic
					0, // content
					servermsg.getSendTime(), // sendtime
					servermsg.getRecvTime(), // recvtime
					0, servermsg.getType(), // type
					"s", "i", "server", servermsg.getUserId(), "n", 0, 0);
		} else {/* outgoing: from user to server */

			trafficLog = new TrafficLog(
					Calendar.getInstance().getTimeInMillis(), // rtime
					sizeCalculator.calcSize(servermsg), // traffic
					0, // content
					servermsg.getSendTime(), // sendtime
					servermsg.getRecvTime(), // recvtime
					0, servermsg.getType(), // type
					"s", "o", servermsg.getUserId(), "server", "n", 0, 0);
		}

		/* log recording */
		trafficXMLDB.addTrafficLog(trafficLog);
	}
}
