package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * 
 * A class of Cuckoo message for sending feedback of gossiped status.
 * 
 *
 */
public class GossipFeedbackMsg extends CuckooMsg {

  private static final long serialVersionUID = 201008092210L;
  /**
   * Feedback carries only a status id on top of the base fields.
   */
  public static final short TYPE = 30;
  private String statusId;

  /**
   * Constructor.
   * 
   * @param from source Id
   * @param to destination Id
   * @param stId status id of the updating status
   */
  public GossipFeedbackMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, String stId) {
    super(from, to, fid, tid, nh, t);
    this.statusId = stId;
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    super.serialize(buf);
    // The single extra field follows the base fields; read back in the same place.
    buf.writeUTF(statusId);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public GossipFeedbackMsg(InputBuffer buf, Endpoint endpoint)
      throws IOException {
    super(buf, endpoint);
    statusId = buf.readUTF();
  }

  public String getStatusId() {
    return statusId;
  }

}
