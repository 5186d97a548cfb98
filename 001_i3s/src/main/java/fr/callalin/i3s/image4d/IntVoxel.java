package fr.callalin.i3s.image4d;

/**
 * Holds one int value, as returned by IntData.computeMinMax.
 */
public class IntVoxel extends Voxel 
{
	/**
	 * voxel value 
	 */
	protected int voxel;


	/**
	 * Constructs an int voxel.
	 */
	public IntVoxel(int voxel){
		this.voxel = voxel;
	}
	
	public int getType(){
		return Image4D.INT;
	}
		
	public double getVoxelAsDouble(){
		return voxel;
	}
}
