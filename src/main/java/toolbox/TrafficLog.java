package toolbox;

/**
 * This class is for recording the transmission overhead of CuckooMsgs
 * 
 */
public class TrafficLog {

	/* time the log was recorded */
	private long rtime;

	/* transmission overhead of that message */
	private long traffic;

	/**
	 * Text length of the carried status, or 0 when the message carries none.
	 */
	private int contentLength; // length
	private long sendtime;
	private long recvtime;

	private int hops;

	private String fromId;
	private String toId;

	/* message type */
	private short type;

	/*
	 * special marks for transmission overhead classification (grand summary)
	 * 
	 * "s": server messages
	 */
	private String mark;

	/* "i": incoming message "o": outgoing message */
	private String inout;

	private String redundancy;

	/* for skipped traffic, only for gossip protocol, additionally recorded */
	private long gossiptime;
	/**
	 * Hold accumulated gossip time and hops for gossip updates, getAcTime and getAcHops for
	 * replies, and 0 otherwise.
	 */
	private int gossiphops;

	public TrafficLog(long ti, long tr, int cl, long st, long rt, int hp,
			short tp, String mk, String io, String fid, String tid, String re,
			long gt, int gh) {
		rtime = ti;
		traffic = tr;
		contentLength = cl;
		sendtime = st;
		recvtime = rt;
		hops = hp;
		type = tp;
		mark = mk;
		inout = io;
		fromId = fid;
		toId = tid;
		redundancy = re;
		/* merged for skipped traffic for gossip */
		gossiptime = gt;
		gossiphops = gh;
	}

	public TrafficLog(String ti, String tr, int cl, long st, long rt, int hp,
			short tp, String mk, String io, String fid, String tid, String re,
			long gt, int gh) {
		// ti and tr must be decimal strings; anything else, including null, throws
		// NumberFormatException.
		rtime = Long.valueOf(ti).longValue();
		traffic = Long.valueOf(tr).longValue();
		contentLength = cl;
		sendtime = st;
		recvtime = rt;
		hops = hp;
		type = tp;
		mark = mk;
		inout = io;
		fromId = fid;
		toId = tid;
		redundancy = re;
		/* merged for skipped traffic for gossip */
		gossiptime = gt;
		gossiphops = gh;
	}

	@Override
	public String toString() {

		// Fields are joined with '#' in declaration order plus a trailing '#'; split("#") drops
		// the trailing empty piece and gives back 14 fields. A log with rtime 5 and traffic 400
		// starts "5#400#".
		return rtime + "#" + traffic + "#" + contentLength + "#" + sendtime
				+ "#" + recvtime + "#" + hops + "#" + type + "#" + mark + "#"
				+ inout + "#" + fromId + "#" + toId + "#" + redundancy + "#"
				+ gossiptime + "#" + gossiphops + "#";
	}

	/* getters */

	public long getTraffic() {
		return traffic;
	}

	public long getRTime() {
		return rtime;
	}

	public String getMark() {
		return mark;
	}

	public short getType() {
		return type;
	}

	public int getHops() {
		return hops;
	}

	public String getInOut() {
		return inout;
	}

	public String getFromId() {
		return fromId;
	}

	public String getToId() {
		return toId;
	}

	public String getRedundancy() {
		return redundancy;
	}

	public long getSendTime() {
		return sendtime;
	}

	public long getRecvTime() {
		return recvtime;
	}

	public int getContentLength() {
		return contentLength;
	}

	public long getGossipTime() {
		return gossiptime;
	}

	public int getGossipHops() {
		return gossiphops;
	}
}
