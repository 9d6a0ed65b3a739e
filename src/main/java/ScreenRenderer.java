import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the game's menu, result and information screens.
 */
final class ScreenRenderer {

    /** Screen width in pixels. */
    private int screenWidth;
    /** Screen height in pixels. */
    private int screenHeight;

    /** Currently selected menu item index. */
    int selectedIndex;
    /** Reference to the parent game canvas. */
    RallyCanvas game;

    /** Logo image shown during splash. */
    Image logoImage;
    /** Optional second splash logo (dblogo.png). */
    Image dbLogoImage;
    /** Image shown on the press-OK screen. */
    Image confirmImage;
    /** Title bar image. */
    Image titleBarImage;
    /** On-screen keyboard image for name entry. */
    Image keyboardImage;
    /** Current scroll offset for the scrollable lists. */
    int scrollOffset = 0;
    String[] infoLines;
    String[] optionLabels;
    /** Language code used in localized file names. */
    String languageCode;
    /** Language names parsed from languages.txt. */
    String[] languageNames;
    /** Number of available languages. */
    byte languageCount = 1;
    /** Translation table: entries of the form key*value. */
    String[] translationTable = new String[400];
    /** Number of entries in the translation table. */
    int translationCount;

    /** True while a "press any key" prompt should be shown. */
    boolean waitingForKey = false;

    /** Small font reused for menu rendering. */
    Font smallFont = Font.getFont(0, 1, 8);

    /** Number of result rows counted while drawing the race results. */
    static int drawnItems = 0;
    /** Animation frame for the cursor arrow (0-3). */
    int arrowFrame = 0;

    /**
     * Creates the renderer and loads essential images.
     *
     * @param game the parent game canvas
     */
    public ScreenRenderer(RallyCanvas game) {
        this.game = game;
        // The screen size is fixed here rather than read from the canvas. Every layout constant in
        // this class assumes 176x220.
        screenWidth = 176;
        screenHeight = 220;
        try {
            languageNames = new String[8];
            loadLanguages();
        } catch (Exception ex) {
            System.out.println("got" + ex);
        }
        try {
            this.logoImage = Image.createImage("/logo.png");
        } catch (Exception ex) {
            System.out.println("error in startScreens" + ex);
        }
        try {
            this.dbLogoImage = Image.createImage("/dblogo.png");
        } catch (Exception ex) {
            // null marks the second logo as absent, and drawSplash checks it before drawing.
            this.dbLogoImage = null;
        }
    }

