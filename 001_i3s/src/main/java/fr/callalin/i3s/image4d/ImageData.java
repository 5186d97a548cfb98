package fr.callalin.i3s.image4d;

import java.io.IOException;
import java.io.InputStream;

/**
 * A small object for storing voxels information.
 * This class allows to store voxels of different types efficiently.
 */
public abstract class ImageData {
    /**
     * Method allocate
     * Allocates memory for the volume.
     * Voxel types: 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double.
     */
    static public ImageData allocate(int sizeX, int sizeY, int sizeZ, int sizeT, int voxelType) {
        switch (voxelType) {
            case 0: return new ByteData(sizeX, sizeY, sizeZ, sizeT);
            case 1: return new ShortData(sizeX, sizeY, sizeZ, sizeT);
            case 2: return new IntData(sizeX, sizeY, sizeZ, sizeT);
            case 3: return new LongData(sizeX, sizeY, sizeZ, sizeT);
            case 4: return new FloatData(sizeX, sizeY, sizeZ, sizeT);
            case 5: return new DoubleData(sizeX, sizeY, sizeZ, sizeT);
            default: return null;
        }
    }
    /**
     * Allocates the volume, reading its voxels from the provided input stream.
     * @param pixelSize size of the stored values: 0 byte, 1 short/float-less 2 bytes, 2 four bytes, 3 eight bytes
     * @param kind kind of values: 0 unsigned, 1 signed, 2 floating point
     */
    static public ImageData allocate(int sizeX, int sizeY, int sizeZ, int sizeT, InputStream in,
            boolean isLittleEndian, int pixelSize, int kind) throws IOException {
        if (pixelSize >= 0 && pixelSize <= 3)
            checkDimensions(sizeX, sizeY, sizeZ, sizeT, 1 << pixelSize);
        switch(kind)
        {
        case 1:
            switch(pixelSize) {
                case 0: return new ByteData(sizeX, sizeY, sizeZ, sizeT, in);
                case 1: return new ShortData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case 2: return new IntData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case 3: return new LongData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                default: return null;
            }
        case 0:
            switch(pixelSize) {
                case 0: return new UnsignedByteData(sizeX, sizeY, sizeZ, sizeT, in);
                case 1: return new UnsignedShortData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case 2: return new UnsignedIntData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case 3: return new UnsignedLongData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                default: return null;
            }
        case 2:
            switch(pixelSize) {
                case 2: return new FloatData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case 3: return new DoubleData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                default: return null;
            }
        default: return null;
        }
    }
    /**
     * Checks that the dimensions are non-negative and that one time frame
     * of the volume fits in a single byte array.
     */
    private static void checkDimensions(int sizeX, int sizeY, int sizeZ, int sizeT,
            int bytesPerVoxel) throws IOException {
        if (sizeX < 0 || sizeY < 0 || sizeZ < 0 || sizeT < 0)
            throw new IOException("Invalid image dimensions");
        long n = bytesPerVoxel;
        n *= sizeX;
        if (n > Integer.MAX_VALUE) throw new IOException("Image dimensions too large");
        n *= sizeY;
        if (n > Integer.MAX_VALUE) throw new IOException("Image dimensions too large");
        n *= sizeZ;
        if (n > Integer.MAX_VALUE) throw new IOException("Image dimensions too large");
    }
    /**
     * @return type of voxel
     */
    public abstract int getType();
    /**
     * @return Voxel value in at the position (x,y,z,t)
     */
    public abstract double getVoxelAsDouble(int x, int y, int z, int t);
    /**
     * Sets a value of the voxel at the position (x,y,z,t)
     */
    public abstract void setVoxel(int x, int y, int z, int t, double v);
    /**
     * Compute the minimum and maximum values of the volume
     * @return Voxel[2]: minimum and maximum values
     */
    public abstract Voxel[] computeMinMax();
}
