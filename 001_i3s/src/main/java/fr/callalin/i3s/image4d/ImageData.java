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
        // An unknown voxel type returns null rather than throwing.
        switch (voxelType) {
            case Image4D.BYTE: return new ByteData(sizeX, sizeY, sizeZ, sizeT);
            case Image4D.SHORT: return new ShortData(sizeX, sizeY, sizeZ, sizeT);
            case Image4D.INT: return new IntData(sizeX, sizeY, sizeZ, sizeT);
            case Image4D.LONG: return new LongData(sizeX, sizeY, sizeZ, sizeT);
            case Image4D.FLOAT: return new FloatData(sizeX, sizeY, sizeZ, sizeT);
            case Image4D.DOUBLE: return new DoubleData(sizeX, sizeY, sizeZ, sizeT);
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
        // The size check runs only for the sizes 0 to 3 listed above, where 1 << pixelSize gives
        // 1, 2, 4 or 8 bytes per voxel; any other size returns null below without it.
        if (pixelSize >= Image4D.FILE_ONE_BYTE && pixelSize <= Image4D.FILE_EIGHT_BYTES)
            checkDimensions(sizeX, sizeY, sizeZ, sizeT, 1 << pixelSize);
        switch(kind)
        {
        case Image4D.FILE_SIGNED_FIXED:
            switch(pixelSize) {
                case Image4D.FILE_ONE_BYTE: return new ByteData(sizeX, sizeY, sizeZ, sizeT, in);
                // The readers take a big-endian flag, so the file's little-endian flag is negated
                // on every multi-byte branch.
                case Image4D.FILE_TWO_BYTES: return new ShortData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case Image4D.FILE_FOUR_BYTES: return new IntData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case Image4D.FILE_EIGHT_BYTES: return new LongData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                default: return null;
            }
        case Image4D.FILE_UNSIGNED_FIXED:
            switch(pixelSize) {
                case Image4D.FILE_ONE_BYTE: return new UnsignedByteData(sizeX, sizeY, sizeZ, sizeT, in);
                case Image4D.FILE_TWO_BYTES: return new UnsignedShortData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case Image4D.FILE_FOUR_BYTES: return new UnsignedIntData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case Image4D.FILE_EIGHT_BYTES: return new UnsignedLongData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                default: return null;
            }
        // Floating point is read only from four or eight bytes; a two-byte float gives null.
        case Image4D.FILE_FLOAT:
            switch(pixelSize) {
                case Image4D.FILE_FOUR_BYTES: return new FloatData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                case Image4D.FILE_EIGHT_BYTES: return new DoubleData(sizeX, sizeY, sizeZ, sizeT, in, !isLittleEndian);
                default: return null;
            }
        // An unknown kind gives null, so callers must test the result.
        default: return null;
        }
    }
    /**
     * Checks that the dimensions are non-negative and that one time frame
     * of the volume fits in a single byte array.
     */
    private static void checkDimensions(int sizeX, int sizeY, int sizeZ, int sizeT,
            int bytesPerVoxel) throws IOException {
        // Negative sizes are rejected here as an IOException instead of failing later at array
        // allocation.
        if (sizeX < 0 || sizeY < 0 || sizeZ < 0 || sizeT < 0)
            throw new IOException("Invalid image dimensions");
        // The product is kept in a long and tested after each factor, so no intermediate can wrap.
        // For example 4 bytes × 1024 × 1024 × 512 = 2147483648 is rejected. sizeT is left out
        // because the readers buffer one frame at a time.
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
