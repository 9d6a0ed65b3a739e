/**
 * One piece of track, from start to the next segment's start. The static bounds span the starts of
 * every segment built since readTrackFile last reset them.
 */
final class Segment {

    static long minX;

    static long maxX;

    static long minY;

    static long maxY;

    FixedPoint start = new FixedPoint();

    /** Unit vector along the road. */
    FixedPoint forward = new FixedPoint();

    /** Unit vector across the road, (forward.y, -forward.x). */
    FixedPoint side = new FixedPoint();

    long halfWidth = RaceCar.trackHalfWidth;

    /** The road's full width. */
    long width = halfWidth << 1;

    /** Distance from this segment's start to the next one's. */
    long length;

    RoadObject[] objects = new RoadObject[20];

    /**
     * The three points are copied, so the caller may refill them for the next segment.
     */
    Segment(FixedPoint start, FixedPoint forward, FixedPoint side, long length) {
        this.start.set(start);
        this.forward.set(forward);
        this.side.set(side);
        this.length = length;
        minX = Math.min(minX, start.x);
        maxX = Math.max(maxX, start.x);
        minY = Math.min(minY, start.y);
        maxY = Math.max(maxY, start.y);
    }
}