    /**
     * Draws the top title bar with image decoration and text label.
     *
     * @param g     graphics context
     * @param title centered title text
     * @param clear true to clear the screen first
     * @return y coordinate below the title bar
     */
    private int drawTitleBar(Graphics g, String title, boolean clear) {
        if (clear) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBarImage.getHeight());
        // Anchor 17 is HCENTER|TOP. Elsewhere 20 is TOP|LEFT, 24 is TOP|RIGHT, 33 is
        // BOTTOM|HCENTER and 3 is VCENTER|HCENTER.
        g.drawImage(titleBarImage, screenWidth / 2, 0, 17);
        final int barY = titleBarImage.getHeight();
        g.setColor(255, 0, 0);
        g.fillRoundRect(0, barY, screenWidth, 19, 10, 10);
        g.setColor(200, 182, 236);
        g.drawRoundRect(0, barY, screenWidth - 1, 18, 10, 10);
        g.setColor(255, 255, 255);
        g.setFont(smallFont);
        g.drawString(translate(title), screenWidth >> 1, barY + 1, 17);
        // The red strip below the image is 19 pixels tall, so callers start their content right
        // under it. titleBarImage must be set before any call.
        return barY + 19;
    }

    /**
     * Renders the race results screen with scrollable standings.
     *
     * Shows: each car's position, name, finish time.
     *
     * @param g the graphics context
     */
    public final void drawRaceResults(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        for (int rank = 0; rank < game.gameState.track.standings.length; rank++) {
            // car.rank is 1-based while rank is a 0-based index. The player's row shows the
            // player's name, but the crash, lap and time columns still come from standings[rank].
            if ((game.gameState.track.car.rank - 1) == rank) {
                g.setColor(255, 255, 255);
                g.drawString("" + (rank + 1) + ". " + game.gameState.track.car.playerName, 10, 58 + this.scrollOffset + rank * 16, 20);
            } else {
                g.setColor(255, 253, 0);
                g.drawString("" + (rank + 1) + ". " + game.gameState.track.standings[rank].name, 10, 58 + this.scrollOffset + rank * 16, 20);
            }

            if (game.gameState.track.standings[rank].finished) {
                g.drawString(translate("碰撞"), 160, 58 + this.scrollOffset + rank * 16, 24);
            } else {
                // A complete race is LAP_COUNT laps. A car with fewer shows the laps still missing, so 1
                // lap done shows +2.
                if (game.gameState.track.standings[rank].laps < RaceController.LAP_COUNT) {
                    g.drawString("+" + (RaceController.LAP_COUNT - game.gameState.track.standings[rank].laps) + " 圈", 160, 58 + this.scrollOffset + rank * 16, 24);
                } else {
                    g.drawString(RaceController.formatTime(game.gameState.track.standings[rank].finishTime), 160, 58 + this.scrollOffset + rank * 16, 24);
                }
            }
            // drawnItems is static, so it is shared by all renderers. It grows by one per drawn
            // row until it equals the standings length, then stays there.
            if (ScreenRenderer.drawnItems < game.gameState.track.standings.length) {
                ScreenRenderer.drawnItems++;
            }
        }

        // Scroll bar
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        g.setColor(255, 0, 0);
        // scrollOffset moves the rows up as it grows negative, and the thumb moves down at half
        // that rate. For example, an offset of -32 puts the thumb at y 73.
        g.fillRect(screenWidth - 15, 57 - this.scrollOffset / 2, 2, 8);

        // Cover edges
        g.setColor(0, 0, 0);
        // These covers are drawn after the rows so that rows scrolled above y 57 or below y 170
        // are hidden. The title bar is drawn last, on top of the top cover.
        g.fillRect(0, 0, screenWidth, 57);
        g.fillRect(0, 170, screenWidth, 100);
        g.setColor(121, 121, 121);
        g.setFont(smallFont);
        g.drawString(translate("按OK键返回"), screenWidth >> 1, screenHeight - 4, 33);

        // Border and title
        g.setColor(121, 121, 121);
        g.drawRoundRect(7, 57, screenWidth - 16, 119, 10, 10);
        drawTitleBar(g, "比赛成绩", false);
    }

    /**
     * Renders the post-race standings with the points awarded per rank.
     *
     * @param g the graphics context
     */
    public final void drawRaceStandings(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        // This always draws 10 rows, so standings and RaceScene.pointsByRank must have at least 10
        // entries.
        for (int rank = 0; rank < 10; rank++) {
            if ((game.gameState.track.car.rank - 1) == rank) {
                g.setColor(255, 255, 255);
                g.drawString("" + (rank + 1) + ". " + game.playerName, 10, 58 + this.scrollOffset + rank * 16, 20);
            } else {
                g.setColor(255, 253, 0);
                g.drawString("" + (rank + 1) + ". " + game.gameState.track.standings[rank].name, 10, 58 + this.scrollOffset + rank * 16, 20);
            }

            if (game.gameState.track.standings[rank].finished) {
                g.drawString(translate("碰撞"), 135, 58 + this.scrollOffset + rank * 16, 24);
            } else {
                if (game.gameState.track.standings[rank].laps < RaceController.LAP_COUNT) {
                    g.drawString("+" + (RaceController.LAP_COUNT - game.gameState.track.standings[rank].laps) + " 圈", 135, 58 + this.scrollOffset + rank * 16, 24);
                } else {
                    g.drawString(RaceController.formatTime(game.gameState.track.standings[rank].finishTime), 135, 58 + this.scrollOffset + rank * 16, 24);
                }
            }
            // Points awarded
            g.drawString("" + RaceScene.pointsByRank[rank], 140, 58 + this.scrollOffset + rank * 16, 20);
        }

        // Scroll bar
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        g.setColor(255, 0, 0);
        g.fillRect(screenWidth - 15, 57 - this.scrollOffset / 2, 2, 8);

        // Cover edges
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 57);
        g.fillRect(0, 170, screenWidth, 100);
        g.setColor(121, 121, 121);
        g.setFont(smallFont);
        g.drawString(translate("按OK键返回"), screenWidth >> 1, screenHeight - 4, 33);

        // Border and title
        g.setColor(121, 121, 121);
        g.drawRoundRect(7, 57, screenWidth - 16, 119, 10, 10);
        drawTitleBar(g, "比赛成绩", false);
    }

    /**
     * Renders the championship leaderboard.
     *
     * @param g the graphics context
     */
    public final void drawLeaderboard(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        int entryIndex = 0;
        for (int rank = 0; rank < 10; rank++) {
            // leaderboardRow is the player's row. entryIndex only advances on the other rows, so
            // scoreEntries fills rows in order around the player. It needs 9 entries when
            // leaderboardRow is 0 to 9, and 10 otherwise.
            if (game.gameState.leaderboardRow == rank) {
                g.setColor(255, 255, 255);
                g.drawString("" + (rank + 1) + ". " + game.playerName, 10, 58 + this.scrollOffset + rank * 16, 20);
                g.drawString("" + game.gameState.score, 160, 58 + this.scrollOffset + rank * 16, 24);
            } else {
                g.setColor(255, 253, 0);
                g.drawString("" + (rank + 1) + ". " + RaceScene.scoreEntries[entryIndex].name, 10, 58 + this.scrollOffset + rank * 16, 20);
                g.drawString("" + RaceScene.scoreEntries[entryIndex].points, 160, 58 + this.scrollOffset + rank * 16, 24);
                entryIndex++;
            }
        }

        // Scroll bar
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        g.setColor(255, 0, 0);
        g.fillRect(screenWidth - 15, 57 - this.scrollOffset / 2, 2, 8);

        // Cover edges
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 57);
        g.fillRect(0, 170, screenWidth, 100);
        g.setColor(121, 121, 121);
        g.setFont(smallFont);
        g.drawString(translate("按OK键返回"), screenWidth >> 1, screenHeight - 4, 33);

        // Border and title
        g.setColor(121, 121, 121);
        g.drawRoundRect(7, 57, screenWidth - 16, 119, 10, 10);
        // Tracks are numbered 0 to 5, so only the last track (5) gets the second title.
        drawTitleBar(g, game.gameState.trackNo < 5 ? "锦标赛" : "最终成绩", false);
    }

    /**
     * Renders the track info screen for the selected track.
     *
     * Shows the track name, its image and the track length stats.
     *
     * @param g the graphics context
     */
    public final void drawTrackInfo(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draw the strip image across the screen width
        for (int i = 0; i < screenWidth; i++) {
            // The image is drawn once per pixel column, from x 0 to 175, repeating it across the
            // full width.
            g.drawImage(game.gameState.stripImage, i, 25, 20);
        }

        // Navigation arrows
        g.setColor(255, 255, 0);
        g.setFont(game.gameState.titleFont);
        g.drawString("<      >", screenWidth / 2, 190, 17);

        // Only indices 0 to 5 draw track details. Any other value leaves just the background, the
        // strip and the arrows.
        switch (this.selectedIndex) {
            case 0:  // Shanghai (上海)
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("上海"), screenWidth / 2, 5, 17);
                g.drawImage(game.gameState.trackMaps[0], screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString(translate("长度") + " : " + "3 " + translate("千米") + " " + translate("椭圆"), screenWidth / 2, 110, 17);
                g.drawString(translate("终点直道") + " : " + "287 " + translate("米"), screenWidth / 2, 127, 17);
                g.drawString(translate("非终点直道") + " : " + "438 " + translate("米"), screenWidth / 2, 144, 17);
                g.drawString(translate("宽度") + " : " + "8-17 " + translate("米"), screenWidth / 2, 161, 17);
                break;
            case 1:  // Montreal (蒙特利尔)
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("蒙特利尔"), screenWidth / 2, 5, 17);
                g.drawImage(game.gameState.trackMaps[1], screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString(translate("长度") + " : " + "1.5 " + translate("千米") + " " + translate("椭圆"), screenWidth / 2, 110, 17);
                g.drawString(translate("终点直道") + " : " + "357 " + translate("米"), screenWidth / 2, 127, 17);
                g.drawString(translate("非终点直道") + " : " + "179 " + translate("米"), screenWidth / 2, 144, 17);
                g.drawString(translate("宽度") + " : " + "10-21 " + translate("米"), screenWidth / 2, 161, 17);
                break;
            case 2:  // Indiana (印第安那)
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("印第安那"), screenWidth / 2, 5, 17);
                g.drawImage(game.gameState.trackMaps[2], screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString(translate("长度") + " : " + "2.5 " + translate("千米") + " " + translate("椭圆"), screenWidth / 2, 110, 17);
                g.drawString(translate("终点直道") + " : " + "247 " + translate("米"), screenWidth / 2, 127, 17);
                g.drawString(translate("非终点直道") + " : " + "361 " + translate("米"), screenWidth / 2, 144, 17);
                g.drawString(translate("宽度") + " : " + "6-15 " + translate("米"), screenWidth / 2, 161, 17);
                break;
            case 3:  // Hockenheim (霍根海姆)
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("霍根海姆"), screenWidth / 2, 5, 17);
                g.drawImage(game.gameState.trackMaps[3], screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString(translate("长度") + " : " + "2 " + translate("千米") + " " + translate("椭圆"), screenWidth / 2, 110, 17);
                g.drawString(translate("终点直道") + " : " + "393 " + translate("米"), screenWidth / 2, 127, 17);
                g.drawString(translate("非终点直道") + " : " + "315 " + translate("米"), screenWidth / 2, 144, 17);
                g.drawString(translate("宽度") + " : " + "12-19 " + translate("米"), screenWidth / 2, 161, 17);
                break;
            case 4:  // Budapest (布达佩斯)
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("布达佩斯"), screenWidth / 2, 5, 17);
                g.drawImage(game.gameState.trackMaps[4], screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString(translate("长度") + " : " + "1.5 " + translate("千米") + " " + translate("椭圆"), screenWidth / 2, 110, 17);
                g.drawString(translate("终点直道") + " : " + "417 " + translate("米"), screenWidth / 2, 127, 17);
                g.drawString(translate("非终点直道") + " : " + "195 " + translate("米"), screenWidth / 2, 144, 17);
                g.drawString(translate("宽度") + " : " + "12-23 " + translate("米"), screenWidth / 2, 161, 17);
                break;
            case 5:  // Barcelona (巴塞罗那)
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(0, 1, 8));
                g.drawString(translate("巴塞罗那"), screenWidth / 2, 5, 17);
                g.drawImage(game.gameState.trackMaps[5], screenWidth / 2, 45, 17);
                g.setFont(Font.getFont(0, 0, 8));
                g.drawString(translate("长度") + " : " + "2.5 " + translate("千米") + " " + translate("椭圆"), screenWidth / 2, 110, 17);
                g.drawString(translate("终点直道") + " : " + "358 " + translate("米"), screenWidth / 2, 127, 17);
                g.drawString(translate("非终点直道") + " : " + "472 " + translate("米"), screenWidth / 2, 144, 17);
                g.drawString(translate("宽度") + " : " + "15-25 " + translate("米"), screenWidth / 2, 161, 17);
                break;
        }
    }

    /**
     * Draws an animated cursor arrow at (x, y).
     *
     * @param g the graphics context
     * @param x the x position
     * @param y the y position
     */
    private void drawCursorArrow(Graphics g, int x, int y) {
        y += 3;
        g.setClip(x, y, 7, 6);
        // bulletImage holds two 7-pixel-wide arrow frames side by side. The clip shows one, and
        // arrowFrame % 2 shifts the image left by 0 or 7 to pick it. Each call advances the frame,
        // giving 0,1,0,1 across frames 0 to 3.
        g.drawImage(game.gameState.bulletImage, x - arrowFrame % 2 * 7, y, 20);
        arrowFrame++;
        arrowFrame &= 3;
        // The clip is reset to the full screen rather than to any earlier clip, so later drawing
        // by the caller is never clipped.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Loads available language list from languages.txt resource.
     * Each entry is terminated by a '~' character.
     */
    private void loadLanguages() {
        try {
            final InputStream is = getClass().getResourceAsStream("/languages.txt");
            String current = "";
            byte index = 0;
            final byte[] buf = new byte[1];
            // The file is read one byte at a time and each byte is turned into a String on its
            // own. Each name is closed by '~', and text after the last '~' is discarded.
            while (is.read(buf) != -1) {
                if (new String(buf).equals("~")) {
                    // Only 8 slots exist. A ninth '~' throws ArrayIndexOutOfBoundsException, which
                    // the IOException handler does not catch. The constructor catches it, leaving
                    // languageCount at 8.
                    languageNames[index] = current;
                    current = "";
                    // The count is the number of names completed so far, so a missing or empty
                    // file leaves the default of 1.
                    languageCount = (byte) (++index);
                } else {
                    current = current + new String(buf);
                }
            }
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("hererer" + ex);
        }
    }

    /**
     * Renders the "Loading track..." progress screen during track generation.
     *
     * @param g the graphics context
     */
    public final void drawLoadingTrack(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Border
        g.setColor(207, 12, 0);
        g.drawRoundRect(7, 36, screenWidth - 14, screenHeight - 72, 15, 15);

        // Progress bar background
        g.setColor(255, 255, 255);
        g.fillRect(20, 110, screenWidth - 40, 20);

        // Heading, track name and progress bar fill
        g.setColor(255, 204, 51);
        g.setFont(game.gameState.smallFont);
        g.drawString(translate("加载赛道"), screenWidth / 2, 60, 17);
        g.setFont(game.gameState.titleFont);
        g.drawString(translate(game.cityNames[game.gameState.trackNo]), screenWidth / 2, 79, 17);
        // Integer division runs before the multiplication. With the 136-pixel track and 3 steps,
        // each step adds 45 pixels, and step 3 fills 135.
        g.fillRect(20, 110, (screenWidth - 40) / game.totalLoadSteps * game.loadStep, 20);
        g.setColor(0xffffff);
    }

    /**
     * Renders the splash screen with the logo, or the second logo if it was loaded.
     *
     * At load step 8 the logo is replaced by sp.png.
     *
     * @param g the graphics context
     */
    public final void drawSplash(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // The image is loaded again on every repaint while loadStep is 8. It is only seen when
        // dblogo.png failed to load, since dbLogoImage takes priority below.
        if (game.loadStep == 8) {
            try {
                logoImage = Image.createImage("/sp.png");
            } catch (Exception ex) {
                System.out.println("showLoader " + ex.toString());
            }
        }

        if (dbLogoImage != null) {
            g.drawImage(dbLogoImage, screenWidth >> 1, 74, 17);
        } else {
            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
        }
    }

    /**
     * Renders the logo centered on a blue background.
     */
    public final void drawIntro(Graphics g) {
        g.setColor(66, 66, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
    }

    /**
     * Renders a "press OK to confirm" screen.
     *
     * @param g the graphics context
     */
    public final void drawPressOkScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(confirmImage, screenWidth >> 1, screenHeight, 33);
        g.setColor(0, 0, 0);
        g.setFont(Font.getFont(0, 0, 8));
        g.drawString(translate("按OK键确定"), screenWidth >> 1, 1, 17);
    }

    /**
     * Draws a selectable list using the shared title bar.
     *
     * @param g     graphics context
     * @param items list heading (first element) followed by the options
     */
    public final void drawMenu(Graphics g, String[] items) {
        // items[0] is the heading, so selectedIndex 0 refers to items[1].
        int y = drawTitleBar(g, items[0], true);

        g.setFont(smallFont);
        y += 4;

        for (int i = 1; i < items.length; i++) {
            if (this.selectedIndex == i - 1) {
                drawCursorArrow(g, 10, y);
                g.setColor(255, 0, 0);
            } else {
                g.setColor(255, 253, 232);
            }
            g.drawString(translate(items[i]), 20, y, 20);
            // The 19-pixel row pitch matches the height of the title bar strip.
            y += 19;
        }
    }

    /**
     * Draws the exit confirmation: "Are you sure?" with Yes/No options.
     *
     * @param g graphics context
     */
    public final void drawExitConfirm(Graphics g) {
        int y = drawTitleBar(g, "确认退出", true);

        g.setFont(smallFont);
        g.setColor(255, 253, 232);

        y += 2;
        g.drawString(translate("你真的确认"), screenWidth >> 1, y, 17);
        y += 19;
        g.drawString(translate(" 要退出游戏吗?"), screenWidth >> 1, y, 17);
        y += 23;

        if (this.selectedIndex == 0) {
            drawCursorArrow(g, 65, y);
            g.setColor(255, 0, 0);
        } else {
            g.setColor(255, 253, 232);
        }
        g.drawString(translate("是"), screenWidth >> 1, y, 17);
        y += 19;

        if (this.selectedIndex == 1) {
            drawCursorArrow(g, 65, y);
            g.setColor(255, 0, 0);
        } else {
            g.setColor(255, 253, 232);
        }
        g.drawString(translate("否"), screenWidth >> 1, y, 17);
    }

    /**
     * Draws a scrollable text list.
     *
     * @param g        graphics context
     * @param title    list heading
     * @param items    text lines to display
     */
    public final void drawList(Graphics g, String title, String[] items) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);

        int row = 0;
        // Drawing stops at the first null, so a partly filled array, such as one filled by
        // loadTextFile, shows only its loaded lines.
        for (int i = 0; i < items.length && items[i] != null; i++) {
            g.drawString(items[i], 10, 59 + this.scrollOffset + row * 19, 20);
            row++;
        }

        // Scroll bar
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 190);
        g.setColor(255, 0, 0);
        g.fillRect(screenWidth - 15, 57 - this.scrollOffset / 2, 2, 8);

        // Cover edges
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 57);
        g.fillRect(0, 173, screenWidth, 100);
        g.setColor(121, 121, 121);
        g.setFont(smallFont);
        g.drawString(translate("按OK键返回"), screenWidth >> 1, screenHeight - 4, 33);

        g.setColor(121, 121, 121);
        g.drawRoundRect(7, 57, screenWidth - 16, 120 + 1, 10, 10);
        drawTitleBar(g, title, false);
    }

    /**
     * Renders the points/high score table.
     *
     * Shows the stored entries with rank, name, and score.
     *
     * @param g the graphics context
     */
    public final void drawPointsTable(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 0);

        for (int rank = 0; rank < 10; rank++) {
            String name = HighScoreStore.getName(rank);
            // "XXX" marks an empty slot. The row position still uses rank, so skipped slots leave
            // gaps.
            if (!name.equals("XXX")) {
                int score = HighScoreStore.getScore(rank);
                g.drawString("" + (rank + 1) + ". " + name, 15, 58 + this.scrollOffset + rank * 16, 20);
                g.drawString("" + score, screenWidth - 20, 58 + this.scrollOffset + rank * 16, 24);
            }
        }

        // Scroll bar
        g.setColor(217, 217, 217);
        g.fillRect(screenWidth - 15, 57, 2, 160);
        g.setColor(255, 0, 0);
        g.fillRect(screenWidth - 15, 57 - this.scrollOffset / 2, 2, 8);

        // Cover edges
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, 57);
        g.fillRect(0, 170, screenWidth, 100);
        g.setColor(121, 121, 121);
        g.setFont(smallFont);
        g.drawString(translate("按OK键返回"), screenWidth >> 1, screenHeight - 4, 33);

        g.setColor(121, 121, 121);
        g.drawRoundRect(7, 57, screenWidth - 16, 119, 10, 10);
        drawTitleBar(g, "积分榜", false);
    }

    /**
     * Renders the language selection menu from the available language list.
     *
     * @param g the graphics context
     */
    public final void drawLanguageMenu(Graphics g) {
        try {
            int y = 5 + drawTitleBar(g, "语言", true);

            g.setFont(smallFont);
            for (int i = 0; i < languageCount; i++) {
                if (this.selectedIndex == i) {
                    drawCursorArrow(g, 0, y);
                    g.setColor(255, 0, 0);
                    // Each language name must contain ','. Only the text before it is shown. A
                    // name without a comma, or a null slot, throws, and the catch below ends
                    // drawing of the remaining rows.
                    g.drawString(this.languageNames[this.selectedIndex].substring(0, this.languageNames[this.selectedIndex].indexOf(',')), 10, y, 20);
                } else {
                    g.setColor(255, 253, 232);
                    g.drawString(this.languageNames[i].substring(0, this.languageNames[i].indexOf(',')), 10, y, 20);
                }
                y += 19;
            }
        } catch (Exception ex) {
            System.out.println("Lang Menu " + ex);
        }
    }

    /**
     * Renders the name entry screen (on-screen keyboard).
     *
     * @param g the graphics context
     */
    public final void drawNameEntry(Graphics g) {
        int y = 15 + drawTitleBar(g, "请输入名字", true);

        g.setColor(255, 255, 255);
        g.fillRect(32, y, 100, 19);
        y += 1;
        g.setColor(0, 0, 0);
        g.drawString(MenuSelector.name, 35, y, 20);
        y += 40;

        // Subtraction binds tighter than the shift, so this centres the 160-pixel keyboard image:
        // (176 - 160) >> 1 = 8.
        int keyboardX = screenWidth - 160 >> 1;
        g.drawImage(keyboardImage, keyboardX, y, 20);
        g.setColor(255, 0, 0);
        // Keys are 16-pixel cells selected by MenuSelector.column and row. A second rectangle one
        // pixel larger on each side makes the highlight 2 pixels thick.
        g.drawRect(keyboardX + MenuSelector.column * 16, y + MenuSelector.row * 16, 16, 16);
        g.drawRect(keyboardX + MenuSelector.column * 16 - 1, y + MenuSelector.row * 16 - 1, 18, 18);
    }

    /**
     * Renders the save error message screen.
     *
     * @param g the graphics context
     */
    public final void drawSaveError(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, titleBarImage.getHeight());
        g.drawImage(titleBarImage, screenWidth / 2, 0, 17);
        g.setColor(121, 121, 121);
        g.drawRoundRect(10, 45, 157, 153, 10, 10);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 253, 232);
        g.drawString(translate("对不起!没有保存"), 14, 53, 20);
        g.drawString(translate("记录,不能继续.") + ".", 14, 66, 20);
        g.setColor(121, 121, 121);
        g.setFont(smallFont);
        g.drawString(translate("按OK键返回"), screenWidth >> 1, screenHeight - 4, 33);
    }

    /**
     * Renders the key settings menu showing current key bindings.
     *
     * Allows remapping Left, Right, Up (accelerate), Down (brake).
     *
     * @param g the graphics context
     */
    public final void drawKeySettings(Graphics g) {
        try {
            int y = 5 + drawTitleBar(g, "按键设置", true);

            g.setFont(smallFont);
            g.setColor(255, 253, 232);
            g.drawString(translate("方向左") + ": " + game.keyName(game.savedKeyLeft), 10, y + 0, 20);
            g.drawString(translate("方向右") + ": " + game.keyName(game.savedKeyRight), 10, y + 19, 20);
            g.drawString(translate("加速") + ": " + game.keyName(game.savedKeyUp), 10, y + 38, 20);
            g.drawString(translate("减速") + ": " + game.keyName(game.savedKeyDown), 10, y + 57, 20);
            g.drawString(translate("返回设置"), 10, y + 76, 20);

            switch (this.selectedIndex) {
                case 0: // Left
                    g.setColor(255, 0, 0);
                    // The plain row drawn above is drawn again in red to mark it as selected.
                    g.drawString(translate("方向左") + ": " + game.keyName(game.savedKeyLeft), 10, y + 0, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(smallFont);
                        g.drawString(translate("按任意键"), screenWidth >> 1, screenHeight, 33);
                    } else {
                        return;
                    }
                    break;
                case 1: // Right
                    g.setColor(255, 0, 0);
                    g.drawString(translate("方向右") + ": " + game.keyName(game.savedKeyRight), 10, y + 19, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(smallFont);
                        g.drawString(translate("按任意键"), screenWidth >> 1, screenHeight, 33);
                    } else {
                        return;
                    }
                    break;
                case 2: // Accelerate
                    g.setColor(255, 0, 0);
                    g.drawString(translate("加速") + ": " + game.keyName(game.savedKeyUp), 10, y + 38, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(smallFont);
                        g.drawString(translate("按任意键"), screenWidth >> 1, screenHeight, 33);
                    } else {
                        return;
                    }
                    break;
                case 3: // Decelerate
                    g.setColor(255, 0, 0);
                    g.drawString(translate("减速") + ": " + game.keyName(game.savedKeyDown), 10, y + 57, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(smallFont);
                        g.drawString(translate("按任意键"), screenWidth >> 1, screenHeight, 33);
                    } else {
                        return;
                    }
                    break;
                case 4: // Return
                    g.setColor(255, 0, 0);
                    g.drawString(translate("返回设置"), 10, y + 76, 20);
                    if (waitingForKey) {
                        g.setColor(255, 0, 0);
                        g.setFont(smallFont);
                        // The Return row shows a different prompt from the four key rows while a
                        // key is awaited.
                        g.drawString(translate("有未选项"), screenWidth >> 1, screenHeight, 33);
                    }
                    break;
            }
        } catch (Exception ex) {
            System.out.println("in strtscr " + ex + "  " + 0);
        }
    }

    /**
     * Loads the lines of a localized text file into an array.
     * A first byte of 'A' selects ISO8859_1, anything else UTF-8.
     *
     * @param filename  base filename (without extension)
     * @param strs      output array of lines
     * @param offset    starting index in the array
     * @return          the next free index after loading
     */
    public final int loadTextFile(String filename, String[] strs, int offset) {
        int pos = offset;
        try {
            String content;
            InputStream is = getClass().getResourceAsStream("/" + filename + "." + this.languageCode + ".txt");
            int firstByte = is.read();
            byte[] buffer = new byte[2000];
            // A single read of at most 2000 bytes. Longer files are cut off, and unused buffer
            // bytes stay zero and are decoded along with the text.
            is.read(buffer);
            // The marker byte is consumed here and is not part of the text. 'A' selects ISO8859_1;
            // any other value, including -1 for an empty stream, selects UTF-8.
            if ('A' == firstByte) {
                content = new String(buffer, "ISO8859_1");
            } else {
                content = new String(buffer, "UTF-8");
            }
            is.close();

            // The first newline search starts at 1 and the first line starts at index 1 of the
            // buffer, so the character right after the marker byte is never part of a line. Only
            // text ending in '\n' is stored; anything after the last newline is dropped. A '\r'
            // before each '\n' stays at the end of its line.
            int start = content.indexOf('\n', 1);
            int end = 1;
            while (start != -1) {
                // There is no bound check on strs, so a file with more lines than strs.length -
                // offset throws ArrayIndexOutOfBoundsException. That is not an IOException, so it
                // reaches the caller.
                strs[pos++] = content.substring(end, start);
                end = start + 1;
                start = content.indexOf('\n', end);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            System.out.println(ex);
        }
        return pos;
    }

    /**
     * Looks up a translated string from the translation table.
     *
     * @param englishKey the key to translate
     * @return the translated string, or the original if not found
     */
    public final String translate(String englishKey) {
        try {
            for (int i = 0; i < translationCount; i++) {
                // Entries must have the form key*value and are searched in order, so the first
                // matching key wins. For example, "Yes*Oui" makes translate("Yes") return "Oui".
                // An entry with no '*' makes substring(0, -1) throw, and a null entry throws too.
                // Both fall into the catch below and return the key unchanged, ending the search
                // early.
                if (englishKey.equals(translationTable[i].substring(0, translationTable[i].indexOf('*')))) {
                    return translationTable[i].substring(translationTable[i].indexOf('*') + 1, translationTable[i].length());
                }
            }
            return englishKey;
        } catch (Exception ex) {
            System.out.println("herer" + ex);
            return englishKey;
        }
    }
}
