/*
 * Runs the game's screens on one MIDP canvas. paint switches on screenState to draw the splash,
 * menus, loading and race screens, and advances the two step-per-frame loaders: loadAssets at
 * start-up, and loadTrackStep, which reads segments through readTrackFile. keyPressed and
 * keyReleased turn key codes into flags on gameState, and menus act on those flags in
 * handleKeyAction. keyBusy, which paint clears once gameState.keyReleased is set, limits menus to
 * one action per press. Key bindings persist through GameSettings and are edited on screen 200.
 * setDifficulty supplies the base speed used when opponents are placed on the grid.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RallyCanvas extends Canvas {
	/**
	 * Screen selector read by paint and the key handlers: -1 start-up loading, 0 intro, 1
	 * press-OK, 2 main menu, 3 help, 4 about, 5 points table, 10 racing, 15 settings, 16
	 * difficulty, 17 sound, 19 language, 31 race mode, 36 track choice, 75 track loading, 80, 85
	 * and 90 result tables, 100 name entry, 150 save error, 200 key settings, 700 exit confirm. It
	 * starts at -1 so that the first frames run loadAssets.
	 */
	int screenState = -1;
	/**
	 * Device codes for the menu keys, resolved from MIDP game actions in the constructor. While
	 * racing, keyPressed uses the savedKey bindings instead.
	 */
	protected int keyCodeJoystick;
	protected int keyCodeLeft;
	protected int keyCodeRight;
	protected int keyCodeUp;
	protected int keyCodeDown;
	protected int keyCodePause;
	/**
	 * Fixed at 176 by 220 instead of being read from the canvas. backBuffer and the centred
	 * drawing in paint use these values.
	 */
	int screenWidth;
	int screenHeight;
	/**
	 * Created only when the platform does not double-buffer. paint then draws every screen into it
	 * and copies it to the real Graphics at the end.
	 */
	Image backBuffer;
	ScreenRenderer menuRenderer;
	RaceController gameState;
	Rally midlet;
	/**
	 * Either 0 or 1. A value of 1 blocks handleKeyAction and the key-settings handler until a
	 * release clears it, which gives one menu action per press.
	 */
	int keyBusy = 0;
	/**
	 * Counts intro frames on screen 0. Values 1 to 15 draw the intro, and the 16th frame moves on
	 * to screen 1.
	 */
	int frameCounter = 0;
	/**
	 * Points to this canvas and is set at the end of the constructor. keyName and the about text
	 * reach menuRenderer and midlet through it.
	 */
	RallyCanvas self;
	/**
	 * Racing bindings loaded from GameSettings by loadKeys. keyPressed compares key codes against
	 * them only while screenState is 10.
	 */
	int savedKeyLeft;
	int savedKeyRight;
	int savedKeyFire;
	int savedKeyUp;
	int savedKeyDown;
	/**
	 * Saved championship string, read from SaveStore on the press-OK screen and rebuilt on pause.
	 * A non-empty value switches the main menu to the layout that has a resume entry.
	 */
	String pendingTrack = "";
	/**
	 * Set once the key-settings screen writes a binding. On the next release or paint, assignStep
	 * and waitingForKey are reset and loadKeys runs again.
	 */
	boolean keyAssigned = false;
	/**
	 * Key-settings progress. 0 means browsing rows, and up and down only move while it is 0.
	 * Confirming a row sets it to 1 and then to 2 within the same press, so the next allowed key
	 * is bound to that row.
	 */
	byte assignStep = 0;
	/**
	 * Default difficulty values in fixed point. They equal what setDifficulty(1) sets, and the
	 * label below matches that case too.
	 */
	long difficultyDrag = FixedMath.parse("0.014");
	long difficultyAccel = FixedMath.parse("1.75");
	long difficultySteer = FixedMath.parse("0.35");
	String difficultyName = "中等";
	String[] cityNames = { "上海", "蒙特利尔", "印第安那", "霍根海姆", "布达佩斯", "巴塞罗那" };
	/**
	 * The first entry is the title, so the selectable items are indices 0 to 5. The resume variant
	 * has one more item, indices 0 to 6, and handleKeyAction wraps at these limits.
	 */
	final String[] mainMenuItems = { "主菜单", "新游戏", "帮助", "积分榜", "设置", "关于", "退出" };
	final String[] mainMenuItemsWithResume = { "主菜单", "新游戏", "继续游戏", "帮助", "积分榜", "设置", "关于", "退出" };
	/**
	 * Three selectable items, 0 to 2, matching the wrap for screen 31 in handleKeyAction.
	 */
	final String[] raceModeItems = { "选择比赛形式", "计时赛", "锦标赛", "主菜单" };
	/**
	 * Not final because paint rewrites entries 1 and 2 on every frame of screen 15 to show the
	 * current sound state and difficulty.
	 */
	String[] settingsItems = { "设置", "声音", "难度", "回主菜单" };
	final String[] difficultyItems = { "难度", "简单", "中等", "困难" };
	final String[] soundItems = { "声音", "开", "关" };
	/**
	 * Step counter shared by loadAssets and loadTrackStep. It must be set to 0 before screenState
	 * 75 is entered.
	 */
	int loadStep = 0;
	int totalLoadSteps = 3;
	/**
	 * Counts the frames in which the race-over banner has been shown. Once it exceeds 30 the game
	 * moves to name entry.
	 */
	int idleTicks = 0;
	String playerName = "player";

	/**
	 * Builds the renderer and race controller, resolves key codes, repairs the stored fire key and
	 * loads the bindings. Assets are not loaded here but frame by frame through screen -1.
	 */
	public RallyCanvas(Rally paramRally) {
		this.midlet = paramRally;
		setFullScreenMode(true);
		this.screenWidth = 176;
		this.screenHeight = 220;

		System.out.println("screen1:" + this.screenWidth + ", " + this.screenHeight);
		// The arguments are MIDP game-action constants: 8 is FIRE, 2 LEFT, 5 RIGHT, 1 UP and 6
		// DOWN.
		this.keyCodeJoystick = getKeyCode(8);
		this.keyCodeLeft = getKeyCode(2);
		this.keyCodeRight = getKeyCode(5);
		this.keyCodeUp = getKeyCode(1);
		this.keyCodeDown = getKeyCode(6);
		// Pause uses the fixed code -6, not a game action. The key handlers also test -6 directly.
		this.keyCodePause = -6;
		// Entries from index 1 on are passed through getKeyCode, so they must hold game-action
		// values when the canvas is built. Entry 0 is left as it is.
		for (int i = 1; i < GameSettings.keyCodes.length; i++)
			GameSettings.keyCodes[i] = getKeyCode(GameSettings.keyCodes[i]);

		this.menuRenderer = new ScreenRenderer(this);
		this.gameState = new RaceController(this);

		// A stored fire key of 8 is the raw FIRE action value, so it is replaced by a device code.
		// If FIRE maps to 53, the digit 5 key, -5 is stored instead.
		if (GameSettings.read("keyFire") == 8)
			if (getKeyCode(8) == 53)
				GameSettings.write("keyFire", -5);
			else {
				GameSettings.write("keyFire", getKeyCode(8));
			}
		// If loading fails the message is printed, and bindings not yet read keep their default 0.
		try {
			loadKeys();
		} catch (Exception localException) {
			System.out.println("jkewhrkewjhr" + localException);
		}

		this.self = this;

		// The back buffer uses the fixed screen size. It stays null on double-buffered platforms,
		// and paint then skips the final copy.
		if (!isDoubleBuffered())
			this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
	}

	/**
	 * Gives the label shown for a binding. The small positive values 1, 2, 5, 6 and 8 are the
	 * stored game-action defaults, and -1 to -5 are treated as device direction and fire codes.
	 * 42, 35 and 49 to 57 are the character codes of *, # and the digits 1 to 9.
	 */
	public final String keyName(int paramInt) {
		switch (paramInt) {
		case 0:
			return this.self.menuRenderer.translate("Unassigned");
		case 1:
			return this.self.menuRenderer.translate("Up");
		case 2:
			return this.self.menuRenderer.translate("Left");
		case 5:
			return this.self.menuRenderer.translate("Right");
		case 6:
			return this.self.menuRenderer.translate("Down");
		case 8:
			return this.self.menuRenderer.translate("Joystick");
		case -6:
			return this.self.menuRenderer.translate("Unassigned");
		case -1:
			return this.self.menuRenderer.translate("Up");
		case -2:
			return this.self.menuRenderer.translate("Down");
		case -3:
			return this.self.menuRenderer.translate("Left");
		case -4:
			return this.self.menuRenderer.translate("Right");
		case -5:
			return this.self.menuRenderer.translate("Joystick");
		case 42:
			return "*";
		case 35:
			return "#";
		case 49:
			return "1";
		case 50:
			return "2";
		case 51:
			return "3";
		case 52:
			return "4";
		case 53:
			return "5";
		case 54:
			return "6";
		case 55:
			return "7";
		case 56:
			return "8";
		case 57:
			return "9";
		}
		// Any other code is shown by its magnitude. For example, -7 gives the translated "Special
		// Key" text followed by " 7".
		return this.self.menuRenderer.translate("Special Key") + " " + Math.abs(paramInt);
	}

	public final void loadKeys() {
		this.savedKeyLeft = GameSettings.read("keyLeft");
		this.savedKeyRight = GameSettings.read("keyRight");
		this.savedKeyFire = GameSettings.read("keyFire");
		this.savedKeyUp = GameSettings.read("keyUp");
		this.savedKeyDown = GameSettings.read("keyDown");
		// All four directions being 0 means nothing has been stored yet. The defaults written are
		// the same game-action values that keyName labels as Left, Right, Up and Down. The fire
		// binding plays no part in this check.
		if ((this.savedKeyLeft == 0) && (this.savedKeyRight == 0) && (this.savedKeyUp == 0)
				&& (this.savedKeyDown == 0)) {
			GameSettings.write("keyLeft", 2);
			GameSettings.write("keyRight", 5);
			GameSettings.write("keyUp", 1);
			GameSettings.write("keyDown", 6);
			this.savedKeyLeft = 2;
			this.savedKeyRight = 5;
			this.savedKeyUp = 1;
			this.savedKeyDown = 6;
		}
	}

	/**
	 * Writes all five bindings back. It is called when the key-settings screen is left with every
	 * key assigned.
	 */
	public final void saveKeys() {
		GameSettings.write("keyRight", this.savedKeyRight);
		GameSettings.write("keyLeft", this.savedKeyLeft);
		GameSettings.write("keyFire", this.savedKeyFire);
		GameSettings.write("keyUp", this.savedKeyUp);
		GameSettings.write("keyDown", this.savedKeyDown);
	}

	// Loads one group of resources per frame while the splash screen is shown.
	private void loadAssets() {
		try {
			// Each call does one case and advances loadStep, so one group of images loads per
			// painted frame. If createImage throws, loadStep stays where it was and the same step
			// is tried again on the next frame.
			switch (this.loadStep) {
			case 0:
				this.menuRenderer.keyboardImage = Image.createImage("/key.png");
				this.gameState.skyImage = Image.createImage("/skyBG.png");
				this.menuRenderer.titleBarImage = Image.createImage("/titlesm.png");
				this.loadStep += 1;
				break;
			case 1:
				this.gameState.bulletImage = Image.createImage("/bullet_tile.png");
				this.loadStep += 1;
				break;
			case 2:
				this.gameState.tyresImage = Image.createImage("/new-tyres.png");
				this.loadStep += 1;
				break;
			case 3:
				this.gameState.stripImage = Image.createImage("/back1.png");
				this.loadStep += 1;
				break;
			case 4:
				this.gameState.wheelImage = Image.createImage("/handwheel.png");
				this.loadStep += 1;
				break;
			case 5:
				this.gameState.cockpitImage = Image.createImage("/car.png");
				this.loadStep += 1;
				break;
			case 6:
				// loadTrackStep uses trackMaps[trackNo], so trackNo must stay within 0..5.
				this.gameState.trackMaps[0] = Image.createImage("/0.png");

				this.gameState.trackMaps[1] = Image.createImage("/1.png");
				this.gameState.trackMaps[2] = Image.createImage("/2.png");
				this.gameState.trackMaps[3] = Image.createImage("/3.png");

				this.gameState.trackMaps[4] = Image.createImage("/4.png");
				this.gameState.trackMaps[5] = Image.createImage("/5.png");
				this.loadStep += 1;
				break;
			case 7:
				this.gameState.sound = new SoundPlayer();
				this.loadStep += 1;
				break;
			// Cases 8 to 17 only advance the counter, which keeps the splash on screen for ten
			// more frames.
			case 8:
				this.loadStep += 1;
				break;
			case 9:
				this.loadStep += 1;
				break;
			case 10:
				this.loadStep += 1;
				break;
			case 11:
				this.loadStep += 1;
				break;
			case 12:
				this.loadStep += 1;
				break;
			case 14:
				this.loadStep += 1;
				break;
			case 13:
				this.loadStep += 1;
				break;
			case 15:
				this.loadStep += 1;
				break;
			case 16:
				this.loadStep += 1;
				break;
			case 17:
				this.loadStep += 1;
				break;
			// The final step does not advance loadStep. Setting screenState to 0 stops paint from
			// calling loadAssets again.
			case 18:

				this.menuRenderer.confirmImage = Image.createImage("/title.png");
				this.screenState = 0;
			}
		} catch (Exception localException) {
			System.out.println("here" + localException + " loadCtr = " + this.loadStep);
		}
	}

	// Loads the selected track in steps, one step per frame.
	private void loadTrackStep() {
		try {
			// raceMode 30 is set by the championship choice and 20 by the
			// time-trial track screen. In a championship, startRace runs only for track 0; later
			// tracks continue the race already set up.
			switch (this.loadStep) {
			// Each call runs one case. Step 3 returns without advancing, and setting screenState
			// to 10 there ends the loading.
			case 0:
				if ((this.gameState.raceMode == 30) && (this.gameState.trackNo == 0)) {
					this.gameState.startRace(this.gameState.raceMode);
				} else if (this.gameState.raceMode == 20) {
					this.gameState.startRace(this.gameState.raceMode);
				}
				// Asks for a garbage collection before the track file is read into new segments.
				System.gc();
				this.loadStep += 1;
				break;
			case 1:
				try {
					// The resource is named by track number, so track 2 reads "2.txt". A failure
					// is caught here, so loading still advances to the next step.
					readTrackFile(this.gameState.trackNo + ".txt");
				} catch (Exception localException2) {
					System.out.println("readTrackInfo()" + localException2);
				}

				this.loadStep += 1;
				break;
			case 2:
				// Must follow step 1, because readTrackFile sets the Segment bounds used here. The
				// scale is image size over track span in fixed point. For example, a 60-pixel-wide
				// image over a span of 1200 gives mapScaleX = 0.05.
				this.gameState.track.mapImage = this.gameState.trackMaps[this.gameState.trackNo];
				this.gameState.track.mapScaleX = FixedMath.divide(
						FixedMath.fromInt(this.gameState.track.mapImage.getWidth()), Segment.maxX - Segment.minX);
				this.gameState.track.mapScaleY = FixedMath.divide(
						FixedMath.fromInt(this.gameState.track.mapImage.getHeight()), Segment.maxY - Segment.minY);
				this.loadStep += 1;
				break;
			case 3:
				// The horizon image is also named by track number, so track 3 loads "/203.png".
				this.gameState.horizonImage = Image.createImage("/20" + this.gameState.trackNo + ".png");
				// Because paint tests for screen 10 right after this call, the cars are placed in
				// the same frame that loading ends.
				this.screenState = 10;
				this.gameState.raceLoaded = true;
				return;
			}
		} catch (Exception localException1) {
			System.out.println("loadTrackData()" + localException1);
		}
	}

	private void readTrackFile(String fileName) {
		// Resets the shared Segment bounds before any segment is built. loadTrackStep step 2 later
		// divides by their spans.
		Segment.minX = Long.MAX_VALUE;
		Segment.maxX = 0L;
		Segment.minY = Long.MAX_VALUE;
		Segment.maxY = 0L;
		InputStream stream = null;
		try {
			// If the resource is missing, readInt fails on the null stream, the exception is
			// printed, and segments keeps its previous array.
			stream = getClass().getResourceAsStream(fileName);
			DataInputStream data = new DataInputStream(stream);
			// The same three FixedPoint objects are refilled for every segment and passed to each
			// Segment constructor.
			FixedPoint start = new FixedPoint();
			FixedPoint forward = new FixedPoint();
			FixedPoint side = new FixedPoint();
			// Format: an int count, then per segment three fixed-point points, each as two longs
			// (x, y), then one more long. That is 56 bytes per segment, so 100 segments
			// take 4 + 5600 bytes. If reading fails part way, later entries of segments stay null.
			int count = data.readInt();
			this.gameState.track.segments = new Segment[count];
			for (int i = 0; i < count; i++) {
				start.x = data.readLong();
				start.y = data.readLong();
				forward.x = data.readLong();
				forward.y = data.readLong();
				side.x = data.readLong();
				side.y = data.readLong();
				long length = data.readLong();
				this.gameState.track.segments[i] = new Segment(start, forward, side, length);
			}
		} catch (Exception localException) {
			System.out.println("error reading file = " + localException);
			localException.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (Exception localException) {
			}
		}
	}

	public final void paint(Graphics paramGraphics) {
		// keyReleased sets gameState.keyReleased. Clearing keyBusy here lets the next press act,
		// which limits menus to one action per press.
		if ((this.screenState != 200) && (this.gameState.keyReleased))
			resetKeyState();
		// Keeps the real Graphics so that the back buffer can be copied onto it after drawing.
		Graphics localGraphics = paramGraphics;
		if (this.backBuffer != null)
			paramGraphics = this.backBuffer.getGraphics();

		switch (this.screenState) {
		case -1:
			loadAssets();
			this.menuRenderer.drawSplash(paramGraphics);
			break;
		// Without a logo image the intro is skipped at once. Either way the title music starts
		// when sound is on, as the game reaches screen 1.
		case 0:
			if (this.menuRenderer.dbLogoImage == null) {
				this.screenState = 1;
				if (this.gameState.soundOn)
					this.gameState.sound.playTitle();
			} else {
				this.frameCounter += 1;
				if (this.frameCounter > 15) {
					this.screenState = 1;
					if (this.gameState.soundOn)
						this.gameState.sound.playTitle();
				} else {
					this.menuRenderer.drawIntro(paramGraphics);
				}
			}
			break;
		case 1:
			this.menuRenderer.drawPressOkScreen(paramGraphics);
			break;
		// The resume layout is used while a race is paused or a saved championship exists.
		case 2:
			if ((this.gameState.paused) || ((this.pendingTrack != "") && (this.pendingTrack != null))) {
				this.menuRenderer.drawMenu(paramGraphics, this.mainMenuItemsWithResume);
			} else {
				this.menuRenderer.drawMenu(paramGraphics, this.mainMenuItems);
			}
			break;
		case 3:
			// The help text is built on first display and filled into 17 of its 20 slots. Leaving
			// the screen nulls it, so it is rebuilt on the next visit. handleKeyAction's scroll
			// limit uses the full length: -(20 - 5) * 16 = -240.
			if (this.menuRenderer.infoLines == null) {
				this.menuRenderer.infoLines = new String[20];
				this.menuRenderer.infoLines[0] = "==游戏描述==";
				this.menuRenderer.infoLines[1] = "超酷的赛道,超炫的赛";
				this.menuRenderer.infoLines[2] = "车,简单优秀的操作,";
				this.menuRenderer.infoLines[3] = "给你2007年绝对爽快";
				this.menuRenderer.infoLines[4] = "的急速体验.想成为赛";
				this.menuRenderer.infoLines[5] = "车界当之无愧的顶尖";
				this.menuRenderer.infoLines[6] = "赛车手么?来吧,驾驶";
				this.menuRenderer.infoLines[7] = "飞车在明朗天空下,风";
				this.menuRenderer.infoLines[8] = "驰电掣天马行空一番!";
				this.menuRenderer.infoLines[9] = "==操作说明==";
				this.menuRenderer.infoLines[10] = "左方向键/4: 方向左";
				this.menuRenderer.infoLines[11] = "右方向键/6: 方向右";
				this.menuRenderer.infoLines[12] = "上方向键/2: 加速";
				this.menuRenderer.infoLines[13] = "下方向键/8: 减速";
				this.menuRenderer.infoLines[14] = "OK键/5: 确定/返回";
				this.menuRenderer.infoLines[15] = "左软键: 游戏中返回";
				this.menuRenderer.infoLines[16] = "主菜单";
			}
			this.menuRenderer.drawList(paramGraphics, "帮助", this.menuRenderer.infoLines);
			break;
		case 4:
			// Built lazily like the help text, with 8 of its 10 slots filled. The name and version
			// come from the MIDlet's application properties. The scroll limit is -(10 - 4) * 16 =
			// -96.
			if (this.menuRenderer.optionLabels == null) {
				this.menuRenderer.optionLabels = new String[10];
				this.menuRenderer.optionLabels[0] = "游戏名称:";
				this.menuRenderer.optionLabels[1] = this.self.midlet.getAppProperty("MIDlet-Name");
				this.menuRenderer.optionLabels[2] = "版本号: V" + this.self.midlet.getAppProperty("MIDlet-Version");
				this.menuRenderer.optionLabels[3] = "开发商: 示例游戏工作室";
				this.menuRenderer.optionLabels[4] = "客服电话:";
				this.menuRenderer.optionLabels[5] = "010-55500000";
				this.menuRenderer.optionLabels[6] = "E-mail: ";
				this.menuRenderer.optionLabels[7] = "service@rally-game.example";
			}
			this.menuRenderer.drawList(paramGraphics, "关于", this.menuRenderer.optionLabels);
			break;
		case 5:
			this.menuRenderer.drawPointsTable(paramGraphics);
			break;
		case 31:
			this.menuRenderer.drawMenu(paramGraphics, this.raceModeItems);
			break;
		// Draws the loading screen and runs one loader step per frame. When the last step has set
		// screenState to 10, the block below places the cars before the first race frame.
		case 75:
			try {
				this.menuRenderer.drawLoadingTrack(paramGraphics);
				loadTrackStep();
			} catch (Exception localException2) {
				System.out.println("loader 1 error = " + localException2);
				localException2.printStackTrace();
			}
			if (this.screenState == 10)
				try {
					// The player starts on segment 0. Only track 3 starts the car at an angle of
					// 180 instead of 0.
					int segmentIndex = 0;
					Segment segment = this.gameState.track.segments[segmentIndex];
					int angle = 0;
					switch (this.gameState.trackNo) {
					case 3:
						angle = 180;
						break;
					}

					this.gameState.track.car.setupTrack(segment, angle);
					// With checkpoint 1, segmentIndex becomes 0, so the opponents start on the
					// player's segment. A checkpoint of 0 would wrap to the last segment.
					this.gameState.track.car.checkpoint = 1;
					this.gameState.track.timeNow = -1L;
					segmentIndex = this.gameState.track.car.checkpoint - 1;
					if (segmentIndex < 0) {
						segmentIndex = this.gameState.track.segments.length + segmentIndex;
					}

					long side = FixedMath.parse("0.5");
					long distance = 0L;
					// Gap between opponents, 18 / 9 = 2.0 in fixed point, so the nine of them sit
					// at distances 0, 2, 4 and so on up to 16.
					long spacing = FixedMath.divide(FixedMath.fromInt(18L), FixedMath.fromInt(9L));
					long speed = 0L;
					// Random additions to the base speed, from 0.00 to 0.30 in fixed point.
					long[] speedBonus = new long[5];
					speedBonus[0] = FixedMath.parse("0.00");
					speedBonus[1] = FixedMath.parse("0.10");
					speedBonus[2] = FixedMath.parse("0.17");
					speedBonus[3] = FixedMath.parse("0.25");
					speedBonus[4] = FixedMath.parse("0.30");
					Random random = new Random();
					// Side offsets for the grid. The initial side value of 0.5 is replaced in the
					// loop before it is used.
					long[] sides = new long[2];
					sides[0] = FixedMath.parse("4.0");

					sides[1] = FixedMath.parse("-3.5");
					// Place the opponents on alternating sides, each with a random speed bonus.
					for (int i = 0; i < 9; i++) {
						// Even-numbered racers take side 4.0 and odd-numbered ones -3.5.
						side = sides[(i % sides.length)];
						// Shifting right by one without sign makes the random value non-negative,
						// so the modulo picks an index from 0 to 4. On medium, index 2 gives 1.75
						// + 0.17 = 1.92.
						speed = this.difficultyAccel + speedBonus[((random.nextInt() >>> 1) % 5)];
						this.gameState.track.racers[i].setState(segmentIndex, side, distance, speed);
						distance += spacing;
					}
					// After the movement update the player's speed is set to 0, so the player
					// starts standing still.
					this.gameState.track.updateMovement();
					this.gameState.track.car.speed = 0L;
				} catch (Exception localException3) {
					System.out.println("loader 1-2 error = " + localException3);
					localException3.printStackTrace();
				}
			break;
		case 80:
			this.menuRenderer.drawRaceResults(paramGraphics);
			break;
		case 85:
			this.menuRenderer.drawRaceStandings(paramGraphics);
			break;
		case 90:
			this.menuRenderer.drawLeaderboard(paramGraphics);
			break;
		case 100:
			this.menuRenderer.drawNameEntry(paramGraphics);
			break;
		case 150:
			this.menuRenderer.drawSaveError(paramGraphics);
			break;
		// The race is drawn only once raceLoaded is set. After a finish, a banner with the rank is
		// drawn over the race on each frame.
		case 10:
			if (this.gameState.raceLoaded)
				this.gameState.render(paramGraphics);
			if (this.gameState.trialFinished) {
				this.idleTicks += 1;
				paramGraphics.setColor(255, 255, 0);
				// Anchor 17 in drawString is HCENTER plus TOP, so both lines are centred on the
				// middle of the screen.
				paramGraphics.fillRoundRect((this.screenWidth >> 1) - 50, 65, 100, 40, 5, 5);
				paramGraphics.setColor(255, 0, 0);
				paramGraphics.drawString("比赛结束", this.gameState.screenWidth >> 1, 70, 17);
				paramGraphics.drawString("排名 = " + this.gameState.track.car.rank, this.gameState.screenWidth >> 1, 85,
						17);
				// After 31 frames of the banner, every input flag is cleared so that a held key
				// cannot act on name entry (screen 100), and the race is marked as unloaded.
				if (this.idleTicks > 30) {
					this.gameState.keyReleased = false;
					this.gameState.upPressed = false;
					this.gameState.downPressed = false;
					this.gameState.leftPressed = false;
					this.gameState.rightPressed = false;
					this.gameState.firePressed = false;
					this.screenState = 100;
					this.idleTicks = 0;
					this.gameState.trialFinished = false;
					this.gameState.raceLoaded = false;
				}
			}
			break;
		case 15:
			// Rewrites the sound and difficulty entries on each frame, so changes made on screens
			// 16, 17 and 19 show up without a rebuild.
			this.settingsItems[1] = ("声音 " + (this.gameState.soundOn ? "开" : "关"));
			this.settingsItems[2] = ("难度 " + this.self.difficultyName);
			this.menuRenderer.drawMenu(paramGraphics, this.settingsItems);
			break;
		case 16:
			this.menuRenderer.drawMenu(paramGraphics, this.difficultyItems);
			break;
		case 17:
			this.menuRenderer.drawMenu(paramGraphics, this.soundItems);
			break;
		case 19:
			this.menuRenderer.drawLanguageMenu(paramGraphics);
			break;
		case 36:
			try {
				this.menuRenderer.drawTrackInfo(paramGraphics);
			} catch (Exception localException1) {
				System.out.println("track error");
			}
			break;
		case 700:
			this.menuRenderer.drawExitConfirm(paramGraphics);
			break;
		case 200:
			this.menuRenderer.drawKeySettings(paramGraphics);
		}
		// Anchor 20 is TOP plus LEFT, so the buffer is copied onto the whole screen.
		if (paramGraphics != localGraphics)
			localGraphics.drawImage(this.backBuffer, 0, 0, 20);
	}

	protected final void keyPressed(int paramInt) {
		// Outside key settings each key raises its gameState flag. The digit keys 5 (or -23),
		// 4, 6, 2 and 8 always work alongside the bound keys.
		if (this.screenState != 200) {
			// Menus use the canvas key codes and call handleKeyAction right away. While racing,
			// the savedKey bindings only set the direction flags, and pause is handled here
			// directly.
			if (this.screenState != 10) {
				if ((paramInt == this.keyCodeJoystick) || (53 == paramInt) || (-23 == paramInt))
					this.gameState.firePressed = true;
				else if ((paramInt == this.keyCodeLeft) || (52 == paramInt))
					this.gameState.leftPressed = true;
				else if ((paramInt == this.keyCodeRight) || (54 == paramInt))
					this.gameState.rightPressed = true;
				else if ((paramInt == this.keyCodeUp) || (50 == paramInt))
					this.gameState.upPressed = true;
				else if ((paramInt == this.keyCodeDown) || (56 == paramInt))
					this.gameState.downPressed = true;
				else if ((paramInt == this.keyCodePause) || (paramInt == -6))
					this.gameState.pausePressed = true;
				handleKeyAction();
			} else if ((paramInt == this.savedKeyLeft) || (52 == paramInt))
				this.gameState.leftPressed = true;
			else if ((paramInt == this.savedKeyRight) || (54 == paramInt))
				this.gameState.rightPressed = true;
			else if ((paramInt == this.savedKeyUp) || (50 == paramInt))
				this.gameState.upPressed = true;
			else if ((paramInt == this.savedKeyDown) || (56 == paramInt))
				this.gameState.downPressed = true;
			else if ((paramInt == this.keyCodePause) || (paramInt == -6)) {
				// Pausing a championship saves the current state, track number, then "#", the
				// player name, "@", the score and the encoded scores, so track 2 for "player"
				// starts with "2#player@". pauseStart is used later to subtract the paused time.
				this.gameState.pausePressed = true;
				this.menuRenderer.selectedIndex = 0;
				this.gameState.paused = true;
				if (this.gameState.raceMode == 30) {
					this.pendingTrack = ("" + this.gameState.trackNo + "#" + this.playerName + "@"
							+ this.gameState.score + this.gameState.encodeScores());
					SaveStore.save(this.pendingTrack);
				}
				SoundPlayer.stopHits();
				this.screenState = 2;
				this.gameState.pauseStart = System.currentTimeMillis();
			}

		} else {
			// Key-settings screen. Rows 0 to 3 are left, right, up and down, and row 4 is the exit
			// entry. Up and down wrap over 0 to 4, and moving off row 4 clears waitingForKey.
			if (this.keyBusy == 0) {
				if ((paramInt == this.keyCodeUp) || (paramInt == 50)) {
					if (this.assignStep == 0)
						if (this.menuRenderer.selectedIndex > 0) {
							if (this.menuRenderer.selectedIndex == 4)
								this.menuRenderer.waitingForKey = false;
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = 4;
							this.menuRenderer.waitingForKey = false;
						}
				} else if ((paramInt == this.keyCodeDown) || (paramInt == 56)) {
					if (this.assignStep == 0)
						if (this.menuRenderer.selectedIndex < 4) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
							this.menuRenderer.waitingForKey = false;
						}
				} else if ((paramInt == this.keyCodeJoystick) || (paramInt == 53) || (paramInt == -5))
					switch (this.menuRenderer.selectedIndex) {
					// Row 4 leaves for settings and saves the bindings only if hasUnassignedKey
					// finds none. Otherwise the screen stays at 200 with waitingForKey set.
					case 4:
						if (this.assignStep < 1)
							if (hasUnassignedKey()) {
								this.menuRenderer.waitingForKey = true;
								this.screenState = 200;
							} else {
								this.screenState = 15;
								saveKeys();
								this.menuRenderer.selectedIndex = 0;
							}
						break;
					default:
						// On rows 0 to 3 a confirm starts assignment. The block below then raises
						// assignStep from 1 to 2 within the same press.
						if (this.assignStep < 1)
							this.assignStep = 1;
						this.menuRenderer.waitingForKey = true;
					}
				// With assignStep at 2, the next key other than 0, 48 (the digit 0) or the pause
				// code -6 is written for the selected row. keyAssigned makes the release reload
				// the bindings and end the assignment.
				if (this.assignStep > 0) {
					if ((this.assignStep == 1)
							&& ((paramInt == this.keyCodeJoystick) || (paramInt == 53) || (paramInt == -5))) {
						this.assignStep += 1;
					} else if ((paramInt != 0) && (paramInt != 48) && (paramInt != -6)) {
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							GameSettings.write("keyLeft", paramInt);
							this.savedKeyLeft = paramInt;
							break;
						case 1:
							GameSettings.write("keyRight", paramInt);
							this.savedKeyRight = paramInt;
							break;
						case 2:
							GameSettings.write("keyUp", paramInt);
							this.savedKeyUp = paramInt;
							break;
						case 3:
							GameSettings.write("keyDown", paramInt);
							this.savedKeyDown = paramInt;
						}
						this.keyAssigned = true;
					}
				}
			}
			// Set on every press in key settings, so only the first press counts until keyReleased
			// clears it.
			this.keyBusy = 1;
		}
	}

	/**
	 * Mirrors keyPressed and clears each action flag. Outside key settings it sets
	 * gameState.keyReleased, which paint turns into clearing keyBusy.
	 */
	protected final void keyReleased(int paramInt) {
		if (this.screenState != 200) {
			if (this.screenState != 10) {
				if (paramInt == this.keyCodeJoystick)
					this.gameState.firePressed = false;
				else if ((paramInt == this.keyCodeLeft) || (52 == paramInt))
					this.gameState.leftPressed = false;
				else if ((paramInt == this.keyCodeRight) || (54 == paramInt))
					this.gameState.rightPressed = false;
				else if ((paramInt == this.keyCodeUp) || (50 == paramInt))
					this.gameState.upPressed = false;
				else if ((paramInt == this.keyCodeDown) || (56 == paramInt))
					this.gameState.downPressed = false;
				else if (paramInt == -6) {
					this.gameState.pausePressed = false;
				}
			} else if ((paramInt == this.savedKeyLeft) || (52 == paramInt))
				this.gameState.leftPressed = false;
			else if ((paramInt == this.savedKeyRight) || (54 == paramInt))
				this.gameState.rightPressed = false;
			else if ((paramInt == this.savedKeyUp) || (50 == paramInt))
				this.gameState.upPressed = false;
			else if ((paramInt == this.savedKeyDown) || (56 == paramInt))
				this.gameState.downPressed = false;
			else if (paramInt == -6) {
				this.gameState.pausePressed = false;
			}
			this.gameState.keyReleased = true;
		} else {
			// Key settings does not call paint's reset, so it clears keyBusy and ends the
			// assignment here itself.
			if (this.keyBusy == 1)
				this.keyBusy = 0;
			if (this.keyAssigned) {
				this.assignStep = 0;
				this.menuRenderer.waitingForKey = false;
				loadKeys();
				this.keyAssigned = false;
			}
		}
	}

	/**
	 * Acts on at most one flag per press, tested in the order right, left, up, down, fire. It then
	 * clears all the flags and sets keyBusy, so a new action needs a release followed by a new
	 * press.
	 */
	private void handleKeyAction() {
		if (this.keyBusy == 0) {
			if (this.screenState == 10) {
				if (this.gameState.pausePressed) {
					this.menuRenderer.selectedIndex = 0;
					this.gameState.paused = true;
					if (this.gameState.raceMode == 30) {
						this.pendingTrack = ("" + this.gameState.trackNo + "#" + this.playerName + "@"
								+ this.gameState.score + this.gameState.encodeScores());
						SaveStore.save(this.pendingTrack);
					}
					this.screenState = 2;
					this.gameState.pauseStart = System.currentTimeMillis();
				}
			} else {
				if (this.gameState.rightPressed) {
					switch (this.screenState) {
					case 100:
						MenuSelector.navigate(1);
						break;
					// On the track screen, right moves the selection forward, wrapping from 5 back
					// to 0, and trackNo follows the selected index. Left below does the same in
					// reverse.
					case 36:
						this.menuRenderer.selectedIndex += 1;
						if (this.menuRenderer.selectedIndex > 5) {
							this.menuRenderer.selectedIndex = 0;
						}
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							this.gameState.trackNo = 0;
							break;
						case 1:
							this.gameState.trackNo = 1;
							break;
						case 2:
							this.gameState.trackNo = 2;
							break;
						case 3:
							this.gameState.trackNo = 3;
							break;
						case 4:
							this.gameState.trackNo = 4;
							break;
						case 5:
							this.gameState.trackNo = 5;
						}
					}
				} else if (this.gameState.leftPressed) {
					switch (this.screenState) {
					case 100:
						MenuSelector.navigate(0);
						break;
					case 36:
						this.menuRenderer.selectedIndex -= 1;
						if (this.menuRenderer.selectedIndex < 0) {
							this.menuRenderer.selectedIndex = 5;
						}
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							this.gameState.trackNo = 0;
							break;
						case 1:
							this.gameState.trackNo = 1;
							break;
						case 2:
							this.gameState.trackNo = 2;
							break;
						case 3:
							this.gameState.trackNo = 3;
							break;
						case 4:
							this.gameState.trackNo = 4;
							break;
						case 5:
							this.gameState.trackNo = 5;
						}
					}
				} else if (this.gameState.upPressed) {
					switch (this.screenState) {
					case 2:
						int i = 0;
						// The highest selectable index is 5 for the plain menu and 6 for the menu
						// with resume. Up from the top wraps to it.
						i = (!this.gameState.paused) && ((this.pendingTrack == "") || (this.pendingTrack == null)) ? 5 : 6;
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = i;
						}
						break;
					case 3:
					case 4:
					case 5:
					case 80:
					case 85:
					case 90:
						// Scroll offsets are 0 or less and move in steps of 8 pixels. Up is
						// clamped so the list can never scroll past its top.
						this.menuRenderer.scrollOffset += 8;
						if (this.menuRenderer.scrollOffset >= 0) {
							this.menuRenderer.scrollOffset = 0;
						}
						break;
					case 15:
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = 2;
						}
						break;
					case 16:
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = 2;
						}
						break;
					case 17:
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = 1;
						}
						break;
					case 19:
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = (this.menuRenderer.languageCount - 1);
						}
						break;
					case 31:
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else {
							this.menuRenderer.selectedIndex = 2;
						}
						break;
					case 100:
						MenuSelector.navigate(2);
						break;
					case 700:
						if (this.menuRenderer.selectedIndex > 0) {
							this.menuRenderer.selectedIndex -= 1;
						} else
							this.menuRenderer.selectedIndex = 1;
						break;
					}
				} else if (this.gameState.downPressed) {
					int i = 0;
					switch (this.screenState) {
					case 100:
						MenuSelector.navigate(3);
						break;
					case 2:
						i = !this.gameState.paused && ((this.pendingTrack == "") || (this.pendingTrack == null)) ? 5 : 6;
						if (this.menuRenderer.selectedIndex < i) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					case 3:
						this.menuRenderer.scrollOffset -= 8;
						// The help list can scroll down to -240 pixels, the about list to -96, and
						// the points and result tables to -80.
						if (this.menuRenderer.scrollOffset < -((this.menuRenderer.infoLines.length - 5) * 16)) {
							this.menuRenderer.scrollOffset = (-((this.menuRenderer.infoLines.length - 5) * 16));
						}
						break;
					case 4:
						this.menuRenderer.scrollOffset -= 8;
						if (this.menuRenderer.scrollOffset < -((this.menuRenderer.optionLabels.length - 4) * 16)) {
							this.menuRenderer.scrollOffset = (-((this.menuRenderer.optionLabels.length - 4) * 16));
						}
						break;
					case 5:
					case 80:
					case 85:
					case 90:
						this.menuRenderer.scrollOffset -= 8;
						if (this.menuRenderer.scrollOffset < -80) {
							this.menuRenderer.scrollOffset = -80;
						}
						break;
					case 15:
						if (this.menuRenderer.selectedIndex < 2) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					case 16:
						if (this.menuRenderer.selectedIndex < 2) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					case 17:
						if (this.menuRenderer.selectedIndex < 1) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					// The language list wraps over menuRenderer.languageCount entries, from 0 to
					// languageCount - 1.
					case 19:
						if (this.menuRenderer.selectedIndex < this.menuRenderer.languageCount - 1) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					case 31:
						if (this.menuRenderer.selectedIndex < 2) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					case 700:
						if (this.menuRenderer.selectedIndex < 1) {
							this.menuRenderer.selectedIndex += 1;
						} else {
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					}
				} else if (this.gameState.firePressed)
					switch (this.screenState) {
					case 1:
						// Loads any saved championship so the main menu can offer to resume it,
						// and drops the title image, which this screen no longer draws.
						this.pendingTrack = SaveStore.load();
						this.screenState = 2;
						this.menuRenderer.confirmImage = null;
						System.gc();
						if (this.gameState.soundOn)
							SoundPlayer.stopTitle();
						break;
					case 100:
						// navigate(4) confirms the entry and reports whether a name was chosen. A
						// championship then shows the standings (85), and a time trial shows the
						// results (80).
						boolean bool = MenuSelector.navigate(4);
						try {
							if (bool) {
								if (this.gameState.raceMode == 30) {
									this.playerName = MenuSelector.selectedName;
									this.gameState.track.car.playerName = MenuSelector.selectedName;
									this.menuRenderer.scrollOffset = 0;
									this.screenState = 85;
								} else if (this.gameState.raceMode == 20) {
									this.gameState.track.car.playerName = MenuSelector.selectedName;
									this.menuRenderer.scrollOffset = 0;
									this.screenState = 80;
								}
							}
						} catch (Exception localException1) {
							System.out.println("fiund " + localException1);
							localException1.printStackTrace();
						}
						break;
					case 31:
						this.menuRenderer.dbLogoImage = null;
						// MIDP draws a null font as the default font, but MicroEmulator throws on it.
						this.menuRenderer.smallFont = Font.getDefaultFont();
						// 0 opens the track choice for a time trial. 1 starts a championship on
						// track 0 at load step 0. 2 returns to the main menu.
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							this.screenState = 36;
							break;
						case 1:
							this.gameState.raceMode = 30;
							this.loadStep = 0;
							this.gameState.trackNo = 0;
							this.screenState = 75;
							break;
						case 2:
							this.screenState = 2;
							this.menuRenderer.selectedIndex = 0;
						}
						break;
					case 34:
						this.screenState = 10;
						break;
					case 36:
						// trackNo already follows the selection through left and right. Index 0 is
						// set again here before loading the time trial.
						if (this.menuRenderer.selectedIndex == 0)
							this.gameState.trackNo = 0;
						this.gameState.raceMode = 20;
						this.loadStep = 0;
						this.screenState = 75;
						break;
					case 15:
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							this.menuRenderer.selectedIndex = 0;
							this.screenState = 17;
							break;
						case 1:
							this.menuRenderer.selectedIndex = 0;
							this.screenState = 16;
							break;
						case 2:
							this.menuRenderer.selectedIndex = 0;
							this.screenState = 2;
						}
						break;
					case 16:
						// The selected index 0, 1 or 2 maps to easy, medium or hard in
						// setDifficulty.
						setDifficulty(this.menuRenderer.selectedIndex);
						this.menuRenderer.selectedIndex = 0;
						this.screenState = 15;
						break;
					case 17:
						if ((this.menuRenderer.selectedIndex != 0) && (this.menuRenderer.selectedIndex != 1))
							break;
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							this.gameState.soundOn = true;
							break;
						case 1:
							this.gameState.soundOn = false;
						}
						this.menuRenderer.selectedIndex = 0;
						this.screenState = 15;
						break;
					case 19:
						// Entries are stored as "label,name"; keep the part after the comma.
						String languageEntry = this.menuRenderer.languageNames[this.menuRenderer.selectedIndex];
						// If the entry has no comma, indexOf gives -1, so the whole entry is used
						// as the code. With a comma, for example "label,xx", only "xx" is kept.
						// The translation table is then reloaded for the new code.
						this.menuRenderer.languageCode = languageEntry.substring(languageEntry.indexOf(',') + 1,
								languageEntry.length());
						this.menuRenderer.translationCount = this.menuRenderer.loadTextFile("texts", this.menuRenderer.translationTable, 0);
						this.screenState = 15;
						break;
					case 700:
						// Only index 0 exits. Any other choice returns to the main menu with the
						// first item selected.
						switch (this.menuRenderer.selectedIndex) {
						case 0:
							this.midlet.exit();
							break;
						}
						this.menuRenderer.selectedIndex = 0;
						this.screenState = 2;
						break;
					case 2:
						this.menuRenderer.scrollOffset = 0;
						// In the resume layout the entry at index 1 is the resume item, and every
						// later item sits one index higher than in the plain layout.
						if ((this.gameState.paused) || ((this.pendingTrack != "") && (this.pendingTrack != null))) {
							switch (this.menuRenderer.selectedIndex) {
							case 0:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 31;
								break;
							case 1:
								// Resuming a paused race gives paused time back through
								// adjustTimers, but only once the countdown is at 2 or less.
								if (this.gameState.paused) {
									this.screenState = 10;
									this.gameState.paused = false;
									if (this.gameState.countdown <= 2) {
										this.gameState.pauseEnd = System.currentTimeMillis();
										this.gameState.pauseTime += this.gameState.adjustTimers();
									}
								} else if ((this.pendingTrack != null) && (!this.pendingTrack.equals(""))) {
									// Resuming a saved championship restores it from the string
									// and then clears the stored copy, so the same save cannot be
									// resumed twice.
									this.gameState.loadRace(this.pendingTrack);
									System.gc();
									this.pendingTrack = "";
									SaveStore.save(this.pendingTrack);
									this.loadStep = 0;
								} else {
									// No race is paused and no save is present, so the save-error
									// screen is shown.
									this.screenState = 150;
								}
								break;
							case 2:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 3;
								break;
							case 3:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 5;
								break;
							case 4:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 15;
								break;
							case 5:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 4;
								break;
							case 6:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 700;
							}
						} else {
							switch (this.menuRenderer.selectedIndex) {
							case 0:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 31;
								break;
							case 1:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 3;
								break;
							case 2:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 5;
								break;
							case 3:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 15;
								break;
							case 4:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 4;
								break;
							case 5:
								this.menuRenderer.selectedIndex = 0;
								this.screenState = 700;
							}
						}
						break;
					case 3:
						// Drops the lazily built help text so it is rebuilt next time, and resets
						// the scroll for the next list.
						this.menuRenderer.infoLines = null;
						this.menuRenderer.scrollOffset = 0;
						this.screenState = 2;
						break;
					case 4:
						this.menuRenderer.optionLabels = null;
						this.menuRenderer.scrollOffset = 0;
						this.screenState = 2;
						break;
					case 5:
						this.screenState = 2;
						// Resets MenuSelector's scroll position before returning to the menu.
						MenuSelector.scrollX = 0;
						MenuSelector.scrollY = 0;
						break;
					case 6:
						this.screenState = 2;
						break;
					case 80:
						// Leaving the time-trial results resets the car's name to the default.
						this.gameState.track.car.playerName = "Player";
						this.screenState = 2;
						break;
					// Only a championship continues from the standings to the leaderboard. In a
					// time trial, fire does nothing here.
					case 85:
						if (this.gameState.raceMode == 30) {
							this.menuRenderer.scrollOffset = 0;
							this.screenState = 90;
						}
						break;
					case 90:
						HighScoreStore.reset();
						this.screenState = 2;
						this.menuRenderer.scrollOffset = 0;
						if (this.gameState.raceMode == 30) {
							// Tracks 0-4 record the score, move on to the next
							// track. After track 5 the saved championship is cleared.
							if (this.gameState.trackNo < 5) {
								// Entering screen 75 with load step 0 loads the next track after
								// restartRace. loadTrackStep does not call startRace again,
								// because trackNo is no longer 0.
								try {
									HighScoreStore.add(this.gameState.score, this.playerName);
									this.gameState.restartRace();
									this.loadStep = 0;
									this.screenState = 75;
								} catch (Exception localException2) {
									System.out.println("reset error = " + localException2);
									localException2.printStackTrace();
								}
							} else {
								HighScoreStore.add(this.gameState.score, this.playerName);
								this.pendingTrack = "";
								SaveStore.save(this.pendingTrack);
							}
						}
						break;
					case 150:
					case 151:
						this.screenState = 2;
						this.menuRenderer.selectedIndex = 0;
						break;
					}
				// Clearing every flag after handling means a key that stays held cannot trigger
				// the next screen.
				this.gameState.keyReleased = false;
				this.gameState.upPressed = false;
				this.gameState.downPressed = false;
				this.gameState.leftPressed = false;
				this.gameState.rightPressed = false;
				this.gameState.firePressed = false;
			}
			this.keyBusy = 1;
		}
	}

	/**
	 * Checks entries 1 to 5 of GameSettings.keyCodes and returns true if any is 0. Entry 0 is not
	 * checked.
	 */
	private static boolean hasUnassignedKey() {
		for (int i = 1; i < 6; i++)
			if (GameSettings.keyCodes[i] == 0)
				return true;
		return false;
	}

	/**
	 * Called from paint when a release was recorded. It clears keyBusy and ends a finished key
	 * assignment in the same way as keyReleased does on screen 200.
	 */
	private void resetKeyState() {
		this.gameState.keyReleased = false;
		if (this.keyBusy == 1)
			this.keyBusy = 0;
		if (this.keyAssigned) {
			this.assignStep = 0;
			this.menuRenderer.waitingForKey = false;
			loadKeys();
			this.keyAssigned = false;
		}
	}

	/**
	 * Index 0 is easy, 1 medium and 2 hard, and any other value leaves the settings as they are.
	 * The acceleration value is the opponents' base speed, so with the random bonus they range
	 * from 1.6 to 1.9 on easy and from 1.8 to 2.1 on hard.
	 */
	public final void setDifficulty(int paramInt) {
		switch (paramInt) {
		case 0:
			this.difficultyDrag = 0L;
			this.difficultyAccel = FixedMath.parse("1.6");
			this.difficultySteer = FixedMath.parse("0.25");
			this.difficultyName = "简单";
			break;
		case 1:
			this.difficultyDrag = FixedMath.parse("0.014");
			this.difficultyAccel = FixedMath.parse("1.75");
			this.difficultySteer = FixedMath.parse("0.35");
			this.difficultyName = "中等";
			break;
		case 2:
			this.difficultyDrag = FixedMath.parse("0.054");
			this.difficultyAccel = FixedMath.parse("1.8");
			this.difficultySteer = FixedMath.parse("0.45");
			this.difficultyName = "困难";
		}
	}
}
