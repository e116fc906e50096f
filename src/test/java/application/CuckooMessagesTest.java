/*
 * Starts one node only to get the deserializer its endpoint registered, then turns every message
 * kind into raw bytes, reads them back by their type code and serializes the copy again. Equal
 * bytes show that each field survived. Several kinds appear twice, once with -1 and null in their
 * optional fields, so both forms of their encoding are covered. Each message's Java-serialized
 * size is also compared with what SizeCalculator reports. Finally one ReqFollowMsg is read back
 * field by field, including its profile, handle and Bloom filter.
 */
package application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;

import message.*;
import rice.p2p.commonapi.Id;
import rice.p2p.commonapi.NodeHandle;
import rice.p2p.commonapi.rawserialization.MessageDeserializer;
import rice.p2p.commonapi.rawserialization.RawMessage;
import rice.p2p.util.BloomFilter;
import rice.p2p.util.rawserialization.DataInputBuffer;
import rice.p2p.util.rawserialization.DataOutputBuffer;
import toolbox.SizeCalculator;

/**
 * Every kind of message that Cuckoo's deserializer reads comes back with all its fields, and is
 * counted in the traffic log by its serialized size.
 */
public class CuckooMessagesTest {

	/**
	 * Writes the message through its own raw serialize into memory; the flush pushes whatever
	 * DataOutputBuffer still holds into the byte array before it is read out.
	 */
	private static byte[] bytes(RawMessage m) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputBuffer buf = new DataOutputBuffer(out);
		m.serialize(buf);
		buf.flush();
		return out.toByteArray();
	}

	// the size that the traffic log records for a message
	private static int javaBytes(Object m) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing before size() makes ObjectOutputStream write its buffered block data, so the
		// count covers the whole stream, header included.
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(m);
		os.close();
		return out.size();
	}

	@Test
	public void everyKindSurvivesSerialization() throws Exception {
		Users users = new Users();
		Users.prepare("3101", "d");
		Cuckoo c = users.start("3101", 23101);
		try {
			// Messages are only read back through this deserializer and never sent, but a started
			// node is needed to obtain it.
			MessageDeserializer d = c.endpoint.getDeserializer();
			Id f = Cuckoo.getIdFromString("7"), t = Cuckoo.getIdFromString("8");
			NodeHandle nh = c.getNodeHandle();
			// The filter holds one known key, "42", so the check at the end shows that its bits
			// crossed the wire.
			BloomFilter bf = new BloomFilter(4, 5000);
			bf.add("42".getBytes());
			Status s = new Status("st1", "text", "author", "7", 99);
			Profile p = new Profile("7", "name", "loc", "web", "bio");
			Status[] two = { s, new Status("st2", "more", "author", "7", 98) };
			RawMessage[] all = {
					new ReqUnfollowMsg(f, t, "7", "8", nh, 1, bf),
					new ReqFollowMsg(f, t, "7", "8", nh, 2, bf, p),
					new RplFollowMsg(f, t, "7", "8", nh, 3, p, "9#10#"),
					new RplFollowErrMsg(f, t, "7", "8", nh, 4, bf, "11"),
					new ReqNodeHandleMsg(f, t, "7", "8", nh, 5, bf, 1, "12"),
					new ReqNodeHandleMsg(f, t, "7", "8", nh, 5, bf, -1, null),
					new RplNodeHandleMsg(f, t, "7", "8", nh, 6),
					new RplNodeHandleErrMsg(f, t, "7", "8", nh, 7, bf, "13", 2, "14"),
					new RplNodeHandleErrMsg(f, t, "7", "8", nh, 7, bf, "13", -1, null),
					new ReqStatusMsg(f, t, "7", "8", nh, 8, bf, 15),
					new RplStatusMsg(f, t, "7", "8", nh, 9, "7", two, 3, 16, 4, 17),
					new RplStatusMsg(f, t, "7", "8", nh, 9, "7", null, 3, 16, 4, 17),
					new RplStatusErrMsg(f, t, "7", "8", nh, 10, bf, "18", 5, 19, 6, 20),
					new PartnerCancelMsg(f, t, "7", "8", nh, 11, "21"),
					new HelloMsg(f, t, "7", "8", nh, 12, bf),
					new DirectUpdateStatusMsg(f, t, "7", "8", nh, 13, s),
					new GossipUpdateStatusMsg(f, t, "7", "8", nh, 14, bf, s, 22, 23) };
			for (RawMessage m : all) {
				byte[] b = bytes(m);
				// Each message is read with its own type code, a priority of 10 and the local
				// handle as sender; the right class must come back from that type code.
				RawMessage back = (RawMessage) d.deserialize(new DataInputBuffer(new ByteArrayInputStream(b)), m.getType(), 10, nh);
				assertEquals(m.getClass(), back.getClass());
				// Serializing the copy again and comparing bytes checks all fields without
				// per-class getters; the simple name labels a failing kind.
				assertArrayEquals(m.getClass().getSimpleName(), b, bytes(back));
				assertEquals(javaBytes(m), new SizeCalculator().calcSize((Serializable) m));
			}
			// Type 4 is given literally here instead of through getType(), so the cast holds only
			// while that code is the one read as a ReqFollowMsg.
			ReqFollowMsg rf = (ReqFollowMsg) d.deserialize(new DataInputBuffer(new ByteArrayInputStream(bytes(all[1]))), (short) 4, 10, nh);
			assertEquals("7 name loc web bio", rf.getProfile().getUserId() + " " + rf.getProfile().getUserName() + " "
					+ rf.getProfile().getLocation() + " " + rf.getProfile().getWeb() + " " + rf.getProfile().getBio());
			assertEquals(t, rf.getTo());
			assertEquals(nh, rf.getNodeHandle());
			assertEquals(true, rf.getBloomFilter().check("42".getBytes()));
		} finally {
			// Quitting in finally releases the node's port even when an assertion fails.
			users.quitAll();
		}
	}
}
