/*
 * Plays the story through in name order in one game. Test a enters the field after the intro has
 * turned a page, and b walks into a scripted fight and wins it with autoAttack. Test c steps
 * through the scripted dialogs, and d lets the chapter end return to the title, opens help and
 * starts a new game.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The story played in order from a new game: demos 45, 7, 4 and 44. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.toTitle();
    }


    @Test
    public void a_aNewGamePlaysTheOpeningDemo() throws Exception {
        Game.toField(1); // the intro turns its first page before it is skipped
        assertEquals(6, Game.num("TileMap", "sceneId"));
    }

    @Test
    public void b_aDemoStartsAScriptedFightAndTheFieldReturns() throws Exception {
        // Walking to x 128 and then down to y 416 starts the fight, awaited as state 5 with
        // demoProgress 6.
        Game.walk(Game.LEFT, "x", 128);
        Game.walk(Game.DOWN, "y", 416);
        Game.until("GameCanvas", "state", 5, 10000);
        assertEquals(6, Game.num("Cartoon", "demoProgress"));
        Game.autoAttack();
        Game.until("GameCanvas", "state", 4, 60000);
        Game.until("GameCanvas", "worldState", 0, 5000);
    }

    @Test
    public void c_scriptedDialogsAndTheMenuTutorialRun() throws Exception {
        Game.hold(Game.DOWN, 1500);
        Game.until("GameCanvas", "worldState", 11, 5000);
        Game.sleep(1000); // the text has typed out, so fire closes it
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "worldState", 23, 3000);
        Game.sleep(1000);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "worldState", 18, 5000);
        Game.until("GameCanvas", "worldState", 4, 20000);
    }

    @Test
    public void d_theChapterEndGoesToTheTitleWhereHelpOpensAndANewGameStartsAgain() throws Exception {
        // Waits again for worldState 4, where fire ends the chapter and returns to the title
        // (state 3).
        Game.until("GameCanvas", "worldState", 4, 10000);
        Game.sleep(500);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 3, 10000);
        Game.until("Transition", "state", 0, 5000);
        Game.toItem(4);
        Game.press(Game.FIRE);
        // Title item 4 opens help as mainMenuState 4, and the back key returns to 0.
        Game.until("GameCanvas", "mainMenuState", 4, 5000);
        Game.until("Transition", "state", 0, 5000);
        Game.press(Game.RSK);
        Game.until("GameCanvas", "mainMenuState", 0, 5000);
        Game.until("Transition", "state", 0, 5000);
        Game.toField();
        assertEquals(0, Game.num("IntroScene", "lineIndex")); // test a skipped the intro at a second caption
    }
}
