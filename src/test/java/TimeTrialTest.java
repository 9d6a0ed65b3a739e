/*
 * Goes from the main menu into a time trial and checks the track choice, the start lights, driving
 * keys, and a whole three-lap race through name entry to the results. Races are started through
 * GameDriver, and the car and racers are then read from the canvas game state. The name-entry part
 * presses keys on the same ten-by-three letter grid that MenuSelectorTest drives directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshVm.class)
public class TimeTrialTest {

    /**
     * Map background colour on the track choice screen.
     */
    private static final int MAP_GREEN = 0x286428;
    /**
     * Colour checked on the first frame after the race ends.
     */
    private static final int YELLOW = 0xFFFF00;

    @Test
    public void trackChoiceBrowsesAllSixTracksBothWaysAndLoadsTheChosenOne() {
        GameDriver game = GameDriver.start().toMenu();
        // Row 0 opens the race mode menu, and its row 0 opens the track choice, state 36.
        game.press(GameDriver.FIRE);
        game.press(GameDriver.FIRE);
        assertEquals(36, game.canvas.screenState);
        for (int i = 1; i <= 6; i++) {
            game.press(GameDriver.RIGHT);
            // RIGHT counts tracks 1 to 5 and then wraps to 0 on the sixth press.
            assertEquals(i % 6, game.canvas.gameState.trackNo);
            assertEquals(i % 6, game.canvas.menuRenderer.selectedIndex);
            assertEquals(MAP_GREEN, game.pixel(88, 60));
            assertTrue(game.hasColour(0xFFFFFF, 40, 110, 100, 60));
        }
        // LEFT from track 0 wraps to 5, and three more presses reach 2.
        game.press(GameDriver.LEFT);
        assertEquals(5, game.canvas.gameState.trackNo);
        game.press(GameDriver.LEFT, 3);
        assertEquals(2, game.canvas.gameState.trackNo);
        game.press(GameDriver.FIRE);
        assertEquals(75, game.canvas.screenState);
        // Race mode 20 is the time trial, against 30 for a championship.
        assertEquals(20, game.canvas.gameState.raceMode);
        assertEquals(0xFFCC33, game.pixel(22, 120));
        game.until(10, 5);
        // Track 2 loads 56 segments, and the car starts at angle 0.
        assertEquals(56, game.canvas.gameState.track.segments.length);
        assertEquals(0, game.canvas.gameState.track.car.angleIndex);
    }

    @Test
    public void fiveLightsCountDownBeforeTheCarMoves() {
        GameDriver game = GameDriver.start().toMenu();
        game.press(GameDriver.FIRE);
        game.press(GameDriver.FIRE);
        game.press(GameDriver.FIRE);
        game.until(10, 10);
        RaceCar car = game.canvas.gameState.track.car;
        long start = car.position.x;
        // Accelerating is held through the countdown to show that the car cannot move early.
        game.canvas.keyPressed(50);
        int greens = 0;
        while (game.canvas.gameState.countdown > 2) {
            int countdown = game.canvas.gameState.countdown;
            game.frame();
            // From countdown 20 down to 3 the number of green lights, drawn 10 px apart from x 73,
            // never drops.
            if (countdown <= 20 && countdown > 2) {
                int lit = 0;
                for (int light = 0; light < 5; light++) {
                    lit += game.pixel(73 + light * 10, 35) == 0x00FF00 ? 1 : 0;
                }
                assertTrue(lit >= greens);
                greens = lit;
            }
            assertEquals(start, car.position.x);
        }
        // All five lights are green once the countdown reaches 2.
        assertEquals(5, greens);
        game.frame();
        // The first frame after that moves the car.
        assertTrue(car.position.x > start);
    }

    @Test
    public void twoAcceleratesEightBrakesAndFourAndSixSteerWithTheHorizon() {
        GameDriver game = GameDriver.start().toMenu();
        game.startTimeTrial(0);
        RaceCar car = game.canvas.gameState.track.car;
        long speed = car.speed;
        game.canvas.keyPressed(50);
        game.frames(20);
        game.canvas.keyReleased(50);
        // Twenty frames of accelerating must add more than 0.5 to the speed.
        assertTrue(car.speed > speed + FixedMath.parse("0.5"));
        speed = car.speed;
        game.canvas.keyPressed(56);
        game.frame();
        assertTrue(car.speed < speed);
        game.canvas.keyReleased(56);
        int angle = car.angleIndex;
        int horizon = RaceScene.scrollX;
        // Key 52, the character 4, raises the angle index, and key 54 lowers it; both move the
        // horizon scroll.
        game.canvas.keyPressed(52);
        game.frames(3);
        game.canvas.keyReleased(52);
        assertTrue(car.angleIndex > angle);
        assertTrue(RaceScene.scrollX != horizon);
        angle = car.angleIndex;
        horizon = RaceScene.scrollX;
        game.canvas.keyPressed(54);
        game.frames(3);
        game.canvas.keyReleased(54);
        assertTrue(car.angleIndex < angle);
        assertTrue(RaceScene.scrollX != horizon);
    }

    @Test
    public void threeTimedLapsEndWithNameEntryAndTheResults() {
        GameDriver game = GameDriver.start().toMenu().easy();
        game.startTimeTrial(1);
        RaceCar car = game.canvas.gameState.track.car;
        Racer[] racers = game.canvas.gameState.track.racers;
        // The opponents' speeds are random; the one furthest ahead crawls, so the car passes it.
        racers[8].speed = FixedMath.parse("0.3");
        int bestRank = 10;
        int worstRank = 0;
        boolean opponentsDrawn = false;
        boolean lapBoxShown = false;
        while (!game.canvas.gameState.trialFinished) {
            int laps = car.lapCount;
            game.drive();
            bestRank = Math.min(bestRank, car.rank);
            worstRank = Math.max(worstRank, car.rank);
            opponentsDrawn |= game.hasColour(0xC80000, 0, 40, 176, 99) || game.hasColour(0xF0F0F0, 0, 40, 176, 99);
            // The lap box is checked one frame after each lap change, except the first change from
            // 0.
            if (car.lapCount > laps && laps > 0) {
                game.frame();
                lapBoxShown |= game.pixel(166, 125) == 0;
            }
            assertTrue(game.canvas.screenState == 10);
            // Speed, lap and rank in red, the time in black.
            assertTrue(game.hasColour(0xFF0000, 5, 1, 60, 30) && game.hasColour(0xFF0000, 130, 1, 40, 15));
            assertTrue(game.hasColour(0x000000, 8, 35, 60, 10));
        }
        game.letGo();
        assertTrue(opponentsDrawn && lapBoxShown);
        assertTrue("passed and was passed", bestRank < worstRank);
        // Three timed laps end with lapCount at 4, because the first crossing already counts 1.
        assertEquals(4, car.lapCount);
        // Racer 0 has also finished at least three laps by then.
        assertTrue(racers[0].laps >= 3);
        game.frame();
        assertEquals(YELLOW, game.pixel(45, 100));
        game.until(100, 40);
        // B, then L below it, then V over the top edge; left over the edge to delete, then done.
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        game.press(GameDriver.UP, 2);
        game.press(GameDriver.FIRE);
        assertEquals("BLV", MenuSelector.name);
        // Three LEFT presses from column 1 wrap through 0 and 9 to column 8, which deletes the
        // last letter.
        game.press(GameDriver.LEFT, 3);
        game.press(GameDriver.FIRE);
        assertEquals("BL", MenuSelector.name);
        assertEquals(100, game.canvas.screenState);
        // Column 9 finishes entry and opens the results, state 80.
        game.press(GameDriver.RIGHT);
        game.press(GameDriver.FIRE);
        assertEquals(80, game.canvas.screenState);
        assertEquals("BL", car.playerName);
        Racer[] standings = game.canvas.gameState.track.standings;
        assertTrue(game.hasColour(0xFFFD00, 10, 57, 150, 113));
        // The car's finish time sits at its rank in the standings, and every entry after it is no
        // faster.
        assertEquals(car.totalTime, standings[car.rank - 1].finishTime);
        for (int i = car.rank; i < 10; i++) {
            assertTrue(standings[i].finishTime >= car.totalTime);
        }
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
    }
}
