import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshVm.class)
public class StartTest {

    @Test
    public void splashIntroAndPressOkLeadToTheMainMenu() {
        GameDriver game = GameDriver.start();
        assertEquals(-1, game.canvas.screenState);
        game.frame();
        // The splash stays while the assets load, one group a frame.
        assertEquals(-1, game.canvas.screenState);
        assertEquals(0x2828A0, game.pixel(88, 100));
        game.until(0, 30);
        assertTrue(game.canvas.loadStep >= 18);
        game.frame();
        assertEquals(0, game.canvas.screenState);
        // The intro: the logo, which the splash replaced by sp.png, on blue.
        assertEquals(0x4242FF, game.pixel(5, 5));
        assertEquals(0x1E781E, game.pixel(88, 110));
        game.until(1, 20);
        assertTrue(SoundPlayer.titleStarted);
        game.frame();
        assertEquals(0x1E3C8C, game.pixel(88, 200));
        game.press(GameDriver.FIRE);
        assertEquals(2, game.canvas.screenState);
        assertTrue(!SoundPlayer.titleStarted);
    }
}
