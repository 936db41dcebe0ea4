package unnamed;

/**
 * Mutable integer point whose public fields may be changed in place.
 */
public final class Point {
	
    /** X coordinate. */
    public int posX;
    /** Y coordinate. */
    public int posY;

    /**
     * Creates a point with preset coordinates.
     * 
     * @param posX x coordinate.
     * @param posY y coordinate.
     */
    public Point(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /**
     * Creates a point at origin (0,0).
     */
    public Point() {
        this.posX = 0;
        this.posY = 0;
    }

    /**
     * Checks whether the provided point has identical coordinates to this point.
     * 
     * @param point point to compare.
     * @return <code>true</code> when both points represent the same location.
     */
    public final boolean sameAs(Point point) {
        // Compares coordinates only, not identity. A null argument throws NullPointerException.
        if (this.posX == point.posX && this.posY == point.posY) {
            return true;
        } else {
            return false;
        }
    }
}
