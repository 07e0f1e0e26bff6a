/*
 * Plays one booted game through field behaviour with key presses and checks the results in the
 * game's statics, which it reads through Game's reflection helpers. JUnit runs the tests in name
 * order, and they share one game. Test a starts the new game, and most later tests begin with
 * teleport, which calls GameCanvas.teleport and then waits until state is 4 and worldState is 0
 * before moving on. hero reads a field of players[0], and holdUntil keeps a key down until a
 * static int reaches a value.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 8: new game, walking and running, portals, talk, hints and the mini map, by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.toTitle();
    }

    /** A field of the party leader (Sprite's x, y, movePhase...). */
    static int hero(String name) throws Exception {
        return Game.of(Game.at("GameCanvas", "players", 0), name);
    }

    /** Holds a key until the int field reaches the value (or the time runs out). */
    static void holdUntil(int key, String cls, String name, int value, long ms) throws Exception {
        // The finally releases the key even when the wait fails, so a failing test does not leave
        // it held for the next one; the 150 ms pause lets the game see the release.
        Game.display.keyPressed(key);
        try {
            Game.until(cls, name, value, ms);
        } finally {
            Game.display.keyReleased(key);
            Game.sleep(150);
        }
    }

    static void teleport(int scene, int x, int y) throws Exception {
        Game.call("GameCanvas", "teleport", scene, x, y, 1);
        Game.until("GameCanvas", "state", 4, 15000);
        Game.until("GameCanvas", "worldState", 0, 5000);
        Game.sleep(300);
    }

    @Test
    public void a_newGameSkipsTheIntroToTheFieldInScene5() throws Exception {
        Game.toOpening(0);
        assertEquals(209, hero("x"));
        assertEquals(135, hero("y"));
        assertEquals(1000, Game.num("Hero", "money"));
        assertEquals(1, Game.num("GameCanvas", "teamSize"));
    }

    @Test
    public void b_arrowsWalkAndRunAndAWallStops() throws Exception {
        Game.hold(Game.DOWN, 400);
        assertTrue(hero("y") > 135);
        // A short tap, then a new press 80 ms after its release; movePhase is read while that
        // second press is still down.
        Game.press(Game.RIGHT);
        Game.display.keyPressed(Game.RIGHT);
        Game.sleep(300);
        int phase = hero("movePhase");
        Game.display.keyReleased(Game.RIGHT);
        assertEquals("a second tap within 600 ms runs", 4, phase);
        // Row 40 of scene 6 (y 640-656) is wall at x 36.
        teleport(6, 36, 600);
        // After 1.5 s of walking down the leader stands at the wall, so 500 ms more must leave y
        // unchanged, and y must lie between the start at 600 and the top of the wall row at 640.
        Game.hold(Game.DOWN, 1500);
        int y = hero("y");
        Game.hold(Game.DOWN, 500);
        assertEquals(y, hero("y"));
        assertTrue(y > 600 && y <= 640);
    }

    @Test
    public void c_portalMovesToScene5AndBack() throws Exception {
        // 252,102 in scene 6 is where toField arrives; walking up from it takes the portal to
        // scene 5 at 60,102, and walking down from 112,150 in scene 5 leads back to 252,102.
        teleport(6, 252, 102);
        holdUntil(Game.UP, "TileMap", "sceneId", 5, 5000);
        Game.until("GameCanvas", "state", 4, 15000);
        assertEquals(60, hero("x"));
        assertEquals(102, hero("y"));
        teleport(5, 112, 150);
        holdUntil(Game.DOWN, "TileMap", "sceneId", 6, 5000);
        Game.until("GameCanvas", "state", 4, 15000);
        assertEquals(252, hero("x"));
        assertEquals(102, hero("y"));
    }

    @Test
    public void d_talkOpensTheNpcsDialogAndCloses() throws Exception {
        teleport(6, 96, 300);
        Game.hold(Game.UP, 1200);
        Game.press(Game.FIRE);
        assertEquals(6, Game.num("GameCanvas", "worldState"));
        assertEquals(168, Game.num("GameCanvas", "dialogId"));
        // Up to four presses page through and close the dialog; the bound turns a dialog that
        // never closes into a failed assert rather than a hang.
        for (int i = 0; i < 4 && Game.num("GameCanvas", "worldState") == 6; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void e_aPortalOfScene5LeadsBesideTheHintAreaWhichFiresOnce() throws Exception {
        teleport(5, 209, 135); // where a new game's opening leaves the party
        holdUntil(Game.UP, "TileMap", "sceneId", 0, 5000);
        Game.until("GameCanvas", "state", 4, 15000);
        Game.until("GameCanvas", "worldState", 0, 5000);
        assertEquals(470, hero("y"));
        // Walking down from the arrival point at y 470 runs into the hint area, which opens dialog
        // 19.
        holdUntil(Game.DOWN, "GameCanvas", "worldState", 6, 3000);
        assertEquals(19, Game.num("GameCanvas", "dialogId"));
        assertEquals(Boolean.TRUE, Game.get("HintOverlay", "tutorialStarted"));
        for (int i = 0; i < 4 && Game.num("GameCanvas", "worldState") == 6; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals(Boolean.TRUE, Game.get("HintOverlay", "titleActive"));
        // Stepping out of the area and back over it must not reopen the dialog, so worldState
        // stays 0.
        Game.hold(Game.UP, 300);
        Game.hold(Game.DOWN, 500);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void f_keyZeroTogglesTheMiniMap() throws Exception {
        // 48 is the key code of the 0 key.
        Game.press(48);
        assertEquals(Boolean.TRUE, Game.get("GameMenu", "minimapVisible"));
        assertTrue(Game.num("GameMenu", "minimapWidth") > 2);
        Game.press(48);
        assertFalse((Boolean) Game.get("GameMenu", "minimapVisible"));
    }
}
