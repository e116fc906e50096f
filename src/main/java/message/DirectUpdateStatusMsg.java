package message;

import application.Status;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * 
 * A class of Cuckoo message, used to send
 * update (add/delete/tag) messages in a direct unicast connection
 * 
 *
 */
public class DirectUpdateStatusMsg extends CuckooMsg {

  private static final long serialVersionUID = 201003311054L;
  /**
   * Type codes in use are 3 to 9, 11 to 13, 15, 18, 22, 23 and 30; a new message class needs a
   * code not already taken.
   */
  public static final short TYPE = 22;
  private String statusId;
  private String authorId;
  private String text;
  /**
   * Time the status was created, separate from the send time stime kept in the base class.
   */
  private long time;

  /**
   * Constructor.
   * 
   * @param from source Id
   * @param to destination Id
   * @param stId status id of the updating status
   * @param text status text
   * @param authorId author id of the status
   * @param time status generated time
   */
  public DirectUpdateStatusMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, String stId, String text, String authorId,
      long time) {
    super(from, to, fid, tid, nh, t);
    this.statusId = stId;
    this.authorId = authorId;
    this.text = text;
    this.time = time;
  }

  /**
   * Copies the four status fields once; later changes to s are not reflected in the message.
   */
  public DirectUpdateStatusMsg(Id from, Id to, String fid, String tid,
      NodeHandle nh, long t, Status s) {
    super(from, to, fid, tid, nh, t);
    this.statusId = s.getStatusId();
    this.authorId = s.getAuthorId();
    this.text = s.getText();
    this.time = s.getTime();
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    super.serialize(buf);
    // Written after the base fields, with no Bloom filter. The order is statusId, authorId, text,
    // time, and the deserializing constructor reads the same order.
    buf.writeUTF(statusId);
    buf.writeUTF(authorId);
    buf.writeUTF(text);
    buf.writeLong(time);
  }

  /**
   * Deserializing constructor.
   * 
   * @param buf
   * @param endpoint
   * @throws IOException
   */
  public DirectUpdateStatusMsg(InputBuffer buf, Endpoint endpoint)
      throws IOException {
    super(buf, endpoint);
    statusId = buf.readUTF();
    authorId = buf.readUTF();
    text = buf.readUTF();
    time = buf.readLong();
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
}
