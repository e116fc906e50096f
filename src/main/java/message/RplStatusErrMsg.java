/*
 * Carries a user id and two hop-count/time pairs, labelled ac and re, on top of the parent's Bloom
 * filter message. They are written after the parent's fields as string, int, long, int, long, and
 * the reading constructor must take them back in exactly that order; the getters only hand back
 * the stored values.
 */
package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

public class RplStatusErrMsg extends CuckooPiggybackMsg {

	private static final long serialVersionUID = 201004201510L;
	public static final short TYPE = 13;
	
	private String userId;
	private int achops;
	private long actime;
	private int rehops;
	private long retime;
	
	public RplStatusErrMsg
	(Id from, Id to, String fid, String tid, NodeHandle nh, long t, BloomFilter bf, String uid, int ach, long act, int reh, long ret)
	{
		super(from, to, fid, tid, nh, t, bf);
		userId = uid;
		achops = ach;
		actime = act;
		rehops = reh;
		retime = ret;
	}
		
	@Override
	public short getType()
	{
		return TYPE;
	}
	
	public void serialize(OutputBuffer buf) throws IOException 
	{
		super.serialize(buf);
		buf.writeUTF(userId);
		// Each int is a hop count followed by its time; swapping a pair would misread every later
		// field.
		buf.writeInt(achops);
		buf.writeLong(actime);
		buf.writeInt(rehops);
		buf.writeLong(retime);
	}
	
	public RplStatusErrMsg(InputBuffer buf, Endpoint endpoint) throws IOException
	{
		super(buf, endpoint);
		userId = buf.readUTF();
		achops = buf.readInt();
		actime = buf.readLong();
		rehops = buf.readInt();
		retime = buf.readLong();
	}
	
	public String getUserId()
	{
		return userId;
	}
	
	public int getAcHops()
	{
		return achops;
	}
	
	public long getAcTime()
	{
		return actime;
	}
	
	public int getReHops()
	{
		return rehops;
	}
	
	public long getReTime()
	{
		return retime;
	}
}
