package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * A class of Cuckoo message for communication
 * between partners (directed or undirected partners).
 *
 */
public class HelloMsg extends CuckooPiggybackMsg {

  private static final long serialVersionUID = 201011010509L;
  /**
   * Carries nothing beyond the base fields and the piggybacked Bloom filter.
   */
  public static final short TYPE = 18;

  /**
   * Generate a HelloMsg.
   *
   * @param from
   * @param to
   * @param fid user id of fromId
   * @param tid user id of toId
   * @param nh
   * @param bf Bloom filter
   */
  public HelloMsg(Id from, Id to, String fid, String tid, NodeHandle nh,
      long t, BloomFilter bf) {
    super(from, to, fid, tid, nh, t, bf);
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    // Adds no fields, so the wire form is exactly the piggyback layout.
    super.serialize(buf);
  }

  /**
   * Deserializing constructor.
   *
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public HelloMsg(InputBuffer buf, Endpoint endpoint) throws IOException {
    // Reads only what the piggyback constructor reads, matching serialize.
    super(buf, endpoint);
  }

}
