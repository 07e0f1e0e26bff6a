/*
 * Runs a looping sprite whose frame tables come from Trap's static arrays, with rows picked
 * directly by movePhase because mapStatus returns its input unchanged. spawn sets the type and a
 * home y. While movePhase is 1, move pushes y larger by a growing step until it reaches that home.
 * Phase 2 then finishes the cycle and returns to phase 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// Animated sprite, 22×20 px per frame
public final class Missile extends AnimatedSprite {

    private int startY;
    public int riseStep;

    /*
     * Launch missile
     * data: [1]=type, [2]=x, [3]=y
     */
    public final void spawn(short[] data) {
        setActive(true);
        movePhase = 0;
        type = data[1];
        x = data[2];
        startY = y = data[3];
        speed = 10;
        width = 22;
        height = 20;
        frame = 0;
        riseStep = 0;
        GameLoader.loadBigImage(type);
    }

    /**
     * The frame counter keeps looping even while the sprite is inactive; only the movement below
     * stops.
     */
    public final void move() {
        if (frame < getMaxFrame()) {
            ++frame;
        } else {
            frame = 0;
        }
        if (!active) {
            return;
        }
        switch (movePhase) {
            case 0:  /* wait: reset step */
                riseStep = 0;
                break;

            case 1:  /* move y by a growing step until back at startY */
                // The step grows by one on each call, giving 20, then 21, then 22, so three calls
                // add 63 to y.
                y += 20 + riseStep;
                if (y >= startY) {
                    // getMaxFrame still reads row 1 here, because movePhase only changes on the
                    // next line.
                    frame = getMaxFrame();
                    movePhase = 2;
                }
                ++riseStep;
                break;

            case 2:  /* finish the animation, then reset */
                // Phase 2 resets once the frame counter reaches one before row 2's last frame.
                if (frame == getMaxFrame() - 1) {
                    frame = 0;
                    riseStep = 0;
                    y = startY;
                    movePhase = 0;
                }
                break;
        }
    }

    public final int getMaxFrame() {
        return Trap.frameIndices[type][this.mapStatus(movePhase)].length - 1;
    }

    public final short getFrameValue(int idx) {
        return Trap.frameIndices[type][idx][frame];
    }

    public final short[] getFrameEntries(int idx) {
        return Trap.frameOffsets[type][idx];
    }

    public final short[] getFrameSlots(int idx, int param) {
        idx = Math.abs(idx) - 1;
        short[] res = new short[4];
        int start = idx << 2;
        for (int i = 0; i < res.length; i++) {
            res[i] = Trap.frameRects[type][start + i];
        }
        return res;
    }

    public final Image getFrameImage(int idx) {
        // The image id is 6170 plus the frame entry's image index.
        return ImageLoader.getImage(idx + 6170);
    }

    public final int mapStatus(int status) {
        return status;
    }
}
