/*
 * Runs a paid prize wheel inside a centered panel as a small state machine: 0 is the menu, 1 waits
 * to spin, 2 spins, 3 shows a result message and 4 shows help text. handleKey moves between states
 * and charges 200 money when a spin starts. updateSpin advances the wheel on each call while state
 * is 2 and grants the prize of the slot it stops on, and draw renders whichever state is current.
 * draw also stores the panel size that handleKey and updateSpin use to wrap messages, so it needs
 * to have run once before those messages are built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LuckyWheel implements GameConstants {
   /**
    * 0 menu, 1 ready, 2 spinning, 3 result, 4 help; set by handleKey and updateSpin.
    */
   private static int state;
   /**
    * Total steps taken in the current spin; currentSlot is this count modulo 16.
    */
   private static int stepCount;
   /**
    * Count at which the spin stops, drawn from 50 to 100 when a spin is paid for.
    */
   private static int targetStep;
   private static int currentSlot;
   private static int tickCounter;
   /**
    * Length of the slow start phase, and also the margin before targetStep where slowing down
    * begins.
    */
   private static int minStep;
   /**
    * Calls waited between slow steps; raised while slowing down and reset to 3 after each spin.
    */
   private static int stepDelay = 3;
   private static String[] resultLines;
   private static int panelWidth;
   private static int panelHeight;
   private static int selection;
   private static String infoText = "欢迎光临本赌场，想试试您的运气吗？神器，极品装备任您赢。只需花费200金币,大奖等着您。";
   /**
    * Prize kind per slot, indexed like slotPositions: 0 nothing, 1 money, 2 item, 3 equipment, 4
    * weapon.
    */
   private static int[] slotTypes;
   /**
    * Top-left corners of the 16 slots, ordered clockwise round a rectangle: five along the top,
    * four down the right, four back along the bottom and three up the left.
    */
   private static int[][] slotPositions;

   public static final void setSelection(int value) {
      selection = value;
   }

   public static final void loadImages() {
      GameLoader.commonImage.beginLoad();
      // These ten ids cover every image that draw and drawWheel fetch.
      GameLoader.commonImage.loadImages(new int[]{8080, 8088, 8089, 8092, 8093, 8094, 8097, 8077, 8078, 8120});
      GameLoader.commonImage.finishLoad();
   }

   public static final void handleKey(int key) {
      switch (state) {
         case 0:
            switch (key) {
               // Keys 16 and 4096 both confirm the highlighted row; 8192 leaves with the row reset
               // to 0, and 16384 and 32768 move the row within 0 to 2.
               case 16:
               case 4096:
                  switch (selection) {
                     case 0:
                        state = 1;
                        return;
                     case 1:
                        state = 4;
                        return;
                     case 2:
                        // Row 2 leaves by setting GameCanvas.worldState to 0 and, unlike key 8192,
                        // keeps the selection.
                        GameCanvas.worldState = 0;
                     default:
                        return;
                  }
               case 8192:
                  selection = 0;
                  GameCanvas.worldState = 0;
                  return;
               case 16384:
                  selection = GameLoader.cycleDown(0, 2, selection);
                  return;
               case 32768:
                  selection = GameLoader.cycleUp(0, 2, selection);
                  return;
               default:
                  return;
            }
         case 1:
            switch (key) {
               case 16:
               case 4096:
                  // Spins only if money covers the 200 cost; the target and the start length are
                  // picked before the money is taken.
                  if (Hero.money >= 200) {
                     state = 2;
                     targetStep = GameLoader.randomInt(50, 100);
                     minStep = GameLoader.randomInt(7, 11);
                     Hero.spendMoney(200);
                  } else {
                     // panelWidth here is the one stored by the last draw.
                     resultLines = GameLoader.wrapText("对不起，&您的金钱不足!", GameConstants.smallFont, panelWidth, '&');
                     state = 3;
                  }
                  return;
               case 8192:
                  state = 0;
               default:
                  return;
            }
         case 2:
         default:
            break;
         case 3:
            switch (key) {
               case 16:
               case 4096:
               case 8192:
                  // Setting stepCount to the slot index keeps the wheel on the slot where it
                  // stopped and brings the count back under 16 for the next spin.
                  stepCount = currentSlot;
                  state = 1;
               default:
                  return;
            }
         case 4:
            switch (key) {
               case 16:
               case 4096:
               case 8192:
                  state = 0;
               case 16384:
               default:
                  return;
               case 32768:
                  return;
            }
      }

   }

   // Fast in the middle of the spin, slowing down near the start and the end.
   public static final void updateSpin() {
      switch (state) {
         case 0:
         case 1:
         default:
            break;
         case 2:
            // Start phase: one step every stepDelay+2 calls (every 5 at stepDelay 3). It is skipped if the
            // wheel already stands at minStep or beyond.
            if (stepCount < minStep) {
               if (tickCounter > stepDelay) {
                  ++stepCount;
                  tickCounter = 0;
               } else {
                  ++tickCounter;
               }
            } else if (stepCount < targetStep - minStep) {
               ++stepCount;
            } else if (tickCounter > stepDelay) {
               ++stepCount;
               tickCounter = 0;
               if (stepCount % 2 == 0) {
                  ++stepDelay;
               }
            } else {
               ++tickCounter;
            }

            // With 16 slots, step 60 stops on slot 12, the only type-0 slot.
            currentSlot = stepCount % slotTypes.length;
            // An equality test is enough because stepCount rises by at most one per call and
            // starts below 16, under any targetStep.
            if (stepCount == targetStep) {
               String message = "";
               int pick = 0;
               switch (slotTypes[currentSlot]) {
                  case 0:
                     message = "运气不好，&再试试吧！";
                     break;
                  case 1:
                     int gold = GameLoader.randomInt(10, 700);
                     Hero.addMoney(gold);
                     message = "获得金钱：&" + gold;
                     break;
                  case 2:
                     // Rows 0 to 10 each appear three times in the pool.
                     int[] itemPool = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10};
                     pick = GameLoader.randomInt(0, itemPool.length - 1);
                     short[] entry = GameLoader.unitTable[itemPool[pick]];
                     // The entry's first three values and its last one go to Hero.addEntry; its
                     // first value also indexes the item name.
                     Hero.addEntry(entry[0], entry[1], entry[2], entry[entry.length - 1], false, -1);
                     message = "恭喜获得物品：&" + GameMenu.itemNames[entry[0]];
                     break;
                  case 3:
                     // Equipment prizes come from unitTable rows 41 to 144 and weapons from rows
                     // 11 to 40.
                     pick = GameLoader.randomInt(41, 144);
                     entry = GameLoader.unitTable[pick];
                     Hero.addEntry(entry[0], entry[1], entry[2], entry[entry.length - 1], false, -1);
                     message = "恭喜获得装备：&" + GameMenu.itemNames[entry[0]];
                     break;
                  case 4:
                     pick = GameLoader.randomInt(11, 40);
                     entry = GameLoader.unitTable[pick];
                     Hero.addEntry(entry[0], entry[1], entry[2], entry[entry.length - 1], false, -1);
                     message = "恭喜获得武器：&" + GameMenu.itemNames[entry[0]];
               }

               // Wrapped 10 px narrower than the panel; draw shows these lines over the wheel in
               // state 3.
               resultLines = GameLoader.wrapText(message, GameConstants.smallFont, panelWidth - 10, '&');
               state = 3;
               // stepDelay was raised during the slowdown, so it returns to 3 for the next spin.
               stepDelay = 3;
            }
      }

   }

   public static final void draw(Graphics g) {
      // Read from the panel image every frame and kept for the message wrapping in handleKey and
      // updateSpin.
      panelWidth = ImageLoader.getImage(8080).getWidth();
      panelHeight = ImageLoader.getImage(8080).getHeight();
      // Centers the panel on the 240x320 screen; all later coordinates are relative to the panel.
      g.translate((240 - panelWidth) / 2, (320 - panelHeight) / 2);
      g.setClip(0, 0, panelWidth, panelHeight);
      g.drawImage(ImageLoader.getImage(8080), 0, 0, 20);
      switch (state) {
         case 0:
            g.setColor(16711935);
            g.drawString("幸运转盘", panelWidth >> 1, 6, 17);
            String[] options = new String[]{"开始游戏", "游戏说明", "返回游戏"};

            for(int i = 0; i < options.length; ++i) {
               if (selection == i) {
                  // Rows are 45 px apart; the selected row gets the highlight button image and a
                  // different text color.
                  g.drawImage(ImageLoader.getImage(8089), panelWidth >> 1, 45 + i * 45, 17);
                  g.setColor(16701813);
               } else {
                  g.drawImage(ImageLoader.getImage(8088), panelWidth >> 1, 45 + i * 45, 17);
                  g.setColor(740436);
               }

               g.drawString(options[i], panelWidth >> 1, 50 + i * 45, 17);
            }
            break;
         case 1:
            drawWheel(g);
            g.setColor(16711935);
            g.drawString("请按5键开始", panelWidth >> 1, 6, 17);
            break;
         case 2:
            drawWheel(g);
            break;
         case 3:
            drawWheel(g);
            g.drawImage(ImageLoader.getImage(8094), panelWidth >> 1, 70, 17);
            g.setColor(16711935);

            // Result lines are spaced 19 px apart over the message box image.
            for(int i = 0; i < resultLines.length; ++i) {
               g.drawString(resultLines[i], panelWidth >> 1, 79 + i * 19, 17);
            }

            return;
         case 4:
            g.setColor(16711935);
            g.drawString("幸运转盘", panelWidth >> 1, 6, 17);
            // The help text is wrapped again on every frame.
            String[] infoLines = GameLoader.wrapText(infoText, GameConstants.smallFont, panelWidth - 10, '&');
            g.setColor(77105);

            for(int i = 0; i < infoLines.length; ++i) {
               g.drawString(infoLines[i], panelWidth >> 1, 50 + i * 20, 17);
            }
      }

   }

   private static void drawWheel(Graphics g) {
      // Drawn back to front: wheel background, slot frames, current-slot marker, prize icons, a
      // second marker, then a copy of the current prize in the middle.
      g.drawImage(ImageLoader.getImage(8120), panelWidth >> 1, 135, 17);
      g.setColor(16777215);

      for(int i = 0; i < slotPositions.length; ++i) {
         g.drawImage(ImageLoader.getImage(8092), slotPositions[i][0], slotPositions[i][1], 20);
      }

      g.drawImage(ImageLoader.getImage(8078), slotPositions[currentSlot][0], slotPositions[currentSlot][1], 20);

      for(int i = 0; i < slotPositions.length; ++i) {
         // The icon strip holds five frames of equal width, and slotTypes[i] picks the frame, so
         // each of the types 0 to 4 has its own picture.
         GameLoader.drawClipImage(g, slotTypes[i] * ImageLoader.getImage(8077).getWidth() / 5, 0, ImageLoader.getImage(8077).getWidth() / 5, ImageLoader.getImage(8077).getHeight(), slotPositions[i][0], slotPositions[i][1], ImageLoader.getImage(8077));
      }

      g.drawImage(ImageLoader.getImage(8093), slotPositions[currentSlot][0] - 2, slotPositions[currentSlot][1] - 2, 20);
      // The column of slot 2 and the row of slot 6 give (76, 101), inside the ring, where the
      // landed prize is repeated.
      g.drawImage(ImageLoader.getImage(8078), slotPositions[2][0], slotPositions[6][1], 20);
      GameLoader.drawClipImage(g, slotTypes[currentSlot] * ImageLoader.getImage(8077).getWidth() / 5, 0, ImageLoader.getImage(8077).getWidth() / 5, ImageLoader.getImage(8077).getHeight(), slotPositions[2][0], slotPositions[6][1], ImageLoader.getImage(8077));
      // Centered on x=100: for money 1234 and a 100 px strip of ten digits, x = 100 - 4*100/10/2 =
      // 80.
      drawNumber(g, Hero.money, 100 - (new StringBuffer()).append(Hero.money).toString().length() * ImageLoader.getImage(8097).getWidth() / 10 / 2, 141, ImageLoader.getImage(8097).getWidth() / 10, ImageLoader.getImage(8097).getHeight(), ImageLoader.getImage(8097));
      g.setClip(0, 0, panelWidth, panelHeight);
   }

   // Draws each decimal digit of the value as a frame of the digit strip image.
   private static void drawNumber(Graphics g, int value, int x, int y, int digitWidth, int digitHeight, Image digits) {
      // Negative values draw nothing.
      if (value >= 0) {
         String text = String.valueOf(value);
         int i = 0;

         for(i = 0; i < text.length(); ++i) {
            // Digits are placed digitWidth - 1 apart, so neighbours overlap by one pixel; each
            // character's numeric value is its frame index in the strip.
            TileMap.drawImageFrame(g, i * (digitWidth - 1) + x, y, digitWidth, digitHeight, Integer.parseInt(text.substring(i, i + 1)), digits);
         }

      }
   }

   static {
      // Index 12 keeps the default 0, making it the only empty slot; money fills ten slots, items
      // and equipment two each, and weapons one.
      int[] types = new int[16];
      types[0] = 1;
      types[1] = 2;
      types[2] = 1;
      types[3] = 1;
      types[4] = 3;
      types[5] = 1;
      types[6] = 1;
      types[7] = 4;
      types[8] = 1;
      types[9] = 1;
      types[10] = 3;
      types[11] = 1;
      types[13] = 1;
      types[14] = 1;
      types[15] = 2;
      slotTypes = types;
      slotPositions = new int[][]{{10, 33}, {43, 33}, {76, 33}, {109, 33}, {142, 33}, {142, 67}, {142, 101}, {142, 135}, {142, 169}, {109, 169}, {76, 169}, {43, 169}, {10, 169}, {10, 135}, {10, 101}, {10, 67}};
   }
}
