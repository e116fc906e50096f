/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi;

/**
 * What a node calls on the application registered at its endpoint.
 */
public interface Application {
	/** Called on the node that a message is delivered to. */
	void deliver(Id id, Message message);

	/** Called on each node a routed message reaches; false stops the message. */
	boolean forward(RouteMessage message);

	/** Called when a neighbour joins or leaves. */
	void update(NodeHandle handle, boolean joined);
}
