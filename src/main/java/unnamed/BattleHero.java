package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hero unit. movePhase is the state, and frames come from static tables shared by all heroes.
 * ResourceLoader.loadData(0) fills those tables, and they must be loaded before any frame or state
 * method runs.
 */
public final class BattleHero extends Unit {
    public int startLevel;
    public boolean learnedSkill;
    public int extraCounter, damage, skillCount;

    public BattleActionController animator = new BattleActionController(this);
    
    public static short[][] frameCoords;
    public static byte[][][] frameIndexes;
    public static short[][] frameImageIds;
    public static short[][][] frameOffsets;
    
    public static int heroId;

    /* Fight slot of this hero: activeHeroes[slot] is this hero's index */
    public int slot;
    
    /**
     * State 8 is the death state: setState keeps nextPhase at 8 and update runs onDeath.
     */
    public final boolean isDead() {
        if (movePhase == 8) {
            return  true;
        }
        return false;
    }
    
    public final void setBaseStats(int id) {
        switch (id) {
            case 0:
                level = 1;
                skillCount = 3;
                // Case 0 adds deltas to the values initStats sets, so the listed stats only come
                // out after initStats has run. For example, maxHealth is 9999 + (150 - 9999) = 150
                // and dodge is 10 + (20 - 10) = 20. The other cases assign absolute values.
                maxHealth += 150 - 9999;
                health = 150;
                maxMana += 100 - 9999;
                mana = 100;
                attackPower += 10 - 300;
                defense += 16 - 60;
                gaugeSpeed = 7;
                dodge += 20 - 10;
                crit += 2 - 8;
                hit += 20 - 12;
                stamina = 0;
                expCounter = 0;
                nextLevelExp = 120;
                break;
            case 1:
                attackPower = 15;
                mana = maxMana = 120;
                health = maxHealth = 250;
                level = 1;
                skillCount = 3;
                defense = 18;
                gaugeSpeed = 5;
                crit = 1;
                hit = 10;
                dodge = 10;
                stamina = 0;
                nextLevelExp = 110;
                expCounter = 0;
                break;
            case 2:
                level = 1;
                skillCount = 3;
                maxHealth = 300;
                health = 300;
                maxMana = 200;
                mana = 200;
                attackPower = 20;
                defense = 16;
                gaugeSpeed = 6;
                dodge = 10;
                crit = 1;
                hit = 10;
                stamina = 0;
                expCounter = 0;
                nextLevelExp = 100;
                break;
        }
    }
    
    /**
     * This is the base that setBaseStats(0) adjusts with deltas, so changing a value here also changes
     * the hero 0 result.
     */
    public final void initStats() {
        level = 99;
        
        skillCount = 6;
        maxHealth = 9999;
        health = 9999;
        maxMana = 9999;
        mana = 9999;
        attackPower = 300;
        defense = 60;
        gaugeSpeed = 7;
        dodge = 10;
        crit = 8;
        hit = 12;
        stamina = 0;
        expCounter = 0;
        nextLevelExp = 10000;
    }

    /**
     * Resets the state and animation fields for a fresh unit. gaugeIcon mirrors type.
     */
    public final void setType(int type) {
        this.type = type;
        gaugeIcon = type;
        setActive(true);
        poisoned = false;
        prevDirection = direction = 0;
        movePhase = 0;
        nextPhase = 0;
        width = 32;
        height = 54;
        frame = 0;
        waitTimer = 0;
        targetIndex = -1;
        moveTimer = 0;
    }
    
    /**
     * The start position is home: states 2, 6 and 10 return here. startLevel records the level at
     * placement.
     */
    public final void setStartPosition(int x, int y) {
        this.x = startX = x;
        this.y = startY = y;
        startLevel = level;
        learnedSkill = false;
        waitTimer = 0;
        targetIndex = -1;
    }

    /**
     * Called only from addExp, after level has been incremented. At levels 5, 9, 12 and 15
     * skillCount rises by one, up to 6, and learnedSkill is set.
     */
    private void levelUp() {
        switch (level) {
            case 9:
            case 12:
            case 15:
            case 5:
                if (skillCount < 6) {
                    learnedSkill = true;
                    ++skillCount;
                }
                break;
        }
        switch (type) {
            case 0:
                // The cost per level is 70 + (base - 70) * level, so it grows by 50, 40 or 30 each
                // level for types 0, 1 and 2. Type 0 at level 2 needs 240 - 70 = 170, and at level
                // 3 needs 220.
                nextLevelExp = 120 * level - (level - 1) * 70;
                maxHealth += 35;
                health = maxHealth;
                maxMana += 13;
                mana = maxMana;
                break;

            case 1:
                nextLevelExp = 110 * level - (level - 1) * 70;
                maxHealth += 40;
                health = maxHealth;
                maxMana += 10;
                mana = maxMana;
                break;

            case 2:
                nextLevelExp = 100 * level - (level - 1) * 70;
                maxHealth += 30;
                health = maxHealth;
                maxMana += 15;
                mana = maxMana;
                break;
        }
        attackPower += 5;
        defense += 2;
        if (level > 1) {
            dodge += 1;
            hit += 1;
            // crit rises every 5th level and gaugeSpeed every 10th.
            if (level % 5 == 0) {
                crit += 1;
            }
            if (level % 10 == 0) {
                gaugeSpeed += 1;
            }
        }
    }

