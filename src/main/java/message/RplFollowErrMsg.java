/*
 * Builds a follow-error reply that carries the sender's Bloom filter and one extra user id. The
 * serialize method writes the base fields, then the filter, then the user id. The deserializing
 * constructor reads them back in that same order, so the two must change together.
 */
package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * Reply message indicating an error occurred while following.
 * 
 */
public class RplFollowErrMsg extends CuckooPiggybackMsg {
    
	private static final long serialVersionUID = 201004201510L;
	/**
	 * Type code 6 identifies this class when a message is decoded, so no other message class may
	 * use it.
	 */
	public static final short TYPE = 6;
	private String          userId;
	 
	public RplFollowErrMsg(Id from, Id to, String fid, String tid,
			NodeHandle nh, long t, BloomFilter bf, String userId) {
		super(from, to, fid, tid, nh, t, bf);
		this.userId = userId;
	}

	@Override
	public short getType() {
		return TYPE;
	}

	@Override
	public void serialize(OutputBuffer buf) throws IOException {
		super.serialize(buf);
		buf.writeUTF(userId);
	}
	
	/**
     * Deserializing constructor.
     * 
     * @param buf
     * @param endpoint
     * @throws IOException
     */
    public RplFollowErrMsg(InputBuffer buf, Endpoint endpoint) throws IOException {
    	super(buf, endpoint);
    	// Read last, matching the position where serialize writes it, after the base fields and
    	// the Bloom filter.
    	userId = buf.readUTF();
    }
    
    public String getUserId() {
    	return userId;
    }

}
