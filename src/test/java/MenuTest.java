/*
 * Walks the main menu through GameDriver key presses on a fresh VM and checks the screen state
 * codes, renderer fields and drawn colours of each subscreen. The main menu is state 2 with six
 * rows; leaving any subscreen returns there with the selection reset to row 0. Settings are the
 * one subscreen whose changes reach later game state: the chosen difficulty sets the canvas drag
 * and steer values and the opponents' speeds in a race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

@RunWith(FreshVm.class)
public class MenuTest {

    @Test
    public void upAndDownWrapAndEachRowOpensItsScreen() {
        GameDriver game = GameDriver.start().toMenu();
        // UP on row 0 wraps to the last row, 5, so the menu has six rows.
        game.press(GameDriver.UP);
        assertEquals(5, game.canvas.menuRenderer.selectedIndex);
        game.press(GameDriver.DOWN);
        assertEquals(0, game.canvas.menuRenderer.selectedIndex);
        // The state each row opens: 31 race mode, 3 help, 5 points table, 15 settings, 4 about,
        // 700 exit confirmation.
        int[] screens = { 31, 3, 5, 15, 4, 700 };
        for (int row = 0; row < screens.length; row++) {
            // The selection is back at 0 after every return, so pressing DOWN row times from there
            // reaches the row under test.
            game.press(GameDriver.DOWN, row);
            game.press(GameDriver.FIRE);
            assertEquals(screens[row], game.canvas.screenState);
            // OK goes back, but in the race-mode menu and in settings their last row does.
            if (row == 0 || row == 3) {
                game.press(GameDriver.DOWN, 2);
            } else if (row == 5) {
                game.press(GameDriver.DOWN);
            }
            game.press(GameDriver.FIRE);
            assertEquals(2, game.canvas.screenState);
            assertEquals(0, game.canvas.menuRenderer.selectedIndex);
        }
    }

    @Test
    public void helpShowsItsLinesAndScrollsWithinItsLimits() {
        GameDriver game = GameDriver.start().toMenu();
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        // Row 1 opens help, and its first text line is the heading.
        assertEquals("==游戏描述==", game.canvas.menuRenderer.infoLines[0]);
        assertTrue(game.hasColour(0xFFFDE8, 10, 59, 150, 16));
        game.press(GameDriver.UP);
        // UP at the top leaves the offset at 0.
        assertEquals(0, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.DOWN, 40);
        // 20 lines with 5 visible at 16 px each give a lowest offset of -(20 - 5) * 16 = -240; 40
        // presses are enough to reach and stay at it.
        assertEquals(-(20 - 5) * 16, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.UP);
        // One UP press moves the text back by only 8 px, giving -232.
        assertEquals(-(20 - 5) * 16 + 8, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
        // Leaving help clears the lines and the offset, so the next screen starts at the top.
        assertNull(game.canvas.menuRenderer.infoLines);
        assertEquals(0, game.canvas.menuRenderer.scrollOffset);
    }

    @Test
    public void aboutShowsTheNameAndVersionOfTheManifest() {
        GameDriver game = GameDriver.start().toMenu();
        game.press(GameDriver.DOWN, 4);
        game.press(GameDriver.FIRE);
        assertEquals(4, game.canvas.screenState);
        // Label 1 holds the name and label 2 the version read from the manifest.
        assertEquals("Rally", game.canvas.menuRenderer.optionLabels[1]);
        assertEquals("版本号: V1.0.0", game.canvas.menuRenderer.optionLabels[2]);
        assertTrue(game.hasColour(0xFFFDE8, 10, 59 + 19, 150, 16));
        game.press(GameDriver.DOWN, 20);
        // With 10 lines and 4 visible the lowest offset is -(10 - 4) * 16 = -96.
        assertEquals(-(10 - 4) * 16, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.UP, 20);
        assertEquals(0, game.canvas.menuRenderer.scrollOffset);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
    }

    @Test
    public void settingsChangeSoundAndTheDifficultyARaceUses() {
        GameDriver game = GameDriver.start().toMenu();
        game.press(GameDriver.DOWN, 3);
        game.press(GameDriver.FIRE);
        assertEquals(15, game.canvas.screenState);
        // The first start writes the default settings and uses them.
        assertEquals("难度 简单", game.canvas.settingsItems[2]);
        // FIRE on row 0 opens the sound choice, state 17; its second row switches sound off.
        game.press(GameDriver.FIRE);
        assertEquals(17, game.canvas.screenState);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        assertEquals(15, game.canvas.screenState);
        assertEquals("声音 关", game.canvas.settingsItems[1]);
        assertTrue(!game.canvas.gameState.soundOn);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        // Row 1 opens the difficulty choice, state 16, where UP followed by FIRE picks hard.
        assertEquals(16, game.canvas.screenState);
        game.press(GameDriver.UP);
        game.press(GameDriver.FIRE);
        assertEquals("难度 困难", game.canvas.settingsItems[2]);
        // Choosing hard also sets the drag and steer values on the canvas, not only the label.
        assertEquals(FixedMath.parse("0.054"), game.canvas.difficultyDrag);
        assertEquals(FixedMath.parse("0.45"), game.canvas.difficultySteer);
        game.press(GameDriver.DOWN, 2);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);

        // The opponents of a race drive at the hard acceleration plus up to 0.30.
        game.startTimeTrial(0);
        // Each of the nine opponents must lie between 1.8 and 1.8 + 0.30 = 2.1.
        for (int i = 0; i < 9; i++) {
            long speed = game.canvas.gameState.track.racers[i].speed;
            assertTrue(speed >= FixedMath.parse("1.8") && speed <= FixedMath.parse("2.1"));
        }
    }

    @Test
    public void exitAsksFirstAndYesEndsTheMidlet() {
        GameDriver game = GameDriver.start().toMenu();
        game.press(GameDriver.UP);
        game.press(GameDriver.FIRE);
        // UP from row 0 wraps to row 5, which opens the exit confirmation.
        assertEquals(700, game.canvas.screenState);
        game.press(GameDriver.DOWN);
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
        // Its second row goes back to the menu and leaves the MIDlet running.
        assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
        game.press(GameDriver.UP);
        game.press(GameDriver.FIRE);
        // The first FIRE opens the confirmation again, and the second, on its first row, ends the
        // MIDlet.
        game.press(GameDriver.FIRE);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
