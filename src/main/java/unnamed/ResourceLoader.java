/*
 * Loads binary tables, chosen by a numeric code, from resources into static fields of other
 * classes. loadData opens the file for the code, reads a fixed sequence of 2D and 3D short and
 * byte tables into that code's fields, and closes the file. isLoaded lets it skip codes whose
 * marker field is already set. loadStringArray fills the text tables of codes 7 and 8 the same
 * way, but reads the whole file into memory first. Exceptions are caught and printed with the
 * code, so callers get no error signal and must check the fields themselves.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {

    /*
     * Load binary resource file into appropriate buffer.
     * Parses image IDs, frame data, and frame sequences
     * based on the category ID.
     */
    public static final void loadData(int code) {
        DataInputStream in = null;
        try {
            // Already-loaded tables are not read again. Code 4 counts as loaded while
            // GameCanvas.sceneObjects is set, so a new sceneId needs it cleared first.
            if (isLoaded(code)) {
                return;
            }
            
            in = new DataInputStream("".getClass().getResourceAsStream(new StringBuffer().append("/res/").append(ResourceUtil.getFolderName(4000)).append("Data").append(code).toString()));
            // Within each case the reads consume the one stream in sequence, so their order must
            // match the file layout exactly.
            switch (code) {
                case 0:
                    // Each field is nulled before its read, so if that read throws, the field
                    // stays null rather than keeping the old table.
                    BattleHero.frameImageIds = null;
                    BattleHero.frameImageIds = ResourceUtil.readShort2D(in, (byte) 1, (byte) 1);
                    BattleHero.frameCoords = null;
                    BattleHero.frameCoords = ResourceUtil.readShort2D(in, (byte) 1, (byte) 2);
                    BattleHero.frameOffsets = null;
                    BattleHero.frameOffsets = ResourceUtil.readShort3D(in, (byte) 1, (byte) 1, (byte) 2);
                    BattleHero.frameIndexes = null;
                    // BattleHero's frame methods read these tables, but isLoaded checks only
                    // frameCoords to decide whether this code is loaded.
                    BattleHero.frameIndexes = ResourceUtil.readByte3D(in);
                    break;

                case 1:
                    SpriteEffect.imageIds = null;
                    SpriteEffect.imageIds = ResourceUtil.readShort2D(in, (byte) 1, (byte) 1);
                    SpriteEffect.frameRects = null;
                    SpriteEffect.frameRects = ResourceUtil.readShort2D(in, (byte) 1, (byte) 2);
                    SpriteEffect.frameOffsets = null;
                    SpriteEffect.frameOffsets = ResourceUtil.readShort3D(in, (byte) 1, (byte) 1, (byte) 2);
                    SpriteEffect.frameSequences = null;
                    SpriteEffect.frameSequences = ResourceUtil.readByte3D(in);
                    GameLoader.enemyData = null;
                    // Code 1 also fills GameLoader.enemyData from the same file, after the four
                    // effect tables.
                    GameLoader.enemyData = ResourceUtil.readShort2D(in, (byte) 1, (byte) 1);
                    break;

                case 2:
                    Enemy.imageIds = null;
                    Enemy.imageIds = ResourceUtil.readShort2D(in, (byte) 1, (byte) 1);
                    Enemy.paramTable = null;
                    Enemy.paramTable = ResourceUtil.readShort2D(in, (byte) 1, (byte) 2);
                    Enemy.frameTable = null;
                    Enemy.frameTable = ResourceUtil.readShort3D(in, (byte) 1, (byte) 1, (byte) 2);
                    Enemy.stateTable = null;
                    Enemy.stateTable = ResourceUtil.readByte3D(in);
                    break;

                case 4:  /* map scene table */
                    GameCanvas.sceneObjects = null;
                    // The leading short array holds one byte offset per scene. Skipping the entry
                    // for TileMap.sceneId places the stream at that scene's table, so sceneId must
                    // be set before the call.
                    in.skipBytes(ResourceUtil.readShortArray(in, (byte) 2)[TileMap.sceneId]);
                    GameCanvas.sceneObjects = ResourceUtil.readShort2D(in, (byte) 2, (byte) 2);
                    break;
                
                case 5:
                    if (CraftScreen.paths != null) {
                        return;
                    }
                    
                    CraftScreen.paths = null;
                    CraftScreen.paths = ResourceUtil.readShort2D(in, (byte) 2, (byte) 1);
                    Actor.imageIds = null;
                    Actor.imageIds = ResourceUtil.readShort2D(in, (byte) 1, (byte) 1);
                    Actor.frameRects = null;
                    Actor.frameRects = ResourceUtil.readShort2D(in, (byte) 1, (byte) 2);
                    Actor.frameOffsets = null;
                    Actor.frameOffsets = ResourceUtil.readShort3D(in, (byte) 1, (byte) 1, (byte) 2);
                    Actor.frameSeqTable = null;
                    Actor.frameSeqTable = ResourceUtil.readByte3D(in);
                    break;
                case 6:
                    // Unlike code 5, this case has no guard of its own and relies only on
                    // isLoaded.
                    GameLoader.unitTable = ResourceUtil.readShort2D(in, (byte) 2, (byte) 1);
                    break;
                default:
                    break;
            }

            // This point is reached only when every read for the code succeeded.
            in.close();
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" read Actor frame er: ").append(e).append(" id=").append(code).toString());
        }
    }

    public static final boolean isLoaded(int code) {
        // Codes 2, 7, 8 and any unlisted code return false, so each loadData call with code 2
        // reads the Enemy tables again.
        switch (code) {
            case 0:
                if (BattleHero.frameCoords != null) {
                    return true;
                }
                break;
            case 5:
                if (CraftScreen.paths != null) {
                    return true;
                }
                break;
            case 1:
                if (SpriteEffect.frameRects != null) {
                    return true;
                }
                // Code 1 counts as loaded when either of its two marker tables is set.
                if (GameLoader.enemyData != null) {
                    return true;
                }
                break;
            case 4:
                if (GameCanvas.sceneObjects != null) {
                    return true;
                }
                break;
            case 6:
                if (GameLoader.unitTable != null) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
    
    /*
     * Load string data from resource stream
     */
    public static final void loadStringArray(int code) {
        try {
            ByteArrayInputStream bytes = null;
            DataInputStream in = null;
            InputStream is = "".getClass().getResourceAsStream(new StringBuffer().append("/res/").append(ResourceUtil.getFolderName(4000)).append("Data").append(code).toString());
            // The stream is copied into a buffer sized by available() and then parsed from memory.
            byte[] buffer = new byte[is.available()];
            new DataInputStream(is).readFully(buffer);
            is.close();
            bytes = new ByteArrayInputStream(buffer);
            in = new DataInputStream(bytes);
            switch (code) {
                case 7:
                    // Each string table is parsed only while it is still null, though the file is
                    // read either way.
                    if (GameCanvas.dialogTexts == null) {
                        GameCanvas.dialogTexts = ResourceUtil.readStringArray(in, (byte) 2);
                    }
                    break;
                case 8:
                    if (GameCanvas.textTable == null) {
                        GameCanvas.textTable = ResourceUtil.readString2D(in, (byte) 2, (byte) 2);
                    }
                    break;
                default:
                    break;
            }

            in.close();
            bytes.close();
            System.gc();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Read loadStringArray Error: ").append(e).toString());
        }
    }
    
}
