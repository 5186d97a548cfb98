package fr.callalin.i3s.image4d;

/**
 * Class containing a voxel
 */

public abstract class Voxel {
  /**
   * Subclasses report their own type code here.
   */
  public abstract int getType();
  /**
   * Unsigned subclasses override this to mask their stored value.
   */
  public abstract double getVoxelAsDouble();
}
