package message;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * A message sent from the <code>from</code> node to the 
 * <code>to</code> node for requesting updates or notifying healthiness
 * of the <code>to</code> node.
 *
 */
public class ReqStatusMsg extends CuckooPiggybackMsg {

  private static final long serialVersionUID = 201004010358L;
  /**
   * Carries a requested status time plus reply fields that can be set after construction.
   */
  public static final short TYPE = 11;
  private long time;
  private boolean isreplied;
  private int achops;
  /**
   * Time of the reply; -1 until setAcTime is called.
   */
  private long actime;

  /**
   * Generate a ReqStatusMsg.
   * 
   * @param from
   * @param to
   * @param fid user id of fromId
   * @param tid user id of toId
   * @param nh
   * @param bf Bloom filter
   * @param time status time publish request from
   */
  public ReqStatusMsg(Id from, Id to, String fid, String tid, NodeHandle nh,
      long t, BloomFilter bf, long time) {
    super(from, to, fid, tid, nh, t, bf);
    this.time = time;
    // A fresh request is unreplied, and the reply hop count and reply time both start at -1.
    this.isreplied = false;
    this.achops = -1;
    this.actime = -1;
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    super.serialize(buf);
    // After the Bloom filter come time, isreplied, achops and actime. All four are written even
    // when still at their defaults.
    buf.writeLong(time);
    buf.writeBoolean(isreplied);
    buf.writeInt(achops);
    buf.writeLong(actime);
  }

  /**
   * Get the status time publish request is from.
   * 
   * @return status time publish request is from
   */
  public long getTime() {
    return time;
  }

  public boolean getIsReplied() {
    return isreplied;
  }

  public int getAcHops() {
    return achops;
  }

  public void setAcHops(int ach) {
    this.achops = ach;
  }

  public long getAcTime() {
    return actime;
  }

  public void setAcTime(long act) {
    this.actime = act;
  }

  public void setIsReplied(boolean ir) {
    isreplied = ir;
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public ReqStatusMsg(InputBuffer buf, Endpoint endpoint) throws IOException {
    super(buf, endpoint);
    // Must mirror serialize exactly: long, boolean, int, long.
    time = buf.readLong();
    isreplied = buf.readBoolean();
    achops = buf.readInt();
    actime = buf.readLong();
  }
}
