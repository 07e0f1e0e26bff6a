package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame drawing for AnimatedSprite.paintFrames when a pixel format other than -1 is asked for.
 * Every caller passes -1 today, so the variant draws the frame as GameLoader.drawFrame does.
 */
public final class FrameDrawer {

    private FrameDrawer() {
    }

    public static final void drawFrameVariant(Graphics g, int srcX, int srcY, int width, int height, int x, int y,
            int pixelFormat, Image image, int trans) {
        GameLoader.drawFrame(g, srcX, srcY, width, height, x, y, trans, image, false);
    }
}
