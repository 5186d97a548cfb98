package fr.callalin.i3s.image4d;

/**
 * Class containing a voxel of an unsigned byte image
 */

public class UnsignedByteVoxel extends ByteVoxel {

	/**
	 * Constructor for UnsignedByteVoxel
	 */
	public UnsignedByteVoxel(byte val) {
		super(val);
	}

	/** Returns the Voxel value as a double */
	public double getVoxelAsDouble() {
		// Masking the sign bits maps stored -1 to 255.
		return (((int) voxel) & 0xff);
	}
}
