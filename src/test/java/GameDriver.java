import java.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and plays it frame by frame: the
 * MIDlet's own frame loop is paused, and each frame is RallyCanvas.paint on a 176x220 screen.
 */
final class GameDriver {

    static final int FIRE = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SOFT_LEFT = -6;

    final Rally midlet;
    final RallyCanvas canvas;
    final Image screen;

    private GameDriver(String rms, String id) {
        Headless.main(new String[] { "--rms", rms, "--id", id, "--appclassloader", "system", "--propertiesjad",
                "target/classes/META-INF/MANIFEST.MF", "Rally" });
        midlet = (Rally) MIDletBridge.getCurrentMIDlet();
        Thread loop = midlet.loop;
        midlet.pauseApp();
        try {
            loop.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        canvas = midlet.canvas;
        // Lets the host's event thread finish showing the canvas and the paints the loop asked
        // for, so that from here on only this thread paints.
        settle();
        canvas.serviceRepaints();
        settle();
        screen = Image.createImage(176, 220);
    }

    private void settle() {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(() -> {
                synchronized (done) {
                    done.notify();
                }
            });
            try {
                done.wait();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new MIDlet with an empty record store in memory. */
    static GameDriver start() {
        return new GameDriver("memory", "memory");
    }

    /**
     * A MIDlet whose record stores are files under the test's user.home, kept between starts
     * with the same phone name; the first start empties them.
     */
    static GameDriver startWithFiles(String phone, boolean first) {
        File folder = new File(System.getProperty("user.home"), ".microemulator/" + phone);
        if (first && folder.exists()) {
            for (File file : folder.listFiles()) {
                for (File store : file.isDirectory() ? file.listFiles() : new File[0]) {
                    store.delete();
                }
                file.delete();
            }
        }
        return new GameDriver("file", phone);
    }

    void frame() {
        canvas.paint(screen.getGraphics());
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** One press and release, each followed by a frame, as a player taps a key. */
    void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Plays frames until the screen state is reached, failing after limit frames. */
    void until(int state, int limit) {
        for (int i = 0; canvas.screenState != state; i++) {
            if (i == limit) {
                throw new AssertionError("screen " + canvas.screenState + " after " + limit + " frames, not " + state);
            }
            frame();
        }
    }

    /** Plays from the start to the main menu. */
    GameDriver toMenu() {
        until(1, 100);
        press(FIRE);
        return this;
    }

    /** From the main menu: 设置, 难度 简单, and back to the main menu. */
    GameDriver easy() {
        press(DOWN, 3);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        return this;
    }

    /** From the main menu: 新游戏, 锦标赛, and the first track loaded. */
    void startChampionship() {
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until(10, 10);
    }

    /** From the main menu: 新游戏, 计时赛, the track, and the race's first frame after the lights. */
    void startTimeTrial(int track) {
        press(FIRE);
        press(FIRE);
        press(RIGHT, track);
        press(FIRE);
        until(10, 10);
        while (canvas.gameState.countdown > 2) {
            frame();
        }
    }

    /** The steering key held by drive, 0 for none. */
    private int steering;

    /**
     * Plays a race frame as a player does: accelerate (2) held, and 4 or 6 held while the start
     * of the segment after next lies to the left or right of the car's heading.
     */
    void drive() {
        RaceCar car = canvas.gameState.track.car;
        Segment[] segments = canvas.gameState.track.segments;
        FixedPoint target = segments[(car.checkpoint + 1) % segments.length].start;
        double x = target.x - car.position.x;
        double y = target.y - car.position.y;
        double turn = (car.heading.x * y - car.heading.y * x) / Math.sqrt(x * x + y * y) / 65536;
        int key = turn > 0.05 ? 52 : turn < -0.05 ? 54 : 0;
        canvas.keyPressed(50);
        if (key != steering) {
            if (steering != 0) {
                canvas.keyReleased(steering);
            }
            if (key != 0) {
                canvas.keyPressed(key);
            }
            steering = key;
        }
        frame();
    }

    /** Drives until the car has finished, then lets go of the keys. */
    void driveRace() {
        RaceCar car = canvas.gameState.track.car;
        while (!car.finished && !canvas.gameState.trialFinished) {
            drive();
        }
        letGo();
    }

    /** Lets go of every key drive holds, as a player does before pressing another. */
    void letGo() {
        canvas.keyReleased(50);
        if (steering != 0) {
            canvas.keyReleased(steering);
            steering = 0;
        }
    }

    /** Types a name on the keyboard from its first key, then presses done. */
    void typeName(String name) {
        for (int i = 0; i < name.length(); i++) {
            moveTo(name.charAt(i) - 'A');
            press(FIRE);
        }
        moveTo(29);
        press(FIRE);
    }

    private void moveTo(int key) {
        while (MenuSelector.row != key / 10) {
            press(DOWN);
        }
        while (MenuSelector.column != key % 10) {
            press(RIGHT);
        }
    }

    /** Whether any pixel of the area has the colour. */
    boolean hasColour(int colour, int x, int y, int width, int height) {
        return count(colour, x, y, width, height) > 0;
    }

    /** Whether anything but the background colour is drawn in the area. */
    boolean drawnOn(int background, int x, int y, int width, int height) {
        return count(background, x, y, width, height) < width * height;
    }

    private int count(int colour, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            count += (rgb[i] & 0xFFFFFF) == colour ? 1 : 0;
        }
        return count;
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
