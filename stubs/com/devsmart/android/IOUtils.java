// Stand-in for com.devsmart.android.IOUtils (devsmart Android utilities, served by no registry):
// only toByteArray(InputStream), which KYCImage calls to read a whole file into memory.
package com.devsmart.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    /** Reads the stream to its end and returns every byte read. The stream is left open. */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
