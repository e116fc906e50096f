/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice;

/**
 * A task whose result or exception is handed to a {@link Continuation}.
 */
public interface Executable<R, E extends Exception> {
	R execute() throws E;
}
