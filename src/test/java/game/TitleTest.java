/*
 * Drives the running game through its title menu with key presses and touches, reading and waiting
 * on its internal fields through the Game helper. The game boots once for the whole class, and the
 * tests run in name order, so each one starts from the title menu state that the test before it
 * left behind.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Boot and the title menu's own jobs; quit runs last, since it ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.toTitle();
    }

    @Test
    public void a_bootsThroughTheSoundPromptToTheTitle() throws Exception {
        assertEquals(3, Game.num("GameCanvas", "state"));
        assertEquals(0, Game.num("GameCanvas", "mainMenuState"));
        // The array is cloned because Game.get hands back the live array, which keeps changing;
        // without the clone, before and after would be the same data.
        short[] before = ((short[]) Game.get("TitleMenuScreen", "starPositions")).clone();
        Game.sleep(500);
        short[] after = (short[]) Game.get("TitleMenuScreen", "starPositions");
        // The entries are x,y pairs, so i steps by 2 and i / 2 is the star's index.
        for (int i = 0; i < before.length; i += 2) {
            int dy = before[i + 1] - after[i + 1];
            if (dy > 0) { // not sent back below the screen meanwhile: a star moves up as far as left
                // The tolerance is 2, so a star that rose 10 must have moved left by 8 to 12.
                assertEquals("star " + i / 2, dy, before[i] - after[i], 2);
            }
        }
    }

    @Test
    public void b_helpTurnsPagesAndGoesBack() throws Exception {
        Game.toItem(4);
        Game.press(Game.FIRE);
        // The test waits for the help state and for the transition to go idle before it sends
        // RIGHT.
        Game.until("GameCanvas", "mainMenuState", 4, 5000);
        Game.until("Transition", "state", 0, 5000);
        Game.press(Game.RIGHT);
        assertEquals(1, Game.num("TitleMenuScreen", "pageIndex"));
        Game.press(Game.RSK);
        Game.until("GameCanvas", "mainMenuState", 0, 5000);
        Game.until("Transition", "state", 0, 5000);
        assertEquals(0, Game.num("TitleMenuScreen", "pageIndex"));
    }

    @Test
    public void c_musicItemTogglesMusic() throws Exception {
        Game.toItem(3);
        Game.press(Game.FIRE);
        // The first press turns music on, so this test expects music to start off.
        assertEquals(Boolean.TRUE, Game.get("MusicManager", "musicEnabled"));
        Game.press(Game.FIRE);
        assertEquals(Boolean.FALSE, Game.get("MusicManager", "musicEnabled"));
    }

    @Test
    public void d_pauseWaitsForAKeyAndResumes() throws Exception {
        // Calls hideNotify directly, the way the platform does when the canvas is hidden.
        Game.call("GameCanvas", "hideNotify");
        assertEquals(6, Game.num("GameCanvas", "state"));
        Game.sleep(300);
        assertEquals(6, Game.num("GameCanvas", "state"));
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 3, 2000);
    }

    @Test
    public void e_touchOnTheRightSoftKeyBoxLeavesCredits() throws Exception {
        Game.toItem(5);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "mainMenuState", 5, 5000);
        Game.until("Transition", "state", 0, 5000);
        // A tap at 210,300, held for 120 ms before release.
        Game.display.pointerPressed(210, 300);
        Game.sleep(120);
        Game.display.pointerReleased(210, 300);
        Game.until("GameCanvas", "mainMenuState", 0, 5000);
        Game.until("Transition", "state", 0, 5000);
    }

    @Test
    public void z_quitEndsTheMidlet() throws Exception {
        Game.toItem(6);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "mainMenuState", 7, 5000);
        Game.until("Transition", "state", 0, 5000);
        Game.press(Game.FIRE);
        // Polls up to 40 times at 50 ms, about two seconds, for the instance to clear.
        for (int i = 0; i < 40 && Game.get("rpg_0_1.GameMIDlet", "instance") != null; i++) {
            Game.sleep(50);
        }
        assertNull(Game.get("rpg_0_1.GameMIDlet", "instance"));
    }
}
