/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.pastry;

import java.io.IOException;
import java.net.InetSocketAddress;

import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * The address of one run of a node: its id, host, port, and the time it started, so that a
 * node started again on the same port gets a new handle.
 */
public class NodeHandle implements rice.p2p.commonapi.NodeHandle {
	private static final long serialVersionUID = 1L;

	private Id id;
	private String host;
	private int port;
	private long epoch;

	public NodeHandle(Id id, String host, int port, long epoch) {
		this.id = id;
		this.host = host;
		this.port = port;
		this.epoch = epoch;
	}

	public static NodeHandle build(InputBuffer buf) throws IOException {
		return new NodeHandle(Id.build(buf), buf.readUTF(), buf.readInt(), buf.readLong());
	}

	public void serialize(OutputBuffer buf) throws IOException {
		id.serialize(buf);
		buf.writeUTF(host);
		buf.writeInt(port);
		buf.writeLong(epoch);
	}

	public Id getId() {
		return id;
	}

	public InetSocketAddress getAddress() {
		return new InetSocketAddress(host, port);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NodeHandle))
			return false;
		NodeHandle h = (NodeHandle) o;
		return id.equals(h.id) && host.equals(h.host) && port == h.port && epoch == h.epoch;
	}

	@Override
	public int hashCode() {
		return id.hashCode() ^ port ^ Long.hashCode(epoch);
	}

	@Override
	public String toString() {
		return id + "@" + host + ":" + port;
	}
}
