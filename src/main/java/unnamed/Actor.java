package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the world characters, the walking party (Hero) and the scene's NPCs and field monsters
 * (Npc). All of them share the tables that ResourceLoader.loadData(5) reads, indexed by type, the
 * same way BattleHero uses its own tables in a fight.
 */
public abstract class Actor extends AnimatedSprite {
    /**
     * Per type: image ids, 1-based in getFrameImage.
     */
    public static short[][] imageIds;

    /**
     * Per type: image regions, four shorts each (x, y, width, height).
     */
    public static short[][] frameRects;

    /**
     * Per type and frame: groups of four shorts (image slot, region, x offset, y offset).
     */
    public static short[][][] frameOffsets;

    /**
     * Per type and animation row: the frame sequence into frameOffsets.
     */
    public static byte[][][] frameSeqTable;

    /**
     * Pixels per tick: [0] walking, [2] running.
     */
    public static byte[] walkSteps = {4, 6, 8};

    /**
     * Cell of the speech bubble strip (image 5211) shown over the actor, or -1 for none.
     */
    public int speechId = -1;

    public boolean hidden;

    public boolean active2;

    public int sightRadius;

    /**
     * Actor id used by the cutscene scripts to find this actor, or -1.
     */
    public int actorId = -1;

    public int rest;

    public Actor() {
    }

    public int getLastFrameIndex() {
        return frameSeqTable[this.type][mapStatus(this.movePhase)].length - 1;
    }

    /**
     * Draws the current frame at the actor's map position.
     */
    public final void paintSprite(Graphics g) {
        paintFrames(g, TileMap.toScreenX(this.x), TileMap.toScreenY(this.y), -1);
    }

    /**
     * Draws the current frame at map position x, y in the given pixel variant (for example 160,
     * the overlay look).
     */
    public final void drawCentered(Graphics g, int x, int y, int pixelFormat) {
        paintFrames(g, TileMap.toScreenX(x), TileMap.toScreenY(y), pixelFormat);
    }

    /**
     * Draws cell number cell of the speech bubble strip with its top-left corner at map position
     * x, y.
     */
    public final void paintSpeechBubble(Graphics g, int cell, int x, int y) {
        Image img = ImageLoader.getImage(5211);
        if (img == null || cell < 0) {
            return;
        }
        g.setClip(0, 0, 240, 320);
        drawFrame(g, img, 6, img.getWidth() / 6 * cell, 0, TileMap.toScreenX(x), TileMap.toScreenY(y));
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws one cell of a strip of frames equal cells: the cell starting at srcX, srcY of the
     * image, img.getWidth() / frames wide and as high as the image, with its top-left corner at
     * screen position x, y. The clip is left on that cell.
     */
    public static final void drawFrame(Graphics g, Image img, int frames, int srcX, int srcY, int x, int y) {
        GameLoader.drawClipImage(g, srcX, srcY, img.getWidth() / frames, img.getHeight() - srcY, x, y, img);
    }

    public final short getFrameValue(int row) {
        return frameSeqTable[this.type][row][this.frame];
    }

    public final short[] getFrameEntries(int frameIndex) {
        return frameOffsets[this.type][frameIndex];
    }

    /**
     * region is 1-based and its sign is ignored. Each rect is 4 shorts. Example: region -3 reads
     * frameRects entries 8 to 11.
     */
    public final short[] getFrameSlots(int region, int image) {
        int index = Math.abs(region) - 1;
        short[] rect = new short[4];
        for (int i = 0; i < rect.length; i++)
          rect[i] = frameRects[this.type][(index << 2) + i]; 
        return rect;
    }

    public final Image getFrameImage(int slot) {
        return ImageLoader.getImage(imageIds[this.type][slot - 1]);
    }

    /**
     * Maps a phase to its settled phase: 0, 1, 2, 6 to 0; walk and run to 3; 7 to 6. Anything else
     * gives -1.
     */
    public final int mapStatus(int phase) {
        switch (phase) {
            case 0:
            case 1:
            case 2:
            case 6:
              return 0;
            case 3:
            case 4:
              return 3;
            case 7:
              return 6;
        } 
        return -1;
    }
}
