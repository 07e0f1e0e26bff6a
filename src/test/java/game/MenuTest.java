/*
 * Checks the game menu, saving and loading, and Continue on the title, all in one game that
 * newGame brings to scene 6. The tests run in name order and depend on each other: b leaves weapon
 * 11 in the inventory for c's list, and e's save in slot 0 is what f loads. openTab opens the menu
 * with the left soft key, moves right until menuIndex equals the tab, and enters it. close presses
 * the right soft key until worldState is no longer 2. hero reads GameCanvas.heroes[0], not the
 * party leader in players.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game menu (world state 2), saving, loading and Continue on the title (issue 12). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Game.toTitle();
        Game.toField();
    }



    static int hero(String name) throws Exception {
        return Game.of(Game.at("GameCanvas", "heroes", 0), name);
    }

    /** Opens the menu, moves to the tab and enters it with down. */
    static void openTab(int tab) throws Exception {
        Game.press(Game.LSK);
        assertEquals(2, Game.num("GameCanvas", "worldState"));
        while (Game.num("GameMenu", "menuIndex") != tab) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.DOWN);
    }

    static void close() throws Exception {
        // Nested pages each take one back press, so it repeats until the menu itself has closed.
        while (Game.num("GameCanvas", "worldState") == 2) {
            Game.press(Game.RSK);
        }
    }

    @Test
    public void a_statusOpensOnTheLeftSoftKeyAndBacksOut() throws Exception {
        openTab(0);
        assertEquals(1, Game.num("GameMenu", "mode"));
        assertEquals(1, hero("level")); // a new game's hero 0, as demo 7 sets it
        assertEquals(150, hero("maxHealth"));
        // With one member in the party, right leaves roleIndex at 0; each back press then leaves
        // one level, first to mode 0 and then to the field.
        Game.press(Game.RIGHT);
        assertEquals(0, Game.num("GameMenu", "roleIndex"));
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameMenu", "mode"));
        Game.press(Game.RSK);
        assertEquals(0, Game.num("GameCanvas", "worldState"));
    }

    @Test
    public void b_equipAddsTheBonusAndTakingOffRemovesIt() throws Exception {
        Game.call("Hero", "addEntry", 11, 21, 0, -1, false, -1); // weapon 11: attack +14
        int attack = hero("attackPower");
        openTab(1);
        Game.press(Game.FIRE); // slot 0: equip / take off
        Game.press(Game.FIRE); // the list of weapons
        Game.press(Game.FIRE); // equip or discard
        Game.press(Game.FIRE); // equip
        // The hint text the game shows once the equip has gone through.
        assertEquals("\u88c5\u5907\u6210\u529f", Game.get("GameMenu", "hintText"));
        assertEquals(attack + 14, hero("attackPower"));
        Game.press(Game.FIRE);
        // Hero.rows is the game's own array, so writing 12 into every empty row (column 0 is -1)
        // leaves no free row for a weapon being taken off; filled records those rows so the loop
        // below restores only them.
        short[][] rows = (short[][]) Game.get("Hero", "rows");
        java.util.List<Integer> filled = new java.util.ArrayList<Integer>();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == -1) {
                rows[i][0] = 12;
                filled.add(i);
            }
        }
        Game.press(Game.FIRE);
        Game.press(Game.DOWN); // take off, with no free row: the weapon and its bonus stay
        Game.press(Game.FIRE);
        assertEquals(attack + 14, hero("attackPower"));
        assertEquals(11, ((short[][]) Game.get("Hero", "equipped"))[0][0]);
        for (int i : filled) {
            rows[i][0] = -1;
        }
        Game.press(Game.FIRE);
        Game.press(Game.DOWN); // take off
        Game.press(Game.FIRE);
        assertEquals(attack, hero("attackPower"));
        assertEquals(-1, ((short[][]) Game.get("Hero", "equipped"))[0][0]);
        close();
    }

    @Test
    public void c_goodsHealAndRefuseAWeaponForAHeroNotInTheParty() throws Exception {
        Game.call("Hero", "addEntry", 21, 22, 0, -1, false, -1); // hero 1's weapon
        // Health 100 against a maxHealth of 150, so the +1000 item shows the cap.
        Game.put(Game.at("GameCanvas", "heroes", 0), "health", 100);
        openTab(2);
        Game.press(Game.DOWN); // item 2 (type 1, +1000 HP)
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("\u4f7f\u7528\u6210\u529f", Game.get("GameMenu", "hintText"));
        assertEquals(150, hero("health")); // +1000, up to the most
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT); // the weapons tab: weapon 11 (type 21), then 21 (type 22)
        // Down moves from weapon 11 to weapon 21, which belongs to hero 1, who is not in the
        // party.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // The expected hint text of the refusal.
        assertEquals("\u65e0\u6b64\u4eba!\u88c5\u5907\u5931\u8d25", Game.get("GameMenu", "hintText"));
        Game.press(Game.FIRE);
        close();
    }

    @Test
    public void d_volumeUpFromNothingTurnsMusicOnAndDownToNothingOff() throws Exception {
        openTab(5);
        // Two downs and a fire open system page 3; from no volume one right turns music on, and
        // five lefts bring it back down to nothing and off.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(3, Game.num("GameMenu", "systemPage"));
        Game.press(Game.RIGHT);
        assertEquals(Boolean.TRUE, Game.get("MusicManager", "musicEnabled"));
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        Game.press(Game.LEFT);
        assertEquals(Boolean.FALSE, Game.get("MusicManager", "musicEnabled"));
        Game.press(Game.RSK);
        close();
    }

    /** Save to slot 0, change money, place and a material stack, load, and find them as saved. */
    @Test
    public void e_loadBringsBackWhatWasSaved() throws Exception {
        // Two of unit 152 make up the material stack that dropItems[7] is checked against after
        // the load.
        Game.call("Hero", "addItem", ((short[][]) Game.get("GameLoader", "unitTable"))[152]);
        Game.call("Hero", "addItem", ((short[][]) Game.get("GameLoader", "unitTable"))[152]);
        Game.set("Hero", "money", 777);
        openTab(5);
        Game.press(Game.FIRE); // save slots
        Game.press(Game.FIRE); // slot 0, empty: written at once
        assertEquals("\u4fdd\u5b58\u6210\u529f", Game.get("GameMenu", "hintText"));
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE); // slot 0 is used now: asks first
        assertEquals(7, Game.num("GameMenu", "systemPage"));
        // Two back presses leave the overwrite question without writing, so slot 0 keeps what was
        // saved first.
        Game.press(Game.RSK);
        Game.press(Game.RSK);
        Object leader = Game.at("GameCanvas", "players", 0);
        int x = Game.of(leader, "x");
        // Money, the leader's x and the stack count are all changed after saving, so each assert
        // below passes only if the load restores that value.
        Game.set("Hero", "money", 5);
        Game.put(leader, "x", x + 40);
        Game.put(Game.at("GameCanvas", "dropItems", 7), "count", 0);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE); // load slots
        Game.press(Game.FIRE); // load slot 0
        Game.until("GameCanvas", "state", 4, 10000);
        Game.until("GameCanvas", "worldState", 0, 10000);
        assertEquals(777, Game.num("Hero", "money"));
        leader = Game.at("GameCanvas", "players", 0);
        assertEquals(x, Game.of(leader, "x"));
        assertEquals(2, Game.of(Game.at("GameCanvas", "dropItems", 7), "count"));
    }

    /** Back to the title, then Continue in a start whose story has not begun (as after a restart). */
    @Test
    public void f_continueLoadsTheSlotWithItsParty() throws Exception {
        openTab(5);
        // Four downs and two fires in the system tab return to the title; the waits cover the
        // screen transition.
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 3, 10000);
        Game.until("Transition", "state", 0, 5000);
        // demoProgress 0 and money 5 mimic a start in which the story has not begun, so 5 and 777
        // after Continue must come from the save.
        Game.set("Cartoon", "demoProgress", 0);
        Game.set("Hero", "money", 5);
        Game.toItem(1);
        Game.press(Game.FIRE);
        assertEquals(2, Game.num("GameCanvas", "mainMenuState"));
        // Slot 1 was never saved, so firing on it leaves the title up (state 3); up goes back to
        // slot 0, which loads.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE); // slot 1 is empty
        assertEquals(3, Game.num("GameCanvas", "state"));
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        Game.until("GameCanvas", "state", 4, 10000);
        Game.until("GameCanvas", "worldState", 0, 10000);
        assertEquals(777, Game.num("Hero", "money"));
        assertEquals(5, Game.num("Cartoon", "demoProgress"));
        assertEquals(1, Game.of(Game.at("GameCanvas", "heroes", 0), "active"));
        assertTrue(Game.num("GameLoader", "totalTime") > 0);
    }
}
