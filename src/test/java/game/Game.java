package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet once per JVM in MicroEmulator's headless mode, presses its keys and reads the
 * game's statics through the MIDlet's own class loader.
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    static DisplayAccess display;
    static ClassLoader loader;

    private Game() {
    }

    public static synchronized void boot() throws Exception {
        if (display != null) {
            return;
        }
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "rpg_0_1.GameMIDlet"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Boots and answers the sound prompt with sound off, then waits for the title menu. */
    public static void toTitle() throws Exception {
        boot();
        until("GameCanvas", "state", 1, 15000);
        for (int i = 0; i < 20 && num("GameCanvas", "state") == 1; i++) {
            press(RSK);
        }
        until("GameCanvas", "state", 3, 15000);
        sleep(300);
    }

    /** From the title: a new game, the intro skipped and the opening played out, then through scene 5's portal by keys to scene 6 (arriving at 252,102). */
    public static void toField() throws Exception {
        toField(0);
    }

    /** toField, with the intro skipped only once it has turned to page introPage. */
    public static void toField(int introPage) throws Exception {
        toOpening(introPage);
        walk(LEFT, "x", 112);
        display.keyPressed(DOWN);
        until("TileMap", "sceneId", 6, 5000);
        display.keyReleased(DOWN);
        until("GameCanvas", "state", 4, 15000);
        until("GameCanvas", "worldState", 0, 10000);
        sleep(300);
    }

    /**
     * From the title: a new game, the intro skipped once it has turned to page introPage (past page 0,
     * at that page's second caption); the story's demos 45 and 7 then hand the party back in scene 5,
     * world state 0.
     */
    public static void toOpening(int introPage) throws Exception {
        toItem(0);
        press(FIRE);
        until("GameCanvas", "state", 10, 20000);
        until("IntroScene", "sceneState", introPage, 60000);
        if (introPage > 0) {
            until("IntroScene", "lineIndex", 1, 20000);
        }
        while (num("GameCanvas", "state") == 10) {
            press(RSK);
        }
        until("Cartoon", "demoProgress", 5, 30000);
        until("TileMap", "sceneId", 5, 10000);
        until("GameCanvas", "state", 4, 15000);
        until("GameCanvas", "worldState", 0, 10000);
    }

    /** In a fight: waits for the command bar, attacks, then turns auto-attack on ('0'). */
    public static void autoAttack() throws Exception {
        until("GameCanvas", "fightState", 0, 20000);
        toItem(0);
        press(FIRE);
        press(FIRE);
        press('0');
    }

    /** Holds the key until the walking leader's x or y reaches the value. */
    public static void walk(int key, String axis, int to) throws Exception {
        Object hero = at("GameCanvas", "players", 0);
        int sign = Integer.signum(to - of(hero, axis));
        display.keyPressed(key);
        for (int i = 0; i < 1000 && (to - of(hero, axis)) * sign > 0; i++) {
            sleep(10);
        }
        display.keyReleased(key);
        sleep(80);
    }

    /** Presses a key for a couple of frames, then releases it. */
    public static void press(int code) {
        display.keyPressed(code);
        sleep(120);
        display.keyReleased(code);
        sleep(80);
    }

    public static void hold(int code, long ms) {
        display.keyPressed(code);
        sleep(ms);
        display.keyReleased(code);
        sleep(80);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(String cls, String name) throws Exception {
        Field f = loader.loadClass(cls.indexOf('.') < 0 ? "unnamed." + cls : cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A field of an object, declared in its class or a superclass. */
    public static Field field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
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

    /** An int (or boolean, as 1 or 0) field of an object. */
    public static int of(Object o, String name) throws Exception {
        Object v = field(o, name).get(o);
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    public static void put(Object o, String name, int value) throws Exception {
        field(o, name).setInt(o, value);
    }

    /** Entry i of a static array. */
    public static Object at(String cls, String array, int i) throws Exception {
        return java.lang.reflect.Array.get(get(cls, array), i);
    }

    public static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    public static int num(String cls, String name) throws Exception {
        return ((Number) get(cls, name)).intValue();
    }

    public static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    public static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : loader.loadClass("unnamed." + cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : screen(), args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** Moves the title menu's cursor (GameLoader.state) to the item with the arrows. */
    public static void toItem(int item) throws Exception {
        for (int i = 0; num("GameLoader", "state") != item; i++) {
            if (i == 14) {
                throw new AssertionError("title cursor stays at " + num("GameLoader", "state"));
            }
            press(RIGHT);
        }
    }

    public static Object screen() {
        return display.getCurrent();
    }

    /** Waits until the static int field holds the value; fails with what it holds at the end. */
    public static void until(String cls, String name, int value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (num(cls, name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(cls + "." + name + " is " + num(cls, name) + ", not " + value);
            }
            sleep(50);
        }
    }
}
