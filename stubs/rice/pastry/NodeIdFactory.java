/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.pastry;

public interface NodeIdFactory {
	Id generateNodeId();
}
