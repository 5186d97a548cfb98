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
		return unsigned(voxel);
	}

	/** Returns the unsigned value of a long as a double */
	static double unsigned(long v) {
		return v < 0 ? v + 0x1p64 : v;
	}
}
