/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

/**
 * A node of the overlay.
 */
public interface Node {
}
