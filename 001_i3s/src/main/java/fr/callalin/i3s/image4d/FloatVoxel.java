/*
 * Holds one float voxel value tagged Image4D.FLOAT and widens it to double on read.
 */
package fr.callalin.i3s.image4d;

public class FloatVoxel extends Voxel {
    protected float voxel;

    public FloatVoxel(float voxel) {
        this.voxel = voxel;
    }

    public int getType() {
        return Image4D.FLOAT;
    }

    public double getVoxelAsDouble() {
        return (double) this.voxel;
    }
}
