/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi.rawserialization;

import java.io.IOException;

public interface InputBuffer {
	boolean readBoolean() throws IOException;

	short readShort() throws IOException;

	int readInt() throws IOException;

	long readLong() throws IOException;

	String readUTF() throws IOException;

	void readFully(byte[] b) throws IOException;
}
