/*
 * Holds one double voxel value tagged Image4D.DOUBLE and returns it unchanged as a double.
 */
package fr.callalin.i3s.image4d;

public class DoubleVoxel extends Voxel {
    private double voxel;
    
    public DoubleVoxel(double voxel) {
        this.voxel = voxel;
    }
    
    public int getType() {
        return Image4D.DOUBLE;
    }
    
    public double getVoxelAsDouble() {
        return this.voxel;
    }
}
