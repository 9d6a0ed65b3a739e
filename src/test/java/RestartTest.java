/*
 * Runs a championship in three stages, each in a new VM started by FreshVm.restart, and checks
 * what the stored files carry between them. All three stages name the same "restart" files; only
 * the first passes true, and the later stages pass false and read what the earlier ones left. The
 * first stage finishes a race, saves and exits. The second resumes the saved championship, and the
 * third finds the save emptied.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(FreshVm.class)
public class RestartTest {

    @Test
    public void aSavedChampionshipAndThePointsTableOutliveARestart() throws Throwable {
        // easy() selects the easy difficulty before the championship starts.
        GameDriver game = GameDriver.startWithFiles("restart", true).toMenu().easy();
        game.startChampionship();
        game.driveRace();
        // State 100 is name entry after the race.
        game.until(100, 40);
        game.typeName("BV");
        game.press(GameDriver.FIRE);
        game.press(GameDriver.FIRE);
        game.until(10, 5);
        game.frames(40);
        // SOFT_LEFT saves, and the saved text starts with 1#, the name and the score.
        game.press(GameDriver.SOFT_LEFT);
        assertTrue(SaveStore.load().startsWith("1#BV@" + game.canvas.gameState.score + ","));
        // UP, FIRE, FIRE exits through the confirmation, as in the menu exit test, so the next
        // stage starts after a real exit.
        game.press(GameDriver.UP);
        game.press(GameDriver.FIRE);
        game.press(GameDriver.FIRE);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        FreshVm.restart(RestartTest.class, "resumeTheSavedChampionship");
    }

    public static void resumeTheSavedChampionship() throws Throwable {
        GameDriver game = GameDriver.startWithFiles("restart", false).toMenu();
        // The menu has a seventh row: 继续游戏 stands under 新游戏.
        assertTrue(game.drawnOn(0x000000, 20, 161, 100, 14));
        // The points table kept the score of the first track.
        game.press(GameDriver.DOWN, 3);
        game.press(GameDriver.FIRE);
        assertEquals(5, game.canvas.screenState);
        assertEquals("BV", HighScoreStore.getName(0));
        int score = HighScoreStore.getScore(0);
        assertTrue(game.hasColour(0xFFFD00, 15, 58, 150, 12));
        game.press(GameDriver.FIRE);
        // Row 1 is now Continue, which loads the saved championship: state 75, track 1, race mode
        // 30.
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        RaceController race = game.canvas.gameState;
        assertEquals(75, game.canvas.screenState);
        assertEquals(1, race.trackNo);
        assertEquals(30, race.raceMode);
        assertEquals("BV", game.canvas.playerName);
        assertEquals(score, race.score);
        // The opponents hold the points of the ranks the player did not take.
        int total = race.score;
        // Nine opponents' points plus the player's score must total 307.
        for (int i = 0; i < 9; i++) {
            total += RaceScene.scoreEntries[i].points;
        }
        assertEquals(307, total);
        // After the race scene loads it is still track 1, so continuing did not move to another
        // track.
        game.until(10, 5);
        assertEquals(1, race.trackNo);
        FreshVm.restart(RestartTest.class, "resumeTheEmptiedSave");
    }

    public static void resumeTheEmptiedSave() {
        GameDriver game = GameDriver.startWithFiles("restart", false).toMenu();
        // The save reads back as empty, yet the Continue row is still drawn.
        assertEquals("", SaveStore.load());
        // The menu has a seventh row: 继续游戏 stands under 新游戏.
        assertTrue(game.drawnOn(0x000000, 20, 161, 100, 14));
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        // Continue with an empty save opens state 150, and FIRE returns to the menu.
        assertEquals(150, game.canvas.screenState);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
    }
}
