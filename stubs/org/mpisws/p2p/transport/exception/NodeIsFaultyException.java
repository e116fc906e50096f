/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package org.mpisws.p2p.transport.exception;

import java.io.IOException;

/**
 * The node a message was sent to is gone.
 */
public class NodeIsFaultyException extends IOException {
	private static final long serialVersionUID = 1L;

	public NodeIsFaultyException(Object node) {
		super("node is faulty: " + node);
	}
}
