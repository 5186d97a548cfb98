package fr.callalin.i3s.image4d;

/**
 * Class containing a voxel of an unsigned short image
 */

public class UnsignedShortVoxel extends ShortVoxel {

	/**
	 * Constructor for UnsignedShortVoxel
	 */
	public UnsignedShortVoxel(short val) {
		super(val);
	}

	/** Returns the Voxel value as a double */
	public double getVoxelAsDouble() {
		// Masking with 0xffff gives 0..65535 in place of the signed short.
		return (double) (((int) voxel) & 0xffff);
	}
}
