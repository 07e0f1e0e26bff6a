/*
 * Chooses title item 2 and polls GameMIDlet.instance up to 40 times, 50 ms apart, expecting it to
 * become null as the MIDlet quits.
 */
package game;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OperatorPageTest {
    @Test
    public void operatorPageItemRequestsThePageAndQuits() throws Exception {
        Game.toTitle();
        Game.toItem(2);
        Game.press(Game.FIRE);
        for (int i = 0; i < 40 && Game.get("rpg_0_1.GameMIDlet", "instance") != null; i++) {
            Game.sleep(50);
        }
        assertNull(Game.get("rpg_0_1.GameMIDlet", "instance"));
    }
}
