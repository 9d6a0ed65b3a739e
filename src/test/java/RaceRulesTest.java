/*
 * Starts time trials, then moves the car, its opponents or their speeds by hand and checks the
 * race rules one frame at a time. Each test first reaches a running race through GameDriver and
 * then reads the car and the racers from the canvas game state. The rules checked are the road
 * edge, collisions, lap counting and segment membership, and the drawing of a wall that runs past
 * the screen border.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshVm.class)
public class RaceRulesTest {

    @Test
    public void theRoadEdgeHoldsTheCarAndSlowsIt() {
        GameDriver game = GameDriver.start().toMenu();
        game.startTimeTrial(0);
        RaceCar car = game.canvas.gameState.track.car;
        // Key codes 50 and 54 are the characters 2 and 6: accelerate, then steer toward the
        // positive offset.
        game.canvas.keyPressed(50);
        game.frames(30);
        game.canvas.keyPressed(54);
        // Frames run until the car is within edgeMargin of the road's half-width.
        while (car.offset < RaceCar.trackHalfWidth - RaceCar.edgeMargin) {
            game.frame();
        }
        long speed = car.speed;
        game.frames(5);
        // Five more frames at the edge must lower the speed and keep the offset within
        // trackHalfWidth.
        assertTrue(car.speed < speed);
        assertTrue(car.offset <= RaceCar.trackHalfWidth);
    }

    @Test
    public void hittingAnOpponentHalvesTheSpeedAndPushesItAside() {
        GameDriver game = GameDriver.start().toMenu();
        game.startTimeTrial(0);
        RaceCar car = game.canvas.gameState.track.car;
        Racer racer = game.canvas.gameState.track.racers[4];
        // Racer 4 is parked in the car's lane 6 units ahead, so that a car at speed 2 reaches it
        // in one frame.
        racer.speed = 0;
        racer.roadObject.sideOffset = car.offset;
        racer.roadObject.distance = FixedMath.fromInt(6);
        car.speed = FixedMath.fromInt(2);
        game.frame();
        // The hit halves the speed from 2 to 1 and moves the racer 0.35 toward the negative side.
        assertEquals(FixedMath.fromInt(1), car.speed);
        assertEquals(car.offset - FixedMath.parse("0.35"), racer.roadObject.sideOffset);
    }

    @Test
    public void opponentsStandInTheirSegmentAndCountLapsAsTheCarDoes() {
        GameDriver game = GameDriver.start().toMenu();
        game.startTimeTrial(1);
        Segment[] segments = game.canvas.gameState.track.segments;
        Racer racer = game.canvas.gameState.track.racers[0];
        racer.speed = FixedMath.fromInt(3);
        // One update at speed 3 sets up the racer's segment and lap state before the loop starts
        // comparing values.
        racer.update();
        // As if it had driven for five seconds already.
        racer.raceTime -= 5000;
        long finishTime = 0;
        while (racer.laps < 5) {
            int segment = racer.segmentIndex;
            int laps = racer.laps;
            racer.update();
            // A lap is counted only when the racer enters segment 1 from another segment.
            assertEquals(laps + (segment != 1 && racer.segmentIndex == 1 ? 1 : 0), racer.laps);
            // The lap bonus is 1 only while the racer is in segment 0 after at least one lap.
            assertEquals(racer.laps > 0 && racer.segmentIndex == 0 ? 1 : 0, racer.lapBonus);
            for (int i = 0; i < segments.length; i++) {
                int count = 0;
                // The racer's road object must be among the first 20 object slots of its own
                // segment and of no other segment.
                for (int j = 0; j < 20; j++) {
                    count += segments[i].objects[j] == racer.roadObject ? 1 : 0;
                }
                assertEquals(i == racer.segmentIndex ? 1 : 0, count);
            }
            if (racer.laps == 4 && finishTime == 0) {
                // The time is taken at lap 4, so it includes the 5000 ms subtracted above.
                finishTime = racer.finishTime;
                assertTrue(finishTime >= 5000);
            }
            // Further laps must leave the finish time unchanged.
            assertTrue(racer.laps < 4 || racer.finishTime == finishTime);
        }
    }

    @Test
    public void aWallRunningPastTheRightBorderIsDrawnUpToTheBorder() {
        GameDriver game = GameDriver.start().toMenu();
        game.startTimeTrial(0);
        RaceCar car = game.canvas.gameState.track.car;
        Segment segment = game.canvas.gameState.track.segments[6];
        // Turned round on the road, the car looks along the wall beside it: the wall's nearer
        // end lies past the right border and its farther end on the screen.
        car.position.set(segment.start);
        car.checkpoint = 7;
        // Adding 200 degrees to the road's own direction turns the car round and 20 degrees
        // further.
        car.angleIndex = (int) Math.round(Math.toDegrees(Math.atan2(segment.forward.y, segment.forward.x))) + 200;
        // The heading and the tangent are rebuilt from the new angle so that the frame works with
        // a consistent direction.
        car.heading.set(RaceController.cosDegrees(car.angleIndex), RaceController.sinDegrees(car.angleIndex));
        car.heading.toPerpendicular(car.tangent);
        game.frame();
        // The screen is mirrored: the right border of the road maths is the left column.
        assertTrue(game.hasColour(0xA00000, 0, 40, 1, 90));
    }
}
