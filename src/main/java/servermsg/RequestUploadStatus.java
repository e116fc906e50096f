/*
 * Client request carrying a status text to upload; it passes false as the parent's IO mark, as the
 * other request type does.
 */
package servermsg;

public class RequestUploadStatus extends ServerMessage {

	public static final short TYPE = 53;
	private static final long serialVersionUID = 201010010555L;
	
	private String text;
	
	public RequestUploadStatus(String UsrID, long sentTime, long recvTime, String Content)
	{
		super(UsrID, sentTime, recvTime, false);
		text = Content;
	}
	
	public String getText() {
		return text;
	}
	
	@Override
	public short getType() {
		return TYPE;
	}
}
