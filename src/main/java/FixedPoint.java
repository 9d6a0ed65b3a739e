/**
 * A 2-D vector of fixed-point coordinates (see FixedMath).
 */
final class FixedPoint {

    long x;

    long y;

    void set(FixedPoint point) {
        x = point.x;
        y = point.y;
    }

    void set(long newX, long newY) {
        x = newX;
        y = newY;
    }

    /**
     * Moves this point by vector * scale.
     */
    void setOffset(FixedPoint vector, long scale) {
        x += FixedMath.multiply(vector.x, scale);
        y += FixedMath.multiply(vector.y, scale);
    }

    /**
     * Sets this point to a - b. Either argument may be this point itself.
     */
    void setOffset(FixedPoint a, FixedPoint b) {
        x = a.x - b.x;
        y = a.y - b.y;
    }

    long dot(FixedPoint point) {
        return FixedMath.multiply(x, point.x) + FixedMath.multiply(y, point.y);
    }

    /**
     * Scales this vector to length 1. The raw squares keep twice the fractional bits, so their
     * integer square root is the length in fixed point.
     */
    void normalize() {
        long square = x * x + y * y;
        long length = square;
        if (length > 0) {
            long next = (length + 1) >> 1;
            while (next < length) {
                length = next;
                next = (length + square / length) >> 1;
            }
            x = FixedMath.divide(x, length);
            y = FixedMath.divide(y, length);
        }
    }

    /**
     * Writes this vector turned a quarter clockwise, (y, -x), into out.
     */
    void toPerpendicular(FixedPoint out) {
        out.x = y;
        out.y = -x;
    }
}
