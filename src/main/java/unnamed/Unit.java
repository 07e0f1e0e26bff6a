package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base unit with stats, timers and shared battle state. The frame and state methods return -1 or
 * null here, and subclasses supply the real tables.
 */
public class Unit extends AnimatedSprite implements GameConstants{
    /* === Unit Base Stats === */
    public int level;
    public int expCounter;
    public int nextLevelExp;

    public int health;
    public int maxHealth;
    public int mana;
    public int maxMana;

    public int stamina;
    public int maxStamina = 100;

    public int attackPower; // normal attack ATK
    public int defense;
    public int bonusDefense;

    /* === Skill & Action Params === */
    public int gaugeSpeed;
    public int dodge;
    public int hit;
    public int crit;
    public int gaugeIcon;
    public int targetIndex;
    public int reserveD;

    public boolean dodged;
    public int reserveF;
    public int waitTimer; // action wait gauge
    public int moveTimer;

    /* === Position === */  // startX, startY: home position
    public int startX;
    public int startY;

    /**
     * These statics hold the result of the last checkRange roll and are shared by all units.
     */
    public static boolean missed;
    public static boolean critical;
    /* === Attack target === */
    public int reserveM;
    public static int currentIndex;
    public static int reserveO;
    public static byte actionType;
    public static int heroIndex;
    public static Vector candidateList = new Vector();
    /* === Status Effect Flags === */
    public boolean stunned;
    public int stunTimer;
    public boolean guarding;
    public int guardTimer;
    public boolean slowed;
    public int slowTimer;
    public boolean poisoned;
    public int poisonTimer;
    
    /* === Random Roll === */
    public static int lastRoll; 

    /* Attack doubling buff, shown as the buff icon over a hero */
    public boolean buffed;
    /* Enemy formation (0, 1, 2) used by GameCanvas.getAttackOffset */
    public static int formation;
    
    public final void setPosition(int targetX, int targetY) {
        x = targetX;
        y = targetY;
    }

    /**
     * Returns true once the wait gauge is full. With gaugeSpeed 7 and max 100 it fills after 15 calls
     * (98, then clamped to 100) and returns true on the 16th.
     */
    public final boolean advance(int max) {
        /* Gauge does not fill while any effect is active or while slowed */
        if (GameCanvas.isBattleBusy() || slowed) {
            // While any effect is active or the unit is slowed, the gauge is frozen and only the
            // slow timer runs down, by gaugeSpeed.
            slowTimer -= gaugeSpeed;
            if (slowTimer < 0) {
            slowed = false;
            }
            return false;
        }

        /* Stop if fight is paused */
        if (GameCanvas.awaitingCommand) {
            return false;
        }
        
        if (waitTimer < max) {
            waitTimer += gaugeSpeed;

            /* Clamp to max */
            if (waitTimer > max) {
                waitTimer = max;
            }
            // Status timers count down only while the gauge is filling: poison by 4 per call, stun
            // and guard by the unit's level.
            poisonTimer -= 4;
            if (poisonTimer < 0) {
                poisoned = false;
            }

            stunTimer -= level;
            if (stunTimer < 0) {
                stunned = false;
            }

            guardTimer -= level;
            if (guardTimer < 0) {
                guarding = false;
            }
            return false;
        }
        return true;
    }
    
    /**
     * A roll at or below critLimit sets critical. missed is set when the roll exceeds
     * accuracy - evade + 80, with that limit at least 5. Accuracy 12 against evade 20 gives 72, so
     * rolls 73..100 set it.
     */
    public static final void checkRange(int roll, int critLimit, int evade, int accuracy) {
        if (roll <= critLimit) {
            critical = true;
        } else {
            critical = false;
        }
        int limit = accuracy - evade + 80;
        if (limit < 5) {
            limit = 5;
        }
        if (roll <= limit) {
            missed = false;
        } else {
            missed = true;
        }
    }
    
    public final int getAttackX() {
        // The x position just past the right edge of heroes[heroIndex], plus 10.
        return GameCanvas.heroes[heroIndex].x + GameCanvas.heroes[heroIndex].width + 10;
    }
    
    /* Draw a 20x18 frame from a tiled image */
    public final void drawFrame(Graphics graphics, int x, int y, int frame, Image image) {
        GameLoader.drawTiledImage(graphics, x, y, 20, 18, frame, image);
    }
    
    public final void moveCursor(int x, int y) {
        Geometry.offsetBy(this, x - this.x, y - this.y);
    }
    
    public final void paintWithShadow(Graphics graphics) {
        GameLoader.drawShadow(graphics, width, x, y);
        paintFrames(graphics, x, y, -1);
    }
    
    
    /* === Sprite visual/state methods === */
    public short getFrameValue(int index) {
        return -1;
    }
    
    public short[] getFrameEntries(int index) {
        return null;
    }
    
    public short[] getFrameSlots(int index, int param) {
        return null;
    }
    
    public Image getFrameImage(int index) {
        return null;
    }
    
    public int mapStatus(int status) {
        return -1;
    }
}
