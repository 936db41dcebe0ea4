package unnamed;

/**
 * Holds references to three Points. Changing a Point in place changes every triangle that shares
 * it.
 */
public final class Triangle {
    
    /** Coordinates for the first vertex. */
    public Point vertex1;
    /** Coordinates for the second vertex. */
    public Point vertex2;
    /** Coordinates for the third vertex. */
    public Point vertex3;

    /**
     * Creates a triangle with preset coordinates.
     * 
     * @param vertex1 first vertex position.
     * @param vertex2 second vertex position.
     * @param vertex3 third vertex position.
     */
    public Triangle(Point vertex1, Point vertex2, Point vertex3) {
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        this.vertex3 = vertex3;
    }
}
