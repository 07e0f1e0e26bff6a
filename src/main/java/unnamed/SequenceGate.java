/*
 * Runs gates that open when the player presses spawned switch tiles in a required order or set.
 * configure places a gate, and spawnTiles spawns one Switch per tile id in a grid. Each press
 * comes back through Switch.triggerGate into onKeyPress, which checks the tile against
 * sequences[speed], counts steps, and then either opens the gate or resets it and its switches.
 * movePhase is the shared state: -1 marks a wrong press, 1 an opening gate that advanceFrame moves
 * to 2, the open state. gateStates keeps per-gate-id opened flags across save and load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SequenceGate extends AnimatedSprite {
    /* Property-access methods */
    public final int getMaxFrame() {
        // mapStatus folds the error phase -1 onto row 0, so a gate that has had a wrong press
        // animates like an idle one.
        return Trap.frameIndices[type][mapStatus(movePhase)].length - 1;
    }

    public final short getFrameValue(int n) {
        return Trap.frameIndices[type][n][frame];
    }

    public final short[] getFrameEntries(int n) {
        return Trap.frameOffsets[type][n];
    }

    /**
     * n is one-based and its sign is ignored: n = -3 reads frameRects entries 8 to 11.
     */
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
        if (n == -1)
            n = 0;

        return n;
    }

    public final int getDirection() {
        // Only direction 1, the vertical gate, maps to 3; 0 and any other value map to 0.
        int n;

        switch (direction) {
        case 0:
            n = 0;
            break;
        case 1:
            n = 3;
            break;
        default:
            n = 0;
            break;
        }

        return n;
    }

    /* Animation methods */
    public final void advanceFrame() {
        // When an opening gate (phase 1) finishes one pass of its frames, it becomes open (phase
        // 2) and loops that row from then on.
        if (frame < getMaxFrame())
            frame++;
        else {
            if (movePhase == 1) {
                movePhase = 2;
                System.out.println("  update ");
            }

            frame = 0;
        }
    }

    /**
     * tileId is the pressed tile's id and switchIndex is its slot in Switch.switches. A wrong press only
     * sets status -1. The gate resets once the step count in sequences[speed][0] is reached, so an
     * error shows only after the full number of presses.
     */
    public final void onKeyPress(int tileId, int switchIndex) {
        // Presses are ignored once the gate is opening or open. A gate in error (-1) still takes
        // presses until the step count is used up.
        if (movePhase >= 1)
            return;

        // Mode 0 wants the tiles in order. step starts at 1, so with sequences[0] = {4,1,3,2,4}
        // the presses must be 1, 3, 2, 4.
        if (mode == 0) {
            if (sequences[speed][step] == tileId)
                System.out.println("按键正确");
            else {
                movePhase = -1;
                System.out.println("按键不正确");
            }
        }

        // Mode 1 accepts any tile found in the row. Reaching the row's last index marks the gate
        // as opening, even before the count in entry 0 is reached.
        if (mode == 1) {
            if (-1 != indexOf(tileId, sequences[speed]))
                System.out.println("按键正确");
            else {
                movePhase = -1;
                System.out.println("按键不正确");
            }

            if (step == sequences[speed].length - 1 && movePhase != -1)
                movePhase = 1;
        }

        // Each tile counts once per attempt; reset re-enables the group's switches.
        Switch.switches[switchIndex].enabled = false;

        // Example with row {4,1,3,2,4}: presses at steps 1 to 3 only increment step. The press at
        // step 4 decides the outcome: the gate opens if there was no error, otherwise it resets.
        if (step == sequences[speed][0]) {
            if (movePhase == -1) {
                System.out.println("序列错误，门初始化");
                reset();
            } else
                movePhase = 1;
        } else
            step++;

        // The opening is recorded in gateStates by gate id, so a reload starts the gate open, and
        // all its tiles stop responding.
        if (movePhase == 1) {
            opened = true;
            gateStates[stopIndex] = 2;
            disableSwitches(stopIndex);
            System.out.println("序列正确，门开启");
        }
    }

    public static final void save(DataOutputStream d) {
        try {
            // Format: one length byte, then one byte per gate id.
            d.writeByte(gateStates.length);
            for (int i = 0; i < gateStates.length; i++) {
                d.writeByte(gateStates[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final void load(DataInputStream d) {
        try {
            // Replaces gateStates with an array sized by the stored length byte. On IOException
            // the partly filled array stays.
            gateStates = new byte[d.readByte()];
            for (int i = 0; i < gateStates.length; i++) {
                gateStates[i] = d.readByte();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void reset() {
        // Returns the gate to its first step, and activateSwitches restores every switch with this
        // gate id to unpressed and enabled.
        step = 1;
        opened = false;
        activateSwitches(stopIndex);
        movePhase = 0;
    }

    public static final void activateSwitches(int gateId) {
        if (Switch.switches != null) {
            for (int i = 0; i < Switch.switches.length; i++) {
                if (Switch.switches[i].groupId == gateId) {
                    Switch.switches[i].reset();
                }
            }
        }
    }

    public static final void disableSwitches(int gateId) {
        if (Switch.switches != null) {
            for (int i = 0; i < Switch.switches.length; i++) {
                if (Switch.switches[i].groupId == gateId) {
                    Switch.switches[i].enabled = false;
                }
            }
        }
    }

    /* Other Methods */
    public static final int findFreeSlot() {
        for (int i = 0; i < gates.length; i++) {
            if (!gates[i].active)
                return i;
        }

        return -1;
    }

    public static final void updateAll() {
        if (gates != null) {
            for (int i = 0; i < gates.length; i++) {
                if (gates[i].active)
                    gates[i].advanceFrame();
            }
        }
    }

    public final int indexOf(int n, byte[] data) {
        for (int i = 1; i < data.length; i++) {
            if (data[i] == n)
                return i;
        }
        return -1;
    }

    public static final boolean anyBlocks(int[] area) {
        // Open gates never block. An active closed gate blocks when its hitbox meets area.
        if (gates != null) {
            for (int i = 0; i < gates.length; i++) {
                if (gates[i].active && !gates[i].opened && gates[i].hitsHitbox(area))
                    return true;
            }
        } else
            return false;

        return false;
    }

    public final void configure(short[] data) {
        System.out.println("  init data");
        setActive(true);
        opened = false;
        movePhase = 0;
        type = data[1];
        x = data[2];
        y = data[3];
        width = 64;
        height = 11;
        bodyHeight = 30;
        direction = 0;
        stopIndex = data[4];

        // Must run before spawnTiles, which reads movePhase to spawn pressed, disabled tiles for a
        // gate that is already open.
        if (gateStates[stopIndex] == 2) {
            opened = true;
            movePhase = 2;
        }

        // speed picks the row shared by sequences and layouts, and it must be set before
        // spawnTiles reads it.
        speed = data[5];
        spawnTiles();
        direction = data[6];
        if (direction == 1) {
            width = 11;
            height = 64;
        }

        // Without an eighth entry, mode keeps its previous value, which is 0 for a new gate.
        if (data.length > 7) {
            mode = data[7];
        }
        frame = 0;
        GameLoader.loadBigImage(type);
    }

    public final void spawnTiles() {
        // layouts[speed] holds grid x, grid y, column count, spacing and the tileIds row. With
        // layouts[0], tile i = 3 goes to x = 103 + (3 % 5) * 52 = 259 and y = 125 + (3 / 5) * 52 =
        // 125.
        for (int i = 0; i < SequenceGate.tileIds[SequenceGate.layouts[speed][4]].length; i++) {
            short[] data = new short[9];
            data[0] = 12;
            data[1] = 8;
            data[2] = (short) (layouts[speed][0] + i % layouts[speed][2] * layouts[speed][3]);
            data[3] = (short) (layouts[speed][1] + i / layouts[speed][2] * layouts[speed][3]);
            data[4] = (short) stopIndex;
            // Switch speed 5 routes presses to triggerGate, and data[6] is the id passed back as
            // tileId.
            data[5] = 5;
            data[6] = tileIds[layouts[speed][4]][i];
            // A -1 id leaves an empty grid cell, because positions come from i before the skip.
            if (data[6] == -1) {
                continue;
            }

            data[7] = 0;
            data[8] = 0;

            // For a gate that is already open, tiles in its sequence start pressed (phase 1), and
            // every tile starts disabled.
            if (movePhase == 2) {
                if (indexOf(data[6], sequences[speed]) != -1) {
                    data[7] = 1;
                }

                data[8] = 1;
            }

            Switch.spawn(data);
        }
    }

    public static final void spawn(short[] data) {
        int slot;
        // Only one gate slot exists. A second spawn while that gate is active finds no free slot
        // and is dropped.
        if (gates == null) {
            gates = new SequenceGate[1];

            for (int i = 0; i < gates.length; i++) {
                gates[i] = new SequenceGate();
            }
        }

        if ((slot = findFreeSlot()) != -1) {
            gates[slot].configure(data);
        }
    }

    /**
     * Registers each gate in view at consecutive slots from firstEntry and returns the next free
     * slot.
     */
    public static final int addDrawEntries(int firstEntry, int[] view) {
        int index = firstEntry;
        if (gates != null) {
            for (int i = 0; i < gates.length; i++) {
                if (gates[i].active && gates[i].hitsBody(view)) {
                    // Gates pass a fixed 1 as the last argument, where switches pass their y.
                    GameCanvas.setDrawEntry(index++, 16, i, 1);
                }
            }
        }

        return index;
    }

    /* Field Definitions */
    /* Configurable data tables */
    /*
     * First entry is the step at which the sequence is complete
     */
    public final static byte[][] sequences = { { 4, 1, 3, 2, 4 }, { 4, 1, 2, 3, 4 }, { 9, 2, 4, 6, 9 } };

    /**
     * Each row: grid x, grid y, columns, spacing, and the tileIds row to use.
     */
    public final static short[][] layouts = { { 103, 125, 5, 52, 0 }, { 300, 450, 2, 80, 1 }, { 320, 95, 3, 50, 2 } };

    /**
     * Tile ids per layout, with -1 marking a gap. The ids are matched against sequences entries 1
     * onward.
     */
    public final static short[][] tileIds = { { 1, 2, -1, 3, 4 }, { 1, 2, 3, 4 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9 } };

    /* State */
    private int step = 1;
    private int mode = 0;
    public boolean opened = false;
    /**
     * Indexed by gate id (stopIndex), where 2 means opened. Only ids 0 to 2 fit until load resizes
     * the array.
     */
    public static byte[] gateStates = new byte[3];
    public static SequenceGate[] gates = null;
}
