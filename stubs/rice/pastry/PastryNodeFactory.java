/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.pastry;

import java.io.IOException;

public abstract class PastryNodeFactory {
	public abstract PastryNode newNode(Id id) throws IOException;
}
