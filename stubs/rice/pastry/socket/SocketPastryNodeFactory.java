/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.pastry.socket;

import java.io.IOException;
import java.net.InetAddress;

import rice.environment.Environment;
import rice.pastry.Id;
import rice.pastry.NodeIdFactory;
import rice.pastry.PastryNode;
import rice.pastry.PastryNodeFactory;

/**
 * Makes nodes that listen on TCP at the given address and port.
 */
public class SocketPastryNodeFactory extends PastryNodeFactory {
	private InetAddress bindAddress;
	private int port;
	private Environment environment;

	public SocketPastryNodeFactory(NodeIdFactory nidFactory, InetAddress bindAddress, int port, Environment env) {
		this.bindAddress = bindAddress;
		this.port = port;
		this.environment = env;
	}

	public PastryNode newNode(Id id) throws IOException {
		return new PastryNode(id, bindAddress, port, environment);
	}
}
