/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

/**
 * Returned for every message that is routed.
 */
public interface MessageReceipt {
}
