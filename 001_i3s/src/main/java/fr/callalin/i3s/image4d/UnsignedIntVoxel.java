package fr.callalin.i3s.image4d;

/**
 * Class containing a voxel of an unsigned int image
 */

public class UnsignedIntVoxel extends IntVoxel {

	/**
	 * Constructor for UnsignedIntVoxel
	 */
	public UnsignedIntVoxel(int val) {
		super(val);
	}

	/** Returns the Voxel value as a double */
	public double getVoxelAsDouble() {
		return (voxel & 0xffffffffL);
	}
}
