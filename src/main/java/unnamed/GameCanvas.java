/*
 * Runs the whole game on one MIDP canvas. A background thread loops about every 50 ms through
 * handleInput, update and paint, and each of these dispatches on the top-level state, then on
 * worldState or fightState. Almost all game data lives in public static fields shared with the
 * other classes, including fixed actor pools, the depth-sorted draw list, dialog paging and the
 * collect minigame. Key and pointer events only latch bits into keys, and handleInput turns them
 * into one press per frame. Screens that need assets pass through the loading screen in enterState
 * before initState runs, and a scene is built by loadScene and loadSceneObjects from the
 * sceneObjects records.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import rpg_0_1.GameMIDlet;

/**
 * Only the background thread and the rolling-logo tables belong to the instance; every other field
 * is static and shared with the rest of the game, so the canvas acts as one global screen.
 */
public final class GameCanvas extends Canvas implements Runnable, GameConstants {
    /**
     * Created with this canvas as its target; the constructor starts it.
     */
    private Thread threadBG = new Thread(this);
    /**
     * Top-level screen read by handleInput, update and paint: 0 logo, 1 sound prompt, 3 title
     * menu, 4 world, 5 and 9 fight, 6 paused, 7 loading, 10 intro scene, 11 rolling logo. Setting
     * it to -1 ends the run loop, which then calls GameMIDlet.exit.
     */
    public static int state;
    /**
     * Title-menu sub-screen: a failed load in mode 0 sets it to 2, and leaving the chapter-end or
     * game-over screen sets it to 0.
     */
    public static int mainMenuState;
    /**
     * Screen saved by hideNotify when the game pauses; a key on the pause screen restores it.
     */
    public static int stateBeforePause;
    /**
     * Sub-screen inside state 4, dispatched by updateGameWorld, drawGameWorld and
     * inputGameWorldState. Changes made through setWorldState also reach GameLoader; a few places
     * here assign it directly.
     */
    public static int worldState;
    /**
     * Battle sub-screen inside states 5 and 9, for example 0 command menu, 1 running battle, 3
     * skill list, 4 enemy target, 5 items, 6 victory, 8 escape result, 21 dialog and 23 shop.
     */
    public static int fightState;
    /**
     * Page of the victory screen (0 rewards, 1 level-ups, 2 new skills); the escape screen reuses
     * it, with 0 meaning the escape worked.
     */
    public static int resultPage;
    /**
     * General frame counter shared by several screens: the logo timers, the letterbox bar height
     * in world state 12 and the escape result delay. Whatever starts a screen that reads it resets
     * it first.
     */
    public static int counter;
    /**
     * Number of enemies in the current fight, 1 to 3; loops over enemies stop at this count, not
     * at enemies.length.
     */
    public static int enemyCount;
    /**
     * Above 99 it names a fixed group, enemyData[enemyGroupId - 100], used for every enemy;
     * otherwise each enemy is drawn at random from GameLoader.tierTable[enemyArea]. Escape is only
     * possible below 20.
     */
    public static int enemyGroupId = -1;
    public static int auxValue;
    public static int rewardIndex;
    /**
     * Loading bar position, 0 to 200, with loadStep as its per-frame increment; both are reset
     * when the loading screen hands over.
     */
    public static int loadProgress;
    public static int loadStep = 1;
    /**
     * Number of valid drawList entries, written by sortDrawList and read by the draw loops and by
     * markActorAreas.
     */
    public static int drawCount;
    /**
     * Clock of drawAnimatedFrame. Like animFrame it is global, so every drawAnimatedFrame call in
     * a frame advances the same animation.
     */
    public static int frameTick;
    /**
     * Flips on each drawStatusBar call to make a full stamina gauge blink.
     */
    public static int blinkFlag = 0;
    public static int animFrame = 0;
    public static int fightCounter;
    public static int statusBarOffset;
    public static int portraitIndex;
    // [0] held last frame, [1] pressed this frame, [2] latest press, [3] currently held
    public static int[] keys = new int[4];
    /**
     * Screen entered once the loading state 7 finishes.
     */
    public static int nextState;
    /**
     * Tip shown while loading, picked with GameLoader.randomInt(0, 14) and passed to
     * HintOverlay.getFallbackText.
     */
    public static int loadingTip;
    /**
     * Maps a fight slot to a hero index and is built by collectActiveHeroes; GameLoader.cursor
     * values are slots into this array.
     */
    public static byte[] activeHeroes;
    /**
     * Frames during which world hazards cannot hurt the leader again: 30 after most hits, 3 after
     * a type-3 trap. updateWorld counts it down.
     */
    public static int hurtCooldown = 0;
    /**
     * Full-screen 240 x 320 ARGB overlay rebuilt by updateFade in the stepping fade modes; null
     * after resetFade.
     */
    public static int[] fadeBuffer;
    /**
     * Overlay opacity, 0 to 255, used when fadeBuffer is rebuilt.
     */
    public static int fadeAlpha = 0;
    /**
     * 0 none, 1 fading to black, 2 fading back in, 3 solid black, 4 darkening up to 135, 5 holding
     * the partial overlay; drawFade paints every mode above 0.
     */
    public static int fadeMode;
    /**
     * Party walkers in the world, with the leader at index 0; setTeam replaces the array with
     * teamSize entries.
     */
    public static Hero[] players = new Hero[1];
    /**
     * While active, drawActors skips the party, updateWorld stops updating the leader and
     * drawWorld draws this hero on top; restoreFromShadow moves the leader to its position.
     */
    public static Hero shadowPlayer = new Hero();
    /**
     * Hero type id of each walker, chosen by setTeam.
     */
    public static int[] teamIds;
    /**
     * Walker i is created with teamSpacing * i, so 0, -5, -10 for three walkers.
     */
    public static int teamSpacing = -5;
    public static boolean idleFlag;
    public static GameLoader engine;
    public static TileMap map;
    /**
     * Battle party indexed by hero id 0 to 2; createActors makes all three, active or not.
     */
    public static BattleHero[] heroes = new BattleHero[3];
    public static Enemy[] enemies = new Enemy[3];
    /**
     * Pool of skill and hit effects stepped by updateEffects; findFreeEffect hands out only the
     * first eleven.
     */
    public static SpriteEffect[] effects = new SpriteEffect[12];
    /**
     * Slots 0 to 2 hold death and victory effects (findFreeDeathEffect), slots 3 to 5 hold
     * floating numbers (findFreeNumberEffect).
     */
    public static SpriteEffect[] deathEffects = new SpriteEffect[6];
    /**
     * Paired by index with deathEffects 0 to 2 in drawDeathEffects.
     */
    public static SpriteEffect[] extraEffects = new SpriteEffect[3];
    /**
     * Played at the leader before a fight; drawBattleIntro enters the fight when it ends.
     */
    public static SpriteEffect battleIntroEffect = new SpriteEffect();
    /**
     * Fixed actor pools that loadSceneObjects fills from the first inactive slot; a record that
     * finds no free slot is dropped.
     */
    public static Npc[] npcs = new Npc[25];
    public static Npc[] fieldMonsters = new Npc[10];
    /**
     * Created by a type-14 scene record, otherwise null.
     */
    public static Npc[] sceneItems = null;
    public static Thing[] dropItems = new Thing[20];
    public static Portal[] portals = new Portal[22];
    public static Marker[] boxes = new Marker[4];
    /**
     * One byte per chest, cleared by createActors.
     */
    public static byte[] openedBoxes = new byte[33];
    /**
     * These three pools are built by loadSceneObjects only for scenes that have such records, and
     * loadScene sets them back to null.
     */
    public static Trap[] traps = null;
    public static MovingPlatform[] hazards = null;
    public static Missile[] fallingRocks = null;
    public static String[] dialogTexts = null;
    public static String[][] textTable = null;
    /**
     * Row of GameLoader.tierTable used for random enemies.
     */
    public static byte enemyArea;
    /**
     * Per hero id: the id itself while the hero takes part in this fight, else -1; a revive item
     * writes the id back.
     */
    public static byte[] heroSlots = new byte[3];
    // each entry: kind, index, sort depth
    public static int[][] drawList = new int[100][3];
    public static boolean awaitingCommand;
    public static boolean storyStarted;
    public static boolean reviveMode;
    public static boolean portraitLeft = true;
    public static boolean autoAttack;
    public static boolean showTip;
    public static boolean finalDialogPending;
    public static boolean fightOverAfterDialog;
    public static boolean fightDialogPending;
    public static int fightDialogId;
    public static boolean reservedFlag;
    public static long playStartTime;
    public static long playEndTime;
    /**
     * Mana cost per skill, six per hero, at entry heroId * 6 + skill index; for example hero 1,
     * skill 3 reads entry 9, cost 45.
     */
    public static short[] skillCosts = {10, 20, 35, 45, 60, 80, 10, 20, 35, 45, 60, 80, 10, 20, 35, 45, 60, 80};
    /**
     * Records of the scene being loaded, each starting with its type value; loadSceneObjects
     * consumes them and then sets this to null.
     */
    public static short[][] sceneObjects = null;
    /**
     * collectTimer caps at 30 and sets collectDone; collectResultTimer ends the result panel once
     * it passes 60. Both count only while all three slots are filled.
     */
    public static int collectTimer = 0;
    public static boolean collectDone = false;
    public static int collectResultTimer = 0;
    /**
     * Dialog state: dialogRemaining holds the unread text and dialogLine the current line.
     * splitLines breaks that line into lines, lineIndex and charIndex mark typing progress, and
     * dialogPage counts pages of linesPerPage lines.
     */
    public static int dialogId;
    public static String dialogRemaining;
    public static String dialogLine;
    public static int linesPerPage;
    public static int dialogPage;
    public static int lineIndex = 0;
    public static int charIndex = 0;
    /**
     * Set once every line of the current page is fully typed; inputDialog then turns the page
     * instead of completing it.
     */
    public static boolean pageComplete;
    public static int lineCount;
    /**
     * Holds at most 20 wrapped lines; resetDialog replaces the array.
     */
    public static String[] lines = new String[20];
    public static boolean dialogActive;
    /**
     * Item base and icon shift of the node being used: 152 and 7 for digging, 145 and 0 for
     * picking.
     */
    public static short collectItemBase;
    public static byte collectIconOffset;
    public static TitleMenuScreen menu = null;
    /**
     * Cleared by initGame.
     */
    public static byte[] menuFlags = new byte[3];
    public static int menuCursor;
    public static boolean victoryPending;
    public static int listIndex;
    public static int listRow;
    public static int itemCount;
    /**
     * Indices into Hero.entries listed in the battle item menu; -1 marks an empty slot.
     */
    public static int[] fightItems = new int[20];
    public static boolean statusShortcutEnabled;
    public static boolean mapShortcutEnabled;
    public static int autoDialogTimer;
    /**
     * Position in logoSequence, advanced on each rolling-logo paint and wrapped to 0 after the
     * last entry.
     */
    private int logoFrame;
    /**
     * Each part holds the four values that are passed to GameLoader.drawFrame ahead of the
     * position.
     */
    private final short[][] logoParts;
    /**
     * logoFrames index for each step of the rolling logo; its length also sets how many updates
     * updateRollLogo runs.
     */
    private final byte[] logoSequence;
    private final short[][] logoFrames;
    public static int collectTick;
    public static int collectSlots;
    /**
     * Written by the collect minigame. The three distinct starting values keep a row that is not
     * yet filled from counting as a match.
     */
    public static byte[] collectResults = {-1, -2, -3};
    public static boolean collectMatched;
    /**
     * Uses of pick and dig nodes; at five the targeted node is switched off and the count starts
     * again.
     */
    public static byte pickCount;
    public static byte digCount;
    /**
     * Rolled by interact when a node is used, with GameLoader.randomInt(0, 7) for digging or (0,
     * 6) for picking.
     */
    public static int collectRoll;
    /**
     * Number of walkers: the member count for 1 to 3, 2 for count 4, and 1 for 5 or 6.
     */
    public static int teamSize;
    public static boolean battleIntroActive;
    public static boolean healing;
    /**
     * Positions are x, y pairs: pair 0 for one unit, pairs 1 and 2 for two units, pairs 3 to 5 for
     * three. For example, three enemies stand at (210, 181), (209, 211) and (210, 261).
     */
    public static short baseY = 211;
    public static short[] heroPositions = {24, baseY, 33, (short) (baseY - 25), 39, (short) (baseY + 30), 38,
            (short) (baseY - 30), 24, baseY, 38, (short) (baseY + 50)};
    public static short[] enemyPositions = {209, baseY, 210, (short) (baseY - 25), 209, (short) (baseY + 30), 210,
            (short) (baseY - 30), 209, baseY, 210, (short) (baseY + 50)};
    /**
     * Floating damage number in the world, drawn by drawDamage while damageVisible is set;
     * damageValue is shown negated.
     */
    public static int damageBlink;
    public static int damageRise;
    public static int damageX;
    public static int damageY;
    public static int damageValue;
    public static boolean damageVisible;
    public static int portraitTick = 0;
    /**
     * Rows shown of each ten-row portrait strip, 0 to 10; resetDialog sets it back to 0, so the
     * next portrait is revealed again.
     */
    private static int revealRows = 0;
    /**
     * X just past the last character drawn by drawColoredText, where drawTypewriterText previews
     * the next character.
     */
    public static int textEndX;
    /**
     * Frame count of the victory screen, driving the updateVictory schedule and the staggered
     * lines of drawFightWin.
     */
    public static int victoryTimer;
    /**
     * Skill count of the hero whose turn it is, copied when that hero becomes ready; it bounds the
     * skill list.
     */
    public static int skillCount = 6;
    // Sub-screen of the title menu that is entered once the wipe ends (Transition).
    public static int nextMenuState;
    public static int flickerPhase;
    public static boolean fastForward;
    public static int eventStep;
    // Index in fieldMonsters of the monster whose touch started the fight (Hero, Transition).
    public static int targetIndex;
    /**
     * Platforms that Switch.triggerEvent starts and stops, and traps that Switch.toggleEvent
     * switches on and off: the scene pools, set in loadSceneObjects.
     */
    public static MovingPlatform[] triggerSprites = new MovingPlatform[0];
    public static Trap[] eventSprites = new Trap[0];
    // Only saved and loaded with the game.
    public static byte[] sceneActorState = new byte[49];
    public static boolean sceneDone;
    public static boolean roomLocked;
    public static boolean hintShown;
    public static boolean tutorialDone;
    public static int fightStep;
    public static int sceneLoadFlag;
    public static int triggerKey;
    public static boolean lockInput;
    public static boolean questFlag;
    public static boolean hasGuqin;
    public static int difficulty;
    // The last member count given to setTeam, saved so a load can rebuild the same team.
    public static int memberCount;
    // Set by Enemy when a type-12 enemy is hit while triggerKey is 59.
    public static boolean triggered;
    // Hero counts the ticks the leader stands still while stillFlag is 0; each step resets them.
    public static int stillFlag;
    public static int stillTicks;
    // While set, Hero.renderPlayers draws the party through drawCentered.
    public static boolean showOverlay;
    // Set by the story scripts before fights 118 and 119, cleared by GameCore.resetState.
    public static boolean cutsceneFlag;
    public static boolean pauseFlag;

    /**
     * Switches the top-level screen. Screens 0 to 3, 8 and 11 start at once; 4, 5, 9 and 10 go
     * through the loading screen, which calls back here with nextState when done. Any other value
     * is ignored.
     */
    public static final void enterState(int newState) {
        // Coming from the loading screen: start the new screen's music and switch without loading
        // again.
        if (state == 7) {
            MusicManager.playTrack(newState);
            changeState(newState);
            return;
        }
        switch (newState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
            case 11:
                changeState(newState);
                return;
            case 4:
            case 5:
            case 9:
            case 10:
                // Remember the target and show the loading screen with a random tip; a task
                // already running in GameLoader is not started a second time.
                nextState = newState;
                state = 7;
                loadingTip = GameLoader.randomInt(0, 14);
                if (!GameLoader.isLoading) {
                    engine.startTask(newState);
                }
                break;
            default:
                break;
        }
    }

    /**
     * GameLoader is told about every change made through here. Direct assignments elsewhere bypass it.
     */
    public static final void setWorldState(int value) {
        worldState = value;
        GameLoader.onWorldState(value);
    }

    /**
     * Changes made through here also reach GameLoader.onFightState, the same as setWorldState does
     * for worldState.
     */
    public static final void setFightState(int value) {
        fightState = value;
        GameLoader.onFightState(value);
    }

    public final void updateLoading() {
        // The bar advances by loadStep every frame, but the step only grows once GameLoader.isLoading
        // has cleared. So the bar creeps at one unit per frame while assets load, then speeds up:
        // steps 1, 2, 3 and 4 add 10 units over four frames.
        loadProgress += loadStep;
        if (!GameLoader.isLoading) {
            loadStep++;
        }
        // The bar caps at 200. Once loading is done, the full bar is painted and held for 100 ms,
        // then the target screen is entered and the bar is reset.
        if (loadProgress >= 200) {
            loadProgress = 200;
            if (!GameLoader.isLoading) {
                repaint();
                serviceRepaints();
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enterState(nextState);
                loadProgress = 0;
                loadStep = 1;
                // The loading tip used the shared dialog line state, so that state is cleared
                // before the next screen shows a dialog.
                resetDialog();
                return;
            }
            // Still loading: pull back one step so the bar waits just short of full, for example
            // 200 - 1 = 199 while loadStep is 1.
            loadProgress -= loadStep;
        }
    }

    /**
     * Switches screen without the loading screen and runs that screen's one-time setup.
     */
    public static final void changeState(int value) {
        state = (byte) value;
        initState(value);
    }

