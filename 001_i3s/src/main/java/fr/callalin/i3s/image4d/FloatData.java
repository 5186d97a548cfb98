/*
 * Stores a 4-D float image as data[t][z][y][x] and can fill it from a raw stream of 4-byte IEEE
 * floats in either byte order. The stream is read one time frame at a time, xdim*ydim*zdim values
 * with x varying fastest, and each frame is decoded from one shared buffer. Reads and writes go
 * through bounds-checked accessors, and computeMinMax scans every voxel once. The type code it
 * reports is Image4D.FLOAT.
 */
package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

class FloatData extends ImageData {
    /* Methods */

    public FloatData(int xdim, int ydim, int zdim, int tdim) {
        // Java fills the new arrays with 0.0f.
        data = new float[tdim][zdim][ydim][xdim];
    }

    public FloatData(int xdim, int ydim, int zdim, int tdim, 
                     InputStream in, boolean bigendian)
      throws IOException {
        data = new float[tdim][zdim][ydim][xdim];
        // One buffer holds a single time frame and is reused for every t.
        byte[] buffer = new byte[4*xdim*ydim*zdim];
        int i;

        if (bigendian) {
            for (int t = 0; t < tdim; t++) {
                // readNBytes blocks until the buffer is full or the stream ends.
                in.readNBytes(buffer, 0, buffer.length);
                i = 0;
                for (int z = 0; z < zdim; z++) {
                    for (int y = 0; y < ydim; y++) {
                        for (int x = 0; x < xdim; x++) {
                            // Big-endian: the first byte is most significant, e.g. 3F 80 00 00
                            // gives 1.0f; the masks drop the sign extension that byte-to-int
                            // promotion adds, and the top byte needs none because the shift by 24
                            // discards it.
                            data[t][z][y][x] =
                                Float.intBitsToFloat((buffer[i]   << 24) |
                                                   ((buffer[i+1] << 16) & 0x00ff0000) |
                                                   ((buffer[i+2] << 8 ) & 0x0000ff00) |
                                                   ( buffer[i+3]        & 0x000000ff));
                            i+=4;
                        }
                    }
                }
            }
        } else {
            for (int t = 0; t < tdim; t++) {
                in.readNBytes(buffer, 0, buffer.length);
                i = 0;
                for (int z = 0; z < zdim; z++) {
                    for (int y = 0; y < ydim; y++) {
                        for (int x = 0; x < xdim; x++) {
                            // Little-endian: the same assembly with the four bytes taken in
                            // reverse order.
                            data[t][z][y][x] =
                              Float.intBitsToFloat((buffer[i+3] << 24) |
                                                   ((buffer[i+2] << 16) & 0x00ff0000) |
                                                   ((buffer[i+1] << 8) & 0x0000ff00) |
                                                   (buffer[i] & 0x000000ff));
                            i+=4;
                        }
                    }
                }
            }
        }
    }

    public int getType() {
        return Image4D.FLOAT;
    }

    public double getVoxelAsDouble(int x, int y, int z, int t) {
        // Any index at or beyond its dimension reads as 0 instead of throwing.
        if (t < this.data.length    && 
            z < this.data[0].length    && 
            y < this.data[0][0].length && 
            x < this.data[0][0][0].length) {
            return this.data[t][z][y][x];
        } else {
            return (double)0;
        }
    }

    /**
     * The value is narrowed to float; out-of-range writes are dropped without notice.
     */
    public void setVoxel(int x, int y, int z, int t, double val) {
        if (t < this.data.length    &&
            z < this.data[0].length    &&
            y < this.data[0][0].length    &&
            x < this.data[0][0][0].length) {
            this.data[t][z][y][x] = (float) val;
        }
    }

    public Voxel[] computeMinMax() {
        float min, max;
        Voxel[] buf = new Voxel[2]; /* [0] = min, [1] = max */

        // Seeding with the first voxel rather than fixed extremes makes a single-voxel image
        // return that voxel as both min and max.
        min = this.data[0][0][0][0];
        max = this.data[0][0][0][0];

        for (int t = 0; t < this.data.length; t++) {
            for (int z = 0; z < this.data[0].length; z++) {
                for (int y = 0; y < this.data[0][0].length; y++) {
                    for (int x = 0; x < this.data[0][0][0].length; x++) {
                        if (min > this.data[t][z][y][x])
                            min = this.data[t][z][y][x];
                        if (max < this.data[t][z][y][x])
                            max = this.data[t][z][y][x];
                    }
                }
            }
        }

        buf[0] = new FloatVoxel(min);
        buf[1] = new FloatVoxel(max);

        return buf;
    }

    /* Data */

    private float[][][][] data; // Actual data: t, z, y, x
}
