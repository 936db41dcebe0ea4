package unnamed;

public final class GeometryUtil {

    /**
     * True when p lies on the closed segment from a to b, endpoints included. A zero-length
     * segment contains nothing, not even p equal to a.
     */
    private static boolean pointOnSegment(Point a, Point b, Point p) {
        if (a.sameAs(b)) {
            return false;
        }
        if (p.sameAs(a) || p.sameAs(b)) {
            return true;
        }
        // A nonzero cross product means p is off the line through a and b. It is taken in long,
        // since the scaled points of intersectsTriangle overflow an int product.
        if ((long) (b.posY - a.posY) * (p.posX - a.posX) + (long) (a.posX - b.posX) * (p.posY - a.posY) != 0) {
            return false;
        }
        // The points are collinear here, so bounding-box checks on both axes decide whether p lies
        // between a and b, whatever order a and b come in.
        boolean inX = false;
        boolean inY = false;
        if (a.posX <= b.posX) {
            if (p.posX >= a.posX && p.posX <= b.posX) {
                inX = true;
            }
        } else if (p.posX >= b.posX && p.posX <= a.posX) {
            inX = true;
        }
        if (a.posY <= b.posY) {
            if (p.posY >= a.posY && p.posY <= b.posY) {
                inY = true;
            }
        } else if (p.posY >= b.posY && p.posY <= a.posY) {
            inY = true;
        }
        if (inX && inY) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the given point lies inside the supplied triangle or on its border.
     * 
     * @param triangle
     *            the triangle to test against.
     * @param point
     *            candidate coordinates.
     * @param scaleInvariant
     *            not used.
     * @return <code>true</code> when the point lies inside the triangle or on one of its edges;
     *         <code>false</code> for a triangle whose vertices coincide or are collinear.
     */
    public static boolean intersectsTriangle(Triangle triangle, Point point, boolean scaleInvariant) {
        Point crossing = new Point();
        // A degenerate triangle contains no point.
        if (triangle.vertex1.sameAs(triangle.vertex2) || triangle.vertex2.sameAs(triangle.vertex3)
                || triangle.vertex3.sameAs(triangle.vertex1)
                || (triangle.vertex2.posY - triangle.vertex1.posY) * (triangle.vertex3.posX - triangle.vertex1.posX)
                        + (triangle.vertex1.posX - triangle.vertex2.posX) * (triangle.vertex3.posY - triangle.vertex1.posY) == 0) {
            return false;
        }

        if (pointOnSegment(triangle.vertex1, triangle.vertex2, point)) {
            return true;
        }
        if (pointOnSegment(triangle.vertex2, triangle.vertex3, point)) {
            return true;
        }
        if (pointOnSegment(triangle.vertex3, triangle.vertex1, point)) {
            return true;
        }
        if (triangle.vertex1.sameAs(point)) {
            return true;
        }
        if (triangle.vertex2.sameAs(point)) {
            return true;
        }
        if (triangle.vertex3.sameAs(point)) {
            return true;
        }

        // Example: vertex1 (0,0), vertex2 (4,0), vertex3 (0,4), point (1,1) gives pointCross 4,
        // edgeCross 0 and denominator 12. The crossing becomes (16,0), which is (4/3,0) unscaled.
        int pointCross = point.posX * triangle.vertex3.posY - triangle.vertex3.posX * point.posY;
        int edgeCross = triangle.vertex1.posX * triangle.vertex2.posY - triangle.vertex2.posX * triangle.vertex1.posY;
        int denominator = (triangle.vertex2.posY - triangle.vertex1.posY) * (point.posX - triangle.vertex3.posX)
                - (point.posY - triangle.vertex3.posY) * (triangle.vertex2.posX - triangle.vertex1.posX);
        // A zero denominator means the two lines are parallel, so there is no crossing.
        if (denominator == 0) {
            return false;
        }
        // Intersection of the line through vertex1 and vertex2 with the line through vertex3 and the
        // point, in coordinates multiplied by the denominator.
        crossing.posX = (triangle.vertex2.posX - triangle.vertex1.posX) * pointCross + (point.posX - triangle.vertex3.posX) * edgeCross;
        crossing.posY = (triangle.vertex2.posY - triangle.vertex1.posY) * pointCross + (point.posY - triangle.vertex3.posY) * edgeCross;
        // The point is inside when the line from vertex3 through it meets edge vertex1 to vertex2
        // with the point between vertex3 and that crossing. Scaling by the denominator keeps this
        // in integers. A negative denominator mirrors every scaled point alike, which the
        // order-free segment test accepts.
        if (pointOnSegment(new Point(triangle.vertex1.posX * denominator, triangle.vertex1.posY * denominator),
                new Point(triangle.vertex2.posX * denominator, triangle.vertex2.posY * denominator), crossing)
                && pointOnSegment(new Point(triangle.vertex3.posX * denominator, triangle.vertex3.posY * denominator),
                        crossing, new Point(point.posX * denominator, point.posY * denominator))) {
            return true;
        } else {
            return false;
        }
    }
}
