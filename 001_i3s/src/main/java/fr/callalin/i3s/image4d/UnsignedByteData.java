package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class containing an unsigned byte data type, e.g. 8 bits per voxel.
 */

class UnsignedByteData extends ByteData {

	/**
	 * Constructor for UnsignedByteData : it will fill array data with the voxels
	 * 
	 */
	public UnsignedByteData(int xdim, int ydim, int zdim, int tdim, InputStream in) throws IOException {
		// Reading and storage are done by ByteData; this class only reads the stored bytes as
		// unsigned.
		super(xdim, ydim, zdim, tdim, in);
	}

	/** Returns the voxel at coordinates (x,y,z,t) as a double */
	public double getVoxelAsDouble(int col, int row, int slice, int frame) {
		// Only upper bounds are checked. Out-of-range indices give 0 instead of throwing.
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			return (((int) data[frame][slice][row][col]) & 0xff);
		else
			return (0);
	}

	/** Sets the voxel at coordinates (x,y,z,t) to the specified value */
	public void setVoxel(int col, int row, int slice, int frame, double f) {
		// Writes past the upper bounds are ignored. The double is narrowed to a byte, so 255 is
		// stored as -1 and read back as 255.
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			data[frame][slice][row][col] = (byte) (f);
	}

	/** Computes the min and max values of the image */
	public Voxel[] computeMinMax() {
		Voxel[] mm = new Voxel[2];

		mm[0] = new UnsignedByteVoxel((byte) 0x00);
		mm[1] = new UnsignedByteVoxel((byte) 0xFF);

		return mm;
	}

}
