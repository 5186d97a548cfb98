/*
 * Holds a four-dimensional volume of 16-bit signed shorts indexed as data[t][z][y][x]. The volume
 * is either empty or filled from a raw stream one frame at a time in big- or little-endian order.
 * Accessors read out-of-range indices as 0 and ignore such writes. computeMinMax scans all voxels
 * into two ShortVoxel objects.
 */
package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class that contains a short voxel volume.
 */
class ShortData extends ImageData {
	/**
		* data array
		* short[sizeT][sizeZ][sizeY][sizeX]
		*/
	protected short[][][][] data;

	/**
		* Constructs an empty short voxel volume.
		*/
	public ShortData(int sizeX, int sizeY, int sizeZ, int sizeT) {
		data = new short[sizeT][sizeZ][sizeY][sizeX];
	}

	/**
		* Constructs a new short volume reading data from the provided input stream.
		* @param bigEndian true for big-endian data
		*/
	public ShortData(int sizeX, int sizeY, int sizeZ, int sizeT,
			InputStream in, boolean bigEndian) throws IOException {
		data = new short[sizeT][sizeZ][sizeY][sizeX];
		// Two bytes per voxel for one frame, refilled for each t.
		byte [] m = new byte[2*sizeX*sizeY*sizeZ];

		if( bigEndian ) {
			for (int t = 0; t < sizeT; t++) {	
				in.readNBytes(m, 0, m.length);
				int i = 0;
				for (int z = 0; z < sizeZ; z++) {
					for (int y = 0; y < sizeY; y++) {
						for (int x = 0; x < sizeX; x++){
							// The two bytes form a 16-bit pattern that the cast turns into a
							// signed value, so FF FE becomes 0xFFFE and then -2. Masking stops a
							// negative low byte from setting the high bits.
							data[t][z][y][x] =  (short) ((m[i]<<8)&0xFF00 |
								m[i+1]     &0x00FF );
							i += 2;
						}
					}	
				}
			}
		} else {
			for (int t = 0; t < sizeT; t++) {	
				in.readNBytes(m, 0, m.length);
				int i = 0;
				for (int z = 0; z < sizeZ; z++) {
					for (int y = 0; y < sizeY; y++) {
						for (int x = 0; x < sizeX; x++){
							data[t][z][y][x] =  (short) ((m[i+1]<<8)&0xFF00 |
								m[i  ]     &0x00FF);
							i += 2;
						}
					}
				}
			}
		}
	}

	public int getType() {
		return Image4D.SHORT;
	}

	public double getVoxelAsDouble(int i, int j, int k, int l) {
		if (l >= data.length) return 0;
		if (k >= data[0].length) return 0;
		if (j >= data[0][0].length) return 0;
		if (i >= data[0][0][0].length) return 0;
		return data[l][k][j][i];
	}

	public void setVoxel(int i, int j, int k, int l, double dVoxel) {
		if (l >= data.length) return;
		if (k >= data[0].length) return;
		if (j >= data[0][0].length) return;
		if (i >= data[0][0][0].length) return;

		// The double is first cast to int, then narrowed to short by keeping the low 16 bits, so
		// 70000.0 stores 4464 rather than clamping.
		data[l][k][j][i] = (short) dVoxel;
	}

	public Voxel[] computeMinMax() {
		Voxel[] minMax = new Voxel[2];

		short min = data[0][0][0][0];
		short max = data[0][0][0][0];

		for (int l = 0; l < data.length; l++) {
			for (int k = 0; k < data[0].length; k++) {
				for (int j = 0; j < data[0][0].length; j++) {
					for (int i = 0; i < data[0][0][0].length; i++) {
						if (min > data[l][k][j][i]) min = data[l][k][j][i];
						if (max < data[l][k][j][i]) max = data[l][k][j][i];
					}
				}
			}
		}
		minMax[0] = new ShortVoxel(min);
		minMax[1] = new ShortVoxel(max);
		return minMax;
	}
}
