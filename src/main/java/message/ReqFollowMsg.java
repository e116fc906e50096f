package message;

import application.Profile;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;
import rice.p2p.util.BloomFilter;

/**
 * 
 * A class for sending follow request.
 *
 */
public class ReqFollowMsg extends CuckooPiggybackMsg {

  private static final long serialVersionUID = 201004070625L;
  /**
   * Carries the requester's profile fields alongside the Bloom filter.
   */
  public static final short TYPE = 4;
  private String username;
  private String location;
  private String web;
  private String bio;

  /**
   * Generate a ReqFollowMsg.
   * 
   * @param from
   * @param to
   * @param fid user id of fromId
   * @param tid user id of toId
   * @param nh
   * @param bf Bloom filter
   * @param myProfile profile of the requesting user
   */
  public ReqFollowMsg(Id from, Id to, String fid, String tid, NodeHandle nh,
      long t, BloomFilter bf, Profile myProfile) {
    super(from, to, fid, tid, nh, t, bf);
    // The profile's user id is not copied; getProfile takes it from fromUserId instead.
    this.username = myProfile.getUserName();
    this.location = myProfile.getLocation();
    this.web = myProfile.getWeb();
    this.bio = myProfile.getBio();
  }

  @Override
  public short getType() {
    return TYPE;
  }

  @Override
  public void serialize(OutputBuffer buf) throws IOException {
    super.serialize(buf);
    // The four profile strings follow the Bloom filter in this order; the deserializing
    // constructor reads the same order.
    buf.writeUTF(username);
    buf.writeUTF(location);
    buf.writeUTF(web);
    buf.writeUTF(bio);
  }

  /**
   * Deserializing constructor.
   * 
   * @throws IOException
   */
  public ReqFollowMsg(InputBuffer buf, Endpoint endpoint) throws IOException {
    super(buf, endpoint);
    username = buf.readUTF();
    location = buf.readUTF();
    web = buf.readUTF();
    bio = buf.readUTF();
  }

  /**
   * Builds a new Profile on every call, always keyed by the sender's user id.
   */
  public Profile getProfile() {
    return new Profile(fromUserId, username, location, web, bio);
  }
}
