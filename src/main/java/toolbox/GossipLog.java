package toolbox;

/**
 * For live new pushing statistics
 * 
 */
public class GossipLog {
	/**
	 * Set once in the constructor and exposed only through getters, so a log never changes after
	 * creation.
	 */
	private long time; // time

	private String statusId; // content
	private int sent; // guess on number of sent
	private int recv; // number of received in this message
	private int alive; // accumulated recv of all previous msg

	/* constructor */
	public GossipLog(long ti, String stId, int s, int r, int a) {
		time = ti;
		statusId = stId;
		sent = s;
		recv = r;
		alive = a;
	}

	/*
	 * getters
	 */

	public String getStatusId() {
		return statusId;
	}

	public long getTime() {
		return time;
	}

	public int getSent() {
		return sent;
	}

	public int getRecv() {
		return recv;
	}

	public int getAlive() {
		return alive;
	}

}
