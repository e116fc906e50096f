package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * A class of Cuckoo message to notify the partner node to delete itself from
 * the partner list
 * 
 *
 */
public class PartnerCancelMsg extends CuckooMsg {

  private static final long serialVersionUID = 201008081537L;
  /**
   * Adds one field, the followee the two partners have in common.
   */
  public static final short TYPE = 15;
  /**
   * Identifies which shared followee the partnership being cancelled belongs to.
   */
  private String commonFolloweeId;

  /**
   * Constructor.
   * 
   * @param from source Id
   * @param to destination Id
   * @param cfid common followee Id
   */
  public PartnerCancelMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, String cfid) {
    super(from, to, fid, tid, nh, t);
    commonFolloweeId = cfid;
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    super.serialize(buf);
    // Written after the base fields, with no Bloom filter; read back at the same point.
    buf.writeUTF(commonFolloweeId);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public PartnerCancelMsg(InputBuffer buf, Endpoint endpoint)
      throws IOException {
    super(buf, endpoint);
    commonFolloweeId = buf.readUTF();
  }

  /**
   * Get the common folllowee Id.
   * 
   * @return the common folllowee Id
   */
  public String getCommonFolloweeId() {
    return commonFolloweeId;
  }
}
