package fr.callalin.i3s.image4d;

/**
 * Class containing a voxel of an unsigned long image
 */

public class UnsignedLongVoxel extends LongVoxel {

	/**
	 * Constructor for UnsignedLongVoxel
	 */
	public UnsignedLongVoxel(long val) {
		super(val);
	}

	/** Returns the Voxel value as a double */
	public double getVoxelAsDouble() {
		// Same as in UnsignedLongData: this mask does not change the value, so a set top bit still
		// gives a negative double.
		return (((long) voxel) & 0xffffffffffffffffl);
	}
}
