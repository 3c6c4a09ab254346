/*
 * Immutable width and height pair with value equality, so two sizes with the same dimensions
 * compare equal and hash alike.
 */
package com.talmerex.camerarecorder_v2;

/**
 *  相机预览锁输出的宽高
 */

public final class ArcSize {
    private final int mWidth;
    private final int mHeight;
    /**
     * Constructor
     *
     * @param width Width
     * @param height Height
     */
    public ArcSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
    /**
     * Returns the Width.
     *
     * @return Width
     */
    public int getWidth() {
        return mWidth;
    }
    /**
     * Returns the Height.
     *
     * @return Height
     */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }

        if (this == object) {
            return true;
        }

        // Any ArcSize with matching width and height counts as equal, whether or not it is the
        // same object.
        if (object instanceof ArcSize) {
            final ArcSize other = (ArcSize) object;
            return mWidth == other.mWidth && mHeight == other.mHeight;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines both sides so that equal sizes share a hash; for example, 1280x720 gives
        // 1280*31+720 = 40400.
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        // Prints the width, then an x, then the height, such as 1280x720.
        return mWidth + "x" + mHeight;
    }
}
