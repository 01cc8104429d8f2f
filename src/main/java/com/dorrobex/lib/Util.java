/*
 * Copies a stream into a file in 8 KB chunks; try-with-resources closes both streams even when a
 * read or write throws.
 */
package com.dorrobex.lib;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    /** Writes all of the stream to the file at path, then closes both. */
    public static void WriteFileByInputStream(String path, InputStream is) throws IOException {
        try (InputStream in = is; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of stream, and n can be smaller than the buffer, so only
            // n bytes are written.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
