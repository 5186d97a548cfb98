package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class containing an unsigned int data type, e.g. 32 bits per voxel.
 */

class UnsignedIntData extends IntData {

	/**
	 * Constructor for UnsignedIntData : it will fill array data with the voxels
	 * 
	 */
	public UnsignedIntData(int xdim, int ydim, int zdim, int tdim, InputStream in, boolean big_endian)
			throws IOException {
		super(xdim, ydim, zdim, tdim, in, big_endian);
	}

	/** Returns the voxel at coordinates (x,y,z,t) as a double */
	public double getVoxelAsDouble(int col, int row, int slice, int frame) {
		// The long mask reads the stored int as 0..2^32-1, so stored -1 becomes 4294967295.
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			return (data[frame][slice][row][col] & 0xffffffffL);
		else
			return (0);
	}

	/** Sets the voxel at coordinates (x,y,z,t) to the specified value */
	public void setVoxel(int col, int row, int slice, int frame, double f) {
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			data[frame][slice][row][col] = (int) (long) (f);
	}

	/** Computes the min and max values of the image */
	public Voxel[] computeMinMax() {
		Voxel[] mm = new Voxel[2];

		double minval = (data[0][0][0][0] & 0xffffffffL);
		double maxval = (data[0][0][0][0] & 0xffffffffL);

		for (int t = 0; t < data.length; t++)
			for (int z = 0; z < data[0].length; z++)
				for (int y = 0; y < data[0][0].length; y++)
					for (int x = 0; x < data[0][0][0].length; x++) {
						if (minval > (data[t][z][y][x] & 0xffffffffL))
							minval = (data[t][z][y][x] & 0xffffffffL);
						if (maxval < (data[t][z][y][x] & 0xffffffffL))
							maxval = (data[t][z][y][x] & 0xffffffffL);
					}

		// Casting through long restores the unsigned bit pattern: 4294967295 becomes int -1.
		mm[0] = new UnsignedIntVoxel((int) (long) minval);
		mm[1] = new UnsignedIntVoxel((int) (long) maxval);

		return mm;
	}

}
