/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice;

/**
 * Receives the outcome of a task: its result or its exception.
 */
public interface Continuation<R, E extends Exception> {
	void receiveResult(R result);

	void receiveException(E exception);
}
