/*
 * Holds position and frame state for sprites drawn as stacked image regions. Subclasses supply the
 * frame tables through the abstract lookups. paintFrames turns the current move phase and
 * direction into a list of regions, and draws each one with a transform chosen from the signs of
 * its entries. advance moves x and y, which are world coordinates, and paint converts them to
 * screen coordinates through TileMap. The collision tests treat x as the horizontal centre of the
 * box and y as its bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimatedSprite extends Sprite {

    public AnimatedSprite() {}

    public void advance()
    {
        x += offsetX;
        y += offsetY;
    }

    public final void setPose(int direction)
    {
        this.direction = direction;
        // Writing prevDirection too leaves both fields equal after the call.
        prevDirection = direction;
    }

    public int getFlipMode()
    {
        return 0;
    }

    public abstract short getFrameValue(int row);

    public abstract short[] getFrameEntries(int frameIndex);

    public abstract short[] getFrameSlots(int region, int image);

    public abstract Image getFrameImage(int slot);

    public abstract int mapStatus(int state);

    /**
     * Maps two signs to 0 to 3: both non-negative gives 0, dx non-negative with dy negative gives
     * 1, dx negative with dy non-negative gives 2, and both negative gives 3, so quadrant(3, -1)
     * is 1.
     */
    public static final int quadrant(int dx, int dy)
    {
        if(dx >= 0 && dy >= 0)
        {
            return 0;
        }
        if(dx >= 0 && dy < 0)
        {
            return 1;
        }
        return dx >= 0 || dy < 0 ? 3 : 2;
    }

    public void paint(Graphics g)
    {
        // A pixelFormat of -1 sends every region through the GameLoader.drawFrame path.
        paintFrames(g, TileMap.toScreenX(x), TileMap.toScreenY(y), -1);
    }

    /**
     * Entries come in groups of four: image value, region value, x offset, y offset. Their signs
     * pick the draw direction and their absolute values pick the image and region. Trailing values
     * short of a full group are skipped. getFlipMode 1 to 3 mirror the offsets on x, y or both.
     * Any exception is logged and the rest of the frame is dropped.
     */
    public final void paintFrames(Graphics g, int offsetX, int offsetY, int pixelFormat)
    {
        try
        {
            // A negative type draws nothing.
            if(type < 0)
            {
                return;
            }
            int trans = 0;
            int outX = 0;
            int outY = 0;
            // The row is mapStatus(movePhase) plus getDirection(); getFrameValue reads the current
            // step from that row, and its absolute value picks the entry list.
            short entries[] = getFrameEntries(Math.abs(getFrameValue(mapStatus(movePhase) + getDirection())));
            Image image = null;
            short rect[] = null;
            for(int i = 0; i < entries.length >> 2; i++)
            {
                rect = getFrameSlots(entries[(i << 2) + 1], entries[i << 2]);
                image = getFrameImage(Math.abs(entries[i << 2]));
                switch(getFlipMode())
                {
                case 0:
                    trans = quadrant(entries[i << 2], entries[(i << 2) + 1]);
                    outX = offsetX + entries[(i * 4) + 2];
                    outY = offsetY + entries[(i * 4) + 3];
                    break;

                case 1:
                    trans = quadrant(entries[i << 2], -entries[(i << 2) + 1]);
                    // Mirroring on x also subtracts the region width, so the region lands on the
                    // other side of the anchor. The Trap type 3 entry {3, 1, -12, -23} has a
                    // 24-wide region, which gives offsetX + 12 - 24 = offsetX - 12 and a transform
                    // of quadrant(3, -1) = 1.
                    outX = (offsetX - entries[(i * 4) + 2]) - rect[2];
                    outY = offsetY + entries[(i * 4) + 3];
                    break;

                case 2:
                    trans = quadrant(-entries[i << 2], entries[(i << 2) + 1]);
                    outX = offsetX + entries[(i * 4) + 2];
                    outY = (offsetY - entries[(i * 4) + 3]) - rect[3];
                    break;

                case 3:
                    trans = quadrant(-entries[i << 2], -entries[(i << 2) + 1]);
                    outX = (offsetX - entries[(i * 4) + 2]) - rect[2];
                    outY = (offsetY - entries[(i * 4) + 3]) - rect[3];
                    break;

                default:
                    break;
                }
                if(pixelFormat == -1)
                {
                    GameLoader.drawFrame(g, rect[0], rect[1], rect[2], rect[3], outX, outY, trans, image, false);
                    continue;
                }
                FrameDrawer.drawFrameVariant(g, rect[0], rect[1], rect[2], rect[3], outX, outY, pixelFormat, image, trans);
            }

        }
        catch(Exception ex)
        {
            System.out.println(" basePaint er : " + ex + " status :" + movePhase + " type :" + type);
            ex.printStackTrace();
        }
    }

    public int getDirection()
    {
        // Directions 2 and 3 share one column offset, and any value outside 0 to 3 falls back to
        // 0.
        switch(direction)
        {
        default:
            break;

        case 0:
            return 0;

        case 1:
            return 1;

        case 2:
        case 3:
            return 2;
        }
        return 0;
    }

    public final boolean hitsHitbox(int rect[])
    {
        return overlaps(rect, width, height);
    }

    public final boolean hitsBody(int rect[])
    {
        // Same test as hitsHitbox, but with bodyHeight in place of height.
        return overlaps(rect, width, bodyHeight);
    }

    /**
     * rect is {left, top, width, height}, and the sprite box spans x - w/2 to x + w/2 across and y
     * - h to y down. On each axis the code measures from the earlier start to the other box's far
     * edge, and reports overlap when that span is shorter than the two sizes added.
     */
    public final boolean overlaps(int rect[], int w, int h)
    {
        int w0;
        int h0;
        int x0;
        int y0;
        if(rect[0] < x - (w >> 1))
        {
            x0 = rect[0];
            w0 = (x + (w >> 1)) - x0;
        }
        else
        {
            x0 = x - (w >> 1);
            w0 = (rect[0] + rect[2]) - x0;
        }
        if(rect[1] < y - h)
        {
            y0 = rect[1];
            h0 = y - y0;
        }
        else
        {
            y0 = y - h;
            h0 = (rect[1] + rect[3]) - y0;
        }
        // The comparison is strict, so boxes that only touch do not overlap. With x = 100 and w =
        // 20 the box spans 90 to 110; a rect with left 105 and width 10 gives x0 = 90 and w0 = 25,
        // and 25 < 30, so the boxes overlap on x.
        return w0 < rect[2] + w && h0 < rect[3] + h;
    }
}
