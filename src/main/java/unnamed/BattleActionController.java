/*
 * Drives a hero's skill action from the owner's frame counter, using shared static state in
 * GameCanvas, GameLoader, Unit and SpriteEffect. updateAction is the per-frame entry point: it
 * calls positionHero, spawns the skill's effects and charges its cost on the next-to-last frame,
 * then returns the hero to its start once the action ends or a holding effect stops playing.
 * spawnFinishEffect and drawMarker spawn further effects but are not called from updateAction. The
 * static enabled flag gates positioning and the last-frame block for every instance at once.
 */
package unnamed;

/**
 * Runs one hero skill action in battle, keyed off the owner's animation frame. It places the hero
 * on frame 0, spawns the skill's effects on the frame before getMaxFrame, deducts the mana cost,
 * and returns the hero to its start position afterwards.
 */
public final class BattleActionController implements GameConstants {

    /**
     * The hero whose frame counter times the action and whose start position is restored when it
     * ends. Mana for heroes 1 and 2 is also taken from it, while positioning and effect anchors
     * use the hero picked by GameLoader.cursor.
     */
    public BattleHero owner;
    /**
     * Shared by every controller. When false, positionHero and the last-frame effect block do
     * nothing, but the end-of-action restore below still runs.
     */
    public static boolean enabled = true;

    public BattleActionController(BattleHero owner) {
        this.owner = owner;
    }

    /**
     * Stops the owner by zeroing speed on its next-to-last frame, then spawns three effects at the
     * coordinate pairs in offsets. Each hero id changes the effect type and shifts the points:
     * hero 0 moves x by -5, hero 1 lifts y by 30 and hero 2 by 55. For example, hero 1's second
     * pair (209, 197) spawns at (209, 167). An unlisted heroId spawns nothing, though speed is
     * still zeroed. It does not check enabled.
     */
    public final void spawnFinishEffect() {
        short[] offsets;
        if (this.owner.frame == this.owner.getMaxFrame() - 1) {
            this.owner.speed = 0;
            // Pair i sits at indices i << 1 and (i << 1) + 1, so the three pairs are (210, 155),
            // (209, 197) and (210, 246).
            offsets = new short[] {210, 155, 209, 197, 210, 246};
            switch (BattleHero.heroId) {
                case 0:
                    for (int i = 0; i < 3; ++i) {
                        SpriteEffect.spawn(offsets[i << 1] - 5, offsets[(i << 1) + 1], 19, 0, 10, 0, 0, -1, 5);
                    }
                    return;

                case 1:
                    for (int i = 0; i < 3; ++i) {
                        SpriteEffect.spawn(offsets[i << 1], offsets[(i << 1) + 1] - 30, 20, 0, 9, 0, 0, -1, 8);
                    }
                    return;

                case 2:
                    for (int i = 0; i < 3; ++i) {
                        SpriteEffect.spawn(offsets[i << 1], offsets[(i << 1) + 1] - 55, 21, 0, 9, 0, 0, -1, 99);
                    }
                    return;

                default:
                    break;
            }
        }

    }

