package unnamed;

/**
 * The scene the player is in and the one the player came from. GameCanvas.teleport records both
 * when the scene changes: previousScene takes the scene being left and currentMapId the new one.
 */
public final class Config {
    /**
     * The scene left by the last scene change; TileMap uses it to place the camera on entry.
     */
    public static int previousScene = -1;
    /**
     * The scene entered by the last scene change; MissionManager completes "reach this map"
     * missions by comparing it with their target scene id.
     */
    public static int currentMapId = -1;
}
