/*
 * Manages a pool of nine switch sprites that act on gates, platforms and event sprites when
 * pressed. spawn fills a free slot through configure. activate marks one switch as the current
 * target by its unique stopIndex, and pressActive toggles that switch and calls onSignal. onSignal
 * routes by speed: 5 goes to the owning SequenceGate, 0 to moving platforms, and 20 to 23 and 26
 * to event sprites. The static activeId is shared by all switches, and reset on any switch clears
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Switch extends AnimatedSprite {
    /* Property-access methods */
    public final int getMaxFrame() {
        // mapStatus returns movePhase unchanged, so phases 0 and 1 select separate frame rows for
        // unpressed and pressed.
        return Trap.frameIndices[type][mapStatus(movePhase)].length - 1;
    }

    public final short getFrameValue(int n) {
        return Trap.frameIndices[type][n][frame];
    }

    public final short[] getFrameEntries(int n) {
        return Trap.frameOffsets[type][n];
    }

    public final short[] getFrameSlots(int n, int unused) {
        short[] results = new short[4];
        int index = Math.abs(n) - 1;

        for (int i = 0; i < results.length; i++) {
            results[i] = Trap.frameRects[type][index * 4 + i];
        }

        return results;
    }

    public final Image getFrameImage(int n) {
        return ImageLoader.getImage(n + 6170);
    }

    public final int mapStatus(int n) {
        return n;
    }

    public static Switch[] switches = null;

    /* Animation methods */
    public final void advanceFrame() {
        if (frame < getMaxFrame())
            frame++;
        else
            frame = 0;
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /* Other Methods */
    public static final void spawn(short[] data) {
        int slot;
        if (switches == null) {
            // Nine slots match the largest tile set in SequenceGate.tileIds. Further spawns are
            // dropped while all nine are active.
            switches = new Switch[9];

            for (int i = 0; i < switches.length; i++) {
                switches[i] = new Switch();
            }
        }

        if ((slot = findFreeSlot()) != -1) {
            switches[slot].configure(data);
        }
    }

    public static final int findFreeSlot() {
        for (int i = 0; i < switches.length; i++) {
            if (!switches[i].active)
                return i;
        }

        return -1;
    }

    public final void configure(short[] data) {
        setActive(true);
        movePhase = 0;
        enabled = true;
        type = data[1];
        x = data[2];
        y = data[3];
        width = 20;
        height = 14;
        direction = 0;
        // groupId links the switch to the gate or event id that its signal targets.
        groupId = data[4];
        // A reused slot forgets the action and link of its last switch.
        speed = 0;
        tileId = -1;

        if (data.length > 5) {
            speed = data[5];
        }

        if (data.length > 6) {
            tileId = data[6];
        }

        // Optional start state: entry 7 sets the phase, and entry 8 equal to 1 disables the
        // switch, as SequenceGate does for tiles of an open gate.
        if (data.length > 7) {
            movePhase = (byte) data[7];
        }

        if (data.length > 8 && data[8] == 1) {
            enabled = false;
        }

        frame = 0;
        GameLoader.loadBigImage(type);
    }

    public static final int addDrawEntries(int firstEntry, int[] view) {
        int index = firstEntry;

        if (switches != null) {
            for (int i = 0; i < switches.length; i++) {
                if (switches[i].active && switches[i].hitsBody(view)) {
                    // Switches use their y as the last argument, where gates pass 1.
                    GameCanvas.setDrawEntry(index++, 15, i, switches[i].y);
                }
            }
        }

        return index;
    }

    public final void onSignal(int switchIndex) {
        // -1 silences the switch; 1 and any unlisted action also do nothing.
        if (speed == -1)
            return;

        switch (speed) {
        case 5:
            // A disabled gate tile sends no press, so each tile counts once per attempt.
            if (enabled)
                triggerGate(groupId, switchIndex);
            break;
        case 0:
            triggerEvent(groupId);
            break;
        case 20:
        case 21:
        case 22:
        case 23:
        case 26:
            // The event type is speed - 20, so 20 targets type 0 and 26 targets type 6.
            toggleEvent(groupId, speed - 20);
            break;
        case 1:
            break;
        }
    }

    /**
     * Only the first gate with this id gets the press. switchIndex lets the gate disable this
     * switch.
     */
    public final void triggerGate(int gateId, int switchIndex) {
        // Assumes SequenceGate.gates is not null.
        for (int i = 0; i < SequenceGate.gates.length; i++) {
            if (SequenceGate.gates[i].stopIndex == gateId) {
                SequenceGate.gates[i].onKeyPress(tileId, switchIndex);
                return;
            }
        }
    }

    public final void triggerEvent(int eventId) {
        for (int i = 0; i < GameCanvas.triggerSprites.length; i++) {
            if (GameCanvas.triggerSprites[i].stopIndex == eventId) {
                // A stopped platform (moveSpeed 0) is started and a moving one is stopped, so each
                // press flips it.
                if (GameCanvas.triggerSprites[i].moveSpeed == 0)
                    GameCanvas.triggerSprites[i].startPlatform();
                else
                    GameCanvas.triggerSprites[i].stopPlatform();
            }
        }
    }

    public final void toggleEvent(int eventId, int type) {
        for (int i = 0; i < GameCanvas.eventSprites.length; i++) {
            if (GameCanvas.eventSprites[i].type == type && GameCanvas.eventSprites[i].stopIndex == eventId) {
                // Flips the visibility of every event sprite that matches both type and id.
                GameCanvas.eventSprites[i].setActive(!GameCanvas.eventSprites[i].active);
            }
        }
    }

    public final void reset() {
        movePhase = 0;
        enabled = true;
        // activeId is static, so resetting any switch clears the current selection for all
        // switches.
        clearActive();
    }

    /**
     * stopIndex is unique per switch, so at most one matches activeId, and its array index is
     * passed on as the switch index. Toggling comes first, and a disabled switch is still
     * signalled.
     */
    public static final void pressActive() {
        int switchIndex = -1;

        for (int i = 0; i < switches.length; i++) {
            if (switches[i].stopIndex == getActiveId()) {
                switches[i].toggle();
                switchIndex = i;
            }
        }

        // The signal comes after the loop, so the switch's new phase is already set.
        if (switchIndex != -1)
            switches[switchIndex].onSignal(switchIndex);
    }

    public final void toggle() {
        // A disabled switch keeps its phase, but pressActive still signals it.
        if (!enabled)
            return;

        if (movePhase == 0) {
            movePhase = 1;
        } else
            movePhase = 0;
    }

    public final void activate() {
        activeId = stopIndex;
    }

    public static final void clearActive() {
        activeId = -1;
    }

    public static final int getActiveId() {
        return activeId;
    }

    public static final boolean isActive() {
        if (activeId != -1)
            return true;

        return false;
    }

    public static final void updateAll() {
        if (switches != null) {
            for (int i = 0; i < switches.length; i++) {
                if (switches[i].active)
                    switches[i].advanceFrame();
            }
        }
    }

    /* Field Definitions */
    /* State */
    private static int nextId = 0;

    private static int activeId = -1;

    private int tileId = -1;

    public int groupId = -1;

    public boolean enabled = false;

    /* Constructor */
    public Switch() {
        setActive(false);
        // Each constructed switch gets a new id from the static counter, so ids stay unique across
        // the pool even when slots are reused.
        stopIndex = nextId++;
    }
}