    /**
     * On frame 0, moves the hero selected by GameLoader.cursor, which need not be owner, to where
     * the skill starts. Skills aimed at the current enemy put it 130 pixels left of that enemy at
     * the same height, so a target at (200, 150) puts the hero at (70, 150). Other listed skills
     * use the fixed spot (80, 197). Skill indices not listed for a hero, such as 0 for heroes 0
     * and 1, leave the hero where it is.
     */
    public final void positionHero() {
        if (this.owner.frame == 0 && enabled) {
            // Read before the skill is known, so Unit.currentIndex must be a valid enemy slot even
            // for skills that ignore the target.
            Sprite target = GameCanvas.enemies[Unit.currentIndex];
            Sprite hero = GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]];
            switch (BattleHero.heroId) {
                case 0:
                    switch (GameLoader.skillIndex) {
                        case 1:
                        case 3:
                        case 4:
                            hero.x = target.x - 130;
                            hero.y = target.y;
                            return;

                        case 2:
                        case 5:
                            hero.x = 80;
                            hero.y = 197;
                            return;

                        default:
                    }
                    return;
                case 1:
                    switch (GameLoader.skillIndex) {
                        case 1:
                        case 3:
                        case 4:
                            hero.x = target.x - 130;
                            hero.y = target.y;
                            return;

                        case 2:
                        case 5:
                            hero.x = 80;
                            hero.y = 197;
                            return;

                        default:
                    }
                    return;
                case 2:
                    switch (GameLoader.skillIndex) {
                        case 0:
                        case 2:
                            hero.x = 80;
                            hero.y = 197;
                            return;

                        case 1:
                            // Hero 2's skill 1 also sits 30 pixels higher than the target.
                            hero.x = target.x - 130;
                            hero.y = target.y - 30;
                            return;

                        case 4:
                            hero.x = target.x - 130;
                            hero.y = target.y;
                            return;

                        default:
                    }
                    return;
                default:
            }
        }
    }

    /**
     * Spawns effect type 17 one pixel right of and 30 pixels above the given hero. It reads only
     * player's coordinates, not owner's.
     */
    public final void drawMarker(BattleHero player) {
        SpriteEffect.spawn(player.x + 1, player.y - 30, 17, 0, 6, 0, 0, -1, -1);
    }

    /**
     * Runs positionHero first. On the next-to-last frame it then spawns the chosen skill's effects
     * and subtracts the cost, and finally decides whether the hero goes back to its start
     * position.
     */
    public final void updateAction() {
        this.positionHero();
        Sprite sprite;
        byte slot;

        // Effects and mana cost apply only on the frame before getMaxFrame. The cost is charged
        // once per action only if the frame moves past that one.
        if (this.owner.frame == this.owner.getMaxFrame() - 1 && enabled) {
            // Effects are anchored at the acting hero picked by the cursor unless a branch
            // reassigns sprite to the current target enemy.
            slot = GameCanvas.activeHeroes[GameLoader.cursor];
            sprite = GameCanvas.heroes[slot];
        
            switch (BattleHero.heroId) {
                case 0: {
                    // skillCosts holds six entries per hero, indexed by phase: hero 0 uses 0-5,
                    // hero 1 uses 6-11 and hero 2 uses 12-17. For example, hero 1 in phase 2 reads
                    // index 8. The last spawn argument in each branch equals this same index.
                    short cost = GameCanvas.skillCosts[0 + GameLoader.skillIndex];
                    // The cost is read before this switch, so a skillIndex with no case below
                    // still has its cost subtracted.
                    switch (GameLoader.skillIndex) {
                        case 0:
                            SpriteEffect.spawn(sprite.x, sprite.y, 15, 0, -1, 0, 0, -1, 0);
                            break;
                        case 1:
                            SpriteEffect.spawn(sprite.x + 20, sprite.y, 3, 0, -1, 0, 0, -1, 1);
                            break;
                        case 2:
                            // Only the first enemyCount enemy slots are scanned, and inactive ones
                            // get no effect.
                            for (int i = 0; i < GameCanvas.enemyCount; ++i) {
                                if (GameCanvas.enemies[i].active) {
                                    SpriteEffect.spawn(
                                        GameCanvas.enemies[i].x, GameCanvas.enemies[i].y, 3, 0, 6, 0, 0, -1, 2);
                                }
                            }
                            break;
                        case 3:
                            sprite = GameCanvas.enemies[Unit.currentIndex];
                            SpriteEffect.spawn(sprite.x, sprite.y, 12, 0, 10, 0, 0, -1, 3);
                            break;
                        case 4:
                            sprite = GameCanvas.enemies[Unit.currentIndex];
                            SpriteEffect.spawn(sprite.x, sprite.y, 13, 0, 10, 0, 0, -1, 4);
                            break;
                        case 5:
                            for (int i = 0; i < GameCanvas.enemyCount; ++i) {
                                if (GameCanvas.enemies[i].active) {
                                    SpriteEffect.spawn(
                                        GameCanvas.enemies[i].x - 5, GameCanvas.enemies[i].y, 16, 0, 8, 0, 0, -1, 5);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Hero 0's cost comes off GameCanvas.heroes[BattleHero.heroId], while heroes 1
                    // and 2 charge this.owner. The short cast wraps if the result leaves the short
                    // range.
                    GameCanvas.heroes[BattleHero.heroId].mana = (short) (GameCanvas.heroes[BattleHero.heroId].mana - cost);
                    break;
                }
                case 1: {
                    short cost = GameCanvas.skillCosts[6 + GameLoader.skillIndex];
                    switch (GameLoader.skillIndex) {
                        case 0:
                            SpriteEffect.spawn(sprite.x, sprite.y, 2, 0, 8, 0, 0, -1, 6);
                            break;
                        case 1:
                            sprite = GameCanvas.enemies[Unit.currentIndex];
                            SpriteEffect.spawn(sprite.x, sprite.y, 9, 0, 6, 0, 0, -1, 7);
                            break;
                        case 2:
                            for (int i = 0; i < GameCanvas.enemyCount; ++i) {
                                if (GameCanvas.enemies[i].active) {
                                    SpriteEffect.spawn(
                                        GameCanvas.enemies[i].x, GameCanvas.enemies[i].y - 45, 9, 0, 6, 0, 0, -1, 8);
                                }
                            }
                            break;
                        case 3:
                            // These branches offset the effect 20 or 30 pixels to the right of the
                            // hero instead of placing it on the hero.
                            SpriteEffect.spawn(sprite.x + 20, sprite.y, 5, 0, -1, 0, 0, -1, 9);
                            break;
                        case 4:
                            sprite = GameCanvas.enemies[Unit.currentIndex];
                            SpriteEffect.spawn(sprite.x, sprite.y, 0, 0, 10, 0, 0, -1, 10);
                            break;
                        case 5:
                            // There is no break here. Execution falls into the empty default, so
                            // nothing more happens before the cost is taken.
                            SpriteEffect.spawn(sprite.x + 30, sprite.y, 14, 0, -1, 0, 0, -1, 11);
                        default:
                    }
                    this.owner.mana = (short) (this.owner.mana - cost);
                    break;
                }
                case 2: {
                    short cost = GameCanvas.skillCosts[12 + GameLoader.skillIndex];
                    switch (GameLoader.skillIndex) {
                        case 0:
                            for (int i = 0; i < GameCanvas.enemyCount; ++i) {
                                if (GameCanvas.enemies[i].active) {
                                    SpriteEffect.spawn(
                                        GameCanvas.enemies[i].x, GameCanvas.enemies[i].y - 20, 11, 0, 13, 0, 0, -1,
                                        12);
                                }
                            }
                            break;
                        case 1:
                            // Hero 2's skills 1 and 2 use the hero's x with a fixed y of 40 in
                            // place of the hero's y.
                            SpriteEffect.spawn(sprite.x, 40, 1, 0, -1, 0, 0, -1, 13);
                            break;
                        case 2:
                            for (int i = 0; i < GameCanvas.enemyCount; ++i) {
                                if (GameCanvas.enemies[i].active) {
                                    // Spawns one effect per active enemy, all at the same point.
                                    // Only the eighth argument, the enemy index i, differs between
                                    // them.
                                    SpriteEffect.spawn(sprite.x, 40, 1, 0, -1, 0, 0, i, 14);
                                }
                            }
                            break;
                        case 3:
                            // Walks every hero slot, not only the active team, and skips those
                            // isDead reports. Each spawn gets the hero index i.
                            for (int i = 0; i < GameCanvas.heroes.length; ++i) {
                                if (!GameCanvas.heroes[i].isDead()) {
                                    SpriteEffect.spawn(GameCanvas.heroes[i].x, GameCanvas.heroes[i].y, 15, 0, -1,
                                                       0, 0, i, 15);
                                }
                            }
                            break;
                        case 4:
                            sprite = GameCanvas.enemies[Unit.currentIndex];
                            SpriteEffect.spawn(sprite.x, sprite.y, 10, 0, 19, 0, 0, -1, 16);
                            break;
                        case 5:
                            // slot is the hero index read from activeHeroes above, so this anchors
                            // on the acting hero directly.
                            SpriteEffect.spawn(GameCanvas.heroes[slot].x, GameCanvas.heroes[slot].y, 15, 0, -1, 0, 0,
                                               -1, 17);
                    }
                    this.owner.mana = (short) (this.owner.mana - cost);
                }
            }
        }

        // These effect types hold the hero until their animation has finished
        if (SpriteEffect.currentType == 13 ||  SpriteEffect.currentType == 14 ||  SpriteEffect.currentType == 16) {
            // The values 13, 14 and 16 match the last spawn argument of hero 2's skills 1, 2 and
            // 4. This check runs on every call whatever the frame or enabled, and the early return
            // keeps the hero in place while the effect plays.
            if ( SpriteEffect.playing) {
                return;
            }

            // Setting frame to getMaxFrame and clearing currentType ends the hold. The
            // last-frame block above will not fire again for this action.
            this.owner.setPosition(this.owner.startX, this.owner.startY);
            this.owner.frame = this.owner.getMaxFrame();
            SpriteEffect.currentType = -1;
        } 
        else if (this.owner.frame == this.owner.getMaxFrame()) {
            // Normal end of an action: the owner goes back to its saved start and the effect type
            // is cleared whenever the frame equals getMaxFrame.
            this.owner.setPosition(this.owner.startX, this.owner.startY);
            SpriteEffect.currentType = -1;
        }

    }
}
