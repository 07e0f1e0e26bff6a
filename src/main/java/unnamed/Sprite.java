/*
 * Base state for game objects: type, position, size, movement direction and phase, animation
 * frame, and a single GameCanvas reference shared by all sprites through setWorld. It offers a
 * bounding-rectangle builder and a rectangle overlap test.
 */
package unnamed;

public abstract class Sprite {
    public static GameCanvas world;
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int direction;
    public int prevDirection;
    public int frame;
    public int bodyHeight;
    public int speed;
    public byte movePhase;
    public byte nextPhase;
    public boolean active;
    public int stopIndex;
    /**
     * Reused by getBounds, so callers must copy the values before the next call.
     */
    public int[] boundsBuf = new int[4];

    public Sprite() {
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }

    public static final void setWorld(GameCanvas gameCanvas) {
        world = gameCanvas;
    }

    public int[] getBounds(boolean afterStep) {
        int centerX = afterStep ? this.x + this.offsetX : this.x;
        int bottomY = afterStep ? this.y + this.offsetY : this.y;
        this.boundsBuf[0] = centerX - (this.width >> 1);
        this.boundsBuf[1] = bottomY - this.height;
        this.boundsBuf[2] = this.width;
        this.boundsBuf[3] = this.height;
        return this.boundsBuf;
    }

    /**
     * Here x and y are used as the left and top edges. Rectangles overlap when the combined span
     * on each axis is below the sum of sizes: x=0,w=10 against x=8,w=5 spans 13 < 15, while x=10
     * spans 15 and does not overlap.
     */
    public final boolean overlaps(int x, int y, int width, int height) {
        int minX;
        int maxX;
        if (x < this.x) {
            minX = x;
            maxX = this.x + this.width;
        } else {
            minX = this.x;
            maxX = x + width;
        }

        int minY;
        int maxY;
        if (y < this.y) {
            minY = y;
            maxY = this.y + this.height;
        } else {
            minY = this.y;
            maxY = y + height;
        }

        return maxX - minX < width + this.width && maxY - minY < height + this.height;
    }
}
