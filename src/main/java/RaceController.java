/*
 * Runs one race screen of a rally game: it reads difficulty and sound from SettingsStore, builds a
 * RaceScene for each race, and draws every frame through render, which moves the scene only after
 * the start lights turn green and shows a result box when the player's car finishes. startRace,
 * restartRace and loadRace each reset the shared timers and countdown and create a fresh
 * RaceScene. The constructor must run before cosDegrees or sinDegrees, since it fills their static
 * tables. loadRace reads a text record whose points list matches what encodeScores writes, and
 * adjustTimers shifts the nine racers' times by a pause length.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceController {

    int screenWidth;

    int screenHeight;

    RallyCanvas canvas;

    Image skyImage;

    Image horizonImage;

    Image cockpitImage;

    Image tyresImage;

    Image wheelImage;

    Image bulletImage;

    String settingsText = "";

    Image stripImage;

    Image[] trackMaps = new Image[6];

    boolean raceLoaded = false;

    boolean trialFinished = false;

    boolean paused = false;

    boolean soundOn = true;

    boolean rightPressed = false;

    boolean leftPressed = false;

    boolean upPressed = false;

    boolean downPressed = false;

    boolean firePressed = false;

    boolean pausePressed = false;

    boolean keyReleased = false;

    RaceScene track;

    byte raceMode;

    SoundPlayer sound;

    Font titleFont;

    Font smallFont;

    /**
     * Fixed-point cosine for each whole degree from 0 to 360, both ends included, so 361 entries;
     * filled by initTables.
     */
    static long[] cosTable;

    static long[] sinTable;

    /**
     * Frames since the lights went green, while the all-green gantry slides up; 0 means it is not
     * shown.
     */
    int flashTimer = 0;

    /**
     * Frames the result box has been shown after the car finishes; the value 0 marks the frame
     * where results are computed.
     */
    int resultTimer = 0;

    /**
     * Start sequence counter, lowered once per render: 30 to 21 lowers the gantry, 20 to 3 shows
     * the lights, and it rests at 2, where movement is allowed.
     */
    int countdown = 30;

    /**
     * Set when the previous frame took at most 99 ms; see the end of render.
     */
    boolean fastEnough = false;

    long lastFrameTime = 0;

    /**
     * Shared by every formatTime call and cleared at its start.
     */
    static StringBuffer timeBuffer = new StringBuffer(12);

    long pauseStart = 0;

    long pauseEnd = 0;

    long pauseTime = 0;

    long lapStartTime = 0;

    /**
     * restartRace adds one to it, startRace may reset it to 0, and loadRace reads it from the
     * record.
     */
    int trackNo;

    int score = 0;

    int leaderboardRow = 10;

    /** The laps of a race, as RaceCar and ScreenRenderer count them. */
    static final int LAP_COUNT = 3;

    /**
     * Converts whole degrees to fixed-point radians by multiplying by 0.01745, about pi/180, so 90
     * gives about 1.5705.
     */
    private static long toRadians(long degrees) {
        return FixedMath.multiply(FixedMath.fromInt(degrees),
                FixedMath.parse("0.01745"));
    }

    /**
     * Each table index is a whole degree, so a lookup needs no interpolation; index 360 is kept so
     * an input of exactly 360 needs no wrap.
     */
    private void initTables() {
        cosTable = new long[361];
        sinTable = new long[361];
        for (int i = 0; i < 361; i++) {
            long radians = toRadians(i);
            cosTable[i] = FixedMath.cos(radians);
            sinTable[i] = FixedMath.sin(radians);
        }
    }

    /**
     * Wraps the angle into 0..360 before indexing: 725 becomes 365 and then 5, -400 becomes -40
     * and then 320, and -360 becomes 0.
     */
    public static long cosDegrees(int degrees) {
        for (; degrees > 360; degrees -= 360)
            ;
        for (; degrees < -360; degrees += 360)
            ;
        if (degrees < 0) {
            degrees = 360 + degrees;
        }
        return cosTable[degrees];
    }

    /**
     * Same wrapping as cosDegrees, reading sinTable instead.
     */
    public static long sinDegrees(int degrees) {
        for (; degrees > 360; degrees -= 360)
            ;
        for (; degrees < -360; degrees += 360)
            ;
        if (degrees < 0) {
            degrees = 360 + degrees;
        }
        return sinTable[degrees];
    }

    /**
     * Fixes the screen at 176 by 220 and reads the settings text; for "Easy*On:On" the difficulty
     * becomes 0 and sound is on. Any parse failure, such as text without '*', turns sound on and
     * skips setDifficulty.
     */
    public RaceController(RallyCanvas canvas) {
        this.canvas = canvas;
        this.screenWidth = 176;
        this.screenHeight = 220;
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            this.settingsText = SettingsStore.getSettings();
            // The settings text has the form difficulty*sound:..., as in "Easy*On:On".
            this.canvas.difficultyName = this.settingsText.substring(0,
                    this.settingsText.indexOf('*'));
            // Any name other than Hard or Medium, Easy included, maps to level 0.
            if (this.canvas.difficultyName.equals("Hard"))
                this.canvas.setDifficulty(2);
            else if (this.canvas.difficultyName.equals("Medium"))
                this.canvas.setDifficulty(1);
            else
                this.canvas.setDifficulty(0);
            // The sound word lies between '*' and the first ':'; only the exact text On turns
            // sound on.
            if ((this.settingsText.substring(
                    this.settingsText.indexOf('*') + 1, this.settingsText
                            .indexOf(':'))).equals("On"))
                this.soundOn = true;
            else
                this.soundOn = false;
        } catch (Exception ex) {
            this.soundOn = true;
            System.out
                    .println("Here is an exception in reading Game settings"
                            + ex);
        }
        initTables();
    }

    /**
     * Draws one frame in a fixed order: sky, horizon, movement, road, result box, then the start
     * lights, so later items paint over the road. It also advances countdown, flashTimer and
     * resultTimer, so it must run once per frame for the start sequence and the result box to time
     * correctly.
     */
    public final void render(Graphics g) {
        // extra drawing while the frame rate is high
        if (fastEnough) {
            for (int i = 0; i < 12; i++) {
                g.fillArc(10, 10, 100, 100, 0, 360);
            }
        }
        track.drawSky(g);
        track.drawHorizon(g);
        // Movement stops only when the trial has finished, the car has finished and idleTicks has
        // reached 25. Until the lights turn green at countdown 2 nothing moves.
        if (!trialFinished || !track.car.finished || trialFinished
                && canvas.idleTicks < 25)
            if (countdown <= 2)
                track.updateMovement();
        // A failure inside drawRoad is printed and the rest of the frame is still drawn.
        try {
            track.drawRoad(g);
        } catch (Exception e) {
            System.out.println("render problem:" + e);
        }
        // Runs on every frame where idleTicks is 0 after the trial ends, copying racer state and
        // ordering the racers by time.
        if (trialFinished && canvas.idleTicks == 0) {
            System.out.println("sorting time wise");
            track.copyRacerState();
            track.sortByTime();
        }
        // Only tracks 0 to 5 show the result box. The work inside the resultTimer 0 test runs once
        // per finish, because resultTimer is raised right after it.
        if (track.car.finished && trackNo <= 5) {
            if (0 == resultTimer) {
                track.copyRacerState();
                if (raceMode == 30) {
                    System.out.println("sorting time wise 2!");
                    track.sortByTime();
                    track.setScore();
                    track.updateStandings();
                }
            }
            resultTimer++;
            // The box stays up for 31 frames. Then the key flags and the finished mark are
            // cleared so the next track starts clean, and the screen changes state.
            if (resultTimer > 30) {
                keyReleased = false;
                upPressed = false;
                downPressed = false;
                leftPressed = false;
                rightPressed = false;
                firePressed = false;
                track.car.finished = false;
                resultTimer = 0;
                // Track 0 leads to state 100, any later track to 85.
                canvas.screenState = trackNo == 0 ? 100 : 85;
            }
            g.setColor(255, 255, 0);
            g.fillRoundRect((screenWidth >> 1) - 60, 65, 120, 40, 5, 5);
            g.setColor(255, 0, 0);
            g.drawString("比赛结束", screenWidth >> 1, 70,
                    Graphics.HCENTER | Graphics.TOP);
            g.drawString("你的名次 : " + track.car.rank, screenWidth / 2, 85,
                    Graphics.HCENTER | Graphics.TOP);
        }
        // After green the gantry rises 2 pixels per frame: flashTimer 1 draws it at y 28,
        // flashTimer 19 at y -8, and at 20 it is hidden.
        if (flashTimer > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(68, 30 - flashTimer * 2, 52, 5);
            g.fillRect(68, 0, 5, 30 - flashTimer * 2);
            g.fillRect(115, 0, 5, 30 - flashTimer * 2);
            int i;
            for (i = 0; i < 5; i++) {
                g.setColor(0, 0, 0);
                g.fillArc(68 + i * 10 - 1, 30 - flashTimer * 2 - 1, 11, 11, 0,
                        360);
                g.setColor(0, 255, 0);
                g.fillArc(68 + i * 10, 30 - flashTimer * 2, 10, 10, 0, 360);
            }
            flashTimer++;
            if (flashTimer >= 20)
                flashTimer = 0;
        }
        // With flashTimer still 0 here the gantry sits at y 30. Five red lights are drawn and
        // green ones cover them from the left: one at countdown 20 to 17, two at 16 to 13, and so
        // on up to five at 4 and 3.
        if (countdown > 2 && countdown <= 20) {
            g.setColor(0, 0, 0);
            g.fillRect(68, 30 - flashTimer * 2, 52, 5);
            g.fillRect(68, 0, 5, 30 - flashTimer * 2);
            g.fillRect(115, 0, 5, 30 - flashTimer * 2);
            for (int i = 0; i < 5; i++) {
                g.setColor(0, 0, 0);
                g.fillArc(68 + i * 10 - 1, 29, 11, 11, 0, 360);
                g.setColor(255, 0, 0);
                g.fillArc(68 + i * 10, 30, 10, 10, 0, 360);
            }
            g.setColor(0, 255, 0);
            if (countdown >= 17)
                g.fillArc(68, 30, 10, 10, 0, 360);
            else if (countdown >= 13) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
            } else if (countdown >= 9) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
                g.fillArc(88, 30, 10, 10, 0, 360);
            } else if (countdown >= 5) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
                g.fillArc(88, 30, 10, 10, 0, 360);
                g.fillArc(98, 30, 10, 10, 0, 360);
            } else if (countdown >= 3) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
                g.fillArc(88, 30, 10, 10, 0, 360);
                g.fillArc(98, 30, 10, 10, 0, 360);
                g.fillArc(108, 30, 10, 10, 0, 360);
            }
            countdown--;
            // The step from 3 to 2 turns all lights green, records lapStartTime and hands over to
            // the rising gantry; countdown then stays at 2 because neither branch runs again.
            if (countdown == 2) {
                flashTimer = 1;
                lapStartTime = System.currentTimeMillis();
                for (int i = 0; i < 5; i++) {
                    g.setColor(0, 0, 0);
                    g.fillArc(68 + i * 10 - 1, 29, 11, 11, 0, 360);
                    g.setColor(0, 255, 0);
                    g.fillArc(68 + i * 10, 30, 10, 10, 0, 360);
                }
            }
        } else if (countdown > 20) {
            // Countdown 30 to 21 lowers the red gantry 2 pixels a frame, from y 10 to y 28, just
            // above where the lights branch draws it.
            g.setColor(0, 0, 0);
            g.fillRect(68, 70 - countdown * 2, 52, 5);
            g.fillRect(68, 0, 5, 70 - countdown * 2);
            g.fillRect(115, 0, 5, 70 - countdown * 2);
            for (int i = 0; i < 5; i++) {
                g.setColor(0, 0, 0);
                g.fillArc(68 + i * 10 - 1, 70 - countdown * 2 - 1, 11, 11, 0,
                        360);
                g.setColor(255, 0, 0);
                g.fillArc(68 + i * 10, 70 - countdown * 2, 10, 10, 0, 360);
            }
            countdown--;
        }
        // The previous frame's length decides fastEnough: 50 ms gives 1000/51 = 19, true, while
        // 120 ms gives 1000/121 = 8, false. The +1 avoids division by zero when both clock
        // readings match.
        fastEnough = 1000L / (System.currentTimeMillis() - lastFrameTime + 1L) >= 10;
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Splits milliseconds into minutes, seconds and hundredths, each padded to two digits: 75430
     * gives 1, 15 and 43, so "01:15:43". Minutes above 99 print in full, so 6000000 gives
     * "100:00:00".
     */
    public static String formatTime(long milliseconds) {
        long minutes = milliseconds / 1000L / 60L;
        long second = milliseconds / 1000L % 60L;
        long centi = milliseconds / 10L % 100L;
        timeBuffer.setLength(0);
        if (minutes <= 9) {
            timeBuffer.append('0');
        }
        timeBuffer.append(minutes);
        timeBuffer.append(":");
        if (second <= 9) {
            timeBuffer.append('0');
        }
        timeBuffer.append(second);
        timeBuffer.append(":");
        if (centi <= 9) {
            timeBuffer.append('0');
        }
        timeBuffer.append(centi);
        return timeBuffer.toString();
    }

    /**
     * Adds the pause length to the race time of racers 0 to 8 and returns it; with pauseStart
     * 10000 and pauseEnd 13500 each racer gains 3500. racers must hold at least nine entries.
     */
    public final long adjustTimers() {
        long pauseLength = pauseEnd - pauseStart;
        for (int i = 0; i < 9; i++) {
            track.racers[i].raceTime += pauseLength;
        }
        return pauseLength;
    }

    /**
     * Moves to the next track in mode 30: trackNo goes up by one while score and the scoreEntries
     * points are kept, unlike in startRace.
     */
    public final void restartRace() {
        raceMode = 30;
        flashTimer = 0;
        if (raceMode == 30) {
            raceLoaded = false;
            paused = false;
            trialFinished = false;
            track = null;
            track = new RaceScene(this, raceMode);
            track.car.lapCount = 0;
            track.car.flashTimer = 0;
            trackNo++;
            pauseStart = 0;
            pauseEnd = 0;
            pauseTime = 0;
            countdown = 30;
            leaderboardRow = 9;
        }
    }

    /**
     * Begins a new game: trackNo is kept only when it is nonzero and the mode is not 30, and the
     * score, the player name and all nine scoreEntries points are cleared.
     */
    public final void startRace(byte newRaceMode) {
        raceLoaded = false;
        paused = false;
        trialFinished = false;
        raceMode = newRaceMode;
        track = null;
        track = new RaceScene(this, raceMode);
        track.car.lapCount = 0;
        track.car.flashTimer = 0;
        flashTimer = 0;
        if (trackNo == 0 || newRaceMode == 30) {
            trackNo = 0;
        }
        pauseStart = 0;
        pauseEnd = 0;
        pauseTime = 0;
        countdown = 30;
        leaderboardRow = 9;
        score = 0;
        canvas.playerName = "player";
        for (int i = 0; i < 9; i++) {
            RaceScene.scoreEntries[i].points = 0;
        }
    }

    // record format: trackNo#playerName@score,points,points,...
    public final void loadRace(String record) {
        // Rebuilds a mode-30 race from a saved record and sets screen state 75. For
        // "2#player@150,10,8," trackNo becomes 2, the name "player", score 150, and scoreEntries 0
        // and 1 get 10 and 8; text after the last comma is ignored.
        raceLoaded = false;
        paused = false;
        trialFinished = false;
        flashTimer = 0;
        raceMode = 30;
        track = null;
        track = new RaceScene(this, raceMode);
        trackNo = Integer.parseInt(record.substring(0, record.indexOf('#')));
        canvas.playerName = record.substring(record.indexOf('#') + 1, record
                .indexOf('@'));
        System.out.println("trackNo = " + trackNo +
                " Gc.playerName = " + canvas.playerName);
        int field = 0;
        int index = 0;
        int max = record.indexOf('@') + 1;
        // field counts commas: the first comma ends the score, each later one ends the points for
        // entry field - 1, and index marks where the next number starts.
        for (int i = max; i < record.length(); i++) {
            if (field == 0 && record.charAt(i) == ',') {
                score = Integer.parseInt(record.substring(
                        record.indexOf('@') + 1, i));
                index = i + 1;
                System.out.println("score = " + score);
            } else {
                if (record.charAt(i) != ',') {
                    continue;
                }
                RaceScene.scoreEntries[field - 1].points = Integer.parseInt(record
                        .substring(index, i));
                index = i + 1;
            }
            field++;
        }
        pauseStart = 0;
        pauseEnd = 0;
        pauseTime = 0;
        countdown = 30;
        canvas.screenState = 75;
        leaderboardRow = 9;
    }

    /**
     * Writes the nine points values with a comma before each and one at the end, such as
     * ",10,8,0,0,0,0,0,0,0,", which fits after the score in loadRace's format.
     */
    public final String encodeScores() {
        String scores = ",";
        for (int i = 0; i < 9; i++) {
            scores = scores + RaceScene.scoreEntries[i].points + ",";
        }
        return scores;
    }
}
