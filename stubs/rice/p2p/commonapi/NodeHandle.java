/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

import java.io.IOException;
import java.io.Serializable;

import rice.p2p.commonapi.rawserialization.OutputBuffer;

/**
 * The address of a node; it holds no live objects, so it can be stored in a file.
 */
public interface NodeHandle extends Serializable {
	int LIVENESS_ALIVE = 1, LIVENESS_DEAD = 3;

	void serialize(OutputBuffer buf) throws IOException;
}
