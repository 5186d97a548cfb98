/*
 * Holds a 4D volume of 64-bit floating-point voxels indexed [t][z][y][x]. The reading constructor
 * checks the dimensions, then reads one time frame at a time into a byte buffer and assembles each
 * voxel from eight bytes in big- or little-endian order. Reads out of range return 0.0 and such
 * writes are ignored. computeMinMax scans every voxel.
 */
package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * 64 bits double voxels.
 */

class DoubleData extends ImageData {
  private double data[][][][];

  public DoubleData(int xdim, int ydim, int zdim, int tdim)  {
    data = new double[tdim][zdim][ydim][xdim];
  }

  public DoubleData(int xdim, int ydim, int zdim, int tdim, 
                    InputStream bis, boolean bigendian) throws IOException {
    // Rejects negative sizes and any frame whose byte count, xdim * ydim * zdim * 8, would not fit
    // an int, because the buffer holds one whole frame. A 512 x 512 x 1024 frame needs 2^31 bytes
    // and is refused. The products are computed in long, so the check itself cannot overflow.
    if ((xdim < 0) || (ydim < 0) || (zdim < 0) || (tdim < 0)
        || ((long) xdim * ydim > Integer.MAX_VALUE / 8)
        || (8L * xdim * ydim * zdim > Integer.MAX_VALUE)) {
      throw new IOException("Invalid image dimensions");
    }
    data = new double[tdim][zdim][ydim][xdim];
    // After the check above, ns * 8 cannot exceed Integer.MAX_VALUE.
    int ns = xdim * ydim * zdim;
    byte[] buffer = new byte[ns * 8];

    if (bigendian) {
      for (int t = 0; t < tdim; t++) {
        // One read per time frame. Voxels in the buffer run x fastest, then y, then z, with k
        // advancing eight bytes per voxel.
        bis.readNBytes(buffer, 0, buffer.length);
        int k = 0;
        for (int z = 0; z < zdim; z++) {       
          for (int y = 0; y < ydim; y++) {
            for (int x = 0; x < xdim; x++) {
              // The first byte is the most significant, and each mask drops the sign extension
              // left by the byte-to-long cast. Bytes 3F F0 00 00 00 00 00 00 give
              // 0x3FF0000000000000, which is 1.0.
              data[t][z][y][x] = 
                Double.longBitsToDouble
                (    (((long)buffer[k    ] << 56) & 0xFF00000000000000L ) 
                     | (((long)buffer[k + 1] << 48) & 0x00FF000000000000L ) 
                     | (((long)buffer[k + 2] << 40) & 0x0000FF0000000000L ) 
                     | (((long)buffer[k + 3] << 32) & 0x000000FF00000000L )      
                     | (((long)buffer[k + 4] << 24) & 0x00000000FF000000L )
                     | (((long)buffer[k + 5] << 16) & 0x0000000000FF0000L )
                     | (((long)buffer[k + 6] << 8)  & 0x000000000000FF00L )
                     | ( (long)buffer[k + 7]        & 0x00000000000000FFL ) );
              k = k + 8;
            }
          }
        }
      }
    } else {
      for (int t = 0; t < tdim; t++) {
        bis.readNBytes(buffer, 0, buffer.length);
        int k = 0;
        for (int z = 0; z < zdim; z++) {       
          for (int y = 0; y < ydim; y++) {
            for (int x = 0; x < xdim; x++) {
              // The same assembly with the byte order reversed, so 1.0 arrives as 00 00 00 00 00
              // 00 F0 3F.
              data[t][z][y][x] = 
                Double.longBitsToDouble
                (    (((long)buffer[k + 7] << 56) & 0xFF00000000000000L ) 
                     | (((long)buffer[k + 6] << 48) & 0x00FF000000000000L ) 
                     | (((long)buffer[k + 5] << 40) & 0x0000FF0000000000L ) 
                     | (((long)buffer[k + 4] << 32) & 0x000000FF00000000L )      
                     | (((long)buffer[k + 3] << 24) & 0x00000000FF000000L )
                     | (((long)buffer[k + 2] << 16) & 0x0000000000FF0000L )
                     | (((long)buffer[k + 1] << 8)  & 0x000000000000FF00L )
                     | ( (long)buffer[k]            & 0x00000000000000FFL ) );
              k = k + 8;
            }
          }
        }
      }
    }
  }

  public int getType() {
    return Image4D.DOUBLE;
  }

  /**
   * An index at or past its dimension returns 0.0 instead of throwing, and setVoxel below ignores
   * such writes the same way.
   */
  public double getVoxelAsDouble(int x, int y, int z, int t) {
    double rv;
    if ((t < data.length) && (z < data[0].length) && 
        (y < data[0][0].length) && (x < data[0][0][0].length)) {
      rv = data[t][z][y][x];
    } else {
      rv = 0.0;
    }
    return rv;
  }

  public void setVoxel(int x, int y, int z, int t, double v)  {
    if ((t < data.length) && (z < data[0].length) && 
        (y < data[0][0].length) && (x < data[0][0][0].length)) {
      data[t][z][y][x] = v;
    }
  }

  public Voxel[] computeMinMax() {
    Voxel MinMax[] = new Voxel[2];
    // Starts from the first voxel, so both results are actual data values rather than sentinels.
    double min = data[0][0][0][0];
    double max = data[0][0][0][0];
    for (int t = 0; t < data.length; t++) {
      for (int z = 0; z < data[0].length; z++) {
        for (int y = 0; y < data[0][0].length; y++) {
          for (int x = 0; x< data[0][0][0].length; x++) {
            if (min > data[t][z][y][x]) min = data[t][z][y][x];
            if (max < data[t][z][y][x]) max = data[t][z][y][x];
          }
        }
      }
    }
    MinMax[0] = new DoubleVoxel(min);
    MinMax[1] = new DoubleVoxel(max);
    return MinMax;
  }
}
