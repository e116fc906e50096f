/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi.rawserialization;

import java.io.IOException;

import rice.p2p.commonapi.Message;
import rice.p2p.commonapi.NodeHandle;

/**
 * Rebuilds a received message from its type; null drops it.
 */
public interface MessageDeserializer {
	Message deserialize(InputBuffer buf, short type, int priority, NodeHandle sender) throws IOException;
}
