/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi.rawserialization;

import java.io.IOException;

import rice.p2p.commonapi.Message;

/**
 * A message that writes itself; the receiver rebuilds it by its type.
 */
public interface RawMessage extends Message {
	short getType();

	void serialize(OutputBuffer buf) throws IOException;
}
