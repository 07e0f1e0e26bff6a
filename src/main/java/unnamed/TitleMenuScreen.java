/*
 * Draws the title menu and its sub-screens and handles their keys: the main list with drifting
 * stars, the save slots, the help and credits pages, and two confirm screens. drawMainMenu and
 * onKey both branch on GameCanvas.mainMenuState. The static fields selectedSlot, pageIndex and
 * exitConfirmed carry each screen's cursor between the draw path and the key path. Keys are
 * handled only while Transition.state is 0, and most screen changes set GameCanvas.nextMenuState
 * and start a transition instead of switching mainMenuState directly. startNewGame resets game
 * state and teleports into scene 6.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import rpg_0_1.GameMIDlet;

/**
 * Title menu screens. GameCanvas.mainMenuState chooses which sub-screen is drawn and which handler
 * takes keys.
 */
public final class TitleMenuScreen implements GameConstants {

    /**
     * Counts 0 to 15 on each main-menu draw. Values 8 to 15 push the two side arrows 2 pixels
     * outward.
     */
    private static int blinkTimer;

    /**
     * Star i's x and y are entries 2i and 2i + 1; the 35 stars (length >> 1) are walked from 34
     * down to 0.
     */
    public static short[] starPositions = new short[70];
    /**
     * Update counter. updateStars moves the stars only when it passes 1, which is every second
     * call.
     */
    public static int starTick;
    /**
     * Shared source for randomInRange.
     */
    private static Random random = new Random();

    /**
     * Save slot under the cursor, 0 to 3. onSaveSlotKey wraps it and resets it to 0 when leaving.
     */
    public static int selectedSlot = 0;
    /**
     * Current page of whichever paged list is shown. The list handlers reset it to 0 on leaving,
     * so the next list opens on its first page.
     */
    public static int pageIndex = 0;
    public static boolean exitConfirmed = false;

    /**
     * Draws the screen for mainMenuState. States with no case, such as 1 and 3, draw nothing but
     * the wipe. paintWipe runs after every screen so the transition is drawn on top. Any exception
     * is printed and swallowed instead of propagating out of the paint.
     */
    public final void drawMainMenu(Graphics g) {
        try {
            int bounce;
            switch (GameCanvas.mainMenuState) {
                case 0: {
                    // Cycles 0 to 61: at 61 it resets to 0, otherwise it is incremented. The item
                    // keys below restart it from 0.
                    GameCanvas.flickerPhase = GameCanvas.flickerPhase > 60 ? 0 : ++GameCanvas.flickerPhase;

                    g.setClip(0, 0, 240, 320);
                    g.drawImage(ImageLoader.getImage(5200), 120, 0, 17);

                    g.setClip(0, 0, 240, 320);

                    blinkTimer = ++blinkTimer > 15 ? 0 : blinkTimer;

                    if (blinkTimer < 8) {
                        bounce = 0;
                    } else {
                        bounce = 2;
                    }
                    
                    // Arrow anchors come from the label strip's width. With a 100-pixel-wide
                    // strip, leftX is 120 - 50 - 33 = 37 and rightX is 120 + 50 + 10 = 180.
                    int leftX = (240 >> 1) - (ImageLoader.getImage(5201).getWidth() >> 1) - 33;
                    int rightX = (240 >> 1) + (ImageLoader.getImage(5201).getWidth() >> 1) + 10;
                    
                    // The right arrow shifts right by bounce and the second copy, drawn with
                    // transform 2, shifts left by bounce, so in the second half of the blink cycle
                    // they spread 2 pixels apart each.
                    g.drawImage(ImageLoader.getImage(5203), rightX + bounce - 7 + 50, 296, 20);
                    GameLoader.drawRegion(g, ImageLoader.getImage(5203), 0, 0, ImageLoader.getImage(5203).getWidth(), ImageLoader.getImage(5203).getHeight(), 2, leftX - bounce + 6 - 50, 296, 20);
                    
                    g.setColor(14876583);

                    // Image 5201 is cut into eight equal rows, and the row normally equals
                    // GameLoader.state. Item 3 instead shows row 3 when music is off and row 7
                    // when it is on. For example, with a 160-pixel-tall strip and music on, the
                    // source y is 7 * 20 = 140.
                    if (GameLoader.state != 3) {
                        GameLoader.drawRegion(g, ImageLoader.getImage(5201), 0, GameLoader
                                .state * (ImageLoader.getImage(5201).getHeight() / 8), ImageLoader
                                .getImage(5201).getWidth(), ImageLoader.getImage(5201).getHeight() / 8,
                                0, (240 >> 1), 297, 17);
                    } else if (!MusicManager.musicEnabled) {
                        GameLoader.drawRegion(g, ImageLoader.getImage(5201), 0, ImageLoader
                                .getImage(5201).getHeight() / 8 * 3, ImageLoader.getImage(5201)
                                .getWidth(), ImageLoader.getImage(5201).getHeight() / 8, 0,
                                (240 >> 1), 297, 17);
                    } else {
                        GameLoader.drawRegion(g, ImageLoader.getImage(5201), 0, ImageLoader
                                .getImage(5201).getHeight() / 8 * 7, ImageLoader.getImage(5201)
                                .getWidth(), ImageLoader.getImage(5201).getHeight() / 8, 0,
                                (240 >> 1), 297, 17);
                    }

                    // Style 2 moves the stars diagonally up and to the left.
                    drawStars(g, 2);
                    break;
                }
                case 2: {
                    drawSaveSlots(g);
                    break;
                }
                case 4: {
                    drawHelpMenu(g);
                    break;
                }
                case 5: {
                    drawCreditsMenu(g);
                    break;
                }

                case 6: {
                    drawVisitConfirm(g);
                    break;
                }
                case 7: {
                    drawExitConfirm(g);
                    break;
                }
                default: {
                    break;
                }
            }

            Transition.paintWipe(g);
        } catch (Exception e) {
            System.out.println(new StringBuffer("drawMainMenu error ").append(e).toString());
        }
    }

