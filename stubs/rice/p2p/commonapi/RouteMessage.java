/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

import java.io.IOException;

import rice.p2p.commonapi.rawserialization.MessageDeserializer;

/**
 * A message on its way, as handed to {@link Application#forward(RouteMessage)}.
 */
public interface RouteMessage {
	Message getMessage(MessageDeserializer deserializer) throws IOException;

	void setMessage(Message message);
}
