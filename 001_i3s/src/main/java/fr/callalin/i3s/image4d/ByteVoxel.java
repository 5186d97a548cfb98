/*
 * Wraps one signed 8-bit value and reports it as a double, so -5 is read as -5.0.
 */
package fr.callalin.i3s.image4d;

/**
 * 8 bits signed integer voxel.
 */

public class ByteVoxel extends Voxel {
  protected byte voxel;

  public ByteVoxel(byte voxel) {
    this.voxel= voxel;
  }

  public int getType() {
    return Image4D.BYTE;
  }

  public double getVoxelAsDouble() {
    return (double)voxel;
  }
}
