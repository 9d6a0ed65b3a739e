/**
 * A thing standing in a segment's objects, placed from the segment's start.
 */
final class RoadObject {

    /** Offset across the road from its centre line. */
    long sideOffset;

    /** Distance along the road from the segment's start. */
    long distance;

    long depth;

    boolean solid;

    /** Screen position of the last frame it was drawn in. */
    FixedPoint point = new FixedPoint();

    SpriteSet sprite;
}
