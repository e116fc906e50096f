package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * This class is used to pass extra information when properly answer is not
 * received. This message should be sent by the last node in the lookup path or
 * the target node. whereas in our case, The structure is just a single node for
 * each identifier, so it won't be called by the target node
 * 
 *
 */
public class ReqNodeHandleMsg extends CuckooPiggybackMsg {

  private static final long serialVersionUID = 201007191754L;
  /**
   * Sent through reroute when a direct delivery fails.
   */
  public static final short TYPE = 7;
  /**
   * 0 means direct update, 1 gossiped update, 2 gossip feedback and -1 any other message type, as
   * set where delivery failure is handled.
   */
  private int DoG;
  /**
   * Author of the affected status; it stays null when the failed message was of another type, and
   * is then sent as an empty string.
   */
  private String authorId;

  /**
   * Generate a ReqNodeHandleMsg.
   * 
   * @param from
   * @param to
   * @param fid user id of fromId
   * @param tid user id of toId
   * @param nh
   * @param bf Bloom filter
   * @param dog degree of gossip for this message
   * @param aid the author id
   */
  public ReqNodeHandleMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, BloomFilter bf, int dog, String aid) {
    super(from, to, fid, tid, nh, t, bf);
    this.DoG = dog;
    this.authorId = aid;
  }

  @Override
  public short getType() {
    return TYPE;
  }

  /**
   * Get the author id of the status to be update.
   * 
   * @return the author id of the status to be update
   */
  public String getAuthorId() {
    return authorId;
  }

  /**
   * Get the DoG (Degree of Gossip) of the message to be sent.
   * 
   * @return the DoG (Degree of Gossip) of the message to be sent
   */
  public int getDoG() {
    return DoG;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    super.serialize(buf);
    // DoG as an int, then authorId, both after the Bloom filter; read back in the same order.
    buf.writeInt(DoG);
    buf.writeUTF(authorId == null ? "" : authorId);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public ReqNodeHandleMsg(InputBuffer buf, Endpoint endpoint)
      throws IOException {
    super(buf, endpoint);
    this.DoG = buf.readInt();
    this.authorId = buf.readUTF();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ReqNodeHandleMsg from [").append(fromUserId).append(
        "], to [").append(toUserId).append("]");
    return sb.toString();
  }
}
