/*
 * Holds a four-dimensional volume of 64-bit signed longs indexed as data[t][z][y][x]. The volume
 * is built empty or decoded from a raw stream frame by frame in either byte order, and is exposed
 * through the ImageData accessors. Indices beyond the array ends read as 0 and writes to them are
 * dropped. computeMinMax walks all voxels and returns the extremes as LongVoxel objects.
 */
package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class that contains a long voxel volume.
 */
class LongData extends ImageData {
	/**
	 * Data array
	 * long[sizeT][sizeZ][sizeY][sizeX]
	 */
	protected long[][][][] data;

	/**
	 * Constructs an empty long voxel volume.
	 */
	public LongData(int sizeX, int sizeY, int sizeZ, int sizeT) {
		data = new long[sizeT][sizeZ][sizeY][sizeX];
	}

	/**
	 * Constructs a new long volume reading data from the provided input stream.
	 * @param bigEndian true for big-endian data
	 */
	public LongData(int sizeX, int sizeY, int sizeZ, int sizeT,
			            InputStream in, boolean bigEndian) throws IOException {
		data = new long[sizeT][sizeZ][sizeY][sizeX];
		// Buffer for one frame at eight bytes per voxel. When the volume is built through
		// ImageData.allocate, this product has already been checked to fit in an int.
		byte [] m = new byte[8*sizeX*sizeY*sizeZ];

		if( bigEndian ) {
			for (int t = 0; t < sizeT; t++) {	
				in.readNBytes(m, 0, m.length);
				int i = 0;
				for (int z = 0; z < sizeZ; z++) {
					for (int y = 0; y < sizeY; y++) {
						for (int x = 0; x < sizeX; x++){
							// Each byte is widened to long before shifting, because an int shift
							// by 56 would only shift by 24 (the count is taken mod 32). The masks
							// then clear the sign-extended bits of negative bytes.
							data[t][z][y][x] =  ((long) m[i  ]<<56)&0xFF00000000000000L |
												((long) m[i+1]<<48)&0x00FF000000000000L | 
												((long) m[i+2]<<40)&0x0000FF0000000000L |
												((long) m[i+3]<<32)&0x000000FF00000000L |
												((long) m[i+4]<<24)&0x00000000FF000000L |
												((long) m[i+5]<<16)&0x0000000000FF0000L |
												((long) m[i+6]<< 8)&0x000000000000FF00L |
												 m[i+7]     &0x00000000000000FFL ;
							i += 8;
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
							// Same assembly with the byte order reversed: m[i] is least
							// significant, so bytes 01 00 00 00 00 00 00 00 decode to 1.
							data[t][z][y][x] =  ((long) m[i+7]<<56)&0xFF00000000000000L |
												((long) m[i+6]<<48)&0x00FF000000000000L | 
												((long) m[i+5]<<40)&0x0000FF0000000000L |
												((long) m[i+4]<<32)&0x000000FF00000000L |
												((long) m[i+3]<<24)&0x00000000FF000000L |
												((long) m[i+2]<<16)&0x0000000000FF0000L |
												((long) m[i+1]<< 8)&0x000000000000FF00L |
		 										 m[i  ]     &0x00000000000000FFL ;
							i += 8;
						}
					}
				}
			}
		}
	}

	public int getType() {
		return Image4D.LONG;
	}

	public double getVoxelAsDouble(int i, int j, int k, int l) {
		if (l >= data.length) return 0;
		if (k >= data[0].length) return 0;
		if (j >= data[0][0].length) return 0;
		if (i >= data[0][0][0].length) return 0;

		// Widening to double rounds longs whose magnitude exceeds 2^53, so 2^53+1 reads back as
		// 2^53.
		return data[l][k][j][i];
	}

	public void setVoxel(int i, int j, int k, int l, double dVoxel) {
		if (l >= data.length) return;
		if (k >= data[0].length) return;
		if (j >= data[0][0].length) return;
		if (i >= data[0][0][0].length) return;

		// The cast truncates toward zero and clamps to the long range, so -2.7 stores -2.
		data[l][k][j][i] = (long) dVoxel;
	}

	public Voxel[] computeMinMax() {
		Voxel[] minMax = new Voxel[2];

		long min = data[0][0][0][0] & 0xFFFFFFFFFFFFFFFFL ;
		long max = data[0][0][0][0] & 0xFFFFFFFFFFFFFFFFL ;

		for (int l = 0; l < data.length; l++) {
			for (int k = 0; k < data[0].length; k++) {
				for (int j = 0; j < data[0][0].length; j++) {
					for (int i = 0; i < data[0][0][0].length; i++) {
						if (min > (data[l][k][j][i] & 0xFFFFFFFFFFFFFFFFL )) min = data[l][k][j][i] & 0xFFFFFFFFFFFFFFFFL ;
						if (max < (data[l][k][j][i] & 0xFFFFFFFFFFFFFFFFL )) max = data[l][k][j][i] & 0xFFFFFFFFFFFFFFFFL ;
					}
				}
			}
		}
		minMax[0] = new LongVoxel(min);
		minMax[1] = new LongVoxel(max);
		return minMax;
	}
}
