package unnamed;

import javax.microedition.lcdui.Font;

public interface GameConstants {
    final static int keyMasks[] = { 32, 64, 1, 128, 4, 16, 8, 256, 2, 512, 16384, 32768, 65536, 131072, 1024, 2048,
            4096, 8192, 0 };

    /**
     * Face 0 is system and 64 proportional; style 1 is bold; size 8 is small.
     */
    static Font smallFont = Font.getFont(0, 0, 8);
    static Font boldFont = Font.getFont(64, 1, 8);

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
