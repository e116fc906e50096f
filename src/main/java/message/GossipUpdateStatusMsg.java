package message;

import application.Status;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * 
 * A class of Bloom filter piggyback message for Cuckoo, used to send update
 * (add/delete/tag) messages in a gossip fashion
 * 
 *
 */
public class GossipUpdateStatusMsg extends CuckooPiggybackMsg {

  private static final long serialVersionUID = 201008071201L;
  public static final short TYPE = 23;
  private String statusId;
  private String authorId;
  private String text;
  private long time;
  /**
   * Time gossip of this status started, separate from the status time and the send time.
   */
  private long gossiptime;
  /**
   * Gossip hops taken before reaching the destination; it is separate from the base hop counter.
   */
  private int gossiphop;

  /**
   * Constructor.
   * 
   * @param from source Id
   * @param to destination Id
   * @param nh the node handle
   * @param stId status id of the updating status
   * @param text status text
   * @param authorId author id of the status
   * @param time status generated time
   * @param gt gossip starting time
   * @param gh gossip hops for this message before gossiped to the
   *          destination
   */

  public GossipUpdateStatusMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, BloomFilter bf, String stId, String authorId,
      String text, long time, long gt, int gh) {
    super(from, to, fid, tid, nh, t, bf);
    this.statusId = stId;
    this.authorId = authorId;
    this.text = text;
    this.time = time;
    this.gossiptime = gt;
    this.gossiphop = gh;
  }

  /**
   * Copies the status fields once, like the direct update message.
   */
  public GossipUpdateStatusMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, BloomFilter bf, Status s, long gt, int gh) {
    super(from, to, fid, tid, nh, t, bf);
    this.statusId = s.getStatusId();
    this.authorId = s.getAuthorId();
    this.text = s.getText();
    this.time = s.getTime();
    this.gossiptime = gt;
    this.gossiphop = gh;
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    // Order is base fields, Bloom filter, statusId, authorId, text, time, gossiptime, then
    // gossiphop. The deserializing constructor reads them in the same order.
    super.serialize(buf);
    buf.writeUTF(statusId);
    buf.writeUTF(authorId);
    buf.writeUTF(text);
    buf.writeLong(time);
    buf.writeLong(gossiptime);
    buf.writeInt(gossiphop);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public GossipUpdateStatusMsg(InputBuffer buf, Endpoint endpoint)
      throws IOException {
    super(buf, endpoint);
    statusId = buf.readUTF();
    authorId = buf.readUTF();
    text = buf.readUTF();
    time = buf.readLong();
    gossiptime = buf.readLong();
    gossiphop = buf.readInt();
  }

  public String getAuthorId() {
    return authorId;
  }

  public String getText() {
    return text;
  }

  public long getTime() {
    return time;
  }

  public String getStatusId() {
    return statusId;
  }

  public long getGossipTime() {
    return gossiptime;
  }

  public int getGossipHops() {
    return gossiphop;
  }

  public void setGossipTime(long gt) {
    gossiptime = gt;
  }

  /**
   * Replaces rather than adds: passing 2 leaves gossiphop at 2 whatever it held before.
   */
  public void addGossipHops(int gh) {
    gossiphop = gh;
  }

  @Override
  public String toString() {
    // Shows only the user ids and text; status id, author and gossip fields are left out.
    StringBuilder sb = new StringBuilder();
    sb.append("GossipUpdateStatusMsg: from ").append(fromUserId).append(
        ", to ").append(toUserId).append(", ---text: ").append(text);
    return sb.toString();
  }

}
