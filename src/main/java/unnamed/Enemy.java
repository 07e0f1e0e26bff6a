/*
 * Runs one enemy in a turn-based fight. initialize copies a stat record, and updateState is the
 * per-tick entry point: it runs the handler for the current movePhase and then calls advanceStep
 * to move the animation frame. The static tables, indexed by type, hold the frame sequences;
 * mapStatus turns a state into a table row, and getMaxStep gives that row's last frame. State 0
 * picks a random live hero and an attack kind. States 2, 9 and 11 play attacks that set the hero's
 * reaction state or spawn SpriteEffect instances, state 3 takes damage from the acting hero, and
 * state 8 pays out rewards and deactivates. attackerIndex, attackType and effectsDone are static,
 * so all enemies share them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Unit {
    // 攻击动画参数表
    public static short[][] paramTable = null;
    // 攻击帧数组
    public static short[][][] frameTable = null;
    // 攻击状态表
    public static byte[][][] stateTable = null;
    // 攻击图片索引
    public static short[][] imageIds = null;

    /**
     * When set, state 8 doubles the whole accumulated GameLoader.expGained, not only this enemy's
     * share.
     */
    public boolean isCri;
    /**
     * Static and shared by every enemy: attackType is written by rollAttackType and read straight
     * after by selectTarget, so only the latest roll counts.
     */
    public static int attackerIndex, attackType;
    /**
     * Shared by all enemies: advanceStep clears it while any GameCanvas.effects entry is still
     * active, and sets it again once the attack state ends.
     */
    public static boolean effectsDone = true;

    /* Gold added to GameLoader.goldGained when this enemy dies */
    public int gold;
    /* Fight slot of this enemy, passed to GameCanvas.getAttackOffset */
    public int lane;
    /* Set only by initialize */
    public boolean flipped, ready;
    /* Row used by state 14; step state 3 lasts a single damage tick */
    public int stepState;
    /* Enemies defeated in this fight; reset by initialize */
    public static int defeatedCount;
    /* Ticks in the current state */
    public int tickCount;
    /* Own index, set when a group effect hits this enemy (SpriteEffect.hitAllEnemies) */
    public int ownIndex;
    /* Released to 0 when the effect aimed at this enemy ends */
    public int hitEffect;

    /**
     * Copies the 12-entry stat record (type, level, health, attack, defense, speed, three skill
     * values, size, gold) in that order, so record needs at least 12 entries. The
     * spawn point also becomes the home position.
     */
    public final void initialize(short[] record, int slot, int stopIdx, int posx, int posy) {
        type = record[0];
        level = record[1];
        maxHealth = health = record[2];
        attackPower = record[3];
        defense = record[4];
        gaugeSpeed = record[5];
        dodge = record[6];
        crit = record[7];
        hit = record[8];
        width = record[9];
        height = record[10];
        gold = record[11];
        stopIndex = stopIdx;
        lane = slot;
        x = posx;
        startX = posx;
        y = posy;
        startY = posy;
        direction = 0;
        prevDirection = 0;
        setActive(true);
        flipped = false;
        poisoned = false;
        ready = false;
        waitTimer = 0;
        movePhase = 0;
        nextPhase = 0;
        frame = 0;
        defeatedCount = 0;
        gaugeIcon = 3;
    }

    // 概率方式
    private void rollHit() {
        // Rolling only on frame 1 gives one roll per attack animation, not one per tick. The
        // enemy's crit and hit and the target hero's dodge go to checkRange, and advanceFrame
        // reads missed right after this call.
        if (frame == 1) {
            lastRoll = GameLoader.randomInt(1, 100);
            checkRange(lastRoll, crit, GameCanvas.heroes[heroIndex].dodge, hit);
        }
    }

    /**
     * Per-tick handler for state 2 (attackType 2), called from updateState before advanceStep
     * moves the frame.
     */
    public final void advanceFrame(int idx) {
        attackerIndex = idx;
        rollHit();
        // A negative table entry for the current frame marks the moment the target reacts. If
        // missed is set, the target is marked dodged and sent to state 6; otherwise it is
        // not and is sent to state 3.
        if (stateTable[type][mapStatus(movePhase)][frame] < 0) {
            if (missed) {
                GameCanvas.heroes[heroIndex].dodged = true;
                GameCanvas.heroes[heroIndex].setState((byte) 6);
            } else {
                GameCanvas.heroes[heroIndex].dodged = false;
                GameCanvas.heroes[heroIndex].setState((byte) 3);
            }
        }
        // On the last frame the enemy jumps back to its spawn point; advanceStep then leaves the
        // state through nextPhase.
        if (frame == getMaxStep()) {
            setPosition(startX, startY);
            waitTimer = 0;
        }
    }

    /**
     * Handler for state 11. Every case acts only on the frame before the last. Types 12, 3 and 2
     * spawn a single effect, passing -1 as the hero index. Types 11 and 1 spawn one effect for
     * each active, living hero, passing that hero's index. Other types spawn nothing.
     */
    public final void fireEffect(int idx) {
        attackerIndex = idx;
        rollHit();
        switch (type) {
            case 12:
                // Effects spawn one frame before the last step, and only while effectsDone is set.
                // advanceStep clears effectsDone while hit effects are still playing, so effects are
                // not spawned twice.
                if (frame == getMaxStep() - 1 && effectsDone) {
                    SpriteEffect.spawn(x - 30, GameCanvas.heroes[heroIndex].y, 5, 1, -1, 0, 0, -1, 22);
                }
                break;

            case 11:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(x - 30, GameCanvas.heroes[i].y, 5, 1, -1, 0, 0, i, 21);
                        }
                    }
                }
                break;

            case 1:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(GameCanvas.heroes[i].x, GameCanvas.heroes[i].y, 10, 0, -1, 0, 0, i, 19);
                        }
                    }
                }
                break;

            case 2:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    // Type 2 uses fixed screen coordinates that do not depend on any hero.
                    SpriteEffect.spawn(210, 30, 1, 1, -1, 0, 0, -1, 20);
                }
                break;

            case 3:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    SpriteEffect.spawn(GameCanvas.heroes[heroIndex].x, GameCanvas.heroes[heroIndex].y, 10, 0, -1, 0, 0, -1, 18);
                }
                break;
        }
    }

    /**
     * Handler for state 9. Each listed type spawns one effect for each active, living hero on the
     * frame before the last, passing the hero index. Only the spawn position and the third and
     * last arguments differ between types.
     */
    public final void fireSecondary(int idx) {
        // Unlike advanceFrame and fireEffect, this path does not roll lastRoll.
        attackerIndex = idx;
        switch (type) {
            case 12:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(GameCanvas.heroes[i].x, GameCanvas.heroes[i].y, 10, 0, -1, 0, 0, i, 19);
                        }
                    }
                }
                break;

            case 11:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(GameCanvas.heroes[i].x, GameCanvas.heroes[i].y, 10, 0, -1, 0, 0, i, 19);
                        }
                    }
                }
                break;

            case 1:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(GameCanvas.heroes[i].x, GameCanvas.heroes[i].y, 9, 0, -1, 0, 0, i, 19);
                        }
                    }
                }
                break;

            case 3:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(GameCanvas.heroes[i].x, GameCanvas.heroes[i].y, 9, 0, -1, 0, 0, i, 19);
                        }
                    }
                }
                break;

            case 2:
                if (frame == getMaxStep() - 1 && effectsDone) {
                    for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                        if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                            SpriteEffect.spawn(x - 30, GameCanvas.heroes[i].y, 5, 1, -1, 0, 0, i, 21);
                        }
                    }
                }
                break;
        }
    }

    // 挑选目标
    public final void selectTarget() {
        // Targets are picked only in step states 0, 1, 5, 6 and 7, once the gauge is full and no
        // command is awaited.
        switch (stepState) {
            case 5:
            case 6:
            case 7:
            case 0:
            case 1:
                // heroIndex is chosen only among heroes that are active and not dead, so the
                // active check below holds for any index pickRandomTarget returns.
                if (!GameCanvas.awaitingCommand && advance(234)) { // 随机选择目标
                    heroIndex = pickRandomTarget();
                    if (GameCanvas.heroes[heroIndex].active) {
                        // The cursor target is shifted vertically by an offset that depends on
                        // this enemy's type and fight slot.
                        moveCursor(GameCanvas.heroes[heroIndex].x, GameCanvas.heroes[heroIndex].y + GameCanvas.getAttackOffset(type, lane));
                        rollAttackType();
                        // Attack 2 places the enemy at getAttackX on the hero's row and enters
                        // state 2, whose handler is advanceFrame.
                        if (attackType == 2) {
                            x = getAttackX();
                            y = GameCanvas.heroes[heroIndex].y;
                            setState((byte) 2);
                        } else if (attackType == 11) {
                            switch (type) {
                                case 1:
                                case 2:
                                case 3:
                                case 12:
                                    x = GameCanvas.heroes[heroIndex].x + 115;
                                    y = GameCanvas.heroes[heroIndex].y;
                                    setState((byte) 11);
                                    break;
                                case 11:
                                    x = 150;
                                    y = 197;
                                    setState((byte) 11);
                                    break;
                            }
                        } else if (attackType == 9) {
                            switch (type) {
                                case 2:
                                case 1:
                                case 3:
                                case 11:
                                case 12:
                                    x = 150;
                                    y = 197;
                                    setState((byte) 9);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shakes the sprite: +5 px on frame 0 and -5 px on frame 2, so once frame 2 has run the net
     * offset is zero.
     */
    private void stepX() {
        if (frame == 0) {
            x += 5;
        } else if (frame == 2) {
            x -= 5;
        }
    }

    /**
     * Handler for state 3, the enemy taking a hit. The spark appears on frame 0, and damage is
     * applied once, on the last frame.
     */
    public final void applyDamage() {
        stepX();
        if (frame == 0) {
            // Only the first free extraEffects slot is used. If none is free, no spark is shown.
            for (int i = 0; i < GameCanvas.extraEffects.length; ++i) {
                if (!GameCanvas.extraEffects[i].active) {
                    GameCanvas.extraEffects[i].placeAt(x, y - 5);
                    break;
                }
            }
        }
        if (frame == getMaxStep()) {
            // att stays 0 for attack kinds or phases that have no case. Example: defense 20 and
            // hero attack 50 give 80*50/100+1 = 41; phase 1 doubles that to 82. On a critical, the
            // base is 50*3/2 = 75 instead, doubled to 150.
            int att = 0;
            // Skill attacks multiply the defense-reduced base by an amount set by the acting hero
            // and GameLoader.skillIndex. Case 2 never looks at critical. Example: base 41 gives
            // 41*5/2 = 102 after integer division.
            if (Unit.actionType == 11) {
                if (BattleHero.heroId == 0) {
                    switch (GameLoader.skillIndex) {
                        case 1:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            if (Unit.critical) {
                                att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2;
                            }
                            att *= 2;
                            break;

                        case 2:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            att = att * 5 / 2;
                            break;

                        case 4:
                        case 5:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            if (Unit.critical) {
                                att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2;
                            }
                            att *= 3;
                            break;
                    }
                } else if (BattleHero.heroId == 1) {
                    switch (GameLoader.skillIndex) {
                        case 1:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            if (Unit.critical) {
                                att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2;
                            }
                            att *= 2;
                            break;

                        case 2:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            att = att * 5 / 2;
                            break;

                        case 5:
                        case 3:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            if (Unit.critical) {
                                att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2;
                            }
                            att *= 3;
                            break;
                    }
                } else {
                    switch (GameLoader.skillIndex) {
                        case 1:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            if (Unit.critical) {
                                att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2;
                            }
                            att *= 2;
                            break;

                        case 2:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            att = att * 5 / 2;
                            break;

                        case 4:
                            att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                            if (Unit.critical) {
                                att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2;
                            }
                            att *= 3;
                            break;
                    }
                }

            } else if (Unit.actionType == 9) {
                if (BattleHero.heroId == 0) {
                    att = GameCanvas.heroes[BattleHero.heroId].attackPower * 6;
                } else {
                    att = GameCanvas.heroes[BattleHero.heroId].attackPower * 5;
                }
            } else if (Unit.actionType == 2 || Unit.actionType == 10) {
                // A critical normal attack adds 5 to the 3/2 base. Example: attack 50 gives
                // 50*3/2+5 = 80.
                att = (100 - defense) * GameCanvas.heroes[BattleHero.heroId].attackPower / 100 + 1;
                if (Unit.critical) {
                    att = GameCanvas.heroes[BattleHero.heroId].attackPower * 3 / 2 + 5;
                }
            }

            // Adds a random change of up to ±10%, truncated toward zero. Example: 41 gets a change
            // from randomInt(-4, 4), and an att of 0 stays 0.
            att += GameLoader.randomInt(-att * 10 / 100, att * 10 / 100);
            // The buffed doubling comes after the random change, so the spread is doubled too.
            if (GameCanvas.heroes[BattleHero.heroId].buffed) { // 暴击伤害加倍
                att <<= 1;
            }

            // Halving comes last of all. Example: 82 becomes 41, and an odd 41 becomes 20.
            switch (GameCanvas.difficulty) // 难度为2时伤害减半
            {
                case 2:
                    att >>= 1;
                    break;
            }

            // health may drop below zero; the death check below only tests health <= 0.
            health -= att;
            if (critical) {
                // The fourth argument is 1 for a critical and 0 otherwise, which picks the number
                // effect's style.
                GameCanvas.showNumberEffect(x - (width >> 1), y - 45, att, 1, 0);
            } else {
                GameCanvas.showNumberEffect(x - (width >> 1), y - 45, att, 0, 0);
            }
        }
        // The death check runs on the same final frame, straight after the damage, so a killing
        // blow moves the enemy to state 8 at once.
        if (frame == getMaxStep()) { // 死亡
            if (health <= 0) {
                // Paused play passes ownIndex; otherwise currentIndex is passed.
                if (GameLoader.groupTarget) {
                    GameLoader.shiftSlots(ownIndex);
                } else {
                    GameLoader.shiftSlots(currentIndex);
                }
                // State 8's handler in updateState pays out experience and gold and then
                // deactivates the enemy.
                setState((byte) 8);
            }
            // For a type 12 enemy this runs on every final damage frame, whether or not it died;
            // it uses up triggerKey 59 by setting it to -1 and raises GameCanvas.triggered.
            if (GameCanvas.triggerKey == 59 && type == 12) {
                GameCanvas.triggerKey = -1;
                GameCanvas.triggered = true;
            }
            // Runs on every damage tick that leaves a type 11 enemy at or below 4000 health,
            // including the tick that kills it.
            if (type == 11 && health <= 4000) {
                GameCanvas.queueFinalDialog();
            }
        }
    }

    /**
     * Uses stopIndex, not type. A result of 2 allows attacks 9 and 11 in rollAttackType. Once
     * dead, stopIndex is -1, which gives 0.
     */
    private int getCategory() {
        switch (stopIndex) {
            case 1:
            case 2:
            case 3:
            case 12:
            case 11:
                return 2;

            default:
                return 0;
        }
    }

    // 随机选择攻击敌人
    public static final int pickRandomTarget() {
        // Builds the shared candidateList from scratch on each call. Callers need at least one
        // active, living hero, because the list must have an element to return.
        int i = 0;
        Unit.candidateList.removeAllElements();
        for (i = 0; i < GameCanvas.heroes.length; ++i) {
            if (GameCanvas.heroes[i].active && !GameCanvas.heroes[i].isDead()) {
                Unit.candidateList.addElement(new Integer(i));
            }
        }
        i = GameLoader.randomInt(0, Unit.candidateList.size() - 1);
        return ((Integer) Unit.candidateList.elementAt(i)).intValue();
    }

    // 攻击状态
    public final void setState(byte newState) {
        // State entry resets the animation. Setting state 0 calls selectTarget, which may call
        // setState again with 2, 9 or 11 before this call returns.
        movePhase = newState;
        direction = prevDirection;
        // State 7 chains into state 11 when it ends. Every other state returns to 0 through
        // advanceStep.
        if (movePhase == 7) {
            nextPhase = 11;
        } else {
            nextPhase = 0;
        }
        frame = 0;
        tickCount = 0;
        offsetY = 0;
        switch (movePhase) {
            case 0:
                dodged = false;
                selectTarget();
                break;

            case 2:
                break;

            // A dodge moves the enemy 40 px right and shows the dodge marker. updateState sends it
            // home on the state's last frame.
            case 6:
                setPosition(x + 40, y);
                dodged = true;
                break;
        }
    }

    public final void rollAttackType() {
        // A poisoned unit, or one with category 0, always uses attack 2.
        if (getCategory() == 0 || poisoned) {
            attackType = 2;
        } else {
            // randomInt(0, 4) picks the kind: 4 gives attack 9, 3 gives attack 11, and 0 to 2 give
            // attack 2.
            switch (GameLoader.randomInt(0, 4)) {
                case 4:
                    attackType = 9;
                    break;

                case 3:
                    attackType = 11;
                    break;

                default:
                    attackType = 2;
                    break;
            }
        }
    }

    // 动画帧
    public final void advanceStep() {
        // Each state advances one frame per call. At the last frame it switches to visible,
        // which restarts at frame 0.
        switch (movePhase) {
            // Cases 7, 0 and default do the same thing and are kept as separate labels only. They
            // go into nextPhase one tick after the frame reaches getMaxStep.
            case 7:
                if (frame < getMaxStep()) {
                    ++frame;
                } else {
                    setState(nextPhase);
                }
                return;

            case 0:
                if (frame < getMaxStep()) {
                    ++frame;
                } else {
                    setState(nextPhase);
                }
                return;

            case 11:
            case 10:
            case 9:
                if (frame < getMaxStep()) {
                    ++frame;
                } else {
                    // 仍有命中特效在播放时等待
                    for (int i = 0; i < GameCanvas.effects.length; ++i) {
                        if (GameCanvas.effects[i].active) {
                            effectsDone = false;
                            return;
                        }
                    }

                    // Home position, the waitTimer reset and clearing awaitingCommand must come
                    // before setState, because setState(0) calls selectTarget, which needs
                    // awaitingCommand to be false to pick a new target.
                    setPosition(startX, startY);
                    waitTimer = 0;
                    GameCanvas.awaitingCommand = false;
                    setState(nextPhase);
                    effectsDone = true;
                }
                return;

            default:
                if (frame < getMaxStep()) {
                    ++frame;
                } else {
                    setState(nextPhase);
                }
                return;
        }
    }

    public final int getFlipMode() {
        return 1;
    }

    /**
     * Example: a row of 5 frames gives 4, and frames run from 0 up to 4 before the state changes.
     */
    public final int getMaxStep() {
        // Index of the last frame, not the frame count. movePhase must be a state that mapStatus
        // maps to a valid row.
        return stateTable[type][mapStatus(movePhase)].length - 1;
    }

    /**
     * idx is a table row used directly, not a state passed through mapStatus; the current frame
     * picks the column.
     */
    public final short getFrameValue(int idx) {
        return stateTable[type][idx][frame];
    }

    public final short[] getFrameEntries(int idx) {
        return frameTable[type][idx];
    }

    /**
     * idx is a signed 1-based slot. Example: -3 or 3 gives slot 2 and reads
     * paramTable[type][8..11]. The i argument is overwritten, and each call returns a new array.
     */
    public final short[] getFrameSlots(int idx, int i) {
        idx = Math.abs(idx) - 1;
        short[] slots = new short[4];
        for (i = 0; i < slots.length; ++i) {
            slots[i] = paramTable[type][(idx << 2) + i];
        }
        return slots;
    }

    /**
     * Rows: states 0, 3, 6, 7, 8 and 16 give 0, 13 gives 1, 2 gives 2, 11 gives 3, 9 gives 4, and
     * 14 gives the current stepState. Any other state gives -1, which is not a valid row for the
     * tables.
     */
    public final int mapStatus(int newState) {
        switch (newState) {
            default:
                return -1;

            case 0:
            case 3:
            case 6:
            case 16:
            case 8:
            case 7:
                return 0;

            case 13:
                return 1;

            case 11:
                return 3;

            case 9:
                return 4;

            case 2:
                return 2;

            case 14:
                return stepState;
        }
    }

    public final Image getFrameImage(int target) {
        return ImageLoader.getImage(imageIds[type][target - 1]);
    }

    public final void draw(Graphics g) {
        super.paintWithShadow(g);
        // The dodge marker is drawn after the sprite, 60 px left of and 40 px above the enemy,
        // with the clip reset to the full 240×320 screen first.
        if (dodged) {
            g.setClip(0, 0, 240, 320);
            GameLoader.drawOutlineText(g, "闪", x - 60, y - 40, 20, 16711680, 13561798);
        }
    }

    /**
     * Each state's handler runs before advanceStep, so a handler sees the frame that is about to
     * be advanced.
     */
    public final void updateState(int idx) {
        switch (movePhase) {
            case 0:
                selectTarget();
                break;

            case 9:
                // The critical flag is set before effects spawn. applyDamage reads it later.
                Unit.critical = true;
                fireSecondary(idx);
                break;

            // State 10 has no handler; only advanceStep runs, moving the frame.
            case 10:
                break;

            case 11:
                fireEffect(idx);
                break;

            case 2:
                advanceFrame(idx);
                break;

            case 3:
                applyDamage();
                if (stepState == 3) {
                    stepState = 0;
                }
                break;

            case 6:
                if (frame == getMaxStep()) {
                    setPosition(startX, startY);
                }
                break;

            case 8:
                // Rewards are paid once, on frame 1: level × 6 experience (level 5 gives 30) and
                // this enemy's gold. A death effect appears only if a free slot is found.
                if (frame == 1) {
                    GameLoader.expGained += (level * 6);
                    if (isCri) {
                        GameLoader.expGained += GameLoader.expGained;
                    }
                    GameLoader.goldGained += gold;
                    int ei = -1;
                    if ((ei = GameCanvas.findFreeDeathEffect()) != -1) {
                        GameCanvas.deathEffects[ei].reset(x, y - 10, 8);
                    }
                }
                // On the last death frame the enemy is counted and deactivated, and its stopIndex
                // is set to -1.
                if (frame == getMaxStep()) {
                    ++defeatedCount;
                    setActive(false);
                    stopIndex = -1;
                }
                break;
        }
        advanceStep();
    }
}
