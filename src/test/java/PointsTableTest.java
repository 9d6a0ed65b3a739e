/*
 * Checks the stored high-score list: how the points table screen draws and scrolls it, and how
 * HighScoreStore orders, ties and trims entries. The scores are added straight through
 * HighScoreStore and are then read back through the screen or through its getters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshVm.class)
public class PointsTableTest {

    @Test
    public void showsTheStoredScoresBestFirstScrollsAndReturns() {
        GameDriver game = GameDriver.start().toMenu();
        HighScoreStore.add(120, "ANN");
        HighScoreStore.add(300, "BOB");
        HighScoreStore.add(50, "CY");
        game.press(GameDriver.DOWN, 2);
        game.press(GameDriver.FIRE);
        // Row 2 of the menu opens the points table, state 5.
        assertEquals(5, game.canvas.screenState);
        for (int row = 0; row < 7; row++) {
            // Only the three stored entries draw in yellow; rows 3 to 6, 16 px apart from y 58,
            // draw none.
            assertEquals(row < 3, game.hasColour(0xFFFD00, 15, 58 + row * 16, 150, 12));
        }
        game.press(GameDriver.DOWN, 12);
        // Twelve DOWN presses stop at -80, five rows of 16 px.
        assertEquals(-80, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.UP, 12);
        assertEquals(0, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
    }

    @Test
    public void keepsTenScoresBestFirstAndDropsTheLowest() {
        GameDriver.start();
        int[] scores = { 40, 90, 10, 70, 20, 100, 30, 60, 80, 50, 5 };
        for (int i = 0; i < scores.length; i++) {
            HighScoreStore.add(scores[i], "P" + scores[i]);
        }
        // Eleven scores plus this one make twelve, so the two lowest, 10 and 5, are dropped.
        HighScoreStore.add(100, "LATER");
        // The ten kept entries can still be read after reset().
        HighScoreStore.reset();
        int[] expected = { 100, 100, 90, 80, 70, 60, 50, 40, 30, 20 };
        for (int i = 0; i < 10; i++) {
            assertEquals(expected[i], HighScoreStore.getScore(i));
        }
        assertEquals("P100", HighScoreStore.getName(0));
        // LATER ties with the earlier 100 and ranks below it, so on a tie the first entry added
        // stays ahead.
        assertEquals("LATER", HighScoreStore.getName(1));
        assertEquals("P20", HighScoreStore.getName(9));
    }
}
