package toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * This class is for transmission message size statistics.
 * 
 */
public class SizeCalculator {

	/* return the size of a serializable object */
	public int calcSize(Serializable o) {
		int ret = 0;
		DumbOutputStream buf = new DumbOutputStream();
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(buf);
			os.writeObject(o);
			ret = buf.count;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				// If the ObjectOutputStream constructor threw, os is still null; that exception is
				// swallowed here and the method returns 0.
				os.close();
			} catch (Exception e) {
			}
		}

		return ret;
	}

	// output stream that only counts the bytes written to it
	private class DumbOutputStream extends OutputStream {
		int count = 0;

		public void write(int b) throws IOException {
			// Inherited array writes route through this method, so every byte is counted,
			// including the stream header.
			count++;
		}
	}

	/* write to disk to view the serialized size */
	public void tranSizeOf(Object o) {
		try (ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream("test.file"))) {
			out.writeObject(o);

			out.close();

			File f = new File("test.file"); // initialize File object and
											// passing path as argument
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);

				// Overwrites test.file in the working directory; 2500 bytes prints "2.5KB".
				System.out.println("File has " + (fis.available() / 1000.0)
						+ "KB");
				fis.close();
			}

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

}
