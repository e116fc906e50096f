/*
 * Carries a user's profile fields plus a partner id string between nodes, built either from loose
 * strings or from a Profile, and turns them back into a Profile on demand. Its six strings go to
 * the wire after the parent's fields in a fixed order, and the buffer-reading constructor reads
 * them back in that same order.
 */
package message;

import application.Profile;

import java.io.IOException;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

public class RplFollowMsg extends CuckooMsg {
	
	private static final long serialVersionUID = 201004201510L;
	public static final short TYPE = 5;
	
	private String userId;
	private String username;
	private String location;
	private String web;
	private String bio;
	private String partnerIds;
	
	public RplFollowMsg
	(Id from, Id to, String fid, String tid, NodeHandle nh, long t, String uid, String nid, String un, String lo, String w, String bi, String pid)
	{
		super(from, to, fid, tid, nh, t);
		userId = uid;
		username = un;
		location = lo;
		web = w;
		bio = bi;
		partnerIds = pid;
	}
	
	public RplFollowMsg
	(Id from, Id to, String fid, String tid, NodeHandle nh, long t, Profile profile, String pid)
	{
		super(from, to, fid, tid, nh, t);
		// The field values are taken from the Profile at construction, so later changes to that
		// Profile object do not reach this message.
		userId = profile.getUserId();
		username = profile.getUserName();
		location = profile.getLocation();
		web = profile.getWeb();
		bio = profile.getBio();
		partnerIds = pid;
	}
	
	public void printProfileMsg()
	{
		System.out.println(userId + " " + username + " " + location + " " + web + " " + bio);
	}
	
	public Profile getProfile()
	{
		// Each call builds a fresh Profile from the stored fields; partnerIds is not part of it
		// and is read through getPartnerIds.
		return new Profile(userId, username, location, web, bio);
	}
	
	@Override
	public short getType()
	{
		return TYPE;
	}
	
	public void serialize(OutputBuffer buf) throws IOException 
	{
		// Parent fields go first; adding or reordering a write here needs the same change in the
		// reading constructor.
		super.serialize(buf);
		buf.writeUTF(userId);
		buf.writeUTF(username);
		buf.writeUTF(location);
		buf.writeUTF(web);
		buf.writeUTF(bio);
		buf.writeUTF(partnerIds);
	}
	
	public RplFollowMsg(InputBuffer buf, Endpoint endpoint) throws IOException
	{
		super(buf, endpoint);
		userId = buf.readUTF();
		username = buf.readUTF();
		location = buf.readUTF();
		web = buf.readUTF();
		bio = buf.readUTF();
		partnerIds = buf.readUTF();
	}
	
	public String getPartnerIds()
	{
		return partnerIds;
	}
}