    /**
     * One-time setup when a screen is entered; states not listed need none.
     */
    public static final void initState(int value) {
        switch (value) {
            case 0:
                // Logo: the music players are created and the common images are reloaded as group
                // 0.
                MusicManager.initPlayers();
                GameLoader.commonImage.release();
                GameLoader.loadGroup(0);
                GameLoader.commonImage.finishLoad();
                return;
            case 1:
                // Sound prompt: the common image set is replaced by a fixed id list before
                // finishLoad.
                GameLoader.commonImage.release();
                GameLoader.commonImage.ids = new int[]{5184, 5185, 5186, 5211, 5203, 5187, 5212, 5204, 5205, 5206, 5207,
                        5208, 7130, 5209, 5200};
                GameLoader.commonImage.finishLoad();
                ResourceLoader.loadData(5);
                return;
            case 2:
                return;
            case 3:
            case 8:
                GameLoader.commonImage.release();
                // Title menu: the actor pools are rebuilt, so a new or loaded game starts from
                // empty slots.
                createActors();
                GameLoader.state = 0;
                GameLoader.loadGroup(3);
                GameLoader.commonImage.finishLoad();
                return;
            case 4:
                GameLoader.logoImages[3] = null;
                // World: the view is centred on the leader for the 240 x 320 screen; a leader at
                // (400, 500) gives view (280, 340).
                TileMap.viewX = players[0].x - 120;
                TileMap.viewY = players[0].y - 160;
                TileMap.updateView();
                return;
            case 5:
            case 9:
                // Fight: GameLoader.state is the command menu cursor, so the first command starts
                // selected.
                GameLoader.state = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Turns the keys latched by the platform callbacks into this frame's input and hands keys[1]
     * to the current screen. Handlers are called every frame, even when keys[1] is 0.
     */
    public final void handleInput() {
        // Take the press latched since the last frame and the held mask, then clear the latch so
        // each press is handled in one frame. A press released before the next frame has been
        // cleared by releaseKey and does not arrive.
        keys[1] = keys[2];
        keys[0] = keys[3];
        keys[2] = 0;
        try {
            // All input is ignored while a portal move is pending. checkPortal sets Hero.pendingPortal
            // back to -1 after teleporting.
            if (Hero.pendingPortal != -1) {
                return;
            }
            switch (state) {
                case 0:
                case 8:
                    return;
                case 1:
                    inputSoundPrompt(keys[1]);
                    return;
                case 2:
                    return;
                case 3:
                    // Menu keys are ignored while a fade is running.
                    if (fadeMode == 0) {
                        menu.onKey(keys[1]);
                        return;
                    }
                    return;
                case 4:
                    inputGameWorldState(keys[1]);
                    return;
                case 5:
                case 9:
                    inputGameFight(keys[1]);
                    return;
                case 6:
                    {
                        // Any pressed or held key resumes the saved screen, with music at volume
                        // 0, or 100 on the title menu.
                        if (keys[1] == 0 && keys[3] == 0) {
                            return;
                        }
                        state = stateBeforePause;
                        if (MusicManager.musicEnabled) {
                            if (state != 3) {
                                MusicManager.setVolume(0, state);
                            } else {
                                MusicManager.setVolume(100, state);
                            }
                            MusicManager.playTrack(state);
                        }
                        // Drop the resuming key so it does not also act on the resumed screen.
                        keys[2] = 0;
                        keys[1] = 0;
                        keys[3] &= ~keys[0];
                        return;
                    }
                case 10:
                    // Key 8192 skips the intro and starts a new game.
                    if (keys[1] == 8192) {
                        Transition.startTransition(0);
                        TitleMenuScreen.startNewGame();
                        return;
                    }
                    return;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            System.out.println("input error , ex = " + e);
            return;
        }
    }

    /**
     * Advances one frame: the fade first, in every state, then the logic of the current screen.
     */
    public final void update() {
        try {
            updateFade();
            switch (state) {
                case 0:
                    updateLogo();
                    return;
                case 1:
                case 8:
                    return;
                case 2:
                    return;
                case 3:
                    return;
                case 4:
                    updateGameWorld();
                    return;
                case 5:
                case 9:
                    updateGameFight();
                    return;
                case 6:
                    return;
                case 7:
                    updateLoading();
                    break;
                case 10:
                    IntroScene.update();
                    return;
                case 11:
                    updateRollLogo();
                    return;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            System.out.println("update error , ex = " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Paints the current screen, then the fade overlay on top.
     */
    public final void paint(Graphics graphics) {
        try {
            // The small font is set again each frame, because helpers that change the font do not
            // restore it.
            graphics.setFont(GameConstants.smallFont);
            switch (state) {
                case 0:
                    drawLogo(graphics);
                    break;
                case 1:
                    menu.drawBackground(graphics);
                    break;
                case 3:
                    menu.drawMainMenu(graphics);
                    break;
                case 4:
                    drawGameWorld(graphics);
                    break;
                case 5:
                case 9:
                    drawGameFight(graphics);
                    break;
                case 6:
                    drawPaused(graphics);
                    break;
                case 7:
                    drawLoading(graphics);
                    break;
                case 10:
                    IntroScene.draw(graphics);
                    break;
                case 11:
                    drawRollLogo(graphics);
                    break;
                default:
                    break;
            }
            // These world states call drawFade themselves below their dialog or menu, or fill the
            // whole screen, so the overlay is not painted over them here. The test reads
            // worldState whatever the top-level state is.
            if (worldState == 23 || worldState == 11 || worldState == 14 || worldState == 18 || worldState == 5) {
                return;
            }
            drawFade(graphics);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Typewriter text for world state 14: up to 20 lines per page in a 180-pixel column at (35,
     * 45).
     */
    public static final void drawTopDialog(Graphics graphics) {
        drawTypewriterText(graphics, dialogLine, 35, 45, 20, 180, 0, 0, 16777215);
    }

    /**
     * Black screen with the pause message centred.
     */
    public static final void drawPaused(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16773120);
        graphics.drawString(HintOverlay.getMessage(35, 34), 120, 160, 17);
    }

    /**
     * Steps the fade by 15 per frame, so a full fade takes 17 frames (17 x 15 = 255), and rebuilds
     * the overlay each step. Mode 1 ends in solid black (mode 3) and mode 2 ends at mode 0. Mode 4
     * switches to 5 once it reaches 135, and mode 5 keeps the last buffer. Example: loadScene sets
     * 135 and mode 4, so the first step gives 150 and mode 5.
     */
    public static final void updateFade() {
        switch (fadeMode) {
            case 1:
                if ((fadeAlpha += 15) >= 255) {
                    fadeAlpha = 255;
                    fadeMode = 3;
                }
                fadeBuffer = createFill(240, 320, fadeAlpha, 0);
                return;
            case 2:
                if ((fadeAlpha -= 15) <= 0) {
                    fadeAlpha = 0;
                    fadeMode = 0;
                }
                fadeBuffer = createFill(240, 320, fadeAlpha, 0);
                return;
            case 3:
                fadeAlpha = 255;
                return;
            case 4:
                if ((fadeAlpha += 15) >= 135) {
                    fadeMode = 5;
                }
                fadeBuffer = createFill(240, 320, fadeAlpha, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Ends any fade and releases its overlay.
     */
    public static final void resetFade() {
        fadeMode = 0;
        fadeAlpha = 0;
        fadeBuffer = null;
    }

    public static final void setFadeAlpha(int value) {
        fadeAlpha = value;
    }

    public static final void setFadeMode(int value) {
        fadeMode = value;
    }

    /**
     * Paints the fade unless the loading screen is up: mode 3 as solid black, the other modes by
     * blending fadeBuffer with its per-pixel alpha.
     */
    private static void drawFade(Graphics graphics) {
        if (state != 7 && fadeMode > 0) {
            switch (fadeMode) {
                case 3:
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.fillRect(0, 0, 240, 320);
                    return;
                default:
                    if (fadeBuffer != null) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.drawRGB(fadeBuffer, 0, 240, 0, 0, 240, 320, true);
                    }
                    break;
            }
        }
    }

    /**
     * Game loop at about 20 frames per second: input, update and paint, then a sleep for the rest
     * of 50 ms, so a 30 ms frame sleeps 20 ms. Slower frames sleep 1 ms. The loop runs until state
     * becomes -1.
     */
    public final void run() {
        while (state != -1) {
            try {
                long startTime = System.currentTimeMillis();
                handleInput();
                update();
                repaint();
                serviceRepaints();
                long elapsed;
                if ((elapsed = System.currentTimeMillis() - startTime) < 50L) {
                    Thread.yield();
                    Thread.sleep(50L - elapsed);
                } else {
                    Thread.sleep(1L);
                }
                // MissionManager.tick runs after the frame is painted, and only in the world state.
                if (state == 4) {
                    MissionManager.tick();
                }
            } catch (InterruptedException e) {
                System.out.println("run thread exception: " + e);
            }
        }
        GameMIDlet.exit();
    }

    /**
     * The canvas was hidden, so music stops and the game pauses. If it is already paused the saved
     * screen is kept, so resuming never returns to the pause screen.
     */
    public final void hideNotify() {
        if (MusicManager.musicEnabled) {
            MusicManager.stopAll();
        }
        if (state != 6) {
            stateBeforePause = state;
            state = 6;
        }
    }

    /**
     * Nothing resumes on show; the player leaves the pause screen with a key.
     */
    public final void showNotify() {}

    /**
     * HitBox.findKey turns touches into the same key bits, so pointer and keypad share one path.
     */
    public final void pointerPressed(int x, int y) {
        pressKey(HitBox.findKey(x, y));
    }

    public final void pointerReleased(int x, int y) {
        releaseKey(HitBox.findKey(x, y));
    }

    public final void keyPressed(int keyCode) {
        pressKey(mapKey(keyCode));
    }

    /**
     * Latches the key for the next handleInput and adds it to the held mask.
     */
    private void pressKey(int key) {
        try {
            keys[2] = key;
            keys[3] |= key;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Removes the key from the held mask and cancels any latched press not yet handled.
     */
    private void releaseKey(int key) {
        try {
            keys[3] &= ~key;
            keys[2] = 0;
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void keyReleased(int keyCode) {
        releaseKey(mapKey(keyCode));
    }

    /**
     * Translates a device key code into the game's bit values, and DeviceTable wins if it knows the
     * code. Otherwise the MIDP game action is used: UP gives 16384, DOWN 32768, LEFT 65536 and
     * RIGHT 131072. FIRE gives 4096 on the main menu (state 3) and 16 everywhere else.
     */
    public final int mapKey(int keyCode) {
        int mapped;
        // A zero from DeviceTable means it does not know the code.
        if ((mapped = DeviceTable.findKeyMask(keyCode)) != 0) {
            return mapped;
        }
        if (state == 3) {
            switch (getGameAction(keyCode)) {
                case 1:
                    return 16384;
                case 2:
                    return 65536;
                case 5:
                    return 131072;
                case 6:
                    return 32768;
                case 8:
                    return 4096;
                default:
                    return 0;
            }
        }
        switch (getGameAction(keyCode)) {
            case 1:
                return 16384;
            case 2:
                return 65536;
            case 5:
                return 131072;
            case 6:
                return 32768;
            case 8:
                return 16;
            default:
                return 0;
        }
    }

    /**
     * True if any bit of the mask is held now, so a mask of several keys matches any one of them.
     */
    public static final boolean isKeyHeld(int key) {
        if ((keys[3] & key) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Loading screen: the bar, then the tip typed two lines per page in a 220-pixel column. The
     * tip uses the shared dialog state, which updateLoading resets afterwards.
     */
    public final void drawLoading(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawLoadingBar(graphics);
            drawTypewriterText(graphics, HintOverlay.getFallbackText(loadingTip), 15, 70, 2, 220, 0, 0, 16777215);
            return;
        } catch (Exception e) {
            System.out.println("drawLoading er : " + e);
            return;
        }
    }

    /**
     * Draws the text four times, shifted one pixel in each direction in the outline colour, then
     * once in place, which gives a one-pixel outline.
     */
    public static final void drawOutlinedString(Graphics graphics, String text, int color, int outlineColor, int x,
            int y, int anchor, Font font) {
        graphics.setFont(font);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Maps loadProgress 0 to 200 onto the bar's right edge at barX + 6. At 200, barX is 236
     * (48,000,000 / 200 / 10 / 101 - 1), so the bar spans -4 to 242, past the screen edge. At 100,
     * barX is 117 with the edge at 123. At 0 a 5-pixel stub shows.
     */
    public final void drawLoadingBar(Graphics graphics) {
        int barX = loadProgress * 1000 * 240 / 200 / 10 / 101 - 1;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(ImageLoader.getImage(5209), 0, 0, 20);
        graphics.setColor(16776396);
        graphics.fillRect(-246 + barX + 6, 317, 246, 2);
    }

    /**
     * The logo stays until counter passes 60, on the 62nd update, about three seconds at 50 ms a
     * frame; the sound prompt (state 1) follows.
     */
    public final void updateLogo() {
        if (counter++ > 60) {
            enterState(1);
            counter = 0;
        }
    }

    /**
     * Ends the rolling logo after one update per logoSequence entry. It enters the title menu,
     * sets the music level to 0 and then calls setVolume(100, 3) when music is on, and releases
     * the logo images except entries 0 and 3.
     */
    private void updateRollLogo() {
        counter++;
        if (counter > logoSequence.length - 1) {
            enterState(3);
            if (MusicManager.musicEnabled) {
                MusicManager.playTrack(3);
                MusicManager.volumeControl.setLevel(0);
                MusicManager.volume = 0;
                MusicManager.setVolume(100, 3);
            }
            for (int i = 1; i < GameLoader.logoImages.length; i++) {
                if (i != 3) {
                    GameLoader.logoImages[i] = null;
                }
            }
            return;
        }
    }

    /**
     * Draws only while the sequence runs: black screen, the backdrop logoImages[2] centred, then
     * this frame's parts.
     */
    private void drawRollLogo(Graphics graphics) {
        if (counter <= logoSequence.length - 1) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(GameLoader.logoImages[2], 120, 160, 3);
            drawRollLogoParts(graphics);
        }
    }

    /**
     * Each frame is a run of four-short groups: an image number (drawn from GameLoader.logoImages[n + 3]),
     * a 1-based part id into logoParts with its sign ignored, then x and y. The whole logo is
     * shifted by (32, 55). Positions of 300 land at 332, 355, off the 240 x 320 screen, so those
     * frames show only the background.
     */
    private void drawRollLogoParts(Graphics graphics) {
        try {
            int frame;
            // nextLogoFrame advances on every paint, separately from counter.
            if ((frame = nextLogoFrame()) >= 0) {
                short[] parts = logoFrames[frame];
                for (int i = 0; i < parts.length / 4; i++) {
                    short[] part = getLogoPart(parts[i * 4 + 1]);
                    short partX = parts[i * 4 + 2];
                    short partY = parts[i * 4 + 3];
                    int imageIndex = parts[i * 4] - 1;
                    // Parts whose image is not loaded are skipped.
                    if (GameLoader.logoImages[imageIndex + 4] != null) {
                        GameLoader.drawFrame(graphics, part[0], part[1], part[2], part[3], partX + 32, partY + 55, 0,
                                GameLoader.logoImages[imageIndex + 4], false);
                    }
                }
                return;
            }
            return;
        } catch (Exception e) {
            System.out.println("drawRollLogo er: " + e);
            return;
        }
    }

    private short[] getLogoPart(int id) {
        return logoParts[Math.abs(id) - 1];
    }

    /**
     * Increments before reading, so the first call returns entry 1; after the last entry it wraps
     * to entry 0.
     */
    private int nextLogoFrame() {
        logoFrame++;
        if (logoFrame > logoSequence.length - 1) {
            logoFrame = 0;
        }
        return logoSequence[logoFrame];
    }

    /**
     * Logo screen: a band of image 5200 clipped to rows 30 to 124, and logoImages[7] centred
     * horizontally at y 180.
     */
    private void drawLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (counter < 30) {
            graphics.setClip(0, 30, 240, 95);
            graphics.drawImage(ImageLoader.getImage(5200), 0, 0, 0);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(GameLoader.logoImages[7], getWidth() >> 1, 180, 17);
            return;
        }
        graphics.setClip(0, 30, 240, 95);
        graphics.drawImage(ImageLoader.getImage(5200), 0, 0, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(GameLoader.logoImages[7], getWidth() >> 1, 180, 17);
    }

    public static final void startPlayTimer() {
        playStartTime = System.currentTimeMillis();
    }

    /**
     * Adds the whole seconds since startPlayTimer to GameLoader.totalTime; 125,900 ms adds 125.
     */
    public static final void stopPlayTimer() {
        playEndTime = System.currentTimeMillis();
        GameLoader.totalTime += (int) ((playEndTime - playStartTime) / 1000L);
    }

    /**
     * Loads a save slot into a fresh game and enters the world through the loading screen. On
     * failure only mode 0 reacts, setting the title sub-screen to 2.
     */
    public static final void loadGame(int slot, int mode) {
        if (!GameLoader.loadGameRecord(slot)) {
            switch (mode) {
                case 0:
                    mainMenuState = 2;
                    return;
                default:
                    return;
            }
        }
        // Order matters: images and transitions are cleared, newGame resets the session, data and
        // image groups are reloaded, and only then is the saved play time restored.
        GameLoader.gameImage.release();
        Transition.reset();
        resetFade();
        newGame();
        ResourceLoader.loadData(5);
        ResourceLoader.loadData(6);
        GameLoader.loadGroup(11);
        GameLoader.loadGroup(12);
        // GameLoader.timeData holds two ints per slot, the second being play time. newGame above zeroes
        // totalTime, so this restore must come after it.
        GameLoader.totalTime = GameLoader.timeData[slot * 2 + 1];
        GameLoader.loadImageSet(0);
        GameLoader.loadImageSet(1);
        GameLoader.loadImageSet(2);
        // The leader starts standing still, on the plain world sub-screen.
        players[0].resetMotion();
        worldState = 0;
        enterState(4);
    }

    /**
     * Draws the world screen for worldState; every case ends with Transition's wipe painted on
     * top.
     */
    public final void drawGameWorld(Graphics graphics) {
        switch (worldState) {
            case 0:
            case 1:
            case 10:
            case 12:
            case 13:
                drawWorld(graphics);
                break;
            case 2:
                drawWorld(graphics);
                GameMenu.drawGameMenu(graphics);
                break;
            case 3:
                GameMenu.drawShop(graphics);
                break;
            case 4:
                drawChapterEnd(graphics);
                break;
            case 5:
                drawGameOver(graphics);
                break;
            case 6:
            case 11:
                drawWorld(graphics);
                // Dialog states paint the fade under the dialog box, so paint does not add it
                // afterwards.
                drawFade(graphics);
                drawDialog(graphics, 0);
                break;
            case 7:
                CraftScreen.drawCraft(graphics);
                break;
            case 9:
                drawWorld(graphics);
                LuckyWheel.draw(graphics);
                break;
            case 14:
                drawWorld(graphics);
                drawFade(graphics);
                drawTopDialog(graphics);
                break;
            case 15:
                WorldMap.render(graphics);
                Transition.paintTiles(graphics);
                break;
            case 16:
                CraftScreen.drawCompose(graphics);
                break;
            case 17:
                drawWorld(graphics);
                drawCollect(graphics);
                break;
            case 18:
                drawWorld(graphics);
                drawFade(graphics);
                // Tutorial demo: the menu is drawn from step 1 on, and after 10 ticks image 5210
                // is placed at a position chosen by GameMenu.demoStep.
                if (GameMenu.demoStep != 0) {
                    GameMenu.drawGameMenu(graphics);
                }
                graphics.setClip(0, 0, 240, 320);
                if (GameMenu.tickCount > 10) {
                    switch (GameMenu.demoStep) {
                        case 0:
                            graphics.drawImage(ImageLoader.getImage(5210), 0, 280, 20);
                            break;
                        case 1:
                            graphics.drawImage(ImageLoader.getImage(5210), 70, -2, 20);
                            break;
                        case 2:
                            GameLoader.drawRegion(graphics, ImageLoader.getImage(5210), 0, 0, 43, 44, 2, 0, 20, 20);
                            break;
                        case 3:
                            graphics.drawImage(ImageLoader.getImage(5210), 68, 65, 20);
                            break;
                        case 4:
                            graphics.drawImage(ImageLoader.getImage(5210), 63, 70, 20);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 19:
                drawWorld(graphics);
                drawReward(graphics);
                break;
            case 23:
                drawWorld(graphics);
                drawFade(graphics);
                drawDialog(graphics, 1);
                break;
            case 22:
                // The healer's key 5: the world is drawn with the healing notice (paintSubtitle).
            case 24:
                drawWorld(graphics);
                break;
            default:
                break;
        }
        Transition.paintWipe(graphics);
    }

    /**
     * Reward panel for MissionManager.actionTable[rewardIndex]: column 0 picks the kind, column 1
     * holds the value and column 2 a count. Kinds 0 and 1 show the value times 100, so 3 shows
     * 300; kinds 2 and 3 show the name of item unitTable[value][0] and the count.
     */
    public static final void drawReward(Graphics graphics) {
        HintOverlay.paintPanelWithRects(graphics, 45, 160, 150, 40, ImageLoader.getImage(5190), ImageLoader.getImage(5191), ImageLoader.getImage(5189),
                HintOverlay.hintRect);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        switch (MissionManager.actionTable[rewardIndex][0]) {
            case 0:
                {
                    graphics.drawString("\u83b7\u5f97\u7ecf\u9a8c" + MissionManager.actionTable[rewardIndex][1] * 100, 120, 166, 17);
                    return;
                }
            case 1:
                {
                    graphics.drawString(HintOverlay.getMessage(35, 30) + MissionManager.actionTable[rewardIndex][1] * 100, 120, 166, 17);
                    return;
                }
            case 2:
            case 3:
                {
                    short[] item = GameLoader.unitTable[MissionManager.actionTable[rewardIndex][1]];
                    graphics.drawString(GameMenu.itemNames[item[0]] + "*" + MissionManager.actionTable[rewardIndex][2], 120, 166, 17);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Paints the collect minigame above the leader and, once collectDone is set, the outcome
     * panel. After 60 frames the outcome branch also finishes the minigame: it grants the item,
     * may retire the node and returns to world state 0, so this reset happens during paint.
     */
    public static final void drawCollect(Graphics graphics) {
        try {
            if (!collectDone) {
                int screenX = TileMap.toScreenX(players[0].x);
                int screenY = TileMap.toScreenY(players[0].y);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16711680);
                // A 56 x 20 frame with three 16-pixel cells 18 pixels apart, 30 left of and 65
                // above the leader's screen position.
                graphics.drawRect(screenX - 30, screenY - 65, 56, 20);
                graphics.setColor(16777215);
                graphics.fillRect(screenX - 30 + 1, screenY - 65 + 1, 55, 19);
                for (int i = 0; i < 3; i++) {
                    graphics.setColor(16711680);
                    graphics.drawRect(screenX - 30 + 2 + i * 18, screenY - 65 + 2, 16, 16);
                    graphics.setColor(0);
                    graphics.fillRect(screenX - 30 + 3 + i * 18, screenY - 65 + 3, 15, 15);
                }
                graphics.setClip(0, 0, 240, 320);
                // Spinning icons: each cell shows frames of image 3318 picked from collectTick;
                // filled slots are painted over them below.
                for (int i = 0; i < 9; i++) {
                    graphics.setClip(0, 0, 240, 320);
                    GameLoader.drawRegion(graphics, ImageLoader.getImage(3318), (collectTick / 2 + i) % 3 * 16,
                            collectTick % 3 * 16, 16, 16, 0, screenX - 30 + 3 + i % 3 * 18, screenY - 65 + 3, 20);
                }
                if (collectSlots > 0) {
                    for (int i = 1; i <= collectSlots; i++) {
                        graphics.setClip(0, 0, 240, 320);
                        if (collectTimer > 10 && collectMatched) {
                            if (collectTimer % 5 == 0) {
                                graphics.setColor(16777215);
                            } else {
                                graphics.setColor(0);
                            }
                        } else {
                            graphics.setColor(0);
                        }
                        // A filled slot shows icon number result + collectIconOffset, three per
                        // row: result 4 with shift 7 gives 11, column 2 and row 3, source (32,
                        // 48). After a match the cell background flashes white every fifth frame.
                        graphics.fillRect(screenX - 30 + 3 + (i - 1) % 3 * 18, screenY - 65 + 3, 16, 16);
                        GameLoader.drawRegion(graphics, ImageLoader.getImage(3318),
                                (collectResults[i - 1] + collectIconOffset) % 3 * 16,
                                (collectResults[i - 1] + collectIconOffset) / 3 * 16, 16, 16, 0,
                                screenX - 30 + 3 + (i - 1) % 3 * 18, screenY - 65 + 3, 20);
                    }
                }
                // The pointer marks the next slot to fill.
                if (collectSlots < 3) {
                    TitleMenuScreen.drawRotatedImage(graphics, 0, 0, ImageLoader.getImage(5185).getWidth(),
                            ImageLoader.getImage(5185).getHeight(), 1, screenX - 30 + 5 + collectSlots * 18,
                            screenY - 65 - 8, ImageLoader.getImage(5185), 20);
                    return;
                }
                return;
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16711680);
            if (collectMatched) {
                graphics.setClip(0, 0, 240, 320);
                HintOverlay.paintPanelWithRects(graphics, 40, 161, 160, 30, ImageLoader.getImage(5190), ImageLoader.getImage(5191),
                        ImageLoader.getImage(5189), HintOverlay.collectRect);
                graphics.drawString("\u83b7\u5f97" + GameMenu.itemNames[collectResults[0] + collectItemBase], 120,
                        166, 17);
                // The panel stays until collectResultTimer passes 60. Then item
                // unitTable[collectItemBase + result] is added, and all collect state returns to
                // its starting values.
                if (collectResultTimer > 60) {
                    collectResultTimer = 0;
                    collectTimer = 0;
                    collectDone = false;
                    Hero.addItem(GameLoader.unitTable[collectItemBase + collectResults[0]]);
                    // After five uses of a pick or dig node, the node the leader targets is
                    // switched off.
                    if (pickCount >= 5 && Hero.targetNpc != -1) {
                        npcs[Hero.targetNpc].setActive(false);
                        pickCount = 0;
                    }
                    if (digCount >= 5 && Hero.targetNpc != -1) {
                        npcs[Hero.targetNpc].setActive(false);
                        digCount = 0;
                    }
                    setWorldState(0);
                    collectSlots = 0;
                    collectTick = 0;
                    collectMatched = false;
                    collectResults[0] = -1;
                    collectResults[1] = -2;
                    collectResults[2] = -3;
                    return;
                }
                return;
            }
            graphics.setClip(0, 0, 240, 320);
            HintOverlay.paintPanelWithRects(graphics, 40, 161, 160, 30, ImageLoader.getImage(5190), ImageLoader.getImage(5191), ImageLoader.getImage(5189),
                    HintOverlay.collectRect);
            graphics.drawString(HintOverlay.getMessage(35, 32), 120, 166, 17);
            // No match: the same reset, without an item.
            if (collectResultTimer <= 60) {
                return;
            }
            collectResultTimer = 0;
            collectTimer = 0;
            collectDone = false;
            setWorldState(0);
            collectSlots = 0;
            collectTick = 0;
            collectMatched = false;
            collectResults[0] = -1;
            collectResults[1] = -2;
            collectResults[2] = -3;
            return;
        } catch (Exception e) {
            System.out.println("drawcollect : " + e);
            return;
        }
    }

    /**
     * Wraps by character count, not by pixel width: '&' starts a new row, and a row also breaks
     * after maxColumns characters. Rows are 18 pixels apart, each with a black shadow one pixel
     * down and right. For example, "ab&cd" with maxColumns 10 draws two rows. The row array holds
     * 50 rows.
     */
    public static final void drawWrappedText(Graphics graphics, String text, int x, int y, int maxColumns,
            int anchor) {
        int length = text.length();
        String[] rows = new String[50];
        int column = 0;
        int row = 0;
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '&' || column == maxColumns) {
                column = 0;
                row++;
            }
            if (text.charAt(i) != '&') {
                if (rows[row] == null) {
                    rows[row] = text.substring(i, i + 1);
                } else {
                    rows[row] = rows[row] + text.charAt(i);
                }
                column++;
            }
        }
        // Count the final, partly filled row.
        if (column > 0 && column <= maxColumns) {
            row++;
        }
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < row; i++) {
            graphics.setColor(0);
            graphics.drawString(rows[i], x + 1, y + i * 18 + 1, anchor);
            // Black text in world state 14, a light colour elsewhere.
            graphics.setColor(worldState == 14 ? 0 : 16314520);
            graphics.drawString(rows[i], x, y + i * 18, anchor);
        }
    }

    private void drawChapterEnd(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawOutlinedString(graphics, "\u9884\u77e5\u540e\u4e8b\uff0c\u656c\u5f85\u7b2c\u4e8c\u7ae0\uff01", 16777215,
                16711680, 120, 125, 17, GameConstants.boldFont);
        drawOutlinedString(graphics, "\u6309\u4efb\u610f\u952e\u9000\u51fa\uff01", 16777215, 16711680, 120, 150, 17,
                GameConstants.boldFont);
    }

    /**
     * Runs the logic of the world sub-screen. Portal moves and the transition clock then run every
     * frame whatever the sub-screen.
     */
    public final void updateGameWorld() {
        switch (worldState) {
            case 0:
            case 1:
            case 10:
            case 12:
            case 13:
            case 24:
                updateWorld();
                break;
            case 22:
                // The healer's key 5 (interact function 5): keys are ignored while the world runs
                // and updateHealing refills the party; play resumes once it reports done.
                updateWorld();
                if (!healing) {
                    setWorldState(0);
                }
                break;
            case 6:
            case 11:
            case 23:
                // Dialog sub-screens freeze the world; only the tiles behind actors are marked for
                // redraw.
                markActorAreas();
                break;
            case 9:
                LuckyWheel.updateSpin();
                break;
            case 14:
                updateAutoDialog();
                break;
            case 15:
                Transition.update();
                WorldMap.updateHero();
                break;
            case 17:
                updateWorld();
                // Collect: three equal slots mark a match. Once the third slot is filled both
                // timers run, and collectTimer caps at 30, setting collectDone 31 frames after the
                // last press.
                if (collectResults[0] == collectResults[1] && collectResults[1] == collectResults[2]) {
                    collectMatched = true;
                }
                collectTick++;
                // collectTick only picks spin frames, so it wraps after 1000.
                if (collectTick > 1000) {
                    collectTick = 0;
                }
                if (collectSlots == 3) {
                    collectResultTimer++;
                    collectTimer++;
                }
                if (collectTimer > 30) {
                    collectTimer = 30;
                    collectDone = true;
                }
                break;
            case 18:
                GameMenu.tickGameMenu();
                break;
            default:
                break;
        }
        // A portal or a world-map trip moves the party once its covering transition has finished.
        checkPortal();
        // Transition.offset advances by 2 every frame in every world state.
        Transition.offset += 2;
    }

    /**
     * World state 14: once the last line is fully typed, wait 30 more frames, then move on to
     * state 10.
     */
    private void updateAutoDialog() {
        if (lineIndex == lineCount - 1 && charIndex == lines[lineIndex].length()) {
            autoDialogTimer++;
            if (autoDialogTimer > 30) {
                setWorldState(10);
                autoDialogTimer = 0;
            }
        }
    }

    /**
     * Routes this frame's key to the world sub-screen; sub-screens without a case take no input.
     */
    public final void inputGameWorldState(int key) {
        switch (worldState) {
            case 0:
            case 1:
                inputGameWorld(key);
                return;
            case 2:
                GameMenu.handleKey(key);
                return;
            case 3:
                GameMenu.handleShopKey(key);
                return;
            case 4:
                // Chapter end and game over: any key returns to the title menu, and from game over
                // the black screen also fades back in.
                if (key != 0) {
                    enterState(3);
                    mainMenuState = 0;
                    return;
                }
                break;
            case 5:
                if (key != 0) {
                    fadeMode = 2;
                    enterState(3);
                    mainMenuState = 0;
                    return;
                }
                break;
            case 6:
            case 11:
                inputDialog(key, false);
                return;
            case 7:
                CraftScreen.handleKey(key);
                return;
            case 8:
                return;
            case 9:
                LuckyWheel.handleKey(key);
                return;
            case 13:
                return;
            case 15:
                WorldMap.handleKey(key);
                return;
            case 16:
                CraftScreen.handleComposeKey(key);
                return;
            case 17:
                switch (key) {
                    // Key 16 fills the next of the three slots: slot 1 takes collectRoll, and
                    // slots 2 and 3 copy slot 1 unless collectRoll is above 10, in which case they
                    // get a random icon.
                    case 16:
                        players[0].setState((byte) 1);
                        if (collectSlots < 3) {
                            collectSlots++;
                            switch (collectSlots) {
                                case 1:
                                    collectResults[0] = (byte) collectRoll;
                                    return;
                                case 2:
                                    if (collectRoll > 10) {
                                        collectResults[1] = (byte) GameLoader.randomInt(0, 8);
                                        return;
                                    }
                                    collectResults[1] = collectResults[0];
                                    return;
                                case 3:
                                    if (collectRoll > 10) {
                                        collectResults[2] = (byte) GameLoader.randomInt(0, 8);
                                        return;
                                    }
                                    collectResults[2] = collectResults[0];
                                    break;
                                default:
                                    break;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 19:
                inputReward(key);
                return;
            case 22:
                return;
            case 23:
                inputDialog(key, false);
                return;
            case 24:
                // Mission info closes with key 16.
                if (key == 16) {
                    setWorldState(0);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a session: the play clock restarts, the total is zeroed, the game image set is chosen
     * and the story flag is cleared. loadGame restores the saved total afterwards.
     */
    public static final void newGame() {
        startPlayTimer();
        GameLoader.totalTime = 0;
        GameLoader.gameImage.ids = new int[]{1026, 1000, 1001, 1002, 1017, 7128, 5189, 5190, 5191};
        storyStarted = false;
    }

    /**
     * Key 16 or 4096 turns music on at volume 100, starting track 11 if the volume was 0; key 8192
     * turns it off. Both go on to the rolling logo, state 11.
     */
    public final void inputSoundPrompt(int key) {
        switch (key) {
            case 16:
            case 4096:
                if (MusicManager.volume == 0) {
                    MusicManager.musicEnabled = true;
                    MusicManager.playTrack(11);
                }
                MusicManager.setVolume(100, 3);
                enterState(11);
                return;
            case 8192:
                MusicManager.musicEnabled = false;
                enterState(11);
                MusicManager.setVolume(0, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Black screen with the game-over message.
     */
    public static final void drawGameOver(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        GameLoader.drawShadowText(graphics, "\u6e38\u620f\u5931\u8d25", 120, 80, 16777215, 17);
    }

    /**
     * Revives every active dead hero at 1 health, back in action 0 with its move timer reset.
     */
    public static final void reviveFallenHeroes() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].active && heroes[i].isDead()) {
                heroes[i].setState((byte) 0);
                heroes[i].health = 1;
                heroes[i].moveTimer = 0;
            }
        }
    }

    /**
     * True while some hero has a newly learned skill and the skill page is not yet showing; the
     * hero's active flag is not checked.
     */
    public static final boolean hasNewSkill() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].learnedSkill && resultPage != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the battle still has motion: an enemy mid-action, any death, number or skill
     * effect, or a living active hero in a phase other than 0 or 17.
     */
    public static final boolean isBattleBusy() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active && enemies[i].movePhase != 0) {
                return true;
            }
        }
        for (int i = 0; i < deathEffects.length; i++) {
            if (deathEffects[i].active) {
                return true;
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].active) {
                return true;
            }
        }
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].active && heroes[i].movePhase != 0 && heroes[i].movePhase != 17 && !heroes[i].isDead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An enemy can be targeted only if it is among the first enemyCount - Enemy.defeatedCount entries of
     * GameLoader.enemyOrder.
     */
    public static final boolean isEnemyTargetable(int index) {
        int remaining = enemyCount - Enemy.defeatedCount;
        for (int i = 0; i < remaining; i++) {
            if (index == GameLoader.enemyOrder[i]) {
                return true;
            }
        }
        return false;
    }

    public static final void setDrawEntry(int entry, int kind, int index, int depth) {
        drawList[entry][0] = kind;
        drawList[entry][1] = index;
        drawList[entry][2] = depth;
    }

    /**
     * Bubble sort of the first count entries by depth, smallest first, so actors higher on the
     * screen are drawn first. Rows are swapped with XOR, which works because rows i and i + 1
     * always differ; an entry of kind 0 is never swapped forward. Example: depths 300 and 120
     * become 120 and 300.
     */
    public static final void sortDrawList(int count) {
        drawCount = count;
        int end = count;
        while (--end >= 0) {
            for (int i = 0; i < end; i++) {
                if (drawList[i][0] != 0 && drawList[i][2] > drawList[i + 1][2]) {
                    drawList[i][0] = drawList[i][0] ^ drawList[i + 1][0];
                    drawList[i + 1][0] = drawList[i + 1][0] ^ drawList[i][0];
                    drawList[i][0] = drawList[i][0] ^ drawList[i + 1][0];
                    drawList[i][1] = drawList[i][1] ^ drawList[i + 1][1];
                    drawList[i + 1][1] = drawList[i + 1][1] ^ drawList[i][1];
                    drawList[i][1] = drawList[i][1] ^ drawList[i + 1][1];
                    drawList[i][2] = drawList[i][2] ^ drawList[i + 1][2];
                    drawList[i + 1][2] = drawList[i + 1][2] ^ drawList[i][2];
                    drawList[i][2] = drawList[i][2] ^ drawList[i + 1][2];
                }
            }
        }
    }

    /**
     * Builds the walking party. Counts 1 to 3 use hero ids 0 to n - 1, 4 uses heroes 0 and 2, 5 a
     * single walker of type 26 and 6 a single walker of type 17; other counts keep the previous
     * teamIds. step only records progress for the error message.
     */
    public static final void setTeam(int memberCount) {
        int step = 0;
        GameCanvas.memberCount = memberCount;
        try {
            switch (memberCount) {
                case 1:
                    teamIds = new int[1];
                    break;
                case 2:
                    {
                        int[] ids = new int[2];
                        ids[1] = 1;
                        teamIds = ids;
                        break;
                    }
                case 3:
                    {
                        int[] ids = new int[3];
                        ids[1] = 1;
                        ids[2] = 2;
                        teamIds = ids;
                        break;
                    }
                case 4:
                    {
                        int[] ids = new int[2];
                        ids[1] = 2;
                        teamIds = ids;
                        break;
                    }
                case 5:
                    step = 1;
                    teamIds = new int[]{26};
                    break;
                case 6:
                    teamIds = new int[]{17};
                    break;
                default:
                    break;
            }
            step = 2;
            // teamSize is 2 for count 4, 1 for 5 and 6, and the count itself otherwise.
            if (memberCount > 3) {
                if (memberCount > 4) {
                    teamSize = 1;
                } else {
                    teamSize = 2;
                }
            } else {
                teamSize = memberCount;
            }
            step = 3;
            players = new Hero[teamSize];
            step = 4;
            // Follower positions start fresh for the new party.
            Hero.positions = new int[20][4];
            step = 5;
            for (int i = 0; i < players.length; i++) {
                players[i] = new Hero(teamIds[i], teamSpacing * i);
                step = 6;
                // Once demoProgress passes 2, the battle hero of each id is set to its type.
                if (Cartoon.demoProgress > 2) {
                    heroes[teamIds[i]].setType(teamIds[i]);
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(" setTeamNum er: " + e + " bug : " + step);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Fills drawList with everything visible in the view and sorts it by depth. Kinds are 1
     * walker, 2 NPC, 3 field monster, 4 box, 5 static sprite, 8 trap, 9 hazard, 10 rock, 12 scene
     * item and 14 portal; Switch and SequenceGate add 15 and 16. The list has room for 100
     * entries.
     */
    public static final void buildDrawList() {
        int[] view = {TileMap.viewX, TileMap.viewY, 240, 320};
        int count = 0;
        // Walkers are always listed, with their depth at their feet.
        for (int i = 0; i < teamSize; i++) {
            setDrawEntry(count, 1, i, players[i].y);
            count++;
        }
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i].active && npcs[i].isVisible(view)) {
                switch (npcs[i].function) {
                    // Collect nodes (functions 6 and 7) get depth 0, so everything else draws over
                    // them.
                    case 6:
                    case 7:
                        setDrawEntry(count, 2, i, 0);
                        break;
                    default:
                        setDrawEntry(count, 2, i, npcs[i].y);
                        break;
                }
                count++;
            }
        }
        for (int i = 0; i < fieldMonsters.length; i++) {
            if (fieldMonsters[i].active && fieldMonsters[i].isVisible(view)) {
                setDrawEntry(count, 3, i, fieldMonsters[i].y);
                count++;
            }
        }
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].active && boxes[i].overlaps(view[0], view[1], view[2], view[3])) {
                    setDrawEntry(count, 4, i, boxes[i].y);
                    count++;
                }
            }
        }
        if (traps != null) {
            // Whenever the scene has traps, the leader's trapped flag is cleared on each build
            // before the traps are checked.
            players[0].setTrapped(false);
            for (int i = 0; i < traps.length; i++) {
                if (traps[i].active && traps[i].hitsBody(view)) {
                    // Type-0 traps, type-5 hazards and resting rocks sort by their top edge, y -
                    // height, so actors standing just below them draw in front.
                    if (traps[i].type == 0) {
                        setDrawEntry(count, 8, i, traps[i].y - traps[i].height);
                    } else {
                        setDrawEntry(count, 8, i, traps[i].y);
                    }
                    count++;
                }
            }
        }
        if (hazards != null) {
            for (int i = 0; i < hazards.length; i++) {
                if (hazards[i].active && hazards[i].hitsBody(view)) {
                    if (hazards[i].type != 5) {
                        setDrawEntry(count, 9, i, hazards[i].y);
                        count++;
                    } else {
                        setDrawEntry(count, 9, i, hazards[i].y - hazards[i].height);
                        count++;
                    }
                }
            }
        }
        if (fallingRocks != null) {
            for (int i = 0; i < fallingRocks.length; i++) {
                if (fallingRocks[i].active && fallingRocks[i].hitsBody(view)) {
                    if (fallingRocks[i].movePhase == 0) {
                        setDrawEntry(count, 10, i, fallingRocks[i].y - fallingRocks[i].height);
                        count++;
                    } else {
                        setDrawEntry(count, 10, i, fallingRocks[i].y);
                        count++;
                    }
                }
            }
        }
        // Switch and SequenceGate append their own entries and return the next free index.
        int next = SequenceGate.addDrawEntries(Switch.addDrawEntries(count, view), view);
        if (sceneItems != null) {
            for (int i = 0; i < sceneItems.length; i++) {
                if (sceneItems[i].active && sceneItems[i].isVisible(view)) {
                    // Scene items sort by y + height, so they draw in front of actors standing
                    // near their top.
                    setDrawEntry(next, 12, i, sceneItems[i].y + sceneItems[i].height);
                    next++;
                }
            }
        }
        if (TileMap.staticSprites != null) {
            for (int i = 0; i < TileMap.staticSprites.length / 3; i++) {
                // These static sprite types draw under everything; other types sort by their y
                // plus the height of their image.
                switch (TileMap.staticSprites[i * 3]) {
                    case 0:
                    case 15:
                    case 29:
                    case 35:
                    case 49:
                    case 50:
                    case 57:
                    case 59:
                    case 67:
                    case 71:
                    case 93:
                    case 97:
                    case 98:
                        setDrawEntry(next, 5, i, 0);
                        break;
                    default:
                        setDrawEntry(next, 5, i, TileMap.staticSprites[2 + i * 3]
                                + TileMap.getSpriteImage(TileMap.staticSprites[i * 3]).getHeight());
                        break;
                }
                next++;
            }
        }
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                if (portals[i].active && portals[i].intersects(view)) {
                    // Portals get depth 0 and so draw before the actors.
                    setDrawEntry(next, 14, i, 0);
                    next++;
                }
            }
        }
        sortDrawList(next);
    }

    /**
     * Draws the sorted list from buildDrawList. An error is logged and ends drawing for this
     * frame.
     */
    public static final void drawActors(Graphics graphics) {
        try {
            buildDrawList();
            for (int i = 0; i < drawCount; i++) {
                switch (drawList[i][0]) {
                    case 1:
                        // Walkers are hidden on the game menu and while the shadow hero is out. On
                        // a platform only the leader's sprite is drawn. Otherwise, in states 10,
                        // 11 and 23 each walker is drawn and updated here, since updateWorld does
                        // not update the leader in those states.
                        if (worldState != 2 && !shadowPlayer.active) {
                            if (Hero.onPlatform) {
                                players[0].drawHero(graphics);
                                break;
                            }
                            if (worldState != 10 && worldState != 11 && worldState != 23) {
                                players[drawList[i][1]].renderPlayers(graphics);
                                break;
                            }
                            players[drawList[i][1]].drawHero(graphics);
                            players[drawList[i][1]].update();
                        }
                        break;
                    case 2:
                        npcs[drawList[i][1]].draw(graphics);
                        break;
                    case 3:
                        fieldMonsters[drawList[i][1]].draw(graphics);
                        break;
                    case 4:
                        boxes[drawList[i][1]].paint(graphics);
                        break;
                    case 5:
                        TileMap.drawStaticSprite(graphics, drawList[i][1]);
                        break;
                    case 8:
                        traps[drawList[i][1]].paint(graphics);
                        break;
                    case 9:
                        hazards[drawList[i][1]].paint(graphics);
                        break;
                    case 10:
                        fallingRocks[drawList[i][1]].paint(graphics);
                        break;
                    case 12:
                        sceneItems[drawList[i][1]].render(graphics);
                        break;
                    case 14:
                        portals[drawList[i][1]].drawFrame(graphics);
                        break;
                    case 15:
                        Switch.switches[drawList[i][1]].paint(graphics);
                        break;
                    case 16:
                        SequenceGate.gates[drawList[i][1]].paint(graphics);
                        break;
                    default:
                        break;
                }
            }
            return;
        } catch (Exception e) {
            System.out.println("drawActor g   er:" + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Paint order of the world: map and tile objects, the sorted actors, then the tiles marked by
     * markActorAreas over them, effects, the battle intro, the animated layer, the shadow hero,
     * and last the HUD and overlays.
     */
    public static final void drawWorld(Graphics graphics) {
        try {
            TileMap.render(graphics);
            TileMap.drawTileObjects(graphics);
            TileMap.drawSprites(graphics);
            drawActors(graphics);
            TileMap.drawDirtyTiles(graphics);
            Cartoon.drawSpriteEffects(graphics);
            drawBattleIntro(graphics);
            TileMap.drawAnimatedLayer(graphics);
            if (shadowPlayer.active) {
                graphics.setClip(0, 0, 240, 320);
                shadowPlayer.drawHero(graphics);
            }
            // Counts painted world frames for TileMap.
            TileMap.cycleCounter++;
            drawInteractIcon(graphics);
            HintOverlay.paintHint(graphics);
            HintOverlay.paintTitle(graphics);
            drawDamage(graphics);
            GameMenu.drawMinimap(graphics);
            drawMenuButton(graphics);
            Cartoon.drawEffect(graphics);
            HintOverlay.paintSubtitle(graphics);
            drawLetterbox(graphics);
            if (worldState == 24) {
                MissionManager.drawMissionInfo(graphics);
            }
            Transition.paintTiles(graphics);
            return;
        } catch (Exception e) {
            System.out.println(" game world draw err: " + e);
            return;
        }
    }

    /**
     * The menu label is hidden in dialog states.
     */
    public static final void drawMenuButton(Graphics graphics) {
        if (worldState != 6 && worldState != 11 && worldState != 23) {
            graphics.setClip(0, 0, 240, 320);
            GameLoader.drawOutlineText(graphics, "\u83dc\u5355", 5, 295, 20, 4197388, 16775780);
        }
    }

    /**
     * The intro effect is stepped here in paint, so its pace follows the paint rate.
     */
    public static final void drawBattleIntro(Graphics graphics) {
        if (battleIntroEffect.active) {
            battleIntroActive = true;
            battleIntroEffect.nextFrame();
            battleIntroEffect.paint(graphics);
            // When the intro effect ends, movement stops and state 5 is entered, which runs
            // through the loading screen into the fight. battleIntroActive blocks world input until
            // then.
            if (!battleIntroEffect.active) {
                battleIntroActive = false;
                Hero.initFollowers();
                enterState(5);
            }
        }
    }

    public static final void updateHazards() {
        if (hazards != null) {
            for (int i = 0; i < hazards.length; i++) {
                if (hazards[i].active) {
                    hazards[i].update();
                }
            }
            return;
        }
    }

    /**
     * Box test with the leader's box anchored at the feet (x is the centre, y the bottom); the
     * object uses the same anchor, and touching edges count. A leader at x 100, width 16, spans 92
     * to 108; an object at x 115, width 10, spans 110 to 120, so there is no hit. withOffset
     * shifts the leader's box by offsetX and offsetY.
     */
    public static final boolean hitsPlayer(int x, int y, int width, int height, boolean withOffset) {
        int left = players[0].x - (players[0].width >> 1);
        int top = players[0].y - players[0].height;
        int playerWidth = players[0].width;
        int playerHeight = players[0].height;
        int objectLeft = x - (width >> 1);
        if (left + (withOffset ? players[0].offsetX : 0) <= objectLeft + width
                && left + playerWidth + (withOffset ? players[0].offsetX : 0) >= objectLeft
                && top + (withOffset ? players[0].offsetY : 0) <= y
                && top + playerHeight + (withOffset ? players[0].offsetY : 0) >= y - height) {
            return true;
        }
        return false;
    }

    /**
     * Like hitsPlayer, but the object is given by its top-left corner, and an overlap needs the
     * combined span to be strictly less than the two sizes added, so touching edges do not count.
     * Leader 92 to 108 and an object at x 100, width 10: the span 92 to 110 is 18, less than 26,
     * so they overlap.
     */
    public static final boolean overlapsPlayer(int x, int y, int width, int height, boolean withOffset) {
        int left = players[0].x - (players[0].width >> 1);
        int top = players[0].y - players[0].height;
        int playerWidth = players[0].width;
        int playerHeight = players[0].height;
        int playerX = withOffset ? left + players[0].offsetX : left;
        int playerY = withOffset ? top + players[0].offsetY : top;
        int objectX = x;
        int objectY = y;
        int minX;
        int maxX;
        if (playerX < objectX) {
            minX = playerX;
            maxX = objectX + width;
        } else {
            minX = objectX;
            maxX = playerX + playerWidth;
        }
        int minY;
        int maxY;
        if (playerY < objectY) {
            minY = playerY;
            maxY = objectY + height;
        } else {
            minY = objectY;
            maxY = playerY + playerHeight;
        }
        if (maxX - minX < playerWidth + width && maxY - minY < playerHeight + height) {
            return true;
        }
        return false;
    }

    /**
     * In world state 12, bars counter pixels tall cover the top and bottom of the screen.
     */
    public static final void drawLetterbox(Graphics graphics) {
        if (worldState == 12) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, counter);
            graphics.fillRect(0, 320 - counter, 240, counter);
        }
    }

    /**
     * Shows the talk icon over the leader while a switch is active, or while an active NPC is
     * targeted outside the cutscene and collect states. faceSelectedNpc(false) only checks that a
     * target exists.
     */
    public static final void drawInteractIcon(Graphics graphics) {
        if ((Switch.isActive() || faceSelectedNpc(false) && worldState != 10 && worldState != 11 && worldState != 23)
                && (Switch.isActive() || worldState != 17 && npcs[Hero.targetNpc].active)) {
            drawAnimatedFrame(graphics, ImageLoader.getImage(5212), players[0].x - TileMap.viewX - 8,
                    players[0].y - TileMap.viewY - 55, 15, 14, 1);
        }
    }

    /**
     * One world tick. The leader moves and picks a nearby NPC from its mid-height point, then
     * NPCs, switches, hazards, items, traps, rocks, monsters and gates update. markActorAreas then
     * marks tiles for redraw, followed by healing, the hurt cooldown, cutscene checks and screen
     * shake.
     */
    public static final void updateWorld() {
        Transition.update();
        // The world is frozen while Transition.mode is 1.
        if (Transition.mode != 1) {
            if (!shadowPlayer.active && worldState != 10 && players[0] != null) {
                players[0].update();
                findNearbyNpc(players[0].x, players[0].y - (players[0].height >> 1));
            }
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].active) {
                    npcs[i].updateAi();
                }
            }
            Switch.updateAll();
            updateHazards();
            if (sceneItems != null) {
                for (int i = 0; i < sceneItems.length; i++) {
                    if (sceneItems[i].active) {
                        sceneItems[i].update();
                    }
                }
            }
            if (traps != null) {
                for (int i = 0; i < traps.length; i++) {
                    if (traps[i].active) {
                        traps[i].advanceFrame();
                    }
                }
            }
            if (fallingRocks != null) {
                for (int i = 0; i < fallingRocks.length; i++) {
                    fallingRocks[i].move();
                }
            }
            if (worldState != 10) {
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i].active) {
                        npcs[i].updateAi();
                    }
                }
            }
            if (worldState != 10) {
                for (int i = 0; i < fieldMonsters.length; i++) {
                    if (fieldMonsters[i].active) {
                        fieldMonsters[i].updateAi();
                    }
                }
            }
            SequenceGate.updateAll();
            markActorAreas();
            if (worldState == 10) {
                Cartoon.updateAnimation();
            }
            updateHealing();
            if (hurtCooldown > 0) {
                hurtCooldown--;
            }
            Cartoon.judgeCartoon();
            TileMap.updateShake();
            return;
        }
    }

    /**
     * Refills one health and one mana per hero per frame while the targeted NPC is an active
     * healer. healing is set whenever a stat rises and cleared when one reaches its maximum, so
     * its value comes from the last stat handled that frame. With no target it is cleared; any
     * other target leaves it unchanged.
     */
    public static final void updateHealing() {
        if (Hero.targetNpc != -1) {
            Npc npc = npcs[Hero.targetNpc];
            if (npc.function == 5 && npc.active) {
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i].health < heroes[i].maxHealth) {
                        healing = true;
                        heroes[i].health++;
                        if (heroes[i].health >= heroes[i].maxHealth) {
                            healing = false;
                            heroes[i].health = heroes[i].maxHealth;
                        }
                    }
                    if (heroes[i].mana < heroes[i].maxMana) {
                        heroes[i].mana++;
                        healing = true;
                        if (heroes[i].mana >= heroes[i].maxMana) {
                            healing = false;
                            heroes[i].mana = heroes[i].maxMana;
                        }
                    }
                }
                return;
            }
        } else {
            healing = false;
        }
    }

    /**
     * Moves the leader to the shadow hero's position, deactivates the shadow and lines the
     * followers up again.
     */
    public static final void restoreFromShadow() {
        if (shadowPlayer.active) {
            players[0].x = shadowPlayer.x;
            players[0].y = shadowPlayer.y;
            shadowPlayer.setActive(false);
            Hero.initFollowers();
        }
    }

    /**
     * World input, ignored during the battle intro. Key 16 presses an active switch and also tries
     * to interact; 32 toggles the mini map; 1024 and 2048 open their screens only after the
     * matching NPC has enabled them; 4096 opens the game menu from demoProgress 3 on, with the
     * menu cursor reset. Keys not listed move the leader.
     */
    public final void inputGameWorld(int key) {
        if (battleIntroActive) {
            return;
        }
        switch (key) {
            case 16:
                try {
                    if (Switch.switches != null && Switch.isActive()) {
                        System.out.println("  inputGameWorld key");
                        Switch.pressActive();
                    }
                    interact();
                    return;
                } catch (Exception e) {
                    System.out.println(" inputGameWorld  : , er:" + e);
                    return;
                }
            case 32:
                GameMenu.minimapVisible = !GameMenu.minimapVisible;
                return;
            case 512:
                return;
            case 1024:
                if (mapShortcutEnabled) {
                    setWorldState(16);
                    return;
                }
                break;
            case 2048:
                if (statusShortcutEnabled) {
                    setWorldState(7);
                    return;
                }
                break;
            case 4096:
                if (Cartoon.demoProgress >= 3) {
                    GameLoader.state = 0;
                    counter = 1;
                    setWorldState(2);
                    return;
                }
                break;
            default:
                players[0].onKeyState(key);
                break;
        }
    }

    /**
     * Acts on the NPC the leader targets, by its function value; functions not listed do nothing.
     */
    public final void interact() {
        if (Hero.targetNpc != -1) {
            Npc npc = npcs[Hero.targetNpc];
            switch (npc.function) {
                case -1:
                    {
                        // The NPC turns to the hero; resetDialog turns him back to defaultFacing.
                        faceSelectedNpc(true);
                        showDialog(MissionManager.getNpcDialogId(npc.id), 6);
                        return;
                    }
                case 0:
                    return;
                case 1:
                    GameMenu.setShopMode(0);
                    GameMenu.resetShop();
                    setWorldState(3);
                    return;
                case 2:
                    GameMenu.setShopMode(1);
                    GameMenu.resetShop();
                    setWorldState(3);
                    return;
                case 3:
                    System.out.println(" \u836f\u54c1\u5408\u6210");
                    // The compose NPC opens the * key (world state 16), the smelt NPC the # key (7).
                    mapShortcutEnabled = true;
                    return;
                case 4:
                    System.out.println("  FUNCTION_SMELT .........");
                    statusShortcutEnabled = true;
                    return;
                case 5:
                    if (npc.active) {
                        portraitIndex = 0;
                        setWorldState(22);
                        return;
                    }
                    break;
                case 6:
                    // Dig node: items from 152, icons shifted by 7, and a roll from
                    // GameLoader.randomInt(0, 7). The pick node below uses 145, 0 and (0, 6).
                    collectIconOffset = 7;
                    collectItemBase = 152;
                    collectRoll = GameLoader.randomInt(0, 7);
                    if (npc.active) {
                        setWorldState(17);
                        digCount++;
                        return;
                    }
                    break;
                case 7:
                    collectIconOffset = 0;
                    collectItemBase = 145;
                    collectRoll = GameLoader.randomInt(0, 6);
                    if (npc.active) {
                        setWorldState(17);
                        pickCount++;
                        return;
                    }
                    break;
                case 8:
                    return;
                case 9:
                    // Scene id -1 sends the party to the world map through teleport.
                    teleport(-1, 0, 0, 1);
                    Transition.startTransition(0);
                    break;
                case 15:
                    GameMenu.setShopMode(2);
                    GameMenu.resetShop();
                    setWorldState(3);
                    return;
                case 17:
                    setWorldState(9);
                    return;
                case 18:
                    {
                        // A one-enemy fight with fixed group 125 (124 for NPC id 37), that is
                        // enemyData[25] or [24]; the NPC is removed.
                        int groupId = 125;
                        if (npc.id == 37) {
                            groupId = 124;
                        }
                        startBattle(1, groupId, false);
                        npc.setActive(false);
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Marks the map tiles behind each walker, NPC and field monster for redraw: a box 16 pixels
     * wide and 26 tall above the feet, 16 tall for monsters. Every walker entry uses the leader's
     * box.
     */
    public static final void markActorAreas() {
        for (int i = 0; i < drawCount; i++) {
            switch (drawList[i][0]) {
                case 1:
                    if (players != null) {
                        TileMap.collectDirtyTiles(players[0].x - 8, players[0].y - 26, players[0].x + 8, players[0].y);
                    }
                    break;
                case 2:
                    if (npcs != null) {
                        TileMap.collectDirtyTiles(npcs[drawList[i][1]].x - 8, npcs[drawList[i][1]].y - 26,
                                npcs[drawList[i][1]].x + 8, npcs[drawList[i][1]].y);
                    }
                    break;
                case 3:
                    if (fieldMonsters != null) {
                        TileMap.collectDirtyTiles(fieldMonsters[drawList[i][1]].x - 8, fieldMonsters[drawList[i][1]].y - 16,
                                fieldMonsters[drawList[i][1]].x + 8, fieldMonsters[drawList[i][1]].y);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Key 16 runs the reward's mission action and returns to the world.
     */
    public final void inputReward(int key) {
        if (key == 16) {
            MissionManager.runMissionAction(rewardIndex, false);
            setWorldState(0);
        }
    }

    /**
     * Lists the active hero ids in order and gives each its fight slot; heroes 0 and 2 active give
     * activeHeroes {0, 2}, with slots 0 and 1.
     */
    public static final void collectActiveHeroes() {
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].active) {
                count++;
            }
        }
        activeHeroes = new byte[count];
        int next = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].active) {
                activeHeroes[next] = (byte) i;
                next++;
            }
        }
        for (int i = 0; i < activeHeroes.length; i++) {
            heroes[activeHeroes[i]].slot = i;
        }
    }

    /**
     * Builds the scene in TileMap.sceneId. The scene pools of the last scene are dropped first,
     * while NPC, monster, portal and box slots are reused by loadSceneObjects. Scene 6 keeps its
     * fade, and scene 7, or scene 10 at demoProgress 20, gets a dim overlay at 135.
     * loadSceneObjects runs before map.loadMap and needs sceneObjects filled.
     */
    public static final void loadScene() {
        System.out.println("Map.sceneId :" + TileMap.sceneId);
        traps = null;
        hazards = null;
        eventSprites = new Trap[0];
        triggerSprites = new MovingPlatform[0];
        fallingRocks = null;
        sceneItems = null;
        Switch.switches = null;
        SequenceGate.gates = null;
        Trap.resetLockCount();
        Switch.clearActive();
        HintOverlay.clearTitle();
        if (TileMap.sceneId != 6) {
            resetFade();
        }
        if (TileMap.sceneId == 7 || TileMap.sceneId == 10 && Cartoon.demoProgress == 20) {
            setFadeAlpha(135);
            setFadeMode(4);
        }
        System.gc();
        MissionManager.checkMissions(-1);
        ResourceLoader.loadData(4);
        loadSceneObjects();
        map.loadMap();
        // The mini map's backdrop is sized to the map just loaded.
        GameMenu.initMinimap();
        ResourceLoader.loadData(0);
        ResourceLoader.loadData(1);
        ResourceLoader.loadData(2);
        GameLoader.loadGroup(12);
        Transition.startTransition(0);
        HintOverlay.loadHintImage();
    }

    /**
     * Counts dead heroes among all three, active or not.
     */
    public static final int countFallenHeroes() {
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].isDead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Creates the core objects; players[0] has to exist before anything reads the leader.
     */
    public static final void initGame() {
        players[0] = new Hero();
        engine = new GameLoader();
        map = new TileMap();
        menu = new TitleMenuScreen();
        createActors();
        for (int i = 0; i < menuFlags.length; i++) {
            menuFlags[i] = 0;
        }
        ResourceLoader.loadStringArray(7);
        ResourceLoader.loadStringArray(8);
        GameLoader.state = 0;
        GameLoader.resetTiles();
    }

    public static final void createActors() {
        // Cartoon.demoStates sets the loop length for every pool, and each pool is filled only up to
        // its own size. A pool longer than demoStates would be left partly unfilled; npcs, at 25, is
        // the largest pool declared in this class.
        for (int i = 0; i < Cartoon.demoStates.length; i++) {
            // heroes and enemies are both three long, so one bound covers both.
            if (i < heroes.length) {
                heroes[i] = new BattleHero();
                enemies[i] = new Enemy();
            }
            if (i < dropItems.length) {
                dropItems[i] = new Thing();
            }
            if (i < Portal.switchStates.length) {
                Portal.switchStates[i] = 0;
            }
            if (i < openedBoxes.length) {
                openedBoxes[i] = 0;
            }
            if (i < effects.length) {
                effects[i] = new SpriteEffect();
            }
            if (i < deathEffects.length) {
                deathEffects[i] = new SpriteEffect();
            }
            if (i < extraEffects.length) {
                extraEffects[i] = new SpriteEffect();
            }
            Cartoon.demoStates[i] = -1;
            if (i < npcs.length) {
                npcs[i] = new Npc();
            }
            if (i < Cartoon.effects.length) {
                Cartoon.effects[i] = new SpriteEffect();
            }
            if (i < MissionManager.missionStates.length) {
                MissionManager.missionStates[i] = 0;
            }
        }
    }

    /**
     * Prepares a fight: resets the per-fight counters, lists the active heroes, resets enemyOrder,
     * places heroes and enemies and loads their images. An error is logged and skips the rest of
     * the setup.
     */
    public static final void loadFightResources() {
        try {
            fightOverAfterDialog = false;
            frameTick = 0;
            fightCounter = 0;
            GameLoader.expGained = 0;
            GameLoader.currentSlot = 0;
            GameLoader.state = 0;
            HintOverlay.clearTitle();
            collectActiveHeroes();
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].active) {
                    heroSlots[i] = (byte) i;
                } else {
                    heroSlots[i] = -1;
                }
                // GameLoader.enemyOrder is reset to 0, 1, 2. Its first enemyCount - Enemy.defeatedCount entries are
                // the enemies that can still be targeted.
                GameLoader.enemyOrder[i] = (byte) i;
            }
            int length;
            switch (length = activeHeroes.length) {
                // One or two units use pairs starting at (length - 1) * 2: one hero at (24, 211),
                // two at (33, 186) and (39, 241). Three units need the start 6 written out, since
                // the formula would give 4.
                case 1:
                case 2:
                    for (int i = 0; i < length; i++) {
                        heroes[activeHeroes[i]].setStartPosition(heroPositions[(length - 1) * 2 + i * 2],
                                heroPositions[(length - 1) * 2 + i * 2 + 1]);
                    }
                    break;
                case 3:
                    for (int i = 0; i < length; i++) {
                        heroes[activeHeroes[i]].setStartPosition(heroPositions[6 + i * 2], heroPositions[6 + i * 2 + 1]);
                    }
                    break;
                default:
                    break;
            }
            switch (enemyCount) {
                case 1:
                case 2:
                    for (int i = 0; i < enemyCount; i++) {
                        // A fixed group gives every enemy the same data; a random group picks each
                        // enemy separately, so a fight can mix types.
                        if (enemyGroupId > 99) {
                            int groupId = enemyGroupId - 100;
                            enemies[i].initialize(GameLoader.enemyData[groupId], i, i, enemyPositions[(enemyCount - 1) * 2 + i * 2],
                                    enemyPositions[(enemyCount - 1) * 2 + i * 2 + 1]);
                            GameLoader.loadEnemyImages(GameLoader.enemyData[groupId][0]);
                        } else {
                            byte groupId = GameLoader.tierTable[enemyArea][GameLoader.randomInt(0,
                                    GameLoader.tierTable[enemyArea].length - 1)];
                            enemies[i].initialize(GameLoader.enemyData[groupId], i, i, enemyPositions[(enemyCount - 1) * 2 + i * 2],
                                    enemyPositions[(enemyCount - 1) * 2 + i * 2 + 1]);
                            GameLoader.loadEnemyImages(GameLoader.enemyData[groupId][0]);
                        }
                    }
                    break;
                case 3:
                    for (int i = 0; i < enemyCount; i++) {
                        if (enemyGroupId > 99) {
                            int groupId = enemyGroupId - 100;
                            enemies[i].initialize(GameLoader.enemyData[groupId], i, i, enemyPositions[6 + i * 2],
                                    enemyPositions[6 + i * 2 + 1]);
                            GameLoader.loadEnemyImages(GameLoader.enemyData[groupId][0]);
                        } else {
                            byte groupId = GameLoader.tierTable[enemyArea][GameLoader.randomInt(0,
                                    GameLoader.tierTable[enemyArea].length - 1)];
                            enemies[i].initialize(GameLoader.enemyData[groupId], i, i, enemyPositions[6 + i * 2],
                                    enemyPositions[6 + i * 2 + 1]);
                            GameLoader.loadEnemyImages(GameLoader.enemyData[groupId][0]);
                        }
                    }
                    break;
                default:
                    break;
            }
            GameLoader.loadGroup(5);
            return;
        } catch (Exception e) {
            System.out.println(" loadFightRes : " + e);
            return;
        }
    }

    /**
     * Turns each scene record into actors, by the record type in info[0]. Each record has its own
     * try, so a bad one is logged and skipped, and a record whose pool is full is dropped.
     * sceneObjects is set to null at the end, so it has to be filled again before the next call.
     */
    public static final void loadSceneObjects() {
        for (int i = 0; i < sceneObjects.length; i++) {
            short[] info = sceneObjects[i];
            try {
                switch (info[0]) {
                    case 0:
                        {
                            // Type-0 NPCs are gated: in scene 19 only while Cartoon.bankIndex is
                            // 25 to 30, in scene 44 only during mission 12, and elsewhere not
                            // while bankIndex is 21.
                            if (TileMap.sceneId == 19) {
                                int slot;
                                if (Cartoon.bankIndex > 24 && Cartoon.bankIndex < 31 && (slot = findFreeNpc(0)) > -1) {
                                    npcs[slot].init(info);
                                }
                                break;
                            }
                            if (TileMap.sceneId == 44) {
                                int slot;
                                if (MissionManager.getMissionId() == 12 && (slot = findFreeNpc(0)) > -1) {
                                    npcs[slot].init(info);
                                }
                                break;
                            }
                            int slot;
                            if (Cartoon.bankIndex != 21 && (slot = findFreeNpc(0)) > -1) {
                                npcs[slot].init(info);
                            }
                            break;
                        }
                    case 1:
                        {
                            int slot;
                            if ((slot = findFreeNpc(1)) > -1) {
                                fieldMonsters[slot].initMonster(info);
                            }
                            break;
                        }
                    case 2:
                        {
                            int slot;
                            if ((slot = findFreePortal()) > -1) {
                                portals[slot].resetFromData(info);
                            }
                            break;
                        }
                    case 3:
                        // Types 3, 4 and 7 hand the record, minus its type value, to TileMap.
                        TileMap.staticSprites = new short[info.length - 1];
                        System.arraycopy(info, 1, TileMap.staticSprites, 0, info.length - 1);
                        break;
                    case 4:
                        TileMap.sprites = new short[info.length - 1];
                        System.arraycopy(info, 1, TileMap.sprites, 0, info.length - 1);
                        break;
                    case 5:
                        {
                            int slot;
                            // Type-5 portals are not placed in world state 10.
                            if (worldState != 10 && (slot = findFreePortal()) > -1) {
                                portals[slot].loadFromData(info);
                            }
                            break;
                        }
                    case 6:
                        {
                            int slot;
                            if ((slot = findFreeBox()) != -1) {
                                boxes[slot].init(info);
                            }
                            break;
                        }
                    case 7:
                        TileMap.hitBoxes = new short[info.length - 1];
                        System.arraycopy(info, 1, TileMap.hitBoxes, 0, info.length - 1);
                        break;
                    case 10:
                        {
                            // The trap pool of 16 is made on first use and also published as
                            // eventSprites for Switch.
                            if (traps == null) {
                                traps = new Trap[16];
                                for (int j = 0; j < traps.length; j++) {
                                    traps[j] = new Trap();
                                }
                                eventSprites = traps;
                            }
                            int slot;
                            if ((slot = findFreeTrap()) > -1) {
                                traps[slot].loadFromData(info);
                            }
                            break;
                        }
                    case 11:
                        {
                            if (hazards == null) {
                                hazards = new MovingPlatform[5];
                                for (int j = 0; j < hazards.length; j++) {
                                    hazards[j] = new MovingPlatform();
                                }
                                triggerSprites = hazards;
                            }
                            // Subtype 5 always takes hazard slot 0, and findFreeHazard starts at 1
                            // to keep it free; checkHazards relies on this.
                            if (info[1] == 5) {
                                hazards[0].setupPlatform(info);
                                break;
                            }
                            int slot;
                            if ((slot = findFreeHazard()) > -1) {
                                hazards[slot].setupPlatform(info);
                            }
                            break;
                        }
                    case 12:
                        Switch.spawn(info);
                        break;
                    case 13:
                        {
                            if (fallingRocks == null) {
                                fallingRocks = new Missile[4];
                                for (int j = 0; j < fallingRocks.length; j++) {
                                    fallingRocks[j] = new Missile();
                                }
                            }
                            int slot;
                            if ((slot = findFreeRock()) != -1) {
                                fallingRocks[slot].spawn(info);
                            }
                            break;
                        }
                    case 14:
                        {
                            // Type 14 holds triples; each becomes a scene item placed with the
                            // second and third values, and the first value passed last.
                            short[] data = new short[info.length - 1];
                            System.arraycopy(info, 1, data, 0, info.length - 1);
                            sceneItems = new Npc[data.length / 3];
                            for (int j = 0; j < data.length / 3; j++) {
                                sceneItems[j] = new Npc();
                            }
                            for (int j = 0; j < data.length / 3; j++) {
                                int slot;
                                if ((slot = findFreeSceneItem()) != -1) {
                                    sceneItems[slot].place(data[j * 3 + 1], data[j * 3 + 2], data[j * 3]);
                                }
                            }
                            System.gc();
                            break;
                        }
                    case 16:
                        SequenceGate.spawn(info);
                        break;
                    case 17:
                        Cartoon.preloadResources(info);
                        // Type 17 preloads cartoon resources and starts demo 45 or 46 when the
                        // record names it; in scene 3 with bankIndex 45, demo 4 also starts.
                        if (info[1] == 45) {
                            Cartoon.startDemo(45);
                        } else if (info[1] == 46) {
                            Cartoon.startDemo(46);
                        }
                        if (TileMap.sceneId == 3 && Cartoon.bankIndex == 45) {
                            Cartoon.startDemo(4);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                System.out.println("loadSceneObj    er:" + e + " info[0]=" + info[0]);
            }
        }
        sceneObjects = null;
    }

    /**
     * Free-slot searches return the first inactive index, or -1 when the pool is full.
     */
    public static final int findFreeRock() {
        for (int i = 0; i < fallingRocks.length; i++) {
            if (!fallingRocks[i].active) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts at 1, because slot 0 belongs to the subtype-5 hazard.
     */
    public static final int findFreeHazard() {
        for (int i = 1; i < hazards.length; i++) {
            if (!hazards[i].active) {
                return i;
            }
        }
        return -1;
    }

    public static final int findFreeTrap() {
        for (int i = 0; i < traps.length; i++) {
            if (!traps[i].active) {
                return i;
            }
        }
        return -1;
    }

    public static final int findFreeNpc(int kind) {
        if (kind == 0) {
            for (int i = 0; i < npcs.length; i++) {
                if (!npcs[i].active) {
                    return i;
                }
            }
            return -1;
        }
        for (int i = 0; i < fieldMonsters.length; i++) {
            if (!fieldMonsters[i].active) {
                return i;
            }
        }
        return -1;
    }

    public static final int findFreeSceneItem() {
        if (sceneItems != null) {
            for (int i = 0; i < sceneItems.length; i++) {
                if (!sceneItems[i].active) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static final int findFreePortal() {
        for (int i = 0; i < portals.length; i++) {
            if (!portals[i].active) {
                return i;
            }
        }
        return -1;
    }

    public static final int findFreeBox() {
        for (int i = 0; i < boxes.length; i++) {
            if (!boxes[i].active) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the slot object, or null when none of the first eleven is free; the last slot is
     * never handed out here.
     */
    public static final SpriteEffect findFreeEffect() {
        for (int i = 0; i < effects.length - 1; i++) {
            if (!effects[i].active) {
                return effects[i];
            }
        }
        return null;
    }

    /**
     * Advances skill effects. An effect bound to an enemy stops when that enemy goes inactive, and
     * a finished effect releases its enemy; both cases clear the enemy's hitEffect.
     */
    public static final void updateEffects() {
        try {
            if (effects != null) {
                for (int i = 0; i < effects.length; i++) {
                    if (effects[i] != null) {
                        if (effects[i].active) {
                            effects[i].advanceOnce();
                            if (effects[i].targetIndex != -1 && !enemies[effects[i].targetIndex].active) {
                                effects[i].setActive(false);
                                enemies[effects[i].targetIndex].hitEffect = 0;
                                effects[i].targetIndex = -1;
                            }
                        } else if (effects[i].targetIndex != -1) {
                            enemies[effects[i].targetIndex].hitEffect = 0;
                            effects[i].targetIndex = -1;
                        }
                    }
                }
                return;
            }
            return;
        } catch (Exception e) {
            System.out.println(" updateEffect e : " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Advances only the first three slots; the number slots are not stepped here.
     */
    public static final void updateDeathEffects() {
        for (int i = 0; i < deathEffects.length - 3; i++) {
            if (deathEffects[i].active) {
                deathEffects[i].nextFrame();
            }
        }
    }

    public static final void updateExtraEffects() {
        for (int i = 0; i < extraEffects.length; i++) {
            if (extraEffects[i].active) {
                extraEffects[i].nextFrame();
            }
        }
    }

    public static final void drawEffects(Graphics graphics) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].active) {
                effects[i].paintTimed(graphics);
            }
        }
    }

    public static final int findFreeDeathEffect() {
        for (int i = 0; i < deathEffects.length - 3; i++) {
            if (!deathEffects[i].active) {
                return i;
            }
        }
        return -1;
    }

    public static final int findFreeNumberEffect() {
        for (int i = 3; i < deathEffects.length; i++) {
            if (!deathEffects[i].active) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For each of the three pairs: the death effect, its extra effect, and number slot 3 + i,
     * which renderEffect draws whether it is active or not.
     */
    public static final void drawDeathEffects(Graphics graphics) {
        try {
            for (int i = 0; i < deathEffects.length - 3; i++) {
                if (deathEffects[i].active) {
                    graphics.setClip(0, 0, 240, 320);
                    deathEffects[i].paintTimed(graphics);
                }
                if (extraEffects[i].active) {
                    extraEffects[i].paintTimed(graphics);
                }
                deathEffects[3 + i].renderEffect(graphics);
            }
            return;
        } catch (Exception e) {
            System.out.println(" drawEmyDeathEffect e : " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Floating number; kinds 2, 3 and 4 are used for health, mana and stamina gains. It is dropped
     * when all three number slots are busy.
     */
    public static final void showNumberEffect(int x, int y, int value, int kind, int delay) {
        int slot;
        if ((slot = findFreeNumberEffect()) != -1) {
            deathEffects[slot].start(x, y, value, kind, delay);
        }
    }

    /**
     * True only when all six slots, numbers included, have finished.
     */
    public static final boolean deathEffectsDone() {
        for (int i = 0; i < deathEffects.length; i++) {
            if (deathEffects[i].active) {
                return false;
            }
        }
        return true;
    }

    /**
     * First actor that area hits. Kind 0 checks solid NPCs, skipping function 16; other kinds
     * check field monsters not in phase 2. Actors checked before the hit lose their highlight.
     */
    public static final int findNpcHit(int[] area, int kind) {
        if (kind == 0) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].active && npcs[i].function != 16) {
                    if (npcs[i].solid && npcs[i].intersects(area)) {
                        return i;
                    }
                    npcs[i].highlighted = false;
                }
            }
            return -1;
        }
        for (int i = 0; i < fieldMonsters.length; i++) {
            if (fieldMonsters[i].active && fieldMonsters[i].movePhase != 2) {
                if (fieldMonsters[i].intersects(area)) {
                    return i;
                }
                fieldMonsters[i].highlighted = false;
            }
        }
        return -1;
    }

    /**
     * Targets the first non-solid NPC near the point moved 20 down and highlights it. An NPC that
     * was highlighted and is no longer near clears Hero.targetNpc. The search is off in world
     * state 6, so the target holds during dialog.
     */
    public static final int findNearbyNpc(int x, int y) {
        if (worldState != 6) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i].active && !npcs[i].solid) {
                    if (npcs[i].isNear(x, y + 20)) {
                        npcs[i].highlighted = true;
                        Hero.targetNpc = i;
                        return i;
                    }
                    if (npcs[i].highlighted) {
                        Hero.targetNpc = -1;
                    }
                    npcs[i].highlighted = false;
                }
            }
            return -1;
        }
        return -1;
    }

    public static final int findPortalHit(int[] area) {
        for (int i = 0; i < portals.length; i++) {
            if (portals[i].active && portals[i].intersects(area)) {
                return i;
            }
        }
        return -1;
    }

    public static final int findBoxHit(int[] area) {
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].active && boxes[i].overlaps(area[0], area[1], area[2], area[3])) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * The number rises 2 pixels a frame and disappears when the rise reaches 30, after 14 drawn
     * frames, alternating red and white. damageValue 25 draws "-25", centred with half width 3 x 9
     * >> 1 = 13, 50 pixels above damageY plus the rise.
     */
    public static final void drawDamage(Graphics graphics) {
        if (damageVisible) {
            if ((damageRise += 2) < 30) {
                int halfWidth = String.valueOf(-damageValue).length() * 9 >> 1;
                if (++damageBlink % 2 == 0) {
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(String.valueOf(-damageValue), damageX - halfWidth, damageY - 50 - damageRise, 20);
                return;
            }
            damageVisible = false;
            damageBlink = 0;
            damageRise = 0;
            damageValue = 0;
        }
    }

    /**
     * Applies the world hazards touching area, the leader's hitbox. Damage takes each object's
     * speed value, starts hurtCooldown and puts the leader in state 6.
     */
    public static final void checkHazards(int[] area) {
        if (fallingRocks != null) {
            for (int i = 0; i < fallingRocks.length; i++) {
                if (fallingRocks[i].active && fallingRocks[i].hitsHitbox(area)) {
                    // A resting rock that is touched shakes the screen, jumps up 160 and starts
                    // falling (phase 1); only a rock in phase 2 hurts.
                    if (fallingRocks[i].movePhase == 0) {
                        TileMap.startShake(4, 4, 10, 0);
                        fallingRocks[i].y = fallingRocks[i].y - 160;
                        fallingRocks[i].riseStep = 0;
                        fallingRocks[i].movePhase = 1;
                    } else if (fallingRocks[i].movePhase == 2 && hurtCooldown == 0) {
                        hurtCooldown = 30;
                        damageValue = fallingRocks[i].speed;
                        players[0].setState((byte) 6);
                    }
                }
            }
        }
        if (traps != null) {
            for (int i = 0; i < traps.length; i++) {
                if (traps[i].active && traps[i].hitsHitbox(area)) {
                    switch (traps[i].type) {
                        case 0:
                        case 1:
                        case 2:
                            // Trap types 0 to 2 hurt only while armed. Type 3 also knocks the
                            // leader back, lines the followers up again and clears the held keys,
                            // with a cooldown of only 3.
                            if (traps[i].isArmed() && hurtCooldown == 0) {
                                hurtCooldown = 30;
                                damageValue = traps[i].speed;
                                players[0].setState((byte) 6);
                            }
                            break;
                        case 3:
                            if (hurtCooldown == 0) {
                                traps[i].movePhase = 1;
                                hurtCooldown = 3;
                                players[0].knockBack();
                                Hero.initFollowers();
                                keys[3] = 0;
                                keys[2] = 0;
                                damageValue = traps[i].speed;
                                players[0].setState((byte) 6);
                            }
                            break;
                        default:
                            if (hurtCooldown == 0) {
                                hurtCooldown = 30;
                                damageValue = traps[i].speed;
                                players[0].setState((byte) 6);
                            }
                            break;
                    }
                }
            }
        }
        if (hazards != null) {
            for (int i = 0; i < hazards.length; i++) {
                // A type-5 entry updates whether the leader touches platform slot 0, tested
                // without the offset.
                if (hazards[i].type == 5) {
                    hazards[0].setTouching(hitsPlayer(hazards[0].x, hazards[0].y, hazards[0].width, hazards[0].height,
                            false));
                } else if (hazards[i].active && hazards[i].hitsHitbox(area) && hurtCooldown == 0) {
                    hurtCooldown = 30;
                    damageValue = hazards[i].speed;
                    players[0].setState((byte) 6);
                }
            }
            return;
        }
    }

    /**
     * True if the leader targets an NPC. With turn set, the NPC faces back at the leader:
     * directions 0 and 1 swap, as do 2 and 3.
     */
    public static final boolean faceSelectedNpc(boolean turn) {
        if (Hero.targetNpc != -1) {
            Npc npc = npcs[Hero.targetNpc];
            if (turn) {
                switch (players[0].direction) {
                    case 0:
                        npc.prevDirection = 1;
                        npc.direction = 1;
                        break;
                    case 1:
                        npc.prevDirection = 0;
                        npc.direction = 0;
                        break;
                    case 2:
                        npc.prevDirection = 3;
                        npc.direction = 3;
                        break;
                    case 3:
                        npc.prevDirection = 2;
                        npc.direction = 2;
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Starts dialog text id: the whole text becomes dialogRemaining, and its first line becomes
     * dialogLine.
     */
    public static final void startDialog(int id) {
        dialogActive = true;
        dialogId = id;
        dialogRemaining = dialogTexts[dialogId];
        System.out.println("oldString =" + dialogRemaining);
        dialogLine = nextDialogLine();
    }

    /**
     * Confirm (16 or 4096) on a dialog. It first completes the current page, then turns to the
     * next page while lines remain; on the last line it shows the next dialog line or closes the
     * dialog.
     */
    public static final void inputDialog(int key, boolean inFight) {
        if ((key == 16 || key == 4096) && dialogActive) {
            if (!pageComplete) {
                if (lineCount <= linesPerPage * (dialogPage + 1)) {
                    lineIndex = lineCount - 1;
                } else {
                    lineIndex = (dialogPage + 1) * linesPerPage - 1;
                }
                charIndex = lines[lineIndex].length();
                return;
            }
            // lineCount / linesPerPage pages follow page 0; 5 lines at 2 per page allow pages 1
            // and 2.
            if (lineCount != -1 && dialogPage < lineCount / linesPerPage) {
                dialogPage++;
                pageComplete = false;
                revealRows = 0;
            }
            if (lineIndex == lineCount - 1) {
                if (isDialogFinished()) {
                    // Closing: cutscene dialogs (states 11 and 23) go to state 10, fights resume
                    // at fightState 1, and normal talk returns to the world with any title or
                    // tutorial tip.
                    if (worldState != 11 && worldState != 23) {
                        dialogActive = false;
                        if (inFight) {
                            fightState = 1;
                        } else {
                            // A direct assignment: unlike setWorldState, this does not notify
                            // GameLoader.
                            worldState = 0;
                            if (Hero.targetNpc != -1 && npcs[Hero.targetNpc].function == 8) {
                                HintOverlay.showTitle(npcs[Hero.targetNpc].id, 30, 0, 200, 50, 63, 115);
                            }
                            if (HintOverlay.tutorialStarted) {
                                showTip = true;
                                HintOverlay.showTitle(121, 60, 2, 200, 75, 28, 115);
                            }
                        }
                    } else {
                        setWorldState(10);
                    }
                } else {
                    System.out.println("baa =========  ");
                    dialogLine = nextDialogLine();
                }
                resetDialog();
            }
        }
    }

    /**
     * Dialog box at position 0 bottom, 1 middle or 2 top. The text is typed two lines per page in
     * a 210-pixel column, with an animated marker at x 120 above it.
     */
    public static final void drawDialog(Graphics graphics, int position) {
        if (dialogActive) {
            drawDialogFrame(graphics, position);
            int textY = 270;
            switch (position) {
                case 1:
                    textY = 160 - (ImageLoader.getImage(5187).getHeight() >> 1);
                    break;
                case 2:
                    textY = 15;
                    break;
                default:
                    break;
            }
            drawTypewriterText(graphics, dialogLine, 10, textY, 2, 210, 0, 0, 16777215);
            drawAnimatedFrame(graphics, ImageLoader.getImage(5212), 120, textY - 15, 15, 14, 1);
        }
    }

    /**
     * Every fifth call steps animFrame from 0 to lastFrame and back to 0; lastFrame 1 alternates
     * two frames every five calls.
     */
    public static final void drawAnimatedFrame(Graphics graphics, Image image, int x, int y, int width, int height,
            int lastFrame) {
        frameTick++;
        if (frameTick >= 5) {
            animFrame = animFrame >= lastFrame ? 0 : ++animFrame;
            frameTick = 0;
        }
        TileMap.drawImageFrame(graphics, x, y, width, height, animFrame, image);
    }

    /**
     * Draws the portrait, then the box. A portrait on the right is drawn against the right edge
     * with transform 2.
     */
    public static final void drawDialogFrame(Graphics graphics, int position) {
        graphics.setClip(0, 0, 240, 320);
        Image frame = ImageLoader.getImage(5187);
        try {
            // Only dialog position 0 shows a portrait, one of the five that portraitOffsets covers.
            if (position == 0 && portraitIndex >= 0 && portraitIndex < 5) {
                byte[] portraitOffsets = {9, 2, 8, 9, 2};
                Image portrait = ImageLoader.getImage(portraitIndex + 5204);
                portraitTick = portraitTick > 60 ? 0 : ++portraitTick;
                if (portraitLeft) {
                    drawRevealImage(graphics, portrait, 0, 0, frame.getHeight(), portraitOffsets[portraitIndex]);
                } else {
                    drawRevealImage(graphics, portrait, 240 - portrait.getWidth(), 2, frame.getHeight(),
                            portraitOffsets[portraitIndex]);
                }
            }
            switch (position) {
                case 0:
                    // Position 0 sits on the bottom edge, 1 ten pixels above centre and 2 on the
                    // top edge.
                    drawDialogBox(graphics, 0, 320 - frame.getHeight());
                    graphics.setClip(0, 0, 240, 320);
                    return;
                case 1:
                    drawDialogBox(graphics, 0, 160 - (ImageLoader.getImage(5187).getHeight() >> 1) - 10);
                    return;
                case 2:
                    drawDialogBox(graphics, 0, 0);
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception e) {
            System.out.println(" drawDialogFrame : " + e);
            e.printStackTrace();
            return;
        }
    }

    // reveals the image ten rows at a time, growing each strip per call
    public static final void drawRevealImage(Graphics graphics, Image image, int x, int transform, int frameHeight,
            int offsetY) {
        // A 45-pixel portrait gives four strips covering rows 0 to 39, each drawn revealRows tall
        // from y 320 - 45 + i * 10 + offsetY; rows 40 to 44 are not drawn.
        int height = image.getHeight();
        int strips = height / 10;
        int width = image.getWidth();
        if (++revealRows >= 10) {
            revealRows = 10;
        }
        for (int i = 0; i < strips; i++) {
            GameLoader.drawRegion(graphics, image, 0, i * 10, width, revealRows, transform, x,
                    320 - height + i * 10 + offsetY, 20);
        }
    }

    public static final void drawDialogBox(Graphics graphics, int x, int y) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(ImageLoader.getImage(5187), 0, y, 20);
    }

    // the first three characters of each line carry side, portrait and a digit before the text
    public static final String nextDialogLine() {
        // Takes one '\n'-terminated line off dialogRemaining and returns it without its three
        // header characters. A final line with no newline loses its header too. Side and
        // portrait are re-read from the header on every pass, and an empty dialogRemaining returns
        // the empty string.
        for (int i = 0; i < dialogRemaining.length(); i++) {
            // Example header: for 0a5Hello followed by a newline, '0' puts the portrait left, 'a'
            // picks portrait 0, and "Hello" is returned. A first character above '9' leaves the
            // side unchanged. Non-empty text shorter than three characters cannot be read.
            if (dialogRemaining.charAt(0) <= '9') {
                if (dialogRemaining.charAt(0) == '0') {
                    portraitLeft = true;
                } else {
                    portraitLeft = false;
                }
            }
            if (dialogRemaining.charAt(1) >= 'a' && dialogRemaining.charAt(1) <= 'f') {
                // Letters 'a' to 'f' give portraits 0 to 5. Any other character gives -1, which
                // drawDialogFrame skips, as it skips 5, the one portrait without an offset.
                portraitIndex = dialogRemaining.charAt(1) - 97;
            } else {
                portraitIndex = -1;
            }
            if (dialogRemaining.charAt(2) <= '9' && dialogRemaining.charAt(2) >= '0') {
                dialogRemaining.charAt(2);
            }
            if (dialogRemaining.charAt(i) == '\n') {
                String line = dialogRemaining.substring(3, i);
                dialogRemaining = dialogRemaining.substring(i + 1);
                return line;
            }
            if (i == dialogRemaining.length() - 1) {
                String line = dialogRemaining.substring(3);
                dialogRemaining = "";
                return line;
            }
        }
        return dialogRemaining;
    }

    /**
     * Types text into the current page. The first call after resetDialog splits text into lines,
     * and later calls ignore text until the next reset. Mode 0 adds one character per call, mode 1
     * shows the current line whole and mode 2 the whole page.
     */
    public static final void drawTypewriterText(Graphics graphics, String text, int x, int y, int perPage,
            int maxWidth, int lineGap, int mode, int color) {
        linesPerPage = perPage;
        if (lineCount == 0) {
            splitLines(text, GameConstants.smallFont, maxWidth);
        }
        if (mode == 1) {
            charIndex = lines[lineIndex].length();
        } else if (mode == 2) {
            lineIndex = linesPerPage - 1 + dialogPage * linesPerPage;
            if (lineIndex >= lineCount) {
                lineIndex = lineCount - 1;
                charIndex = lines[lineIndex].length();
            } else {
                charIndex = lines[lineIndex].length();
            }
        }
        // At the end of a line, move to the next line of this page or mark the page complete; past
        // the last line the page is complete too.
        if (charIndex >= lines[lineIndex].length()) {
            if (lineIndex < linesPerPage - 1 + dialogPage * linesPerPage) {
                lineIndex++;
                charIndex = 0;
            } else {
                pageComplete = true;
            }
            if (lineIndex >= lineCount) {
                lineIndex = lineCount - 1;
                charIndex = lines[lineIndex].length();
                pageComplete = true;
            }
        } else {
            charIndex++;
        }
        graphics.setClip(0, 0, 240, 320);
        String shown = lines[lineIndex].substring(0, charIndex);
        int row = lineIndex % linesPerPage;
        for (int i = 0; i < row; i++) {
            drawColoredText(graphics, lines[i + dialogPage * linesPerPage], x,
                    y + i * (GameConstants.smallFont.getHeight() + lineGap), color, 16711680, false);
        }
        int rowY = y + row * (GameConstants.smallFont.getHeight() + lineGap);
        drawColoredText(graphics, shown, x, rowY, color, 16711680, true);
        char next;
        // The next character is previewed in grey unless it is '}'.
        if (charIndex != 0 && charIndex != lines[lineIndex].length()
                && (next = lines[lineIndex].charAt(charIndex)) != '}') {
            graphics.setColor(8421504);
            graphics.drawChar(next, textEndX, rowY + 1, 20);
        }
    }

    // '<' red, '{' yellow and '[' blue start a colour; '>', '}' and ']' restore it
    public static final void drawColoredText(Graphics graphics, String text, int x, int y, int color, int highlight,
            boolean typing) {
        // Markup characters only change the colour and take no width. When the base colour equals
        // highlight, markers keep the base colour. While typing, the newest character is raised
        // one pixel.
        graphics.setColor(color);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '<') {
                if (color == highlight) {
                    graphics.setColor(color);
                } else {
                    graphics.setColor(16711680);
                }
            } else if (text.charAt(i) == '{') {
                if (color == highlight) {
                    graphics.setColor(color);
                } else {
                    graphics.setColor(16580352);
                }
            } else {
                char ch;
                if ((ch = text.charAt(i)) == '[') {
                    if (color == highlight) {
                        graphics.setColor(color);
                    } else {
                        graphics.setColor(255);
                    }
                } else if (text.charAt(i) == ']') {
                    graphics.setColor(color);
                } else if (text.charAt(i) == '>') {
                    graphics.setColor(color);
                } else if (text.charAt(i) == '}') {
                    graphics.setColor(color);
                } else {
                    if (typing) {
                        if (charIndex - 1 == i && charIndex != lines[lineIndex].length()) {
                            graphics.drawChar(ch, x, y - 1, 20);
                        } else {
                            graphics.drawChar(ch, x, y, 20);
                        }
                    } else {
                        graphics.drawChar(ch, x, y, 20);
                    }
                    textEndX = x += GameConstants.smallFont.charWidth(ch);
                }
            }
        }
    }

    /**
     * Width of text in the small font, leaving out the six markup characters; "<ab>" measures the
     * same as "ab".
     */
    public static final int measureText(String text) {
        int width = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '{' && chars[i] != '}' && chars[i] != '<' && chars[i] != '>' && chars[i] != '['
                    && chars[i] != ']') {
                width += GameConstants.smallFont.charWidth(chars[i]);
            }
        }
        return width;
    }

    /**
     * Wraps text into lines no wider than maxWidth, appending after lines already stored, since
     * lineCount is not reset here. A newline ends a line when the text before it fits; otherwise
     * the line grows one character at a time from 1 to the longest prefix that fits.
     */
    public static final void splitLines(String text, Font font, int maxWidth) {
        String rest = text;
        int guess = 1;
        try {
            while (!rest.equals("")) {
                int end;
                // A newline at index 0 gives end 0, and so an empty line.
                if ((end = rest.indexOf("\n")) > 0 && measureText(rest.substring(0, end - 1)) >= maxWidth) {
                    end = -1;
                }
                if (end == -1) {
                    if (guess > rest.length()) {
                        end = rest.length();
                    } else {
                        end = guess;
                        // Example: maxWidth 20 and 6-pixel characters turn "abcdefg" into "abc",
                        // "def" and "g".
                        int stepDirection = measureText(rest.substring(0, end)) > maxWidth ? -1 : 1;
                        if (end < rest.length()) {
                            while ((measureText(rest.substring(0, end)) > maxWidth
                                    || measureText(rest.substring(0, end + 1)) <= maxWidth)
                                    && (end += stepDirection) != rest.length()) {}
                        }
                    }
                }
                guess = end;
                lineCount++;
                lines[lineCount - 1] = rest.substring(0, end);
                int redOpen = 0;
                int blueOpen = 0;
                // A red '<' or blue '[' still open at the end of a line is reopened on the next
                // line, so the colour carries over; a yellow '{' is not carried.
                for (int i = 0; i < lines[lineCount - 1].length(); i++) {
                    if (lines[lineCount - 1].charAt(i) == '<' && i != 0) {
                        redOpen = 1;
                    }
                    if (lines[lineCount - 1].charAt(i) == '>' && redOpen != 0) {
                        redOpen = 0;
                    }
                    if (lines[lineCount - 1].charAt(i) == '[' && i != 0) {
                        blueOpen = 1;
                    }
                    if (lines[lineCount - 1].charAt(i) == ']' && blueOpen != 0) {
                        blueOpen = 0;
                    }
                }
                if (end == rest.length()) {
                    rest = "";
                } else {
                    rest = rest.substring(end);
                    guess = 1;
                    if (redOpen != 0) {
                        rest = "<" + rest;
                    }
                    if (blueOpen != 0) {
                        rest = "[" + rest;
                    }
                    // The newline that ended the line is dropped.
                    if (rest.substring(0, 1).equals("\n")) {
                        rest = rest.substring(1);
                    }
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(" getSubsection er : " + e + " subLength :" + lineCount);
            return;
        }
    }

    public static final boolean isDialogFinished() {
        if (dialogRemaining.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Clears paging, the portrait reveal and the split lines, so the next typewriter call splits
     * fresh text.
     */
    public static final void resetDialog() {
        revealRows = 0;
        dialogPage = 0;
        lineIndex = 0;
        charIndex = 0;
        pageComplete = false;
        lineCount = 0;
        lines = null;
        lines = null;
        lines = new String[20];
        if (Hero.targetNpc != -1) {
            npcs[Hero.targetNpc].prevDirection = npcs[Hero.targetNpc].defaultFacing;
        }
    }

    /**
     * ARGB fill with alpha in the top byte; alpha 135 over black gives 0x87000000. Each call
     * allocates width x height ints, 76,800 for the full screen.
     */
    public static final int[] createFill(int width, int height, int alpha, int color) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < width * height; i++) {
            pixels[i] = alpha << 24 | color;
        }
        return pixels;
    }

    /**
     * Sets up a fight with count enemies of groupId. immediate skips the intro effect: Transition
     * takes over with offset 0 and state 200.
     */
    public static final void startBattle(int count, int groupId, boolean immediate) {
        resetDialog();
        dialogActive = false;
        enemyCount = count;
        enemyGroupId = groupId;
        if (immediate) {
            Transition.offset = 0;
            Transition.state = 200;
            return;
        }
        // Unless immediate is set, the battle intro plays at the player and drawBattleIntro enters
        // the fight when it ends.
        SpriteEffect.respawnAt(battleIntroEffect, 6, players[0].x, players[0].y);
    }

    /**
     * Acts once a covering transition (odd mode) has finished: a pending portal moves the party
     * and is cleared; otherwise a world-map path, if there is one, is followed.
     */
    public static final void checkPortal() {
        if (Transition.mode == -1) {
            return;
        }
        if (Transition.mode % 2 == 1 && Transition.finished) {
            if (Hero.pendingPortal != -1) {
                if (portals[Hero.pendingPortal].switchIndex >= 0
                        && Portal.switchStates[portals[Hero.pendingPortal].switchIndex] <= 0) {
                    teleport(portals[Hero.pendingPortal].destScene, portals[Hero.pendingPortal].destX,
                            portals[Hero.pendingPortal].destY, portals[Hero.pendingPortal].destDirection);
                } else {
                    teleport(portals[Hero.pendingPortal].destScene, portals[Hero.pendingPortal].destX,
                            portals[Hero.pendingPortal].destY, portals[Hero.pendingPortal].destDirection);
                }
                Hero.pendingPortal = -1;
                return;
            }
            if (WorldMap.getPath() != null) {
                teleport(WorldMap.getPath()[0], WorldMap.getPath()[1], WorldMap.getPath()[2],
                        WorldMap.getPath()[3]);
            }
        }
    }

    /**
     * Places the leader at (x, y). Within the same scene the view recentres and a transition
     * starts. A new scene is recorded in Config and TileMap: -1 opens the world map at the town
     * near x, and any other id reloads the world through the loading screen. The followers line up
     * again in every case.
     */
    public static final void teleport(int sceneId, int x, int y, int direction) {
        HintOverlay.clearTitle();
        players[0].x = x;
        players[0].y = y;
        if (TileMap.sceneId != sceneId) {
            Config.previousScene = TileMap.sceneId;
            Config.currentMapId = sceneId;
            TileMap.sceneId = sceneId;
            if (TileMap.sceneId == -1) {
                WorldMap.clearPathCache();
                WorldMap.focusTown(x);
                setWorldState(15);
                Transition.startTransition(0);
            } else {
                players[0].direction = direction;
                players[0].prevDirection = direction;
                enterState(4);
                setWorldState(0);
                Transition.reset();
            }
        } else {
            players[0].direction = direction;
            players[0].prevDirection = direction;
            players[0].setState((byte) 1);
            TileMap.viewX = x - 120;
            TileMap.viewY = y - 160;
            TileMap.updateView();
            Transition.startTransition(0);
        }
        Hero.initFollowers();
    }

    /**
     * Starts a dialog and shows it on the given world sub-screen.
     */
    public static final void showDialog(int id, int nextWorldState) {
        startDialog(id);
        setWorldState(nextWorldState);
    }

    public GameCanvas() {
        // Eight logo parts, for ids 1 to 8.
        logoParts = new short[][]{{0, 0, 51, 60}, {0, 0, 49, 29}, {0, 0, 48, 29}, {0, 0, 48, 46}, {0, 6, 46, 46},
                {0, 6, 46, 46}, {0, 0, 48, 72}, {0, 0, 51, 60}};
        logoSequence = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
                16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 33, 33, 33, 33, 33, 33, 33, 33,
                33, 33};
        logoFrames = new short[][]{{4, 4, 13, 80, 2, 2, 64, 89, 3, 3, 116, 88},
                {4, 4, 13, 80, 2, 2, 64, 97, 3, 3, 116, 91}, {4, 4, 13, 92, 2, 2, 64, 106, 3, 3, 116, 100},
                {4, 4, 13, 94, 2, 2, 64, 108, 3, 3, 116, 102}, {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300},
                {8, 8, 62, 73}, {7, 7, 67, 70}, {1, 1, 62, 72}, {4, 4, 300, 300, 2, 2, 300, 300, 3, 3, 300, 300},
                {8, 8, 62, 73}, {7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70},
                {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
                {1, 1, 10, 72, 7, 7, 67, 70, 8, 8, 114, 73}, {1, 1, 62, 72, 7, 7, 119, 70},
                {8, 8, 10, 73, 1, 1, 114, 72}, {7, 7, 14, 70, 8, 8, 62, 73},
                {1, 1, 10, 72, 4, 4, 66, 94, 8, 8, 114, 73}, {4, 4, 66, 92, 7, 7, 119, 70},
                {8, 8, 10, 73, 4, 4, 66, 83, 1, 1, 114, 72}, {7, 7, 14, 70, 4, 4, 66, 79},
                {1, 1, 10, 72, 4, 4, 66, 75, 8, 8, 114, 73}, {4, 4, 66, 76, 7, 7, 119, 70},
                {6, 6, 12, 103, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 101, 4, 4, 66, 80},
                {6, 6, 12, 92, 4, 4, 66, 80, 8, 8, 114, 73}, {6, 6, 12, 88, 4, 4, 66, 80, 7, 7, 119, 70},
                {6, 6, 12, 84, 4, 4, 66, 80, 1, 1, 114, 72}, {6, 6, 12, 83, 4, 4, 66, 80},
                {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 102}, {6, 6, 12, 89, 4, 4, 66, 80, 5, 5, 116, 100},
                {6, 6, 12, 85, 4, 4, 66, 80, 5, 5, 116, 85}, {6, 6, 12, 83, 4, 4, 66, 80, 5, 5, 116, 83}};
        // The world link, full-screen mode and logo state are set before the game thread starts.
        // initGame and DeviceTable.loadDeviceTable run after it has started.
        Unit.setWorld(this);
        setFullScreenMode(true);
        enterState(0);
        threadBG.start();
        initGame();
        DeviceTable.loadDeviceTable();
        System.gc();
    }

    /**
     * Extra pixel offset for an attack, by enemy count, Unit.formation and action. One enemy gets
     * 20 only in formation 2 for the listed actions. With two, index 0 gets 20 unless the
     * formation is 1, and index 1 gets 3, 0 or 5 by formation. Otherwise, index 0 gets 15 in
     * formation 2 and index 1 gets 20 in formations 0 and 2, both except for action 15. Example:
     * two enemies, formation 2, index 1 gives 5.
     */
    public static final int getAttackOffset(int actionId, int index) {
        int offset = 0;
        if (enemyCount == 1) {
            if (Unit.formation == 2) {
                switch (actionId) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 18:
                    case 19:
                    case 25:
                    case 26:
                    case 28:
                        offset = 20;
                        break;
                    default:
                        break;
                }
            }
        } else if (enemyCount == 2) {
            if (index == 0) {
                if (Unit.formation == 0) {
                    offset = 20;
                } else if (Unit.formation == 1) {
                    offset = 0;
                } else {
                    offset = 20;
                }
            } else if (Unit.formation == 0) {
                offset = 3;
            } else if (Unit.formation == 1) {
                offset = 0;
            } else {
                offset = 5;
            }
        } else if (index == 0) {
            if (Unit.formation == 2 && actionId != 15) {
                offset = 15;
            }
        } else if (index == 1) {
            if (Unit.formation == 0) {
                if (actionId != 15) {
                    offset = 20;
                }
            } else if (Unit.formation == 2 && actionId != 15) {
                offset = 20;
            }
        }
        return offset;
    }

    /**
     * Draws the fight sub-screen, then in every case the death and number effects and the wipe on
     * top.
     */
    public final void drawGameFight(Graphics graphics) {
        try {
            switch (fightState) {
                case 0:
                case 10:
                    drawCommandMenu(graphics);
                    drawEffects(graphics);
                    break;
                case 1:
                // The battle scene stays undrawn while GameLoader is still loading.
                case 7:
                    if (!GameLoader.isLoading) {
                        drawFightScene(graphics);
                        drawEffects(graphics);
                    }
                    break;
                case 3:
                case 11:
                    drawSkillMenu(graphics);
                    break;
                case 4:
                    drawSelectEnemy(graphics);
                    drawEffects(graphics);
                    break;
                case 5:
                    drawFightGoods(graphics);
                    break;
                case 6:
                    drawFightScene(graphics);
                    drawEffects(graphics);
                    drawFightWin(graphics);
                    break;
                case 8:
                    drawEscape(graphics);
                    break;
                case 9:
                    drawSelectHero(graphics);
                    break;
                case 12:
                    drawSelectHero(graphics);
                    break;
                case 21:
                    drawDialog(graphics, 1);
                    break;
                case 23:
                    drawFightScene(graphics);
                    GameMenu.drawShop(graphics);
                    break;
                default:
                    break;
            }
            drawDeathEffects(graphics);
            Transition.paintWipe(graphics);
            return;
        } catch (Exception e) {
            System.out.println(" drawGameFight er : " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Escape result, with resultPage 0 for success.
     */
    public final void drawEscape(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(ImageLoader.getImage(8094), 120, 160, 3);
        graphics.setColor(16711680);
        if (resultPage == 0) {
            graphics.drawString("\u8131\u8eab\u6210\u529f", 120, 151, 17);
            return;
        }
        graphics.drawString("\u9003\u8dd1\u5931\u8d25", 120, 151, 17);
    }

    /**
     * Victory screen. Page 0 shows experience, gold and item from victoryTimer 7, 13 and 19, in
     * rows at y 122, 159 and 196, each six frames after updateVictory starts an effect 12 pixels
     * below that row. Page 1 lists heroes whose level rose, and page 2 the newest skill of each
     * hero who learned one, at skillNames[heroId * 6 + skillCount - 1].
     */
    public final void drawFightWin(Graphics graphics) {
        try {
            drawFighters(graphics);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(13156), 120, 110, 17);
            graphics.setColor(16701813);
            graphics.drawString("\u6218\u6597\u80dc\u5229", 120, 6, 17);
            graphics.setColor(29102);
            if (resultPage == 0) {
                if (victoryTimer > 6) {
                    graphics.drawString("\u7ecf\u9a8c+" + GameLoader.expGained, 120, 122, 17);
                }
                if (victoryTimer > 12) {
                    graphics.drawString("\u91d1\u5e01+" + GameLoader.goldGained, 120, 159, 17);
                }
                if (victoryTimer > 18) {
                    if (GameLoader.rewardItem != -1) {
                        graphics.drawString(GameMenu.itemNames[GameLoader.rewardItem], 120, 196, 17);
                        return;
                    }
                    graphics.drawString("\u7269\u54c1\u65e0", 120, 196, 17);
                    return;
                }
                return;
            }
            if (resultPage == 1) {
                if (heroes[0].startLevel < heroes[0].level && heroes[0].active) {
                    graphics.drawString("\u6c88\u60c5\u8f69\u81f3" + heroes[0].level + "\u7ea7", 120, 122, 17);
                }
                if (heroes[1].startLevel < heroes[1].level && heroes[1].active) {
                    graphics.drawString("\u5f20\u5a49\u5347\u81f3" + heroes[1].level + "\u7ea7", 120, 159, 17);
                }
                if (heroes[2].startLevel < heroes[2].level && heroes[2].active) {
                    graphics.drawString("\u97e9\u6b46\u513f\u5347\u81f3" + heroes[2].level + "\u7ea7", 120, 196,
                            17);
                    return;
                }
                return;
            }
            if (resultPage != 2) {
                return;
            }
            if (heroes[0].learnedSkill && heroes[0].active) {
                graphics.drawString("\u60c5\u8f69\u5b66\u4f1a" + GameMenu.skillNames[heroes[0].skillCount - 1], 120,
                        122, 17);
            }
            if (heroes[1].learnedSkill && heroes[1].active) {
                graphics.drawString("\u5a49\u513f\u5b66\u4f1a" + GameMenu.skillNames[6 + (heroes[1].skillCount - 1)],
                        120, 159, 17);
            }
            if (!heroes[2].learnedSkill || !heroes[2].active) {
                return;
            }
            graphics.drawString("\u6b46\u513f\u5b66\u4f1a" + GameMenu.skillNames[12 + (heroes[2].skillCount - 1)],
                    120, 196, 17);
            return;
        } catch (Exception e) {
            System.out.println(" drawFightWin er : " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Battle logic for fightState, then the transition clock and the extra, death and number
     * effects.
     */
    public static final void updateGameFight() {
        switch (fightState) {
            case 0:
                updateFighters();
                break;
            case 1:
                {
                    int step = 0;
                    try {
                        updateEffects();
                        step = 1;
                        for (int i = 0; i < heroes.length; i++) {
                            if (heroes[i].active) {
                                // An idle hero (phase 0 or 17) fills its turn gauge while enemies
                                // remain, and advance(234) reports when it is ready. In manual
                                // play the command menu opens for that hero; with auto attack the
                                // hero goes to action 18.
                                if ((heroes[i].movePhase == 0 || heroes[i].movePhase == 17)
                                        && Enemy.defeatedCount != enemyCount && heroes[i].advance(234)) {
                                    if (!autoAttack) {
                                        awaitingCommand = true;
                                        BattleHero.heroId = i;
                                        Transition.offset = 0;
                                        skillCount = heroes[i].skillCount;
                                        setFightState(0);
                                    } else {
                                        heroes[i].setState((byte) 18);
                                    }
                                }
                                heroes[i].update();
                            }
                        }
                        step = 3;
                        for (int i = 0; i < enemyCount; i++) {
                            if (enemies[i].active) {
                                enemies[i].updateState(i);
                            }
                        }
                        step = 4;
                        // Victory once every enemy is defeated, the acting hero is idle and all
                        // death and number effects are done.
                        if (Enemy.defeatedCount == enemyCount
                                && (heroes[BattleHero.heroId].movePhase == 0 || heroes[BattleHero.heroId].movePhase == 17)
                                && deathEffectsDone()) {
                            setFightState(6);
                        }
                        break;
                    } catch (Exception e) {
                        System.out.println(" updateGameFight er : " + e + " bug : " + step);
                        break;
                    }
                }
            case 4:
            case 9:
            case 12:
                updateFighters();
                updateEffects();
                break;
            case 6:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i].active) {
                        heroes[i].update();
                    }
                }
                updateVictory();
                break;
            case 7:
                // Lost fight: when the fade reaches solid black, the game-over world screen takes
                // over.
                if (fadeMode == 3) {
                    setWorldState(5);
                    state = 4;
                }
                break;
            case 8:
                // The escape result shows for 20 updates. Success hands over to Transition state
                // 66; failure costs the hero its turn.
                if (counter == 20) {
                    if (resultPage == 0) {
                        awaitingCommand = false;
                        Transition.offset = 0;
                        Transition.state = 66;
                    } else {
                        heroes[BattleHero.heroId].waitTimer = 0;
                        heroes[BattleHero.heroId].setState((byte) 0);
                        awaitingCommand = false;
                        setFightState(1);
                    }
                }
                counter++;
                break;
            default:
                break;
        }
        // Transition.offset runs four times as fast on the command menu and twice as fast on the
        // victory screen.
        if (fightState == 0) {
            Transition.offset += 4;
        } else if (fightState == 6) {
            Transition.offset += 2;
        } else {
            Transition.offset++;
        }
        updateExtraEffects();
        updateDeathEffects();
    }

    public static final void updateFighters() {
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].active) {
                heroes[i].update();
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active) {
                enemies[i].updateState(i);
            }
        }
    }

    /**
     * Victory schedule: effects start at frames 1, 7 and 13. At 80 the fight ends if nobody
     * levelled up and no transition is running, otherwise page 1 opens. With victoryPending set,
     * frame 130 opens the skill page or ends the fight, and the skill page ends it at 170.
     */
    public static final void updateVictory() {
        victoryTimer++;
        if (victoryTimer == 1) {
            int slot;
            if ((slot = findFreeDeathEffect()) != -1) {
                deathEffects[slot].reset(120, 134, 8);
            }
        } else if (victoryTimer == 7) {
            int slot;
            if ((slot = findFreeDeathEffect()) != -1) {
                deathEffects[slot].reset(120, 171, 8);
            }
        } else {
            int slot;
            if (victoryTimer == 13 && (slot = findFreeDeathEffect()) != -1) {
                deathEffects[slot].reset(120, 208, 8);
            }
        }
        if (victoryTimer == 80) {
            if (heroes[0].level <= heroes[0].startLevel && heroes[1].level <= heroes[1].startLevel
                    && heroes[2].level <= heroes[2].startLevel) {
                if (Transition.state == 0) {
                    endBattle();
                    return;
                }
            } else if (resultPage == 0) {
                resultPage = 1;
                return;
            }
        } else if (resultPage == 2) {
            if (victoryPending && victoryTimer >= 170) {
                endBattle();
                return;
            }
        } else if (victoryPending && victoryTimer == 130) {
            if (hasNewSkill()) {
                if (resultPage != 2) {
                    resultPage = 2;
                    return;
                }
            } else if (Transition.state == 0) {
                endBattle();
            }
        }
    }

    /**
     * Confirms the selected enemy slot for the acting hero and resumes the battle.
     */
    public static final void confirmTarget() {
        Unit.currentIndex = GameLoader.currentSlot;
        issueCommand(BattleHero.heroId);
        setFightState(1);
    }

    /**
     * Skill actions (11) enter action 11, group attacks (9) aim at the whole group from the hero's
     * slot in action 9, and other actions attack in action 13.
     */
    private static void issueCommand(int index) {
        GameLoader.groupTarget = false;
        heroes[index].targetIndex = GameLoader.currentSlot;
        if (Unit.actionType == 11) {
            heroes[index].setState((byte) 11);
            return;
        }
        if (Unit.actionType == 9) {
            GameLoader.cursor = heroes[index].slot;
            GameLoader.groupTarget = true;
            heroes[index].setState((byte) 9);
            return;
        }
        heroes[index].setState((byte) 13);
    }

    /**
     * Battle input by fightState. It is called every frame, so the pending-dialog checks of case 1
     * run even when no key is pressed.
     */
    public static final void inputGameFight(int key) {
        switch (fightState) {
            case 0:
                switch (key) {
                    // Left and right cycle the six commands held in GameLoader.state.
                    case 4:
                    case 65536:
                        GameLoader.prevIndex(0, 5);
                        return;
                    case 8:
                    case 131072:
                        GameLoader.nextIndex(5, 0);
                        return;
                    case 16:
                    case 4096:
                        {
                            // Attack and skill reuse the hero's last target while it can still be
                            // targeted, otherwise the first remaining enemy.
                            int lastTarget = heroes[BattleHero.heroId].targetIndex;
                            switch (GameLoader.state) {
                                case 0:
                                    Unit.actionType = 2;
                                    setFightState(4);
                                    if (lastTarget == -1) {
                                        GameLoader.currentSlot = GameLoader.enemyOrder[0];
                                        return;
                                    }
                                    if (!isEnemyTargetable(lastTarget)) {
                                        GameLoader.currentSlot = GameLoader.enemyOrder[0];
                                        return;
                                    }
                                    GameLoader.currentSlot = lastTarget;
                                    return;
                                case 1:
                                    Unit.actionType = 11;
                                    setFightState(3);
                                    if (lastTarget == -1) {
                                        GameLoader.currentSlot = GameLoader.enemyOrder[0];
                                        return;
                                    }
                                    if (!isEnemyTargetable(lastTarget)) {
                                        GameLoader.currentSlot = GameLoader.enemyOrder[0];
                                        return;
                                    }
                                    GameLoader.currentSlot = lastTarget;
                                    return;
                                case 2:
                                    Unit.actionType = 9;
                                    if (lastTarget == -1) {
                                        GameLoader.currentSlot = GameLoader.enemyOrder[0];
                                    } else if (!isEnemyTargetable(lastTarget)) {
                                        GameLoader.currentSlot = GameLoader.enemyOrder[0];
                                    } else {
                                        GameLoader.currentSlot = lastTarget;
                                    }
                                    GameLoader.groupTarget = true;
                                    // A group attack needs full stamina; otherwise state 10 shows
                                    // the shortage until a key is pressed.
                                    if (heroes[BattleHero.heroId].stamina == heroes[BattleHero.heroId].maxStamina) {
                                        heroes[BattleHero.heroId].setState((byte) 9);
                                        setFightState(1);
                                        return;
                                    }
                                    fightState = 10;
                                    return;
                                case 3:
                                    setFightState(5);
                                    return;
                                case 4:
                                    GameMenu.setShopMode(0);
                                    GameMenu.resetShop();
                                    setFightState(23);
                                    return;
                                case 5:
                                    {
                                        // Escape works when randomInt(0, 3) returns 3 and the
                                        // group id is below 20, so fixed groups from 100 up can
                                        // never be escaped.
                                        if (GameLoader.randomInt(0, 3) == 3 && enemyGroupId < 20) {
                                            resultPage = 0;
                                        } else {
                                            resultPage = 1;
                                        }
                                        counter = 0;
                                        setFightState(8);
                                        return;
                                    }
                                default:
                                    return;
                            }
                        }
                    default:
                        break;
                }
                return;
            case 1:
                // Key 32 toggles auto attack except in fight dialog 59. Pending dialogs then open
                // in order: tutorial tip 122, the final dialog, then another fight dialog. After
                // the final dialog closes, the fight ends.
                if (key == 32 && fightDialogId != 59) {
                    autoAttack = !autoAttack;
                }
                if (showTip) {
                    showTip = false;
                    startDialog(122);
                    setFightState(21);
                    return;
                }
                if (finalDialogPending) {
                    finalDialogPending = false;
                    fightOverAfterDialog = true;
                    startDialog(fightDialogId);
                    setFightState(21);
                    return;
                }
                if (fightDialogPending) {
                    fightDialogPending = false;
                    startDialog(fightDialogId);
                    setFightState(21);
                    return;
                }
                if (fightOverAfterDialog) {
                    endBattle();
                    return;
                }
                break;
            case 2:
                return;
            case 3:
                switch (key) {
                    case 1:
                    case 16384:
                    case 65536:
                        // listIndex is the skill and listRow the highlighted one of the three rows
                        // shown.
                        listIndex = GameLoader.decrement(0, skillCount - 1, listIndex);
                        listRow = GameLoader.decrement(0, 2, listRow);
                        return;
                    case 2:
                    case 32768:
                    case 131072:
                        listIndex = GameLoader.increment(0, skillCount - 1, listIndex);
                        listRow = GameLoader.increment(0, 2, listRow);
                        return;
                    case 16:
                    case 4096:
                        GameLoader.skillIndex = listIndex;
                        listIndex = 0;
                        listRow = 0;
                        useSkill();
                        return;
                    case 8192:
                        fightState = 0;
                        listIndex = 0;
                        listRow = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                {
                    // Index of the last enemy that can still be targeted.
                    int lastEnemy = enemyCount - Enemy.defeatedCount - 1;
                    switch (key) {
                        case 1:
                        case 16384:
                            GameLoader.prevSlot(lastEnemy, 0);
                            return;
                        case 2:
                        case 32768:
                            GameLoader.nextSlot(lastEnemy, 0);
                            return;
                        case 16:
                        case 4096:
                            confirmTarget();
                            break;
                        case 8192:
                            setFightState(0);
                            return;
                        default:
                            break;
                    }
                    return;
                }
            case 5:
                switch (key) {
                    case 1:
                    case 16384:
                        if (itemCount > 0) {
                            listIndex = GameLoader.decrement(0, itemCount - 1, listIndex);
                            // The row range shrinks to the item count when fewer than three items
                            // are listed.
                            listRow = GameLoader.decrement(0, itemCount > 2 ? 2 : itemCount - 1, listRow);
                            return;
                        }
                        return;
                    case 2:
                    case 32768:
                        if (itemCount > 0) {
                            listIndex = GameLoader.increment(0, itemCount - 1, listIndex);
                            listRow = GameLoader.increment(0, itemCount > 2 ? 2 : itemCount - 1, listRow);
                            return;
                        }
                        return;
                    case 16:
                    case 4096:
                        // Type-10 items set reviveMode for the hero chooser.
                        if (itemCount > 0 && fightItems[listIndex] != -1) {
                            GameLoader.cursor = heroes[BattleHero.heroId].slot;
                            if (Hero.entries[fightItems[listIndex]][0] == 10) {
                                reviveMode = true;
                            } else {
                                reviveMode = false;
                            }
                            setFightState(12);
                            return;
                        }
                        return;
                    case 8192:
                        setFightState(0);
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (key) {
                    case 16:
                    case 4096:
                        // Confirm moves on to the level-ups, then the new skills, and ends the
                        // fight once the effects are done.
                        if (victoryPending) {
                            if (resultPage == 0 && (heroes[0].level > heroes[0].startLevel
                                    || heroes[1].level > heroes[1].startLevel || heroes[2].level > heroes[2].startLevel)) {
                                resultPage = 1;
                                return;
                            }
                            if (hasNewSkill()) {
                                resultPage = 2;
                                return;
                            }
                            if (deathEffectsDone()) {
                                victoryPending = false;
                                endBattle();
                                break;
                            }
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 9:
                switch (key) {
                    case 1:
                    case 16384:
                        // Choose the ally for the skill.
                        GameLoader.selectDown(0, teamSize - 1);
                        return;
                    case 2:
                    case 32768:
                        GameLoader.selectUp(0, teamSize - 1);
                        return;
                    case 16:
                    case 4096:
                        heroes[BattleHero.heroId].setState((byte) 11);
                        setFightState(1);
                        break;
                    case 8192:
                        setFightState(3);
                        return;
                    default:
                        break;
                }
                return;
            case 10:
                if (key != 0) {
                    fightState = 0;
                    return;
                }
                break;
            case 11:
                if (key != 0) {
                    fightState = 3;
                    return;
                }
                break;
            case 12:
                switch (key) {
                    case 1:
                    case 16384:
                        GameLoader.selectDown(0, teamSize - 1);
                        return;
                    case 2:
                    case 32768:
                        GameLoader.selectUp(0, teamSize - 1);
                        return;
                    case 16:
                    case 4096:
                        {
                            short[] item = Hero.entries[fightItems[listIndex]];
                            // GameLoader.cursor is a fight slot; activeHeroes turns it into a hero index.
                            byte target = activeHeroes[GameLoader.cursor];
                            // Item effect by type: 1 adds unitTable[id][4] to hp, 2 adds [5] to mp, 3
                            // adds [4] to rage, and 10 revives a hero in action 8 and adds hp.
                            // Each value is clamped to its maximum after adding.
                            switch (item[1]) {
                                case 1:
                                    heroes[target].health += GameLoader.unitTable[item[0]][4];
                                    SpriteEffect.spawn(heroes[target].x, heroes[target].y - 5, 15, 0, -1, 0, 0, -1, 100);
                                    if (heroes[target].health > heroes[target].maxHealth) {
                                        heroes[target].health = heroes[target].maxHealth;
                                    }
                                    showNumberEffect(heroes[target].x - 5, heroes[target].y - 45,
                                            GameLoader.unitTable[item[0]][4], 2, 0);
                                    break;
                                case 2:
                                    heroes[target].mana += GameLoader.unitTable[item[0]][5];
                                    SpriteEffect.spawn(heroes[target].x, heroes[target].y - 5, 15, 0, -1, 0, 0, -1, 100);
                                    if (heroes[target].mana > heroes[target].maxMana) {
                                        heroes[target].mana = heroes[target].maxMana;
                                    }
                                    showNumberEffect(heroes[target].x - 5, heroes[target].y - 45,
                                            GameLoader.unitTable[item[0]][5], 3, 0);
                                    break;
                                case 3:
                                    heroes[target].stamina += GameLoader.unitTable[item[0]][4];
                                    SpriteEffect.spawn(heroes[target].x, heroes[target].y - 5, 15, 0, -1, 0, 0, -1, 100);
                                    if (heroes[target].stamina > heroes[target].maxStamina) {
                                        heroes[target].stamina = heroes[target].maxStamina;
                                    }
                                    showNumberEffect(heroes[target].x - 5, heroes[target].y - 45,
                                            GameLoader.unitTable[item[0]][4], 4, 0);
                                    break;
                                case 10:
                                    if (heroes[target].movePhase == 8) {
                                        heroes[target].setState((byte) 0);
                                        heroSlots[target] = target;
                                    }
                                    heroes[target].health += GameLoader.unitTable[item[0]][4];
                                    SpriteEffect.spawn(heroes[target].x, heroes[target].y - 5, 15, 0, -1, 0, 0, -1, 100);
                                    if (heroes[target].health > heroes[target].maxHealth) {
                                        heroes[target].health = heroes[target].maxHealth;
                                    }
                                    showNumberEffect(heroes[target].x - 5, heroes[target].y - 45,
                                            GameLoader.unitTable[item[0]][4], 2, 0);
                                    break;
                                default:
                                    break;
                            }
                            // The used entry is removed, and when its count field (index 4) then
                            // reads -1 the list slot is emptied. Using an item costs the acting
                            // hero its turn.
                            Hero.removeEntry(fightItems[listIndex], item[1]);
                            if (item[4] == -1) {
                                fightItems[listIndex] = -1;
                            }
                            heroes[BattleHero.heroId].waitTimer = 0;
                            awaitingCommand = false;
                            setFightState(1);
                            break;
                        }
                    case 8192:
                        setFightState(5);
                        return;
                    default:
                        break;
                }
                return;
            case 21:
                inputDialog(key, true);
                return;
            case 23:
                GameMenu.handleShopKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Called by Enemy on every hit that leaves the type-11 boss at 4000 health or less: the
     * final dialog is queued, and the battle ends once it closes.
     */
    public static final void queueFinalDialog() {
        finalDialogPending = true;
    }

    public static final void endBattle() {
        victoryPending = false;
        fightOverAfterDialog = false;
        // Starts the 88-frame closing transition. updateVictory checks a non-zero
        // Transition.state before ending the fight.
        Transition.offset = 0;
        counter = 0;
        Transition.state = 88;
    }

    /**
     * Checks mana against skillCosts[heroId * 6 + skill] and picks how the skill is aimed: state 9
     * chooses an ally, state 4 an enemy, and some skills cast at once, with groupTarget set for
     * group skills. Too little mana shows the notice of state 11.
     */
    public static final void useSkill() {
        GameLoader.cursor = heroes[BattleHero.heroId].slot;
        reviveMode = false;
        switch (BattleHero.heroId) {
            case 0:
                if (heroes[BattleHero.heroId].mana >= skillCosts[GameLoader.skillIndex]) {
                    switch (GameLoader.skillIndex) {
                        case 0:
                            setFightState(9);
                            return;
                        case 2:
                        case 5:
                            GameLoader.groupTarget = true;
                            heroes[0].setState((byte) 11);
                            setFightState(1);
                            return;
                        default:
                            setFightState(4);
                            return;
                    }
                }
                fightState = 11;
                return;
            case 1:
                if (heroes[1].mana >= skillCosts[GameLoader.skillIndex + 6]) {
                    switch (GameLoader.skillIndex) {
                        case 0:
                            setFightState(9);
                            return;
                        case 2:
                            GameLoader.groupTarget = true;
                            heroes[1].setState((byte) 11);
                            setFightState(1);
                            return;
                        case 5:
                            heroes[1].setState((byte) 11);
                            setFightState(1);
                            return;
                        default:
                            setFightState(4);
                            return;
                    }
                }
                fightState = 11;
                return;
            case 2:
                if (heroes[2].mana >= skillCosts[GameLoader.skillIndex + 12]) {
                    // Skill 5 of hero 2 chooses an ally with reviveMode set.
                    if (GameLoader.skillIndex == 5) {
                        reviveMode = true;
                    }
                    switch (GameLoader.skillIndex) {
                        case 0:
                            heroes[2].setState((byte) 11);
                            setFightState(1);
                            return;
                        case 1:
                        case 4:
                            setFightState(4);
                            return;
                        case 2:
                            GameLoader.groupTarget = true;
                            heroes[2].setState((byte) 11);
                            setFightState(1);
                            return;
                        case 3:
                            heroes[2].setState((byte) 11);
                            setFightState(1);
                            return;
                        case 5:
                            setFightState(9);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                fightState = 11;
                break;
            default:
                break;
        }
    }

    /**
     * Black screen, the fight background at y 31, then the fighters and the status bar.
     */
    public final void drawFightBackground(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(GameLoader.fightBackgrounds[0]), 0, 31, 20);
            drawFighters(graphics);
            drawStatusBar(graphics);
            return;
        } catch (Exception e) {
            System.out.println(" drawFightBackGround er : " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Status panels 79 pixels apart from x 32, each with 47-pixel health, mana and stamina gauges.
     * The missing part is painted black from the right: health 30 of 120 covers 47 - 11 = 36
     * pixels. A full stamina gauge blinks.
     */
    public static final void drawStatusBar(Graphics graphics) {
        blinkFlag = blinkFlag > 0 ? 0 : 1;
        try {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(13148), 0, 320 - ImageLoader.getImage(13148).getHeight(), 20);
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i].active) {
                    graphics.setClip(0, 0, 240, 320);
                    int hpGap = 47 - 47 * heroes[i].health / heroes[i].maxHealth;
                    int mpGap = 47 - 47 * heroes[i].mana / heroes[i].maxMana;
                    int rageGap = 47 - 47 * heroes[i].stamina / heroes[i].maxStamina;
                    graphics.setColor(0);
                    graphics.fillRect(32 + i * 79 + 47 - hpGap, 290 + statusBarOffset, hpGap, 7);
                    graphics.fillRect(32 + i * 79 + 47 - mpGap, 300 + statusBarOffset, mpGap, 7);
                    if (heroes[i].stamina != heroes[i].maxStamina) {
                        graphics.fillRect(32 + i * 79 + 47 - rageGap, 310 + statusBarOffset, rageGap, 7);
                    } else {
                        graphics.setColor(blinkFlag == 0 ? 100135 : 16777215);
                        graphics.fillRect(32 + i * 79 - rageGap, 310 + statusBarOffset, 47, 7);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    Image digits = ImageLoader.getImage(13168);
                    // Current values are right-aligned at x 53 with 4 pixels per digit; maximums
                    // start at x 60.
                    GameLoader.drawNumber(graphics, heroes[i].health, 53 - (String.valueOf(heroes[i].health).length() << 2) + 79 * i,
                            291 + statusBarOffset, 4, 5, digits);
                    GameLoader.drawNumber(graphics, heroes[i].maxHealth, 60 + 79 * i, 291 + statusBarOffset, 4, 5, digits);
                    GameLoader.drawNumber(graphics, heroes[i].mana, 53 - (String.valueOf(heroes[i].mana).length() << 2) + 79 * i,
                            301 + statusBarOffset, 4, 5, digits);
                    GameLoader.drawNumber(graphics, heroes[i].maxMana, 60 + 79 * i, 301 + statusBarOffset, 4, 5, digits);
                    GameLoader.drawNumber(graphics, heroes[i].stamina,
                            53 - (String.valueOf(heroes[i].stamina).length() << 2) + 79 * i, 311 + statusBarOffset, 4, 5,
                            digits);
                    GameLoader.drawNumber(graphics, heroes[i].maxStamina, 60 + 79 * i, 311 + statusBarOffset, 4, 5, digits);
                    graphics.setClip(0, 0, 240, 320);
                    for (int j = 0; j < 3; j++) {
                        graphics.drawImage(ImageLoader.getImage(13158), 79 * i + 54, 291 + 10 * j, 20);
                    }
                } else {
                    graphics.setColor(21885);
                    graphics.fillRect(i * 79 + 2, 289, i * 79, 33);
                }
            }
            // While the battle runs, a hint above the bar shows one of two texts, depending on
            // autoAttack.
            if (fightState == 1) {
                if (!autoAttack) {
                    GameLoader.drawShadowText(graphics, "0\u952e\u5f00\u542f\u81ea\u52a8\u653b\u51fb", 120,
                            320 - ImageLoader.getImage(13148).getHeight() - 20, 65280, 17);
                    return;
                }
                GameLoader.drawShadowText(graphics, "0\u952e\u5f00\u542f\u624b\u52a8\u653b\u51fb", 120,
                        320 - ImageLoader.getImage(13148).getHeight() - 20, 65280, 17);
                return;
            }
            return;
        } catch (Exception e) {
            System.out.println(" drawPkStatusBar e: " + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Turn bar: each unit's icon sits at x 237 - waitTimer, so 0 is at 237 and 234 at 3. The bar
     * is hidden on the victory screen, and dead heroes are not shown.
     */
    public final void drawAttackBar(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(13149), 0, 0, 20);
            if (fightState != 6) {
                for (int i = 0; i < enemyCount; i++) {
                    if (enemies[i].active) {
                        enemies[i].drawFrame(graphics, 234 - enemies[i].waitTimer + 3, 6, 3, ImageLoader.getImage(13150));
                    }
                }
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i].active && !heroes[i].isDead()) {
                        heroes[i].drawFrame(graphics, 234 - heroes[i].waitTimer + 3, 6, heroes[i].gaugeIcon,
                                ImageLoader.getImage(13150));
                    }
                }
                return;
            }
            return;
        } catch (Exception e) {
            System.out.println(" drawAttackBar er:" + e);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Command bar above the status bar. The current command's icon rises 1 pixel while
     * GameLoader.nextTick(10) is below 5, and an arrow points at the acting hero.
     */
    public final void drawCommandMenu(Graphics graphics) {
        drawFightBackground(graphics);
        drawAttackBar(graphics);
        Image menuImage = ImageLoader.getImage(13151);
        Image barImage = ImageLoader.getImage(13148);
        Image arrowImage = ImageLoader.getImage(13157);
        Image iconsImage = ImageLoader.getImage(13152);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuImage, 0, 320 - menuImage.getHeight() - barImage.getHeight(), 20);
        int bobX = 0;
        int bobY = 0;
        GameLoader.tick++;
        if (GameLoader.nextTick(10) < 5) {
            bobY = 1;
            bobX = 1;
        }
        TileMap.drawImageFrame(graphics, GameLoader.state * (menuImage.getWidth() / 6),
                320 - menuImage.getHeight() - barImage.getHeight() - bobY, iconsImage.getWidth() / 6,
                iconsImage.getHeight(), GameLoader.state, iconsImage);
        TileMap.drawImageFrame(graphics,
                heroes[BattleHero.heroId].x + (heroes[BattleHero.heroId].width >> 1) + arrowImage.getWidth() + bobX,
                heroes[BattleHero.heroId].y - (heroes[BattleHero.heroId].height >> 1) - 5, arrowImage.getWidth(),
                arrowImage.getHeight(), 0, arrowImage);
        // fightState 10: the notice for a group attack chosen without full stamina.
        if (fightState == 10) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(8094), 120, 160, 3);
            graphics.setColor(16711680);
            graphics.drawString("\u6012\u6c14\u4e0d\u8db3", 120, 60 + (320 - ImageLoader.getImage(8091).getHeight() >> 1), 17);
        }
    }

    public final void drawFightScene(Graphics graphics) {
        drawFightBackground(graphics);
        drawAttackBar(graphics);
    }

    /**
     * Skill list over the command menu, centred by translating the origin, which stays translated
     * for the rest of this call. Three rows start at listIndex - listRow, so listIndex 4 with
     * listRow 2 shows skills 2 to 4 with the last highlighted. Heroes 1 and 2 read names and costs
     * from offsets 6 and 12.
     */
    public final void drawSkillMenu(Graphics graphics) {
        drawCommandMenu(graphics);
        Image panel = ImageLoader.getImage(8091);
        graphics.setClip(0, 0, 240, 320);
        graphics.translate(240 - panel.getWidth() >> 1, 320 - panel.getHeight() >> 1);
        // fightState 11: the notice for too little mana, shown instead of the list.
        if (fightState == 11) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(8094), panel.getWidth() >> 1, panel.getHeight() >> 1, 3);
            graphics.setColor(16711680);
            graphics.drawString("\u6cd5\u529b\u4e0d\u8db3", panel.getWidth() >> 1, 60, 17);
            return;
        }
        graphics.drawImage(panel, 0, 0, 20);
        Image nameTitle = ImageLoader.getImage(13154);
        GameLoader.drawClipImage(graphics, 0, nameTitle.getHeight() >> 1, nameTitle.getWidth(), nameTitle.getHeight() >> 1, 44,
                5, nameTitle);
        Image costTitle = ImageLoader.getImage(13155);
        GameLoader.drawClipImage(graphics, 0, costTitle.getHeight() >> 1, costTitle.getWidth(), costTitle.getHeight() >> 1,
                131, 6, costTitle);
        Image highlight = ImageLoader.getImage(13160);
        Image digits = ImageLoader.getImage(13162);
        switch (BattleHero.heroId) {
            case 0:
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(highlight, 0, 23 + listRow * 23, 20);
                for (int i = 0; i < 3; i++) {
                    if (i != listRow) {
                        graphics.setColor(1588824);
                    } else {
                        graphics.setColor(4595195);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(GameMenu.skillNames[i + (listIndex - listRow)], 54, 27 + i * 23, 17);
                    GameLoader.drawNumber(graphics, skillCosts[i + (listIndex - listRow)], 134, 31 + i * 23, 6, 7, digits);
                    graphics.setClip(0, 0, 240, 320);
                }
                drawScrollBar(graphics, listIndex, skillCount);
                break;
            case 1:
                {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(highlight, 0, 23 + listRow * 23, 20);
                    for (int i = 6; i < 9; i++) {
                        if (i - 6 != listRow) {
                            graphics.setColor(1588824);
                        } else {
                            graphics.setColor(4595195);
                        }
                        graphics.setClip(0, 0, 240, 320);
                        graphics.drawString(GameMenu.skillNames[i + (listIndex - listRow)], 54, 27 + (i - 6) * 23, 17);
                        GameLoader.drawNumber(graphics, skillCosts[i + (listIndex - listRow)], 134, 31 + (i - 6) * 23, 6, 7,
                                digits);
                        graphics.setClip(0, 0, 240, 320);
                    }
                    drawScrollBar(graphics, listIndex, skillCount);
                    break;
                }
            case 2:
                {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(highlight, 0, 23 + listRow * 23, 20);
                    for (int i = 12; i < 15; i++) {
                        if (i - 12 != listRow) {
                            graphics.setColor(1588824);
                        } else {
                            graphics.setColor(4595195);
                        }
                        graphics.setClip(0, 0, 240, 320);
                        graphics.drawString(GameMenu.skillNames[i + (listIndex - listRow)], 54, 27 + (i - 12) * 23,
                                17);
                        GameLoader.drawNumber(graphics, skillCosts[i + (listIndex - listRow)], 134, 31 + (i - 12) * 23, 6,
                                7, digits);
                        graphics.setClip(0, 0, 240, 320);
                    }
                    drawScrollBar(graphics, listIndex, skillCount);
                    break;
                }
            default:
                break;
        }
        String[] rows = GameLoader.wrapText(GameMenu.skillDescs[listIndex + BattleHero.heroId * 6],
                GameConstants.smallFont, 154, '&');
        for (int i = 0; i < rows.length; i++) {
            GameLoader.drawShadowText(graphics, rows[i], 5, 96 + i * 19, 16777215, 20);
        }
    }

    /**
     * Scroll thumb in a 64-pixel track. Its height is 64 / total, and the remainder is added after
     * the first position so the last one reaches the bottom. Example: total 6 gives 10 and 4, so
     * index 5 sits at 25 + 50 + 4, from 79 to 89.
     */
    private static void drawScrollBar(Graphics graphics, int index, int total) {
        graphics.setColor(16770180);
        int step = 0;
        int remainder = 0;
        if (skillCount != 0) {
            step = 64 / total;
            remainder = 64 % total;
        }
        if (index == 0) {
            graphics.fillRect(159, 25 + step * index, 3, step);
            return;
        }
        graphics.fillRect(159, 25 + step * index + remainder, 3, step);
    }

    /**
     * Cursor to the left of the selected enemy and its 40 x 4 health bar above it; step names the
     * stage in the error log.
     */
    public final void drawSelectEnemy(Graphics graphics) {
        int step = 0;
        try {
            drawFightBackground(graphics);
            step = 1;
            drawAttackBar(graphics);
            step = 2;
            Enemy target = enemies[GameLoader.currentSlot];
            step = 3;
            GameLoader.drawCursor(graphics, target.x - target.width - 15, target.y - (target.height >> 1) - 5, 3);
            step = 4;
            GameLoader.drawProgressBar(graphics, target.x - 20, target.y - target.height - 10, 40, 4, 0, 16711680, target.health,
                    target.maxHealth);
            return;
        } catch (Exception e) {
            System.out.println(" drawSelectEnemy  er : " + e + " bug : " + step);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Cursor to the right of the hero in the selected fight slot.
     */
    public final void drawSelectHero(Graphics graphics) {
        drawFightBackground(graphics);
        drawAttackBar(graphics);
        Unit hero = heroes[activeHeroes[GameLoader.cursor]];
        GameLoader.drawCursor(graphics, hero.x + hero.width + 8, hero.y - hero.height + 20, 6);
    }

    /**
     * Item list laid out like the skill list, with names and counts from Hero.entries and a
     * description under the list.
     */
    public final void drawFightGoods(Graphics graphics) {
        try {
            drawCommandMenu(graphics);
            graphics.setClip(0, 0, 240, 320);
            Image panel = ImageLoader.getImage(13159);
            graphics.translate(240 - panel.getWidth() >> 1, 320 - panel.getHeight() >> 1);
            graphics.drawImage(panel, 0, 0, 20);
            Image nameTitle = ImageLoader.getImage(13154);
            GameLoader.drawClipImage(graphics, 0, 0, nameTitle.getWidth(), nameTitle.getHeight() >> 1, 44, 5, nameTitle);
            Image countTitle = ImageLoader.getImage(13155);
            GameLoader.drawClipImage(graphics, 0, 0, countTitle.getWidth(), countTitle.getHeight() >> 1, 131, 6, countTitle);
            if (itemCount > 0) {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(ImageLoader.getImage(13160), 0, 23 + listRow * 23, 20);
                for (int i = 0; i < 3 && i + (listIndex - listRow) < itemCount; i++) {
                    if (i != listRow) {
                        graphics.setColor(1588824);
                    } else {
                        graphics.setColor(4595195);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(GameMenu.itemNames[Hero.entries[fightItems[i + (listIndex - listRow)]][0]],
                            52, 27 + i * 23, 17);
                    GameLoader.drawNumber(graphics, Hero.entries[fightItems[i + (listIndex - listRow)]][4], 134,
                            31 + i * 23, 6, 7, ImageLoader.getImage(13162));
                    graphics.setClip(0, 0, 240, 320);
                }
                drawScrollBar(graphics, listIndex, itemCount);
                String[] rows = GameLoader.wrapText(GameMenu.itemNames[Hero.entries[fightItems[listIndex]][3]],
                        GameConstants.smallFont, 154, '&');
                for (int i = 0; i < rows.length; i++) {
                    GameLoader.drawShadowText(graphics, rows[i], 5, 95 + i * 20, 16777215, 20);
                }
                return;
            }
            return;
        } catch (Exception e) {
            System.out.println(" drawFightGoods er : " + e);
            return;
        }
    }

    public static final int findFreeItemSlot() {
        for (int i = 0; i < fightItems.length; i++) {
            if (fightItems[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lists the fight items, leaving out type 9.
     */
    public static final void loadFightItems() {
        for (int i = 0; i < fightItems.length; i++) {
            fightItems[i] = -1;
        }
        itemCount = 0;
        if (Hero.entries != null) {
            filterFightItems(9);
            return;
        }
        System.out.println(" shop null or goods null");
    }

    /**
     * Lists every non-empty entry (column 0 not -1) whose type in column 1 differs from
     * excludedType; itemCount counts them all, even past the 20 slots.
     */
    public static final void filterFightItems(int excludedType) {
        for (int i = 0; i < fightItems.length; i++) {
            fightItems[i] = -1;
        }
        itemCount = 0;
        for (int i = 0; i < Hero.entries.length; i++) {
            if (Hero.entries[i][0] != -1) {
                int slot = findFreeItemSlot();
                if (Hero.entries[i][1] != excludedType) {
                    if (slot != -1) {
                        fightItems[slot] = i;
                    }
                    itemCount++;
                }
            }
        }
    }

    /**
     * Hero depths are lowered by 1000 so heroes draw before every enemy, except in phase 2, where
     * adding 1000 draws them after.
     */
    public final void buildFightDrawList() {
        int count = 0;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].active) {
                if (heroes[i].movePhase != 2) {
                    setDrawEntry(count, 1, i, heroes[i].y - 1000);
                } else {
                    setDrawEntry(count, 1, i, heroes[i].y + 1000);
                }
                count++;
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            if (enemies[i].active) {
                setDrawEntry(count, 2, i, enemies[i].y);
                count++;
            }
        }
        sortDrawList(count);
    }

    /**
     * Draws fighters in depth order, with 12-pixel status icons from image 13167: cell 0 for
     * poisoned, 12 for guarding, 24 for slowed and 36 for buffed.
     */
    public final void drawFighters(Graphics graphics) {
        buildFightDrawList();
        Image statusIcons = ImageLoader.getImage(13167);
        for (int i = 0; i < drawCount; i++) {
            switch (drawList[i][0]) {
                case 1:
                    graphics.setClip(0, 0, 240, 320);
                    heroes[drawList[i][1]].draw(graphics);
                    if (heroes[drawList[i][1]].buffed) {
                        GameLoader.drawClipImage(graphics, 36, 0, 12, 12, heroes[drawList[i][1]].x - 6,
                                heroes[drawList[i][1]].y - heroes[drawList[i][1]].height - 6, statusIcons);
                    }
                    break;
                case 2:
                    graphics.setClip(0, 0, 240, 320);
                    enemies[drawList[i][1]].draw(graphics);
                    if (enemies[drawList[i][1]].poisoned) {
                        GameLoader.drawClipImage(graphics, 0, 0, 12, 12, enemies[drawList[i][1]].x - 18,
                                enemies[drawList[i][1]].y - enemies[drawList[i][1]].height - 6, statusIcons);
                    }
                    if (enemies[drawList[i][1]].guarding) {
                        GameLoader.drawClipImage(graphics, 12, 0, 12, 12, enemies[drawList[i][1]].x - 6,
                                enemies[drawList[i][1]].y - enemies[drawList[i][1]].height - 6, statusIcons);
                    }
                    if (enemies[drawList[i][1]].slowed) {
                        GameLoader.drawClipImage(graphics, 24, 0, 12, 12, enemies[drawList[i][1]].x + 6,
                                enemies[drawList[i][1]].y - enemies[drawList[i][1]].height - 6, statusIcons);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called by MissionManager.tick in phase 3. No effect of this kind is in the project, so it
     * does nothing.
     */
    public static final void updateEffect() {
    }
}
