package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class containing an unsigned long data type, e.g. 64 bits per voxel.
 */

class UnsignedLongData extends LongData {

	/**
	 * Constructor for UnsignedLongData : it will fill array data with the voxels
	 * 
	 */
	public UnsignedLongData(int xdim, int ydim, int zdim, int tdim, InputStream in, boolean big_endian)
			throws IOException {
		super(xdim, ydim, zdim, tdim, in, big_endian);
	}

	/** Returns the voxel at coordinates (x,y,z,t) as a double */
	public double getVoxelAsDouble(int col, int row, int slice, int frame) {
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			return UnsignedLongVoxel.unsigned(data[frame][slice][row][col]);
		else
			return (0);
	}

	/** Sets the voxel at coordinates (x,y,z,t) to the specified value */
	public void setVoxel(int col, int row, int slice, int frame, double f) {
		if (frame < data.length && slice < data[0].length && row < data[0][0].length && col < data[0][0][0].length)
			data[frame][slice][row][col] = (long) (f);
	}

	/** Computes the min and max values of the image */
	public Voxel[] computeMinMax() {
		Voxel[] mm = new Voxel[2];

		long minval = data[0][0][0][0];
		long maxval = data[0][0][0][0];

		for (int t = 0; t < data.length; t++)
			for (int z = 0; z < data[0].length; z++)
				for (int y = 0; y < data[0][0].length; y++)
					for (int x = 0; x < data[0][0][0].length; x++) {
						if (Long.compareUnsigned(minval, data[t][z][y][x]) > 0)
							minval = data[t][z][y][x];
						if (Long.compareUnsigned(maxval, data[t][z][y][x]) < 0)
							maxval = data[t][z][y][x];
					}

		mm[0] = new UnsignedLongVoxel(minval);
		mm[1] = new UnsignedLongVoxel(maxval);

		return mm;
	}

}
