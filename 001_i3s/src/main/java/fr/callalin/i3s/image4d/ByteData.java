/*
 * Holds a 4D volume of signed 8-bit voxels indexed [t][z][y][x], either left zeroed or read row by
 * row from a stream, and exposes reads and writes through doubles.
 */
package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * 8 bits signed integer voxels.
 */

class ByteData extends ImageData {
  protected byte data[][][][];

  public ByteData(int xdim, int ydim, int zdim, int tdim)  {
    data = new byte[tdim][zdim][ydim][xdim];
  }

  public ByteData(int xdim, int ydim, int zdim, int tdim, 
                  InputStream bis) throws IOException  {
    data = new byte[tdim][zdim][ydim][xdim];
    for (int t = 0; t < tdim; t++) {
      for (int z = 0; z < zdim; z++) {
        for (int y = 0; y < ydim; y++) {
          // Fills one x row per call, so the stream must arrive x fastest, then y, z and t.
          bis.readNBytes(data[t][z][y], 0, xdim);
        }
      }
    }
  }

  public int getType() {
    return Image4D.BYTE;
  }
    
  public double getVoxelAsDouble(int x, int y, int z, int t) {
    double rv;
    if ((t < data.length) && (z < data[0].length) && 
        (y < data[0][0].length) && (x < data[0][0][0].length)) {
      rv = (double)data[t][z][y][x];
    } else {
      rv = 0.0;
    }
    return rv;
  }

  public void setVoxel(int x, int y, int z, int t, double v)  {
    if ((t < data.length) && (z < data[0].length) && 
        (y < data[0][0].length) && (x < data[0][0][0].length)) {
      // The cast narrows through int and keeps the low eight bits, so 300.0 becomes 44 and 200.0
      // becomes -56.
      data[t][z][y][x] = (byte)v;
    }
  }

  /**
   * Returns the whole byte range, -128 and 127, without scanning the data, so a camera on byte
   * data starts with that display window.
   */
  public Voxel[] computeMinMax() {
    Voxel MinMax[] = new Voxel[2];
    MinMax[0] = new ByteVoxel(Byte.MIN_VALUE);
    MinMax[1] = new ByteVoxel(Byte.MAX_VALUE); 
    return MinMax;
  }
}
