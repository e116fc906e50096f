/*
 * Response carrying a single text reply for a user; it passes true as the parent's IO mark, as the
 * other response type does.
 */
package servermsg;

public class ResponseAcknowledgement extends ServerMessage {

	public static final short TYPE = 54;
	private static final long serialVersionUID = 201010010628L;
	
	private String text;
	
	public ResponseAcknowledgement(String uid, long sendtime, long recvtime, String text)
	{
		super(uid, sendtime, recvtime, true);
		this.text = text;
	}

	@Override
	public short getType() {
		return TYPE;
	}

	public String getText() {
		return text;
	}

}
