package unnamed;

/**
 * One stack of a material kind in GameCanvas.dropItems. Hero.addItem fills it, Hero.consumeSlot
 * takes from it, and slot is its place in Hero.slots.
 */
public final class Thing {
    public boolean inUse;
    /**
     * Material index: the item row minus 145, 0 to 14.
     */
    public int kind;
    /**
     * Column 1 of the item row; a stack only grows with items of the same code and kind.
     */
    public int code;
    public int count;
    /**
     * Index in Hero.slots, kept in step by Hero.removeSlot.
     */
    public int slot = -1;
    public int x;
    public int y;
    public int width;
    public int height;
    public int frame;
    public int timer;
    public boolean landed;
    public int speed;

    public Thing() {
        this.inUse = false;
    }

    /**
     * Starts a new stack of one.
     */
    public final void init(int kind, int code, int x, int y, int width, int height) {
        this.inUse = true;
        this.kind = kind;
        this.code = code;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.count = 1;
        this.frame = 0;
        this.timer = 0;
        this.landed = false;
        this.speed = 0;
    }
}
