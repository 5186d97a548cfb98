/*
 * Wraps one short voxel value, as produced by ShortData.computeMinMax, and reports it as type
 * SHORT.
 */
package fr.callalin.i3s.image4d;

public class ShortVoxel extends Voxel 
{
	/**
	 * voxel value 
	 */
	protected short voxel;


	/**
	 * Constructs a short voxel.
	 */
	public ShortVoxel(short voxel){
		this.voxel = voxel;
	}
	
	public int getType(){
		return Image4D.SHORT;
	}
		
	public double getVoxelAsDouble(){
		return (double)voxel;
	}
}
