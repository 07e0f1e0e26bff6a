package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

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
    static final int KEY5 = 53;

    @BeforeClass
    public static void newGame() throws Exception {
        Game.toTitle();
        Game.toItem(0);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 10, 15000);
        Game.press(Game.RSK);
        Game.until("GameCanvas", "state", 4, 20000);
        Game.until("Cartoon", "demoProgress", 4, 20000);
        Game.until("GameCanvas", "worldState", 0, 20000);
    }

    static Object at(String cls, String array, int i) throws Exception {
        return Array.get(Game.get(cls, array), i);
    }

    static Field field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static int num(Object o, String name) throws Exception {
        Object v = field(o, name).get(o);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    static void put(Object o, String name, int v) throws Exception {
        field(o, name).setInt(o, v);
    }

    static Object hero() throws Exception {
        return at("GameCanvas", "players", 0);
    }

    /** Puts the hero at a start point and walks one way for ms. */
    static void walk(int x, int y, int key, long ms) throws Exception {
        put(hero(), "x", x);
        put(hero(), "y", y);
        Game.hold(key, ms);
    }

    static void waitFor(Object o, String name, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (num(o, name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + num(o, name) + ", not " + value);
            }
            Game.sleep(20);
        }
    }

    @Test
    public void a_rewardBoxShowsItsGoldAndKey5PaysIt() throws Exception {
        int gold = Game.num("Hero", "tally");
        walk(158, 102, Game.UP, 1500);
        Game.until("GameCanvas", "worldState", 19, 2000);
        assertEquals(1, Game.num("GameCanvas", "rewardIndex"));
        Game.press(KEY5);
        Game.until("GameCanvas", "worldState", 0, 2000);
        assertEquals(gold + 300, Game.num("Hero", "tally"));
    }

    @Test
    public void b_aClaimedBoxPaysNothing() throws Exception {
        int gold = Game.num("Hero", "tally");
        walk(158, 102, Game.UP, 1500);
        Game.press(KEY5);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
        assertEquals(gold, Game.num("Hero", "tally"));
    }

    @Test
    public void c_standingByTheHealerRefillsHpAndMp() throws Exception {
        walk(352, 300, Game.UP, 1500);
        Object party = at("GameCanvas", "heroes", 0);
        put(party, "health", num(party, "maxHealth") - 20);
        put(party, "mana", num(party, "maxMana") - 20);
        waitFor(party, "health", num(party, "maxHealth"), 3000);
        waitFor(party, "mana", num(party, "maxMana"), 3000);
    }

    @Test
    public void d_healerKey5HealsThenHandsBackTheField() throws Exception {
        Object party = at("GameCanvas", "heroes", 0);
        put(party, "health", num(party, "maxHealth") - 60);
        put(party, "mana", num(party, "maxMana") - 60);
        Game.press(KEY5);
        assertEquals(22, Game.num("GameCanvas", "worldState"));
        Game.until("GameCanvas", "worldState", 0, 6000);
        waitFor(party, "health", num(party, "maxHealth"), 3000);
    }

    @Test
    public void e_digNodeAddsItsMaterialAndIsUsedUp() throws Exception {
        walk(416, 300, Game.UP, 1500);
        Game.set("GameCanvas", "digCount", (byte) 4);
        Game.press(KEY5);
        assertEquals(17, Game.num("GameCanvas", "worldState"));
        Game.press(KEY5);
        Game.press(KEY5);
        Game.press(KEY5);
        assertEquals(Boolean.TRUE, Game.get("GameCanvas", "collectMatched"));
        int kind = 152 + Array.getByte(Game.get("GameCanvas", "collectResults"), 0) - 145;
        Game.until("GameCanvas", "worldState", 0, 6000);
        assertEquals(1, num(at("GameCanvas", "dropItems", kind), "count"));
        assertEquals(0, num(at("GameCanvas", "npcs", Game.num("Hero", "targetSlot")), "active"));
    }

    static final int[][] TILES = {{300, 400, Game.DOWN}, {380, 400, Game.DOWN}, {300, 600, Game.UP}, {380, 600, Game.UP}};

    static void pressTile(int n) throws Exception {
        walk(TILES[n - 1][0], TILES[n - 1][1], TILES[n - 1][2], 1000);
        assertTrue("5-key icon on tile " + n, Game.num("Switch", "activeId") != -1);
        Game.press(KEY5);
    }

    @Test
    public void f_aWrongSwitchOrderResetsTheGate() throws Exception {
        pressTile(2);
        pressTile(1);
        pressTile(3);
        pressTile(4);
        Object gate = at("SequenceGate", "gates", 0);
        assertEquals(0, num(gate, "opened"));
        assertEquals(1, num(gate, "step"));
        assertEquals(0, num(gate, "movePhase"));
    }

    @Test
    public void g_theClosedGateBlocksAndTheRightOrderOpensIt() throws Exception {
        walk(352, 600, Game.DOWN, 1500);
        assertTrue(num(hero(), "y") < 656);
        for (int n = 1; n <= 4; n++) {
            pressTile(n);
        }
        assertEquals(1, num(at("SequenceGate", "gates", 0), "opened"));
        assertEquals(2, Array.getByte(Game.get("SequenceGate", "gateStates"), 0));
        walk(352, 600, Game.DOWN, 1500);
        assertTrue(num(hero(), "y") > 680);
    }

    @Test
    public void h_thePlatformCarriesTheHeroAcrossThePond() throws Exception {
        Object platform = at("GameCanvas", "hazards", 0);
        walk(548, 420, Game.RIGHT, 100);
        waitFor(platform, "x", 560, 10000);
        waitFor(platform, "x", 640, 6000);
        assertTrue(num(hero(), "x") > 620);
    }

    @Test
    public void i_aTrapHurtsAndKnocksBackARockShakesAndFalls() throws Exception {
        Object party = at("GameCanvas", "heroes", 0);
        put(party, "health", 500);
        walk(520, 110, Game.UP, 600);
        assertEquals(490, num(party, "health"));
        assertTrue(num(hero(), "y") > 80);
        Object rock = at("GameCanvas", "fallingRocks", 0);
        put(hero(), "x", 620);
        put(hero(), "y", 110);
        for (int i = 0; i < 10 && num(rock, "movePhase") == 0; i++) {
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
        for (int i = 0; i < 5 && Game.num("TileMap", "sceneId") == 5; i++) {
            Game.hold(Game.UP, 600);
        }
        Game.until("TileMap", "sceneId", 7, 8000);
        Game.until("GameCanvas", "worldState", 24, 8000);
        Game.until("GameCanvas", "state", 4, 8000);
        Game.until("Hero", "pendingSlot", -1, 8000);
        assertEquals(2, Array.getByte(Game.get("MissionManager", "missionStates"), 0));
        assertEquals(1, Game.call("MissionManager", "getMissionId"));
        Game.press(KEY5);
        Game.until("GameCanvas", "worldState", 0, 2000);
    }
}
