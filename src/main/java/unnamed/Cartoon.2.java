package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays scripted cutscenes ("demos"). A demo id selects a row in dataTable, codeTable and
 * actorPositions. Each 3-short dataTable entry opens one action list. Each list advances through
 * actionScripts one step per call.
 */
public final class Cartoon implements GameConstants {
    private static final short[][] actorPositions;
    private static short[][][] actionScripts;
    private static final short[][] dataTable;
    private static final short[][] codeTable;
    /**
     * One entry per demo id, 0–46; compared against -1 and 1 by judgeCartoon and preloadResources.
     */
    public static byte[] byteTable = new byte[47];

    private static boolean[] actorDone;
    public static int bankIndex;
    /**
     * Current step of each action list, indexed by bank; rebuilt by initDemo.
     */
    public static int[] actionSteps;
    /**
     * Calls waited so far on the current step of each action list; reset to 0 when the step
     * advances.
     */
    public static int[] offsetsB;
    public static int actionListCount;

    private static int animState;
    private static int camX, camY, effectX;
    public static boolean moving;
    public static EffectSpawner[] actors;

    public static int demoProgress;
    private static short[][] judgeRules;

    private static int effectY;
    private static int effectType;
    private static int cursorG, cursorH;

    private static void changeActorAction(int id, int act, int bank) {
        int bug = 0;
        try {
            int len1 = 0;
            int len2 = 0;
            bug = 1;
            // One call runs at most one step. actionSteps[bank] is the list's current step and
            // offsetsB[bank] counts waited calls. Most opcodes need the actor found by
            // findActorIndex2. When that returns -1, the step is neither advanced nor reset and is
            // retried on the next call.
            short opc = actionScripts[act][actionSteps[bank]][0];
            switch (opc) {
                case 0: // hide/show
                case 1: {
                    bug = 1;
                    short dir = actionScripts[act][actionSteps[bank]][1];
                    short camX2 = actionScripts[act][actionSteps[bank]][2];
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        if (opc == 0) {
                            // The effect (type 8, at x+2, y+20) spawns only when visibility
                            // actually flips, not on every call during the wait.
                            if (!World.sprites[id2].hidden) {
                                actors[bank].spawn(
                                        World.sprites[id2].x + 2,
                                        World.sprites[id2].y + 20, 8);
                            }
                            World.sprites[id2].hidden = true;
                        } else {
                            if (World.sprites[id2].hidden) {
                                actors[bank].spawn(
                                        World.sprites[id2].x + 2,
                                        World.sprites[id2].y + 20, 8);
                            }
                            World.sprites[id2].hidden = false;
                        }
                        World.sprites[id2].speechId = -1;
                        World.sprites[id2].visible = 1;
                        World.sprites[id2].prevDirection = dir;
                        World.sprites[id2].setDirection(dir);
                        // Wait rule shared by several opcodes: while wait > offsetsB the counter
                        // grows, otherwise the step advances and the counter resets to 0. A step
                        // therefore lasts wait + 1 calls. For example, wait 3 counts 0→1→2→3 and
                        // advances on the fourth call.
                        if (camX2 > offsetsB[bank]) {
                            offsetsB[bank]++;
                        } else {
                            actionSteps[bank]++;
                            offsetsB[bank] = 0;
                        }
                    }
                    return;
                }
                case 2: {
                    bug = 3;
                    short cameraDir = actionScripts[act][actionSteps[bank]][1];
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        World.sprites[id2].hidden = false;
                        World.sprites[id2].visible = 1;
                        actionSteps[bank]++;
                        World.changeCurrentDialog();
                        World.showMessage(cameraDir, 11);
                    }
                    return;
                }
                case 3: {
                    bug = 2;
                    int id2 = findActorIndex2(id);
                    short dir = actionScripts[act][actionSteps[bank]][1];
                    short offsetX = actionScripts[act][actionSteps[bank]][2];
                    short offsetY = actionScripts[act][actionSteps[bank]][3];
                    short targetPos = actionScripts[act][actionSteps[bank]][4];
                    short targetPos2 = actionScripts[act][actionSteps[bank]][5];
                    if (id2 != -1) {
                        // A sprite still in movePhase 1 is switched to state 3 before it steps.
                        if (World.sprites[id2].movePhase == 1) {
                            World.sprites[id2].setState((byte) 3);
                        }
                        World.sprites[id2].speechId = -1;
                        World.sprites[id2].prevDirection = dir;
                        World.sprites[id2].setDirection(dir);
                        World.sprites[id2].offsetX = offsetX;
                        World.sprites[id2].offsetY = offsetY;
                        World.sprites[id2].visible = 3;
                        World.sprites[id2].hidden = false;
                        // keep stepping until the target coordinate is reached
                        switch (dir) {
                            // The comparisons use > and <, so overshooting the target still ends
                            // the step. Direction 0 moves while y is above targetPos2, 1 while y
                            // is below it, 2 while x is above targetPos, 3 while x is below it.
                            // Any other direction never advances.
                            case 0:
                                if (World.sprites[id2].y > targetPos2) {
                                    World.sprites[id2].moveStep();
                                } else {
                                    actionSteps[bank]++;
                                }
                                break;
                            case 1:
                                if (World.sprites[id2].y < targetPos2) {
                                    World.sprites[id2].moveStep();
                                } else {
                                    actionSteps[bank]++;
                                }
                                break;
                            case 2:
                                if (World.sprites[id2].x > targetPos) {
                                    World.sprites[id2].moveStep();
                                } else {
                                    actionSteps[bank]++;
                                }
                                break;
                            case 3:
                                if (World.sprites[id2].x < targetPos) {
                                    World.sprites[id2].moveStep();
                                } else {
                                    actionSteps[bank]++;
                                }
                                break;
                        }
                    }
                    return;
                }
                case 4: {
                    short dir = actionScripts[act][actionSteps[bank]][1];
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        World.sprites[id2].frame = 0;
                        World.sprites[id2].hidden = false;
                        World.sprites[id2].visible = 1;
                        actionSteps[bank]++;
                        World.changeCurrentDialog();
                        World.showMessage(dir, 23);
                    }
                    return;
                }
                case 5: {
                    // Advances unconditionally; the shake runs on its own after this step ends.
                    actionSteps[bank]++;
                    TileMap.startShake(4, 4, 10, 0);
                    return;
                }
                case 6: {
                    short dialogId = actionScripts[act][actionSteps[bank]][1];
                    int actionId = findActorIndex2(id);
                    if (actionId != -1) {
                        actionSteps[bank]++;
                        World.changeCurrentDialog();
                        World.currentDialog = World.dialogScripts[dialogId];
                        System.out.println("cccccccccc ==============  ");
                        World.dialogLine = World.nextDialogLine();
                        World.setMode(14);
                    }
                    return;
                }
                case 7: {
                    int id2 = findActorIndex2(id);
                    short camX2 = actionScripts[act][actionSteps[bank]][1];
                    short targetPosX = actionScripts[act][actionSteps[bank]][2];
                    short targetPosY = actionScripts[act][actionSteps[bank]][3];
                    short wait = actionScripts[act][actionSteps[bank]][4];
                    if (id2 != -1) {
                        moving = true;
                        setCameraTarget(targetPosX, targetPosY, camX2);
                        // The wait starts as soon as either axis matches the target, and moving
                        // stays true until the wait ends.
                        if (camX == targetPosX || camY == targetPosY) {
                            if (wait > offsetsB[bank]) {
                                offsetsB[bank]++;
                            } else {
                                actionSteps[bank]++;
                                offsetsB[bank] = 0;
                                moving = false;
                            }
                        }
                    }
                    return;
                }
                case 8: {
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        World.sprites[id2].hidden = false;
                        World.sprites[id2].visible = 1;
                        World.sprites[id2].prevDirection = actionScripts[act][actionSteps[bank]][1];
                        World.sprites[id2].setDirection(actionScripts[act][actionSteps[bank]][1]);
                        // speechId is set only while it is -1, so it is taken once on the step's
                        // first call. It is cleared together with both timers when the wait ends.
                        if (World.sprites[id2].speechId == -1) {
                            World.sprites[id2].speechId = actionScripts[act][actionSteps[bank]][3];
                        }
                        if (actionScripts[act][actionSteps[bank]][2] > offsetsB[bank]) {
                            offsetsB[bank]++;
                        } else {
                            actionSteps[bank]++;
                            offsetsB[bank] = 0;
                            World.drawables[id2].timer = 0;
                            World.sprites[id2].speechId = -1;
                            World.sprites[id2].timer = 0;
                        }
                    }
                    return;
                }
                case 9: {
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        World.applyAction(1);
                        actionSteps[bank]++;
                        offsetsB[bank] = 0;
                    }
                    return;
                }
                case 10: {
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        World.applyAction(2);
                        actionSteps[bank]++;
                        offsetsB[bank] = 0;
                    }
                    return;
                }
                case 11: {
                    HintOverlay.showTitle(
                            actionScripts[act][actionSteps[bank]][1],
                            actionScripts[act][actionSteps[bank]][2], 2,
                            200, 50, 28, 115);
                    actionSteps[bank]++;
                    return;
                }
                case 12: {
                    short dir = actionScripts[act][actionSteps[bank]][1];
                    short wait = actionScripts[act][actionSteps[bank]][2];
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        World.sprites[id2].speechId = -1;
                        World.sprites[id2].visible = 7;
                        World.sprites[id2].prevDirection = dir;
                        World.sprites[id2].setDirection(dir);
                        if (wait > offsetsB[bank]) {
                            offsetsB[bank]++;
                        } else {
                            actionSteps[bank]++;
                            offsetsB[bank] = 0;
                        }
                    }
                    return;
                }
                case 14: {
                    short type = actionScripts[act][actionSteps[bank]][1];
                    short offX = actionScripts[act][actionSteps[bank]][2];
                    short offY = actionScripts[act][actionSteps[bank]][3];
                    // Needs no actor match. The effect is placed relative to sprite 0, not to the
                    // scripted actor.
                    actors[bank].spawn(
                            World.sprites[0].x + offX,
                            World.sprites[0].y + offY, type);
                    actionSteps[bank]++;
                    return;
                }
                case 15: {
                    // The effect fields are rewritten on every call of the wait. On completion
                    // effectType goes back to -1, which drawEffect treats as nothing to draw.
                    short wait = actionScripts[act][actionSteps[bank]][1];
                    effectType = actionScripts[act][actionSteps[bank]][4];
                    effectX = actionScripts[act][actionSteps[bank]][2];
                    effectY = actionScripts[act][actionSteps[bank]][3];
                    if (wait > offsetsB[bank]) {
                        offsetsB[bank]++;
                    } else {
                        actionSteps[bank]++;
                        offsetsB[bank] = 0;
                        effectType = -1;
                        effectY = 0;
                        effectX = 0;
                    }
                    return;
                }
                case 16: {
                    int id2 = findActorIndex2(id);
                    if (id2 != -1) {
                        actionSteps[bank]++;
                        World.setMode(18);
                    }
                    return;
                }
                // Opcodes with no case, including 13, return without advancing, so that list
                // repeats the same step on every call.
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println("changeActorAction er : " + ex + " bug :"
                    + bug + " actionIndex :" + act + " actionListId :"
                    + bank + " , len : " + actionSteps.length
                    + "   action_step" + actionSteps[bank]);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first sprite whose type matches, or -1 if none does.
     */
    private static int findActorIndex2(int type) {
        int bug = 0;
        for (int i = 0; i < World.sprites.length; i++) {
            if (World.sprites[i].type == type) {
                bug = i;
                return i;
            }
        }
        return -1;
    }

    public static final void startDemo(int id) {
        System.out.println("demoId:" + id);
        int bug = 0;
        try {
            World.syncPlayerToCursor();
            bug = 15;
            // The player position is read before collectDrawables so the cases that keep the
            // player in place can restore it afterwards.
            int px = World.sprites[0].x;
            int py = World.sprites[0].y;
            bug = 16;
            switch (id) {
                case 4:
                case 5:
                case 6:
                case 9:
                    World.collectDrawables(1);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    Hero.initFollowers();
                    break;
                case 7:
                    for (int i = 0; i < World.heroes.length; i++) {
                        World.heroes[i].setup(i);
                    }
                    World.collectDrawables(1);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    Hero.initFollowers();
                    break;
                case 8:
                    World.collectDrawables(1);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    Hero.initFollowers();
                    break;
                case 17:
                case 15:
                    World.collectDrawables(3);
                    World.sprites[0].x = 216;
                    World.sprites[0].y = 205;
                    World.sprites[1].x = 237;
                    World.sprites[1].y = 188;
                    World.sprites[2].x = 191;
                    World.sprites[2].y = 189;
                    break;
                case 21:
                    World.collectDrawables(2);
                    World.sprites[0].x = 190;
                    World.sprites[0].y = 145;
                    World.sprites[1].x = 190;
                    World.sprites[1].y = 300;
                    break;
                case 20:
                case 45:
                    World.collectDrawables(1);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    break;
                case 25:
                    World.collectDrawables(3);
                    World.sprites[0].x = 156;
                    World.sprites[0].y = 160;
                    World.sprites[1].x = 184;
                    World.sprites[1].y = 98;
                    World.sprites[2].x = 184;
                    World.sprites[2].y = 128;
                    break;
                case 0:
                    World.collectDrawables(5);
                    bug = 17;
                    World.sprites[0].x = 36;
                    World.sprites[0].y = 102;
                    bug = 18;
                    Hero.initFollowers();
                    break;
                case 1:
                    World.collectDrawables(5);
                    World.sprites[0].x = 159;
                    World.sprites[0].y = 196;
                    break;
                case 2:
                    World.collectDrawables(6);
                    World.sprites[0].x = 235;
                    World.sprites[0].y = 134;
                    break;
                case 3:
                    World.collectDrawables(5);
                    World.sprites[0].x = 159;
                    World.sprites[0].y = 196;
                    break;
                case 14:
                    World.collectDrawables(3);
                    World.sprites[0].x = 496;
                    World.sprites[0].y = 448;
                    World.sprites[1].x = 511;
                    World.sprites[1].y = 433;
                    World.sprites[2].x = 471;
                    World.sprites[2].y = 434;
                    break;
                case 10:
                    World.collectDrawables(2);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    World.sprites[1].x = 496;
                    World.sprites[1].y = 530;
                    break;
                case 11:
                    World.collectDrawables(2);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    World.sprites[1].x = 161;
                    World.sprites[1].y = 287;
                    break;
                case 16:
                    World.collectDrawables(3);
                    World.sprites[0].x = 152;
                    World.sprites[0].y = 127;
                    World.sprites[1].x = 167;
                    World.sprites[1].y = 360;
                    World.sprites[2].x = 135;
                    World.sprites[2].y = 360;
                    break;
                case 12:
                    World.collectDrawables(3);
                    World.sprites[0].x = 242;
                    World.sprites[0].y = 216;
                    World.sprites[1].x = 261;
                    World.sprites[1].y = 201;
                    World.sprites[2].x = 224;
                    World.sprites[2].y = 360;
                    break;
                case 13:
                    World.collectDrawables(3);
                    World.sprites[0].x = 242;
                    World.sprites[0].y = 216;
                    World.sprites[1].x = 261;
                    World.sprites[1].y = 201;
                    World.sprites[2].x = 224;
                    World.sprites[2].y = 190;
                    break;
                case 22:
                    World.collectDrawables(3);
                    World.sprites[0].x = 152;
                    World.sprites[0].y = 555;
                    World.sprites[1].x = 185;
                    World.sprites[1].y = 554;
                    World.sprites[2].x = 160;
                    World.sprites[2].y = 449;
                    break;
                case 18:
                    World.collectDrawables(1);
                    World.sprites[0].x = 168;
                    World.sprites[0].y = 293;
                    break;
                case 19:
                    World.collectDrawables(3);
                    World.sprites[0].x = 168;
                    World.sprites[0].y = 142;
                    World.sprites[1].x = 200;
                    World.sprites[1].y = 142;
                    World.sprites[2].x = 137;
                    World.sprites[2].y = 142;
                    break;
                case 23:
                    World.collectDrawables(3);
                    World.sprites[0].x = 77;
                    World.sprites[0].y = 421;
                    World.sprites[1].x = 57;
                    World.sprites[1].y = 438;
                    World.sprites[2].x = 57;
                    World.sprites[2].y = 399;
                    break;
                case 43:
                    World.collectDrawables(3);
                    World.sprites[0].x = 83;
                    World.sprites[0].y = 115;
                    World.sprites[1].x = 228;
                    World.sprites[1].y = 380;
                    World.sprites[2].x = 228;
                    World.sprites[2].y = 380;
                    break;
                case 41:
                    World.collectDrawables(3);
                    World.sprites[0].x = 210;
                    World.sprites[0].y = 172;
                    World.sprites[1].x = 191;
                    World.sprites[1].y = 172;
                    World.sprites[2].x = 230;
                    World.sprites[2].y = 172;
                    break;
                case 44:
                    World.collectDrawables(1);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    break;
                case 46:
                    World.drawables[2].setActive(false);
                    World.collectDrawables(3);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    Hero.initFollowers();
                    break;
                default:
                    World.collectDrawables(3);
                    World.sprites[0].x = px;
                    World.sprites[0].y = py;
                    Hero.initFollowers();
                    break;
            }
            // Marks this demo as played. judgeCartoon starts only demos whose entry is -1, and
            // uses 1 as the "already played" prerequisite. id must be within 0–46.
            byteTable[id] = 1;
            bug = 1;
            initDemo(id);
            bug = 2;
            spawnDemoObjects();
            bug = 3;
            if (isAtStart(id)) { // Đã đến vị trí bắt đầu
                bug = 4;
                animState = 1;
                for (int i = 0; i < World.actorCount; i++) {
                    // Each actor takes 4 shorts of actorPositions: direction, x, y, and one unused
                    // here. For example, actor 2 reads indices 8, 9 and 10. Direction comes from
                    // bankIndex and x, y from id; they are equal because initDemo(id) just set
                    // bankIndex. linkId is field 2 of the actor's 3-short dataTable entry.
                    World.sprites[i].direction = World.sprites[i].prevDirection = actorPositions[bankIndex][0 + 4 * i];
                    World.sprites[i].frame = 0;
                    Sprite sprite3 = World.sprites[i];
                    World.sprites[i].visible = 1;
                    sprite3.movePhase = 1;
                    World.sprites[i].x = actorPositions[id][1 + 4 * i];
                    World.sprites[i].y = actorPositions[id][2 + 4 * i];
                    World.sprites[i].linkId = dataTable[bankIndex][2 + 3 * i];
                }
            } else {
                animState = 0;
            }
        } catch (Exception ex) {
            System.out.println("start cartoon er : " + ex + " bug : " + bug);
            ex.printStackTrace();
        }
        // Set outside the try, so cartoon mode is entered even when setup throws. In mode 10
        // judgeCartoon does nothing, so no other demo can trigger meanwhile.
        World.mode = 10;
    }

    /**
     * True only when sprite 0 stands exactly on the demo's first actor position.
     */
    private static boolean isAtStart(int demo) {
        if (World.sprites[0].x == actorPositions[demo][1]
                && World.sprites[0].y == actorPositions[demo][2]) {
            return true;
        }
        return false;
    }

    public static final void initDemo(int bankNum) {
        offsetsB = null;
        actorDone = null;
        actionSteps = null;
        bankIndex = bankNum;
        actorDone = new boolean[World.actorCount];
        // One action list per 3-short entry; a 12-short row gives 4 lists. Steps and wait counters
        // start at 0 for each list.
        actionListCount = dataTable[bankNum].length / 3;
        actionSteps = new int[actionListCount];
        offsetsB = new int[actionListCount];
        for (int i = 0; i < actorDone.length; i++) {
            actorDone[i] = false;
        }
    }

    public static final void drawActors(Graphics g) {
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                if (actors[i].active) {
                    // The full 240×320 clip is set again before each effect. Each effect is drawn
                    // first and then updated, so the update shows on the next frame.
                    g.setClip(0, 0, 240, 320);
                    actors[i].draw(g);
                    actors[i].update();
                }
            }
        }
    }

    /**
     * Loads a drawable for every kind-1 entry of the current bank. Must run after initDemo, which
     * sets bankIndex and actionListCount.
     */
    public static final void spawnDemoObjects() {
        int skipped = 0;
        short[] entry = null;
        for (int i = 0; i < actionListCount; i++) {
            entry = new short[3];
            for (int j = 0; j < 3; j++) {
                entry[j] = dataTable[bankIndex][j + i * 3];
            }
            if (entry[0] == 0) {
                skipped++;
            }
            if (entry[0] == 1) {
                short[] codes = new short[3];
                for (int k = 0; k < 3; k++) {
                    // codeTable rows hold triples only for entries that are not kind 0. The index
                    // subtracts the kind-0 entries seen so far. With kinds [1, 0, 1], entry 0
                    // reads codes 0–2 and entry 2 reads codes 3–5 (i = 2, skipped = 1).
                    codes[k] = codeTable[bankIndex][k + ((i - skipped) * 3)];
                }
                int drawableIndex;
                // With no free drawable the entry is not loaded, but its codeTable triple is still
                // counted as used.
                if ((drawableIndex = World.findFreeDrawable(0)) != -1) {
                    World.drawables[drawableIndex].load(entry, codes);
                }
            }
        }
    }

    /**
     * Deactivates every drawable whose linkId matches field 2 of a kind-1 entry. It then clears
     * all active effects and resets the demo timer and step.
     */
    public static final void stopDemo() {
        short[] entry = null;
        for (int i = 0; i < actionListCount; i++) {
            entry = new short[3];
            for (int j = 0; j < 3; j++) {
                entry[j] = dataTable[bankIndex][j + i * 3];
            }
            if (entry[0] == 1) {
                if (World.drawables == null) {
                    return;
                }
                for (int j = 0; j < World.drawables.length; j++) {
                    // Several drawables may share a linkId, and all of them are switched off.
                    if (World.drawables[j].linkId == entry[2]) {
                        World.drawables[j].setActive(false);
                    }
                }
            }
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].active) {
                actors[i].setActive(false);
            }
        }
        World.demoTimer = 0;
        World.demoStep = 0;
        System.gc();
    }

    public static final void preloadResources(short[] bankIndices) {
        // The loop starts at 1, so bankIndices[0] is never loaded. Only banks whose byteTable
        // entry is still -1 are preloaded.
        for (int i = 1; i < bankIndices.length; i++) {
            if (byteTable[bankIndices[i]] == -1) {
                int len = dataTable[bankIndices[i]].length / 3;
                for (int j = 0; j < len; j++) {
                    // For kind-1 entries field 1 is the image set to load.
                    if (dataTable[bankIndices[i]][0 + j * 3] == 1) {
                        GameLoader.loadImageSet(dataTable[bankIndices[i]][1 + j
                                * 3]);
                    }
                }
            }
        }
    }

    public static final void setDemoProgress(int val) {
        demoProgress = val;
    }

    public static final void judgeCartoon() {
        // Never triggers during cartoon mode 10 or mode 11, in World.state 5 or 7, or while a
        // popup is active.
        if (World.mode == 10 || World.mode == 11 || World.state == 5 || World.state == 7
                || World.popup.active) {
            return;
        }
        int bug = 0;
        try {
            // Only the rule at demoProgress is checked, and it is not advanced here. Once
            // demoProgress reaches the end of judgeRules, nothing more triggers.
            if (demoProgress >= judgeRules.length) {
                return;
            }
            bug = 1;
            // Rule layout: [0] scene, [1] demo id, [2] trigger type, then parameters from [3] on.
            short demoIndex = judgeRules[demoProgress][1];
            bug = 2;
            if (byteTable[demoIndex] != -1) {
                return;
            }
            short requiredScene = judgeRules[demoProgress][0];
            bug = 3;
            if (TileMap.sceneId != requiredScene) {
                return;
            }
            short type = judgeRules[demoProgress][2];
            bug = 4;
            int[] rect;
            // Trigger types: 0 means the player is inside rect [3..6]. 1 means demo [3] has been
            // played. 2 means both demo [7] played and the player inside the rect. 3 means mission
            // [3] is in state 2. -1 triggers at once. Any other type never triggers.
            switch (type) {
                case 0:
                    rect = new int[]{
                            judgeRules[demoProgress][3],
                            judgeRules[demoProgress][4],
                            judgeRules[demoProgress][5],
                            judgeRules[demoProgress][6]};
                    if (World.sprites[0].intersects(rect)) {
                        startDemo(demoIndex);
                    }
                    return;
                case 1:
                    bug = 4;
                    short stopId = judgeRules[demoProgress][3];
                    bug = 5;
                    if (byteTable[stopId] == 1) {
                        bug = 6;
                        startDemo(demoIndex);
                    }
                    return;
                case 2:
                    rect = new int[]{
                            judgeRules[demoProgress][3],
                            judgeRules[demoProgress][4],
                            judgeRules[demoProgress][5],
                            judgeRules[demoProgress][6]};
                    if (byteTable[judgeRules[demoProgress][7]] == 1) {
                        if (World.sprites[0].intersects(rect)) {
                            startDemo(demoIndex);
                        }
                    }
                    return;
                case 3:
                    if (Missions.missionStates[judgeRules[demoProgress][3]] == 2) {
                        startDemo(demoIndex);
                    }
                    return;
                case -1:
                    startDemo(demoIndex);
                    break;
            }
        } catch (Exception ex) {
            System.out.println(" judgeCartoon er : " + ex + " bug : " + bug
                    + "  demo_progress : " + demoProgress);
            ex.printStackTrace();
        }
    }

    public static final void drawEffect(Graphics g) {
        if (World.mode == 10) {
            if (effectType != -1) {
                Image img = ImageLoader.getImage(5211);
                GameLoader.tick++;
                int fx = effectX;
                int fy = effectY;
                // When nextTick(10) returns 5 or more, the effect is drawn 2 pixels lower.
                if (GameLoader.nextTick(10) >= 5)
                    fy += 2;
                g.setClip(0, 0, 240, 320);
                switch (effectType) {
                    case 0: {
                        // Image 5211 is a strip of 6 equal frames, each frame width / 6. A
                        // 240-wide strip gives 40-pixel frames, so frame 2 starts at x = 80. Type
                        // 0 cycles frames 0→1→2, moving on only when tick is even, so every other
                        // call.
                        if (cursorG == 0) {
                            Actor.drawFrame(g, img, 6, 0, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                cursorG = 1;
                        } else if (cursorG == 1) {
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 1, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                cursorG = 2;
                        } else if (cursorG == 2) {
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 2, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                cursorG = 0;
                        }
                        break;
                    }
                    // Type 3 alternates frames 3 and 4 with the same even-tick rule. It shares
                    // cursorG with type 0.
                    case 3: {
                        if (cursorG == 0) {
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 3, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                cursorG = 1;
                        } else if (cursorG == 1) {
                            if (GameLoader.tick % 2 == 0)
                                cursorG = 0;
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 4, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                        }
                        break;
                    }
                    default: {
                        // Other types show the single frame numbered effectType.
                        Actor.drawFrame(g, img, 6, img.getWidth() / 6 * effectType, 0,
                                TileMap.toScreenX(fx),
                                TileMap.toScreenY(fy));
                    }
                }
            }
        }
    }
}