    private boolean isLowHealth() {
        // Integer division: with maxHealth 250 the threshold is 83, so health 82 counts as low.
        if (health < maxHealth / 3) {
            return true;
        }
        return false;
    }
    
    public final void setState(byte state) {
        movePhase = state;
        direction = prevDirection;
        // States 0 and 3 keep the guard bonus, because state 3 applies the incoming hit, which
        // reads bonusDefense.
        if (movePhase != 0 && movePhase != 3) {
            bonusDefense = 0;
        }
        // Action states roll 1..100 here. The result sets Unit.critical and
        // Unit.missed. Stats come from heroes[heroId] (the static field) and the current
        // enemy.
        if (movePhase == 2 || movePhase == 10 || movePhase == 11) {
            lastRoll = GameLoader.randomInt(1, 100);
            Unit.checkRange(lastRoll, GameCanvas.heroes[heroId].crit, GameCanvas.enemies[Unit.currentIndex].dodge, GameCanvas.heroes[heroId].hit);
        }
        // nextPhase holds the state to return to when this animation ends (see updateState).
        if (movePhase == 13) {
            nextPhase = Unit.actionType;
        } else if (GameCanvas.fightState != 6 && isLowHealth()) {
            nextPhase = 17;
        } else {
            nextPhase = 0;
        }
        // Each new state restarts its animation from frame 0.
        frame = 0;
        offsetX = 0;
        offsetY = 0;
        switch (movePhase) {
            case 8:
                poisoned = false;
                nextPhase = 8;
                break;
            case 17:
                dodged = false;
                break;
            case 6:
                setPosition(x - 30, y);
                break;
            case 0:
                dodged = false;
                break;
            default:
                break;
        }
    }

    /**
     * Steps the frame. On the last frame it switches to the state saved in nextPhase.
     */
    public final void updateState() {
        switch (movePhase) {
            case 9:
            case 10:
            case 11:
                if (frame < getMaxFrame()) {
                    ++frame;
                    return;
                }
                // States 9, 10 and 11 wait until no hit effect is active. While waiting,
                // BattleActionController is disabled except in state 9.
                for (int i = 0; i < GameCanvas.effects.length; i++) {
                    if (GameCanvas.effects[i].active) {
                        if (movePhase != 9) {
                            BattleActionController.enabled = false;
                        }
                        return;
                    }
                }
                BattleActionController.enabled = true;
                waitTimer = 0;
                GameCanvas.awaitingCommand = false;
                setState(nextPhase);
                break;
            case 18:
            case 7:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                if (frame < getMaxFrame()) {
                    ++frame;
                    return;
                }
                setState(nextPhase);
                break;
            case 13:
                if (frame < getMaxFrame()) {
                    ++frame;
                    return;
                }
                // Places the hero left of the current enemy: enemy.x - width - 10, or enemy.x -
                // 110 for actionType 9. An enemy at x 150 with width 40 puts the hero at 100.
                int gap = GameCanvas.enemies[Unit.currentIndex].width;
                if (Unit.actionType == 9) {
                    gap = 100;
                }
                setPosition(GameCanvas.enemies[Unit.currentIndex].x - gap - 10, GameCanvas.enemies[Unit.currentIndex].y);
                setState(nextPhase);
                break;
        }
    }

