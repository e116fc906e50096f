/*
 * Carries an author id, the ac and re hop/time pairs, and a batch of statuses held as three
 * parallel arrays of id, text and time. The first constructor flattens Status objects into those
 * arrays; serialize writes the fixed fields, then a count, then one id-text-time triple per
 * status; the reading constructor checks the count and rebuilds the arrays. A read with a zero
 * count gives null arrays.
 */
package message;

import application.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rice.p2p.commonapi.Endpoint;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

public class RplStatusMsg extends CuckooMsg {

	private static final long serialVersionUID = 201004221851L;
	public static final short TYPE = 12;
	
	private String authorId;
	private String[] stid;
	private String[] text;
	private long[] time;
	
	private int achops;
	private long actime;
	private int rehops;
	private long retime;
	
	public RplStatusMsg(Id from, Id to, String fid, String tid, NodeHandle nh, long t, String authorId, Status[] status, int ach, long act, int reh, long ret)
	{
		super(from, to, fid, tid, nh, t);
		this.authorId = authorId;
		if (status != null)
		{
			int l = status.length;
			// All three arrays share one index i, so stid[i], text[i] and time[i] describe the
			// same status.
			stid = new String[status.length];
			text = new String[status.length];
			time = new long[status.length];
			for (int i = 0; i < l ; ++i)
			{
				this.stid[i] = status[i].getStatusId();
				this.text[i] = status[i].getText();
				this.time[i] = status[i].getTime();
			}
		}
		else
		{
			stid = null;
			text = null;
			time = null;
		}
		achops = ach;
		actime = act;
		rehops = reh;
		retime = ret;
	}
	
	public String toString() {
		return "CuckooMsg: " + Arrays.toString(text) + "(@" + Arrays.toString(time) + ")" + " ( from " + from + " to " + to;
	}

	@Override
	public short getType()
	{
		return TYPE;
	}
	
	public void serialize(OutputBuffer buf) throws IOException 
	{
		super.serialize(buf);
		buf.writeUTF(authorId);
		buf.writeInt(achops);
		buf.writeLong(actime);
		buf.writeInt(rehops);
		buf.writeLong(retime);
		// Null arrays and empty arrays both go out as a count of 0.
		if (text != null)
		{
			buf.writeInt(text.length);
			for (int i=0; i<text.length; i++)
			{
				buf.writeUTF(stid[i]);
				buf.writeUTF(text[i]);
				buf.writeLong(time[i]);
			}
		}
		else
			buf.writeInt(0);
	}
	
	public RplStatusMsg(InputBuffer buf, Endpoint endpoint) throws IOException
	{
		super(buf, endpoint);
		authorId = buf.readUTF();
		achops = buf.readInt();
		actime = buf.readLong();
		rehops = buf.readInt();
		retime = buf.readLong();
		int l = buf.readInt();
		// serialize only ever writes an array length or 0, so a negative count is rejected as an
		// IOException.
		if (l < 0)
			throw new IOException("Invalid status count: " + l);
		// A zero count leaves all three arrays null, as a null Status array does on the sending
		// side; an empty Status array sent out therefore arrives as null.
		if (l != 0)
		{
			List<String> stids = new ArrayList<String>();
			List<String> texts = new ArrayList<String>();
			List<Long> times = new ArrayList<Long>();
			for (int i=0; i<l; i++)
			{
				stids.add(buf.readUTF());
				texts.add(buf.readUTF());
				times.add(buf.readLong());
			}
			stid = stids.toArray(new String[stids.size()]);
			text = texts.toArray(new String[texts.size()]);
			time = new long[times.size()];
			for (int i=0; i<time.length; i++)
				time[i] = times.get(i);
		}
		else
		{
			stid = null;
			text = null;
			time = null;
		}
	}
	
	public String[] getRecentStids()
	{
		return stid;
	}
	
	public String[] getRecentTexts()
	{
		return text;
	}
	
	public long[] getRecentTimes()
	{
		return time;
	}
	
	public String getAuthorId()
	{
		return authorId;
	}
	
	// total length of the status texts carried by this message
	public int getContentLength()
	{
		int sum = 0;
		if (text == null)
			return 0;
		// Example: texts "hi" and "abc" give 2 + 3 = 5 characters.
		for (int i=0; i<text.length; i++)
			sum += text[i].length();
		return sum;
	}
	
	public int getAcHops()
	{
		return achops;
	}
	
	public long getAcTime()
	{
		return actime;
	}
	
	public int getReHops()
	{
		return rehops;
	}
	
	public long getReTime()
	{
		return retime;
	}
}
