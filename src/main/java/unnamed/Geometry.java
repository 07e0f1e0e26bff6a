package unnamed;

/**
 * Small integer geometry helpers for battle effects: a per-tick step toward a point and a point on
 * a circle. Angles are in degrees.
 */
public final class Geometry {
    /* Pixels an aimed effect moves per tick */
    public static final int STEP = 10;

    private Geometry() {
    }

    /**
     * Returns the per-tick step {dx, dy} from (x, y) toward (targetX, targetY), STEP pixels long.
     * A target at the start point gives {0, 0}.
     */
    public static final int[] pointToward(int targetX, int targetY, int x, int y) {
        int dx = targetX - x;
        int dy = targetY - y;
        int distance = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        int[] step = new int[2];
        if (distance == 0) {
            return step;
        }
        step[0] = dx * STEP / distance;
        step[1] = dy * STEP / distance;
        return step;
    }

    /* x of the point at radius r and angle degrees: x + r cos(angle) */
    public static final int offsetX(int x, int r, int angle) {
        return x + round(r * Math.cos(angle * Math.PI / 180.0));
    }

    /* y of the point at radius r and angle degrees: y - r sin(angle), screen y grows downward */
    public static final int offsetY(int y, int r, int angle) {
        return y - round(r * Math.sin(angle * Math.PI / 180.0));
    }

    /* Sets the sprite's per-step offset to (dx, dy) */
    public static final void offsetBy(Sprite sprite, int dx, int dy) {
        sprite.offsetX = dx;
        sprite.offsetY = dy;
    }

    private static int round(double value) {
        return (int) Math.floor(value + 0.5);
    }
}
