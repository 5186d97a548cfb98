package fr.callalin.i3s.image4d;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream whose reads fill the whole buffer unless the stream ends,
 * since GZIP and network streams may hand back fewer bytes than asked.
 */
class SecureInputStream extends FilterInputStream {

    public SecureInputStream(InputStream in) {
        super(in);
    }

    /**
     * Loops until len bytes are read or the stream ends, so a caller never sees a short read while
     * data remains.
     */
    public int read(byte[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(buf, off + n, len - n);
            if (r < 0) {
                // Bytes already read come back as a short count; -1 only when the stream ended
                // before any byte.
                return n == 0 ? -1 : n;
            }
            n += r;
        }
        return n;
    }
}
