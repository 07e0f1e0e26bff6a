/*
 * Loads the current scene's tile map from a packed resource into static state, draws it, and
 * answers collision queries against it. loadMap resolves sceneId to a map slice, parses tiles,
 * layer pairs, animations and the walkable list, and creates a 240x320 cache image. updateView
 * then clamps the view and fills that cache. Each frame, render scrolls the cache by the view
 * delta, repaints only the newly exposed tile strips and blits the cache. drawTileObjects,
 * drawAnimatedLayer and drawDirtyTiles then paint animated and upper-layer tiles straight onto the
 * given graphics.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap implements GameConstants {
    /**
     * Scene index that loadMap uses to pick the map and enemy area. The initial -1 falls into the
     * error branch of mapIdFromScene.
     */
    public static int sceneId = -1;
    public static int themeId;
    /**
     * Graphics of mapImage. drawTiles always paints through it, whatever graphics the caller draws
     * with.
     */
    public static Graphics mapGraphics;
    /**
     * Off-screen copy of the visible map. loadMap creates it on the first load and every later map
     * reuses it; render scrolls it rather than repainting every tile.
     */
    public static Image mapImage = null;
    /**
     * Top-left corner of the view in map pixels. A map point's screen position is its map
     * coordinate minus this.
     */
    public static int viewX;
    public static int viewY;
    public static int mapType;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Animation sequences: row n holds the frame ids for tile value 100+n, and entry 0 is the
     * frame drawTiles puts in the cache.
     */
    public static byte[][] animFrames;
    /**
     * Tile ids that isAreaFree treats as passable.
     */
    public static byte[] walkableTiles;
    /**
     * Flat list of boxes, four shorts each: x, y, width and height in map pixels.
     */
    public static short[] hitBoxes;
    /**
     * Flat triples of image id, x and y in map pixels. A negative id draws its image mirrored.
     */
    public static short[] sprites;
    /**
     * Same triple layout as sprites, but drawStaticSprite draws one entry per call.
     */
    public static short[] staticSprites;
    public static DataInputStream mapStream = null;
    /**
     * Maps a frame id to the index of a 16x16 cell in the theme image.
     */
    public static short[] frameTable;
    /**
     * Tile grid indexed [row][column], one signed byte per 16-pixel tile.
     */
    public static byte[][] tiles;
    /**
     * Rows are indexed by tile value + 127, so value -127 uses row 0 and -100 uses row 27. Entry 0
     * is the lower layer and entry 1 the upper layer.
     */
    public static byte[][] pairTable;
    /**
     * Drawn wherever the grid holds 0.
     */
    public static short defaultTile;
    /**
     * Inclusive tile range that covers the screen. updateVisibleRange sets it, and render and the
     * overlay painters share it.
     */
    public static int tileStartX;
    public static int tileStartY;
    public static int tileEndX;
    public static int tileEndY;
    /**
     * Animation clock read through cycleIndex, which resets it to 0 once it reaches 1000.
     */
    public static int cycleCounter;
    /**
     * Shake offsets; each sign flips after use, so the view swings back and forth.
     */
    public static int shakeDx;
    public static int shakeDy;
    public static int shakeFrames;
    /**
     * View saved by startShake and restored when the shake ends.
     */
    public static int savedViewX;
    public static int savedViewY;
    public static boolean shaking;
    /**
     * Column and row pairs of pair tiles whose upper layer needs repainting, 29 at most.
     * dirtyCount holds how many are in use.
     */
    public static short[] dirtyTiles = new short[60];
    public static byte dirtyCount;
    /**
     * View that the cache image currently shows. render compares it with viewX and viewY to find
     * how far to scroll.
     */
    public static int lastViewX;
    public static int lastViewY;

    public static final int getTileSize() {
        return 16;
    }

    /**
     * Computes the inclusive tile range the 240x320 screen covers, rounding the far edge up when
     * it falls inside a tile. For viewX 8, columns run from 0 to 248/16 = 15, plus one for the
     * remainder, giving 16, then the end is cut to the last column.
     */
    public static final void updateVisibleRange() {
        tileStartX = viewX / 16;
        if (tileStartX < 0) {
            tileStartX = 0;
        }
        tileStartY = viewY / 16;
        if (tileStartY < 0) {
            tileStartY = 0;
        }
        tileEndX = (viewX + 240) / 16;
        if ((viewX + 240) % 16 != 0) {
            tileEndX++;
        }
        if (tileEndX > tiles[0].length - 1) {
            tileEndX = tiles[0].length - 1;
        }
        tileEndY = (viewY + 320) / 16;
        if ((viewY + 320) % 16 != 0) {
            tileEndY++;
        }
        if (tileEndY > tiles.length - 1) {
            tileEndY = tiles.length - 1;
        }
    }

    /**
     * Brings the cache in line with the current view and draws it to the screen. On entry,
     * lastViewX and lastViewY must describe what the cache holds, which updateView ensures. A move
     * of 5 pixels to the right copies a 235-pixel-wide area from x 5 to x 0, and drawTiles then
     * repaints the uncovered columns.
     */
    public static final void render(Graphics graphics) {
        // Must run first, because the strip redraws below use the new view's tileEndX and
        // tileEndY.
        updateVisibleRange();
        if (lastViewX != viewX || lastViewY != viewY) {
            int srcX = 0;
            int srcY = 0;
            int destX = 0;
            int destY = 0;
            if (lastViewX < viewX) {
                srcX = viewX - lastViewX;
            } else if (lastViewX > viewX) {
                destX = lastViewX - viewX;
            }
            if (lastViewY < viewY) {
                srcY = viewY - lastViewY;
            } else if (lastViewY > viewY) {
                destY = lastViewY - viewY;
            }
            // Scroll the cached map image and redraw only the newly exposed strips
            mapGraphics.setClip(0, 0, 240, 320);
            // Anchor 20 is the MIDP TOP|LEFT combination, so the coordinates name the top-left
            // corner.
            mapGraphics.copyArea(srcX, srcY, 240 - srcX, 320 - srcY, destX, destY, 20);
            if (lastViewX < viewX) {
                // Moving right exposes columns from the one holding the old right edge up to the
                // new last column.
                drawTiles((lastViewX + 240) / 16, tileStartY, tileEndX, tileEndY);
            } else if (lastViewX > viewX) {
                // Moving left exposes columns from the new first column up to the one holding the
                // old left edge.
                drawTiles(tileStartX, tileStartY, lastViewX / 16, tileEndY);
            }
            if (lastViewY < viewY) {
                drawTiles(tileStartX, (lastViewY + 320) / 16, tileEndX, tileEndY);
            } else if (lastViewY > viewY) {
                drawTiles(tileStartX, tileStartY, tileEndX, lastViewY / 16);
            }
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(mapImage, 0, 0, 20);
        // Recorded after the cache is updated, so the next call scrolls from this view, and
        // drawDirtyTiles and the overlay painters place tiles to match the cache.
        lastViewX = viewX;
        lastViewY = viewY;
    }

    /**
     * Paints an inclusive tile range into the cache at each tile's position under the current
     * view. Frame values are drawn directly. A pair tile draws each layer whose value is below
     * 100. An animated tile draws frame 0 of its sequence.
     */
    public static final void drawTiles(int startX, int startY, int endX, int endY) {
        for (int j = startY; j <= endY; j++) {
            int yPos = (j * getTileSize()) - viewY;
            for (int i = startX; i <= endX; i++) {
                int xPos = (i * getTileSize()) - viewX;
                short tileVal = tiles[j][i];
                if (tileVal == 0) {
                    tileVal = defaultTile;
                }
                if (tileVal > -99 && tileVal < 100) {
                    drawFrame(mapGraphics, tileVal, xPos, yPos);
                } else if (tileVal >= -127 && tileVal < -99) {
                    // A pair layer of 100 or more is animated and is skipped here; drawTileObjects
                    // or drawAnimatedLayer paint it each frame.
                    if (pairTable[tileVal + 127][0] < 100) {
                        drawFrame(mapGraphics, pairTable[tileVal + 127][0], xPos, yPos);
                    }
                    if (pairTable[tileVal + 127][1] < 100) {
                        drawFrame(mapGraphics, pairTable[tileVal + 127][1], xPos, yPos);
                    }
                } else if (tileVal > 99) {
                    drawFrame(mapGraphics, animFrames[tileVal - 100][0], xPos, yPos);
                }
            }
        }
    }

    /**
     * Clamps the view to the map, applies fixed start positions for a few scene transitions and
     * repaints the whole visible range into the cache. The overrides run after the clamp, so they
     * are not clamped again.
     */
    public static final void updateView() {
        mapWidth = tiles[0].length * 16;
        mapHeight = tiles.length * 16;
        if (viewX < 0) {
            viewX = 0;
        } else if (viewX > mapWidth - 240) {
            viewX = (short) (mapWidth - 240);
        }
        if (viewY < 0) {
            viewY = 0;
        } else if (viewY > mapHeight - 320) {
            viewY = (short) (mapHeight - 320);
        }
        if (Config.previousScene == 1) {
            viewY = 0;
        } else if (sceneId == 44 && Config.previousScene == 42) {
            viewX = 0;
        } else if (sceneId == 10 && Config.previousScene == 14) {
            viewX = 78;
            viewY = 0;
        }
        int endX = (viewX + 240) / 16;
        if ((viewX + 240) / 16 > tiles[0].length - 1) {
            endX = tiles[0].length - 1;
        }
        int endY = (viewY + 320) / 16;
        if ((viewY + 320) / 16 > tiles.length - 1) {
            endY = tiles.length - 1;
        }
        // Set before drawing, so the next render sees no delta and does not scroll the freshly
        // painted cache.
        lastViewX = viewX;
        lastViewY = viewY;
        drawTiles(viewX / 16, viewY / 16, endX, endY);
    }

    /**
     * Records every pair tile under a pixel rectangle so that drawDirtyTiles can repaint its upper
     * layer later.
     */
    public static final void collectDirtyTiles(int x, int y, int right, int bottom) {
        if (right > tiles[0].length * 16) {
            right = tiles[0].length * 16;
        }
        int startX = x / 16;
        int startY = y / 16;
        // The third and fourth arguments act as right and bottom pixel edges, not as sizes added
        // to x and y. For example, x=20 and right=50 cover columns 1 to 4.
        int endX = right / 16;
        int endY = bottom / 16;
        if (right % 16 != 0) {
            endX++;
        }
        if (bottom % 16 != 0) {
            endY++;
        }
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        if (endX >= tiles[0].length) {
            endX = tiles[0].length - 1;
        }
        if (endY >= tiles.length) {
            endY = tiles.length - 1;
        }
        for (int j = startY; j <= endY; j++) {
            for (int i = startX; i <= endX; i++) {
                // Only pair tiles have an upper layer, so no other tile is recorded.
                if (tiles[j][i] >= -127 && tiles[j][i] < -99) {
                    addDirtyTile(i, j);
                }
            }
        }
    }

    /**
     * Appends a tile unless it is already listed. The bound (60 >> 1) - 1 allows 29 entries, and
     * further tiles are dropped without notice. The duplicate scan grows linearly with dirtyCount.
     */
    public static final void addDirtyTile(int tileX, int tileY) {
        if (dirtyCount < (dirtyTiles.length >> 1) - 1) {
            boolean unique = true;
            for (int i = 0; i < dirtyCount; i++) {
                if (dirtyTiles[i * 2] == tileX && dirtyTiles[i * 2 + 1] == tileY) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                dirtyTiles[dirtyCount * 2] = (short) tileX;
                dirtyTiles[dirtyCount * 2 + 1] = (short) tileY;
                dirtyCount++;
            }
        }
    }

    /**
     * Repaints the upper layer of each recorded pair tile onto the given graphics, then empties
     * the list. Positions use lastViewX and lastViewY, which match the cache once render has run.
     * Animated upper layers are skipped here. If an exception occurs, it is printed and the list
     * is kept.
     */
    public static final void drawDirtyTiles(Graphics graphics) {
        try {
            int x = 0;
            int y = 0;
            int xPos = 0;
            int yPos = 0;
            for (int i = 0; i < dirtyCount; i++) {
                x = dirtyTiles[i * 2];
                y = dirtyTiles[i * 2 + 1];
                // The scan stops at the first entry that lies outside the grid.
                if (y >= tiles.length || x >= tiles[0].length) {
                    break;
                }
                if (tiles[y][x] >= -127 && tiles[y][x] < -99) {
                    xPos = (x * 16) - lastViewX;
                    yPos = (y * 16) - lastViewY;
                    if (pairTable[tiles[y][x] + 127][1] < 100) {
                        drawFrame(graphics, pairTable[tiles[y][x] + 127][1], xPos, yPos);
                    }
                }
            }
            dirtyCount = 0;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" draw map top err : ").append(e).toString());
        }
    }

    /**
     * For every visible tile, paints animated content over the screen: the current frame of a
     * pair's animated lower layer, or for a plain animated tile, whatever drawAnimatedTile
     * chooses.
     */
    public static final void drawTileObjects(Graphics graphics) {
        int xPos = 0;
        int yPos = 0;
        byte tileVal = 0;
        for (int j = tileStartY; j <= tileEndY; j++) {
            yPos = (j * 16) - lastViewY;
            for (int i = tileStartX; i <= tileEndX; i++) {
                xPos = (i * 16) - lastViewX;
                // Here only the first layer of a pair is animated. drawAnimatedLayer handles the
                // second. Neither is in the cache, so every frame is drawn, frame 0 too.
                if (tiles[j][i] < -99) {
                    tileVal = pairTable[tiles[j][i] + 127][0];
                    if (tileVal > 99) {
                        drawFrame(graphics, animFrames[tileVal - 100][cycleIndex(animFrames[tileVal - 100].length)], xPos, yPos);
                    }
                } else if (tiles[j][i] > 99) {
                    drawAnimatedTile(graphics, tiles[j][i], xPos, yPos);
                }
            }
        }
    }

    /**
     * Draws the current frame of animation tileVal-100 only when it differs from frame 0, because
     * drawTiles already put frame 0 in the cache.
     */
    public static final void drawAnimatedTile(Graphics graphics, int tileVal, int xPos, int yPos) {
        tileVal -= 100;
        // For example, cycleCounter 7 and a sequence of 3 frames give index 1.
        int animIndex = cycleIndex(animFrames[tileVal].length);
        if (animFrames[tileVal][animIndex] != animFrames[tileVal][0]) {
            drawFrame(graphics, animFrames[tileVal][animIndex], xPos, yPos);
        }
    }

    /**
     * Paints the current frame of each visible pair tile's animated upper layer, meaning a value
     * of 100 or more, which drawTiles and drawDirtyTiles both leave out.
     */
    public static final void drawAnimatedLayer(Graphics graphics) {
        int xPos = 0;
        int yPos = 0;
        byte tileVal = 0;
        for (int j = tileStartY; j <= tileEndY; j++) {
            yPos = (j * 16) - lastViewY;
            for (int i = tileStartX; i <= tileEndX; i++) {
                xPos = (i * 16) - lastViewX;
                if (tiles[j][i] >= -127 && tiles[j][i] < -99 && pairTable[tiles[j][i] + 127][1] > 99) {
                    tileVal = pairTable[tiles[j][i] + 127][1];
                    drawFrame(graphics, animFrames[tileVal - 100][cycleIndex(animFrames[tileVal - 100].length)], xPos, yPos);
                }
            }
        }
    }

    // Negative frame ids are drawn mirrored
    public static final void drawFrame(Graphics graphics, int frameId, int xPos, int yPos) {
        // Frame id 0 draws nothing. Any other id goes through frameTable to a cell of the current
        // theme image.
        if (frameId > 0) {
            drawImageFrame(graphics, xPos, yPos, 16, 16, frameTable[frameId], ImageLoader.getImage(themeId));
            return;
        }
        if (frameId < 0) {
            drawImageFrameMirrored(graphics, xPos, yPos, 16, 16, frameTable[Math.abs(frameId)], ImageLoader.getImage(themeId));
        }
    }

    /**
     * Draws one w by h cell of a grid image. cols is the number of cells per row, so a
     * 160-pixel-wide image with w 16 gives 10, and cell 23 lies at (48, 32). The whole image is
     * drawn shifted by that offset under a clip the size of the cell, so only that cell shows. The
     * clip stays set afterwards.
     */
    public static final void drawImageFrame(Graphics g, int x, int y, int w, int h, int frameIndex, Image image) {
        int cols = image.getWidth() / w;
        int srcX = (frameIndex % cols) * w;
        int srcY = (frameIndex / cols) * h;
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, 20);
    }

    public static final void drawImageFrameMirrored(Graphics g, int x, int y, int w, int h, int frameIndex, Image image) {
        int cols = image.getWidth() / w;
        int srcX = (frameIndex % cols) * w;
        int srcY = (frameIndex / cols) * h;
        g.setClip(x, y, w, h);
        GameLoader.drawRegion(g, image, srcX, srcY, w, h, 2, x, y, 20);
        // Unlike drawImageFrame, this restores the full-screen clip.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Uses the current view, which can differ from lastViewX, the view the cache shows.
     */
    public static final int toScreenX(int mapX) {
        return mapX - viewX;
    }

    public static final int toScreenY(int mapY) {
        return mapY - viewY;
    }

    /**
     * Returns an index in the range 0 to count-1, so count must be above zero. The counter is
     * reset at 1000 before use, so the value taken here is at most 999.
     */
    public static final int cycleIndex(int count) {
        if (cycleCounter >= 1000) {
            cycleCounter = 0;
        }
        return cycleCounter % count;
    }

    /**
     * Draws one triple of staticSprites as a whole image at its map position minus the view. The
     * mirrored path passes the image size as the cell size and cell 0, so the full image is
     * mirrored.
     */
    public static final void drawStaticSprite(Graphics graphics, int index) {
        if (staticSprites == null) {
            return;
        }
        Image image = getSpriteImage(staticSprites[index * 3]);
        if (staticSprites[index * 3] < 0) {
            drawImageFrameMirrored(graphics, staticSprites[1 + index * 3] - viewX, staticSprites[2 + index * 3] - viewY, image.getWidth(), image.getHeight(), 0, image);
        } else {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(image, staticSprites[1 + index * 3] - viewX, staticSprites[2 + index * 3] - viewY, 20);
        }
    }

    /**
     * Draws every triple in array order, so later entries appear over earlier ones.
     */
    public static final void drawSprites(Graphics graphics) {
        if (sprites == null) {
            return;
        }
        for (int i = 0; i < sprites.length / 3; i++) {
            Image image = getSpriteImage(sprites[i * 3]);
            if (sprites[i * 3] < 0) {
                drawImageFrameMirrored(graphics, sprites[1 + i * 3] - viewX, sprites[2 + i * 3] - viewY, image.getWidth(), image.getHeight(), 0, image);
            } else {
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(image, sprites[1 + i * 3] - viewX, sprites[2 + i * 3] - viewY, 20);
            }
        }
    }

    /**
     * A negative (mirrored) id shares its image with the matching positive id, because only the
     * absolute value is offset.
     */
    public static final Image getSpriteImage(int resId) {
        return ImageLoader.getImage(Math.abs(resId) + 3216);
    }

    // Overlap test: the combined extent on each axis must be smaller than the sum of both sizes
    public static final boolean collidesWithHitBoxes(int[] pos) {
        // pos holds x, y, width and height in map pixels. The first overlapping box returns true,
        // and a map without boxes never collides.
        if (hitBoxes == null) {
            return false;
        }
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < hitBoxes.length / 4; i++) {
            x = hitBoxes[i * 4];
            y = hitBoxes[(i << 2) + 1];
            width = hitBoxes[(i << 2) + 2];
            height = hitBoxes[(i << 2) + 3];
            int totalWidth = 0;
            // For pos x 10 with width 8 and a box at x 15 with width 10, totalWidth is 25 - 10 =
            // 15, below 18, so the spans overlap. With width 5, both values are 15, so touching
            // edges do not count.
            if (pos[0] < x) {
                totalWidth = (x + width) - pos[0];
            } else {
                totalWidth = (pos[0] + pos[2]) - x;
            }
            int totalHeight = 0;
            if (pos[1] < y) {
                totalHeight = (y + height) - pos[1];
            } else {
                totalHeight = (pos[1] + pos[3]) - y;
            }
            if (totalWidth < pos[2] + width && totalHeight < pos[3] + height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests every image drawStaticSprite can use, with the same id formula as getSpriteImage.
     * loadMap calls it once per map.
     */
    public static final void preloadStaticSprites() {
        if (staticSprites == null) {
            return;
        }
        for (int i = 0; i < staticSprites.length / 3; i++) {
            GameLoader.gameImage.loadImage(Math.abs(staticSprites[i * 3]) + 3216);
        }
    }

    /**
     * Same as preloadStaticSprites, but for the sprites triples.
     */
    public static final void preloadSprites() {
        if (sprites == null) {
            return;
        }
        for (int i = 0; i < sprites.length / 3; i++) {
            GameLoader.gameImage.loadImage(Math.abs(sprites[i * 3]) + 3216);
        }
    }

    /**
     * Works in screen coordinates. A rectangle that only touches a screen edge still counts as on
     * screen.
     */
    public static final boolean isOnScreen(int x, int y, int width, int height) {
        if (x + width < 0 || x > 240 || y + height < 0 || y > 320) {
            return false;
        }
        return true;
    }

    /**
     * Tests whether the box pos = {x, y, width, height} in map pixels rests on walkable tiles,
     * checking only the tiles under its four corners. The left and top edges move one pixel inward
     * and the right and bottom edges use their last pixel, so an edge lying exactly on a tile
     * border does not reach into the next tile.
     */
    public static final boolean isAreaFree(int[] pos) {
        // Java division truncates toward zero, so for x = -5 the usual (x + 1) / 16 would give
        // column 0. Shifting by 16 instead gives -21 / 16 = -1 for any x from -15 to -1, and the
        // bounds check rejects that.
        int left = -1;
        if (pos[0] < 0) {
            left = 16;
        }
        int[] tileBounds = {(pos[0] - left) / 16, (pos[0] + pos[2] - 1) / 16, (pos[1] + 1) / 16, (pos[1] + pos[3] - 1) / 16};
        if (tileBounds[0] < 0 || tileBounds[1] >= tiles[0].length || tileBounds[2] < 0 || tileBounds[3] >= tiles.length) {
            return false;
        }
        int tl = tiles[tileBounds[2]][tileBounds[0]];
        int tr = tiles[tileBounds[2]][tileBounds[1]];
        int bl = tiles[tileBounds[3]][tileBounds[0]];
        int br = tiles[tileBounds[3]][tileBounds[1]];
        int[] corners = {tl, tr, bl, br};
        for (int i = 0; i < corners.length; i++) {
            // True only when every corner tile id, taken as an absolute value, appears in
            // walkableTiles. A corner off the map gives false above.
            if (!isWalkableTile(Math.abs(corners[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search; an empty list makes every tile blocked.
     */
    public static final boolean isWalkableTile(int tileId) {
        for (int i = 0; i < walkableTiles.length; i++) {
            if (tileId == walkableTiles[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a shake lasting duration calls, with amplitudes dx and dy, and saves the view to
     * restore. A call made while a shake is running is ignored.
     */
    public static final void startShake(int dx, int dy, int duration, int mode) {
        if (!shaking) {
            shakeDx = dx;
            shakeDy = dy;
            shakeFrames = duration;
            shaking = true;
            savedViewX = viewX;
            savedViewY = viewY;
        }
    }

    /**
     * Advances the shake by one step per call. With duration 6 the counter goes 5, 4, 3, 2, 1, 0;
     * remainders other than 0 shift viewX and flip dx, and 3 and 0 shift viewY. The call after
     * that restores the saved view, which discards any view change made during the shake.
     */
    public static final void updateShake() {
        if (!shaking) {
            return;
        }
        if (shakeFrames > 0) {
            shakeFrames--;
            if (shakeFrames % 3 != 0) {
                viewX += shakeDx;
                shakeDx = -shakeDx;
            } else {
                viewY += shakeDy;
                shakeDy = -shakeDy;
            }
        } else {
            shaking = false;
            viewX = savedViewX;
            viewY = savedViewY;
        }
    }

    // Picks a palette-swapped variant of the tile set for variants above 3
    public final int applyTheme(int resId, int variant) {
        int srcPair1 = -1;
        int srcPair2 = -1;
        // Variant 0, which loadMap passes, returns resId unchanged. sel is 0 for variants 1 to 3,
        // 1 for variants 4 to 6 and 2 or more above that, and any sel other than 1 picks the
        // second pair. For example, resId 5195 with variant 5 gives sel 1 and the indexes 4 and 5.
        // Other resource ids are returned as given.
        if (variant != 0) {
            int sel = (variant - 1) / 3;
            if (sel != 0) {
                switch (resId) {
                    case 5194:
                        srcPair1 = sel == 1 ? 0 : 2;
                        srcPair2 = sel == 1 ? 1 : 3;
                        break;
                    case 5195:
                        srcPair1 = sel == 1 ? 4 : 6;
                        srcPair2 = sel == 1 ? 5 : 7;
                        break;
                    default:
                        break;
                }
            }
            if (srcPair1 != -1 && srcPair2 != -1) {
                return ResourceUtil.packId(resId, srcPair1, srcPair2);
            }
        }
        return resId;
    }

    // The map pack starts with a count and an offset table; each map is the slice between two offsets
    private DataInputStream openMapStream(int mapIndex) {
        byte[] buffer = null;
        int[] offsets = null;
        DataInputStream indexStream = null;
        try {
            indexStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/").append(ResourceUtil.getFolderName(4000)).append("0").toString()));
            int count = indexStream.readInt();
            offsets = new int[count + 1];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = indexStream.readInt();
            }
            // skipBytes counts from the position after the offset table, so offsets are relative
            // to that point. Offsets {0, 500, 900} with mapIndex 1 give a 400-byte slice starting
            // 500 bytes past the table. A mapIndex of -1 throws here, and the method returns null.
            buffer = new byte[offsets[mapIndex + 1] - offsets[mapIndex]];
            indexStream.skipBytes(offsets[mapIndex]);
            indexStream.readFully(buffer);
            indexStream.close();
            return new DataInputStream(new ByteArrayInputStream(buffer));
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("  loadMap  err:").append(e).toString());
            return null;
        }
    }

    /**
     * Scenes 0 to 31 use the map with the same number, and the listed scenes from 32 to 48 share
     * maps. Any other scene prints a message and yields -1.
     */
    private int mapIdFromScene(int scene) {
        int mapIdx = -1;
        switch (scene) {
            case 32:
            case 44:
            case 45:
                mapIdx = 19;
                break;
            case 33:
            case 34:
            case 41:
            case 42:
                mapIdx = 18;
                break;
            case 35:
                mapIdx = 14;
                break;
            case 36:
            case 47:
                mapIdx = 12;
                break;
            case 37:
            case 40:
            case 46:
                mapIdx = 8;
                break;
            case 38:
                mapIdx = 9;
                break;
            case 39:
                mapIdx = 15;
                break;
            case 43:
                mapIdx = 20;
                break;
            case 48:
                mapIdx = 11;
                break;
            default:
                if (scene >= 0 && scene < 32) {
                    mapIdx = scene;
                } else {
                    mapIdx = -1;
                    System.out.println(new StringBuffer().append("  getMapId 错误场景号：").append(scene).toString());
                }
                break;
        }
        return mapIdx;
    }

    /**
     * Loads the map for sceneId into the static fields and prepares its images. Only updateView
     * fills the cache. Any exception is printed and swallowed, which can leave the fields partly
     * replaced.
     */
    public final void loadMap() {
        int tileRows = 0;
        int tileCols = 0;
        int pairRows = 0;
        int pairCols = 0;
        int animCount = 0;
        int animLen = 0;
        int walkableCount = 0;
        int mapIndex = mapIdFromScene(sceneId);
        try {
            mapStream = null;
            mapStream = openMapStream(mapIndex);
            // The theme id is 5194 plus an offset read from the map data.
            themeId = 5194;
            // Sections are read in file order: theme offset, default tile, frame table, tile grid,
            // pair table, animations and walkable list. Reordering these reads breaks parsing.
            themeId += ResourceUtil.readSized(mapStream, 1);
            defaultTile = mapStream.readShort();
            frameTable = null;
            frameTable = new short[mapStream.readShort()];
            for (int i = 0; i < frameTable.length; i++) {
                frameTable[i] = mapStream.readShort();
            }
            tiles = null;
            // The width is stored before the height, and the grid is filled row by row, giving
            // tiles[row][column].
            tileCols = mapStream.readByte();
            tileRows = mapStream.readByte();
            tiles = new byte[tileRows][tileCols];
            for (int i = 0; i < tileRows; i++) {
                for (int j = 0; j < tileCols; j++) {
                    tiles[i][j] = mapStream.readByte();
                }
            }
            // The drawing code reads entries 0 and 1 of each row.
            pairCols = mapStream.readByte();
            pairRows = mapStream.readByte();
            pairTable = null;
            pairTable = new byte[pairRows][pairCols];
            for (int i = 0; i < pairRows; i++) {
                for (int j = 0; j < pairCols; j++) {
                    pairTable[i][j] = mapStream.readByte();
                }
            }
            // Each animation is stored as a length byte followed by that many frame ids.
            animCount = mapStream.readByte();
            animFrames = null;
            animFrames = new byte[animCount][];
            for (int i = 0; i < animCount; i++) {
                animLen = mapStream.readByte();
                animFrames[i] = new byte[animLen];
                for (int j = 0; j < animFrames[i].length; j++) {
                    animFrames[i][j] = mapStream.readByte();
                }
            }
            walkableCount = mapStream.readByte();
            walkableTiles = null;
            walkableTiles = new byte[walkableCount];
            for (int i = 0; i < walkableTiles.length; i++) {
                walkableTiles[i] = mapStream.readByte();
            }
            mapStream.close();
            mapStream = null;
            // Scenes not listed leave GameCanvas.enemyArea unchanged.
            switch (sceneId) {
                case 0:
                case 1:
                case 2:
                case 3:
                    GameCanvas.enemyArea = 0;
                    break;
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 15:
                    GameCanvas.enemyArea = 1;
                    break;
                case 11:
                case 35:
                case 36:
                case 37:
                    GameCanvas.enemyArea = 3;
                    break;
                case 17:
                case 22:
                case 38:
                case 39:
                case 40:
                    GameCanvas.enemyArea = 4;
                    break;
                case 28:
                case 29:
                case 30:
                case 31:
                    GameCanvas.enemyArea = 2;
                    break;
                case 46:
                case 47:
                case 48:
                    GameCanvas.enemyArea = 5;
                    break;
            }
            // mapType is 1 for theme ids 5194 and 5199 and 2 for every other id.
            if (themeId == 5194 || themeId == 5199) {
                mapType = 1;
            } else {
                mapType = 2;
            }
            mapWidth = tiles[0].length * 16;
            mapHeight = tiles.length * 16;
            // The cache is made only on the first load and reused afterwards, so it stays 240x320.
            if (mapImage == null) {
                mapImage = Image.createImage(240, 320);
                mapGraphics = mapImage.getGraphics();
            }
            // With variant 0, applyTheme returns the id unchanged, so the theme read above is what
            // gets loaded.
            themeId = applyTheme(themeId, 0);
            GameLoader.gameImage.loadImage(themeId);
            if (GameLoader.image == null) {
                GameLoader.image = Image.createImage(40, 50);
            }
            preloadStaticSprites();
            preloadSprites();
            HintOverlay.loadHintImage();
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" load map res err: ").append(e).toString());
        }
    }
}
