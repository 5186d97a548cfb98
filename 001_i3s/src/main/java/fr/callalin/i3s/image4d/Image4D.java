/*
 * Holds a 4-D image (x, y, z, t) with its voxel sizes and its ImageData, either allocated empty or
 * read from an INRIMAGE-4 file or URL. Loading opens the source, tries gzip and falls back to
 * plain bytes, then parses the text header in 256-byte blocks until the "##}" key. After the
 * dimensions are checked, the same stream goes to ImageData.allocate, which reads the voxels using
 * the header's byte order, pixel size and type. In either constructor, running out of memory
 * prints advice and exits the JVM.
 */
package fr.callalin.i3s.image4d;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class Image4D {
    /**
     * Checked load failure carrying a text message; it is an inner class, so it is created from
     * inside Image4D.
     */
    public class LoadError extends Exception {
        public LoadError(String msg) {
            this.message = msg;
        }

        public String toString() {
            return "Image4D.LoadError exception: " + this.message;
        }

        public String getMessage() {
            return this.message;
        }

        private String message;
    }

    /* Constants */
    public final static int XY_PLANE = 2;
    public final static int XZ_PLANE = 1;
    public final static int YZ_PLANE = 0;

    /**
     * Voxel type codes, as returned by getType on data and voxels.
     */
    public final static int BYTE    = 0;
    public final static int SHORT   = 1;
    public final static int INT     = 2;
    public final static int LONG    = 3;
    public final static int FLOAT   = 4;
    public final static int DOUBLE  = 5;
    public final static int CHAR    = 6;

    /**
     * Codes for the header TYPE key.
     */
    public final static int FILE_UNSIGNED_FIXED = 0;
    public final static int FILE_SIGNED_FIXED   = 1;
    public final static int FILE_FLOAT          = 2;

    /**
     * Codes for the header PIXSIZE key; each is the log2 of the bytes per voxel, used as a shift
     * in the size check.
     */
    public final static int FILE_ONE_BYTE 	= 0;
    public final static int FILE_TWO_BYTES	= 1;
    public final static int FILE_FOUR_BYTES	= 2;
    public final static int FILE_EIGHT_BYTES	= 3;

    /* Methods */

    public Image4D(int xdim, int ydim, int zdim, int tdim, int imageDataType) {
        // Dimensions below 1 are raised to 1, so the data always has at least one voxel.
        if (xdim < 1) { xdim = 1; }
        try {
            this.xdim = xdim;
            if (ydim < 1) { ydim = 1; }
            this.ydim = ydim;
            if (zdim < 1) { zdim = 1; }
            this.zdim = zdim;
            if (tdim < 1) { tdim = 1; }
            this.tdim = tdim;
            this.data = ImageData.allocate(xdim, ydim, zdim, tdim, imageDataType);
        }
        catch (java.lang.OutOfMemoryError e) {
            java.lang.System.err.println(
                                         "java.lang.OutOfMemoryError error thrown.\n" +
                                         "The JVM ran out of pool memory (this is likely to happen on big inrimages).\n" +
                                         "To increase the JVM default memory pool run java with the -mx option.\n" +
                                         "For example, to obtain up to 128 Mbytes pool run: java -mx128m javaprog ..."
                                         );
            // A failed allocation ends the whole program with status -1 rather than throwing.
            java.lang.System.exit(-1);
        }
    }

    private InputStream open(String loc)
      throws LoadError {
        // A local path is tried first; any failure falls through to the URL attempt.
        try {
            return new FileInputStream(loc);
        }
        catch (Exception e) {
        }
        URL url;
        try {
            url = new URL(loc);
            // The URL is opened and closed once as a readability check, then opened again for the
            // stream returned.
            url.openStream().close();
            return url.openStream();
        } 
        catch (IOException e) {
            // Covers malformed URLs too, since MalformedURLException is an IOException.
            throw new LoadError(loc + " is not a file nor a valid URL");
        }
        catch (IllegalArgumentException e) {
            throw new LoadError(loc + " is not a file nor a valid URL");
        }                                           															
    }

    public Image4D(String loc)
      throws LoadError {
        InputStream in = null;
        int pos, len;
        String str, rest = "";
        boolean first = true, fin = false;


        try {
            InputStream s = open(loc);
            try {
                in = new GZIPInputStream(s);
            } catch (IOException e) {
                // The gzip check has already consumed the first bytes of a plain source, so it is
                // reopened to start again at byte 0.
                try { s.close(); s = open(loc); } catch (IOException e2) {};
                in = new DataInputStream(s);
            }
            in = new SecureInputStream(in);

            // The header is read in blocks of 256 bytes.
            byte[] cbuf = new byte[256];
            do {
                pos = 0;
                try {
                    // A block shorter than 256 bytes is treated as a header read error.
                    if (in.read(cbuf) < cbuf.length) throw new EOFException();
                } catch (IOException e) {
                    throw new LoadError("error while reading " +
                                        loc + " header");
                }
                // a key line cut by the end of the previous block goes on in this one
                str = rest + new String(cbuf);
                rest = "";
	  
                // Only the first block is checked for the magic string.
                if (first == true) {
                    if (!str.startsWith("#INRIMAGE-4#{")) {
                        throw new LoadError("<<" + loc + 
                                            ">> is not an inrimage");
                    }
                    first = false;
                    // Skips the 13 characters of "#INRIMAGE-4#{".
                    pos = 13;
                }
	  
                /* Loop on header keys */
                do {
                    // len advances over printable ASCII, from space to tilde, so a newline or
                    // padding byte ends the current key line.
                    for (len = pos; len < str.length() && str.charAt(len) >= ' ' && str.charAt(len) <= '~'; len++);
                    if (len == str.length()) {
                        // A line that runs to the end of the block is carried into the next block
                        // and parsed there.
                        rest = str.substring(pos);
                        break;
                    }
	      
                    /* header key search */
                    if (str.substring(pos).startsWith("XDIM=")) {
                        pos += 5;
                        this.xdim = Integer.parseInt(str.substring(pos, len).trim());
                    }
                    else if (str.substring(pos).startsWith("YDIM=")) {
                        pos += 5;
                        this.ydim = Integer.parseInt(str.substring(pos, len).trim());
                    }
                    else if (str.substring(pos).startsWith("ZDIM=")) {
                        pos += 5;
                        this.zdim = Integer.parseInt(str.substring(pos, len).trim());
	  
                    }
                    else if (str.substring(pos).startsWith("TDIM=")) {
                        pos += 5;
                        this.tdim = Integer.parseInt(str.substring(pos, len).trim());
                    }
                    else if (str.substring(pos).startsWith("VDIM=")) {
                        pos += 5;
                        this.vdim = Integer.parseInt(str.substring(pos, len).trim());
                    }
                    else if (str.substring(pos).startsWith("VX=")) {
                        pos += 3;
                        this.vx = Double.valueOf(str.substring(pos, len).trim()).doubleValue();
                    }
                    else if (str.substring(pos).startsWith("VY=")) {
                        pos += 3;
                        this.vy = Double.valueOf(str.substring(pos, len).trim()).doubleValue();
                    }
                    else if (str.substring(pos).startsWith("VZ=")) {
                        pos += 3;
                        this.vz = Double.valueOf(str.substring(pos, len).trim()).doubleValue();	
                    }
                    else if (str.substring(pos).startsWith("VT=")) {
                        pos += 3;
                        this.vt = Double.valueOf(str.substring(pos, len).trim()).doubleValue();	
                    }
                    else if (str.substring(pos).startsWith("CPU=")) {
                        pos += 4;
                        // Only a value starting with "decm" selects little-endian; any other value
                        // means big-endian.
                        this.littleEndian = str.substring(pos, len).startsWith("decm");
                    }
                    else if (str.substring(pos).startsWith("PIXSIZE=")) {
                        pos += 8;
                        // Only 8, 16, 32 and 64 are recognised; another value leaves the earlier
                        // size, by default one byte.
                        if (str.substring(pos).startsWith("8")) {
                            this.pixsize = FILE_ONE_BYTE;
                        }
                        else if (str.substring(pos).startsWith("16")) {
                            this.pixsize = FILE_TWO_BYTES;
                        }
                        else if (str.substring(pos).startsWith("32")) {
                            this.pixsize = FILE_FOUR_BYTES;
                        }
                        else if (str.substring(pos).startsWith("64")) {
                            this.pixsize = FILE_EIGHT_BYTES;
                        }
                    }
                    else if (str.substring(pos).startsWith("SCALE=")) {
                        pos += 6;
                        // Kept as raw text, without trimming.
                        this.scale = str.substring(pos, len);
                    }
                    else if (str.substring(pos).startsWith("TYPE=")) {
                        pos += 5;
                        // An unmatched TYPE leaves the earlier code, by default unsigned fixed.
                        if (str.substring(pos).startsWith("unsigned fixed")) {
                            this.fixed_float = FILE_UNSIGNED_FIXED;
                        }
                        else if (str.substring(pos).startsWith("signed fixed")) {
                            this.fixed_float = FILE_SIGNED_FIXED;
                        }
                        else if (str.substring(pos).startsWith("float")) {
                            this.fixed_float = FILE_FLOAT;
                        }
                    }
                    else if (str.substring(pos).startsWith("##}")) {
                        // Keys after "##}" in the same block are still parsed; only the outer loop
                        // stops after this block.
                        fin = true;
                    }
                    /* look for next key */
                    for (pos = len; pos < str.length() && (str.charAt(pos) < ' ' || str.charAt(pos) > '~'); pos++);
                } while (pos < str.length());
            } while (fin == false);

            // Each dimension must be at least 1 and one frame's byte count must fit in an int; it
            // is computed in long, so 1024x1024x1024 passes at one byte (2^30) but fails at two
            // (2^31).
            if (this.xdim < 1 || this.ydim < 1 || this.zdim < 1 || this.tdim < 1
                || (long) this.xdim * this.ydim * this.zdim * (1L << this.pixsize)
                   > Integer.MAX_VALUE) {
                throw new LoadError("<<" + loc +
                                    ">> has invalid image dimensions");
            }

            try {
                // The stream now sits just after the last 256-byte header block, where the voxel
                // data begins.
                this.data = ImageData
                  .allocate(this.xdim, this.ydim, this.zdim, this.tdim,
                            in, this.littleEndian,
                            this.pixsize, this.fixed_float);
            }
            catch (IOException e) {
                throw new LoadError("error while reading " +
                                    loc + " data");
            }
        }
        catch (java.lang.OutOfMemoryError e) {
            java.lang.System.err.println(
                                         "java.lang.OutOfMemoryError error thrown.\n" +
                                         "The JVM ran out of pool memory (this is likely to happen on big inrimages).\n" +
                                         "To increase the JVM default memory pool run java with the -mx option.\n" +
                                         "For example, to obtain up to 128 Mbytes pool run: java -mx128m javaprog ..."
                                         );
            java.lang.System.exit(-1);
        }
        finally {
            // closed also when the image is refused
            try {
                if (in != null) in.close();
            }
            catch (IOException e2) {
            }
        }
    }

    public int xdim() {
        return this.xdim;
    }

    public int ydim() {
        return this.ydim;
    }

    public int zdim() {
        return this.zdim;
    }

    public int tdim() {
        return this.tdim;
    }

    public double vx() {
        return this.vx;
    }

    public double vy() {
        return this.vy;
    }

    public double vz() {
        return this.vz;
    }

    public double vt() {
        return this.vt;
    }

    /**
     * Returns the ImageData object held, not a copy.
     */
    public ImageData data() {
        return this.data;
    }

    /**
     * One of the FILE_ TYPE codes; unsigned fixed unless the header said otherwise.
     */
    public int fixedFloat() {
        return this.fixed_float;
    }

    /**
     * TYPE and PIXSIZE are printed as codes and CPU as the little-endian flag; TDIM and VT are
     * left out.
     */
    public String toString() {
        return "XDIM=" + this.xdim + "\n" +
          "YDIM=" + this.ydim + "\n" +
          "ZDIM=" + this.zdim + "\n" +
          "VDIM=" + this.vdim + "\n" +
          "TYPE=" + this.fixed_float + "\n" +
          "PIXSIZE=" + this.pixsize + "\n" +
          "SCALE=" + this.scale + "\n" +
          "CPU=" + this.littleEndian + "\n" +
          "VX=" + this.vx + "\n" +
          "VY=" + this.vy + "\n" +
          "VZ=" + this.vz;
    }

    /* Attributes */

    private int xdim = 1;
    /**
     * Dimensions and voxel sizes default to 1, so a header that omits a key keeps 1.
     */
    private int ydim = 1;
    private int zdim = 1;
    private int tdim = 1;
    private int vdim = 1;
    private double vx = 1;
    private double vy = 1;
    private double vz = 1;
    private double vt = 1;
    /**
     * False, meaning big-endian, unless the CPU key starts with "decm".
     */
    private boolean littleEndian;
    /**
     * A FILE_ size code, also the log2 of the bytes per voxel.
     */
    private int pixsize;
    private int fixed_float;
    private String scale;
    private ImageData data;
}
