/*
 * Round-trips voxel data through INRimage files made by write, which builds a 256-byte text header
 * and appends each voxel's low bytes in the chosen byte order, gzipped if asked. Each test reads
 * the file, a URL or a stream back through Image4D or ImageData. It compares every voxel with what
 * expected derives from the same bit patterns, so writer and checker must agree on x-fastest
 * order. Other tests use refused, which demands an Image4D.LoadError. write is public and static,
 * so the viewer and NeuroLOG tests build their volumes with it too.
 */
package fr.callalin.i3s.image4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Image4DTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Volume shape shared by patterns, floats and check; their arrays hold X*Y*Z*T = 48000 entries
     * in file order.
     */
    static final int X = 40, Y = 30, Z = 20, T = 2;

    /** Writes an INRimage whose voxels (x fastest, then y, z, t) hold the given bit patterns. */
    public static File write(File file, String type, int bits, boolean decm,
                             int x, int y, int z, int t, long[] raw, boolean gz) throws IOException {
        // The VX, VY and VZ values written here are the ones check asserts; CPU picks the byte
        // order, decm meaning least significant byte first.
        StringBuilder h = new StringBuilder("#INRIMAGE-4#{\nXDIM=" + x + "\nYDIM=" + y + "\nZDIM=" + z
                + "\nTDIM=" + t + "\nVDIM=1\nVX=0.5\nVY=1.5\nVZ=2\nTYPE=" + type + "\nPIXSIZE=" + bits
                + " bits\nCPU=" + (decm ? "decm" : "sun") + "\n");
        while (h.length() < 252) h.append('\n');
        // Newlines pad the header to 252 characters, so with the closing "##}\n" it fills 256
        // bytes; key text longer than that is not padded.
        h.append("##}\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(h.toString().getBytes("US-ASCII"));
        // Each voxel takes bits/8 bytes and only those low bytes of the long are written, so wider
        // patterns are cut: -1 at 8 bits becomes 0xFF.
        int n = bits / 8;
        // decm writes byte b from bit 8b up, so 0x1234 at 16 bits goes out as 34 12; sun reverses
        // that to 12 34.
        for (long v : raw)
            for (int b = 0; b < n; b++)
                out.write((int) (v >>> (8 * (decm ? b : n - 1 - b))));
        // The header and voxels are built in memory first, so the plain and gzipped files carry
        // identical bytes.
        try (OutputStream os = gz ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file)) {
            out.writeTo(os);
        }
        return file;
    }

    /** Bit patterns covering zero, all ones, the top bit alone and a spread of values. */
    private static long[] patterns(int bits) {
        long[] raw = new long[X * Y * Z * T];
        for (int i = 0; i < raw.length; i++) raw[i] = i * 0x9E3779B97F4A7C15L;
        // The first four entries are overwritten so edge values are always present; raw[2] holds
        // only the type's top bit.
        raw[0] = 0;
        raw[1] = -1;
        raw[2] = 1L << (bits - 1);
        raw[3] = 5;
        return raw;
    }

    /**
     * Decodes one raw pattern as the reader should: floats reinterpret the low 32 bits or all 64,
     * fixed types keep the low bits.
     */
    private static double expected(String type, int bits, long v) {
        if (type.equals("float")) return bits == 32 ? Float.intBitsToFloat((int) v) : Double.longBitsToDouble(v);
        // Shifting the low bits to the top and back with the arithmetic shift sign-extends them:
        // at 8 bits 0x80 gives -128.
        long s = (v << (64 - bits)) >> (64 - bits);
        if (type.equals("signed fixed")) return s;
        // The 64-bit case is kept apart because 1L << 64 is 1L in Java, which would make the mask
        // 0.
        long u = bits == 64 ? v : v & ((1L << bits) - 1);
        // Only a 64-bit pattern can still be negative here; adding 2^64 gives its unsigned value
        // as a double, so -1 reads as about 1.8e19.
        return u < 0 ? u + 0x1p64 : u;
    }

    /**
     * Values run from -3.75 to 3.75 in steps of 1.25 plus a small growing offset; 32-bit patterns
     * come from the float rounding, so expected recovers exactly the stored float.
     */
    private static long[] floats(int bits) {
        long[] raw = new long[X * Y * Z * T];
        for (int i = 0; i < raw.length; i++) {
            double d = (i % 7 - 3) * 1.25 + i * 1e-3;
            raw[i] = bits == 32 ? Float.floatToIntBits((float) d) : Double.doubleToLongBits(d);
        }
        return raw;
    }

    /**
     * Asserts the header fields, then walks voxels in the file's t, z, y, x nesting so raw[i++]
     * stays aligned with (x, y, z, t).
     */
    private void check(Image4D img, String type, int bits, long[] raw) {
        assertEquals(X, img.xdim());
        assertEquals(Y, img.ydim());
        assertEquals(Z, img.zdim());
        assertEquals(T, img.tdim());
        assertEquals(0.5, img.vx(), 0);
        assertEquals(1.5, img.vy(), 0);
        assertEquals(2, img.vz(), 0);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        int i = 0;
        for (int t = 0; t < T; t++)
            for (int z = 0; z < Z; z++)
                for (int y = 0; y < Y; y++)
                    for (int x = 0; x < X; x++) {
                        double e = expected(type, bits, raw[i++]);
                        min = Math.min(min, e);
                        max = Math.max(max, e);
                        assertEquals(type + bits + " at " + x + "," + y + "," + z + "," + t,
                                e, img.data().getVoxelAsDouble(x, y, z, t), 0);
                    }
        // Min and max are compared only for types wider than 8 bits, against extremes taken from
        // expected rather than from the raw longs.
        if (bits > 8) {
            Voxel[] mm = img.data().computeMinMax();
            assertEquals(type + bits + " min", min, mm[0].getVoxelAsDouble(), 0);
            assertEquals(type + bits + " max", max, mm[1].getVoxelAsDouble(), 0);
        }
        // Writing the maximum into voxel (1,0,0,0) and reading it back checks setVoxel for every
        // width but 64.
        if (bits < 64) {
            img.data().setVoxel(1, 0, 0, 0, max);
            assertEquals(type + bits + " stored max", max, img.data().getVoxelAsDouble(1, 0, 0, 0), 0);
        }
    }

    @Test
    public void readsEveryVoxelKindInBothByteOrdersRawAndGzipped() throws Exception {
        // Ten kinds, each read in both byte orders, plain and gzipped: 40 files in all.
        Object[][] kinds = {{"unsigned fixed", 8}, {"unsigned fixed", 16}, {"unsigned fixed", 32},
            {"unsigned fixed", 64}, {"signed fixed", 8}, {"signed fixed", 16}, {"signed fixed", 32},
            {"signed fixed", 64}, {"float", 32}, {"float", 64}};
        for (Object[] k : kinds) {
            String type = (String) k[0];
            int bits = (Integer) k[1];
            // Floats take their patterns from floats, the fixed types from the edge patterns.
            long[] raw = type.equals("float") ? floats(bits) : patterns(bits);
            for (boolean decm : new boolean[] {true, false})
                for (boolean gz : new boolean[] {false, true}) {
                    File f = write(tmp.newFile(), type, bits, decm, X, Y, Z, T, raw, gz);
                    check(new Image4D(f.getPath()), type, bits, raw);
                }
        }
    }

    @Test
    public void readsAGzippedVolumeFromAnHttpUrl() throws Exception {
        long[] raw = patterns(16);
        byte[] body = Files.readAllBytes(write(tmp.newFile(), "unsigned fixed", 16, false, X, Y, Z, T, raw, true).toPath());
        // Port 0 lets the system pick a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends the gzipped file in 1000-byte chunks with a flush after each, so the
        // reader meets partial reads.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1000) { os.write(body, i, Math.min(1000, body.length - i)); os.flush(); }
            }
        });
        server.start();
        try {
            // The URL path ends in .inr.gz; the body is the compressed file as is.
            check(new Image4D("http://127.0.0.1:" + server.getAddress().getPort() + "/v.inr.gz"),
                  "unsigned fixed", 16, raw);
        } finally {
            // Stopping in finally frees the server even when check fails.
            server.stop(0);
        }
    }

    @Test
    public void readsVoxelsFromAStreamThatGivesFewBytesAtATime() throws Exception {
        // Eight bytes per voxel covers the widest kind; both readers get these same bytes.
        byte[] raw = new byte[8 * X * Y * Z * T];
        new java.util.Random(1).nextBytes(raw);
        int[][] kinds = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {2, 2}, {3, 2}};
        for (int[] k : kinds) {
            ImageData whole = ImageData.allocate(X, Y, Z, T, new ByteArrayInputStream(raw), true, k[0], k[1]);
            // Capping each read at 7 bytes makes the reader gather its data in many short reads;
            // every voxel must equal the one from the unbroken stream.
            ImageData trickled = ImageData.allocate(X, Y, Z, T, new FilterInputStream(new ByteArrayInputStream(raw)) {
                public int read(byte[] b, int off, int len) throws IOException {
                    return super.read(b, off, Math.min(len, 7));
                }
            }, true, k[0], k[1]);
            for (int t = 0; t < T; t++)
                for (int z = 0; z < Z; z++)
                    for (int y = 0; y < Y; y++)
                        for (int x = 0; x < X; x++)
                            assertEquals("kind " + k[0] + "," + k[1], whole.getVoxelAsDouble(x, y, z, t),
                                         trickled.getVoxelAsDouble(x, y, z, t), 0);
        }
    }

    @Test
    public void readsAHeaderOfTwoBlocksWhoseKeyLineCrossesTheFirstBlocksEnd() throws Exception {
        // The 'c' run stops at 252 characters, so the key line after it starts in the first
        // 256-byte block and ends in the second.
        StringBuilder h = new StringBuilder("#INRIMAGE-4#{\n#");
        while (h.length() < 252) h.append('c');
        // XDIM= starts at byte 253
        h.append("\nXDIM=4\nYDIM=3\nZDIM=2\nTYPE=unsigned fixed\nPIXSIZE=8 bits\nCPU=decm\n");
        while (h.length() < 508) h.append('\n');
        // Padding to 508 plus "##}\n" makes a 512-byte header of two blocks; TDIM is left out.
        h.append("##}\n");
        File f = tmp.newFile();
        try (OutputStream os = new FileOutputStream(f)) {
            os.write(h.toString().getBytes("US-ASCII"));
            // 24 bytes fill the 4x3x2 volume, each holding its own file index.
            for (int i = 0; i < 24; i++) os.write(i);
        }
        Image4D img = new Image4D(f.getPath());
        assertEquals(4, img.xdim());
        assertEquals(3, img.ydim());
        assertEquals(2, img.zdim());
        // Voxel (3,2,1) sits at index 3 + 4*(2 + 3*1) = 23, so it must read 23.
        assertEquals(23, img.data().getVoxelAsDouble(3, 2, 1, 0), 0);
    }

    /**
     * Passes only when construction throws Image4D.LoadError; any other exception escapes and
     * fails the calling test.
     */
    private void refused(String loc) {
        try {
            new Image4D(loc);
            fail(loc + " was read");
        } catch (Image4D.LoadError e) {
            // expected
        }
    }

    /**
     * The timeout ends the test if one of these inputs makes the reader block or run long.
     */
    @Test(timeout = 60000)
    public void refusesWhatIsNotAnInrimageOrHasBadDimensions() throws Exception {
        File text = tmp.newFile();
        Files.write(text.toPath(), "just some text that is not an image".getBytes());
        refused(text.getPath());
        // A zero XDIM with no voxel data.
        refused(write(tmp.newFile(), "unsigned fixed", 8, true, 0, 2, 2, 1, new long[0], false).getPath());
        // 100000 by 100000 64-bit voxels would need 8e10 bytes; the file holds only the header.
        refused(write(tmp.newFile(), "float", 64, true, 100000, 100000, 1, 1, new long[0], false).getPath());
        // A path that does not exist.
        refused(new File(tmp.getRoot(), "missing.inr").getPath());
        File cut = tmp.newFile();
        // A header cut off before its closing line and any voxels.
        Files.write(cut.toPath(), "#INRIMAGE-4#{\nXDIM=2\nYDIM=2\n".getBytes());
        refused(cut.getPath());
    }
}
