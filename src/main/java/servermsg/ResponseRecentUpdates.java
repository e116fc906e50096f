/*
 * Response holding a list of statuses for a user, which getStatusArray hands back as an array
 * ordered by time.
 */
package servermsg;

import application.Status;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class ResponseRecentUpdates extends ServerMessage {

	public static final short TYPE = 52;
	private static final long serialVersionUID = 201009301157L;
	
	/**
	 * Orders statuses by ascending time; equal times compare as 0, so the stable sort keeps their
	 * list order.
	 */
	public class StatusTimeComparator implements Comparator<Status>
	{
	    @Override
	    public int compare(Status o1, Status o2) // return -1 if o1<o2, return 0 if o1=o2, return 1 if o1>o2
	    {
	    	if (o1.getTime() < o2.getTime())
	    		return -1;
	    	else if (o1.getTime() == o2.getTime())
	    		return 0;
	    	else return 1;
	    }
	}
	
	private LinkedList<Status> statuses = null;
		
	public ResponseRecentUpdates(String UsrID, long sentTime, long recvTime, LinkedList<Status> Statuses)
	{
		super(UsrID, sentTime, recvTime, true);
		statuses = Statuses;
	}

	public Status[] getStatusArray() {
		LinkedList<Status> list = getStatuses();
		// Both a null and an empty list give null, not an empty array.
		if (list == null || list.size()==0)
			return null;
		// Sorting works on the stored list itself, so the message's own list stays in time order
		// afterwards.
		Collections.sort(list, new StatusTimeComparator());
		int l = list.size();
		Status[] statuses = new Status[l];
		for (int i=0; i<l; ++i)
			statuses[i] = list.get(i);
		return statuses;
	}

	public LinkedList<Status> getStatuses() {
		if (statuses == null)
			return null;
		return statuses;
	}

	@Override
	public short getType() {
		return TYPE;
	}
}
