/*
 * Plays the championship through the real MIDlet with GameDriver, each test in a class loader of
 * its own so the game's statics start over. One test drives all six tracks through the results,
 * name entry, standings and next-track screens up to the points table. The others check that a
 * pause saves the championship and keeps the pause out of the clocks, that loadRace reads that
 * save back, and how updateStandings orders the totals.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * FreshVm gives each test new statics, so RaceScene.scoreEntries and HighScoreStore's cached table
 * hold nothing from an earlier test.
 */
@RunWith(FreshVm.class)
public class ChampionshipTest {

    /**
     * Easy difficulty is chosen from the main menu first; the driver returns once screen 10 shows
     * the first track.
     */
    private static GameDriver startChampionship() {
        GameDriver game = GameDriver.start().toMenu().easy();
        game.startChampionship();
        return game;
    }

    @Test
    public void sixTracksInTurnWithResultsStandingsAndTheTable() {
        GameDriver game = startChampionship();
        RaceController race = game.canvas.gameState;
        for (int track = 0; track < 6; track++) {
            assertEquals(track, race.trackNo);
            // Taken before the race, so that the check after the results can add pointsByRank[rank
            // - 1] to it; rank counts from 1.
            int score = race.score;
            game.driveRace();
            int rank = race.track.car.rank;
            game.frame();
            assertEquals(0xFFFF00, game.pixel(40, 100));
            // Only the first track reaches name entry (screen 100). The name typed there, "BV", is
            // still the player's name on every later track.
            game.until(track == 0 ? 100 : 85, 40);
            if (track == 0) {
                game.typeName("BV");
            }
            assertEquals(85, game.canvas.screenState);
            assertEquals(score + RaceScene.pointsByRank[rank - 1], race.score);
            game.press(GameDriver.FIRE);
            assertEquals(90, game.canvas.screenState);
            assertEquals("BV", game.canvas.playerName);
            // The player's row stands below every higher total.
            for (int i = 0; i < 9; i++) {
                // Rows above leaderboardRow have more points than the player and none below do:
                // with totals 85, 75, 65, 55 and a score of 61, the row is 3.
                assertEquals(i < race.leaderboardRow, RaceScene.scoreEntries[i].points > race.score);
            }
            game.press(GameDriver.FIRE);
            if (track < 5) {
                assertEquals(75, game.canvas.screenState);
                game.until(10, 5);
            }
        }
        // Pressing on the sixth standings ends the championship at screen 2, with the player first
        // in the table and the saved game emptied.
        assertEquals(2, game.canvas.screenState);
        assertEquals("BV", HighScoreStore.getName(0));
        assertEquals(race.score, HighScoreStore.getScore(0));
        assertEquals("", SaveStore.load());
    }

    @Test
    public void pauseSavesTheChampionshipAndResumeLeavesThePauseOutOfTheClocks() throws Exception {
        GameDriver game = startChampionship();
        RaceController race = game.canvas.gameState;
        while (race.track.car.lapCount < 2) {
            game.drive();
        }
        game.letGo();
        RaceCar car = race.track.car;
        long x = car.position.x;
        long before = System.currentTimeMillis();
        // Lap time and racer time so far, measured just before the pause.
        long lapClock = before - race.lapStartTime - race.pauseTime;
        long racerClock = before - race.track.racers[0].raceTime;
        game.press(GameDriver.SOFT_LEFT);
        assertEquals(2, game.canvas.screenState);
        assertTrue(race.paused);
        // Track 0, the default name, the score and nine opponent totals, all still 0 mid-race.
        assertEquals("0#player@" + race.score + ",0,0,0,0,0,0,0,0,0,", SaveStore.load());
        long sleep = System.currentTimeMillis();
        Thread.sleep(500);
        sleep = System.currentTimeMillis() - sleep;
        game.press(GameDriver.DOWN);
        game.canvas.keyPressed(GameDriver.FIRE);
        long now = System.currentTimeMillis();
        assertEquals(10, game.canvas.screenState);
        assertEquals(car, race.track.car);
        assertEquals(x, car.position.x);
        // The pause began before the sleep and ended after it: the clocks ran at most the rest.
        assertTrue(now - race.lapStartTime - race.pauseTime - lapClock <= now - before - sleep);
        assertTrue(now - race.track.racers[0].raceTime - racerClock <= now - before - sleep);
    }

    @Test
    public void loadRaceReadsBackWhatThePauseSaved() {
        GameDriver game = startChampionship();
        RaceController race = game.canvas.gameState;
        for (int i = 0; i < 9; i++) {
            RaceScene.scoreEntries[i].points = 90 - i * 7;
        }
        race.score = 123;
        race.trackNo = 4;
        game.canvas.playerName = "ANN";
        game.press(GameDriver.SOFT_LEFT);
        for (int i = 0; i < 9; i++) {
            RaceScene.scoreEntries[i].points = 0;
        }
        race.loadRace(SaveStore.load());
        assertEquals(4, race.trackNo);
        assertEquals(123, race.score);
        assertEquals("ANN", game.canvas.playerName);
        // A loaded race goes on in mode 30 at screen 75, the screen between tracks.
        assertEquals(30, race.raceMode);
        assertEquals(75, game.canvas.screenState);
        for (int i = 0; i < 9; i++) {
            assertEquals(90 - i * 7, RaceScene.scoreEntries[i].points);
        }
    }

    @Test
    public void updateStandingsAddsTheRacePointsSortsTheTotalsAndPlacesThePlayer() {
        GameDriver game = startChampionship();
        RaceScene scene = game.canvas.gameState.track;
        String[] names = new String[9];
        for (int i = 0; i < 9; i++) {
            names[i] = RaceScene.scoreEntries[i].name;
            RaceScene.scoreEntries[i].points = i * 10;
            scene.standings[i].name = names[i];
            scene.standings[i].points = 5;
        }
        scene.standings[9] = new Racer(null, "BV");
        game.canvas.gameState.score = 61;
        scene.updateStandings();
        for (int i = 0; i < 9; i++) {
            assertEquals(names[8 - i], RaceScene.scoreEntries[i].name);
            // Each total is the old i * 10 plus the 5 race points, sorted best first: the entry
            // named names[8] had 80 and now leads with 85.
            assertEquals(85 - i * 10, RaceScene.scoreEntries[i].points);
        }
        // 85, 75 and 65 are above 61.
        assertEquals(3, game.canvas.gameState.leaderboardRow);
    }
}
