/*
 * Runs the in-game menu and the shop: it takes key codes, keeps all menu state in static fields,
 * and draws each screen on a MIDP Graphics. Menu keys enter through handleKey, which switches on
 * mode and passes the key to a per-tab handler. drawGameMenu uses the same mode to pick the draw
 * routine. handleShopKey and drawShop do the same for the shop, switching on shopPage. Every list
 * screen shares listIndex and listCount, which one of four loaders refills, so a loader must run
 * before its list is drawn or read by a key. Equipping moves item rows between Hero.rows and
 * Hero.equipped and adjusts BattleHero stats through applyEquipBonus; the class also draws the
 * minimap and steps the goods screens on a timer in tickGameMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no instance state: every field and method shown is static, so the whole program shares one
 * menu and one shop state. Cursors and page numbers persist between openings unless a handler
 * resets them.
 */
public final class GameMenu implements GameConstants {
    /**
     * Selects which tab handler and draw routine run. 0 means the tab bar itself has focus;
     * handleKey sets 1, 2, 3, 4 or 6 from menuIndex 0, 1, 2, 4 or 5. For menuIndex 3 it returns
     * without changing mode.
     */
    private static int mode;
    /**
     * Page inside the equipment tab. 0 is the slot panel, 1 the action popup over it, 2 the item
     * list for the slot, 3 the confirm popup over that list, and 4 the result hint.
     */
    private static int equipPage;
    /**
     * Page inside the goods tab. 0 is the list, 1 the action popup, 2 the choice of target party
     * member, and 3 the result hint.
     */
    private static int goodsPage;
    /**
     * Page inside the system tab. 0 is the five-button list, 1 save slots, 2 load slots, 3 volume,
     * 4 help text, 5 the confirm screen before returning to the main menu, 6 the result hint, and
     * 7 the overwrite question for a used save slot.
     */
    private static int systemPage;
    /**
     * Page inside the shop. 0 chooses between the two shop tabs, 1 is the stock list, 2 the
     * inventory list, 3 the quantity and price screen, and 4 the result hint. The stock side
     * charges money through Hero.spendMoney; the inventory side pays it through Hero.addMoney.
     */
    private static int shopPage;
    /**
     * Selected tab in the 0..5 range. drawGameMenu uses it to pick a column of tab strip 8081 and
     * a row of title strip 8082, and in mode 0 to choose which tab to preview.
     */
    private static int menuIndex;
    /**
     * Party member shown on the role and equipment tabs, kept within 0..GameCanvas.teamSize-1 by
     * the cycle helpers. It indexes GameCanvas.players, GameCanvas.heroSlots and Hero.equipped,
     * and picks the portrait row.
     */
    private static int roleIndex;
    /**
     * Equipment slot 0..5 highlighted on the equipment panel. It indexes Hero.equipped[roleIndex]
     * and equipSlotTypes, so slot 0 holds type 21 weapons (offset per member) and slots 1..5 hold
     * types 11..15.
     */
    private static int equipRow;
    /**
     * Choice in the equipment action popup. Key handling only lets it reach 1 when the slot is
     * occupied; 0 opens the item list, 1 takes the equipped item off.
     */
    private static int equipAction;
    /**
     * Position of the selection within listCount on the equipment item list. It indexes listIndex,
     * so it must be reset whenever the list is reloaded.
     */
    private static int equipCursor;
    /**
     * Visible row (0..visibleRows-1) of the equipment item selection. equipTop is always
     * recomputed as equipCursor minus this value.
     */
    private static int equipCursorRow;
    /**
     * Answer in the equipment confirm popup: 0 equips the selected row, 1 removes it from the
     * inventory. The hint page also reads it to decide whether to return to the slot panel (0) or
     * the item list (1).
     */
    private static int confirmChoice;
    private static int itemIndex;
    private static int itemRow;
    /**
     * Goods tab category 0..6. Category 0 lists Hero.entries through loadGoodsList, 1 lists weapon
     * types 21..23, and 2..6 list types 11..15 from equipSlotTypes. category - 1 is also passed as
     * the equipment slot, so category 0 becomes slot -1, which drawItemCompare treats as an
     * entries row.
     */
    private static int category;
    /**
     * Goods popup choice: 0 moves on to choosing a party member, 1 discards the item.
     */
    private static int actionIndex;
    /**
     * Party member chosen on goods page 2. For weapon types it is held at 0, because the weapon
     * type alone decides who gets it.
     */
    private static int targetHero;
    /**
     * Index of the selected material among Hero.materialCount entries of Hero.slots.
     */
    private static int materialCursor;
    /**
     * Visible row 0..2 of the material cursor. drawMaterials takes materialCursor minus this as
     * the first row it shows.
     */
    private static int materialRow;
    /**
     * Button 0..4 on the system page. It also selects which label row is repeated as the header of
     * the save and load pages.
     */
    private static int systemIndex;
    /**
     * Save slot 0..3. GameLoader.timeData holds two ints per slot at saveSlot*2 (a used flag equal
     * to 1) and saveSlot*2+1 (seconds of play).
     */
    private static int saveSlot;
    private static int loadSlot;
    /**
     * Overwrite answer on system page 7: 0 writes over the used slot, 1 goes back to slot choice.
     */
    private static int overwriteChoice;
    /**
     * Shop tab: 0 lists stock from stockIds, 1 lists the player's own goods for sale. Many
     * branches in drawGoodsList and handleShopKey also read it outside the shop.
     */
    private static int shopTab;
    /**
     * Category on the shop lists. On the stock list it stays below categoryCount (6 in shopMode 1,
     * otherwise 1); on the inventory list it runs 0..6 like the goods tab category.
     */
    private static int shopCategory;
    private static int shopCursor;
    private static int shopRow;
    /**
     * Zero-based quantity: the shop acts on quantity + 1 items, so every buy and sell loop runs i
     * from 0 up to and including quantity.
     */
    private static int quantity;
    private static int itemTop;
    private static int equipTop;
    private static int shopTop;
    /**
     * Kind of stock on offer. 0 lists stockIds row 0, 1 lists rows 1..6 picked by shopCategory,
     * and 2 lists row 7 and buys through Hero.addItem instead of Hero.addEntry.
     */
    private static int shopMode = 0;
    /**
     * Written only by drawShop on the quantity page and read by handleShopKey when a trade is
     * confirmed. The quantity page must therefore have been drawn after the last quantity change
     * for the amount charged or paid to match the one shown.
     */
    private static int price = 0;
    /**
     * Number of list rows on screen. Each row is 23 pixels tall starting near y 85, and every list
     * cursor keeps its visible row below this value.
     */
    private static int visibleRows = 3;
    /**
     * Message shown by drawHint. Failure texts share a common ending that drawHint and system page
     * 6 test with endsWith, so a new failure message must keep that ending to be shown in red and
     * routed back.
     */
    private static String hintText;
    /**
     * Shared list used by every list screen. Its entries are row indices into Hero.rows,
     * Hero.entries or GameLoader.unitTable, depending on which loader filled it last, and -1
     * marks an empty entry. Capacity is 160 entries. listCount counts every match, even ones that
     * no longer fit.
     */
    private static int[] listIndex = new int[160];
    /**
     * Total matches found by the last loader, including any beyond the 160 entries listIndex can
     * hold. Cursors are clamped against it.
     */
    private static int listCount;
    /**
     * Counts calls to tickGameMenu; each time it passes 30 it resets and demoStep advances.
     */
    public static int tickCount;
    /**
     * Step 1..6 of the timed sequence in tickGameMenu; step 6 sets it back to 0 so the sequence
     * repeats.
     */
    public static int demoStep;
    /**
     * Each row is a list of unit ids. fillListFromTable matches them against column 0 of
     * GameLoader.unitTable, so after loading, listIndex holds unitTable row numbers in the order
     * of the ids in the row.
     */
    public static short[][] stockIds;
    /**
     * Indexed by item id from column 0 of a row or entry. The same array is also indexed by the
     * last unitTable column and by column 3 of Hero.entries to get the text drawn under a selected
     * entry.
     */
    public static String[] itemNames;
    public static String[] skillNames;
    public static String[] skillDescs;
    /**
     * Indexed by the kind field of GameCanvas.dropItems in drawMaterials.
     */
    public static String[] materialNames;
    /**
     * Taken from the size of image 8080 on every drawGameMenu and drawShop call. Until one of
     * those has run, both are 0, so clips set from them are empty.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Maps slot index to item type. Its length (6) also marks the first extra column in
     * Hero.equipped rows and in Hero.rows; columns from there on travel with an item when it is
     * equipped or taken off.
     */
    private static int[] equipSlotTypes;
    /**
     * Horizontal offset of a long equipped item name on the equipment panel; 0 draws it at its
     * normal x, and negative values shift it left.
     */
    private static int nameScrollOffset;
    /**
     * Frames waited before a long name starts scrolling. It counts up to 10 and is reset only by
     * key handlers, so only the first pass after a key press pauses.
     */
    private static int nameScrollPause;
    /**
     * Frames that animTimer counts past before it resets to 0.
     */
    private static int animDelay;
    private static int animTimer;
    /**
     * Frame position within an animSequences row. Handlers reset it to 0 on most cursor moves so a
     * newly selected icon starts from its first frame.
     */
    private static int animFrame;
    /**
     * Seven sequences, one per icon row of strip 8095. Each entry is a frame column, multiplied by
     * the strip width to get the source x. Row 5 has two frames; the others have three.
     */
    private static int[][] animSequences;
    /**
     * Minimap size in pixels, set by initMinimap as 3 per tile plus 2.
     */
    private static int minimapWidth;
    private static int minimapHeight;
    /**
     * drawMinimap draws nothing while this is false.
     */
    public static boolean minimapVisible;
    /**
     * drawSystemMenu draws the first 8 of these lines, 21 pixels apart.
     */
    public static String[] helpLines;
    public static String[] creditLines;
    /**
     * Advanced once per call of drawGameMenu, drawShop and drawMinimap, and read through
     * framePhase for blinking and sprite animation.
     */
    public static int frameCounter;

    /**
     * The value is used unchecked as a tab column and title row, so callers should pass 0..5.
     */
    public static final void setMenuIndex(int index) {
        menuIndex = index;
    }

    /**
     * handleShopKey, resetShop and drawGoodsList read this, so it should be set before resetShop
     * builds the stock list.
     */
    public static final void setShopMode(int newShopMode) {
        shopMode = newShopMode;
    }

