/*
 * Runs a modal refining and item-combining screen as one state machine held in static fields: the
 * list (state 0), a confirm step (5), an animated progress bar (1), then success (2) or failure
 * (3). Refining uses handleKey, startCraft, drawCraft and craft; combining uses handleComposeKey,
 * startCompose, drawCompose and compose, and both share cursor, scroll, category, state and the
 * material slots. A start method checks materials through hasMaterials, which also stores the two
 * inventory slots that are later consumed. Once the draw method sees the bar finish, it performs
 * the craft or compose and switches to state 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CraftScreen implements GameConstants {
   // 0 list, 1 in progress, 2 success, 3 failure, 5 confirm
   private static byte state = 0;
   /**
    * Index into GameCanvas.dropItems of the first material, or -1 when none is held; written by
    * hasMaterials and read by the consume and draw code.
    */
   private static int firstSlot;
   /**
    * Selects a row of Hero.equipped, a label row and a block of eight refining recipes; every key
    * path here sets it to 0.
    */
   private static int category;
   public static short[][] paths = null;
   private static int secondSlot;
   /**
    * Width in pixels of the filled bar; drawProgress advances it by 2 each call.
    */
   private static int progress;
   /**
    * Selected entry, 0 to 7, since labels rows have eight entries.
    */
   private static int cursor;
   /**
    * Position of the highlighted row inside the three-row window, kept between 0 and 2, so the top
    * visible entry is cursor - scroll.
    */
   private static int scroll;
   private static int panelWidth;
   private static int panelHeight;
   /**
    * Set by drawProgress when the bar is full, and cleared by the draw method after it performs
    * the action, so the action runs once per bar.
    */
   private static boolean finished = false;
   // result unit, first material unit, second material unit, first amount, second amount;
   // weapon refining recipes start at index 12
   private static final short[][] recipes = new short[][]{
      {0, 145, 146, 1, 1},
      {1, 146, 147, 2, 1},
      {2, 147, 148, 2, 2},
      {3, 148, 149, 1, 2},
      {4, 149, 150, 2, 2},
      {5, 145, 150, 2, 2},
      {6, 146, 150, 2, 2},
      {7, 147, 150, 2, 2},
      {8, 148, 150, 28, 25},
      {9, 145, 149, 28, 30},
      {10, 146, 149, 30, 30},
      {10, 147, 149, 35, 35},
      {13, 151, 152, 3, 3},
      {14, 152, 153, 5, 3},
      {15, 153, 154, 5, 8},
      {16, 154, 155, 8, 5},
      {17, 155, 156, 8, 8},
      {18, 156, 157, 10, 8},
      {19, 157, 158, 10, 10},
      {20, 158, 159, 10, 15}
   };
   /**
    * Weapon id that must be in slot 0 of the category's equipped row before refining entry 8 *
    * category + cursor.
    */
   public static short[] weaponIds = new short[]{12, 13, 14, 15, 16, 17, 18, 19};
   /**
    * Rows 0 to 2 are list names per category; row category + 3 holds the text shown under the
    * list.
    */
   private static final String[][] labels = new String[][]{
      {"南风琴", "鸣凤琴", "罗湘琴", "宝曦琴", "鹤鸣秋月琴", "枯木龙吟琴", "飞瀑连珠琴", "上古轩辕琴"},
      {"剑1", "剑2", "剑3", "剑4", "剑5", "剑6", "剑7", "剑8"},
      {"鞭1", "鞭2", "鞭3", "鞭4", "鞭5", "鞭6", "鞭7", "鞭8"},
      {"南风琴", "鸣凤琴", "罗湘琴", "宝曦琴", "鹤鸣秋月琴", "枯木龙吟琴", "飞瀑连珠琴", "上古轩辕琴"}
   };

   /**
    * Starts at the list with cursor, scroll and category cleared.
    */
   public static final void enter() {
      reset();
   }

   /**
    * Removes both material amounts, then installs the recipe's result unit as the category's
    * weapon. It relies on firstSlot and secondSlot from the latest hasMaterials call, which
    * drawRefine makes in the same frame just before this runs. Any exception is printed and not
    * rethrown, so drawCraft still moves to state 2.
    */
   public static final void craft() {
      try {
         // Refining recipes begin at index 12; category 0 with cursor 2 gives recipe 14, whose
         // result is unit 15.
         int recipe = 12 + category * 8 + cursor;
         consumeItems(firstSlot, recipes[recipe][3]);
         consumeItems(secondSlot, recipes[recipe][4]);
         short[] unit = GameLoader.unitTable[recipes[recipe][0]];
         // Nine values copied from the unit row, with position 3 taken from the row's last element
         // instead of index 3.
         short[] weapon = new short[]{
            unit[0],
            unit[1],
            unit[2],
            unit[unit.length - 1],
            unit[4],
            unit[5],
            unit[6],
            unit[7],
            unit[8]
         };
         // The old id is read before slot 0 is overwritten so that applyEquipBonus can receive
         // both the old and the new id.
         short oldWeapon = Hero.equipped[category][0];
         Hero.equipped[category][0] = weapon[0];
         // Copies the weapon values into equipped positions 6 and up, so slot 0 and slot 6 both
         // receive weapon[0] and slots 1 to 5 are left as they were.
         int index = 6;

         while (index < Hero.equipped[category].length) {
            Hero.equipped[category][index] = weapon[index - 6];
            index++;
         }

         // Receives both the new and the replaced weapon id so the bonus can be adjusted for the
         // change.
         GameMenu.applyEquipBonus(weapon[1], weapon[0], oldWeapon, category);
      } catch (Exception ex) {
         System.out.println(new StringBuffer(" execute er : ").append(ex).toString());
      }
   }

   /**
    * Refining needs the previous weapon in the chain equipped and enough materials; either failing
    * goes to state 3. Success resets the bar to 0 and enters state 1, where drawCraft animates it.
    */
   public static final void startCraft() {
      // For cursor 0 this needs weapon 12 equipped, and recipe 12 yields unit 13, so each step
      // upgrades the weapon by one id.
      if (isEquipped(category, weaponIds[8 * category + cursor])) {
         if (hasMaterials(12 + category * 8 + cursor)) {
            progress = 0;
            state = 1;
         } else {
            state = 3;
         }
      } else {
         state = 3;
      }
   }

   /**
    * Checks one recipe against inventory and, as a side effect, stores the two slots found, or -1,
    * in firstSlot and secondSlot.
    */
   public static final boolean hasMaterials(int recipe) {
      // material kinds are numbered from unit 145
      int firstKind = recipes[recipe][1] - 145;
      int secondKind = recipes[recipe][2] - 145;
      short firstAmount = recipes[recipe][3];
      short secondAmount = recipes[recipe][4];
      // Recipe 12 uses units 151 and 152, so it looks up kinds 6 and 7 and needs 3 of each.
      firstSlot = Hero.findSlotOfKind(firstKind);
      secondSlot = Hero.findSlotOfKind(secondKind);
      if (firstSlot == -1 || secondSlot == -1) {
         return false;
      } else {
         // Each material must reach its amount separately; a surplus of one does not cover the
         // other.
         int firstCount = GameCanvas.dropItems[firstSlot].count;
         int secondCount = GameCanvas.dropItems[secondSlot].count;
         return firstCount >= firstAmount && secondCount >= secondAmount;
      }
   }

   /**
    * Calls Hero.consumeSlot once per unit required, reading the slot field again before each call.
    */
   public static final void consumeItems(int slot, int times) {
      int done = 0;

      while (done < times) {
         Hero.consumeSlot(GameCanvas.dropItems, Hero.slots, GameCanvas.dropItems[slot].slot, 7);
         done++;
      }
   }

   /**
    * Key handling for the refining screen, switching on the current state.
    */
   public static final void handleKey(int key) {
      switch (state) {
         case 0:
            switch (key) {
               // Either confirm code opens the confirm step (state 5) without checking materials
               // yet.
               case 4096:
               case 16:
                  state = 5;
                  return;
               case 8192:
                  category = 0;
                  cursor = 0;
                  scroll = 0;
                  // Clears the list position before leaving, so the next visit starts at the top.
                  GameCanvas.setWorldState(0);
                  return;
               case 16384:
                  // The highlight stays on the same entry in the window while there is room,
                  // moving up one row until it reaches the top.
                  cursor = GameLoader.decrement(0, labels[category].length - 1, cursor);
                  scroll = scroll > 0 ? --scroll : 0;
                  return;
               case 32768:
                  cursor = GameLoader.increment(0, labels[category].length - 1, cursor);
                  scroll = scroll < 2 ? ++scroll : 2;
                  return;
               // These two codes reset category to 0 rather than change category.
               case 65536:
                  category = 0;
                  return;
               case 131072:
                  category = 0;
                  return;
               default:
                  return;
            }
         // Keys are ignored while the bar is filling.
         case 1:
            return;
         // Any nonzero key dismisses the result message and returns to the list.
         case 2:
         case 3:
            if (key != 0) {
               state = 0;
            }
            break;
         // State 4 is never set in this class; its keys call reset.
         case 4:
            switch (key) {
               case 16:
               case 4096:
               case 8192:
                  reset();
                  return;
            }
            break;
         // Confirm runs the material check through startCraft; the back key returns to the list.
         case 5:
            switch (key) {
               case 4096:
               case 16:
                  startCraft();
                  return;
               case 8192:
                  state = 0;
                  return;
            }
      }
   }

   /**
    * Uses the cursor directly as the recipe index, so only recipes 0 to 7 are reachable here, and
    * adds the result to the hero through Hero.addEntry. It relies on the slots stored by the
    * hasMaterials call that drawMaterials makes in the same frame.
    */
   public static final void compose() {
      try {
         int recipe = cursor;
         consumeItems(firstSlot, recipes[recipe][3]);
         consumeItems(secondSlot, recipes[recipe][4]);
         short[] unit;
         // The fourth argument is the last element of the unit-table row indexed by the result
         // unit's first value, not of the result unit's own row.
         Hero.addEntry((unit = GameLoader.unitTable[recipes[recipe][0]])[0], unit[1], unit[2], GameLoader.unitTable[unit[0]][GameLoader.unitTable[unit[0]].length - 1], false, -1);
      } catch (Exception ex) {
         System.out.println(new StringBuffer(" executeCompose er : ").append(ex).toString());
      }
   }

   /**
    * Unlike refining, combining checks only the materials.
    */
   public static final void startCompose() {
      if (hasMaterials(cursor)) {
         progress = 0;
         state = 1;
      } else {
         state = 3;
      }
   }

   /**
    * Same flow as handleKey, but without the two category codes or state 4.
    */
   public static final void handleComposeKey(int key) {
      switch (state) {
         case 0:
            switch (key) {
               case 4096:
               case 16:
                  state = 5;
                  return;
               case 8192:
                  category = 0;
                  cursor = 0;
                  scroll = 0;
                  GameCanvas.setWorldState(0);
                  return;
               case 16384:
                  cursor = GameLoader.decrement(0, labels[category].length - 1, cursor);
                  scroll = scroll > 0 ? --scroll : 0;
                  return;
               case 32768:
                  cursor = GameLoader.increment(0, labels[category].length - 1, cursor);
                  scroll = scroll < 2 ? ++scroll : 2;
                  return;
               default:
                  return;
            }
         case 1:
            return;
         case 2:
            if (key != 0) {
               state = 0;
            }
            break;
         case 3:
            if (key != 0) {
               state = 0;
               return;
            }
            break;
         case 5:
            switch (key) {
               case 4096:
               case 16:
                  startCompose();
                  return;
               case 8192:
                  state = 0;
                  return;
            }
      }
   }

   /**
    * Draws the combining detail: required names and amounts, then the counts currently held. Names
    * are red when either material is short and white otherwise.
    */
   public static final void drawMaterials(Graphics graphics) {
      int row = 0;

      while (row < 2) {
         graphics.drawImage(ImageLoader.getImage(8089), 88, 45 + row * (ImageLoader.getImage(8089).getHeight() + 5), 17);
         row++;
      }

      graphics.drawImage(ImageLoader.getImage(8114), 88, 120, 17);
      GameLoader.drawShadowText(graphics, "所需材料", 88, 8, 16777215, 17);
      int recipe = cursor;
      short firstName = GameLoader.unitTable[recipes[recipe][1]][2];
      short firstAmount = recipes[recipe][3];
      short secondName = GameLoader.unitTable[recipes[recipe][2]][2];
      short secondAmount = recipes[recipe][4];
      int color = 16711680;
      // Also refreshes firstSlot and secondSlot, so the held counts below and a following compose
      // use the current inventory.
      if (hasMaterials(recipe)) {
         color = 16777215;
      }

      GameLoader.drawShadowText(graphics, GameMenu.materialNames[firstName], 88, 52, color, 17);
      GameLoader.drawNumber(graphics, firstAmount, 120, 57, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      GameLoader.drawShadowText(graphics, GameMenu.materialNames[secondName], 88, 87, color, 17);
      GameLoader.drawNumber(graphics, secondAmount, 120, 92, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      // A material that is not held shows a count of 0.
      int firstCount = 0;
      int secondCount = 0;
      if (firstSlot != -1) {
         firstCount = GameCanvas.dropItems[firstSlot].count;
      }

      if (secondSlot != -1) {
         secondCount = GameCanvas.dropItems[secondSlot].count;
      }

      GameLoader.drawShadowText(graphics, "现有材料", 88, 125, 16777215, 17);
      GameLoader.drawNumber(graphics, firstCount, 81, 148, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      GameLoader.drawNumber(graphics, secondCount, 81, 158, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      GameCanvas.drawWrappedText(graphics, "合成", 10, 180, 10, 20);
      GameCanvas.drawWrappedText(graphics, "返回", 135, 180, 10, 20);
   }

   /**
    * Draws the refining panel each frame and also drives the state 1 to 2 transition.
    */
   public static final void drawCraft(Graphics graphics) {
      panelWidth = ImageLoader.getImage(8080).getWidth();
      panelHeight = ImageLoader.getImage(8080).getHeight();
      // Centres the panel on a 240 by 320 screen; a panel 176 wide is shifted 32 pixels right.
      graphics.translate((240 - panelWidth) / 2, (320 - panelHeight) / 2);
      String message = null;
      clipScreen(graphics);
      graphics.drawImage(ImageLoader.getImage(8080), 0, 0, 20);
      switch (state) {
         case 0:
            // The title image holds three frames stacked vertically, and category picks which one
            // is drawn.
            int titleX = ImageLoader.getImage(8080).getWidth() - ImageLoader.getImage(8083).getWidth() >> 1;
            GameLoader.drawClipImage(
               graphics, 0, ImageLoader.getImage(8083).getHeight() / 3 * category, ImageLoader.getImage(8083).getWidth(), ImageLoader.getImage(8083).getHeight() / 3, titleX, 5, ImageLoader.getImage(8083)
            );
            clipScreen(graphics);
            graphics.drawImage(ImageLoader.getImage(8084), 132, 10, 20);
            GameLoader.drawRegion(graphics, ImageLoader.getImage(8084), 0, 0, ImageLoader.getImage(8084).getWidth(), ImageLoader.getImage(8084).getHeight(), 2, 44, 10, 20);
            int rowHeight = ImageLoader.getImage(8088).getHeight();
            int first = cursor - scroll;

            // Draws three rows from first; with cursor 5 and scroll 2, entries 3 to 5 are shown
            // and the highlight sits at y 35 + 31 * 2 = 97.
            for (int row = first; row < first + 3; row++) {
               if (scroll == row - first) {
                  GameLoader.drawClipImage(graphics, 0, 0, ImageLoader.getImage(8089).getWidth(), ImageLoader.getImage(8089).getHeight(), (panelWidth - ImageLoader.getImage(8089).getWidth()) / 2, 35 + 31 * scroll, ImageLoader.getImage(8089));
               } else {
                  GameLoader.drawClipImage(
                     graphics, 0, 0, ImageLoader.getImage(8088).getWidth(), ImageLoader.getImage(8088).getHeight(), (panelWidth - ImageLoader.getImage(8088).getWidth()) / 2, 35 + 31 * (row - first), ImageLoader.getImage(8088)
                  );
               }

               GameLoader.drawShadowText(graphics, labels[category][row], 88, 45 + (row - first) * rowHeight, 16777215, 17);
            }

            clipScreen(graphics);
            graphics.drawImage(ImageLoader.getImage(8114), (panelWidth - ImageLoader.getImage(8114).getWidth()) / 2, 130, 20);
            GameCanvas.drawWrappedText(graphics, labels[category + 3][cursor], 88, 140, 10, 17);
            GameCanvas.drawWrappedText(graphics, "确定", 10, 180, 10, 20);
            GameCanvas.drawWrappedText(graphics, "返回", 135, 180, 10, 20);
            break;
         case 1:
            drawRefine(graphics);
            drawFrame(graphics, 90);
            drawProgress(graphics, 170, 32, 90);
            // Checked after drawProgress so the refine happens in the frame the bar fills, and
            // finished is cleared so it happens once.
            if (finished) {
               craft();
               state = 2;
               finished = false;
            }
            break;
         case 2:
            drawRefine(graphics);
            message = "锻造成功！";
            break;
         case 3:
            drawRefine(graphics);
            message = HintOverlay.getMessage(35, 64);
            break;
         case 5:
            drawRefine(graphics);
      }

      if (message != null) {
         drawMessage(graphics, message, 90);
      }
   }

   /**
    * Refining detail: the prerequisite weapon, the two materials, the result's stats and the
    * soft-key labels. The prerequisite is white when equipped and red when not.
    */
   private static void drawRefine(Graphics graphics) {
      int row = 0;

      while (row < 3) {
         graphics.drawImage(ImageLoader.getImage(8089), 88, 35 + row * ImageLoader.getImage(8089).getHeight(), 17);
         row++;
      }

      graphics.drawImage(ImageLoader.getImage(8114), 88, 130, 17);
      GameLoader.drawShadowText(graphics, "所需材料", 88, 5, 16777215, 17);
      int previous;
      // Cursor 0 has no earlier list entry, so a fixed text is shown instead of
      // labels[category][previous].
      if ((previous = cursor - 1) == -1) {
         if (isEquipped(category, weaponIds[8 * category + cursor])) {
            GameLoader.drawShadowText(graphics, "基础武器", 88, 42, 16777215, 17);
         } else {
            GameLoader.drawShadowText(graphics, "基础武器", 88, 42, 16711680, 17);
         }
      } else if (isEquipped(category, weaponIds[8 * category + cursor])) {
         GameLoader.drawShadowText(graphics, labels[category][previous], 88, 42, 16777215, 17);
      } else {
         GameLoader.drawShadowText(graphics, labels[category][previous], 88, 42, 16711680, 17);
      }

      // Evaluates to 12 + category * 8 + cursor, the same recipe that startCraft and craft use.
      int recipe = 11 + category * 8 + cursor + 1;
      short firstName = GameLoader.unitTable[recipes[recipe][1]][2];
      short firstAmount = recipes[recipe][3];
      short secondName = GameLoader.unitTable[recipes[recipe][2]][2];
      short secondAmount = recipes[recipe][4];
      int color = 16711680;
      if (hasMaterials(recipe)) {
         color = 16777215;
      }

      GameLoader.drawShadowText(graphics, GameMenu.materialNames[firstName], 88, 72, color, 17);
      GameLoader.drawNumber(graphics, firstAmount, 120, 77, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      GameLoader.drawShadowText(graphics, GameMenu.materialNames[secondName], 88, 102, color, 17);
      GameLoader.drawNumber(graphics, secondAmount, 120, 107, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      // Passes 13 + category * 8 + cursor, which equals the result unit of the shown recipe for
      // category 0.
      GameMenu.drawItemStats(graphics, category, 0, 21 + category, 13 + category * 8 + cursor, 45, 136);
      GameCanvas.drawWrappedText(graphics, "炼化", 10, 180, 10, 20);
      GameCanvas.drawWrappedText(graphics, "返回", 135, 180, 10, 20);
   }

   private static boolean isEquipped(int weaponCategory, int weaponId) {
      return Hero.equipped[weaponCategory][0] == weaponId;
   }

   /**
    * Draws three outlines shifted one pixel apart vertically, with the middle one white, then
    * fills the inside at x 3, 170 by 27.
    */
   public static final void drawFrame(Graphics graphics, int y) {
      int line = 0;

      while (line < 3) {
         if (line == 1) {
            graphics.setColor(16777215);
         } else {
            graphics.setColor(4013373);
         }

         graphics.drawRect(2, y + line, 172, 30);
         line++;
      }

      graphics.setColor(16318605);
      graphics.fillRect(3, y + 3, 170, 27);
   }

   /**
    * Each call advances the bar by 2. With width 170 it reaches 170 on the 85th call, and the 86th
    * sets finished. The bar starts at (176 - width) >> 1, which is 3 for width 170, matching
    * drawFrame's fill.
    */
   public static final void drawProgress(Graphics graphics, int width, int height, int y) {
      graphics.setColor(4241607);
      if (progress < width) {
         progress += 2;
      } else {
         progress = width;
         finished = true;
      }

      clipScreen(graphics);
      graphics.fillRect(176 - width >> 1, y + 3, progress, height - 5);
   }

   /**
    * Anchor 17 centres the text horizontally on x 88 with its top at y + 5.
    */
   public static final void drawMessage(Graphics graphics, String message, int y) {
      drawFrame(graphics, y);
      graphics.setColor(16777215);
      if (message != null) {
         GameLoader.drawShadowText(graphics, message, 88, y + 5, 16777215, 17);
      }
   }

   /**
    * Combining counterpart of drawCraft, with the list built from recipes 0 to 7 instead of
    * labels.
    */
   public static final void drawCompose(Graphics graphics) {
      panelWidth = ImageLoader.getImage(8080).getWidth();
      panelHeight = ImageLoader.getImage(8080).getHeight();
      graphics.translate((240 - panelWidth) / 2, (320 - panelHeight) / 2);
      String message = null;
      clipScreen(graphics);
      graphics.drawImage(ImageLoader.getImage(8080), 0, 0, 20);
      switch (state) {
         case 0:
            GameLoader.drawShadowText(graphics, "物品合成", 88, 8, 16777215, 17);
            int rowHeight = ImageLoader.getImage(8088).getHeight();
            int first = cursor - scroll;

            for (int row = first; row < first + 3; row++) {
               if (scroll == row - first) {
                  GameLoader.drawClipImage(graphics, 0, 0, ImageLoader.getImage(8089).getWidth(), ImageLoader.getImage(8089).getHeight(), (panelWidth - ImageLoader.getImage(8089).getWidth()) / 2, 35 + 31 * scroll, ImageLoader.getImage(8089));
               } else {
                  GameLoader.drawClipImage(
                     graphics, 0, 0, ImageLoader.getImage(8088).getWidth(), ImageLoader.getImage(8088).getHeight(), (panelWidth - ImageLoader.getImage(8088).getWidth()) / 2, 35 + 31 * (row - first), ImageLoader.getImage(8088)
                  );
               }

               // The list name comes from the first value of the result unit's row.
               short itemName = GameLoader.unitTable[recipes[row][0]][0];
               GameLoader.drawShadowText(graphics, GameMenu.itemNames[itemName], 88, 45 + (row - first) * rowHeight, 16777215, 17);
            }

            clipScreen(graphics);
            graphics.drawImage(ImageLoader.getImage(8114), (panelWidth - ImageLoader.getImage(8114).getWidth()) / 2, 130, 20);
            // The text under the list is the last element of the selected result unit's row, also
            // looked up in itemNames.
            short description = GameLoader.unitTable[recipes[cursor][0]][GameLoader.unitTable[recipes[cursor][0]].length - 1];
            GameCanvas.drawWrappedText(graphics, GameMenu.itemNames[description], 88, 140, 10, 17);
            GameCanvas.drawWrappedText(graphics, "确定", 10, 180, 10, 20);
            GameCanvas.drawWrappedText(graphics, "返回", 135, 180, 10, 20);
            break;
         case 1:
            drawMaterials(graphics);
            drawFrame(graphics, 90);
            drawProgress(graphics, 170, 32, 90);
            // Same single-run handling as drawCraft, then the success message is shown.
            if (finished) {
               compose();
               state = 2;
               finished = false;
            }

            System.out.println("合成中..");
            break;
         case 2:
            drawMaterials(graphics);
            drawFrame(graphics, 90);
            message = "恭喜合成成功！";
            break;
         case 3:
            drawMaterials(graphics);
            message = "材料不足！";
            break;
         case 5:
            drawMaterials(graphics);
      }

      if (message != null) {
         clipScreen(graphics);
         drawMessage(graphics, message, 90);
      }
   }

   /**
    * Sets the clip to 240 by 320 from the current, possibly translated, origin so later images are
    * not cut off by an earlier clip.
    */
   public static final void clipScreen(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Returns to the list at the top entry and asks the runtime to collect garbage.
    */
   public static final void reset() {
      scroll = 0;
      cursor = 0;
      category = 0;
      state = 0;
      System.gc();
   }

   /**
    * Leaving clears the same state as entering.
    */
   public static final void exit() {
      reset();
   }
}
