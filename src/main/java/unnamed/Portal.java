/*
 * Holds one rectangular scene exit loaded from a short record, with its target position, scene and
 * facing. While active, drawFrame draws a four-frame animation from a 20×13 strip and cycles it.
 * intersects tests overlap with an x, y, w, h rectangle. switchStates is static storage shared by
 * all portals and indexed by switchIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Portal implements GameConstants {
    // 位置和范围
    public int posX, posY;
    private int width, height;
    public int destX, destY, destScene, counter;

    private int frameTick, frameIndex;

    public boolean active = false;
    /**
     * 35 entries, shared by every portal.
     */
    public static byte[] switchStates = new byte[33 + 2];

    public int destDirection;

    /**
     * Index into switchStates of the switch that unlocks this portal, or -1 for none (data[8]).
     */
    public int switchIndex = -1;

    /**
     * data[0] is not read. Setting frameTick to 16 makes the first draw advance the
     * frame at once.
     */
    public final void resetFromData(short[] data) {
        active = true;
        posX = data[1];
        posY = data[2];
        width = data[3];
        height = data[4];
        destX = data[5];
        destY = data[6];
        destScene = data[7];
        destDirection = data[9];
        switchIndex = data[8];
        frameTick = 16;
        frameIndex = 0;
    }

    /**
     * Same as resetFromData except that frameIndex is kept, so the animation goes on from its
     * current frame.
     */
    public final void loadFromData(short[] data) {
        active = true;
        posX = data[1];
        posY = data[2];
        width = data[3];
        height = data[4];
        destX = data[5];
        destY = data[6];
        destScene = data[7];
        destDirection = data[9];
        switchIndex = data[8];
        frameTick = 16;
    }

    public final void drawFrame(Graphics g) {
        if (active) {
            g.setClip(0, 0, 240, 320);
            GameLoader.drawRegion(g, ImageLoader.getImage(5184), frameIndex * 20, 0, 20, 13, 0, TileMap.toScreenX(posX), TileMap.toScreenY(posY), 20);
            // The tick counts draws. The frame advances once frameTick passes 5, that is every 6
            // draws, and frameIndex wraps from 3 back to 0.
            ++frameTick;
            if (frameTick > 5) {
                frameTick = 0;
                if (frameIndex < 3) {
                    ++frameIndex;
                } else {
                    frameIndex = 0;
                }
            }
        }
    }

    // 矩形相交检测
    public final boolean intersects(int[] rect) {
        int minX, maxX, minY, maxY;
        // Overlap test: the span covered by both boxes must be less than the sum of their sizes on
        // each axis, and touching edges do not count. Example: portal x 100, width 20, and rect x
        // 115, width 10 give a span of 125-100 = 25, which is under 30, so they overlap on x.
        if (rect[0] < posX) {
            minX = rect[0];
            maxX = posX + width;
        } else {
            minX = posX;
            maxX = rect[0] + rect[2];
        }

        if (rect[1] < posY) {
            minY = rect[1];
            maxY = posY + height;
        } else {
            minY = posY;
            maxY = rect[1] + rect[3];
        }

        if (maxX - minX < rect[2] + width && maxY - minY < rect[3] + height) {
            return true;
        } else {
            return false;
        }
    }
}