    /**
     * Runs the per-state action, then advances the animation. An inactive unit does neither.
     */
    public final void update() {
        if (!active) {
            return;
        }
        switch (movePhase) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 7:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            default:
                break;
            case 15:
                playEffect();
                break;
                
            case 9:
            case 10:
            case 11:
            case 2:
                handleAnimation();
                break;
            case 18:
                // State 18 chooses its target once, on frame 0, then switches to approach state 13
                // with actionType 2.
                if (frame == 0) {
                    Unit.currentIndex = pickTarget();
                    Unit.actionType = 2;
                    // A single attack, as issueCommand's: a rage refused earlier must not leave the
                    // group flag set, or a kill would shift the enemy order by the wrong index.
                    GameLoader.groupTarget = false;
                    setState((byte) 13);
                }
                break;
            case 8:
                onDeath();
                break;
            case 6:
                if (frame == getMaxFrame()) {
                    setPosition(startX, startY);
                }
                break;
            case 3:
                takeHit();
                break;
        }
        updateState();
    }

    /**
     * Falls back to GameLoader.enemyOrder[0] when no target is set or the stored one is not a
     * targetable enemy. The result is also stored in GameLoader.currentSlot.
     */
    private int pickTarget() {
        if (targetIndex == -1) {
            GameLoader.currentSlot = GameLoader.enemyOrder[0];
        } else if (!GameCanvas.isEnemyTargetable(targetIndex)) {
            GameLoader.currentSlot = GameLoader.enemyOrder[0];
        } else {
            GameLoader.currentSlot = targetIndex;
        }
        return GameLoader.currentSlot;
    }

    /* Spawn an effect over the selected hero on frame 1 */
    public final void playEffect() {
        if (frame == 1) {
            SpriteEffect.spawn(GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].x, GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].y, 15, 0, -1, 0, 0, -1, 100);
        }
    }

    private void adjustPosition() {
        // For attackType 2 the unit moves 5 left on frame 0 and 5 back on frame 2, a net shift of
        // zero when both frames run.
        if (Enemy.attackType == 2) {
            if (frame == 0) {
                x -= 5;
            } else if (frame == 2) {
                x += 5;
            }
        }
    }

    /* Hit reaction: spawn an effect, take damage on the last frame */
    public final void takeHit() {
        adjustPosition();
        // Only the first inactive extra effect is placed, and only once, on frame 0.
        if (frame == 0) {
            for (int i = 0; i < GameCanvas.extraEffects.length; i++) {
                if (!GameCanvas.extraEffects[i].active) {
                    GameCanvas.extraEffects[i].placeAt(x, y);
                    break;
                }
            }
        }
        if (frame == getMaxFrame()) {
            applyDamage();
        }
        // Checked every frame, so the unit can enter the death state in the same update that
        // damage lands.
        if (health <= 0) {
            setState((byte) 8);
        }
    }
    
    public final void draw(Graphics graphics) {
        super.paintWithShadow(graphics);
        
        if (dodged) {
            // Resets the clip to the full 240x320 screen, because the text is drawn outside the
            // unit's own frame.
            graphics.setClip(0, 0, 240, 320);
            GameLoader.drawOutlineText(graphics, "\u95ea", x + 40, y - 40, 20, 0xFF0000, 13561798);
        }
        
    }

    public final void onDeath() {
        // Setting heroSlots[type] to -1 makes this run once per death. The fight state switches to
        // 7 when the fallen count reaches the number of active heroes.
        if (frame == getMaxFrame() && GameCanvas.heroSlots[type] != -1) {
            System.out.println("death type : " + type);
            GameCanvas.heroSlots[type] = -1;
            if (GameCanvas.countFallenHeroes() == GameCanvas.activeHeroes.length) {
                GameCanvas.setFightState(7);
                GameCanvas.fadeMode = 1;
            }
        }
    }

    /* Drive the action animation of states 2, 9, 10 and 11 */
    public final void handleAnimation() {
        switch (movePhase) {
            case 9:
                Unit.critical = true;
                animator.spawnFinishEffect();
                return;

            case 2:
            case 10:
                // A negative frame entry marks the frame where the enemy reacts. With missed
                // set the enemy goes to state 6; otherwise it goes to state 3 and this hero gains
                // stamina.
                if (frameIndexes[type][mapStatus(movePhase)][frame] < 0) {
                    if (Unit.missed) {
                        GameCanvas.enemies[Unit.currentIndex].dodged = true;
                        GameCanvas.enemies[Unit.currentIndex].setState((byte) 6);
                    } else {
                        GameCanvas.enemies[Unit.currentIndex].dodged = false;
                        GameCanvas.enemies[Unit.currentIndex].setState((byte) 3);
                        regenStamina();                    
                    }
                }
                // The last frame ends the action: the hero returns home to idle state 0 and the
                // pending turn is released.
                if (frame == getMaxFrame()) {
                    setPosition(startX, startY);
                    waitTimer = 0;
                    setState((byte) 0);
                    GameCanvas.awaitingCommand = false;
                }
            break;
            
            case 11:
                switch (heroId) {
                    case 0:
                    case 1:
                    case 2:
                        if (GameLoader.skillIndex == 2) {
                            Unit.critical = false;
                        }
                        break;
                }
                animator.updateAction();
                if (frame == 0) {
                    animator.drawMarker(this);
                    break;
                }
                break;
        }
    }

    /* Put the current enemy into state 6 or state 3 */
    public static final void strikeCurrentEnemy() {
        if (Unit.missed) {
            GameCanvas.enemies[Unit.currentIndex].setState((byte) 6);
            return;
        }
        GameCanvas.enemies[Unit.currentIndex].setState((byte) 3);
    }

    /* Add 10 stamina, capped at maxStamina */
    public final void regenStamina() {
        // Nothing is added at or above the cap. 95 becomes 100, not 105.
        if (stamina < maxStamina) {
            stamina += 10;
            if (stamina > maxStamina) {
                stamina = maxStamina;
            }
        }
    }

    /* Add experience and level up if needed */
    public final void addExp(int amount) {
        // The loop handles several level-ups from one gain and carries the rest over. For type 0
        // at level 1 (needing 120), a gain of 300 gives level 2 with 180 (needing 170), then level
        // 3 with 10 (needing 220).
        expCounter += amount;
        while (expCounter >= nextLevelExp) {
            level++;
            expCounter -= nextLevelExp;
            levelUp();
        }
    }
    
    public final void heal(int amount) {
        health += amount;
        if (health > maxHealth) {
            health = maxHealth;
        }
    }
    
    /* Compute and apply incoming damage to this unit */
    public final void applyDamage() {
        // The attacker is enemies[Enemy.attackerIndex]. If that enemy is guarding, its power
        // is halved.
        int power = GameCanvas.enemies[Enemy.attackerIndex].attackPower;
        if (GameCanvas.enemies[Enemy.attackerIndex].guarding) {
            power >>= 1;
        }

        int armor = defense + bonusDefense;
        // Armor is capped at 100, so the armor-reduced formula always gives at least 1 before
        // randomness.
        if (armor > 100) {
            armor = 100;
        }

        switch (Enemy.attackType) {
            case 2:  /* reduce power by armor % */
                // Power 40 against armor 20 gives 80 * 40 / 100 + 1 = 33. A critical ignores armor
                // instead: 40 * 3 / 2 + 5 = 65.
                damage = (100 - armor) * power / 100 + 1;
                if (Unit.critical) {
                    damage = power * 3 / 2 + 5;
                }
                break;
            case 9:  /* fixed scaling on power */
                damage = power * 3 + 5;
                break;

            case 11:  /* armor-reduced damage times three */
                damage = (100 - armor) * power / 100 + 1;
                if (Unit.critical) {
                    damage = power * 3 / 2 + 5;
                }
                damage *= 3;
                break;
        }

        /* Add randomness: ±10% */
        damage += GameLoader.randomInt(-damage * 10 / 100, damage * 10 / 100);

        /* Reduce damage while bonus defense is set */
        if (bonusDefense != 0 && damage >= 6) {
            // The damage >= 6 condition keeps the result at 1 or more.
            damage -= 5;
        }

        health -= damage;
        bonusDefense = 0;

        /* Add floating damage number to screen */
        if (Unit.critical) {
            // Style 1 marks a critical hit. The number is shown before health is clamped, so it is
            // the full damage.
            GameCanvas.showNumberEffect(x, y - 45, damage, 1, 0);
        } else {
            GameCanvas.showNumberEffect(x, y - 45, damage, 0, 0);
        }

        if (health < 0) {
            health = 0;
        }

        regenStamina();  /* gain stamina after taking damage */
    }
    
    public final Image getFrameImage(int idx) {
        // Image ids in the table are 1-based.
        return ImageLoader.getImage(frameImageIds[type][idx - 1]);
    }

    public final int getMaxFrame() {
        // Index of the last frame for the current state's row. It depends on mapStatus, so a state
        // mapped to -1 cannot be indexed.
        return frameIndexes[type][this.mapStatus(movePhase)].length - 1;
    }

    public final short getFrameValue(int idx) {
        return frameIndexes[type][idx][frame];
    }

    public final short[] getFrameEntries(int idx) {
        return frameOffsets[type][idx];
    }

    public final short[] getFrameSlots(int idx, int param) {
        // Frame entries may be negative (hit markers), so the sign is dropped. Each slot is 4
        // shorts: slot 3 reads entries 8..11.
        idx = Math.abs(idx) - 1;
        short[] res = new short[4];
        int start = idx << 2;
        for (int i = 0; i < res.length; i++) {
            res[i] = frameCoords[type][start + i];
        }
        return res;
    }

    /*
     * Map state to index in frameIndexes[][] second dimension
     * Returns -1 if no mapping found
     */
    public final int mapStatus(int status) {
        switch (status) {
            case 0:
            case 7:
            case 15:
            case 16:
            case 18:
                return 0;

            case 1:
            case 13:
                return 1;

            case 2:
            case 10:
                return 2;

            case 3:
                // The hit state uses the low-health row 3 only below one third of max health.
                if (isLowHealth()) {
                    return 3;
                }
                return 0;

            case 17:
                return 3;

            case 8: /* death */
                return 4;

            case 9:
                return 6;

            case 11:
                // State 11 picks its row from the current GameLoader.skillIndex.
                return GameLoader.skillIndex + 5;

            case 6:
                return 0;
            default:
                return -1;
        }
    }
    
}
