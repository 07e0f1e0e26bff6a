package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The fight of demo 4 (group 100) played by keys, then a field monster's fight lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    static Object at(String array, int i) throws Exception {
        return ((Object[]) Game.get("GameCanvas", array))[i];
    }

    static int of(Object o, String field) throws Exception {
        return o.getClass().getField(field).getInt(o);
    }

    static void put(Object o, String field, int value) throws Exception {
        o.getClass().getField(field).setInt(o, value);
    }

    /** Holds the key until the walking hero's x or y reaches the value. */
    static void walk(int key, String axis, int to) throws Exception {
        Object hero = ((Object[]) Game.get("GameCanvas", "players"))[0];
        int sign = Integer.signum(to - of(hero, axis));
        Game.display.keyPressed(key);
        for (int i = 0; i < 1000 && (to - of(hero, axis)) * sign > 0; i++) {
            Game.sleep(10);
        }
        Game.display.keyReleased(key);
    }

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
        Game.hold(Game.DOWN, 4000);
        Game.hold(Game.RIGHT, 1300);
        Game.until("GameCanvas", "state", 5, 10000);
        Game.until("GameCanvas", "fightState", 1, 10000);
    }

    @Test
    public void a_rageIsRefusedOnAnEmptyBar() throws Exception {
        put(commandBar(), "stamina", 0);
        Game.toItem(2);
        Game.press(Game.FIRE);
        assertEquals(10, Game.num("GameCanvas", "fightState"));
        Game.press(Game.FIRE);
        assertEquals(0, Game.num("GameCanvas", "fightState"));
    }

    @Test
    public void b_aSkillWithTooLittleMpIsRefused() throws Exception {
        put(commandBar(), "mana", 0);
        Game.toItem(1);
        Game.press(Game.FIRE);
        assertEquals(3, Game.num("GameCanvas", "fightState"));
        Game.press(Game.FIRE);
        assertEquals(11, Game.num("GameCanvas", "fightState"));
        Game.press(Game.FIRE);
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "fightState"));
    }

    @Test
    public void c_aHealingItemRaisesHp() throws Exception {
        Object hero = commandBar();
        put(hero, "health", 100);
        Game.toItem(3);
        Game.press(Game.FIRE);
        assertEquals(5, Game.num("GameCanvas", "fightState"));
        int[] items = (int[]) Game.get("GameCanvas", "fightItems");
        short[][] entries = (short[][]) Game.get("Hero", "entries");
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
        int gold = Game.num("Hero", "tally");
        Game.until("GameCanvas", "fightState", 1, 20000);
        Game.press('0');
        assertEquals(Boolean.TRUE, Game.get("GameCanvas", "autoAttack"));
        Game.until("GameCanvas", "fightState", 6, 40000);
        Game.sleep(1500);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 4, 10000);
        Game.until("GameCanvas", "worldState", 0, 5000);
        assertTrue(Game.num("GameLoader", "stage") > 0);
        assertEquals(gold + Game.num("GameLoader", "stage"), Game.num("Hero", "tally"));
        assertEquals(Game.num("GameLoader", "reward"), of(at("heroes", 0), "expCounter"));
    }

    @Test
    public void f_aLostFightEndsInGameOverAndTheTitle() throws Exception {
        walk(Game.LEFT, "x", 128); // between the NPCs at x 96 and 160
        walk(Game.UP, "y", 77); // the monster's row, below the reward box
        Game.display.keyPressed(Game.RIGHT);
        Game.until("GameCanvas", "state", 5, 8000);
        Game.display.keyReleased(Game.RIGHT);
        Game.until("GameCanvas", "fightState", 1, 10000);
        put(at("enemies", 0), "health", 100000);
        put(at("heroes", 0), "health", 1);
        Game.until("GameCanvas", "fightState", 7, 30000);
        Game.until("GameCanvas", "worldState", 5, 10000);
        Game.until("GameCanvas", "state", 4, 1000);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 3, 10000);
    }
}
