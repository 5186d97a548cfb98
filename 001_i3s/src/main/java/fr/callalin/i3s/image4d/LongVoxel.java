/*
 * Wraps one long voxel value, such as a LongData minimum or maximum, reporting it as type LONG.
 */
package fr.callalin.i3s.image4d;

public class LongVoxel extends Voxel 
{
	/**
	 * voxel value 
	 */
	protected long voxel;


	/**
	 * Constructs a long voxel.
	 */
	public LongVoxel(long voxel){
		this.voxel = voxel;
	}
	public int getType(){
		return Image4D.LONG;
	}
	public double getVoxelAsDouble(){
		return (double)voxel;
	}
}
