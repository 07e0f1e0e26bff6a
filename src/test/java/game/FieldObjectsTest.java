/*
 * Checks scene 6's field objects after a new game, in method-name order, with one game shared by
 * all tests: some tests depend on where the previous one left the hero or an object. Each test
 * writes the hero's x and y on players[0], holds a key for a set time and then checks fields by
 * reflection. Stats such as health and mana are read from heroes[0] instead. waitFor polls a field
 * until it equals a value or the time runs out.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Scene 6's field objects (issue 9), met by keys after a new game. The hero is put at the start of
 * each short walk (walking itself is the walk job's test); positions are in /work/req/D1-notes.md.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldObjectsTest {
    /**
     * 53 is the character code of '5'.
     */
    static final int KEY5 = 53;

    @BeforeClass
    public static void newGame() throws Exception {
        Game.toTitle();
        Game.toField();
    }





    static Object hero() throws Exception {
        return Game.at("GameCanvas", "players", 0);
    }

    /** Puts the hero at a start point and walks one way for ms. */
    static void walk(int x, int y, int key, long ms) throws Exception {
        Game.put(hero(), "x", x);
        Game.put(hero(), "y", y);
        Game.hold(key, ms);
    }

    static void waitFor(Object o, String name, int value, long ms) throws Exception {
        // Polls every 20 ms. When the deadline passes it throws AssertionError with the field's
        // current value, so a timeout reports how far the field got.
        long end = System.currentTimeMillis() + ms;
        while (Game.of(o, name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + Game.of(o, name) + ", not " + value);
            }
            Game.sleep(20);
        }
    }

    @Test
    public void a_rewardBoxShowsItsGoldAndKey5PaysIt() throws Exception {
        // The box must raise worldState 19 with rewardIndex 1, and KEY5 must add exactly 300 gold.
        int gold = Game.num("Hero", "money");
        walk(158, 102, Game.UP, 1500);
        Game.until("GameCanvas", "worldState", 19, 2000);
        assertEquals(1, Game.num("GameCanvas", "rewardIndex"));
        Game.press(KEY5);
        Game.until("GameCanvas", "worldState", 0, 2000);
        assertEquals(gold + 300, Game.num("Hero", "money"));
    }

    @Test
    public void b_aClaimedBoxPaysNothing() throws Exception {
        // This depends on a_ having claimed the box already; KEY5 must then change neither
        // worldState nor money.
        int gold = Game.num("Hero", "money");
        walk(158, 102, Game.UP, 1500);
        Game.press(KEY5);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
        assertEquals(gold, Game.num("Hero", "money"));
    }

    @Test
    public void c_standingByTheHealerRefillsHpAndMp() throws Exception {
        walk(352, 300, Game.UP, 1500);
        Object party = Game.at("GameCanvas", "heroes", 0);
        // Health and mana are set 20 below their maximums, and each must climb back to full within
        // 3 s.
        Game.put(party, "health", Game.of(party, "maxHealth") - 20);
        Game.put(party, "mana", Game.of(party, "maxMana") - 20);
        waitFor(party, "health", Game.of(party, "maxHealth"), 3000);
        waitFor(party, "mana", Game.of(party, "maxMana"), 3000);
    }

    @Test
    public void d_healerKey5HealsThenHandsBackTheField() throws Exception {
        // The hero is still standing by the healer from c_.
        Object party = Game.at("GameCanvas", "heroes", 0);
        Game.put(party, "health", Game.of(party, "maxHealth") - 60);
        Game.put(party, "mana", Game.of(party, "maxMana") - 60);
        Game.press(KEY5);
        assertEquals(22, Game.num("GameCanvas", "worldState"));
        Game.until("GameCanvas", "worldState", 0, 6000);
        waitFor(party, "health", Game.of(party, "maxHealth"), 3000);
    }

    @Test
    public void e_digNodeAddsItsMaterialAndIsUsedUp() throws Exception {
        walk(416, 300, Game.UP, 1500);
        // digCount is written as a Byte because Game.set is given the field's own type; three more
        // KEY5 presses come after the first.
        Game.set("GameCanvas", "digCount", (byte) 4);
        Game.press(KEY5);
        assertEquals(17, Game.num("GameCanvas", "worldState"));
        Game.press(KEY5);
        Game.press(KEY5);
        Game.press(KEY5);
        assertEquals(Boolean.TRUE, Game.get("GameCanvas", "collectMatched"));
        // This gives the dropItems index; for example, collectResults[0] = 0 gives 152 − 145 + 0 =
        // 7.
        int kind = 152 + Array.getByte(Game.get("GameCanvas", "collectResults"), 0) - 145;
        Game.until("GameCanvas", "worldState", 0, 6000);
        assertEquals(1, Game.of(Game.at("GameCanvas", "dropItems", kind), "count"));
        // The dug node's npcs entry must be inactive afterwards.
        assertEquals(0, Game.of(Game.at("GameCanvas", "npcs", Game.num("Hero", "targetNpc")), "active"));
    }

    /**
     * Each row holds a start x, a start y and the key held to step onto switches 1 to 4.
     */
    static final int[][] TILES = {{300, 400, Game.DOWN}, {380, 400, Game.DOWN}, {300, 600, Game.UP}, {380, 600, Game.UP}};

    static void pressTile(int n) throws Exception {
        walk(TILES[n - 1][0], TILES[n - 1][1], TILES[n - 1][2], 1000);
        // Switch.activeId must not be -1, which means the 5-key icon is showing before KEY5 is
        // pressed.
        assertTrue("5-key icon on tile " + n, Game.num("Switch", "activeId") != -1);
        Game.press(KEY5);
    }

    @Test
    public void f_aWrongSwitchOrderResetsTheGate() throws Exception {
        // The order 2, 1, 3, 4 is wrong, so the gate must stay closed, back at step 1 and move
        // phase 0.
        pressTile(2);
        pressTile(1);
        pressTile(3);
        pressTile(4);
        Object gate = Game.at("SequenceGate", "gates", 0);
        assertEquals(0, Game.of(gate, "opened"));
        assertEquals(1, Game.of(gate, "step"));
        assertEquals(0, Game.of(gate, "movePhase"));
    }

    @Test
    public void g_theClosedGateBlocksAndTheRightOrderOpensIt() throws Exception {
        // While the gate is closed the hero must stay above y 656; after the right order it must
        // get past 680.
        walk(352, 600, Game.DOWN, 1500);
        assertTrue(Game.of(hero(), "y") < 656);
        for (int n = 1; n <= 4; n++) {
            pressTile(n);
        }
        assertEquals(1, Game.of(Game.at("SequenceGate", "gates", 0), "opened"));
        assertEquals(2, Array.getByte(Game.get("SequenceGate", "gateStates"), 0));
        walk(352, 600, Game.DOWN, 1500);
        assertTrue(Game.of(hero(), "y") > 680);
    }

    @Test
    public void h_thePlatformCarriesTheHeroAcrossThePond() throws Exception {
        Object platform = Game.at("GameCanvas", "hazards", 0);
        // A 100 ms step puts the hero on the platform. The platform must reach x 560 and then x
        // 640, carrying the hero past 620.
        walk(548, 420, Game.RIGHT, 100);
        waitFor(platform, "x", 560, 10000);
        waitFor(platform, "x", 640, 6000);
        assertTrue(Game.of(hero(), "x") > 620);
    }

    @Test
    public void i_aTrapHurtsAndKnocksBackARockShakesAndFalls() throws Exception {
        Object party = Game.at("GameCanvas", "heroes", 0);
        // With 500 health the trap must take exactly 10 and knock the hero back below y 80.
        Game.put(party, "health", 500);
        walk(520, 110, Game.UP, 600);
        assertEquals(490, Game.of(party, "health"));
        assertTrue(Game.of(hero(), "y") > 80);
        Object rock = Game.at("GameCanvas", "fallingRocks", 0);
        Game.put(hero(), "x", 620);
        Game.put(hero(), "y", 110);
        // UP is pressed up to 10 times until the rock leaves move phase 0. The screen must then
        // shake, and the rock must reach phase 2 within 2 s.
        for (int i = 0; i < 10 && Game.of(rock, "movePhase") == 0; i++) {
            Game.press(Game.UP);
        }
        assertEquals(Boolean.TRUE, Game.get("TileMap", "shaking"));
        waitFor(rock, "movePhase", 2, 2000);
    }

    @Test
    public void j_aQuestCompletesOnItsPlaceAndTheNextShowsItsBanner() throws Exception {
        walk(252, 102, Game.UP, 1500);
        Game.until("TileMap", "sceneId", 5, 8000);
        Game.until("GameCanvas", "state", 4, 8000);
        // UP is held again, up to five times, while the hero is still in scene 5.
        for (int i = 0; i < 5 && Game.num("TileMap", "sceneId") == 5; i++) {
            Game.hold(Game.UP, 600);
        }
        Game.until("TileMap", "sceneId", 7, 8000);
        Game.until("GameCanvas", "worldState", 24, 8000);
        Game.until("GameCanvas", "state", 4, 8000);
        // The test waits until pendingPortal is -1. missionStates[0] must then be 2 and the
        // mission id 1, and KEY5 must close the banner.
        Game.until("Hero", "pendingPortal", -1, 8000);
        assertEquals(2, Array.getByte(Game.get("MissionManager", "missionStates"), 0));
        assertEquals(1, Game.call("MissionManager", "getMissionId"));
        Game.press(KEY5);
        Game.until("GameCanvas", "worldState", 0, 2000);
    }
}
