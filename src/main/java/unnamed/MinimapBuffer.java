package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Off-screen backdrop of the minimap: a width x height block of one translucent ARGB colour,
 * built by create and blitted by draw. Only one buffer exists at a time.
 */
public final class MinimapBuffer {
    private static Image buffer;
    private static int bufferWidth;
    private static int bufferHeight;

    /**
     * Drops the current buffer, so draw does nothing until the next create.
     */
    public static final void clear() {
        buffer = null;
        bufferWidth = 0;
        bufferHeight = 0;
    }

    /**
     * Builds a width x height buffer filled with argb. The alpha byte is kept, so 0x80B7A0EE is
     * drawn half transparent. Sizes below 1 leave the buffer empty.
     */
    public static final void create(int width, int height, int argb) {
        clear();
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        buffer = Image.createRGBImage(pixels, width, height, true);
        bufferWidth = width;
        bufferHeight = height;
    }

    /**
     * Draws the buffer with its top-left corner at (x, y), cut to width x height. The clip is left
     * on the full canvas.
     */
    public static final void draw(Graphics g, int width, int height, int x, int y) {
        if (buffer == null) {
            return;
        }
        g.setClip(x, y, Math.min(width, bufferWidth), Math.min(height, bufferHeight));
        g.drawImage(buffer, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }
}
