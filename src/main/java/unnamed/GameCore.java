package unnamed;

/**
 * The world-state calls Cartoon.playScript makes when a cutscene ends.
 */
public final class GameCore {

    /**
     * Runs at the start of every script bank. The cutscene plays in world state 10, and banks that
     * stay in the same scene (or only set a flag) change no state themselves, so this is what hands
     * the world back: setState(0) returns to normal play.
     */
    public static final void setState(byte value) {
        GameCanvas.setWorldState(value);
    }

    /**
     * Runs before each scripted fight. Clears the fight dialog that an earlier story fight queued,
     * so that only the banks that set one (9 and 18, right after this call) start their fight with
     * a dialog; a dialog id left at 59 would also keep key 32 from toggling auto attack.
     */
    public static final void resetState() {
        GameCanvas.cutsceneFlag = false;
        GameCanvas.pauseFlag = false;
        GameCanvas.fightDialogId = 0;
    }
}
