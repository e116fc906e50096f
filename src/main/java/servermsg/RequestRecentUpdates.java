package servermsg;

/**
 * Request of type 51 for a user's recent updates; mark, objId and updateTime are stored exactly as
 * the sender supplies them.
 */
public class RequestRecentUpdates extends ServerMessage {
	
	public static final short TYPE = 51;
	private static final long serialVersionUID = 201009301147L;

	// kind of request, as given by the sender
	private int mark;
	// id of the user the request refers to
	private String objId = null;
	private long updateTime;
	
	public RequestRecentUpdates(String MyUsrID, long sentTime, long recvTime, int RequestType, String RequestedUsrID, long updateTime)
	{
		// Requests pass an IO mark of false; responses pass true.
		super(MyUsrID, sentTime, recvTime, false);
		this.mark = RequestType;
		this.objId = RequestedUsrID;
		this.updateTime = updateTime;
	}
	
	public int getMark() {
		return mark;
	}

	public String getObjId() {
		return objId;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}
	
	@Override
	public short getType()
	{
		return TYPE;
	}
}
