/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

import java.io.Serializable;

public interface Message extends Serializable {
	int getPriority();
}
