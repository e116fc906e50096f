package infrastructure;

import rice.pastry.Id;
import rice.pastry.NodeIdFactory;

/**
 * This <code>Id</code> Factory generates node identifiers
 * for testing purposes. The node identifier generated is not computed 
 * from hashing a public key, instead the given userId is converted to 
 * Id by directly applying <code>Id.build(user_id)</code> method; the user id is 
 * directly used as node identifier, instead of introducing a random number.
 * This will make the corresponding node deterministic and not random.
 * <br><br>
 * Advantage:
 * <br>
 * Easy to test the functionality of Cuckoo.
 * <br><br>
 * Disadvantage:
 * <br>
 * 1. May not be robost in the Internet scenario.
 * <br>
 * 2. May have some problem for the routing, but needs intense testing to prove.
 *
 */
public class DeterministicNodeIdFactory implements NodeIdFactory {
	/**
	 * Kept as given; it is parsed only when an id is generated.
	 */
	private String userId;
	
	/**
	 * Constructor of <code>DeterministicNodeIdFactory</code>.
	 * 
	 * @param userId the user id of the user who wants to join the Cuckoo service.
	 */
	public DeterministicNodeIdFactory(String userId) {
		// No parsing happens here, so an id that is not a decimal number is only rejected later,
		// in generateNodeId.
		this.userId = userId;
	}

	/**
	 * Generate a node id deterministically.
	 */
	public Id generateNodeId() {
		// Parsing through Long normalises the text, so "0000000001" and "1" give the same Id. A
		// non-numeric or null userId throws NumberFormatException.
		return Id.build(new Long(userId).toString());
	}
	
	/**
	 * Prints a few generated ids for manual inspection.
	 */
	public static void main(String[] args)  {
	    Id did1 = new DeterministicNodeIdFactory("0000000001").generateNodeId();
	    Id did2 = new DeterministicNodeIdFactory("0000000002").generateNodeId();
	    Id did3 = new DeterministicNodeIdFactory("0000000003").generateNodeId();
	    // str1 holds did2's text and str2 holds did1's, so the first line printed is the sign of
	    // comparing id 2 against id 1.
	    String str1 = did2.toString(),
	    	   str2 = did1.toString();
	    System.out.println(str1.compareTo(str2));
	    System.out.println(did1.toString());
	    System.out.println(did2.toString());
	    System.out.println(did3.toString());
	}
}
