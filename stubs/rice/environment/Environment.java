/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.environment;

import java.util.HashMap;

import rice.Continuation;
import rice.Executable;

/**
 * The settings and the task runner that nodes share.
 */
public class Environment {
	private Parameters parameters = new Parameters();
	private Processor processor = new Processor();

	public Parameters getParameters() {
		return parameters;
	}

	public Processor getProcessor() {
		return processor;
	}

	/** Not used by this stand-in: nodes run their own threads. */
	public Object getSelectorManager() {
		return null;
	}

	/** Not used by this stand-in: the system clock is the time source. */
	public Object getTimeSource() {
		return null;
	}

	/** Not used by this stand-in: nothing is logged. */
	public Object getLogManager() {
		return null;
	}

	public static class Parameters {
		private HashMap<String, String> values = new HashMap<String, String>();

		public synchronized void setString(String name, String value) {
			values.put(name, value);
		}
	}

	public static class Processor {
		/**
		 * Runs the task at once in the caller's thread and hands its result or exception on.
		 */
		@SuppressWarnings("unchecked")
		public <R, E extends Exception> void process(Executable<R, E> task, Continuation<R, E> command,
				Object selectorManager, Object timeSource, Object logManager) {
			R result;
			try {
				result = task.execute();
			} catch (Exception e) {
				command.receiveException((E) e);
				return;
			}
			command.receiveResult(result);
		}
	}
}
