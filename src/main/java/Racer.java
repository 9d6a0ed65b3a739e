/**
 * One opponent. It drives along the road at a steady speed, standing in its segment's objects as
 * roadObject, which is how it is drawn and hit. Laps count as RaceCar counts them: a lap begins on
 * entering segment 1.
 */
final class Racer {

    /** The scene and controller of the race being built or run, set by RaceScene. */
    static RaceScene scene;

    static RaceController controller;

    String name;

    RoadObject roadObject = new RoadObject();

    int segmentIndex;

    long speed;

    /** The distance driven. */
    long progress;

    int laps;

    /** 1 while in segment 0 after the first lap began, like RaceCar.finishLap. */
    int lapBonus;

    boolean finished;

    /** When it set off, in ms; RaceController.adjustTimers moves it on by each pause. */
    long raceTime;

    /** Race time when the current lap began, and the last lap's time, in ms. */
    long lastTime;

    long lapTime;

    /** Race time in ms, set when laps first passes LAP_COUNT. */
    long finishTime;

    int points;

    int score;

    Racer(SpriteSet sprite, String name) {
        this.name = name;
        roadObject.sprite = sprite;
        roadObject.solid = true;
    }

    /**
     * Places the racer sideOffset across the road and distance along segment segmentIndex.
     */
    void setState(int segmentIndex, long sideOffset, long distance, long speed) {
        this.segmentIndex = segmentIndex;
        roadObject.sideOffset = sideOffset;
        roadObject.distance = distance;
        this.speed = speed;
        enter(scene.segments[segmentIndex]);
    }

    /**
     * Drives one frame. The race clock starts with the first frame after the start lights.
     */
    void update() {
        if (raceTime == 0 && controller.countdown <= 2) {
            raceTime = System.currentTimeMillis();
        }
        long now = raceTime == 0 ? 0 : System.currentTimeMillis() - raceTime;
        Segment[] segments = scene.segments;
        roadObject.distance += speed;
        progress += speed;
        while (roadObject.distance > segments[segmentIndex].length) {
            roadObject.distance -= segments[segmentIndex].length;
            RoadObject[] objects = segments[segmentIndex].objects;
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] == roadObject) {
                    objects[i] = null;
                }
            }
            segmentIndex = (segmentIndex + 1) % segments.length;
            enter(segments[segmentIndex]);
            if (segmentIndex == 1) {
                laps++;
                lapTime = now - lastTime;
                lastTime = now;
                if (laps == RaceController.LAP_COUNT + 1) {
                    finishTime = now;
                }
            }
        }
        lapBonus = laps > 0 && segmentIndex == 0 ? 1 : 0;
    }

    private void enter(Segment segment) {
        for (int i = 0; i < segment.objects.length; i++) {
            if (segment.objects[i] == null) {
                segment.objects[i] = roadObject;
                return;
            }
        }
    }
}
