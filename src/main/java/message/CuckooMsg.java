package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.commonapi.rawserialization.RawMessage;

/**
 * 
 * The top message class in Cuckoo, extended by all Cuckoo messages.
 * 
 *
 */
public abstract class CuckooMsg implements RawMessage {

  /**
   * Each message class carries its own fixed serialVersionUID.
   */
  private static final long serialVersionUID = 201008081216L;
  protected Id from;
  protected Id to;
  protected String fromUserId;
  protected String toUserId;
  protected long stime;
  protected int hops;
  protected NodeHandle nh;

  /**
   * Create a <tt>CuckooMsg</tt>.
   * 
   * @param from the node Id used to forward the following message.
   * @param to the node Id with which the message is supposed to communicate
   * @param fid the user id of the source node
   * @param tid the user id of the target node
   * @param nh the handle of the user's device, organizing a CuckooMsg for more
   *          functions.
   * @param t the time when the message is sent out
   */
  public CuckooMsg(Id from, Id to, String fid, String tid, NodeHandle nh, long t) {
    this.from = from;
    this.to = to;
    this.fromUserId = fid;
    this.toUserId = tid;
    this.stime = t;
    // Every new message starts at zero hops; only addHops raises the count.
    this.hops = 0;
    this.nh = nh;
  }

  /**
   * Serialize the msg.
   * 
   * @throws IOException
   */
  public void serialize(OutputBuffer buf) throws IOException {
    // Wire order is from, to, fromUserId, toUserId, stime, hops, then the node handle. The
    // deserializing constructor must read the same sequence, and subclasses append their fields
    // after it.
    buf.writeShort(from.getType());
    from.serialize(buf);
    buf.writeShort(to.getType());
    to.serialize(buf);
    buf.writeUTF(fromUserId);
    buf.writeUTF(toUserId);
    buf.writeLong(stime);
    buf.writeInt(hops);
    nh.serialize(buf);
  }

  /**
   * Deserializing constructor.
   * 
   * @throws IOException
   */
  public CuckooMsg(InputBuffer buf, Endpoint endpoint) throws IOException {
    // The type short is read while the arguments are evaluated, so it is consumed before readId
    // reads the Id body that follows it.
    from = endpoint.readId(buf, buf.readShort());
    to = endpoint.readId(buf, buf.readShort());
    fromUserId = buf.readUTF();
    toUserId = buf.readUTF();
    stime = buf.readLong();
    hops = buf.readInt();
    nh = endpoint.readNodeHandle(buf);
  }

  /**
   * Set a time to the message.
   * 
   * @param t the time
   */
  public void setTime(long t) {
    this.stime = t;
  }

  /**
   * Increase the hops of the message.
   */
  public void addHops() {
    // hops is written on serialize, so an increment made before sending travels with the message.
    this.hops++;
  }

  /**
   * Get the priority for the use of building queue of message for sending.
   */
  public int getPriority() {
    // Every message shares priority 10; no class here overrides it.
    return 10;
  }

  /**
   * Get the node handle for the sender node.
   * 
   * @return the node handle of the sender node
   */
  public NodeHandle getNodeHandle() {
    return nh;
  }

  /**
   * Get the to Id.
   */
  public Id getTo() {
    return to;
  }

  /**
   * Get the from Id.
   * 
   * @return the from Id
   */
  public Id getFrom() {
    return from;
  }

  /**
   * Get the to user id.
   * 
   * @return the to user id.
   */
  public String getToUserId() {
    return toUserId;
  }

  /**
   * Get the from user id.
   * 
   * @return the from user id
   */
  public String getFromUserId() {
    return fromUserId;
  }

  /**
   * Get the time when sending the message.
   * 
   * @return the time when sending the message.
   */
  public long getSTime() {
    return stime;
  }

  /**
   * Get the hops of the message.
   * 
   * @return the hops of the message
   */
  public int getHops() {
    return hops;
  }
}
