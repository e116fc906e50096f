/* Stand-in for FreePastry (not served by any package registry): only what this project calls. */
package rice.p2p.commonapi.rawserialization;

import java.io.IOException;

public interface OutputBuffer {
	void writeBoolean(boolean v) throws IOException;

	void writeShort(int v) throws IOException;

	void writeInt(int v) throws IOException;

	void writeLong(long v) throws IOException;

	void writeUTF(String s) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;
}
