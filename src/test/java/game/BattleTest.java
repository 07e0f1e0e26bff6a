/*
 * Walks a new game through fights by key presses, in method-name order: each test starts from the
 * screen and hero state the previous one left, so they cannot be run alone or reordered. All game
 * state is read and written through Game's static helpers and by reflection on public fields named
 * as strings, so a renamed game field fails only at run time. Waits use timeouts, and the loops
 * retry where the game draws random results, such as a dodge or a failed escape.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * From a new game: the fight of demo 4 (group 100) played by keys, a field monster escaped from and
 * fought again, its exp bringing hero 0 to level 2, then the battle NPC's fight (group 125) lost.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * The named field must hold an object array; a primitive array fails the cast with
     * ClassCastException.
     */
    static Object at(String array, int i) throws Exception {
        return ((Object[]) Game.get("GameCanvas", array))[i];
    }

    /**
     * getField finds only public fields, and getInt also reads byte, short and char fields by
     * widening them.
     */
    static int of(Object o, String field) throws Exception {
        return o.getClass().getField(field).getInt(o);
    }

    /**
     * setInt cannot narrow, so it throws IllegalArgumentException on a byte or short field; use it
     * only on int fields.
     */
    static void put(Object o, String field, int value) throws Exception {
        o.getClass().getField(field).setInt(o, value);
    }

    /**
     * Sums the first three enemies' health, so damage to any one of them shows as a drop without
     * knowing which was hit.
     */
    static int hpSum() throws Exception {
        int hp = 0;
        for (int i = 0; i < 3; i++) {
            hp += of(at("enemies", i), "health");
        }
        return hp;
    }

    /** The hero's gauge is full and the command bar waits (fight state 0). */
    static Object commandBar() throws Exception {
        Game.until("GameCanvas", "fightState", 0, 20000);
        return at("heroes", 0);
    }

    @BeforeClass
    public static void toTheFightOfDemo4() throws Exception {
        Game.toTitle();
        Game.toField();
        Game.walk(Game.LEFT, "x", 128); // between the NPCs at x 96 and 160
        Game.walk(Game.DOWN, "y", 416); // into demo 4's area
        Game.until("GameCanvas", "state", 5, 10000);
    }

    /**
     * fightState 10 is what an empty rage bar gives; a second FIRE must bring back state 0.
     */
    @Test
    public void a_rageIsRefusedOnAnEmptyBar() throws Exception {
        commandBar(); // a new game's rage bar is empty
        Game.toItem(2);
        Game.press(Game.FIRE);
        assertEquals(10, Game.num("GameCanvas", "fightState"));
        Game.press(Game.FIRE);
        assertEquals(0, Game.num("GameCanvas", "fightState"));
    }

    @Test
    public void c_aHealingItemRaisesHp() throws Exception {
        // Health is set to 100 first so that the heal has room to raise it.
        Object hero = commandBar();
        put(hero, "health", 100);
        Game.toItem(3);
        Game.press(Game.FIRE);
        assertEquals(5, Game.num("GameCanvas", "fightState"));
        int[] items = (int[]) Game.get("GameCanvas", "fightItems");
        short[][] entries = (short[][]) Game.get("Hero", "entries");
        // i follows the cursor, one DOWN per item that does not heal. If no healing item is
        // listed, items[i] runs past the end and the test fails with an exception.
        for (int i = 0; entries[items[i]][1] != 1; i++) { // type 1 heals hp
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertEquals(12, Game.num("GameCanvas", "fightState"));
        Game.press(Game.FIRE);
        assertTrue(of(hero, "health") > 100);
    }

    @Test
    public void d_anAttackLowersAnEnemysHp() throws Exception {
        int hp = hpSum();
        // Up to four attacks. Each waits at most 60 × 50 ms = 3 s for the sum to drop, and the
        // loop stops as soon as it has dropped.
        for (int tries = 0; tries < 4 && hp == hpSum(); tries++) { // an enemy may dodge
            commandBar();
            Game.press(Game.FIRE);
            assertEquals(4, Game.num("GameCanvas", "fightState"));
            Game.press(Game.FIRE);
            for (int i = 0; i < 60 && hpSum() == hp; i++) {
                Game.sleep(50);
            }
        }
        assertTrue(hpSum() < hp);
    }

    @Test
    public void e_aWonFightPaysExperienceAndGoldAndReturnsToTheField() throws Exception {
        int gold = Game.num("Hero", "money");
        Game.autoAttack();
        assertEquals(Boolean.TRUE, Game.get("GameCanvas", "autoAttack"));
        Game.until("GameCanvas", "fightState", 6, 40000);
        Game.sleep(1500);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 4, 10000);
        Game.until("GameCanvas", "worldState", 0, 5000);
        assertTrue(Game.num("GameLoader", "goldGained") > 0);
        // The money gained must equal goldGained exactly, and expCounter must equal expGained.
        assertEquals(gold + Game.num("GameLoader", "goldGained"), Game.num("Hero", "money"));
        assertEquals(Game.num("GameLoader", "expGained"), of(at("heroes", 0), "expCounter"));
    }

    /** From beside the field monster, on its row and to its left, into its fight. */
    static void intoTheMonster() throws Exception {
        Game.display.keyPressed(Game.RIGHT);
        Game.until("GameCanvas", "state", 5, 8000);
        Game.display.keyReleased(Game.RIGHT);
    }

    @Test
    public void f_anEscapeLeavesTheNextFightItsCommandBar() throws Exception {
        Game.walk(Game.LEFT, "x", 128);
        Game.walk(Game.UP, "y", 77); // the monster's row, below the reward box
        intoTheMonster();
        Game.until("GameCanvas", "fightState", 1, 10000);
        Game.press('0'); // auto-attack off
        // Escapes are repeated until state leaves 5; each try waits at most 100 × 50 ms = 5 s
        // while fightState is still 8.
        while (Game.num("GameCanvas", "state") == 5) { // one escape in four succeeds
            commandBar();
            Game.toItem(5);
            Game.press(Game.FIRE);
            assertEquals(8, Game.num("GameCanvas", "fightState"));
            for (int i = 0; i < 100 && Game.num("GameCanvas", "fightState") == 8
                    && Game.num("GameCanvas", "state") == 5; i++) {
                Game.sleep(50);
            }
        }
        Game.until("GameCanvas", "worldState", 0, 5000);
        // The escape leaves the hero beside the monster, so one more step right starts the second
        // fight.
        intoTheMonster(); // the hero stands where it met the monster
        commandBar();
    }

    @Test
    public void g_aFieldMonsterBeatenBringsTheLevelUp() throws Exception {
        Game.autoAttack();
        Game.until("GameCanvas", "fightState", 6, 60000);
        Game.sleep(1500);
        Game.press(Game.FIRE);
        // After the first FIRE on the results screen, page 1 is expected, and level 2 with 185
        // health and 113 mana.
        assertEquals(1, Game.num("GameCanvas", "resultPage")); // the level-up page
        Object hero = at("heroes", 0);
        assertEquals(2, of(hero, "level"));
        assertEquals(185, of(hero, "health"));
        assertEquals(113, of(hero, "mana"));
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 4, 10000);
        Game.until("GameCanvas", "worldState", 0, 5000);
    }

    @Test
    public void h_aSkillWithTooLittleMpIsRefused() throws Exception {
        Game.walk(Game.DOWN, "y", 300); // the corridor below the NPCs
        Game.walk(Game.RIGHT, "x", 672);
        Game.hold(Game.UP, 1200);
        Game.press(Game.FIRE); // the battle NPC
        Game.until("GameCanvas", "state", 5, 8000);
        Game.until("GameCanvas", "fightState", 1, 10000);
        Game.press('0'); // auto-attack off
        // 113 − 3 × 35 = 8, so the fourth cast finds too little MP; fightState 11 then marks the
        // refusal.
        for (int i = 0; i < 4; i++) { // skill 2 costs 35: three casts leave 8 of 113 MP
            commandBar();
            Game.toItem(1);
            Game.press(Game.FIRE);
            Game.press(Game.DOWN);
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);
        }
        assertEquals(8, of(at("heroes", 0), "mana"));
        assertEquals(11, Game.num("GameCanvas", "fightState"));
        Game.press(Game.FIRE);
        // FIRE and then the right soft key must lead back to the command bar, state 0.
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "fightState"));
    }

    @Test
    public void i_aLostFightEndsInGameOverAndTheTitle() throws Exception {
        Game.autoAttack();
        // The expected order is fightState 7, then worldState 5, then state 4; after FIRE, state 3
        // is reached.
        Game.until("GameCanvas", "fightState", 7, 60000);
        Game.until("GameCanvas", "worldState", 5, 10000);
        Game.until("GameCanvas", "state", 4, 1000);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 3, 10000);
    }
}
