/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

import java.io.IOException;

import rice.environment.Environment;
import rice.p2p.commonapi.rawserialization.InputBuffer;
import rice.p2p.commonapi.rawserialization.MessageDeserializer;

/**
 * An application's access to its node.
 */
public interface Endpoint {
	/**
	 * Routes the message to the live node whose id is closest to the key, or, when the key is
	 * null, straight to the node of the handle.
	 */
	MessageReceipt route(Id key, Message message, NodeHandle hint);

	MessageReceipt route(Id key, Message message, NodeHandle hint, DeliveryNotification dn);

	void setDeserializer(MessageDeserializer deserializer);

	MessageDeserializer getDeserializer();

	/** Messages are delivered to the application once it is registered. */
	void register();

	Environment getEnvironment();

	Id getId();

	Id readId(InputBuffer buf, short type) throws IOException;

	NodeHandle readNodeHandle(InputBuffer buf) throws IOException;
}
