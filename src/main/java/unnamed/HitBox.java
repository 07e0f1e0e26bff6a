package unnamed;

public final class HitBox implements GameConstants {

    /**
     * Each record is {xCat, yCat, sizeCat, keyFlags index}. The first, {6, 3, 2, 17}, is a 60x40
     * box at (180, 280) returning 8192.
     */
    public static byte[][] boxes
            = {{0x06, 0x03, 0x02, 0x11}, {0x00, 0x03, 0x02, 0x10}};

    /* Fixed width/height per size index */
    public static final short[][] boxSizes = {{20, 20}, {40, 40}, {60, 40}};

    /* X offset per H-category (alignment) */
    public static final short[] xOffsets = {//
        0, // 0: left
        (short) ((240 - boxSizes[0][0]) >> 1), // 1: center
        (short) (240 - boxSizes[0][0]), // 2: right
        (short) ((240 - boxSizes[1][0]) >> 1), // 3
        (short) (240 - boxSizes[1][0]), // 4
        (short) ((240 - boxSizes[2][0]) >> 1), // 5
        (short) (240 - boxSizes[2][0]) // 6
    };

    /* Y offset per V-category */
    public static final short[] yOffsets = {//
        0, // 0: top
        (short) (320 - boxSizes[0][1]), // 1: bottom small
        (short) (320 - boxSizes[1][1]), // 2: bottom medium
        (short) (320 - boxSizes[2][1]) // 3: bottom large
    };

    /* Flag returned for a region, indexed by record byte [3] */
    public static final int[] keyFlags = { //
        32, // 0
        64, // 1
        1, // 2
        128, // 3
        4, // 4
        16, // 5
        8, // 6
        256, // 7
        2, // 8
        512, // 9
        16384, // 10
        32768, // 11
        65536, // 12
        131072, // 13
        1024, // 14
        2048, // 15
        4096, // 16
        8192, // 17
        0 // 18
    };

    /* Range of boxes scanned by findKey */
    public static int firstBox = 0;
    public static int lastBox = 1;

    /*
     * Check if point is inside hitbox
     * hit: 4-byte record, format:
     * [0]=xCat, [1]=yCat, [2]=sizeCat, [3]=index into keyFlags
     */
    public static final boolean contains(int x, int y, byte[] hit) {
        // Both edges are inclusive, so a box covers width + 1 by height + 1 pixels.
        int bx = getX(hit);
        int by = getY(hit);
        if (x < bx || x > bx + getWidth(hit)) {
            return false;
        }
        if (y < by || y > by + getHeight(hit)) {
            return false;
        }
        return true;
    }
    
    public static final int getX(byte[] hit)       { return xOffsets[hit[0]];  }
    public static final int getY(byte[] hit)       { return yOffsets[hit[1]];  }
    public static final int getWidth(byte[] hit)   { return boxSizes[hit[2]][0];  /* hit width */ }
    public static final int getHeight(byte[] hit)  { return boxSizes[hit[2]][1];  /* hit height */ }
    public static final int getKey(byte[] hit)  { return keyFlags[hit[3]]; }
    
    /*
     * Scan active boxes array and return matching flag for a touch/point
     * Returns 0 if outside any hit
     */
    public static final int findKey(int x, int y) {
        // Records are checked in order, so on overlap the lower index wins.
        for (int i = firstBox; i <= lastBox; i++) {
            if (contains(x, y, boxes[i])) {
                return getKey(boxes[i]);
            }
        }
        return 0;
    }

}