    /**
     * Dispatches a key by mainMenuState, but only while no transition runs (Transition.state 0).
     * Transition.offset still grows by 2 on every call, including calls ignored here.
     */
    public final void onKey(int key) {
        
        if (Transition.state == 0) {

            switch (GameCanvas.mainMenuState) {
                case 0: {

                    switch (key) {
                        case 16:
                        case 4096: {

                            // GameLoader.state selects the action. 0 sets Transition.state to 100
                            // directly and 1 opens the save slots at once. 2 opens the page, 3
                            // toggles sound, and 4 to 6 start a transition to menu states 4, 5 and
                            // 7.
                            switch (GameLoader.state) {
                                case 0: {

                                    if (Transition.state == 0) {
                                        Transition.state = 100;
                                        Transition.offset = 0;
                                    }

                                    break;
                                }
                                case 1: {
                                    // If no time record loads, timeData becomes eight zeros: four
                                    // slots of two entries each, all without the saved flag, so
                                    // drawSaveSlots shows every slot as empty.
                                    if (!GameLoader.loadTimeRecord()) {
                                        GameLoader.timeData = new int[8];
                                    }
                                    
                                    GameCanvas.mainMenuState = 2;

                                    break;
                                }
                                case 2: {
                                    openWapPage();
                                    break;
                                }
                                case 3: {
                                    toggleSound();
                                    break;
                                }
                                case 4: {
                                    if (Transition.state == 0) {
                                        Transition.chooseEffect();
                                        Transition.offset = 0;
                                        GameCanvas.nextMenuState = 4;
                                    }
                                    break;
                                }
                                case 5: {
                                    if (Transition.state == 0) {
                                        Transition.chooseEffect();
                                        Transition.offset = 0;
                                        GameCanvas.nextMenuState = 5;
                                    }
                                    break;
                                }

                                case 6: {
                                    if (Transition.state == 0) {
                                        Transition.chooseEffect();
                                        Transition.offset = 0;
                                        GameCanvas.nextMenuState = 7;
                                    }
                                    break;
                                }
                            }

                            break;
                        }
                        case 65536: {
                            // Keys 65536 and 131072 step the item with GameLoader.prevIndex and
                            // nextIndex over 0 to 6. flickerPhase restarts so the new item's
                            // flicker starts from 0.
                            GameLoader.prevIndex(0, 6);

                            GameCanvas.flickerPhase = 0;
                            break;
                        }
                        case 131072: {
                            GameLoader.nextIndex(6, 0);

                            GameCanvas.flickerPhase = 0;
                            break;
                        }
                    }

                    break;
                }
                case 2: {
                    onSaveSlotKey(key);
                    break;
                }
                case 3: {
                    switch (key) {
                        case 16:
                        case 4096: {
                            // Music is switched on only from option 0 while it is off, and off
                            // only from option 1 while it is on. Other combinations do nothing.
                            if (GameLoader.state == 0 && !MusicManager.musicEnabled) {

                                MusicManager.musicEnabled = true;
                                MusicManager.setVolume(100, 3);
                                MusicManager.playTrack(3);

                                break;
                            } else if (GameLoader.state == 1 && MusicManager.musicEnabled) {
                                MusicManager.musicEnabled = false;
                                MusicManager.setVolume(0, 3);
                                MusicManager.stopAll();
                            }
                            break;
                        }
                        case 8192: {
                            if (Transition.state == 0) {
                                Transition.state = 2;
                                Transition.offset = 0;


                                GameCanvas.nextMenuState = 0;
                            }


                            // GameLoader.state is reset to 0 whether or not the transition
                            // started, so the main menu reopens on its first item.
                            GameLoader.state = 0;

                            break;
                        }
                        case 16384: {
                            GameLoader.prevIndex(0, 1);
                            break;
                        }
                        case 32768: {
                            GameLoader.nextIndex(1, 0);
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    onListKey(key);
                    break;
                }
                case 5: {
                    onCreditsKey(key);
                    break;
                }
                case 6: {
                    onVisitConfirmKey(key);
                    break;
                }
                case 7: {
                    onConfirmKey(key);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        Transition.offset += 2;
    }

    /**
     * Flips MusicManager.musicEnabled. When turning on it plays track 3 at volume 100, and when
     * turning off it stops all music and sets volume 0.
     */
    public final void toggleSound() {

        if (!MusicManager.musicEnabled) {
            MusicManager.musicEnabled = true;
            MusicManager.playTrack(3);

            MusicManager.setVolume(100, 3);

        } else {

            MusicManager.musicEnabled = false;
            MusicManager.stopAll();

            MusicManager.setVolume(0, 3);
        }
    }

    /**
     * Releases title resources, rebuilds actors and tables, and resets transition, fade, dialog
     * and story counters. It starts with 1000 money and mission 0 in state 1, then places player 0
     * at (36, 102) with third argument 1 and teleports to scene 6 at the same spot.
     */
    public static final void startNewGame() {
        GameLoader.gameImage.release();
        GameCanvas.createActors();
        Hero.resetTables();
        GameCanvas.newGame();
        Transition.reset();
        GameCanvas.resetFade();
        ResourceLoader.loadData(6);
        GameCanvas.resetDialog();
        Hero.money = 1000;
        Cartoon.demoProgress = 0;
        Cartoon.bankIndex = 0;
        GameCanvas.heroes[0].initStats();
        GameCanvas.setFadeAlpha(135);

        GameCanvas.setFadeMode(4);
        MissionManager.setMissionId(0);

        // Indexed through getMissionId right after setMissionId(0), so this marks mission 0.
        MissionManager.missionStates[MissionManager.getMissionId()] = 1;
        GameCanvas.setTeam(1);
        GameCanvas.players[0].setPosition(36, 102, 1);
        // No scene is loaded yet: a game left in scene 6 (chapter end, title) would skip the load.
        TileMap.sceneId = -1;
        GameCanvas.teleport(6, 36, 102, 1);
        HintOverlay.resetTriggers();

        CraftScreen.exit();
        IntroScene.release();
    }

    /**
     * Fills the screen black and draws the title image clipped to the band from y 30 to 125. Logo
     * 7 goes centred at (120, 180), and logo 1 sits flush with the bottom edge, its y being 320
     * minus its height.
     */
    public final void drawBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        g.setClip(0, 30, 240, 95);
        g.drawImage(ImageLoader.getImage(5200), 0, 0, 0);

        g.setClip(0, 0, 240, 320);
        g.drawImage(GameLoader.logoImages[7], 120, 180, 17);


        g.setClip(0, 0, 240, 320);
        g.drawImage(GameLoader.logoImages[1], 0, 320 - GameLoader.logoImages[1].getHeight(), 20);


    }

    /**
     * Each star drifts 2 pixels per move: style 1 straight up, style 2 up and left. When y goes
     * below 0 the star respawns, with x chosen first using the already-moved y and then y. All
     * entries start at 0, so the first move sends every y to -2 and respawns every star. Styles
     * other than 1 and 2 only advance starTick.
     */
    public static final void updateStars(int style) {
        if (++starTick > 1) {
            starTick = 0;

            for (int i = (starPositions.length >> 1) - 1; i >= 0; --i) {
                switch (style) {
                    case 1:
                        starPositions[(i << 1) + 1] = (short) (starPositions[(i << 1) + 1] - 2);

                        starPositions[i << 1] = starPositions[(i << 1) + 1] >= 0 ? starPositions[i << 1] : (short) randomInRange(0, 240);

                        // randomInRange(320, 100) divides by -219. Java's remainder keeps the sign
                        // of the non-negative dividend, so the new y lies between 320 and 538.
                        starPositions[(i << 1) + 1] = starPositions[(i << 1) + 1] >= 0 ? starPositions[(i << 1) + 1] : (short) randomInRange(320, 100);
                        break;
                    case 2:
                        starPositions[i << 1] = (short) (starPositions[i << 1] - 2);
                        starPositions[(i << 1) + 1] = (short) (starPositions[(i << 1) + 1] - 2);

                        // Style 2 respawns x between 240 and 360.
                        starPositions[i << 1] = starPositions[(i << 1) + 1] >= 0 ? starPositions[i << 1] : (short) randomInRange(240, 240 + 120);

                        starPositions[(i << 1) + 1] = starPositions[(i << 1) + 1] >= 0 ? starPositions[(i << 1) + 1] : (short) randomInRange(320, 100);
                        break;
                }
            }
        }
    }

    /**
     * Returns min plus a non-negative remainder modulo max - min + 1. With min 0 and max 240 the
     * result is 0 to 240.
     */
    private static final int randomInRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Moves the stars, then draws each one through drawTiledImage from image 5202, shifted 84
     * pixels left and 10 up. frameIndex runs 1, 2, 3, 4, 0 and repeats across the stars, so
     * neighbouring stars show different frames.
     */
    public static final void drawStars(Graphics g, int style) {
        updateStars(style);

        int frameIndex = 0;

        g.setClip(0, 0, 240, 320);

        for (int i = (starPositions.length >> 1) - 1; i >= 0; --i) {
            g.setClip(0, 0, 240, 320);

            frameIndex = frameIndex > 3 ? 0 : ++frameIndex;

            GameLoader.drawTiledImage(g, starPositions[i << 1] - 84, starPositions[(i << 1) + 1] - 10, 12, 7, frameIndex, ImageLoader.getImage(5202));
        }

    }

    public static final void drawTransformedImage(Graphics g, int x, int y, int transform, Image image) {
        // The whole image is drawn with anchor 20 at (x, y).
        drawRotatedImage(g, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, image, 20);
    }

    /**
     * Resets the clip to the full screen, translates the menu transform code, and draws the source
     * region at the destination with the given anchor.
     */
    public static final void drawRotatedImage(Graphics g, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int destX, int destY, Image image, int anchor) {

        g.setClip(0, 0, 240, 320);

        // Map the menu's transform codes to the codes drawRegion expects
        switch (transform) {
            // For example, code 3 becomes 0 and 4 stays 4. Values outside 0 to 7 pass through
            // unchanged.
            case 0: {
                transform = 6;
                break;
            }
            case 1: {
                transform = 5;
                break;
            }
            case 2: {
                transform = 3;
                break;
            }
            case 3: {
                transform = 0;
                break;
            }
            case 4: {
                transform = 4;
                break;
            }
            case 5: {
                transform = 7;
                break;
            }
            case 6: {
                transform = 2;
                break;
            }
            case 7: {
                transform = 1;
                break;
            }
            default: {
                break;
            }

        }

        GameLoader.drawRegion(g, image, srcX, srcY, srcWidth, srcHeight, transform, destX, destY, anchor);
    }

    /**
     * Rows are 40 pixels apart: slot i's name is at y 79 + 40(i + 1) and its time or empty label
     * at 97 + 40(i + 1). The cursor image sits at 82 + 40(selectedSlot + 1), so slot 0 puts it at
     * y 122. Only timeData.length / 2 slots are drawn, and slotNames has four entries.
     */
    public static final void drawSaveSlots(Graphics g) {

        drawHeaderBackground(g);

        GameLoader.drawRegion(g, ImageLoader.getImage(5214), 0, 0, 137, 32, 0, (240 >> 1), 80, 33);

        {
            g.drawImage(ImageLoader.getImage(5203), 34, 80 + 2 + 40 * (selectedSlot + 1), 20);

        }

        String[] slotNames = {"存档一", "存档二", "存档三", "存档四"};
        int[] time = new int[3];

        for (int i = 0; i < GameLoader.timeData.length >> 1; ++i) {
            GameLoader.drawShadowText(g, slotNames[i], 5 + 57, 79 + 40 * (i + 1), 0xFFFFFF, 20);

            // timeData holds a pair per slot: entry 2i is 1 when the slot is saved, and entry 2i +
            // 1 holds its play time in seconds.
            if (GameLoader.timeData[i << 1] == 1) {

                // Seconds are split into hours, minutes and seconds. For example, 3725 gives 1, 2
                // and 5, drawn zero-padded as 01：02：05.
                time[0] = GameLoader.timeData[(i << 1) + 1] / 3600;
                time[1] = (GameLoader.timeData[(i << 1) + 1] - time[0] * 3600) / 60;
                time[2] = GameLoader.timeData[(i << 1) + 1] - time[0] * 3600 - time[1] * 60;

                GameLoader.drawShadowText(g, new StringBuffer(String.valueOf(time[0] < 10 ? "0" : "")).append(time[0]).append("：").append(time[1] < 10 ? "0" : "").append(time[1]).append("：").append(time[2] < 10 ? "0" : "").append(time[2]).toString(), 240 >> 1, 97 + 40 * (i + 1), 0xFFFFFF, 17);
            } else {
                GameLoader.drawShadowText(g, "无记录", 240 >> 1, 97 + 40 * (i + 1), 0xFFFFFF, 17);
            }

        }

    }

    /**
     * Keys 1 and 16384 move up, wrapping from slot 0 to 3, and 2 and 32768 move down, wrapping
     * from 3 to 0. Keys 16 and 4096 load the slot only if its flag is 1, so an empty slot ignores
     * them. Key 8192 returns to the main menu and resets the cursor to slot 0.
     */
    public static final void onSaveSlotKey(int key) {

        switch (key) {
            case 1:
            case 16384: {

                selectedSlot = --selectedSlot >= 0 ? selectedSlot : (4 - 1);

                break;
            }
            case 2:
            case 32768: {

                selectedSlot = ++selectedSlot < 4 ? selectedSlot : 0;

                break;
            }
            case 16:
            case 4096: {

                if (GameLoader.timeData[selectedSlot * 2] == 1) {

                    GameCanvas.loadGame(selectedSlot, 0);

                    break;
                } else {

                    break;
                }
            }
            case 8192: {
                if (Transition.state == 0) {
                    Transition.chooseEffect();
                    Transition.offset = 0;

                    GameCanvas.nextMenuState = 0;


                    selectedSlot = 0;


                }
                break;
            }
        }
    }

    /**
     * Shared backdrop of the save, help and credits screens.
     */
    public static final void drawHeaderBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);

        g.drawImage(ImageLoader.getImage(5200), 0, 0, 20);
        g.drawImage(ImageLoader.getImage(5215), (240 >> 1), 25, 17);
    }

    /**
     * Shows the nine items of the current page, 22 pixels apart starting at top, then a page
     * counter near the bottom. If anchor has bit 1 set the items are centred on x 120; otherwise
     * they start at x 34. Rows past items.length stay blank, so with 20 items page 3 shows only
     * items 18 and 19.
     */
    public static final void drawPagedList(Graphics g, int top, String[] items, int anchor) {
        int rows = 9;

        int x = 34;

        if ((anchor & 1) > 0) {
            x = (240 >> 1);
        }

        drawHeaderBackground(g);

        g.setColor(0);

        for (int i = 0; i < rows; ++i) {
            if (i + pageIndex * 9 < items.length) {
                g.drawString(items[i + pageIndex * 9], x, top + i * 22, anchor);
            }

        }

        // Page count is (length - 1)/9 + 1, so 20 items show 1/3 to 3/3 and 18 items 1/2 to 2/2.
        g.drawString(new StringBuffer(String.valueOf(pageIndex + 1)).append("/").append((items.length - 1) / 9 + 1).toString(), 240 >> 1, 300, 33);
    }

    /**
     * Keys 1, 4, 16384 and 65536 go back a page; keys 2, 8, 32768 and 131072 go forward.
     */
    public static final void changePage(int key, String[] items) {
        switch (key) {
            case 1:
            case 4:
            case 16384:
            case 65536: {

                // Wraps within 0..(items.length - 1)/9, the same range drawPagedList counts.
                pageIndex = --pageIndex >= 0 ? pageIndex : (items.length - 1) / 9;

                break;
            }
            case 2:
            case 8:
            case 32768:
            case 131072: {

                // Going forward past the last page wraps to 0, so with 20 items the pages run 0,
                // 1, 2, 0.
                pageIndex = ++pageIndex <= (items.length - 1) / 9 ? pageIndex : 0;

                break;
            }
        }
    }

    /**
     * Draws the list first and then the header strip cut from source rows 68 to 101 of image 5214,
     * so the strip covers anything beneath it.
     */
    public static final void drawCreditsMenu(Graphics g) {
        drawPagedList(g, 90, GameMenu.creditLines, 17);

        GameLoader.drawRegion(g, ImageLoader.getImage(5214), 0, 68, 137, 33, 0, (240 >> 1), 80, 33);
    }

    /**
     * Same layout as the credits screen, using the help lines and the strip cut from source rows
     * 32 to 68.
     */
    public static final void drawHelpMenu(Graphics g) {
        drawPagedList(g, 90, GameMenu.helpLines, 17);

        GameLoader.drawRegion(g, ImageLoader.getImage(5214), 0, 32, 137, 36, 0, (240 >> 1), 80, 33);
    }

    /**
     * Fills no backdrop before the logo and text, unlike the first layout of drawExitConfirm.
     */
    public static final void drawVisitConfirm(Graphics g) {


        g.setColor(0);
        g.drawImage(GameLoader.logoImages[3], (240 >> 1), 160, 3);
        g.setColor(0xFFFFFF);
        g.drawString("你确定要访问游戏", (240 >> 1), 150, 17);
        g.drawString("频道并退出游戏吗？", (240 >> 1), 170, 17);

        g.drawString("确定", 5, 300, 20);
        g.drawString("返回", 200, 300, 20);
    }

    /**
     * With exitConfirmed false, shows a black screen with a prompt and two answer labels. With it
     * true, draws the logo and promotional lines with no fill.
     */
    public static final void drawExitConfirm(Graphics g) {

        if (!exitConfirmed) {

            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            g.setColor(0xFFFFFF);

            g.drawString("确定退出", (240 >> 1), 117, 17);
            g.drawString("是", 2, 300, 20);
            g.drawString("否", 240 - 22, 300, 20);
        } else {

            g.drawImage(GameLoader.logoImages[3], (240 >> 1), 160, 3);

            g.setColor(0xFFFFFF);
            g.drawString("更多精彩游戏", (240 >> 1), 117, 17);

            g.drawString("尽在游戏频道", (240 >> 1), 137, 17);
            g.drawString("wap.gamechannel.example", 240 >> 1, 157, 17);

            g.drawString("确定", 2, 300, 20);
            g.drawString("退出", 240 - 42, 300, 20);
        }


    }

    /**
     * Pages through helpLines, the same list drawHelpMenu shows. Key 8192 returns to the main menu
     * with pageIndex reset.
     */
    public static final void onListKey(int key) {
        changePage(key, GameMenu.helpLines);

        switch (key) {
            case 8192: {
                if (Transition.state == 0) {
                    Transition.chooseEffect();
                    Transition.offset = 0;

                    pageIndex = 0;

                    GameCanvas.nextMenuState = 0;
                }
                break;
            }
        }
    }

    /**
     * Key 4096 opens the page, which ends with GameCanvas.state set to -1. Key 8192 goes back to
     * the main menu with pageIndex reset.
     */
    public static final void onVisitConfirmKey(int key) {
        changePage(key, HintOverlay.getMessageRow(6));

        switch (key) {
            case 4096: {
                openWapPage();
                break;
            }
            case 8192: {
                if (Transition.state == 0) {
                    Transition.chooseEffect();
                    Transition.offset = 0;

                    pageIndex = 0;

                    GameCanvas.nextMenuState = 0;
                }
                break;
            }
        }

    }

    /**
     * The effect of the two keys depends on exitConfirmed. When false, 4096 stops music and sets
     * GameCanvas.state to -1 while 8192 returns to the menu. When true, 4096 opens the page and
     * 8192 stops music and sets the state to -1.
     */
    public static final void onConfirmKey(int key) {
        changePage(key, HintOverlay.getMessageRow(7));

        switch (key) {
            case 4096: {
                if (!exitConfirmed) {

                    MusicManager.stopAll();
                    GameCanvas.state = -1;


                } else {
                    openWapPage();
                }

                break;
            }
            case 8192: {
                if (!exitConfirmed) {
                    if (Transition.state == 0) {
                        Transition.chooseEffect();
                        Transition.offset = 0;

                        pageIndex = 0;

                        GameCanvas.nextMenuState = 0;
                    }
                } else {
                    MusicManager.stopAll();
                    GameCanvas.state = -1;

                }
                break;
            }
        }
    }

    /**
     * The loop makes two passes. The first asks the MIDlet's platformRequest for a fixed address
     * and prints any exception. The second stops all music and sets GameCanvas.state to -1, and it
     * runs even when the request fails.
     */
    private static void openWapPage() {

        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                try {
                    GameMIDlet.instance.platformRequest("http://wap.gamechannel.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");
                } catch (Exception e) {
                    System.out.println("concentwap---error----------" + e);
                }

            } else {
                MusicManager.stopAll();
                GameCanvas.state = -1;
            }
        }
    }

    /**
     * Works like onListKey but pages through creditLines, matching drawCreditsMenu.
     */
    public static final void onCreditsKey(int key) {
        changePage(key, GameMenu.creditLines);

        switch (key) {
            case 8192: {
                if (Transition.state == 0) {
                    Transition.chooseEffect();
                    Transition.offset = 0;

                    pageIndex = 0;

                    GameCanvas.nextMenuState = 0;
                }
                break;
            }
        }
    }
}
