/*
 * Runs the world-map screen: the hero walks over a large map image, and a chosen town can be
 * confirmed through a small menu that loads that town's path and starts a transition. focusTown
 * places the hero at a town centre, loads the map images and clamps the view. handleKey passes
 * keys to the hero until the menu opens, then lets the menu take them. render draws the map, the
 * marker, the hero and the menu with its soft-key labels. unlockedCount and markerMap are the
 * persisted state, written and read in the same order by save and load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap implements GameConstants {
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Index into townNames and pathData, or -1 when nothing is chosen; indices below unlockedCount
     * can be entered.
     */
    public static int selectedMap = -1;

    /**
     * The marker frame is animTick / 5, so each frame lasts five render calls.
     */
    public static int animTick = 0;

    public static int unlockedCount = 1;
    /**
     * 1-based town index for the marker; 0 or less hides it.
     */
    public static int markerMap = 1;
    public static boolean menuOpen = false;
    public static final int[][] zoneRects = new int[][]{
         {0, 0, 240, 16}, {0, 16, 112, 16}, {160, 16, 80, 16}, {0, 32, 80, 16}, {192, 32, 48, 16}, {0, 48, 48, 16}, {224, 48, 16, 16},
        {0, 64, 16, 16}, {0, 240, 16, 16}, {0, 256, 48, 16}, {224, 256, 16, 16}, {0, 272, 80, 16}, {192, 272, 48, 16}, {0, 288, 112, 16}, {160, 288, 80, 16}, {0, 304, 240, 16}
    };
    /**
     * Each row is {x, y, w, h} in map coordinates; row 0 has its centre at (88,240).
     */
    public static final int[][] townRects = new int[][]{
         {48, 208, 80, 64}, {144, 201, 80, 64}, {160, 112, 80, 64}, {0, 128, 80, 64}, {32, 48, 80, 64}, {128, 35, 80, 64}
    };
    public static final String[] townNames = new String[]{"茂州城", "积林山", "清虎山", "清龙山", "长安城", "凤凰山"};
    public static final short[][] pathData = new short[][]{
         {4, 343, 455, 0}, {8, 498, 455, 0}, {35, 165, 408, 0}, {38, 117, 471, 0}, {27, 279, 458, 0}, {46, 493, 455, 0}
    };
    /**
     * Set by loadPath and cleared by clearPathCache.
     */
    public static short[] currentPath = null;

    public WorldMap() {
    }

    public static final void focusTown(int townIndex) {
        // An index past the end falls back to the last town.
        if (townIndex >= townRects.length) {
            System.out.println("WorldMap  init er: temp=" + townIndex);
            townIndex = townRects.length - 1;
        }
        GameCanvas.players[0].x = townRects[townIndex][0] + townRects[townIndex][2] / 2;
        GameCanvas.players[0].y = townRects[townIndex][1] + townRects[townIndex][3] / 2;
        GameCanvas.players[0].direction = 1;

        // Loads the map, label background and marker images that render uses.
        GameLoader.commonImage.beginLoad();
        GameLoader.commonImage.loadImages(new int[]{5192, 8094, 5193});
        GameLoader.commonImage.finishLoad();
        Image image = ImageLoader.getImage(5192);
        mapWidth = image.getWidth();
        mapHeight = image.getHeight();
        int mapX = 0;
        int mapY = 0;
        int targetX = GameCanvas.players[0].x;
        int targetY = GameCanvas.players[0].y;

        // centre the view on the hero, kept inside the map
        mapX = targetX - 240 / 2;
        // Example with a 480x640 map and the hero at (88,240): mapX = -32, clamped to 0, and mapY
        // = 80.
        mapY = targetY - 320 / 2;
        // Keeps the 240x320 window inside the map image.
        if (mapX < 0) {
            mapX = 0;
        } else if (mapX > mapWidth - 240) {
            mapX = mapWidth - 240;
        }

        if (mapY < 0) {
            mapY = 0;
        } else if (mapY > mapHeight - 320) {
            mapY = mapHeight - 320;
        }

        TileMap.viewX = mapX;
        TileMap.viewY = mapY;
    }

    public static final void handleKey(int keyState) {
        // Without the menu, every key goes to the hero, and a confirm key (16 or 4096) opens the
        // menu only when a town is selected.
        if (!menuOpen) {
            GameCanvas.players[0].onKeyState(keyState);
            switch (keyState) {
                case 16:
                case 4096:
                    if (selectedMap != -1) {
                        menuOpen = true;
                    }
                default:
            }
        } else if (selectedMap != -1) {
            // An unlocked town is entered only while Transition.mode is 0; 8192 closes the menu.
            // For a locked town a confirm key just closes it.
            if (selectedMap < unlockedCount) {
                switch (keyState) {
                    case 16:
                    case 4096:
                        if (Transition.mode == 0 && selectedMap != -1 && selectedMap < unlockedCount) {
                            loadPath(selectedMap);
                            Transition.startTransition(1);
                            clearSelection();
                        }
                        break;
                    case 8192:
                        clearSelection();
                    default:
                }
            } else if (selectedMap >= unlockedCount) {
                switch (keyState) {
                    case 16:
                    case 4096:
                        clearSelection();
                    default:
                }
            }
        }
    }

    public static final void clearSelection() {
        selectedMap = -1;
        menuOpen = false;
    }

    public static final void render(Graphics graphics) {
        Image image = ImageLoader.getImage(5192);
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 20 is TOP|LEFT, so the map is shifted by the view offset.
        graphics.drawImage(image, 0 - TileMap.viewX, 0 - TileMap.viewY, 20);
        if (markerMap > 0) {
            Image markerImage = ImageLoader.getImage(5193);
            int[] markerFrames = new int[]{0, 1, 2, 1};
            // The marker cycles 0,1,2,1 and animTick wraps after 19; for example tick 12 shows
            // frame 2.
            if (animTick > markerFrames.length * 5 - 1) {
                animTick = 0;
            }

            int[] markerRect = townRects[markerMap - 1];
            // The marker image holds three frames side by side, and its bottom sits at the town's
            // centre.
            GameLoader.drawTiledImage(graphics, markerRect[0] - TileMap.viewX + markerRect[2] / 2, markerRect[1] - TileMap.viewY + markerRect[3] / 2 - markerImage.getHeight(), markerImage.getWidth() / 3, markerImage.getHeight(), markerFrames[animTick / 5], markerImage);
            ++animTick;
        }

        GameCanvas.players[0].renderPlayers(graphics);
        if (selectedMap != -1) {
            GameCanvas.drawAnimatedFrame(graphics, ImageLoader.getImage(5212), GameCanvas.players[0].x - TileMap.viewX - 8, GameCanvas.players[0].y - TileMap.viewY - 55, 15, 14, 1);
            if (menuOpen) {
                String str = "";
                int buttonMode = 0;
                // Button mode 48 shows the enter/back labels, while mode 2 shows only the left
                // label.
                if (selectedMap < unlockedCount) {
                    buttonMode = 48;
                    str = "进入" + townNames[selectedMap];
                } else if (selectedMap >= unlockedCount) {
                    buttonMode = 2;
                    str = townNames[selectedMap] + "还未开启";
                }

                drawCenteredText(graphics, str, 160, ImageLoader.getImage(8094));
                drawButtons(graphics, buttonMode);
            }
        }

    }

    public static final void drawButtons(Graphics graphics, int mode) {
        String leftLabel = "";
        String rightLabel = "";
        String str3 = HintOverlay.getMessage(35, 26);
        String str4 = HintOverlay.getMessage(35, 27);
        String str5 = HintOverlay.getMessage(35, 2);
        String str6 = HintOverlay.getMessage(35, 3);
        graphics.setColor(0);
        // A mode outside these cases leaves both labels empty, so drawLabel draws nothing.
        switch (mode) {
            case 2:
                leftLabel = str3;
                rightLabel = "";
                break;
            case 4:
                leftLabel = "";
                rightLabel = "取消";
                break;
            case 6:
                leftLabel = str3;
                rightLabel = "取消";
                break;
            case 8:
                leftLabel = "";
                rightLabel = str4;
                break;
            case 10:
                leftLabel = str3;
                rightLabel = str4;
                break;
            case 48:
                leftLabel = str5;
                rightLabel = str6;
        }

        Image image = ImageLoader.getImage(8094);
        drawLabel(graphics, leftLabel, 2, image);
        drawLabel(graphics, rightLabel, 3, image);
    }

    public static final void drawLabel(Graphics graphics, String str, int mode, Image image) {
        if (str != null && str != "") {
            if (mode == 2 || mode == 3) {
                // The box is the text width plus 10: a 30-pixel label gives a 40-pixel box, which
                // on the right spans x 200 to 240.
                int boxWidth = graphics.getFont().stringWidth(str) + 10;
                int x = 0;
                int destX = 0;
                int sx = 0;
                int sy = 0;
                int anchor = 20;
                // mode 3 is the right soft key label, mode 2 the left one
                if (mode == 3) {
                    destX = 240 - boxWidth;
                    x = 240;
                    sx = 0;
                    anchor = 40;
                } else if (mode == 2) {
                    destX = 0;
                    x = 0;
                    sx = image.getWidth() - boxWidth;
                    anchor = 36;
                }

                if (image != null) {
                    GameLoader.drawRegion(graphics, image, sx, sy, boxWidth, 22, 0, destX, 298, 20);
                }

                graphics.drawString(str, x, 320, anchor);
            } else {
                throw new IllegalArgumentException("type：" + mode);
            }
        }
    }

    public static final void updateHero() {
        GameCanvas.players[0].tick();
    }

    /**
     * Returns the first matching index, so the order decides between overlapping rectangles; -1
     * when none is hit.
     */
    public static final int findZone(int[][] zones) {
        for (int i = 0; i < zones.length; ++i) {
            if (GameCanvas.players[0].hitsHitbox(zones[i])) {
                return i;
            }
        }

        return -1;
    }

    public static final void clearPathCache() {
        currentPath = null;
        // Drops the reference and asks the VM to collect it.
        System.gc();
    }

    public static final short[] getPath() {
        return currentPath;
    }

    public static final void loadPath(int index) {
        currentPath = pathData[index];
    }

    public static final void save(DataOutputStream output) {
        ResourceUtil.writeSized(output, 4, unlockedCount);
        ResourceUtil.writeSized(output, 4, markerMap);
    }

    public static final void load(DataInputStream input) {
        // Must read in the same order save writes: unlockedCount, then markerMap.
        unlockedCount = ResourceUtil.readSized(input, 4);
        markerMap = ResourceUtil.readSized(input, 4);
    }

    public static final void drawCenteredText(Graphics graphics, String str, int y, Image image) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 240, 320);
        // Anchor 3 centres the image on (120,y). The text uses anchor 17 (TOP|HCENTER) with its
        // top raised by half the font height, so it is also centred on y.
        graphics.drawImage(image, 120, y, 3);
        graphics.drawString(str, 120, y - (graphics.getFont().getHeight() >> 1), 17);
    }
}
