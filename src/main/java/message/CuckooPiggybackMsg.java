package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * Cuckoo message with piggybacked Bloom filter.
 */
public abstract class CuckooPiggybackMsg extends CuckooMsg {

  private static final long serialVersionUID = 201008081217L;

  /**
   * Must be non-null by the time the message is serialized, because serialize calls it directly.
   */
  protected BloomFilter bloomFilter;

  /**
   * Generate a CuckooMsg.
   * 
   * @param from
   * @param to
   * @param fid user id of fromId
   * @param tid user id of toId
   * @param nh
   */
  public CuckooPiggybackMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, BloomFilter bf) {
    super(from, to, fid, tid, nh, t);
    bloomFilter = bf;
  }

  public BloomFilter getBloomFilter() {
    return bloomFilter;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    // The filter follows the base fields and precedes any subclass fields. The deserializing
    // constructor reads it back at the same point.
    super.serialize(buf);
    bloomFilter.serialize(buf);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public CuckooPiggybackMsg(InputBuffer buf, Endpoint endpoint)
      throws IOException {
    super(buf, endpoint);
    bloomFilter = new BloomFilter(buf);
  }

}
