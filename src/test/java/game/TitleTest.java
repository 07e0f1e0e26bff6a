package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class TitleTest {
    @BeforeClass
    public static void boot() throws Exception {
        Game.toTitle();
    }

    @Test
    public void bootsThroughTheSoundPromptToTheTitle() throws Exception {
        assertEquals(3, Game.num("GameCanvas", "state"));
        assertEquals(0, Game.num("GameCanvas", "mainMenuState"));
    }
}
