/*
 * Carries an origin user id, a DoG count and an author id on top of the parent's Bloom filter
 * message, writing them to the wire in that order and reading them back the same way.
 */
package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

public class RplNodeHandleErrMsg extends CuckooPiggybackMsg {

	private static final long serialVersionUID = 201007191754L;
	public static final short TYPE = 9;
	
	private String originUserId, authorId;
	private int DoG;
	
	public RplNodeHandleErrMsg(Id from, Id to, String fid, String tid, NodeHandle nh, long t, BloomFilter bf, String originId, int dog, String aid)
	{
		super(from, to, fid, tid, nh, t, bf);
		originUserId = originId;
		DoG = dog;
		authorId = aid;
	}
	
	public String getAuthorId()
	{
		return authorId;
	}
	
	@Override
	public short getType() {
		return TYPE;
	}

	public int getDoG()
	{
		return DoG;
	}
	
	public void serialize(OutputBuffer buf) throws IOException 
	{
		super.serialize(buf);
		// The order here must match the reading constructor: origin id, then DoG, then author.
		buf.writeUTF(originUserId);
		buf.writeInt(DoG);
		// a null author, as for a failed message that is not a status, goes as an empty string
		buf.writeUTF(authorId == null ? "" : authorId);
	}
	
	public RplNodeHandleErrMsg(InputBuffer buf, Endpoint endpoint) throws IOException
	{
		super(buf, endpoint);
		originUserId = buf.readUTF();
		DoG = buf.readInt();
		// A null author sent out arrives here as an empty string, so readers see "" rather than
		// null.
		authorId = buf.readUTF();
	}
	
	public String getOriginId()
	{
		return originUserId;
	}
}
