/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

/**
 * Told whether a message sent to a node handle got there.
 */
public interface DeliveryNotification {
	void sent(MessageReceipt receipt);

	void sendFailed(MessageReceipt receipt, Exception reason);
}
