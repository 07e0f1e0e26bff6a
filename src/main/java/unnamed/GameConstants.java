package unnamed;

import javax.microedition.lcdui.Font;

public interface GameConstants {
    final static int keyMasks[] = { 32, 64, 1, 128, 4, 16, 8, 256, 2, 512, 16384, 32768, 65536, 131072, 1024, 2048,
            4096, 8192, 0 };

    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /*
     * Measures a CJK glyph once when the interface is initialised
     */
    static boolean fontsReady = Fonts.checkFonts();

    /**
     * Holds the check in a class: MicroEmulator's class rewriter cannot call a static method of an
     * interface.
     */
    final class Fonts {
    /**
     * Always returns true; the measured width is discarded.
     */
    static boolean checkFonts() {
        smallFont.stringWidth("\u534b");

        return true;
    }
    }
}
