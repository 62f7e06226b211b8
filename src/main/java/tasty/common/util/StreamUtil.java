/*
 * Class-path lookup plus whole-stream reads, as static methods on the single-constant enum;
 * toString builds on toBytes and toBytes on copy, so all reading ends in InputStream.transferTo.
 */
package tasty.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers. None of them closes the streams it is given.
 */
@GwtIncompatible
public enum StreamUtil {

    $;

    /**
     * Opens a resource from the class path, or gives null if there is none. A leading "/" is
     * ignored.
     */
    public static InputStream getClassPathResource(String path) {
        // Class loader resource names have no leading slash, so "/conf/a.txt" is looked up as
        // "conf/a.txt"; the caller closes the returned stream.
        String name = path.startsWith("/") ? path.substring(1) : path;
        return StreamUtil.class.getClassLoader().getResourceAsStream(name);
    }

    /**
     * Reads the rest of the stream as UTF-8 text. A read failure is rethrown unchecked.
     */
    public static String toString(InputStream in) {
        try {
            return new String(toBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the rest of the stream.
     */
    public static byte[] toBytes(InputStream in) throws IOException {
        // The whole remaining content is held in memory before it is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }
}
