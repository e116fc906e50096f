package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * A message sent from the <code>from</code> node to the <code>to</code> node,
 * requesting to unfollow the <code>to</code> user.
 * 
 *
 */
public class ReqUnfollowMsg extends CuckooPiggybackMsg {

  private static final long serialVersionUID = 201007172213L;
  /**
   * Carries no fields beyond the base fields and the Bloom filter.
   */
  public static final short TYPE = 3;

  /**
   * Generate a ReqUnfollowMsg.
   * 
   * @param from
   * @param to
   * @param fid user id of fromId
   * @param tid user id of toId
   * @param nh
   * @param bf Bloom filter
   */
  public ReqUnfollowMsg(Id from, Id to, String fid, String tid, NodeHandle nh,
      long t, BloomFilter bf) {
    super(from, to, fid, tid, nh, t, bf);
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    // Adds nothing, so the wire form is exactly the piggyback layout.
    super.serialize(buf);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public ReqUnfollowMsg(InputBuffer buf, Endpoint endpoint) throws IOException {
    // Reads only the piggyback fields, matching serialize.
    super(buf, endpoint);
  }
}
