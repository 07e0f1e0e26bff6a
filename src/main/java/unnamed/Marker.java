package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Marker extends Sprite {

    /**
     * Stays inactive until init is called.
     */
    public Marker() {
        setActive(false);
    }

    /*
     * Initialize marker from spawn data
     *
     * data: [1]=type, [2]=x, [3]=y, [4]=stopIndex
     */
    public final void init(short[] data) {
        type = data[1];
        x = data[2];
        y = data[3];
        stopIndex = data[4];
        width = 19;
        height = 15;
        bodyHeight = 25;
        // An openedBoxes value of 1 selects the second icon cell. Any other value selects the
        // first.
        if (GameCanvas.openedBoxes[type] == 1) {
            movePhase = 1;
        } else {
            movePhase = 0;
        }
        setActive(true);
        loadIcon();
    }

    public static int iconId = 6175;

    private void loadIcon() {
        GameLoader.gameImage.loadImage(iconId);
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        switch (movePhase) {
            case 0:  /* first icon cell */
                // The icon image holds two 19-pixel-wide cells side by side, each drawn 17 pixels
                // high.
                GameLoader.drawClipImage(graphics, 0, 0, 19, 17, TileMap.toScreenX(x), TileMap.toScreenY(y), ImageLoader.getImage(iconId));
                break;
            case 1:  /* second icon cell */
                GameLoader.drawClipImage(graphics, 19, 0, 19, 17, TileMap.toScreenX(x), TileMap.toScreenY(y), ImageLoader.getImage(iconId));
                break;
        }
    }
    
}
