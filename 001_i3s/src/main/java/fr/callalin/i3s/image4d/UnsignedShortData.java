package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class containing an unsigned short data type, e.g. 16 bits per voxel.
 */

class UnsignedShortData extends ShortData {

	/**
	 * Constructor for UnsignedShortData : it will fill array data with the voxels
	 * 
	 */
	public UnsignedShortData(int xdim, int ydim, int zdim, int tdim, InputStream in, boolean big_endian)
			throws IOException {
		super(xdim, ydim, zdim, tdim, in, big_endian);
	}

	/** Returns the voxel at coordinates (x,y,z,t) as a double */
	public double getVoxelAsDouble(int col, int row, int slice, int frame) {
		// The 0xffff mask reads stored -1 as 65535.
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			return (double) (((int) data[frame][slice][row][col]) & 0xffff);
		else
			return (0);
	}

	/** Sets the voxel at coordinates (x,y,z,t) to the specified value */
	public void setVoxel(int col, int row, int slice, int frame, double f) {
		// The double is narrowed to a short, so 65535 is stored as -1.
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			data[frame][slice][row][col] = (short) (f);
	}

	/** Computes the min and max values of the image */
	public Voxel[] computeMinMax() {
		Voxel[] mm = new Voxel[2];

		double minval = ((int) data[0][0][0][0]) & 0xffff;
		double maxval = ((int) data[0][0][0][0]) & 0xffff;

		for (int t = 0; t < data.length; t++)
			for (int z = 0; z < data[0].length; z++)
				for (int y = 0; y < data[0][0].length; y++)
					for (int x = 0; x < data[0][0][0].length; x++) {
						if (minval > (((int) data[t][z][y][x]) & 0xffff))
							minval = ((int) data[t][z][y][x]) & 0xffff;
						if (maxval < (((int) data[t][z][y][x]) & 0xffff))
							maxval = ((int) data[t][z][y][x]) & 0xffff;
					}

		// The narrowing cast puts back the stored bit pattern, for example 65535 becomes -1.
		mm[0] = new UnsignedShortVoxel((short) minval);
		mm[1] = new UnsignedShortVoxel((short) maxval);

		return mm;
	}

}
