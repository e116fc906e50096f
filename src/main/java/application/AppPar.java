package application;

/**
 * Constant parameters used in gossip
 */
public class AppPar {			
	/** Number of bloom filters **/
	public static final int BLOOMFILTER_NUM = 4;	/*** Number of bloom filters: 4 ***/
	public static final int BLOOMFILTER_LEN = 5000;  /*** Number of bits in each bloom filter: 5000 ***/
	/**
	 * Event type codes, numbered 0 through 3 in declaration order.
	 */
	public static final int SESSION_START = 0;
	public static final int SESSION_END = 1;
	public static final int POST_TWEET = 2;
	public static final int GOSSIPPPPP = 3;
}
