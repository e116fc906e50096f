package toolbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization of an object to and from a file.
 */
public class ObjectSerialize {

	/**
	 * @return the object in the file, or null when the file is missing or unreadable
	 */
	public static Object file2object(String path) {
		try {
			ObjectInputStream is = new ObjectInputStream(new FileInputStream(path));
			try {
				return is.readObject();
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Writes the object to the file, creating the missing folders.
	 */
	public static void object2file(Object o, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
			try {
				os.writeObject(o);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
