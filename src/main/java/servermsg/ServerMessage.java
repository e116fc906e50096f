/*
 * Serializable base for client-server messages, holding the user id, send and receive times, and
 * an IO mark that request subclasses set false and response subclasses set true; each subclass
 * reports its own type.
 */
package servermsg;

import java.io.Serializable;

public abstract class ServerMessage implements Serializable {

	protected static final long serialVersionUID = 201009301058L;
	
	protected String userId;
	protected long sendTime;
	protected long recvTime;
	protected boolean io;
	
	public ServerMessage(String UsrID, long sentTime, long recvTime, boolean IOMark)
	{
		userId = UsrID;
		sendTime = sentTime;
		this.recvTime = recvTime;
		io = IOMark;
	}
	
	public boolean getIO()
	{
		return io;
	}
	
	public String getUserId() {
		return userId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public long getRecvTime() {
		return recvTime;
	}
	
	public abstract short getType();
}
