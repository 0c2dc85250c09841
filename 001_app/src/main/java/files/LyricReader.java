/*
 * Reads a whole file as UTF-8 text in one read, sized by the file's length. Any IOException, a
 * missing file included, gives null.
 */
package files;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LyricReader {
    /** The file's text, null when it is missing. */
    public String readLyric(String path) {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
