/*
 * Exercises scene 6's shop, lucky wheel, forge, compose and world-map NPCs in one game that
 * newGame brings to the field, with the tests run in name order sharing it. talkTo writes the
 * leader's x and y directly so the leader stands 40 below an NPC, then walks up into him and
 * presses fire. held totals the units of a goods id in Hero.entries. Spin replaces
 * GameLoader.random for a single spin so that the wheel lands on a known prize.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Shops, the lucky wheel and world-map travel, met at scene 6's NPCs (issue 10). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.toTitle();
        Game.toField();
    }

    /** Stands below the NPC whose feet are at (x, y), walks up into him and presses 5. */
    static void talkTo(int x, int y) throws Exception {
        Object hero = Game.at("GameCanvas", "players", 0);
        Game.put(hero, "x", x);
        Game.put(hero, "y", y + 40);
        Game.hold(Game.UP, 800);
        Game.press(Game.FIRE);
    }


    /** Units of goods id held in Hero.entries. */
    static int held(int id) throws Exception {
        int n = 0;
        for (short[] row : (short[][]) Game.get("Hero", "entries")) {
            // Column 0 of a row is the goods id and column 4 its count, so rows holding other
            // goods add 0.
            n += row[0] == id ? row[4] : 0;
        }
        return n;
    }

    @Test
    public void a_buyTakesTheMoneyOrSaysItIsShort() throws Exception {
        Game.set("Hero", "money", 1000);
        talkTo(160, 220);
        assertEquals(3, Game.num("GameCanvas", "worldState"));
        int before = held(0);
        // Three fires buy one unit at 50: 1000 leaves 950, and the held count rises by one.
        Game.press(Game.FIRE); // stock list
        Game.press(Game.FIRE); // quantity
        Game.press(Game.FIRE); // buy one: item 0 at 50
        assertEquals(950, Game.num("Hero", "money"));
        assertEquals(before + 1, held(0));
        Game.press(Game.FIRE);
        // 10 is below the price of 50, so the purchase is refused: the hint shows the shortage
        // text, and money and stock stay as they were.
        Game.set("Hero", "money", 10);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("\u91d1\u94b1\u4e0d\u8db3\uff01", Game.get("GameMenu", "hintText"));
        assertEquals(10, Game.num("Hero", "money"));
        assertEquals(before + 1, held(0));
        Game.press(Game.FIRE);
        Game.press(Game.RSK);
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void b_sellPaysHalfAndNeedsAFilledRow() throws Exception {
        Game.set("Hero", "money", 0);
        talkTo(160, 220);
        Game.press(Game.RIGHT); // sell tab
        Game.press(Game.FIRE);
        assertEquals(2, Game.num("GameMenu", "shopPage"));
        // listIndex maps each position in the sell list to a row of Hero.entries; down moves the
        // cursor until it is on the row of goods 0.
        int[] list = (int[]) Game.get("GameMenu", "listIndex");
        short[][] entries = (short[][]) Game.get("Hero", "entries");
        for (int i = 0; entries[list[i]][0] != 0; i++) {
            Game.press(Game.DOWN);
        }
        int before = held(0);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Selling one unit of goods 0, bought at 50, pays 25, half the price.
        assertEquals(25, Game.num("Hero", "money"));
        assertEquals(before - 1, held(0));
        Game.press(Game.FIRE);
        // With no weapon rows to sell, fire stays on shopPage 2.
        Game.press(Game.RIGHT); // the weapons tab: nothing to sell
        Game.press(Game.FIRE);
        assertEquals(2, Game.num("GameMenu", "shopPage"));
        Game.press(Game.RSK);
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    /** The random numbers of a spin: step 63 (slot 15, an item), slowdown 7, and the pool's last pick. */
    static class Spin extends Random {
        int[] values = {13, 0, 33};
        int next;

        @Override
        public int nextInt() {
            // Successive calls return 13, 0 and 33 doubled, that is 26, 0 and 66; because of the
            // modulo, the fourth call starts again at 26.
            return values[next++ % values.length] << 1;
        }
    }

    @Test
    public void c_spinCostsTwoHundredAndPaysItsPrize() throws Exception {
        Game.set("Hero", "money", 1000);
        talkTo(608, 220);
        assertEquals(9, Game.num("GameCanvas", "worldState"));
        Game.press(Game.FIRE); // start
        int before = held(0);
        Object random = Game.get("GameLoader", "random");
        // The wheel draws from GameLoader.random, so Spin is put in only for this spin, and the
        // finally restores the game's own generator even if the wait fails.
        Game.set("GameLoader", "random", new Spin());
        try {
            Game.press(Game.FIRE);
            Game.until("LuckyWheel", "state", 3, 20000);
        } finally {
            Game.set("GameLoader", "random", random);
        }
        // The spin cost 200 of the 1000 and paid out one unit of goods 0.
        assertEquals(800, Game.num("Hero", "money"));
        assertEquals(before + 1, held(0));
        // With 100, less than the 200 a spin costs, the wheel stays at state 3 and money is
        // untouched.
        Game.set("Hero", "money", 100);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(3, Game.num("LuckyWheel", "state"));
        assertEquals(100, Game.num("Hero", "money"));
        Game.press(Game.RSK);
        Game.press(Game.RSK);
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void d_forgeNeedsTheMaterialsThenHandsTheWeapon() throws Exception {
        talkTo(672, 560); // the smelt NPC opens the # key
        Game.press(35);
        assertEquals(7, Game.num("GameCanvas", "worldState"));
        short[][] equipped = (short[][]) Game.get("Hero", "equipped");
        equipped[0][0] = 13; // equipping is the game menu's job
        Game.press(Game.DOWN); // 13 -> 14 needs 5 of unit 152 and 3 of 153
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // Without the materials the forge stops at state 3; with them it reaches state 2.
        assertEquals(3, Game.num("CraftScreen", "state"));
        Game.press(Game.FIRE);
        short[][] units = (short[][]) Game.get("GameLoader", "unitTable");
        // Values of i below 3 add unit 153 and the rest add unit 152: three and five, as the 13 to
        // 14 recipe needs.
        for (int i = 0; i < 8; i++) {
            Game.call("Hero", "addItem", (Object) units[i < 3 ? 153 : 152]);
        }
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.until("CraftScreen", "state", 2, 10000);
        assertEquals(14, equipped[0][0]);
        assertEquals(-1, ((byte[]) Game.get("Hero", "slots"))[0]);
        Game.press(Game.FIRE);
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void e_composeBuysItsMaterialsThenAddsTheMedicine() throws Exception {
        talkTo(608, 560); // the compose NPC opens the * key
        Game.press(42);
        assertEquals(16, Game.num("GameCanvas", "worldState"));
        Game.press(Game.FIRE); // recipe 0: one each of units 145 and 146
        Game.press(Game.FIRE);
        assertEquals(3, Game.num("CraftScreen", "state"));
        // Fire and back leave the refused compose; money 1000 then pays for the two units at the
        // material shop.
        Game.press(Game.FIRE);
        Game.press(Game.RSK);
        Game.set("Hero", "money", 1000);
        talkTo(288, 220); // the material shop
        Game.press(Game.FIRE);
        // The first pass moves down and the second up, buying one each of two units that together
        // cost 200, as the fall from 1000 to 800 shows.
        for (int unit = 0; unit < 2; unit++) {
            Game.press(unit == 0 ? Game.DOWN : Game.UP);
            Game.press(Game.FIRE);
            Game.press(Game.FIRE);
            Game.press(Game.FIRE);
        }
        assertEquals(800, Game.num("Hero", "money"));
        Game.press(Game.RSK);
        Game.press(Game.RSK);
        int before = held(0);
        // With one of each unit held, * and two fires now compose the medicine and add one unit of
        // goods 0.
        Game.press(42);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.until("CraftScreen", "state", 2, 10000);
        assertEquals(before + 1, held(0));
        Game.press(Game.FIRE);
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void f_worldMapRefusesAClosedTownAndTravelsToAnOpenOne() throws Exception {
        talkTo(544, 220);
        Game.until("GameCanvas", "worldState", 15, 2000);
        // sceneId reads -1 while the world map is up.
        assertEquals(-1, Game.num("TileMap", "sceneId"));
        Game.hold(Game.RIGHT, 1500); // into town 1, not open yet
        assertEquals(1, Game.num("WorldMap", "selectedMap"));
        // Fire on the closed town opens its menu, and the next fire closes it without travelling.
        Game.press(Game.FIRE);
        assertTrue((Boolean) Game.get("WorldMap", "menuOpen"));
        Game.press(Game.FIRE);
        assertEquals(Boolean.FALSE, Game.get("WorldMap", "menuOpen"));
        Game.hold(Game.LEFT, 1500); // back into town 0
        // On the open town 0 the menu is closed with the back key this time; after a pause, two
        // fires travel into scene 4.
        Game.press(Game.FIRE);
        Game.press(Game.RSK);
        assertEquals(Boolean.FALSE, Game.get("WorldMap", "menuOpen"));
        Game.sleep(300);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.until("TileMap", "sceneId", 4, 10000);
        Game.until("GameCanvas", "worldState", 0, 10000);
        Game.until("GameCanvas", "state", 4, 10000);
    }
}
