/*
 * Type 8 message with no fields of its own: building, writing and reading all pass straight to the
 * parent.
 */
package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

public class RplNodeHandleMsg extends CuckooMsg {

	private static final long serialVersionUID = 201007191722L;
	public static final short TYPE = 8;
	
	public RplNodeHandleMsg(Id from, Id to, String fid, String tid, NodeHandle nh, long t)
	{
		super(from, to, fid, tid, nh, t);
	}
	
	@Override
	public short getType() {
		return TYPE;
	}

	public void serialize(OutputBuffer buf) throws IOException {
		// Nothing else is written, which matches the reading constructor, as it reads nothing past
		// the parent's fields.
		super.serialize(buf);
	}
	
	public RplNodeHandleMsg(InputBuffer buf, Endpoint endpoint) throws IOException
	{
		super(buf, endpoint);
	}

}