    private static void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Single entry point for menu keys. In mode 0 it moves and opens tabs; in any other mode it
     * hands the key to the tab's own handler, which sets mode back to 0 when leaving.
     */
    public static final void handleKey(int key) {
        switch (mode) {
            case 0:
                switch (key) {
                    // Key codes 2, 16, 4096 and 32768 open the highlighted tab. The equipment tab
                    // also zeroes the name scroll state so a long name starts from its normal
                    // place, and the system tab starts on its button list.
                    case 2:
                    case 16:
                    case 4096:
                    case 32768:
                        switch (menuIndex) {
                            case 0:
                                setMode(1);
                                return;
                            case 1:
                                setMode(2);
                                nameScrollPause = 0;
                                nameScrollOffset = 0;
                                return;
                            case 2:
                                setMode(3);
                                return;
                            // Tab 3 opens nothing: mode stays 0, so the tab bar keeps focus while
                            // the quest text is previewed.
                            case 3:
                                return;
                            case 4:
                                setMode(4);
                                return;
                            case 5:
                                setMode(6);
                                systemPage = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    // Moving onto tab 2 reloads the goods list with excluded type -1, which keeps
                    // every entry whose id is not -1. The goods preview drawn in mode 0 then reads
                    // a list that matches Hero.entries.
                    case 4:
                    case 65536:
                        menuIndex = GameLoader.cycleDown(0, 5, menuIndex);
                        if (menuIndex == 2) {
                            loadGoodsList(-1);
                            return;
                        }
                        return;
                    case 8:
                    case 131072:
                        menuIndex = GameLoader.cycleUp(0, 5, menuIndex);
                        if (menuIndex == 2) {
                            loadGoodsList(-1);
                            return;
                        }
                        return;
                    // Key code 8192 leaves the menu: the tab is reset to 0 for the next opening,
                    // and worldState 0 is handed to GameCanvas.
                    case 8192:
                        menuIndex = 0;
                        GameCanvas.worldState = 0;
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                onRoleKey(key);
                return;
            case 2:
                onEquipKey(key);
                return;
            case 3:
                onGoodsKey(key);
                return;
            case 4:
                onMaterialKey(key);
                return;
            case 5:
                onQuestKey(key);
                return;
            case 6:
                onSystemKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the whole menu frame: background, tab bar, title, then the body chosen by mode, or by
     * menuIndex when mode is 0. Any exception is printed and the rest of the frame is skipped.
     */
    public static final void drawGameMenu(Graphics graphics) {
        frameCounter++;
        Image background = ImageLoader.getImage(8080);
        screenWidth = background.getWidth();
        screenHeight = background.getHeight();
        // Centres the background inside 240x320. For a 200x260 image the translation is (20, 30);
        // later coordinates are relative to that corner.
        graphics.translate((240 - screenWidth) / 2, (320 - screenHeight) / 2);
        try {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(ImageLoader.getImage(8080), 0, 0, 20);
            graphics.drawImage(ImageLoader.getImage(8118), 5, 5, 20);
            Image tabs = ImageLoader.getImage(8081);
            // Strip 8081 holds six tab cells side by side in two halves. The lower half is drawn
            // for every tab at x = 33 + 23*i, then the upper half is laid over the selected one.
            for (int i = 0; i < 6; i++) {
                GameLoader.drawClipImage(graphics, i * tabs.getWidth() / 6, tabs.getHeight() / 2, tabs.getWidth() / 6,
                        tabs.getHeight() / 2, 33 + i * 23, 5, tabs);
            }
            // With the tab bar focused, the selected cell blinks: framePhase(10) <= 5 draws it on
            // six of every ten frames. Inside a tab it stays drawn.
            if (mode != 0 || framePhase(10) <= 5) {
                GameLoader.drawClipImage(graphics, menuIndex * tabs.getWidth() / 6, 0, tabs.getWidth() / 6,
                        tabs.getHeight() / 2, 33 + menuIndex * 23, 5, tabs);
            }
            // Title strip 8082 has six rows, one per menuIndex, drawn at (5, 10).
            Image titles = ImageLoader.getImage(8082);
            GameLoader.drawClipImage(graphics, 0, menuIndex * titles.getHeight() / 6, titles.getWidth(),
                    titles.getHeight() / 6, 5, 10, titles);
            graphics.setClip(0, 0, 240, 320);
            // Mode 0 previews the highlighted tab by calling the routine that tab uses once
            // entered. Those routines test mode to leave out cursors and animation in the preview.
            switch (mode) {
                case 0:
                    switch (menuIndex) {
                        case 0:
                            drawRoleState(graphics);
                            return;
                        case 1:
                            drawEquipMenu(graphics);
                            return;
                        case 2:
                            drawGoods(graphics);
                            return;
                        case 3:
                            drawQuest(graphics);
                            return;
                        case 4:
                            drawMaterials(graphics);
                            return;
                        case 5:
                            drawSystemMenu(graphics);
                            break;
                        default:
                            break;
                    }
                    return;
                case 1:
                    drawRoleState(graphics);
                    return;
                case 2:
                    drawEquipMenu(graphics);
                    return;
                case 3:
                    drawGoods(graphics);
                    return;
                case 4:
                    drawMaterials(graphics);
                    return;
                case 5:
                    drawQuest(graphics);
                    return;
                case 6:
                    drawSystemMenu(graphics);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            System.err.println(" GameMenu class drawGameMenu error ==> " + e);
        }
    }

    /**
     * Role tab keys. Key codes 1, 8192 and 16384 return to the tab bar and reset roleIndex, so the
     * preview and the next visit show member 0.
     */
    private static void onRoleKey(int key) {
        switch (key) {
            case 1:
            case 8192:
            case 16384:
                roleIndex = 0;
                setMode(0);
                break;
            case 4:
            case 65536:
                // Key codes 4 and 65536 step roleIndex through GameLoader.cycleDown within
                // 0..teamSize-1; 8 and 131072 use cycleUp.
                roleIndex = GameLoader.cycleDown(0, GameCanvas.teamSize - 1, roleIndex);
                return;
            case 8:
            case 131072:
                roleIndex = GameLoader.cycleUp(0, GameCanvas.teamSize - 1, roleIndex);
                return;
            default:
                break;
        }
    }

    /**
     * Draws the role page for party member roleIndex: portrait, sprite, HP/MP/rage, stats and
     * experience bar. players and heroSlots are indexed by roleIndex; heroSlots gives the
     * index into heroes for the stats.
     */
    private static void drawRoleState(Graphics graphics) {
        // Portrait strip 8083 has three rows; roleIndex picks one, drawn at (20, 32).
        Image portraits = ImageLoader.getImage(8083);
        try {
            GameLoader.drawClipImage(graphics, 0, portraits.getHeight() / 3 * roleIndex, portraits.getWidth(),
                    portraits.getHeight() / 3, 20, 32, portraits);
            // Copies the leader's facing so the shown member faces the same way as players[0]
            // before its frames are painted.
            GameCanvas.players[roleIndex].direction = GameCanvas.players[0].direction;
            GameCanvas.players[roleIndex].paintFrames(graphics, 40, 100, -1);
            // Animation and arrows appear only once the tab is entered. The sprite advances when
            // framePhase(2) is 1, which is every second draw.
            if (mode != 0) {
                if (framePhase(2) == 1) {
                    GameCanvas.players[roleIndex].advanceFrame();
                }
                // Arrows appear only with more than one member and blink on six of ten frames.
                // Image 8084 is drawn at x 60, and a second copy goes through
                // GameLoader.drawRegion with argument 2 at x 13.
                if (framePhase(10) <= 5 && GameCanvas.teamSize > 1) {
                    graphics.setClip(0, 0, 240, 320);
                    Image arrow = ImageLoader.getImage(8084);
                    graphics.drawImage(arrow, 60, 70, 20);
                    GameLoader.drawRegion(graphics, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2, 13, 70, 20);
                }
            }
            // Stats come from GameCanvas.heroes at the index heroSlots gives for this member, not
            // from heroes[roleIndex].
            int heroId = GameCanvas.heroSlots[roleIndex];
            // Three gauge rows 11 pixels apart: row 0 health, row 1 mana, row 2 stamina. Each has
            // a label from strip 8086 and an icon from strip 8096, both cut into thirds.
            for (int row = 0; row < 3; row++) {
                Image labels = ImageLoader.getImage(8086);
                GameLoader.drawClipImage(graphics, 0, row * labels.getHeight() / 3, labels.getWidth(),
                        labels.getHeight() / 3, 25, 120 + row * 11, labels);
                Image icons = ImageLoader.getImage(8096);
                GameLoader.drawClipImage(graphics, 0, row * icons.getHeight() / 3, icons.getWidth(),
                        icons.getHeight() / 3, 13, 118 + row * 11, icons);
                int current = 0;
                int max = 0;
                switch (row) {
                    case 0:
                        current = GameCanvas.heroes[heroId].health;
                        max = GameCanvas.heroes[heroId].maxHealth;
                        break;
                    case 1:
                        current = GameCanvas.heroes[heroId].mana;
                        max = GameCanvas.heroes[heroId].maxMana;
                        break;
                    case 2:
                        current = GameCanvas.heroes[heroId].stamina;
                        max = GameCanvas.heroes[heroId].maxStamina;
                        break;
                    default:
                        break;
                }
                Image digits = ImageLoader.getImage(8097);
                // Right-aligns the current value to x 50. With a 60-pixel digit strip each digit
                // is 6 wide, so 125 starts at 50 - 3*6 = 32. The maximum is drawn from x 56, after
                // the separator at 50.
                drawNumber(graphics, current,
                        50 - new StringBuffer(String.valueOf(current)).toString().length() * digits.getWidth() / 10,
                        121 + row * 11, digits.getWidth() / 10, digits.getHeight(), digits);
                drawNumber(graphics, max, 56, 121 + row * 11, digits.getWidth() / 10, digits.getHeight(), digits);
            }
            // Separators 8098 are drawn under a full-page clip, after the gauge loop.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            for (int row = 0; row < 3; row++) {
                graphics.drawImage(ImageLoader.getImage(8098), 50, 121 + row * 11, 20);
            }
            Image statsPanel = ImageLoader.getImage(8085);
            graphics.drawImage(statsPanel, screenWidth - statsPanel.getWidth() - 10, 30, 20);
            Image expBar = ImageLoader.getImage(8087);
            graphics.drawImage(expBar, screenWidth >> 1, screenHeight - expBar.getHeight() - 10, 17);
            int maxExp = GameCanvas.heroes[heroId].nextLevelExp;
            // Clips the experience bar to expCounter*100/maxExp pixels from x 54. For 30 of 120
            // the clip is 25 wide, so only a quarter of the 100-pixel fill shows. A nextLevelExp
            // of 0 throws here, and the catch below ends the page.
            graphics.setClip(54, 0, GameCanvas.heroes[heroId].expCounter * 100 / maxExp, screenHeight);
            // Two overlapping rectangles in different colours make up the bar fill; the clip above
            // trims both to the same length.
            graphics.setColor(1654360);
            graphics.fillRect(55, screenHeight - expBar.getHeight() - 3, 98, 9);
            graphics.setColor(4241607);
            graphics.fillRect(54, screenHeight - expBar.getHeight() - 2, 100, 7);
            Image digits = ImageLoader.getImage(8097);
            drawNumber(graphics, GameCanvas.heroes[heroId].level, 135, 38, digits.getWidth() / 10, digits.getHeight(),
                    digits);
            drawNumber(graphics, GameCanvas.heroes[heroId].attackPower, 130, 58, digits.getWidth() / 10, digits.getHeight(),
                    digits);
            drawNumber(graphics, GameCanvas.heroes[heroId].defense, 130, 72, digits.getWidth() / 10,
                    digits.getHeight(), digits);
            drawNumber(graphics, GameCanvas.heroes[heroId].dodge, 130, 87, digits.getWidth() / 10, digits.getHeight(),
                    digits);
            drawNumber(graphics, GameCanvas.heroes[heroId].gaugeSpeed, 130, 102, digits.getWidth() / 10, digits.getHeight(),
                    digits);
            drawNumber(graphics, GameCanvas.heroes[heroId].crit, 130, 117, digits.getWidth() / 10, digits.getHeight(),
                    digits);
            drawNumber(graphics, GameCanvas.heroes[heroId].hit, 130, 132, digits.getWidth() / 10, digits.getHeight(),
                    digits);
            // Experience is right-aligned to x 106 the same way as the gauges; separator 8098 sits
            // at 107 and nextLevelExp is drawn from 113.
            drawNumber(graphics, GameCanvas.heroes[heroId].expCounter,
                    106 - new StringBuffer(String.valueOf(GameCanvas.heroes[heroId].expCounter)).toString().length()
                            * digits.getWidth() / 10,
                    179, digits.getWidth() / 10, digits.getHeight(), digits);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(ImageLoader.getImage(8098), 107, 179, 20);
            drawNumber(graphics, maxExp, 113, 179, digits.getWidth() / 10, digits.getHeight(), digits);
        } catch (Exception e) {
            System.out.println(" drawRoleState er : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Equipment tab keys, split by equipPage. Each page either changes its own cursor, moves on to
     * the next page, or goes back one page.
     */
    private static void onEquipKey(int key) {
        switch (equipPage) {
            case 0:
                switch (key) {
                    case 1:
                    case 16384:
                        // On slot 0 these keys also return to the tab bar with member 0 shown.
                        // equipRow still goes through GameLoader.decrement afterwards, as on any
                        // other slot.
                        if (equipRow == 0) {
                            roleIndex = 0;
                            setMode(0);
                        }
                        equipRow = GameLoader.decrement(0, 5, equipRow);
                        // Resetting the animation frame and the name scroll makes the newly
                        // selected slot's icon and long name start from the beginning.
                        animFrame = 0;
                        nameScrollPause = 0;
                        nameScrollOffset = 0;
                        return;
                    case 2:
                    case 32768:
                        equipRow = GameLoader.increment(0, 5, equipRow);
                        animFrame = 0;
                        nameScrollPause = 0;
                        nameScrollOffset = 0;
                        return;
                    case 4:
                    case 65536:
                        roleIndex = GameLoader.cycleDown(0, GameCanvas.teamSize - 1, roleIndex);
                        return;
                    case 8:
                    case 131072:
                        roleIndex = GameLoader.cycleUp(0, GameCanvas.teamSize - 1, roleIndex);
                        return;
                    // Opens the action popup for the current slot, whether or not it holds an
                    // item; the popup itself offers only one choice for an empty slot.
                    case 16:
                    case 4096:
                        setEquipPage(1);
                        return;
                    // Leaving resets member, slot and animation so the next visit starts on member
                    // 0, slot 0.
                    case 8192:
                        roleIndex = 0;
                        equipRow = 0;
                        animFrame = 0;
                        setMode(0);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case 1:
                    case 16384:
                        equipAction = 0;
                        return;
                    case 2:
                    case 32768:
                        // The second choice exists only for an occupied slot, so for an empty slot
                        // equipAction always falls back to 0.
                        if (Hero.equipped[roleIndex][equipRow] != -1) {
                            equipAction = 1;
                            return;
                        }
                        equipAction = 0;
                        return;
                    // Choice 0 lists inventory items of the slot's type. Slot 0 adds roleIndex to
                    // type 21, so member 0 lists type 21, member 1 type 22 and member 2 type 23.
                    // Key code 131072 also confirms on this page.
                    case 16:
                    case 4096:
                    case 131072: {
                        if (equipAction == 0) {
                            if (equipRow == 0) {
                                loadItemList(roleIndex + equipSlotTypes[equipRow]);
                            } else {
                                loadItemList(equipSlotTypes[equipRow]);
                            }
                            setEquipPage(2);
                            return;
                        }
                        // Choice 1 takes the equipped item off. An empty slot skips straight to
                        // closing the popup.
                        short equipped;
                        if ((equipped = Hero.equipped[roleIndex][equipRow]) != -1) {
                            // The extras are the columns past the six slots. For a 10-column
                            // equipped row that is 4 values, copied out before the hero's row is
                            // cleared.
                            int extraLength = Hero.equipped[roleIndex].length - equipSlotTypes.length;
                            short[] extras = new short[extraLength];
                            System.arraycopy(Hero.equipped[roleIndex], equipSlotTypes.length, extras, 0, extraLength);
                            if (equipRow == 0) {
                                int freeRow;
                                // A weapon needs a free inventory row so its extras can be written
                                // there. The extras are then cleared on the hero, and its bonus
                                // comes off only once it has left.
                                if ((freeRow = Hero.findFreeRow()) != -1) {
                                    applyEquipBonus(equipSlotTypes[equipRow], -1, equipped, roleIndex);
                                    Hero.addEntry(equipped, GameLoader.unitTable[equipped][1],
                                            GameLoader.unitTable[equipped][2],
                                            GameLoader.unitTable[equipped][GameLoader.unitTable[equipped].length - 1],
                                            false, freeRow);
                                    for (int i = 0; i < extras.length; i++) {
                                        Hero.rows[freeRow][equipSlotTypes.length + i] = extras[i];
                                        Hero.equipped[roleIndex][equipSlotTypes.length + i] = -1;
                                    }
                                    Hero.equipped[roleIndex][equipRow] = -1;
                                } else {
                                    // With no free row the weapon stays equipped, its stats
                                    // unchanged; only a console message is printed.
                                    System.out.println("\u80cc\u5305\u6ee1");
                                }
                            } else {
                                // Other slots go back into the inventory through addEntry with row
                                // -1, carrying no extras; a full inventory leaves them equipped.
                                if (Hero.addEntry(equipped, GameLoader.unitTable[equipped][1],
                                        GameLoader.unitTable[equipped][2],
                                        GameLoader.unitTable[equipped][GameLoader.unitTable[equipped].length - 1],
                                        false, -1)) {
                                    applyEquipBonus(equipSlotTypes[equipRow], -1, equipped, roleIndex);
                                    Hero.equipped[roleIndex][equipRow] = -1;
                                }
                            }
                        }
                        // Whatever happened, the popup closes back to the slot panel with choice
                        // 0.
                        equipAction = 0;
                        setEquipPage(0);
                        return;
                    }
                    // Key codes 8192 and 65536 close the popup without changes.
                    case 8192:
                    case 65536:
                        equipAction = 0;
                        setEquipPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case 1:
                    case 16384:
                        // Moves the selection and its visible row back together through
                        // GameLoader.decrement, then derives equipTop so the window follows the
                        // selection.
                        equipCursor = GameLoader.decrement(0, listCount - 1, equipCursor);
                        equipCursorRow = GameLoader.decrement(0, visibleRows - 1, equipCursorRow);
                        equipTop = equipCursor - equipCursorRow;
                        return;
                    case 2:
                    case 32768:
                        // Moves down only when another entry exists. The visible row grows only
                        // while below both listCount - 1 and visibleRows - 1: with 5 entries,
                        // cursor 2 on row 2 becomes cursor 3 on row 2, so equipTop goes from 0 to
                        // 1.
                        if (equipCursor < listCount - 1) {
                            equipCursor++;
                            if (equipCursorRow < listCount - 1 && equipCursorRow < visibleRows - 1) {
                                equipCursorRow++;
                            }
                        }
                        equipTop = equipCursor - equipCursorRow;
                        return;
                    case 16:
                    case 4096:
                        // Confirm does nothing on an empty list, so listIndex[equipCursor] is
                        // never read when listCount is 0.
                        if (listCount != 0) {
                            confirmChoice = 0;
                            setEquipPage(3);
                            return;
                        }
                        return;
                    // Key code 8192 returns to the slot panel with the list position cleared.
                    case 8192:
                        equipCursorRow = 0;
                        equipCursor = 0;
                        equipTop = 0;
                        setEquipPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                switch (key) {
                    case 1:
                    case 16384:
                        confirmChoice = 0;
                        return;
                    case 2:
                    case 32768:
                        confirmChoice = 1;
                        return;
                    case 16:
                    case 4096:
                        // Choice 0 equips the selected row on this member and slot. Choice 1
                        // removes the row from the inventory through Hero.removeEntry, passing the
                        // row's type from column 1.
                        if (confirmChoice == 0) {
                            equipItem(roleIndex, equipRow, equipCursor);
                            hintText = "\u88c5\u5907\u6210\u529f";
                        } else {
                            Hero.removeEntry(listIndex[equipCursor], Hero.rows[listIndex[equipCursor]][1]);
                            hintText = "\u4e22\u5f03\u6210\u529f";
                        }
                        // The list is rebuilt because equipping or removing can clear or move
                        // rows; the cursor returns to the first entry so it never points past the
                        // new listCount.
                        if (equipRow == 0) {
                            loadItemList(roleIndex + equipSlotTypes[equipRow]);
                        } else {
                            loadItemList(equipSlotTypes[equipRow]);
                        }
                        equipCursorRow = 0;
                        equipCursor = 0;
                        equipTop = 0;
                        setEquipPage(4);
                        return;
                    case 8192:
                        confirmChoice = 0;
                        setEquipPage(2);
                        break;
                    default:
                        break;
                }
                return;
            // Listed keys close the hint, going back to the slot panel after equipping or to the
            // item list after a removal; key codes 1, 2, 4 and 8 are ignored here.
            case 4:
                switch (key) {
                    case 16:
                    case 4096:
                    case 8192:
                    case 16384:
                    case 32768:
                    case 65536:
                    case 131072:
                        if (confirmChoice == 0) {
                            setEquipPage(0);
                            return;
                        }
                        setEquipPage(2);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Moves one inventory row into a hero's equipment slot and puts the previously equipped id
     * back into the inventory. Inventory rows hold the item id in column 0, the type in column 1
     * and a stack count in column 15. Columns from equipSlotTypes.length onward are extra data
     * that travels with the item between Hero.rows and Hero.equipped.
     */
    private static void equipItem(int role, int slot, int listPos) {
        // Looks up the chosen inventory row through listIndex, so the list must still match
        // Hero.rows when this runs.
        short[] row = Hero.rows[listIndex[listPos]];
        short previous = Hero.equipped[role][slot];
        // Writing the new id first does not disturb the extras, which sit at columns 6 and beyond,
        // past every slot index.
        Hero.equipped[role][slot] = row[0];
        int extraLength = Hero.equipped[role].length - equipSlotTypes.length;
        short[] extras = new short[extraLength];
        // Extras are saved only when something was equipped; otherwise the array stays all zero
        // and is not written back.
        if (previous != -1) {
            System.arraycopy(Hero.equipped[role], equipSlotTypes.length, extras, 0, extraLength);
        }
        // The new item's extra columns are copied from its inventory row onto the hero's equipped
        // row.
        for (int i = equipSlotTypes.length; i < Hero.equipped[role].length; i++) {
            Hero.equipped[role][i] = row[i];
        }
        // Stats change once for the swap: applyEquipBonus adds the new item's columns and
        // subtracts the old one's, using the new item's type from column 1.
        applyEquipBonus(row[1], row[0], previous, role);
        // A stack of more than one (column 15) loses one item and keeps its row. Any item taken
        // off goes back through Hero.addEntry with row -1.
        if (row[15] > 1) {
            Hero.rows[listIndex[listPos]][15]--;
            if (previous != -1) {
                Hero.addEntry(previous, GameLoader.unitTable[previous][1], GameLoader.unitTable[previous][2],
                        GameLoader.unitTable[previous][GameLoader.unitTable[previous].length - 1], false, -1);
                for (int i = 0; i < extras.length; i++) {
                    Hero.rows[listIndex[listPos]][equipSlotTypes.length + i] = extras[i];
                }
                return;
            }
            return;
        }
        // A single item leaves its row. Any previous item is then added back into that same row
        // index, with its extras restored, so the swap keeps the list position.
        Hero.removeEntry(listIndex[listPos], row[1]);
        if (previous != -1) {
            Hero.addEntry(previous, GameLoader.unitTable[previous][1], GameLoader.unitTable[previous][2],
                    GameLoader.unitTable[previous][GameLoader.unitTable[previous].length - 1], false,
                    listIndex[listPos]);
            for (int i = 0; i < extras.length; i++) {
                Hero.rows[listIndex[listPos]][equipSlotTypes.length + i] = extras[i];
            }
            return;
        }
        // With nothing taken off, the freed row's extra columns are set to -1 and its list entry
        // is cleared.
        for (int i = 0; i < extras.length; i++) {
            Hero.rows[listIndex[listPos]][equipSlotTypes.length + i] = -1;
        }
        listIndex[listPos] = -1;
    }

    /**
     * Draws the equipment tab for equipPage. Pages 1 and 3 first draw the page beneath them, then
     * their popup on top.
     */
    private static void drawEquipMenu(Graphics graphics) {
        switch (equipPage) {
            case 0:
                drawEquipPanel(graphics);
                return;
            case 1: {
                drawEquipPanel(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Popup 8106 is drawn at (110, 40). Cursor 8107 moves 30 pixels per choice from y
                // 55.
                graphics.drawImage(ImageLoader.getImage(8106), 110, 40, 20);
                Image labels = ImageLoader.getImage(8108);
                // Label strip 8108 has ten rows, and the selected choice uses a different row from
                // the unselected one. Choice 0 draws rows 6 and 2; choice 1 draws rows 1 and 7.
                if (Hero.equipped[roleIndex][equipRow] != -1) {
                    graphics.drawImage(ImageLoader.getImage(8107), 117, 55 + 30 * equipAction, 20);
                    if (equipAction == 0) {
                        GameLoader.drawClipImage(graphics, 0, 6 * labels.getHeight() / 10, labels.getWidth(),
                                labels.getHeight() / 10, 122, 60, labels);
                        GameLoader.drawClipImage(graphics, 0, 2 * labels.getHeight() / 10, labels.getWidth(),
                                labels.getHeight() / 10, 122, 90, labels);
                        return;
                    }
                    GameLoader.drawClipImage(graphics, 0, 1 * labels.getHeight() / 10, labels.getWidth(),
                            labels.getHeight() / 10, 122, 60, labels);
                    GameLoader.drawClipImage(graphics, 0, 7 * labels.getHeight() / 10, labels.getWidth(),
                            labels.getHeight() / 10, 122, 90, labels);
                    return;
                }
                // An empty slot offers one choice: the cursor is fixed at y 65 with label row 5.
                graphics.drawImage(ImageLoader.getImage(8107), 117, 65, 20);
                GameLoader.drawClipImage(graphics, 0, 5 * labels.getHeight() / 10, labels.getWidth(),
                        labels.getHeight() / 10, 122, 70, labels);
                return;
            }
            case 2:
                drawEquipList(graphics);
                return;
            case 3: {
                drawEquipList(graphics);
                Image labels = ImageLoader.getImage(8108);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The confirm popup is centred with anchor 3. Choice 0 shows label rows 5 and 4,
                // choice 1 rows 0 and 9, both at x = (screenWidth - cursor width)/2 + 5.
                graphics.drawImage(ImageLoader.getImage(8106), screenWidth >> 1, screenHeight >> 1, 3);
                graphics.drawImage(ImageLoader.getImage(8107), screenWidth >> 1, 75 + 30 * confirmChoice, 17);
                if (confirmChoice == 0) {
                    GameLoader.drawClipImage(graphics, 0, 5 * labels.getHeight() / 10, labels.getWidth(),
                            labels.getHeight() / 10, (screenWidth - ImageLoader.getImage(8107).getWidth()) / 2 + 5, 80,
                            labels);
                    GameLoader.drawClipImage(graphics, 0, 4 * labels.getHeight() / 10, labels.getWidth(),
                            labels.getHeight() / 10, (screenWidth - ImageLoader.getImage(8107).getWidth()) / 2 + 5, 110,
                            labels);
                    return;
                }
                GameLoader.drawClipImage(graphics, 0, 0 * labels.getHeight() / 10, labels.getWidth(),
                        labels.getHeight() / 10, (screenWidth - ImageLoader.getImage(8107).getWidth()) / 2 + 5, 80,
                        labels);
                GameLoader.drawClipImage(graphics, 0, 9 * labels.getHeight() / 10, labels.getWidth(),
                        labels.getHeight() / 10, (screenWidth - ImageLoader.getImage(8107).getWidth()) / 2 + 5, 110,
                        labels);
                return;
            }
            case 4:
                drawHint(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the item list for the current slot: one slot box with the slot's icon, the title, a
     * scroll bar, and up to visibleRows entries from equipTop on.
     */
    private static void drawEquipList(Graphics graphics) {
        // Holding animFrame at 0 keeps the slot icon on the first frame of its sequence while the
        // list is shown.
        animFrame = 0;
        graphics.drawImage(ImageLoader.getImage(8091), screenWidth >> 1, 60, 17);
        Image slot = ImageLoader.getImage(8092);
        // A single slot box sits in the fourth position (x = 6 + 3*(width-1)). Icon and title rows
        // are equipRow + 1, because row 0 of those strips belongs to the goods category.
        graphics.drawImage(slot, 6 + 3 * (slot.getWidth() - 1), 30, 20);
        Image tabs = ImageLoader.getImage(8079);
        GameLoader.drawClipImage(graphics, 0, tabs.getHeight() / 2, tabs.getWidth(), tabs.getHeight() / 2, 136, 66,
                tabs);
        Image icons = ImageLoader.getImage(8095);
        GameLoader.drawClipImage(graphics, animSequences[equipRow + 1][animFrame] * icons.getWidth(),
                (equipRow + 1) * icons.getHeight() / 7, icons.getWidth(), icons.getHeight() / 7,
                6 + 3 * (ImageLoader.getImage(8092).getWidth() - 1), 30, icons);
        Image titles = ImageLoader.getImage(8103);
        GameLoader.drawClipImage(graphics, 0, titles.getHeight() / 7 * (equipRow + 1), titles.getWidth(),
                titles.getHeight() / 7, 60, 65, titles);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawScrollBar(graphics, equipCursor, listCount);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The cursor bar 8110 sits at 83 + 23*equipCursorRow, matching the row pitch used for the
        // names below.
        graphics.drawImage(ImageLoader.getImage(8110), 7, 83 + equipCursorRow * 23, 20);
        int shown = 0;
        // The loop runs to listCount but draws only while shown is below visibleRows. A -1 entry
        // gets placeholder text instead of a name, and the selected entry is drawn in white
        // (16777215).
        for (int i = equipTop; i < listCount; i++) {
            if (shown < visibleRows) {
                if (listIndex[i] != -1) {
                    short[] entry = Hero.rows[listIndex[i]];
                    drawTextShadow(graphics, itemNames[entry[0]], 25, shown * 23 + 85,
                            i == equipCursor ? 16777215 : 7709935, 20);
                    Image digits = ImageLoader.getImage(8097);
                    // The count comes from the last column of the inventory row and is drawn from
                    // x 138.
                    drawNumber(graphics, entry[entry.length - 1], 138, 90 + shown * 23, digits.getWidth() / 10,
                            digits.getHeight(), digits);
                    // Under the selected entry, a before/after comparison for this member and slot
                    // is drawn at (15, 155) using the row's type from column 1.
                    if (equipCursor == i) {
                        drawItemCompare(graphics, roleIndex, equipRow, Hero.rows[listIndex[i]][1], listIndex[i], 15,
                                155);
                    }
                } else {
                    drawTextShadow(graphics, "\u6ca1\u4e1c\u897f", 50, shown * 23 + 85,
                            i == equipCursor ? 16777215 : 7709935, 17);
                }
            }
            shown++;
        }
    }

    /**
     * Weapon-only variant of the comparison on a BattleHero. It shows attack, hit and crit now
     * and after swapping in itemId, using unitTable columns 5, 6 and 7.
     */
    public static final void drawItemStats(Graphics graphics, int role, int slot, int type, int itemId, int x,
            int y) {
        // Reads stats from GameCanvas.heroes[role] directly, and reads the currently equipped id
        // from Hero.equipped[role][slot].
        BattleHero hero = GameCanvas.heroes[role];
        int arrowWidth = ImageLoader.getImage(8111).getWidth() / 3;
        int tagWidth = ImageLoader.getImage(8112).getWidth();
        int[] attackPair = new int[2];
        int[] hitPair = new int[2];
        int[] critPair = new int[2];
        Image digits = ImageLoader.getImage(8097);
        // Types other than 21..23 draw nothing.
        switch (type) {
            case 21:
            case 22:
            case 23: {
                drawTag(graphics, "\u653b\u51fb", x, y, ImageLoader.getImage(8112));
                attackPair[0] = hero.attackPower;
                if (Hero.equipped[role][slot] != -1) {
                    // The after value replaces the old item's column 5 with the new one's: attack
                    // 50 with new 12 and old 8 gives 54. An empty slot just adds 12 to give 62.
                    attackPair[1] = hero.attackPower + GameLoader.unitTable[itemId][5]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][5];
                } else {
                    attackPair[1] = hero.attackPower + GameLoader.unitTable[itemId][5];
                }
                // The width of the before value sets where the arrow goes: x + tagWidth +
                // digits*digitWidth + 4. The after value follows one arrow width and 2 more pixels
                // later.
                int attackWidth = new StringBuffer(String.valueOf(attackPair[0])).toString().length()
                        * digits.getWidth() / 10;
                drawCompareArrow(graphics, attackPair, x + tagWidth + attackWidth + 4, y);
                drawNumber(graphics, attackPair[0], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawNumber(graphics, attackPair[1], x + arrowWidth + tagWidth + attackWidth + 6, y + 3,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                // Hit uses column 6 and sits 13 pixels below attack; crit uses column 7 and sits
                // 26 below. Both follow the same before/arrow/after layout.
                drawTag(graphics, "\u547d\u4e2d", x, y + 13, ImageLoader.getImage(8112));
                hitPair[0] = hero.hit;
                if (Hero.equipped[role][slot] != -1) {
                    hitPair[1] = hero.hit + GameLoader.unitTable[itemId][6]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][6];
                } else {
                    hitPair[1] = hero.hit + GameLoader.unitTable[itemId][6];
                }
                int hitWidth = new StringBuffer(String.valueOf(hitPair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, hitPair, x + tagWidth + hitWidth + 4, y + 13);
                drawNumber(graphics, hitPair[0], x + tagWidth + 2, y + 3 + 13, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawNumber(graphics, hitPair[1], x + arrowWidth + tagWidth + hitWidth + 6, y + 3 + 13,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                drawTag(graphics, "\u66b4\u51fb", x, y + 26, ImageLoader.getImage(8112));
                critPair[0] = hero.crit;
                if (Hero.equipped[role][slot] != -1) {
                    critPair[1] = hero.crit + GameLoader.unitTable[itemId][7]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][7];
                } else {
                    critPair[1] = hero.crit + GameLoader.unitTable[itemId][7];
                }
                int critWidth = new StringBuffer(String.valueOf(critPair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, critPair, x + tagWidth + critWidth + 4, y + 26);
                drawNumber(graphics, critPair[0], x + tagWidth + 2, y + 3 + 26, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawNumber(graphics, critPair[1], x + arrowWidth + tagWidth + critWidth + 6, y + 3 + 26,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws a before/after comparison for using or equipping an item on hero role. A slot of -1
     * means row indexes Hero.entries (the goods tab); any other value means Hero.rows and the
     * hero's equipment slot with that index. type selects the layout: 1-3 are restoratives, 10
     * cannot be used, 11-15 are armour and 21-23 are weapons.
     */
    private static void drawItemCompare(Graphics graphics, int role, int slot, int type, int row, int x, int y) {
        BattleHero actor = GameCanvas.heroes[role];
        short itemId;
        // A slot of -1 reads Hero.entries, any other value reads Hero.rows. The goods tab passes
        // category - 1, so category 0 arrives as -1.
        if (slot == -1) {
            itemId = Hero.entries[row][0];
        } else {
            itemId = Hero.rows[row][0];
        }
        int arrowWidth = ImageLoader.getImage(8111).getWidth() / 3;
        int tagWidth = ImageLoader.getImage(8112).getWidth();
        int[] hpPair = new int[2];
        int[] mpPair = new int[2];
        int[] ragePair = new int[2];
        int[] defensePair = new int[2];
        int[] attackPair = new int[2];
        int[] speedPair = new int[2];
        int[] hitPair = new int[2];
        int[] critPair = new int[2];
        int[] dodgePair = new int[2];
        Image digits = ImageLoader.getImage(8097);
        switch (type) {
            case 1: {
                drawTag(graphics, "\u56de\u8840", x, y, ImageLoader.getImage(8112));
                hpPair[0] = actor.health;
                // Restoratives preview on active heroes only: health 80 plus column 4 worth 50
                // with a maximum of 100 shows 100. An inactive hero shows 0 after.
                if (actor.active) {
                    hpPair[1] = actor.health + GameLoader.unitTable[itemId][4];
                    if (hpPair[1] >= actor.maxHealth) {
                        hpPair[1] = actor.maxHealth;
                    }
                } else {
                    hpPair[1] = 0;
                }
                int valueWidth = new StringBuffer(String.valueOf(hpPair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, hpPair, x + tagWidth + valueWidth + 4, y);
                drawNumber(graphics, hpPair[0], x + tagWidth + 2, y + 3, digits.getWidth() / 10, digits.getHeight(),
                        digits);
                drawNumber(graphics, hpPair[1], x + arrowWidth + tagWidth + valueWidth + 6, y + 3,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
            // Mana uses column 5 and stamina column 6, each capped at its maximum like health.
            case 2: {
                drawTag(graphics, "\u56de\u9b54", x, y, ImageLoader.getImage(8112));
                mpPair[0] = actor.mana;
                if (actor.active) {
                    mpPair[1] = actor.mana + GameLoader.unitTable[itemId][5];
                    if (mpPair[1] >= actor.maxMana) {
                        mpPair[1] = actor.maxMana;
                    }
                } else {
                    mpPair[1] = 0;
                }
                int valueWidth = new StringBuffer(String.valueOf(mpPair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, mpPair, x + tagWidth + valueWidth + 4, y);
                drawNumber(graphics, mpPair[0], x + tagWidth + 2, y + 3, digits.getWidth() / 10, digits.getHeight(),
                        digits);
                drawNumber(graphics, mpPair[1], x + arrowWidth + tagWidth + valueWidth + 6, y + 3,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
            case 3: {
                drawTag(graphics, "\u6012\u6c14", x, y, ImageLoader.getImage(8112));
                ragePair[0] = actor.stamina;
                if (actor.active) {
                    ragePair[1] = actor.stamina + GameLoader.unitTable[itemId][6];
                    if (ragePair[1] >= actor.maxStamina) {
                        ragePair[1] = actor.maxStamina;
                    }
                } else {
                    ragePair[1] = 0;
                }
                int valueWidth = new StringBuffer(String.valueOf(ragePair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, ragePair, x + tagWidth + valueWidth + 4, y);
                drawNumber(graphics, ragePair[0], x + tagWidth + 2, y + 3, digits.getWidth() / 10, digits.getHeight(),
                        digits);
                drawNumber(graphics, ragePair[1], x + arrowWidth + tagWidth + valueWidth + 6, y + 3,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
            case 10:
                // Type 10 gets a plain string at (x, y) in the current font and colour, with no
                // numbers.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawString("\u65e0\u6cd5\u4f7f\u7528", x, y, 20);
                break;
            // Armour compares eight stats from unitTable columns 5..12: defence, attack, speed,
            // hit, crit, dodge, maximum health and maximum mana.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                // up to three changed stats are listed, in this order of discovery
                int shown = -1;
                int[] first = new int[2];
                int[] second = new int[2];
                int[] third = new int[2];
                defensePair[0] = actor.defense;
                // With a slot occupied, a stat is listed when either item has a nonzero value in
                // it. So a new item with only defence 5 against an old one with attack 3 lists
                // defence on row 0 and attack on row 1, the attack falling by 3.
                if (Hero.equipped[role][slot] != -1) {
                    defensePair[1] = actor.defense + GameLoader.unitTable[itemId][5]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][5];
                    if (GameLoader.unitTable[itemId][5] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][5] != 0) {
                        shown++;
                        first = defensePair;
                        drawTag(graphics, "\u9632\u5fa1", x, y + 0, ImageLoader.getImage(8112));
                    }
                } else {
                    defensePair[1] = actor.defense + GameLoader.unitTable[itemId][5];
                    if (GameLoader.unitTable[itemId][5] != 0) {
                        shown++;
                        first = defensePair;
                        drawTag(graphics, "\u9632\u5fa1", x, y + 0, ImageLoader.getImage(8112));
                    }
                }
                attackPair[0] = actor.attackPower;
                if (Hero.equipped[role][slot] != -1) {
                    attackPair[1] = actor.attackPower + GameLoader.unitTable[itemId][6]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][6];
                    if (GameLoader.unitTable[itemId][6] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][6] != 0) {
                        // Each listed stat takes the next row: its tag goes to y + shown*13, and
                        // the first three pairs are kept for the values drawn after the loop. A
                        // fourth or later stat still gets its tag at y + 39 or lower, but no
                        // numbers.
                        if (++shown == 0) {
                            first = attackPair;
                        } else if (shown == 1) {
                            second = attackPair;
                        } else if (shown == 2) {
                            third = attackPair;
                        }
                        drawTag(graphics, "\u653b\u51fb", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    attackPair[1] = actor.attackPower + GameLoader.unitTable[itemId][6];
                    if (GameLoader.unitTable[itemId][6] != 0) {
                        if (++shown == 0) {
                            first = attackPair;
                        } else if (shown == 1) {
                            second = attackPair;
                        } else if (shown == 2) {
                            third = attackPair;
                        }
                        drawTag(graphics, "\u653b\u51fb", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                speedPair[0] = actor.gaugeSpeed;
                if (Hero.equipped[role][slot] != -1) {
                    speedPair[1] = actor.gaugeSpeed + GameLoader.unitTable[itemId][7]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][7];
                    if (GameLoader.unitTable[itemId][7] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][7] != 0) {
                        if (++shown == 0) {
                            first = speedPair;
                        } else if (shown == 1) {
                            second = speedPair;
                        } else if (shown == 2) {
                            third = speedPair;
                        }
                        drawTag(graphics, "\u901f\u5ea6", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    speedPair[1] = actor.gaugeSpeed + GameLoader.unitTable[itemId][7];
                    if (GameLoader.unitTable[itemId][7] != 0) {
                        if (++shown == 0) {
                            first = speedPair;
                        } else if (shown == 1) {
                            second = speedPair;
                        } else if (shown == 2) {
                            third = speedPair;
                        }
                        drawTag(graphics, "\u901f\u5ea6", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                hitPair[0] = actor.hit;
                if (Hero.equipped[role][slot] != -1) {
                    hitPair[1] = actor.hit + GameLoader.unitTable[itemId][8]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][8];
                    if (GameLoader.unitTable[itemId][8] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][8] != 0) {
                        if (++shown == 0) {
                            first = hitPair;
                        } else if (shown == 1) {
                            second = hitPair;
                        } else if (shown == 2) {
                            third = hitPair;
                        }
                        drawTag(graphics, "\u547d\u4e2d", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    hitPair[1] = actor.hit + GameLoader.unitTable[itemId][8];
                    if (GameLoader.unitTable[itemId][8] != 0) {
                        if (++shown == 0) {
                            first = hitPair;
                        } else if (shown == 1) {
                            second = hitPair;
                        } else if (shown == 2) {
                            third = hitPair;
                        }
                        drawTag(graphics, "\u547d\u4e2d", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                critPair[0] = actor.crit;
                if (Hero.equipped[role][slot] != -1) {
                    critPair[1] = actor.crit + GameLoader.unitTable[itemId][9]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][9];
                    if (GameLoader.unitTable[itemId][9] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][9] != 0) {
                        if (++shown == 0) {
                            first = critPair;
                        } else if (shown == 1) {
                            second = critPair;
                        } else if (shown == 2) {
                            third = critPair;
                        }
                        drawTag(graphics, "\u66b4\u51fb", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    critPair[1] = actor.crit + GameLoader.unitTable[itemId][9];
                    if (GameLoader.unitTable[itemId][9] != 0) {
                        if (++shown == 0) {
                            first = critPair;
                        } else if (shown == 1) {
                            second = critPair;
                        } else if (shown == 2) {
                            third = critPair;
                        }
                        drawTag(graphics, "\u66b4\u51fb", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                dodgePair[0] = actor.dodge;
                if (Hero.equipped[role][slot] != -1) {
                    dodgePair[1] = actor.dodge + GameLoader.unitTable[itemId][10]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][10];
                    if (GameLoader.unitTable[itemId][10] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][10] != 0) {
                        if (++shown == 0) {
                            first = dodgePair;
                        } else if (shown == 1) {
                            second = dodgePair;
                        } else if (shown == 2) {
                            third = dodgePair;
                        }
                        drawTag(graphics, "\u95ea\u907f", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    dodgePair[1] = actor.dodge + GameLoader.unitTable[itemId][10];
                    if (GameLoader.unitTable[itemId][10] != 0) {
                        if (++shown == 0) {
                            first = dodgePair;
                        } else if (shown == 1) {
                            second = dodgePair;
                        } else if (shown == 2) {
                            third = dodgePair;
                        }
                        drawTag(graphics, "\u95ea\u907f", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                // hpPair and mpPair are reused here for maximum health and maximum mana, since
                // restorative cases never reach this branch.
                hpPair[0] = actor.maxHealth;
                if (Hero.equipped[role][slot] != -1) {
                    hpPair[1] = actor.maxHealth + GameLoader.unitTable[itemId][11]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][11];
                    if (GameLoader.unitTable[itemId][11] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][11] != 0) {
                        if (++shown == 0) {
                            first = hpPair;
                        } else if (shown == 1) {
                            second = hpPair;
                        } else if (shown == 2) {
                            third = hpPair;
                        }
                        drawTag(graphics, "\u751f\u547d", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    hpPair[1] = actor.maxHealth + GameLoader.unitTable[itemId][11];
                    if (GameLoader.unitTable[itemId][11] != 0) {
                        if (++shown == 0) {
                            first = hpPair;
                        } else if (shown == 1) {
                            second = hpPair;
                        } else if (shown == 2) {
                            third = hpPair;
                        }
                        drawTag(graphics, "\u751f\u547d", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                mpPair[0] = actor.maxMana;
                if (Hero.equipped[role][slot] != -1) {
                    mpPair[1] = actor.maxMana + GameLoader.unitTable[itemId][12]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][12];
                    if (GameLoader.unitTable[itemId][12] != 0
                            || GameLoader.unitTable[Hero.equipped[role][slot]][12] != 0) {
                        if (++shown == 0) {
                            first = mpPair;
                        } else if (shown == 1) {
                            second = mpPair;
                        } else if (shown == 2) {
                            third = mpPair;
                        }
                        drawTag(graphics, "\u9b54\u6cd5", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                } else {
                    mpPair[1] = actor.maxMana + GameLoader.unitTable[itemId][12];
                    if (GameLoader.unitTable[itemId][12] != 0) {
                        if (++shown == 0) {
                            first = mpPair;
                        } else if (shown == 1) {
                            second = mpPair;
                        } else if (shown == 2) {
                            third = mpPair;
                        }
                        drawTag(graphics, "\u9b54\u6cd5", x, y + shown * 13, ImageLoader.getImage(8112));
                    }
                }
                // Values are drawn once all tags are placed, one block per listed row, with the
                // same arrow layout as the restoratives.
                if (shown > -1) {
                    int valueWidth = new StringBuffer(String.valueOf(first[0])).toString().length()
                            * digits.getWidth() / 10;
                    drawCompareArrow(graphics, first, x + tagWidth + valueWidth + 4, y);
                    drawNumber(graphics, first[0], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                            digits.getHeight(), digits);
                    drawNumber(graphics, first[1], x + arrowWidth + tagWidth + valueWidth + 6, y + 3,
                            digits.getWidth() / 10, digits.getHeight(), digits);
                }
                if (shown > 0) {
                    int valueWidth = new StringBuffer(String.valueOf(second[0])).toString().length()
                            * digits.getWidth() / 10;
                    drawCompareArrow(graphics, second, x + tagWidth + valueWidth + 4, y + 13);
                    drawNumber(graphics, second[0], x + tagWidth + 2, y + 3 + 13, digits.getWidth() / 10,
                            digits.getHeight(), digits);
                    drawNumber(graphics, second[1], x + arrowWidth + tagWidth + valueWidth + 6, y + 3 + 13,
                            digits.getWidth() / 10, digits.getHeight(), digits);
                }
                if (shown > 1) {
                    int valueWidth = new StringBuffer(String.valueOf(third[0])).toString().length()
                            * digits.getWidth() / 10;
                    drawCompareArrow(graphics, third, x + tagWidth + valueWidth + 4, y + 26);
                    drawNumber(graphics, third[0], x + tagWidth + 2, y + 3 + 26, digits.getWidth() / 10,
                            digits.getHeight(), digits);
                    drawNumber(graphics, third[1], x + arrowWidth + tagWidth + valueWidth + 6, y + 3 + 26,
                            digits.getWidth() / 10, digits.getHeight(), digits);
                }
                break;
            }
            // Weapons always show three rows: attack, hit and crit from columns 5, 6 and 7,
            // whether or not the values change.
            case 21:
            case 22:
            case 23: {
                drawTag(graphics, "\u653b\u51fb", x, y, ImageLoader.getImage(8112));
                attackPair[0] = actor.attackPower;
                if (Hero.equipped[role][slot] != -1) {
                    attackPair[1] = actor.attackPower + GameLoader.unitTable[itemId][5]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][5];
                } else {
                    attackPair[1] = actor.attackPower + GameLoader.unitTable[itemId][5];
                }
                int attackWidth = new StringBuffer(String.valueOf(attackPair[0])).toString().length()
                        * digits.getWidth() / 10;
                drawCompareArrow(graphics, attackPair, x + tagWidth + attackWidth + 4, y);
                drawNumber(graphics, attackPair[0], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawNumber(graphics, attackPair[1], x + arrowWidth + tagWidth + attackWidth + 6, y + 3,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                drawTag(graphics, "\u547d\u4e2d", x, y + 13, ImageLoader.getImage(8112));
                hitPair[0] = actor.hit;
                if (Hero.equipped[role][slot] != -1) {
                    hitPair[1] = actor.hit + GameLoader.unitTable[itemId][6]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][6];
                } else {
                    hitPair[1] = actor.hit + GameLoader.unitTable[itemId][6];
                }
                int hitWidth = new StringBuffer(String.valueOf(hitPair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, hitPair, x + tagWidth + hitWidth + 4, y + 13);
                drawNumber(graphics, hitPair[0], x + tagWidth + 2, y + 3 + 13, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawNumber(graphics, hitPair[1], x + arrowWidth + tagWidth + hitWidth + 6, y + 3 + 13,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                drawTag(graphics, "\u66b4\u51fb", x, y + 26, ImageLoader.getImage(8112));
                critPair[0] = actor.crit;
                if (Hero.equipped[role][slot] != -1) {
                    critPair[1] = actor.crit + GameLoader.unitTable[itemId][7]
                            - GameLoader.unitTable[Hero.equipped[role][slot]][7];
                } else {
                    critPair[1] = actor.crit + GameLoader.unitTable[itemId][7];
                }
                int critWidth = new StringBuffer(String.valueOf(critPair[0])).toString().length() * digits.getWidth()
                        / 10;
                drawCompareArrow(graphics, critPair, x + tagWidth + critWidth + 4, y + 26);
                drawNumber(graphics, critPair[0], x + tagWidth + 2, y + 3 + 26, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawNumber(graphics, critPair[1], x + arrowWidth + tagWidth + critWidth + 6, y + 3 + 26,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            }
            default:
                break;
        }
        Image owners = ImageLoader.getImage(8109);
        // In the equipment tab, weapon types also draw one row of strip 8109 at (8, 37); the row
        // is type - 21.
        if (mode == 2) {
            if (type == 21) {
                GameLoader.drawClipImage(graphics, 0, owners.getHeight() / 3 * 0, owners.getWidth(),
                        owners.getHeight() / 3, 8, 37, owners);
                return;
            }
            if (type == 22) {
                GameLoader.drawClipImage(graphics, 0, owners.getHeight() / 3 * 1, owners.getWidth(),
                        owners.getHeight() / 3, 8, 37, owners);
                return;
            }
            if (type == 23) {
                GameLoader.drawClipImage(graphics, 0, owners.getHeight() / 3 * 2, owners.getWidth(),
                        owners.getHeight() / 3, 8, 37, owners);
            }
        }
    }

    /**
     * Draws the slot panel: portrait and sprite, six slots with icons and names, level, the
     * current slot's title, and the effect summary of its equipped item.
     */
    private static void drawEquipPanel(Graphics graphics) {
        // step records how far drawing got, so the catch below can print where an exception
        // happened.
        int step = 0;
        try {
            Image portraits = ImageLoader.getImage(8083);
            GameLoader.drawClipImage(graphics, 0, portraits.getHeight() / 3 * roleIndex, portraits.getWidth(),
                    portraits.getHeight() / 3, 20, 32, portraits);
            GameCanvas.players[roleIndex].direction = GameCanvas.players[0].direction;
            GameCanvas.players[roleIndex].paintFrames(graphics, 40, 100, -1);
            // Sprite animation and the member arrows run only on page 0 with the tab entered, not
            // in the preview or behind a popup.
            if (mode != 0 && equipPage == 0) {
                if (framePhase(2) == 1) {
                    GameCanvas.players[roleIndex].advanceFrame();
                }
                if (framePhase(10) <= 5 && GameCanvas.teamSize > 1) {
                    Image arrow = ImageLoader.getImage(8084);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawImage(arrow, 60, 70, 20);
                    GameLoader.drawRegion(graphics, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2, 13, 70, 20);
                }
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(ImageLoader.getImage(8099), 5, 110, 20);
            // Counts frames up to animDelay before resetting the icon animation.
            if (animTimer > animDelay) {
                animTimer = 0;
                if (!isLastAnimFrame(equipRow + 1) && mode == 2 && equipPage == 0) {
                    animFrame = 0;
                } else {
                    animFrame = 0;
                }
            } else {
                animTimer++;
            }
            step = 1;
            Image slot = ImageLoader.getImage(8092);
            // Six slot frames 8092 are stacked at x 78, one pixel closer than their height so
            // borders overlap, with background 8100 drawn to their right.
            for (int i = 0; i < 6; i++) {
                graphics.drawImage(ImageLoader.getImage(8100), 78 + slot.getWidth() - 1,
                        30 + i * (slot.getHeight() - 1), 20);
                graphics.drawImage(slot, 78, 30 + i * (slot.getHeight() - 1), 20);
            }
            step = 2;
            graphics.drawImage(ImageLoader.getImage(8102), screenWidth >> 1, 151, 17);
            // The slot highlight 8101 appears only when the tab is entered, at 28 plus equipRow
            // times the overlapped slot height.
            if (mode == 2) {
                graphics.drawImage(ImageLoader.getImage(8101), 75, 28 + equipRow * (slot.getHeight() - 1), 20);
            }
            step = 3;
            Image titles = ImageLoader.getImage(8103);
            step = 4;
            // The title of the current slot is taken from row equipRow + 1 of strip 8103 and drawn
            // at (30, 154).
            GameLoader.drawClipImage(graphics, 0, titles.getHeight() / 7 * (equipRow + 1), titles.getWidth(),
                    titles.getHeight() / 7, 30, 154, titles);
            step = 5;
            Image digits = ImageLoader.getImage(8097);
            step = 6;
            // The level comes from heroes[roleIndex], unlike the role page, which goes through
            // heroSlots.
            drawNumber(graphics, GameCanvas.heroes[roleIndex].level, 55, 120, digits.getWidth() / 10,
                    digits.getHeight(), digits);
            step = 4;
            Image icons = ImageLoader.getImage(8095);
            step = 8;
            // Only the selected slot's icon uses the animation frame, and only with the tab
            // entered; the others show frame column 0.
            for (int i = 0; i < 6; i++) {
                if (i == equipRow && mode == 2) {
                    GameLoader.drawClipImage(graphics, animSequences[i + 1][animFrame] * icons.getWidth(),
                            (i + 1) * icons.getHeight() / 7, icons.getWidth(), icons.getHeight() / 7, 78,
                            30 + i * (ImageLoader.getImage(8092).getHeight() - 1), icons);
                } else {
                    GameLoader.drawClipImage(graphics, 0, (i + 1) * icons.getHeight() / 7, icons.getWidth(),
                            icons.getHeight() / 7, 78, 30 + i * (ImageLoader.getImage(8092).getHeight() - 1), icons);
                }
            }
            step = 9;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(1654360);
            Image nameSlot = ImageLoader.getImage(8092);
            step = 10;
            for (int i = 0; i < 6; i++) {
                step = 12;
                // Names of equipped items are clipped to a 62-pixel column right of the slot
                // icons, so scrolled text cannot spill over them.
                if (Hero.equipped[roleIndex][i] != -1) {
                    step = 13;
                    int itemId;
                    // A negative id is made positive and written back into Hero.equipped, so -12
                    // becomes 12 before it indexes unitTable.
                    if ((itemId = Hero.equipped[roleIndex][i]) < 0) {
                        Hero.equipped[roleIndex][i] = (short) Math.abs(Hero.equipped[roleIndex][i]);
                        itemId = Math.abs(itemId);
                    }
                    step = 14;
                    graphics.setClip(80 + nameSlot.getWidth(), 0, 62, screenHeight);
                    // long names of the selected slot scroll after a short pause
                    if (GameConstants.smallFont.stringWidth(itemNames[GameLoader.unitTable[itemId][0]]) > 60
                            && i == equipRow) {
                        // After 10 paused frames the name moves left one pixel per frame until the
                        // offset passes minus its width; it then jumps to 65 and comes in from the
                        // right. A 90-pixel name scrolls to -90, then restarts at 65.
                        if (nameScrollOffset > -GameConstants.smallFont
                                .stringWidth(itemNames[GameLoader.unitTable[itemId][0]])) {
                            if (nameScrollPause < 10) {
                                nameScrollPause++;
                            } else {
                                nameScrollOffset--;
                            }
                        } else {
                            nameScrollOffset = 65;
                        }
                        step = 15;
                        graphics.drawString(itemNames[GameLoader.unitTable[itemId][0]],
                                80 + nameScrollOffset + nameSlot.getWidth(), 34 + i * (nameSlot.getHeight() - 1), 20);
                    } else {
                        step = 16;
                        graphics.drawString(itemNames[GameLoader.unitTable[itemId][0]], 80 + nameSlot.getWidth(),
                                34 + i * (nameSlot.getHeight() - 1), 20);
                    }
                } else {
                    // An empty slot resets the clip and draws fixed text further right, at x 105
                    // plus the slot width.
                    step = 17;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawString("\u7a7a", 105 + nameSlot.getWidth(), 34 + i * (nameSlot.getHeight() - 1), 20);
                }
            }
            step = 11;
            // For an occupied slot, the item's plain effect values are drawn at (15, 169), with
            // the type taken from its unitTable column 1.
            if (Hero.equipped[roleIndex][equipRow] != -1) {
                drawItemEffect(graphics, GameLoader.unitTable[Hero.equipped[roleIndex][equipRow]][1],
                        Hero.equipped[roleIndex][equipRow], 15, 169);
            }
        } catch (Exception e) {
            System.out.println(" drawEquipSelect er : " + e + " bug :" + step);
            e.printStackTrace();
        }
    }

    /**
     * Goods tab keys, split by goodsPage. Page 0 is handled in onGoodsListKey.
     */
    private static void onGoodsKey(int key) {
        switch (goodsPage) {
            case 0:
                onGoodsListKey(key);
                return;
            case 1:
                switch (key) {
                    case 1:
                    case 16384:
                        actionIndex = GameLoader.cycleDown(0, 1, actionIndex);
                        return;
                    case 2:
                    case 32768:
                        actionIndex = GameLoader.cycleUp(0, 1, actionIndex);
                        return;
                    case 16:
                    case 4096:
                        // Choice 0 moves on to choosing a member. Choice 1 discards: on category
                        // 0, entries of type 12 are refused with a failure hint, while other
                        // categories always remove the row.
                        if (actionIndex == 0) {
                            targetHero = 0;
                            setGoodsPage(2);
                        } else {
                            if (category == 0) {
                                if (Hero.entries[listIndex[itemIndex]][1] != 12) {
                                    Hero.removeEntry(listIndex[itemIndex], Hero.entries[listIndex[itemIndex]][1]);
                                    hintText = "\u4e22\u5f03\u6210\u529f";
                                } else {
                                    hintText = "\u4e22\u5f03\u5931\u8d25";
                                }
                            } else {
                                Hero.removeEntry(listIndex[itemIndex], Hero.rows[listIndex[itemIndex]][1]);
                                hintText = "\u4e22\u5f03\u6210\u529f";
                            }
                            // The list is rebuilt and the cursor reset, since removal can shift
                            // entries, and then the hint is shown.
                            setGoodsTab(category);
                            itemTop = 0;
                            itemRow = 0;
                            itemIndex = 0;
                            setGoodsPage(3);
                        }
                        targetHero = 0;
                        return;
                    case 8192:
                        setGoodsPage(0);
                        break;
                    default:
                        break;
                }
                return;
            // Goods-tab entries come from Hero.entries, other tabs from Hero.rows. Column 1 is
            // the type either way.
            case 2: {
                short[] entry;
                if (category == 0) {
                    entry = Hero.entries[listIndex[itemIndex]];
                } else {
                    entry = Hero.rows[listIndex[itemIndex]];
                }
                short type = entry[1];
                switch (key) {
                    case 1:
                    case 16384:
                        // Weapons have a fixed owner, so for types 21..23 the up and down keys
                        // only keep targetHero at 0. Other types cycle through the members.
                        if (type != 21 && type != 22 && type != 23) {
                            targetHero = GameLoader.cycleDown(0, GameCanvas.teamSize - 1, targetHero);
                            return;
                        }
                        targetHero = 0;
                        return;
                    case 2:
                    case 32768:
                        if (type != 21 && type != 22 && type != 23) {
                            targetHero = GameLoader.cycleUp(0, GameCanvas.teamSize - 1, targetHero);
                            return;
                        }
                        targetHero = 0;
                        return;
                    case 16:
                    case 4096:
                        switch (type) {
                            case 1:
                            case 2:
                            case 3:
                                // Type 3 adds unitTable column 4 to stamina. Types 1 and 2 add
                                // column 4 to health and column 5 to mana, each capped: health 70
                                // of 100 with column 4 worth 50 ends at 100.
                                if (type == 3) {
                                    GameCanvas.heroes[targetHero].stamina += GameLoader.unitTable[entry[0]][4];
                                    if (GameCanvas.heroes[targetHero].stamina >= GameCanvas.heroes[targetHero].maxStamina) {
                                        GameCanvas.heroes[targetHero].stamina = GameCanvas.heroes[targetHero].maxStamina;
                                    }
                                    break;
                                }
                                GameCanvas.heroes[targetHero].health += GameLoader.unitTable[entry[0]][4];
                                GameCanvas.heroes[targetHero].mana += GameLoader.unitTable[entry[0]][5];
                                if (GameCanvas.heroes[targetHero].health >= GameCanvas.heroes[targetHero].maxHealth) {
                                    GameCanvas.heroes[targetHero].health = GameCanvas.heroes[targetHero].maxHealth;
                                }
                                if (GameCanvas.heroes[targetHero].mana >= GameCanvas.heroes[targetHero].maxMana) {
                                    GameCanvas.heroes[targetHero].mana = GameCanvas.heroes[targetHero].maxMana;
                                }
                                break;
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                // Armour goes to the chosen member in slot category - 1, so
                                // category 3 equips into slot 2, which holds type 12.
                                equipItem(targetHero, category - 1, itemIndex);
                                break;
                            case 21:
                                // Weapon types 21, 22 and 23 go to members 0, 1 and 2 in slot 0
                                // (category 1). A member beyond teamSize gets a failure hint and
                                // nothing changes.
                                equipItem(0, category - 1, itemIndex);
                                break;
                            case 22:
                                if (GameCanvas.teamSize > 1) {
                                    equipItem(1, category - 1, itemIndex);
                                    break;
                                }
                                hintText = "\u65e0\u6b64\u4eba!\u88c5\u5907\u5931\u8d25";
                                setGoodsPage(3);
                                return;
                            case 23:
                                if (GameCanvas.teamSize > 2) {
                                    equipItem(2, category - 1, itemIndex);
                                    break;
                                }
                                hintText = "\u65e0\u6b64\u4eba!\u88c5\u5907\u5931\u8d25";
                                setGoodsPage(3);
                                return;
                            default:
                                break;
                        }
                        // Used items below type 10, and type 24, are removed here. Type 10 stays,
                        // and equipment has already been moved by equipItem.
                        if (type < 10 || type == 24) {
                            Hero.removeEntry(listIndex[itemIndex], type);
                        }
                        // The hint depends only on type: type 10 fails, types 1..9 and 24 report
                        // use, and anything else reports equipping.
                        if (type == 10) {
                            hintText = "\u4f7f\u7528\u5931\u8d25";
                        } else if (type > 0 && type < 10) {
                            hintText = "\u4f7f\u7528\u6210\u529f";
                        } else if (type == 24) {
                            hintText = "\u4f7f\u7528\u6210\u529f";
                        } else {
                            hintText = "\u88c5\u5907\u6210\u529f";
                        }
                        setGoodsTab(category);
                        itemTop = 0;
                        itemRow = 0;
                        itemIndex = 0;
                        setGoodsPage(3);
                        return;
                    case 8192:
                        setGoodsPage(0);
                        break;
                    default:
                        break;
                }
                return;
            }
            // The hint page closes on key codes 16, 4096 and 8192; other keys leave it shown.
            case 3:
                switch (key) {
                    case 16:
                    case 4096:
                    case 8192:
                        setGoodsPage(0);
                        return;
                    case 16384:
                        return;
                    case 32768:
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Removes whatever entry the list holds first, then rebuilds the goods list. This assumes
     * listIndex was last filled from Hero.entries and is not empty.
     */
    public static final void removeFirstGoods() {
        Hero.removeEntry(listIndex[0], Hero.entries[listIndex[0]][1]);
        setGoodsTab(0);
    }

    /**
     * Fills the shared list for goods category tab: 0 is all entries, 1 is weapon types 21..23,
     * and 2..6 are a single armour type each (tab 3 gives equipSlotTypes[2], type 12).
     */
    private static void setGoodsTab(int tab) {
        switch (tab) {
            case 0:
                loadGoodsList(-1);
                return;
            case 1:
                fillListFromTypes(new int[]{21, 22, 23});
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                loadItemList(equipSlotTypes[tab - 1]);
                break;
            default:
                break;
        }
    }

    private static void onGoodsListKey(int key) {
        switch (key) {
            case 1:
            case 16384:
                // Up on the first entry leaves to the tab bar, first resetting the category to 0
                // and reloading it so the preview shows the first category.
                if (itemIndex == 0) {
                    itemTop = 0;
                    itemRow = 0;
                    itemIndex = 0;
                    category = 0;
                    setGoodsTab(category);
                    setMode(0);
                } else {
                    itemIndex = GameLoader.decrement(0, listCount - 1, itemIndex);
                    itemRow = GameLoader.decrement(0, visibleRows - 1, itemRow);
                    itemTop = itemIndex - itemRow;
                }
                animFrame = 0;
                return;
            case 2:
            case 32768:
                // Same downward rule as the equipment list: the visible row grows until it reaches
                // the last row or the last entry.
                if (itemIndex < listCount - 1) {
                    itemIndex++;
                    if (itemRow < listCount - 1 && itemRow < visibleRows - 1) {
                        itemRow++;
                    }
                }
                itemTop = itemIndex - itemRow;
                animFrame = 0;
                return;
            // Key codes 4, 65536, 8 and 131072 change category within 0..6, reload its list and
            // put the cursor back on the first entry.
            case 4:
            case 65536:
                animFrame = 0;
                itemTop = 0;
                itemRow = 0;
                itemIndex = 0;
                category = GameLoader.cycleDown(0, 6, category);
                setGoodsTab(category);
                return;
            case 8:
            case 131072:
                animFrame = 0;
                itemTop = 0;
                itemRow = 0;
                itemIndex = 0;
                category = GameLoader.cycleUp(0, 6, category);
                setGoodsTab(category);
                return;
            case 16:
            case 4096:
                // Confirm opens the popup only on a filled entry, so the later pages never index
                // Hero with -1.
                if (listIndex[itemIndex] != -1) {
                    actionIndex = 0;
                    setGoodsPage(1);
                    return;
                }
                break;
            case 8192:
                animFrame = 0;
                itemTop = 0;
                itemRow = 0;
                itemIndex = 0;
                category = 0;
                setGoodsTab(category);
                setMode(0);
                break;
            default:
                break;
        }
    }

    /**
     * True when animFrame is the last index of the given sequence; for sequence 5, which has two
     * frames, that is frame 1.
     */
    private static boolean isLastAnimFrame(int sequence) {
        if (animFrame == animSequences[sequence].length - 1) {
            return true;
        }
        return false;
    }

    /**
     * Draws the goods tab for goodsPage. Pages 1 and 2 draw the list first and their popup over
     * it, and exceptions are printed with the step reached.
     */
    private static void drawGoods(Graphics graphics) {
        int step = 0;
        try {
            switch (goodsPage) {
                case 0:
                    if (animTimer > animDelay) {
                        animTimer = 0;
                        if (!isLastAnimFrame(category)) {
                            animFrame = 0;
                        } else {
                            animFrame = 0;
                        }
                    } else {
                        animTimer++;
                    }
                    step = 1;
                    drawGoodsList(graphics, category, itemIndex, itemRow, itemTop);
                    return;
                case 1: {
                    step = 2;
                    drawGoodsList(graphics, category, itemIndex, itemRow, itemTop);
                    step = 3;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    Image labels = ImageLoader.getImage(8108);
                    Image cursor = ImageLoader.getImage(8107);
                    graphics.drawImage(ImageLoader.getImage(8106), screenWidth >> 1, screenHeight >> 1, 3);
                    graphics.drawImage(cursor, screenWidth >> 1, 75 + 30 * actionIndex, 17);
                    step = 4;
                    // The first choice's label row depends on the category: row 8 for category 0
                    // and row 5 otherwise when selected, rows 3 and 0 when not. The second choice
                    // uses row 4 or row 9.
                    if (actionIndex == 0) {
                        if (category == 0) {
                            GameLoader.drawClipImage(graphics, 0, 8 * labels.getHeight() / 10, labels.getWidth(),
                                    labels.getHeight() / 10, (screenWidth - cursor.getWidth()) / 2 + 5, 80, labels);
                        } else {
                            GameLoader.drawClipImage(graphics, 0, 5 * labels.getHeight() / 10, labels.getWidth(),
                                    labels.getHeight() / 10, (screenWidth - cursor.getWidth()) / 2 + 5, 80, labels);
                        }
                        GameLoader.drawClipImage(graphics, 0, 4 * labels.getHeight() / 10, labels.getWidth(),
                                labels.getHeight() / 10, (screenWidth - cursor.getWidth()) / 2 + 5, 110, labels);
                        return;
                    }
                    if (category == 0) {
                        GameLoader.drawClipImage(graphics, 0, 3 * labels.getHeight() / 10, labels.getWidth(),
                                labels.getHeight() / 10, (screenWidth - cursor.getWidth()) / 2 + 5, 80, labels);
                    } else {
                        GameLoader.drawClipImage(graphics, 0, 0 * labels.getHeight() / 10, labels.getWidth(),
                                labels.getHeight() / 10, (screenWidth - cursor.getWidth()) / 2 + 5, 80, labels);
                    }
                    GameLoader.drawClipImage(graphics, 0, 9 * labels.getHeight() / 10, labels.getWidth(),
                            labels.getHeight() / 10, (screenWidth - cursor.getWidth()) / 2 + 5, 110, labels);
                    return;
                }
                case 2: {
                    step = 5;
                    // Strip 8115 has six name rows: rows 0..2 are the members as plain names, rows
                    // 3..5 the same names highlighted.
                    Image heroNames = ImageLoader.getImage(8115);
                    Image highlight = ImageLoader.getImage(8116);
                    drawGoodsList(graphics, category, itemIndex, itemRow, itemTop);
                    step = 7;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(ImageLoader.getImage(8113), screenWidth >> 1, 80, 17);
                    graphics.drawImage(ImageLoader.getImage(8114), screenWidth >> 1, 134, 17);
                    short[] entry;
                    if (category == 0) {
                        entry = Hero.entries[listIndex[itemIndex]];
                    } else {
                        entry = Hero.rows[listIndex[itemIndex]];
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    step = 6;
                    // A weapon shows only its owner, highlighted (row type - 21 + 3), and compares
                    // for that member. Other types list every member and move the highlight 14
                    // pixels per targetHero.
                    switch (entry[1]) {
                        case 21:
                        case 22:
                        case 23:
                            graphics.drawImage(highlight, screenWidth >> 1, 99, 17);
                            GameLoader.drawClipImage(graphics, 0, heroNames.getHeight() / 6 * (entry[1] - 21 + 3),
                                    heroNames.getWidth(), heroNames.getHeight() / 6,
                                    (screenWidth - heroNames.getWidth()) / 2, 102, heroNames);
                            drawItemCompare(graphics, entry[1] - 21, category - 1, entry[1], listIndex[itemIndex], 30,
                                    140);
                            return;
                        default:
                            step = 10;
                            graphics.drawImage(highlight, screenWidth >> 1, 85 + 14 * targetHero, 17);
                            for (int i = 0; i < GameCanvas.teamSize; i++) {
                                if (targetHero == i) {
                                    GameLoader.drawClipImage(graphics, 0, heroNames.getHeight() / 6 * (i + 3),
                                            heroNames.getWidth(), heroNames.getHeight() / 6,
                                            (screenWidth - heroNames.getWidth()) / 2, 88 + 14 * i, heroNames);
                                } else {
                                    GameLoader.drawClipImage(graphics, 0, heroNames.getHeight() / 6 * i,
                                            heroNames.getWidth(), heroNames.getHeight() / 6,
                                            (screenWidth - heroNames.getWidth()) / 2, 88 + 14 * i, heroNames);
                                }
                            }
                            step = 11;
                            drawItemCompare(graphics, targetHero, category - 1, entry[1], listIndex[itemIndex], 30,
                                    140);
                            return;
                    }
                }
                case 3:
                    drawHint(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println(" drawGoods er : " + e + " bug : " + step);
        }
    }

    /**
     * Draws a list page shared by the goods menu and shop. With worldState not 2 or 18 and shop
     * tab 0, it shows shop stock: unitTable rows with their price. Otherwise it shows inventory
     * rows with their counts. tab picks the highlighted category, cursor the selected entry,
     * cursorRow its visible row and top the first entry shown.
     */
    private static void drawGoodsList(Graphics graphics, int tab, int cursor, int cursorRow, int top) {
        Image icons = ImageLoader.getImage(8095);
        Image slot = ImageLoader.getImage(8092);
        Image titles = ImageLoader.getImage(8103);
        Image tabs = ImageLoader.getImage(8079);
        graphics.drawImage(ImageLoader.getImage(8091), screenWidth >> 1, 60, 17);
        // Chooses which half of header strip 8079 to draw. The upper half appears only for the
        // stock list, that is when worldState is neither 2 nor 18 and shopTab is not 1.
        if (GameCanvas.worldState != 2 && shopTab != 1 && GameCanvas.worldState != 18) {
            GameLoader.drawClipImage(graphics, 0, 0, tabs.getWidth(), tabs.getHeight() / 2, 136, 66, tabs);
        } else {
            GameLoader.drawClipImage(graphics, 0, tabs.getHeight() / 2, tabs.getWidth(), tabs.getHeight() / 2, 136,
                    66, tabs);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Outside the stock list, all seven category icons are drawn; the icon for tab animates
        // and its title row is tab.
        if (shopTab != 0 || GameCanvas.worldState == 2 || GameCanvas.worldState == 18) {
            for (int i = 0; i < 7; i++) {
                graphics.drawImage(slot, 6 + i * (slot.getWidth() - 1), 30, 20);
            }
            for (int i = 0; i < 7; i++) {
                if (i == tab) {
                    GameLoader.drawClipImage(graphics, animSequences[i][animFrame] * icons.getWidth(),
                            i * icons.getHeight() / 7, icons.getWidth(), icons.getHeight() / 7,
                            6 + i * (slot.getWidth() - 1), 30, icons);
                } else {
                    GameLoader.drawClipImage(graphics, 0, i * icons.getHeight() / 7, icons.getWidth(),
                            icons.getHeight() / 7, 6 + i * (slot.getWidth() - 1), 30, icons);
                }
            }
            GameLoader.drawClipImage(graphics, 0, titles.getHeight() / 7 * tab, titles.getWidth(),
                    titles.getHeight() / 7, 60, 65, titles);
        } else {
            // The stock list header depends on shopMode: one icon (row 0) for 0, six icons from
            // rows 1..6 with title row tab + 1 for 1, and a single slot with a 19x22 cut of strip
            // 8081 for 2.
            switch (shopMode) {
                case 0:
                    graphics.drawImage(slot, 6 + 0 * (slot.getWidth() - 1), 30, 20);
                    GameLoader.drawClipImage(graphics, animSequences[0][animFrame] * icons.getWidth(),
                            0 * icons.getHeight() / 7, icons.getWidth(), icons.getHeight() / 7,
                            6 + 0 * (slot.getWidth() - 1), 30, icons);
                    GameLoader.drawClipImage(graphics, 0, titles.getHeight() / 7 * 0, titles.getWidth(),
                            titles.getHeight() / 7, 60, 65, titles);
                    break;
                case 1:
                    for (int i = 0; i < 6; i++) {
                        graphics.drawImage(slot, 6 + i * (slot.getWidth() - 1), 30, 20);
                    }
                    for (int i = 0; i < 6; i++) {
                        if (i == tab) {
                            GameLoader.drawClipImage(graphics, animSequences[i + 1][animFrame] * icons.getWidth(),
                                    (i + 1) * icons.getHeight() / 7, icons.getWidth(), icons.getHeight() / 7,
                                    6 + i * (slot.getWidth() - 1), 30, icons);
                        } else {
                            GameLoader.drawClipImage(graphics, 0, (i + 1) * icons.getHeight() / 7, icons.getWidth(),
                                    icons.getHeight() / 7, 6 + i * (slot.getWidth() - 1), 30, icons);
                        }
                    }
                    GameLoader.drawClipImage(graphics, 0, titles.getHeight() / 7 * (tab + 1), titles.getWidth(),
                            titles.getHeight() / 7, 60, 65, titles);
                    break;
                case 2:
                    graphics.drawImage(slot, 6 + 0 * (slot.getWidth() - 1), 30, 20);
                    GameLoader.drawRegion(graphics, ImageLoader.getImage(8081), 87, 0, 19, 22, 0,
                            6 + 0 * (slot.getWidth() - 1), 30, 20);
                    break;
                default:
                    break;
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawScrollBar(graphics, cursor, listCount);
        // The category highlight 8093 shows in the goods tab and on shop pages 1 and 2, moving one
        // slot width per tab.
        if (mode == 3 || shopPage == 2 || shopPage == 1) {
            graphics.drawImage(ImageLoader.getImage(8093), 4 + tab * (slot.getWidth() - 1), 28, 20);
        }
        int shown = 0;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(ImageLoader.getImage(8110), 7, 83 + cursorRow * 23, 20);
        // On the stock list, entries are unitTable rows: the name comes from column 0 and the
        // price from column 3, drawn with digit strip 8121 through GameLoader.drawNumber.
        if (GameCanvas.worldState != 2 && shopTab != 1 && GameCanvas.worldState != 18) {
            for (int i = top; i < listCount; i++) {
                short[] entry;
                if ((entry = GameLoader.unitTable[listIndex[i]])[0] != -1 && shown < visibleRows) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (cursor == i) {
                        graphics.setColor(4595195);
                    } else {
                        graphics.setColor(1588824);
                    }
                    graphics.drawString(itemNames[entry[0]], 25, 87 + shown * 23, 20);
                    Image priceDigits = ImageLoader.getImage(8121);
                    GameLoader.drawNumber(graphics, entry[3], 138, 92 + shown * 23, priceDigits.getWidth() / 10,
                            priceDigits.getHeight(), priceDigits);
                    shown++;
                    // Under the selected stock entry: shopMode 0 shows text from the last column,
                    // 1 the item's effect values, and 2 a fixed string.
                    if (i == cursor) {
                        switch (shopMode) {
                            case 0:
                                GameCanvas.drawWrappedText(graphics, itemNames[entry[entry.length - 1]], 10, 160, 10,
                                        20);
                                break;
                            case 1:
                                drawItemEffect(graphics, entry[1], entry[0], 15, 156);
                                break;
                            case 2:
                                GameCanvas.drawWrappedText(graphics, "\u6750\u6599", 10, 160, 10, 20);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            return;
        }
        try {
            for (int i = top; i < listCount; i++) {
                short[] entry;
                short count;
                // In the inventory, category 0 takes counts from column 4 of Hero.entries; other
                // categories take the last column of Hero.rows.
                if (tab == 0) {
                    count = (entry = Hero.entries[listIndex[i]])[4];
                } else {
                    count = (entry = Hero.rows[listIndex[i]])[entry.length - 1];
                }
                if (entry[0] != -1 && shown < visibleRows) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (cursor == i) {
                        graphics.setColor(4595195);
                    } else {
                        graphics.setColor(1588824);
                    }
                    graphics.drawString(itemNames[entry[0]], 25, 87 + shown * 23, 20);
                    Image digits = ImageLoader.getImage(8097);
                    drawNumber(graphics, count, 138, 92 + shown * 23, digits.getWidth() / 10, digits.getHeight(),
                            digits);
                    shown++;
                    if (i == cursor) {
                        // Under the selected inventory entry, category 0 shows the text indexed by
                        // column 3; other categories show effect values.
                        if (tab == 0) {
                            GameCanvas.drawWrappedText(graphics, itemNames[entry[3]], 10, 160, 10, 20);
                        } else {
                            drawItemEffect(graphics, entry[1], entry[0], 15, 156);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("draw select goods er:" + e);
        }
    }

    /**
     * Shows an item's own values without comparing: restoratives from column 4, 5 or 6, armour
     * from up to three nonzero columns among 5..12, and weapons from columns 5, 6 and 7.
     */
    private static void drawItemEffect(Graphics graphics, int type, int itemId, int x, int y) {
        Image tags = ImageLoader.getImage(8112);
        Image digits = ImageLoader.getImage(8097);
        int tagWidth = tags.getWidth();
        switch (type) {
            case 1:
                drawTag(graphics, "\u56de\u8840", x, y, tags);
                drawNumber(graphics, GameLoader.unitTable[itemId][4], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                break;
            case 2:
                drawTag(graphics, "\u56de\u9b54", x, y, tags);
                drawNumber(graphics, GameLoader.unitTable[itemId][5], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                break;
            case 3:
                drawTag(graphics, "\u6012\u6c14", x, y, tags);
                drawNumber(graphics, GameLoader.unitTable[itemId][6], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15: {
                // Same row assignment as the armour case in drawItemCompare, but only the new
                // item's nonzero columns count, and only plain numbers follow the tags.
                int shown = -1;
                short first = 0;
                short second = 0;
                short third = 0;
                short defense = GameLoader.unitTable[itemId][5];
                if (GameLoader.unitTable[itemId][5] != 0) {
                    shown++;
                    first = defense;
                    drawTag(graphics, "\u9632\u5fa1", x, y + 0, tags);
                }
                short attack = GameLoader.unitTable[itemId][6];
                if (GameLoader.unitTable[itemId][6] != 0) {
                    if (++shown == 0) {
                        first = attack;
                    } else if (shown == 1) {
                        second = attack;
                    } else if (shown == 2) {
                        third = attack;
                    }
                    drawTag(graphics, "\u653b\u51fb", x, y + shown * 13, tags);
                }
                short speed = GameLoader.unitTable[itemId][7];
                if (GameLoader.unitTable[itemId][7] != 0) {
                    if (++shown == 0) {
                        first = speed;
                    } else if (shown == 1) {
                        second = speed;
                    } else if (shown == 2) {
                        third = speed;
                    }
                    drawTag(graphics, "\u901f\u5ea6", x, y + shown * 13, tags);
                }
                short hit = GameLoader.unitTable[itemId][8];
                if (GameLoader.unitTable[itemId][8] != 0) {
                    if (++shown == 0) {
                        first = hit;
                    } else if (shown == 1) {
                        second = hit;
                    } else if (shown == 2) {
                        third = hit;
                    }
                    drawTag(graphics, "\u547d\u4e2d", x, y + shown * 13, tags);
                }
                short crit = GameLoader.unitTable[itemId][9];
                if (GameLoader.unitTable[itemId][9] != 0) {
                    if (++shown == 0) {
                        first = crit;
                    } else if (shown == 1) {
                        second = crit;
                    } else if (shown == 2) {
                        third = crit;
                    }
                    drawTag(graphics, "\u66b4\u51fb", x, y + shown * 13, tags);
                }
                short dodge = GameLoader.unitTable[itemId][10];
                if (GameLoader.unitTable[itemId][10] != 0) {
                    if (++shown == 0) {
                        first = dodge;
                    } else if (shown == 1) {
                        second = dodge;
                    } else if (shown == 2) {
                        third = dodge;
                    }
                    drawTag(graphics, "\u95ea\u907f", x, y + shown * 13, tags);
                }
                short life = GameLoader.unitTable[itemId][11];
                if (GameLoader.unitTable[itemId][11] != 0) {
                    if (++shown == 0) {
                        first = life;
                    } else if (shown == 1) {
                        second = life;
                    } else if (shown == 2) {
                        third = life;
                    }
                    drawTag(graphics, "\u751f\u547d", x, y + shown * 13, tags);
                }
                short magic = GameLoader.unitTable[itemId][12];
                if (GameLoader.unitTable[itemId][12] != 0) {
                    if (++shown == 0) {
                        first = magic;
                    } else if (shown == 1) {
                        second = magic;
                    } else if (shown == 2) {
                        third = magic;
                    }
                    drawTag(graphics, "\u9b54\u6cd5", x, y + shown * 13, tags);
                }
                if (shown > -1) {
                    drawNumber(graphics, first, x + tagWidth + 2, y + 3, digits.getWidth() / 10, digits.getHeight(),
                            digits);
                }
                if (shown > 0) {
                    drawNumber(graphics, second, x + tagWidth + 2, y + 3 + 13, digits.getWidth() / 10,
                            digits.getHeight(), digits);
                }
                if (shown > 1) {
                    drawNumber(graphics, third, x + tagWidth + 2, y + 3 + 26, digits.getWidth() / 10,
                            digits.getHeight(), digits);
                }
                break;
            }
            case 21:
            case 22:
            case 23:
                drawTag(graphics, "\u653b\u51fb", x, y, tags);
                drawNumber(graphics, GameLoader.unitTable[itemId][5], x + tagWidth + 2, y + 3, digits.getWidth() / 10,
                        digits.getHeight(), digits);
                drawTag(graphics, "\u547d\u4e2d", x, y + 13, tags);
                drawNumber(graphics, GameLoader.unitTable[itemId][6], x + tagWidth + 2, y + 3 + 13,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                // In the goods tab, weapon crit takes a third row 26 pixels down; elsewhere it
                // sits beside attack, 60 pixels right, so the list keeps two rows.
                if (mode == 3) {
                    drawTag(graphics, "\u66b4\u51fb", x, y + 26, tags);
                    drawNumber(graphics, GameLoader.unitTable[itemId][7], x + tagWidth + 2, y + 3 + 26,
                            digits.getWidth() / 10, digits.getHeight(), digits);
                    break;
                }
                drawTag(graphics, "\u66b4\u51fb", x + 60, y, tags);
                drawNumber(graphics, GameLoader.unitTable[itemId][7], x + tagWidth + 2 + 60, y + 3,
                        digits.getWidth() / 10, digits.getHeight(), digits);
                break;
            default:
                break;
        }
        // In the goods tab, weapon types also draw row type - 21 of strip 8109 at (x + 60, y).
        if (mode == 3) {
            Image owners = ImageLoader.getImage(8109);
            if (type == 21) {
                GameLoader.drawClipImage(graphics, 0, owners.getHeight() / 3 * 0, owners.getWidth(),
                        owners.getHeight() / 3, x + 60, y, owners);
                return;
            }
            if (type == 22) {
                GameLoader.drawClipImage(graphics, 0, owners.getHeight() / 3 * 1, owners.getWidth(),
                        owners.getHeight() / 3, x + 60, y, owners);
                return;
            }
            if (type == 23) {
                GameLoader.drawClipImage(graphics, 0, owners.getHeight() / 3 * 2, owners.getWidth(),
                        owners.getHeight() / 3, x + 60, y, owners);
            }
        }
    }

    /**
     * Sizes the minimap from TileMap.tiles at 3 pixels per tile plus 2: 40 columns by 30 rows
     * gives 122 by 92. It must run after the map is loaded and before drawMinimap.
     */
    public static final void initMinimap() {
        MinimapBuffer.clear();
        minimapWidth = TileMap.tiles[0].length * 3 + 2;
        minimapHeight = TileMap.tiles.length * 3 + 2;
        MinimapBuffer.create(minimapWidth, minimapHeight, -2142733842);
    }

    /**
     * Draws the minimap buffer framed at the top left, then the blinking player, NPC, monster, box
     * and portal markers. Position arrays are allocated on every call.
     */
    public static final void drawMinimap(Graphics graphics) {
        if (minimapVisible) {
            int npcCount = GameCanvas.npcs.length;
            int enemyCount = GameCanvas.fieldMonsters.length;
            int exitCount = GameCanvas.portals.length;
            int pickupCount = GameCanvas.boxes.length;
            int[] npcX = new int[npcCount];
            int[] npcY = new int[npcCount];
            int[] enemyX = new int[enemyCount];
            int[] enemyY = new int[enemyCount];
            int[] exitX = new int[exitCount];
            int[] exitY = new int[exitCount];
            int[] pickupX = new int[pickupCount];
            int[] pickupY = new int[pickupCount];
            // a 16-pixel tile maps to 3 minimap pixels
            int playerX = GameCanvas.players[0].x / 16 * 3 + (GameCanvas.players[0].x % 16 == 0 ? 0
                    : GameCanvas.players[0].x % 16 < 5 ? 1 : 2);
            int playerY = GameCanvas.players[0].y / 16 * 3 + (GameCanvas.players[0].y % 16 == 0 ? 0
                    : GameCanvas.players[0].y % 16 < 5 ? 1 : 2);
            // While shadowPlayer is active, its position replaces the party leader's as the
            // blinking player marker.
            if (GameCanvas.shadowPlayer.active) {
                playerX = GameCanvas.shadowPlayer.x / 16 * 3 + (GameCanvas.shadowPlayer.x % 16 == 0 ? 0
                        : GameCanvas.shadowPlayer.x % 16 < 5 ? 1 : 2);
                playerY = GameCanvas.shadowPlayer.y / 16 * 3 + (GameCanvas.shadowPlayer.y % 16 == 0 ? 0
                        : GameCanvas.shadowPlayer.y % 16 < 5 ? 1 : 2);
            }
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawRect(0, 0, minimapWidth + 2, minimapHeight + 2);
            MinimapBuffer.draw(graphics, minimapWidth, minimapHeight, 1, 1);
            graphics.setColor(0);
            graphics.setColor(16777215);
            frameCounter++;
            // The player marker blinks on one frame of every five, drawn 5x5 at (x + 2, y - 3).
            if (framePhase(5) == 1) {
                graphics.fillRect(playerX + 2, playerY - 3, 5, 5);
            }
            for (int i = 0; i < npcCount; i++) {
                npcX[i] = GameCanvas.npcs[i].x / 16 * 3
                        + (GameCanvas.npcs[i].x % 16 == 0 ? 0 : GameCanvas.npcs[i].x % 16 < 5 ? 1 : 2);
                npcY[i] = GameCanvas.npcs[i].y / 16 * 3
                        + (GameCanvas.npcs[i].y % 16 == 0 ? 0 : GameCanvas.npcs[i].y % 16 < 5 ? 1 : 2);
                // NPCs and monsters are marked only when active and when both computed coordinates
                // are nonzero; an entity at pixel 0 on either axis gets no marker.
                if (npcX[i] != 0 && npcY[i] != 0 && GameCanvas.npcs[i].active) {
                    graphics.setColor(13954304);
                    graphics.fillRect(npcX[i] + 1, npcY[i] - 2, 4, 4);
                }
            }
            for (int i = 0; i < enemyCount; i++) {
                enemyX[i] = GameCanvas.fieldMonsters[i].x / 16 * 3
                        + (GameCanvas.fieldMonsters[i].x % 16 == 0 ? 0 : GameCanvas.fieldMonsters[i].x % 16 < 5 ? 1 : 2);
                enemyY[i] = GameCanvas.fieldMonsters[i].y / 16 * 3
                        + (GameCanvas.fieldMonsters[i].y % 16 == 0 ? 0 : GameCanvas.fieldMonsters[i].y % 16 < 5 ? 1 : 2);
                if (enemyX[i] != 0 && enemyY[i] != 0 && GameCanvas.fieldMonsters[i].active) {
                    graphics.setColor(16711680);
                    graphics.fillRect(enemyX[i] + 1, enemyY[i] - 2, 4, 4);
                }
            }
            // Positions of boxes and portals are computed only when active, since only active ones
            // are drawn.
            for (int i = 0; i < pickupCount; i++) {
                if (GameCanvas.boxes[i].active) {
                    pickupX[i] = GameCanvas.boxes[i].x / 16 * 3 + (GameCanvas.boxes[i].x % 16 == 0 ? 0
                            : GameCanvas.boxes[i].x % 16 < 5 ? 1 : 2);
                    pickupY[i] = GameCanvas.boxes[i].y / 16 * 3 + (GameCanvas.boxes[i].y % 16 == 0 ? 0
                            : GameCanvas.boxes[i].y % 16 < 5 ? 1 : 2);
                    graphics.setColor(700282);
                    graphics.fillRect(pickupX[i] + 1, pickupY[i] - 2, 4, 4);
                }
            }
            for (int i = 0; i < exitCount; i++) {
                if (GameCanvas.portals[i].active) {
                    exitX[i] = GameCanvas.portals[i].posX / 16 * 3
                            + (GameCanvas.portals[i].posX % 16 == 0 ? 0 : GameCanvas.portals[i].posX % 16 < 5 ? 1 : 2);
                    exitY[i] = GameCanvas.portals[i].posY / 16 * 3
                            + (GameCanvas.portals[i].posY % 16 == 0 ? 0 : GameCanvas.portals[i].posY % 16 < 5 ? 1 : 2);
                    // Portal markers are clamped into 0..minimapWidth-4 and 0..minimapHeight-4 so
                    // a portal on the map edge still shows inside the frame.
                    if (exitX[i] < 0) {
                        exitX[i] = 0;
                    }
                    if (exitX[i] > minimapWidth - 4) {
                        exitX[i] = minimapWidth - 4;
                    }
                    if (exitY[i] < 0) {
                        exitY[i] = 0;
                    }
                    if (exitY[i] > minimapHeight - 4) {
                        exitY[i] = minimapHeight - 4;
                    }
                    graphics.setColor(60711);
                    graphics.fillRect(exitX[i] + 1, exitY[i], 4, 4);
                }
            }
        }
    }

    /**
     * Material list keys. Up on the first entry returns to the tab bar; the cursor still passes
     * through GameLoader.decrement.
     */
    private static void onMaterialKey(int key) {
        switch (key) {
            case 1:
            case 16384:
                if (materialCursor == 0) {
                    materialRow = 0;
                    setMode(0);
                }
                materialCursor = GameLoader.decrement(0, Hero.materialCount - 1, materialCursor);
                // The visible row follows the cursor up, stopping at 0.
                materialRow = materialRow > 0 ? materialRow - 1 : 0;
                return;
            case 2:
            case 32768:
                materialCursor = GameLoader.increment(0, Hero.materialCount - 1, materialCursor);
                // The visible row grows with the cursor but stops at 2 with three or more
                // materials, at 1 with two, and stays 0 with one.
                if (Hero.materialCount > 2) {
                    materialRow = materialRow < 2 ? materialRow + 1 : 2;
                    return;
                }
                if (Hero.materialCount > 1) {
                    materialRow = materialRow < 1 ? materialRow + 1 : 1;
                    return;
                }
                materialRow = 0;
                return;
            // Key codes 16 and 8192 both leave, resetting the position for the next visit.
            case 16:
            case 8192:
                materialRow = 0;
                materialCursor = 0;
                setMode(0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the material page: one slot with an icon cut from strip 8081, a scroll bar, and up to
     * three rows starting at materialCursor - materialRow.
     */
    private static void drawMaterials(Graphics graphics) {
        graphics.drawImage(ImageLoader.getImage(8091), screenWidth >> 1, 60, 17);
        Image slot = ImageLoader.getImage(8092);
        graphics.drawImage(slot, 6 + 3 * (slot.getWidth() - 1), 30, 20);
        GameLoader.drawRegion(graphics, ImageLoader.getImage(8081), 86, 0, 21, 22, 0, 8 + 3 * (slot.getWidth() - 1),
                30, 20);
        Image tabs = ImageLoader.getImage(8079);
        GameLoader.drawClipImage(graphics, 0, tabs.getHeight() / 2, tabs.getWidth(), tabs.getHeight() / 2, 136, 66,
                tabs);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(ImageLoader.getImage(8110), 7, 83 + materialRow * 23, 20);
        if (mode == 4) {
            graphics.drawImage(ImageLoader.getImage(8093), 7 + 3 * (slot.getWidth() - 1), 28, 20);
        }
        if (Hero.materialCount > 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawScrollBar(graphics, materialCursor, Hero.materialCount);
            int top;
            for (int i = top = materialCursor - materialRow; i < top + 3; i++) {
                byte materialId;
                // Rows are skipped when the index is negative or the slot id is below 0. The name
                // comes from materialNames at the drop item's kind, and the count from its count
                // field.
                if (i > -1 && (materialId = Hero.slots[i]) > -1) {
                    int nameIndex = GameCanvas.dropItems[materialId].kind;
                    int count = GameCanvas.dropItems[materialId].count;
                    drawTextShadow(graphics, materialNames[nameIndex], 25, (i - top) * 23 + 85,
                            i == materialCursor ? 16777215 : 7709935, 20);
                    Image digits = ImageLoader.getImage(8097);
                    drawNumber(graphics, count, 138, 90 + (i - top) * 23, digits.getWidth() / 10, digits.getHeight(),
                            digits);
                    if (i == materialCursor) {
                        // The selected material's caption is one fixed text for kinds above 5 and
                        // another for the rest.
                        if (GameCanvas.dropItems[materialId].kind > 5) {
                            drawTextShadow(graphics, "\u953b\u9020\u6750\u6599", 10, 160, 16777215, 20);
                        } else {
                            drawTextShadow(graphics, "\u5408\u6210\u6750\u6599", 10, 160, 16777215, 20);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only key codes 8192 and 16384 leave; 4096 and 32768 return without doing anything.
     */
    private static void onQuestKey(int key) {
        switch (key) {
            case 4096:
                return;
            case 8192:
            case 16384:
                setMode(0);
                break;
            case 32768:
                return;
            default:
                break;
        }
    }

    private static void drawQuest(Graphics graphics) {
        // Text appears only when the current mission id is within missionStates and its state is
        // 1; otherwise the quest page stays blank.
        if (MissionManager.getMissionId() < MissionManager.missionStates.length && MissionManager.missionStates[MissionManager.getMissionId()] == 1) {
            graphics.setColor(10508520);
            graphics.setClip(0, 0, 240, 320);
            graphics.drawString(MissionManager.missionNames[MissionManager.getMissionId()], screenWidth >> 1, 35, 17);
            GameCanvas.drawWrappedText(graphics, MissionManager.missionDescriptions[MissionManager.getMissionId()], 16, 56, 8, 20);
        }
    }

    /**
     * System tab keys, split by systemPage. Save and load first read the time records so the slot
     * list can show which slots are used.
     */
    private static void onSystemKey(int key) {
        switch (systemPage) {
            case 0:
                switch (key) {
                    case 1:
                    case 16384:
                        if (systemIndex == 0) {
                            setMode(0);
                        }
                        // Up on the first button also returns to the tab bar; the index then
                        // passes through GameLoader.decrement as usual.
                        systemIndex = GameLoader.decrement(0, 4, systemIndex);
                        return;
                    case 2:
                    case 32768:
                        systemIndex = GameLoader.increment(0, 4, systemIndex);
                        return;
                    case 16:
                    case 4096:
                    case 131072:
                        switch (systemIndex) {
                            case 0:
                                setSystemPage(1);
                                // If the time record cannot be read, eight zeroes stand in: four
                                // slots of flag and seconds, all marked unused.
                                if (!GameLoader.loadTimeRecord()) {
                                    GameLoader.timeData = new int[8];
                                }
                                saveSlot = 0;
                                return;
                            case 1:
                                setSystemPage(2);
                                if (!GameLoader.loadTimeRecord()) {
                                    GameLoader.timeData = new int[8];
                                }
                                loadSlot = 0;
                                return;
                            case 2:
                                setSystemPage(3);
                                // Opening the volume page calls MusicManager.setVolume(0, 4) when
                                // music is off.
                                if (!MusicManager.musicEnabled) {
                                    MusicManager.setVolume(0, 4);
                                }
                                return;
                            case 3:
                                setSystemPage(4);
                                return;
                            case 4:
                                setSystemPage(5);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 8192:
                        systemIndex = 0;
                        setMode(0);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case 1:
                    case 16384:
                        saveSlot = GameLoader.cycleDown(0, 3, saveSlot);
                        return;
                    case 2:
                    case 32768:
                        saveSlot = GameLoader.cycleUp(0, 3, saveSlot);
                        return;
                    case 16:
                    case 4096:
                    case 131072:
                        // A used slot (flag 1) asks before overwriting. An empty slot saves at
                        // once; both records must succeed, and the && skips the time record if the
                        // game record fails.
                        if (GameLoader.timeData[saveSlot * 2] == 1) {
                            overwriteChoice = 0;
                            setSystemPage(7);
                            return;
                        }
                        // On success the play timer restarts; either way the result hint follows.
                        if (GameLoader.saveGameRecord(saveSlot) && GameLoader.saveTimeRecord(saveSlot)) {
                            GameCanvas.startPlayTimer();
                            hintText = "\u4fdd\u5b58\u6210\u529f";
                        } else {
                            hintText = "\u5b58\u50a8\u5931\u8d25";
                        }
                        setSystemPage(6);
                        return;
                    case 8192:
                    case 65536:
                        setSystemPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case 1:
                    case 16384:
                        loadSlot = GameLoader.cycleDown(0, 3, loadSlot);
                        return;
                    case 2:
                    case 32768:
                        loadSlot = GameLoader.cycleUp(0, 3, loadSlot);
                        return;
                    case 16:
                    case 4096:
                    case 131072:
                        // Only a used slot loads. The menu then returns to the tab bar with the
                        // system page reset.
                        if (GameLoader.timeData[loadSlot * 2] == 1) {
                            GameCanvas.loadGame(loadSlot, 61);
                            systemIndex = 0;
                            setMode(0);
                            setSystemPage(0);
                        }
                        return;
                    case 8192:
                    case 65536:
                        setSystemPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 3:
                switch (key) {
                    case 4:
                    case 65536:
                        // Left lowers the volume by 20. Reaching 0 turns music off and stops all
                        // playback.
                        MusicManager.setVolume(-20, 4);
                        if (MusicManager.volume == 0) {
                            MusicManager.musicEnabled = false;
                            MusicManager.stopAll();
                        }
                        return;
                    case 8:
                    case 131072:
                        // Right at volume 0 first restarts music on track 4 at level 0, so the
                        // following +20 is heard from silence.
                        if (MusicManager.volume == 0) {
                            MusicManager.musicEnabled = true;
                            MusicManager.playTrack(4);
                            MusicManager.volumeControl.setLevel(0);
                            MusicManager.volume = 0;
                        }
                        MusicManager.setVolume(20, 4);
                        return;
                    // Key codes 4096, 8192 and 32768 return to the button list; the volume stays
                    // where it is.
                    case 4096:
                    case 8192:
                    case 32768:
                        setSystemPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                switch (key) {
                    case 4096:
                    case 131072:
                        return;
                    case 8192:
                    case 65536:
                        setSystemPage(0);
                        break;
                    case 16384:
                        return;
                    case 32768:
                        return;
                    default:
                        break;
                }
                return;
            case 5:
                switch (key) {
                    case 16:
                    case 4096:
                    // Confirming leaves to the main menu: menu state is reset, GameCanvas enters
                    // state 3, and when music is enabled track 3 starts at volume 100.
                    case 131072:
                        setSystemPage(0);
                        setMode(0);
                        menuIndex = 0;
                        systemIndex = 0;
                        GameCanvas.enterState(3);
                        GameCanvas.mainMenuState = 0;
                        if (MusicManager.musicEnabled) {
                            MusicManager.setVolume(100, 3);
                            MusicManager.playTrack(3);
                        }
                        return;
                    case 8192:
                    case 65536:
                        setSystemPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                // Any nonzero key closes the hint. A failure text goes back to the save slots so
                // the player can retry; anything else returns to the button list.
                if (key != 0) {
                    if (hintText.endsWith("\u5931\u8d25")) {
                        setSystemPage(1);
                        return;
                    }
                    setSystemPage(0);
                    return;
                }
                break;
            case 7:
                switch (key) {
                    case 4:
                    case 65536:
                        overwriteChoice = GameLoader.cycleDown(0, 1, overwriteChoice);
                        return;
                    case 8:
                    case 131072:
                        overwriteChoice = GameLoader.cycleUp(0, 1, overwriteChoice);
                        return;
                    case 16:
                    case 4096:
                        // Choice 0 overwrites with the same two-record save as an empty slot;
                        // choice 1, or key code 8192, goes back to slot choice.
                        if (overwriteChoice == 0) {
                            if (GameLoader.saveGameRecord(saveSlot) && GameLoader.saveTimeRecord(saveSlot)) {
                                GameCanvas.startPlayTimer();
                                hintText = "\u4fdd\u5b58\u6210\u529f";
                            } else {
                                hintText = "\u5b58\u50a8\u5931\u8d25";
                            }
                            setSystemPage(6);
                            return;
                        }
                        setSystemPage(1);
                        return;
                    case 8192:
                        setSystemPage(1);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the system page for systemPage with button images 8088 and 8089 and label strip 8090,
     * which has five rows.
     */
    private static void drawSystemMenu(Graphics graphics) {
        Image button = ImageLoader.getImage(8088);
        Image buttonSelected = ImageLoader.getImage(8089);
        Image labels = ImageLoader.getImage(8090);
        Image volumeBar = ImageLoader.getImage(8105);
        switch (systemPage) {
            case 0:
                // Five buttons 31 pixels apart from y 35. The highlighted image is used only when
                // the tab is entered, so the preview shows all five plain.
                for (int i = 0; i < 5; i++) {
                    if (i == systemIndex && mode == 6) {
                        GameLoader.drawClipImage(graphics, 0, 0, buttonSelected.getWidth(), buttonSelected.getHeight(),
                                (screenWidth - buttonSelected.getWidth()) / 2, 35 + 31 * i, buttonSelected);
                    } else {
                        GameLoader.drawClipImage(graphics, 0, 0, button.getWidth(), button.getHeight(),
                                (screenWidth - button.getWidth()) / 2, 35 + 31 * i, button);
                    }
                    GameLoader.drawClipImage(graphics, 0, labels.getHeight() / 5 * i, labels.getWidth(),
                            labels.getHeight() / 5, (screenWidth - labels.getWidth()) / 2, 43 + 31 * i, labels);
                }
                return;
            case 1: {
                int[] time = new int[3];
                GameLoader.drawClipImage(graphics, 0, 0, button.getWidth(), button.getHeight(),
                        (screenWidth - button.getWidth()) / 2, 35, button);
                GameLoader.drawClipImage(graphics, 0, labels.getHeight() / 5 * systemIndex, labels.getWidth(),
                        labels.getHeight() / 5, (screenWidth - labels.getWidth()) / 2, 43, labels);
                // Each slot's seconds split into hours, minutes and seconds: 3725 gives 1, 2 and
                // 5, printed as 01, 02 and 05 with the separator between them.
                for (int i = 0; i < 4; i++) {
                    time[0] = GameLoader.timeData[i * 2 + 1] / 3600;
                    time[1] = (GameLoader.timeData[i * 2 + 1] - time[0] * 3600) / 60;
                    time[2] = GameLoader.timeData[i * 2 + 1] - time[0] * 3600 - time[1] * 60;
                    if (i == saveSlot) {
                        GameLoader.drawClipImage(graphics, 0, 0, buttonSelected.getWidth(), buttonSelected.getHeight(),
                                (screenWidth - buttonSelected.getWidth()) / 2, 35 + 31 * (i + 1), buttonSelected);
                    } else {
                        GameLoader.drawClipImage(graphics, 0, 0, button.getWidth(), button.getHeight(),
                                (screenWidth - button.getWidth()) / 2, 35 + 31 * (i + 1), button);
                    }
                    // Only slots flagged 1 show a time; others show fixed text.
                    if (GameLoader.timeData[i * 2] == 1) {
                        drawTextShadow(graphics,
                                (time[0] < 10 ? "0" : "") + time[0] + "\uff1a" + (time[1] < 10 ? "0" : "") + time[1]
                                        + "\uff1a" + (time[2] < 10 ? "0" : "") + time[2],
                                screenWidth >> 1, 43 + (i + 1) * 31, 16777215, 17);
                    } else {
                        drawTextShadow(graphics, "\u65e0\u8bb0\u5f55", screenWidth >> 1, 43 + (i + 1) * 31, 16777215,
                                17);
                    }
                }
                return;
            }
            case 2: {
                int[] time = new int[3];
                GameLoader.drawClipImage(graphics, 0, 0, button.getWidth(), button.getHeight(),
                        (screenWidth - button.getWidth()) / 2, 35, button);
                GameLoader.drawClipImage(graphics, 0, labels.getHeight() / 5 * systemIndex, labels.getWidth(),
                        labels.getHeight() / 5, (screenWidth - labels.getWidth()) / 2, 43, labels);
                for (int i = 0; i < 4; i++) {
                    time[0] = GameLoader.timeData[i * 2 + 1] / 3600;
                    time[1] = (GameLoader.timeData[i * 2 + 1] - time[0] * 3600) / 60;
                    time[2] = GameLoader.timeData[i * 2 + 1] - time[0] * 3600 - time[1] * 60;
                    if (i == loadSlot) {
                        GameLoader.drawClipImage(graphics, 0, 0, buttonSelected.getWidth(), buttonSelected.getHeight(),
                                (screenWidth - buttonSelected.getWidth()) / 2, 35 + 31 * (i + 1), buttonSelected);
                    } else {
                        GameLoader.drawClipImage(graphics, 0, 0, button.getWidth(), button.getHeight(),
                                (screenWidth - button.getWidth()) / 2, 35 + 31 * (i + 1), button);
                    }
                    if (GameLoader.timeData[i * 2] == 1) {
                        drawTextShadow(graphics,
                                (time[0] < 10 ? "0" : "") + time[0] + "\uff1a" + (time[1] < 10 ? "0" : "") + time[1]
                                        + "\uff1a" + (time[2] < 10 ? "0" : "") + time[2],
                                screenWidth >> 1, 43 + (i + 1) * 31, 16777215, 17);
                    } else {
                        drawTextShadow(graphics, "\u65e0\u8bb0\u5f55", screenWidth >> 1, 43 + (i + 1) * 31, 16777215,
                                17);
                    }
                }
                return;
            }
            case 3: {
                short[] barWidths = {6, 12, 18, 26, 34};
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(ImageLoader.getImage(8104), screenWidth >> 1, 60, 17);
                // The bar width is chosen by volume/20: volume 60 picks barWidths[2], 18 pixels.
                // Volumes from 20 to 119 map to the five widths, and 0 draws only the panel.
                int level = MusicManager.volume / 20;
                if (MusicManager.volume > 0) {
                    GameLoader.drawClipImage(graphics, 0, 0, barWidths[level - 1], volumeBar.getHeight(),
                            screenWidth - volumeBar.getWidth() >> 1, 97, volumeBar);
                    return;
                }
                break;
            }
            case 4:
                graphics.setColor(3866816);
                // Only helpLines 0..7 are drawn here, centred and 21 pixels apart from y 30.
                for (int i = 0; i < 8; i++) {
                    graphics.drawString(helpLines[i], screenWidth >> 1, 30 + i * 21, 17);
                }
                return;
            case 5:
                graphics.setColor(0);
                graphics.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 90, 60, 17);
                graphics.drawString("\u786e\u5b9a", 4, 185, 20);
                graphics.drawString("\u8fd4\u56de", 148, 185, 20);
                return;
            case 6:
                drawHint(graphics);
                return;
            case 7:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(ImageLoader.getImage(8094), screenWidth >> 1, screenHeight >> 1, 3);
                graphics.setColor(41915);
                graphics.drawString("\u662f\u5426\u8986\u76d6\u8bb0\u5f55\uff01", screenWidth >> 1,
                        screenHeight - 40 >> 1, 17);
                // The arrow moves 55 pixels between the two answers: at overwriteChoice 0 it sits
                // 40 left of centre, at 1 it sits 15 right.
                graphics.drawImage(ImageLoader.getImage(8084), (screenWidth >> 1) - 40 + overwriteChoice * 55,
                        (screenHeight >> 1) + 7, 20);
                graphics.setColor(41915);
                graphics.drawString("\u662f", (screenWidth >> 1) - 30, screenHeight >> 1, 20);
                graphics.setColor(41915);
                graphics.drawString("\u5426", (screenWidth >> 1) + 25, screenHeight >> 1, 20);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the current hint in a centred box; with no hint set, a default text is stored and
     * shown.
     */
    private static void drawHint(Graphics graphics) {
        try {
            if (hintText == null) {
                hintText = "\u4f7f\u7528\u6210\u529f";
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(ImageLoader.getImage(8094), screenWidth >> 1, screenHeight >> 1, 3);
            // Texts with the failure ending are drawn red (16711680), the rest in another colour.
            // The y (screenHeight - 20) >> 1 places the text 10 above centre, since the
            // subtraction binds first.
            if (hintText.endsWith("\u5931\u8d25")) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(41915);
            }
            graphics.drawString(hintText, screenWidth >> 1, screenHeight - 20 >> 1, 17);
        } catch (Exception e) {
            System.out.println(" drawHint er : " + e);
        }
    }

    /**
     * Shop key handling, split by shopPage. categoryCount caps the stock-list category: 6 in
     * shopMode 1, 1 otherwise.
     */
    public static final void handleShopKey(int key) {
        int categoryCount = 1;
        switch (shopMode) {
            case 0:
                categoryCount = 1;
                break;
            case 1:
                categoryCount = 6;
                break;
            case 2:
                categoryCount = 1;
                break;
            default:
                break;
        }
        switch (shopPage) {
            case 0:
                switch (key) {
                    // Confirm enters the stock list (page 1) or the inventory list (page 2) for
                    // the current shop tab, starting from the first entry.
                    case 2:
                    case 16:
                    case 4096:
                    case 32768:
                        shopTop = 0;
                        shopRow = 0;
                        shopCursor = 0;
                        shopCategory = 0;
                        animFrame = 0;
                        switch (shopTab) {
                            case 0:
                                setShopPage(1);
                                return;
                            case 1:
                                setShopPage(2);
                                break;
                            default:
                                break;
                        }
                        return;
                    // Key codes 4, 65536, 8 and 131072 switch the shop tab and rebuild its list
                    // through resetShop.
                    case 4:
                    case 65536:
                        shopTab = GameLoader.cycleDown(0, 1, shopTab);
                        shopTop = 0;
                        shopRow = 0;
                        shopCursor = 0;
                        shopCategory = 0;
                        resetShop();
                        return;
                    case 8:
                    case 131072:
                        shopTab = GameLoader.cycleUp(0, 1, shopTab);
                        shopTop = 0;
                        shopRow = 0;
                        shopCursor = 0;
                        shopCategory = 0;
                        resetShop();
                        return;
                    // Leaving resets the shop, then hands control back by GameCanvas.state: state
                    // 4 calls setWorldState(0) and state 5 calls setFightState(0).
                    case 8192:
                        shopTab = 0;
                        shopTop = 0;
                        shopRow = 0;
                        shopCursor = 0;
                        shopCategory = 0;
                        animFrame = 0;
                        if (GameCanvas.state == 4) {
                            GameCanvas.setWorldState(0);
                            return;
                        }
                        if (GameCanvas.state == 5) {
                            GameCanvas.setFightState(0);
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case 1:
                    case 16384:
                        // Up on the first stock entry goes back to the tab choice, first reloading
                        // the stock row for shopMode so the header preview matches.
                        if (shopCursor == 0) {
                            switch (shopMode) {
                                case 0:
                                    fillListFromTable(stockIds[0]);
                                    break;
                                case 1:
                                    fillListFromTable(stockIds[1]);
                                    break;
                                case 2:
                                    fillListFromTable(stockIds[7]);
                                    break;
                                default:
                                    break;
                            }
                            setShopPage(0);
                        } else {
                            shopCursor = GameLoader.decrement(0, listCount - 1, shopCursor);
                            shopRow = GameLoader.decrement(0, visibleRows - 1, shopRow);
                            shopTop = shopCursor - shopRow;
                        }
                        animFrame = 0;
                        return;
                    case 2:
                    case 32768:
                        if (shopCursor < listCount - 1) {
                            shopCursor++;
                            if (shopRow < listCount - 1 && shopRow < visibleRows - 1) {
                                shopRow++;
                            }
                        }
                        shopTop = shopCursor - shopRow;
                        animFrame = 0;
                        return;
                    case 4:
                    case 65536:
                        // Only shopMode 1 has several categories. Its list is rebuilt from
                        // stockIds[shopCategory + 1], and the other modes keep their single list.
                        shopCategory = GameLoader.cycleDown(0, categoryCount - 1, shopCategory);
                        switch (shopMode) {
                            case 1:
                                // Equipment stock categories 0 to 5 map to stockIds rows 1 to 6.
                                fillListFromTable(stockIds[shopCategory + 1]);
                                break;
                            default:
                                break;
                        }
                        shopRow = 0;
                        shopCursor = 0;
                        shopTop = 0;
                        animFrame = 0;
                        return;
                    case 8:
                    case 131072:
                        shopCategory = GameLoader.cycleUp(0, categoryCount - 1, shopCategory);
                        switch (shopMode) {
                            case 1:
                                fillListFromTable(stockIds[shopCategory + 1]);
                                break;
                            default:
                                break;
                        }
                        shopRow = 0;
                        shopCursor = 0;
                        shopTop = 0;
                        animFrame = 0;
                        return;
                    // Confirm opens the quantity page at one item.
                    case 16:
                    case 4096:
                        animFrame = 0;
                        quantity = 0;
                        setShopPage(3);
                        return;
                    case 8192:
                        shopRow = 0;
                        shopCursor = 0;
                        shopTop = 0;
                        setShopPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (key) {
                    case 1:
                    case 16384:
                        // Up on the first inventory entry returns to the tab choice after
                        // reloading category 0.
                        if (shopCursor == 0) {
                            setGoodsTab(0);
                            setShopPage(0);
                        } else {
                            shopCursor = GameLoader.decrement(0, listCount - 1, shopCursor);
                            shopRow = GameLoader.decrement(0, visibleRows - 1, shopRow);
                            shopTop = shopCursor - shopRow;
                        }
                        animFrame = 0;
                        return;
                    case 2:
                    case 32768:
                        if (shopCursor < listCount - 1) {
                            shopCursor++;
                            if (shopRow < listCount - 1 && shopRow < visibleRows - 1) {
                                shopRow++;
                            }
                        }
                        shopTop = shopCursor - shopRow;
                        animFrame = 0;
                        return;
                    // Inventory categories 0..6 reload through setGoodsTab, just like the goods
                    // tab.
                    case 4:
                    case 65536:
                        shopCategory = GameLoader.cycleDown(0, 6, shopCategory);
                        setGoodsTab(shopCategory);
                        shopRow = 0;
                        shopCursor = 0;
                        shopTop = 0;
                        animFrame = 0;
                        return;
                    case 8:
                    case 131072:
                        shopCategory = GameLoader.cycleUp(0, 6, shopCategory);
                        setGoodsTab(shopCategory);
                        shopRow = 0;
                        shopCursor = 0;
                        shopTop = 0;
                        animFrame = 0;
                        return;
                    case 16:
                    case 4096:
                        // Only a filled entry can be sold.
                        if (listIndex[shopCursor] != -1) {
                            animFrame = 0;
                            quantity = 0;
                            setShopPage(3);
                            return;
                        }
                        return;
                    case 8192:
                        setGoodsTab(0);
                        shopRow = 0;
                        shopCursor = 0;
                        shopTop = 0;
                        setShopPage(0);
                        break;
                    default:
                        break;
                }
                return;
            case 3: {
                short[] entry = null;
                int maxQuantity;
                // Buying allows quantity up to 99, that is 100 items. Selling is capped at the
                // stack count: a count of 5 allows quantity 0..4, so 1 to 5 items.
                if (shopTab == 0) {
                    maxQuantity = 99;
                } else if (shopCategory == 0) {
                    maxQuantity = (entry = Hero.entries[listIndex[shopCursor]])[4] - 1;
                } else {
                    maxQuantity = (entry = Hero.rows[listIndex[shopCursor]])[entry.length - 1] - 1;
                }
                switch (key) {
                    case 4:
                    case 65536:
                        quantity = GameLoader.cycleDown(0, maxQuantity, quantity);
                        return;
                    case 8:
                    case 131072:
                        quantity = GameLoader.cycleUp(0, maxQuantity, quantity);
                        return;
                    case 16:
                    case 4096:
                        // A sale removes quantity + 1 items from the same row, pays the price last
                        // drawn, and rebuilds the list with the cursor at the top.
                        if (shopTab != 0) {
                            hintText = "\u51fa\u552e\u6210\u529f";
                            for (int i = 0; i <= quantity; i++) {
                                Hero.removeEntry(listIndex[shopCursor], entry[1]);
                            }
                            Hero.addMoney(price);
                            shopRow = 0;
                            shopCursor = 0;
                            shopTop = 0;
                            setGoodsTab(shopCategory);
                        } else if (Hero.money >= price) {
                            short[] bought = GameLoader.unitTable[listIndex[shopCursor]];
                            hintText = "\u8d2d\u4e70\u6210\u529f";
                            if (shopMode == 2) {
                                for (int i = 0; i <= quantity; i++) {
                                    Hero.addItem(bought);
                                }
                            } else {
                                for (int i = 0; i <= quantity; i++) {
                                    Hero.addEntry(bought[0], bought[1], bought[2],
                                            GameLoader.unitTable[bought[0]][GameLoader.unitTable[bought[0]].length - 1],
                                            false, -1);
                                }
                            }
                            Hero.spendMoney(price);
                        } else {
                            hintText = "\u91d1\u94b1\u4e0d\u8db3\uff01";
                        }
                        setShopPage(4);
                        return;
                    // Key code 8192 returns to the list the quantity page came from.
                    case 8192:
                        if (shopTab == 0) {
                            setShopPage(1);
                            return;
                        }
                        setShopPage(2);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 4:
                // Any nonzero key closes the hint and returns to the list for the current shop
                // tab.
                switch (key) {
                    case 0:
                        return;
                    default:
                        if (shopTab == 0) {
                            setShopPage(1);
                            return;
                        }
                        setShopPage(2);
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Rebuilds the shared list for the current shop tab: stock rows by shopMode for tab 0 (row 0,
     * 1 or 7), or all goods entries for tab 1.
     */
    public static final void resetShop() {
        switch (shopTab) {
            case 0:
                switch (shopMode) {
                    case 0:
                        fillListFromTable(stockIds[0]);
                        return;
                    case 1:
                        fillListFromTable(stockIds[1]);
                        return;
                    case 2:
                        fillListFromTable(stockIds[7]);
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                setGoodsTab(0);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the shop with the same centring as drawGameMenu. It shows two tab images 30 pixels
     * apart with the selected one raised 2 pixels, then the money and the page body.
     */
    public static final void drawShop(Graphics graphics) {
        frameCounter++;
        screenWidth = ImageLoader.getImage(8080).getWidth();
        screenHeight = ImageLoader.getImage(8080).getHeight();
        graphics.translate((240 - screenWidth) / 2, (320 - screenHeight) / 2);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(ImageLoader.getImage(8080), 0, 0, 20);
        for (int i = 0; i < 2; i++) {
            if (shopTab == i) {
                graphics.drawImage(ImageLoader.getImage(8118), 5 + i * 30, 5, 20);
            } else {
                graphics.drawImage(ImageLoader.getImage(8117), 5 + i * 30, 7, 20);
            }
        }
        graphics.drawImage(ImageLoader.getImage(8120), 90, 7, 20);
        Image tabLabels = ImageLoader.getImage(8119);
        for (int i = 0; i < 2; i++) {
            GameLoader.drawClipImage(graphics, i * tabLabels.getWidth() / 2, 0, tabLabels.getWidth() / 2,
                    tabLabels.getHeight(), 6 + i * 30, 8, tabLabels);
        }
        Image digits = ImageLoader.getImage(8097);
        // Money is centred on x 140. With 6-pixel digits, 1234 starts at 140 - 4*6/2 = 128.
        drawNumber(graphics, Hero.money,
                140 - new StringBuffer().append(Hero.money).toString().length() * digits.getWidth() / 10 / 2, 13,
                digits.getWidth() / 10, digits.getHeight(), digits);
        graphics.setClip(0, 0, 240, 320);
        try {
            switch (shopPage) {
                case 0:
                    drawGoodsList(graphics, shopCategory, shopCursor, shopRow, shopTop);
                    return;
                case 1:
                    if (animTimer > animDelay) {
                        animTimer = 0;
                        switch (shopMode) {
                            case 0:
                                if (!isLastAnimFrame(shopCategory)) {
                                    animFrame = 0;
                                    break;
                                }
                                animFrame = 0;
                                break;
                            case 1:
                                if (!isLastAnimFrame(shopCategory + 1)) {
                                    animFrame = 0;
                                    break;
                                }
                                animFrame = 0;
                                break;
                            case 2:
                                animFrame = 0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        animTimer++;
                    }
                    drawGoodsList(graphics, shopCategory, shopCursor, shopRow, shopTop);
                    return;
                case 2:
                    if (animTimer > animDelay) {
                        animTimer = 0;
                        if (!isLastAnimFrame(shopCategory)) {
                            animFrame = 0;
                        } else {
                            animFrame = 0;
                        }
                    } else {
                        animTimer++;
                    }
                    drawGoodsList(graphics, shopCategory, shopCursor, shopRow, shopTop);
                    return;
                case 3: {
                    short[] entry;
                    // The quantity page looks up the priced item the same way as the lists: a
                    // unitTable row when buying, an entry or row when selling.
                    if (shopTab == 0) {
                        entry = GameLoader.unitTable[listIndex[shopCursor]];
                    } else if (shopCategory == 0) {
                        entry = Hero.entries[listIndex[shopCursor]];
                    } else {
                        entry = Hero.rows[listIndex[shopCursor]];
                    }
                    // The price is unit price times count, halved with integer division on sale: 3
                    // items at 25 are 75, and sell for 37.
                    price = GameLoader.unitTable[entry[0]][3] * (quantity + 1);
                    // items sell for half their price
                    if (shopTab == 1) {
                        price /= 2;
                    }
                    drawGoodsList(graphics, shopCategory, shopCursor, shopRow, shopTop);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(ImageLoader.getImage(8113), screenWidth >> 1, 80, 17);
                    graphics.drawImage(ImageLoader.getImage(8120), screenWidth / 2, 150, 17);
                    graphics.setColor(34712);
                    graphics.drawString("\u6570\u91cf", screenWidth >> 1, 100, 17);
                    // The arrows around the quantity blink on six of every ten frames.
                    if (framePhase(10) <= 5) {
                        graphics.setClip(0, 0, 240, 320);
                        Image arrow = ImageLoader.getImage(8084);
                        graphics.drawImage(arrow, screenWidth / 2 + 20, 130, 20);
                        GameLoader.drawRegion(graphics, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2,
                                screenWidth / 2 - 30, 130, 20);
                    }
                    // The count shown is quantity + 1, centred on screenWidth/2.
                    drawNumber(graphics, 1 + quantity,
                            screenWidth / 2 - new StringBuffer().append(1 + quantity).toString().length()
                                    * digits.getWidth() / 10 / 2,
                            130, digits.getWidth() / 10, digits.getHeight(), digits);
                    drawNumber(graphics, price, screenWidth / 2, 156, digits.getWidth() / 10, digits.getHeight(),
                            digits);
                    return;
                }
                case 4:
                    drawHint(graphics);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    /**
     * Returns the frame counter modulo period, so callers get a repeating pattern tied to draw
     * calls. framePhase(10) <= 5 is true 6 frames out of 10. The counter is reset past 10000 to
     * keep it small. period must be positive.
     */
    public static final int framePhase(int period) {
        if (frameCounter > 10000) {
            frameCounter = 0;
        }
        return frameCounter % period;
    }

    /**
     * Picks one of three equal-width cells of strip 8111: cell 0 when the value rises, cell 1 when
     * it falls, cell 2 when it is unchanged.
     */
    private static void drawCompareArrow(Graphics graphics, int[] pair, int x, int y) {
        Image arrows;
        int arrowWidth = (arrows = ImageLoader.getImage(8111)).getWidth() / 3;
        int height = arrows.getHeight();
        if (pair[0] < pair[1]) {
            GameLoader.drawClipImage(graphics, arrowWidth * 0, 0, arrowWidth, height, x, y, arrows);
            return;
        }
        if (pair[0] > pair[1]) {
            GameLoader.drawClipImage(graphics, arrowWidth * 1, 0, arrowWidth, height, x, y, arrows);
            return;
        }
        GameLoader.drawClipImage(graphics, arrowWidth * 2, 0, arrowWidth, height, x, y, arrows);
    }

    /**
     * Rebuilds the shared list with every Hero.rows row whose type is in types, grouped by the
     * order of types and then by row. Rows past the 160 capacity are counted but not stored.
     */
    private static void fillListFromTypes(int[] types) {
        for (int i = 0; i < listIndex.length; i++) {
            listIndex[i] = -1;
        }
        listCount = 0;
        for (int i = 0; i < types.length; i++) {
            for (int row = 0; row < Hero.rows.length; row++) {
                if (Hero.rows[row][1] == types[i]) {
                    int free;
                    if ((free = findFreeSlot()) != -1) {
                        listIndex[free] = row;
                    }
                    listCount++;
                }
            }
        }
    }

    /**
     * Adjusts hero stats for an equipment change. newItem -1 subtracts oldItem, oldItem -1 adds
     * newItem, and otherwise the difference is added: defence 8 replacing 5 adds 3. At least one
     * of the two must be a real id, and other types change nothing.
     */
    public static final void applyEquipBonus(int type, int newItem, int oldItem, int role) {
        BattleHero hero = GameCanvas.heroes[role];
        switch (type) {
            // Armour types use unitTable columns 5..12 in the same order drawItemCompare shows
            // them.
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (newItem != -1) {
                    if (oldItem != -1) {
                        hero.defense += GameLoader.unitTable[newItem][5] - GameLoader.unitTable[oldItem][5];
                        hero.attackPower += GameLoader.unitTable[newItem][6] - GameLoader.unitTable[oldItem][6];
                        hero.gaugeSpeed += GameLoader.unitTable[newItem][7] - GameLoader.unitTable[oldItem][7];
                        hero.hit += GameLoader.unitTable[newItem][8] - GameLoader.unitTable[oldItem][8];
                        hero.crit += GameLoader.unitTable[newItem][9] - GameLoader.unitTable[oldItem][9];
                        hero.dodge += GameLoader.unitTable[newItem][10] - GameLoader.unitTable[oldItem][10];
                        hero.maxHealth += GameLoader.unitTable[newItem][11] - GameLoader.unitTable[oldItem][11];
                        hero.maxMana += GameLoader.unitTable[newItem][12] - GameLoader.unitTable[oldItem][12];
                        return;
                    }
                    hero.defense += GameLoader.unitTable[newItem][5];
                    hero.attackPower += GameLoader.unitTable[newItem][6];
                    hero.gaugeSpeed += GameLoader.unitTable[newItem][7];
                    hero.hit += GameLoader.unitTable[newItem][8];
                    hero.crit += GameLoader.unitTable[newItem][9];
                    hero.dodge += GameLoader.unitTable[newItem][10];
                    hero.maxHealth += GameLoader.unitTable[newItem][11];
                    hero.maxMana += GameLoader.unitTable[newItem][12];
                    return;
                }
                hero.defense -= GameLoader.unitTable[oldItem][5];
                hero.attackPower -= GameLoader.unitTable[oldItem][6];
                hero.gaugeSpeed -= GameLoader.unitTable[oldItem][7];
                hero.hit -= GameLoader.unitTable[oldItem][8];
                hero.crit -= GameLoader.unitTable[oldItem][9];
                hero.dodge -= GameLoader.unitTable[oldItem][10];
                hero.maxHealth -= GameLoader.unitTable[oldItem][11];
                hero.maxMana -= GameLoader.unitTable[oldItem][12];
                return;
            // Weapons use columns 5, 6 and 7 for attack, hit and crit.
            case 21:
            case 22:
            case 23:
                if (newItem != -1) {
                    if (oldItem != -1) {
                        hero.attackPower += GameLoader.unitTable[newItem][5] - GameLoader.unitTable[oldItem][5];
                        hero.hit += GameLoader.unitTable[newItem][6] - GameLoader.unitTable[oldItem][6];
                        hero.crit += GameLoader.unitTable[newItem][7] - GameLoader.unitTable[oldItem][7];
                        return;
                    }
                    hero.attackPower += GameLoader.unitTable[newItem][5];
                    hero.hit += GameLoader.unitTable[newItem][6];
                    hero.crit += GameLoader.unitTable[newItem][7];
                    return;
                }
                hero.attackPower -= GameLoader.unitTable[oldItem][5];
                hero.hit -= GameLoader.unitTable[oldItem][6];
                hero.crit -= GameLoader.unitTable[oldItem][7];
                break;
            default:
                break;
        }
    }

    /**
     * Maps each of the eleven tag strings used in this class to a row of an eleven-row strip and
     * draws it at (x, y). An unknown string draws nothing and prints a console message.
     */
    public static final void drawTag(Graphics graphics, String tag, int x, int y, Image tags) {
        int frame;
        if (tag.equals("\u653b\u51fb")) {
            frame = 0;
        } else if (tag.equals("\u9632\u5fa1")) {
            frame = 1;
        } else if (tag.equals("\u95ea\u907f")) {
            frame = 2;
        } else if (tag.equals("\u901f\u5ea6")) {
            frame = 3;
        } else if (tag.equals("\u66b4\u51fb")) {
            frame = 4;
        } else if (tag.equals("\u547d\u4e2d")) {
            frame = 5;
        } else if (tag.equals("\u56de\u8840")) {
            frame = 6;
        } else if (tag.equals("\u56de\u9b54")) {
            frame = 7;
        } else if (tag.equals("\u6012\u6c14")) {
            frame = 8;
        } else if (tag.equals("\u751f\u547d")) {
            frame = 9;
        } else if (tag.equals("\u9b54\u6cd5")) {
            frame = 10;
        } else {
            frame = -1;
        }
        if (frame != -1) {
            GameLoader.drawClipImage(graphics, 0, tags.getHeight() / 11 * frame, tags.getWidth(), tags.getHeight() / 11,
                    x, y, tags);
            return;
        }
        System.out.println("\u4f60\u753b\u9519\u4e86,\u6ca1\u6709\u8fd9\u4e2a\u5b57!!!!");
    }

    /**
     * Rebuilds the shared list with every Hero.rows row whose column 1 equals type. Clearing first
     * makes findFreeSlot hand out positions 0, 1, 2 in order.
     */
    private static void loadItemList(int type) {
        for (int i = 0; i < listIndex.length; i++) {
            listIndex[i] = -1;
        }
        listCount = 0;
        for (int row = 0; row < Hero.rows.length; row++) {
            if (Hero.rows[row][1] == type) {
                int free;
                if ((free = findFreeSlot()) != -1) {
                    listIndex[free] = row;
                }
                listCount++;
            }
        }
    }

    /**
     * Rebuilds the shared list from Hero.entries, keeping rows whose id is not -1 and whose type
     * is not excludedType; callers here pass -1.
     */
    private static void loadGoodsList(int excludedType) {
        for (int i = 0; i < listIndex.length; i++) {
            listIndex[i] = -1;
        }
        listCount = 0;
        for (int row = 0; row < Hero.entries.length; row++) {
            if (Hero.entries[row][0] != -1) {
                int free = findFreeSlot();
                if (Hero.entries[row][1] != excludedType) {
                    if (free != -1) {
                        listIndex[free] = row;
                    }
                    listCount++;
                }
            }
        }
    }

    /**
     * For each id in turn, adds every unitTable row whose column 0 equals it, so the list follows
     * the order of ids.
     */
    private static void fillListFromTable(short[] ids) {
        for (int i = 0; i < listIndex.length; i++) {
            listIndex[i] = -1;
        }
        listCount = 0;
        for (int i = 0; i < ids.length; i++) {
            for (int row = 0; row < GameLoader.unitTable.length; row++) {
                if (GameLoader.unitTable[row][0] == ids[i]) {
                    int free;
                    if ((free = findFreeSlot()) != -1) {
                        listIndex[free] = row;
                    }
                    listCount++;
                }
            }
        }
    }

    /**
     * Returns the first position still -1. Since every loader clears the list first, positions
     * fill contiguously, and -1 is returned once all 160 are used.
     */
    private static int findFreeSlot() {
        for (int i = 0; i < listIndex.length; i++) {
            if (listIndex[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws a 5-pixel bar in a 66-pixel track at x 164. The bar is 66/count tall at step*position,
     * shifted by the remainder except at position 0, so the last entry ends at y 150. With 4
     * entries the step is 16 and the remainder 2: position 3 is drawn at 134. A count of 0 or
     * above 66 gives height 0.
     */
    private static void drawScrollBar(Graphics graphics, int position, int count) {
        graphics.setColor(16770180);
        int step = 0;
        int remainder = 0;
        if (count != 0) {
            step = 66 / count;
            remainder = 66 % count;
        }
        if (position == 0) {
            graphics.fillRect(164, 84 + step * position, 5, step);
            return;
        }
        graphics.fillRect(164, 84 + step * position + remainder, 5, step);
    }

    /**
     * Draws value digit by digit, using each digit as the frame index into strip digits. Digits
     * are spaced digitWidth - 1 apart so borders overlap. Negative values draw nothing.
     */
    private static void drawNumber(Graphics graphics, int value, int x, int y, int digitWidth, int digitHeight,
            Image digits) {
        if (value >= 0) {
            String text = String.valueOf(value);
            for (int i = 0; i < text.length(); i++) {
                TileMap.drawImageFrame(graphics, i * (digitWidth - 1) + x, y, digitWidth, digitHeight,
                        Integer.parseInt(text.substring(i, i + 1)), digits);
            }
        }
    }

    /**
     * Draws a black copy one pixel down and right, then the text in colour. The full 240x320 clip
     * and smallFont stay set on the Graphics afterwards.
     */
    public static final void drawTextShadow(Graphics graphics, String text, int x, int y, int color, int anchor) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameConstants.smallFont);
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private static void setEquipPage(int page) {
        equipPage = page;
    }

    private static void setGoodsPage(int page) {
        goodsPage = page;
    }

    private static void setSystemPage(int page) {
        systemPage = page;
    }

    private static void setShopPage(int page) {
        shopPage = page;
    }

    /**
     * Steps the goods screens on a timer: every 31 calls demoStep advances. Steps 1..5 load the
     * goods list and show its pages 0..3, and step 6 hands worldState 10 to GameCanvas and resets
     * everything to start again.
     */
    public static final void tickGameMenu() {
        tickCount++;
        if (tickCount > 30) {
            tickCount = 0;
            demoStep++;
            switch (demoStep) {
                case 1:
                    mode = 0;
                    GameLoader.frameTick = 0;
                    setMenuIndex(2);
                    // The goods list is loaded before the pages that index it are shown; on an
                    // empty list those pages raise an exception in drawGoods, which it catches.
                    loadGoodsList(-1);
                    return;
                case 2:
                    setMenuIndex(2);
                    mode = 3;
                    setGoodsPage(0);
                    return;
                case 3:
                    setGoodsPage(1);
                    return;
                case 4:
                    setGoodsPage(2);
                    return;
                case 5:
                    setGoodsPage(3);
                    return;
                case 6:
                    GameCanvas.setWorldState(10);
                    mode = 0;
                    GameLoader.frameTick = 0;
                    setMenuIndex(0);
                    setGoodsPage(0);
                    demoStep = 0;
                    break;
                default:
                    break;
            }
        }
    }

    static {
        // Row 0 is the stock for shopMode 0, rows 1..6 the six shopMode 1 categories, and row 7
        // the stock for shopMode 2.
        stockIds = new short[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
                {11, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38,
                        39},
                {41, 42, 43, 44, 45, 47, 49, 51, 53, 55, 57, 59},
                {101, 102, 103, 104, 105, 107, 109, 111, 113, 115, 117, 119},
                {81, 82, 83, 84, 85, 87, 89, 91, 93, 95, 97, 99},
                {61, 62, 63, 64, 65, 67, 69, 71, 73, 75, 77, 79},
                {121, 122, 124, 125, 127, 128, 130, 131, 133, 134, 136, 137, 139, 140, 142, 143},
                {145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159}};
        itemNames = new String[]{"\u7597\u4f24\u836f", "\u56de\u8840\u4e39", "\u6cbb\u6108\u795e\u4e39",
                "\u5929\u5c71\u96ea\u83b2", "\u5929\u6c60\u51b0\u6cc9", "\u56de\u6c14\u4e39",
                "\u6021\u795e\u795e\u4e39", "\u878d\u7075\u4e39", "\u674e\u675c\u9152", "\u6587\u541b\u9152",
                "\u51f6\u517d\u623e\u6c34", "\u6625\u96f7\u7434", "\u781a\u96ea\u7434", "\u5357\u98ce\u7434",
                "\u9e23\u51e4\u7434", "\u7f57\u6e58\u7434", "\u5b9d\u66e6\u7434", "\u9e64\u9e23\u79cb\u6708\u7434",
                "\u67af\u6728\u9f99\u541f\u7434", "\u98de\u7011\u8fde\u73e0\u7434", "\u4e0a\u53e4\u8f69\u8f95\u7434",
                "\u5e7b\u591c\u5251", "\u7384\u51b0\u5251", "\u6600\u971c\u5251", "\u96ea\u6f9c\u5251",
                "\u70c8\u7130\u5251", "\u5c01\u9b54\u5251", "\u88c2\u5730\u5251", "\u5929\u740a\u5251",
                "\u566c\u9b42\u5251", "\u8f69\u8f95\u5251", "\u67f3\u6728\u6756", "\u82dc\u84ff\u4ed7",
                "\u8d64\u9cde\u6756", "\u51b0\u9cde\u6756", "\u91d1\u9cde\u6756", "\u7389\u9cde\u6756",
                "\u6708\u9b54\u6756", "\u51a5\u706b\u6756", "\u7384\u6b66\u6756", "\u81f3\u5c0a\u6756",
                "\u7c97\u5e03\u5934\u5e3d", "\u7cbe\u94c1\u5934\u76d4", "\u8d64\u94dc\u5934\u76d4",
                "\u7384\u94c1\u5934\u76d4", "\u9ed1\u94c1\u5934\u76d4", "\u9ed1\u91d1\u5934\u76d4",
                "\u6b7b\u795e\u5934\u76d4", "\u5730\u715e\u5934\u76d4", "\u5929\u715e\u5934\u76d4",
                "\u8840\u715e\u5934\u76d4", "\u6218\u795e\u5934\u76d4", "\u7834\u574f\u8005\u5934\u76d4",
                "\u6e6e\u706d\u8005\u5934\u76d4", "\u9057\u5fd8\u8005\u5934\u76d4", "\u795e\u79d8\u5934\u76d4",
                "\u9ed1\u7687\u51a0", "\u767d\u7389\u9f99\u51a0", "\u8d24\u8005\u4e4b\u51a0",
                "\u6740\u622e\u4e4b\u51a0", "\u4e0a\u53e4\u8f69\u8f95\u5195", "\u7a3b\u8349\u978b",
                "\u5e06\u5e03\u978b", "\u7cbe\u68c9\u978b", "\u517d\u76ae\u978b", "\u7cbe\u94c1\u978b",
                "\u7384\u94c1\u6218\u9774", " \u9ed1\u94c1\u6218\u9774", "\u9ed1\u91d1\u6218\u9774",
                "\u767d\u91d1\u6218\u9774", "\u7384\u91d1\u6218\u9774", "\u517d\u7259\u6218\u9774",
                "\u9b54\u76ae\u9774", "\u9f99\u9aa8\u9774", "\u9752\u51a5\u957f\u9774", "\u65e0\u6781\u9b54\u9774",
                "\u5730\u9f99\u5723\u9774", "\u5929\u9f99\u5723\u9774", "\u8d24\u8005\u5723\u9774",
                "\u5938\u7236\u9010\u65e5\u9774", "\u4e0a\u53e4\u8f69\u8f95\u9774", "\u9ebb\u5e03\u8863",
                "\u9752\u7eb1\u886b", "\u957f\u98ce\u8863", "\u517d\u76ae\u5939\u514b", "\u7cbe\u94c1\u94e0\u7532",
                "\u9ed1\u94c1\u6218\u7532", "\u9ed1\u91d1\u6218\u7532", "\u7cbe\u91d1\u6218\u7532",
                "\u7384\u91d1\u6218\u7532", "\u9cc4\u76ae\u9b54\u7532", "\u9f99\u9aa8\u7ef8\u8863",
                "\u9752\u51a5\u6218\u8863", "\u65e0\u6781\u9b54\u8863", "\u5e7d\u7075\u5916\u8863",
                "\u5929\u9f99\u5723\u8863", "\u6e38\u4fa0\u5916\u8863", "\u9f99\u76ae\u5916\u5957",
                "\u81f3\u5c0a\u5916\u5957", "\u5929\u9b54\u795e\u7532", "\u4e0a\u53e4\u8f69\u8f95\u7532",
                "\u68c9\u7d6e\u62ab\u98ce", "\u68c9\u5e03\u6597\u7bf7", "\u7ed2\u6bdb\u6597\u7bf7",
                "\u517d\u76ae\u6597\u7bf7", "\u8f6f\u94c1\u6597\u7bf7", "\u94f6\u4e1d\u6597\u7bf7",
                "\u91d1\u4e1d\u6597\u7bf7", "\u9f99\u76ae\u6597\u7bf7", "\u8d35\u65cf\u6597\u7bf7",
                "\u6b7b\u5bd2\u6597\u7bf7", "\u60ca\u9b42\u6597\u7bf7", "\u6708\u795e\u6597\u7bf7",
                "\u50b2\u89c6\u5929\u5730\u62ab\u98ce", "\u9057\u5fd8\u8005\u62ab\u98ce", "\u6740\u622e\u62ab\u98ce",
                "\u5723\u5149\u62ab\u98ce", "\u65e0\u6781\u62ab\u98ce", "\u8d24\u8005\u62ab\u98ce",
                "\u5929\u9b54\u6597\u7bf7", "\u4e0a\u53e4\u8f69\u8f95\u6597\u7bf7", "\u5bd2\u51b0\u6212\u6307",
                "\u72ee\u543c\u6212\u6307", "\u7384\u6b66\u6212\u6307", "\u5e1d\u738b\u9879\u94fe",
                "\u6731\u96c0\u9879\u94fe", "\u9752\u9f99\u9879\u94fe", "\u795e\u5723\u8170\u5e26",
                "\u5b8c\u7f8e\u8170\u5e26", "\u8e0f\u9b42\u8170\u5e26", "\u715e\u661f\u6302\u5760",
                "\u5669\u68a6\u6302\u5760", "\u6df7\u6c8c\u6302\u5760", "\u7ec8\u7ed3\u624b\u5957",
                "\u9752\u51a5\u624b\u5957", "\u65e0\u6781\u624b\u5957", "\u5929\u5e1d\u8033\u73af",
                "\u6740\u622e\u8033\u73af", "\u8f69\u8f95\u8033\u73af", "\u5c90\u9ec4\u624b\u956f",
                "\u5954\u72fc\u624b\u956f", "\u6e05\u971c\u624b\u956f", "\u5929\u5730\u5fbd\u7ae0",
                "\u9057\u5fd8\u5fbd\u7ae0", "\u5929\u9f99\u50cf\u7ae0", "\u4e94\u53f6\u8349", "\u5c0f\u73cd\u8611",
                "\u7d20\u5170\u82b1", "\u767e\u5408\u82bd", "\u5c71\u91cc\u7ea2", "\u4e01\u9999\u53f6", "\u7fbd\u6bdb",
                "\u4e4c\u91d1\u77ff", "\u8d64\u91d1\u77ff", "\u9ec4\u91d1\u77ff", "\u7360\u7259", "\u9aa8\u5934",
                "\u9cde\u7247", "\u5934\u9aa8", "\u5c16\u89d2", "\u5927\u529b\u795e\u4e39",
                "\u56de\u590d50\u70b9\u8840", "\u56de\u590d300\u70b9\u8840", "\u56de\u590d1000\u70b9\u8840",
                "\u8840\u503c\u5168\u6ee1", "\u56de\u590d30\u70b9\u9b54", "\u56de\u590d100\u70b9\u9b54",
                "\u56de\u590d300\u70b9\u9b54", "\u9b54\u6cd5\u5168\u6ee1", "\u56de\u590d50\u70b9\u6012\u6c14",
                "\u6012\u6c14\u5168\u6ee1", "\u6ee1\u8840\u590d\u6d3b\u4e00\u4eba",
                "\u6fc0\u6d3b\u5168\u90e8\u6f5c\u80fd"};
        skillNames = new String[]{"\u7d27\u6025\u5305\u624e", "\u9f99\u5377\u98ce\u672f", "\u98ce\u5377\u6b8b\u4e91",
                "\u5c01\u9b54\u672f", "\u51b0\u523a\u672f", "\u516d\u9b54\u7434\u97f3", "\u6b66\u795e\u9644\u4f53",
                "\u95ea\u7535\u672f", "\u96f7\u9706\u4e07\u94a7", "\u5251\u6c14\u65a9", "\u5b9a\u8eab\u672f",
                "\u5e7b\u5f71\u5251\u821e", "\u9b3c\u7075\u7f20\u7ed5", "\u706b\u7403\u672f",
                "\u6b8b\u661f\u9668\u843d", "\u666e\u6e21\u4f17\u751f", "\u65cb\u98ce\u672f", "\u8fd8\u9b42\u672f"};
        skillDescs = new String[]{"\u5355\u4f53\u52a0\u8840", "\u5355\u4f53\u653b\u51fb2\u500d\u4f24\u5bb3",
                "\u7fa4\u4f53\u653b\u51fb2.5\u500d\u4f24\u5bb3",
                "\u4e00\u6bb5\u65f6\u95f4\u5185\u963b\u6b62\u654c&\u4eba\u4f7f\u7528\u9b54\u6cd5",
                "\u5355\u4f53\u653b\u51fb3\u500d\u4f24\u5bb3", "\u7fa4\u4f53\u653b\u51fb3\u500d\u4f24\u5bb3",
                "\u4e00\u6bb5\u65f6\u95f4\u5185\u4f7f\u6211\u65b9&\u653b\u51fb\u52a0\u500d",
                "\u5355\u4f53\u653b\u51fb2\u500d\u4f24\u5bb3", "\u7fa4\u4f53\u653b\u51fb2.5\u500d\u4f24\u5bb3",
                "\u5355\u4f53\u653b\u51fb3\u500d\u4f24\u5bb3",
                "\u4e00\u6bb5\u65f6\u95f4\u5185\u4f7f\u9009\u4e2d&\u654c\u4eba\u65e0\u6cd5\u884c\u52a8",
                "\u7fa4\u4f53\u653b\u51fb3\u500d\u4f24\u5bb3",
                "\u4e00\u6bb5\u65f6\u95f4\u5185\u4f7f\u5168\u4f53&\u654c\u4eba\u653b\u51fb\u4e0b\u964d",
                "\u5355\u4f53\u653b\u51fb2\u500d\u4f24\u5bb3", "\u7fa4\u4f53\u653b\u51fb2.5\u500d\u4f24\u5bb3",
                "\u6211\u65b9\u5168\u4f53\u56de\u590d\u751f\u547d&\u53d7\u4eba\u7269\u7b49\u7ea7\u5f71\u54cd",
                "\u5355\u4f53\u653b\u51fb3\u500d\u4f24\u5bb3",
                "\u4f7f\u6b7b\u4ea1\u961f\u53cb\u590d\u6d3b\u5e76&\u56de\u590d300\u70b9\u8840\u503c"};
        materialNames = new String[]{"\u4e94\u53f6\u8349", "\u5c0f\u73cd\u8611", "\u7d20\u5170\u82b1",
                "\u767e\u5408\u82bd", "\u5c71\u91cc\u7ea2", "\u4e01\u9999\u53f6", "\u7fbd\u6bdb", "\u4e4c\u91d1\u77ff",
                "\u8d64\u91d1\u77ff", "\u9ec4\u91d1\u77ff", "\u7360\u7259", "\u9aa8\u5934", "\u9cde\u7247",
                "\u5934\u9aa8", "\u5c16\u89d2"};
        // Slot order matches the panel: slot 0 is type 21 (plus roleIndex when listing), slots
        // 1..5 are armour types 11..15.
        equipSlotTypes = new int[]{21, 11, 12, 13, 14, 15};
        // The timer counts past 3 before resetting, so the reset branch runs once every five
        // draws.
        animDelay = 3;
        animTimer = 0;
        // One sequence per icon row of strip 8095; rows 0..6 match goods categories 0..6.
        animSequences = new int[][]{{0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1, 2}, {0, 1}, {0, 1, 2}};
        // Fourteen lines are stored; the help page draws only the first eight.
        helpLines = new String[]{"\u65b9\u5411\u952e/\u6570\u5b572468\u952e:", "\u63a7\u5236\u4eba\u7269\u884c\u8d70",
                "\u6570\u5b575\u952e/\u4e2d\u5fc3\u952e:", "\u786e\u5b9a,\u5bf9\u8bdd", "0\u952e:\u5c0f\u5730\u56fe",
                "\u529f\u80fd\u5f00\u542f\u540e\uff1a", "#\u952e:\u6b66\u5668\u953b\u9020",
                "*\u952e:\u836f\u54c1\u5408\u6210", "\u5c0f\u5a03\u5a03\u4f1a\u548c\u4f60\u505a\u6e38\u620f",
                "\u4f1a\u5f97\u5230\u4e30\u539a\u7684\u5956\u52b1\u54e6",
                "\u78b0\u5230\u91c7\u96c6\u70b9\u8981\u8010\u5fc3\u7684",
                "\u91c7\u96c6\u554a\uff0c\u6709\u4e86\u6750\u6599\u5c31",
                "\u53ef\u4ee5\u7545\u5feb\u7684\u5408\u6210\u548c\u953b", "\u9020\u4e86"};
        creditLines = new String[]{"\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4",
                "\u4e3a\u6b66\u52a8\u4e7e\u5764\u6e38\u620f\u7684", "\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002",
                "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4",
                "\u6388\u6743\u793a\u4f8b\u8fd0\u8425\u516c\u53f8",
                "\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38",
                "\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002\u793a\u4f8b",
                "\u6e38\u620f\u5de5\u4f5c\u5ba4\u540c",
                "\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0",
                "\u8425\u7684\u76f8\u5173\u5ba2\u670d\u670d\u52a1\u53ca", "\u6280\u672f\u652f\u6301\u3002",
                "\u5ba2\u670d\u7535\u8bdd\uff1a", "4000000000", "\u5ba2\u670d\u90ae\u7bb1\uff1asupport@",
                "mail.example"};
    }
}
