/*
 * Plays an opening story sequence. init loads four background pictures and wraps the first story
 * page into lines. draw paints the background for sceneState plus a text bar, and update moves the
 * screen transition on. drawTextBar fades each line in, holds it, fades it out, then moves to the
 * next line, to the next page, or into the closing transition. Once sceneState is 3, the text is
 * done and Transition reports finished, update starts a new game. In sceneState 1, two black
 * panels cover parts of the picture and are erased in steps driven by timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene implements GameConstants {
   /**
    * Picks which background picture draw shows (0 to 3) and how high the text bar sits; in this
    * class only init sets it.
    */
   public static int sceneState = 0;
   /**
    * Each page is wrapped into storyLines, and the lines are shown one at a time.
    */
   private static final String[] storyPages = new String[]{"2010年12月31日，深夜，一对情侣郑辉和李婉正走在前往某购物中心举行的迎春活动的路上。", "李婉抬起手指向购物中心。说：快走！开始倒计时了。&一辆疾驰的汽车向他们驶来", "影视中的一幕映入眼帘...", "郑辉傻傻的坐在地上看着血泊中的女友发呆。李婉在生死的最后一刻用力的推开了郑辉……"};
   private static String[] storyLines;
   private static int pageIndex = 0;
   /**
    * Alpha from 0 to 255 that buildPixels applies to the bar's pixels; drawTextBar changes it by 5
    * per call.
    */
   public static int fadeAlpha = 0;
   public static Image textImage;
   public static Graphics textGraphics;
   public static boolean textDone = false;
   public static boolean fadingOut = false;
   /**
    * Set by resetFade; a line stays at full alpha until 4000 ms have passed since this moment,
    * fade-in included.
    */
   public static long startTime;
   public static int transparentColor = 16776960;
   public static int lineIndex = 0;
   /**
    * Grows by 2 per drawTextBar call while Transition.state is 0; both panel erasing offsets start
    * from it, and a panel that starts erasing sets it back to 0.
    */
   private static int timer = 0;
   /**
    * 2 means fully covered, 1 means being erased and 0 means gone; rightPanelState uses 4, 3 and 0
    * the same way.
    */
   private static int leftPanelState;
   private static int rightPanelState;
   private static boolean leftPanelTrigger = false;
   private static boolean rightPanelTrigger = false;

   public static final void init() {
      sceneState = 0;
      TileMap.viewX = 0;
      TileMap.viewY = 0;
      rightPanelTrigger = false;
      leftPanelTrigger = false;
      timer = 0;
      leftPanelState = 2;
      rightPanelState = 4;
      // Loads the four pictures that draw fetches by id, so they exist before the first frame.
      ResourceLoader.loadData(1);
      GameLoader.gameImage.loadImages(new int[]{5180, 5181, 5182, 5183});
      pageIndex = 0;
      lineIndex = 0;
      // Wrapped to 230 px lines, with '&' passed to wrapText as the break character.
      storyLines = GameLoader.wrapText(storyPages[pageIndex], GameConstants.smallFont, 230, '&');
      resetFade();
      // Offscreen 240x30 bar that each line is rendered into before fading; drawTextBar repaints
      // it on every frame.
      textImage = Image.createImage(240, 30);
      textGraphics = textImage.getGraphics();
   }

   public static final void release() {
      storyLines = null;
      textImage = null;
      textGraphics = null;
      System.gc();
   }

   public static final void update() {
      // With Transition.state at 0 the view is pinned to the origin unless the map is shaking;
      // otherwise the transition's offset moves on by 2 per call.
      if (Transition.state == 0) {
         if (!TileMap.shaking) {
            TileMap.viewX = 0;
            TileMap.viewY = 0;
         }
      } else {
         Transition.offset += 2;
      }

      // The intro ends only when sceneState is 3, textDone is set and Transition.finished is true,
      // all at once.
      if (sceneState == 3 && textDone && Transition.finished) {
         TitleMenuScreen.startNewGame();
      }

      Transition.update();
   }

   public static final void draw(Graphics g) {
      try {
         g.setColor(0);
         // Clears the full 240x320 screen to black each frame; anchor 17 centers each picture
         // horizontally on x=120 at the top.
         g.fillRect(0, 0, 240, 320);
         switch (sceneState) {
            case 0:
               g.drawImage(ImageLoader.getImage(5180), 120, 0, 17);
               break;
            case 1:
               g.drawImage(ImageLoader.getImage(5181), 120, 0, 17);
               drawLeftPanel(g);
               drawRightPanel(g);
               break;
            case 2:
               g.drawImage(ImageLoader.getImage(5182), 120, 0, 17);
               break;
            case 3:
               g.drawImage(ImageLoader.getImage(5183), 120, 0, 17);
               break;
            default:
               break;
         }

         drawTextBar(g);
         // The clip is reset to the whole screen so the skip label and the transition overlays are
         // drawn over everything.
         g.setClip(0, 0, 240, 320);
         GameLoader.drawShadowText(g, "跳过", 200, 240, 16777215, 0);
         Transition.paintTiles(g);
         Transition.paintWipe(g);
      } catch (Exception e) {
         // Any exception in the frame is printed here instead of reaching the caller, leaving that
         // frame partly drawn.
         System.out.println("drawCG error : " + e);
      }

   }

   // Pixels of the transparent color become fully transparent; all others get the current fade alpha.
   public static final int[] buildPixels() {
      // A new array is built on every call, and drawTextBar calls this once per frame.
      int[] pixels = new int[textImage.getWidth() * textImage.getHeight()];
      textImage.getRGB(pixels, 0, textImage.getWidth(), 0, 0, textImage.getWidth(), textImage.getHeight());

      for(int i = 0; i < pixels.length; ++i) {
         // Only the low 24 RGB bits are compared, so the image's own alpha is ignored; the black
         // fill that drawTextBar paints does not match transparentColor, so it fades along with
         // the text.
         if ((pixels[i] & 16777215) == transparentColor) {
            pixels[i] &= 16777215;
         } else {
            pixels[i] = fadeAlpha << 24 | pixels[i] & 16777215;
         }
      }

      return pixels;
   }

   public static final void resetFade() {
      // Restarts the hold timer and the fade from alpha 0 for a new line.
      startTime = System.currentTimeMillis();
      fadingOut = false;
      textDone = false;
      fadeAlpha = 0;
   }

   public static final void drawTextBar(Graphics g) {
      if (Transition.state == 0) {
         g.setClip(0, 0, 240, 320);
         if (!textDone) {
            if (!fadingOut) {
               // Fade in: 51 calls take alpha from 0 to 255, where it stays until more than 4000
               // ms have passed since startTime.
               fadeAlpha += 5;
               if (fadeAlpha >= 255) {
                  fadeAlpha = 255;
                  if (System.currentTimeMillis() - startTime > 4000L) {
                     fadingOut = !fadingOut;
                  }
               }
            } else {
               // Fade out takes 51 more calls; at 0 the bar moves to the next line, else to the
               // next page with a transition, else it starts the closing transition.
               fadeAlpha -= 5;
               if (fadeAlpha <= 0) {
                  fadeAlpha = 0;
                  fadingOut = !fadingOut;
                  // textDone stays true after a page change or after the last line, which hides
                  // the bar; for a next line on the same page, resetFade clears it again.
                  textDone = true;
                  if (lineIndex < storyLines.length - 1) {
                     ++lineIndex;
                     resetFade();
                     triggerSlide();
                  } else if (pageIndex < storyPages.length - 1) {
                     ++pageIndex;
                     lineIndex = 0;
                     storyLines = GameLoader.wrapText(storyPages[pageIndex], GameConstants.smallFont, 230, '&');
                     // The fade is not reset on a page change, so the bar stays hidden until
                     // resetFade is called again.
                     Transition.state = 300;
                     Transition.offset = 0;
                  } else {
                     Transition.startTransition(1);
                  }
               }
            }

            textGraphics.setClip(0, 0, 240, 30);
            textGraphics.setColor(0);
            textGraphics.fillRect(0, 0, textImage.getWidth(), textImage.getHeight());
            GameLoader.drawFontText(textGraphics, storyLines[lineIndex], 120, 4, 0, 16777215, 17);
            // A new RGB image with alpha is built every frame so that fadeAlpha takes effect; its
            // height on screen depends on sceneState.
            Image fadedText = Image.createRGBImage(buildPixels(), textImage.getWidth(), textImage.getHeight(), true);
            switch (sceneState) {
               case 0:
               case 1:
                  g.drawImage(fadedText, 120, 290, 17);
                  break;
               case 2:
                  g.drawImage(fadedText, 120, 270, 17);
                  break;
               case 3:
                  g.drawImage(fadedText, 120, 262, 17);
            }
         }

         // Advances even when textDone is set, so panel erasing keeps running between lines.
         timer += 2;
      }
   }

   public static final void triggerSlide() {
      // In sceneState 1, lineIndex 1 starts the left panel erasing and lineIndex 2 the right one;
      // other lines change nothing.
      if (sceneState == 1) {
         if (lineIndex == 1) {
            leftPanelState = 1;
            timer = 0;
         } else if (lineIndex == 2) {
            rightPanelState = 3;
            timer = 0;
         }
      }

   }

   public static final void drawLeftPanel(Graphics g) {
      // Eight strips 24 px apart run upward from y=168. Each strip is 38 minus its offset tall,
      // and the offset grows 1, 2, 1, 2 from strip to strip, so the upper strips vanish first.
      // After the loop the offset is timer+12, so the panel is gone once timer reaches 38.
      int offset = timer;
      boolean thinStep = true;
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      switch (leftPanelState) {
         case 1:
            int rowY = 168;

            for(int row = 0; row < 8; ++row) {
               g.fillRect(114, rowY + offset - 20, 126, 38 - offset);
               offset += thinStep ? 1 : 2;
               thinStep = !thinStep;
               if (offset < 0) {
                  offset = 0;
               }

               rowY -= 24;
            }

            if (offset >= 50) {
               leftPanelState = 0;
            }
            break;
         case 2:
            // While covered, a single black block hides the area until leftPanelTrigger starts the
            // erasing.
            g.fillRect(114, 0, 126, 167);
            if (leftPanelTrigger) {
               leftPanelState = 1;
               timer = 0;
               leftPanelTrigger = false;
            }
         case 0:
      }

   }

   public static final void drawRightPanel(Graphics g) {
      // Same scheme as drawLeftPanel turned sideways: 11 columns 22 px apart run leftward from
      // x=220, each 30 minus its offset wide. The offset adds 16 over the loop, so the panel ends
      // once timer reaches 34.
      int offset = timer;
      boolean thinStep = true;
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      switch (rightPanelState) {
         case 3:
            int columnX = 220;

            for(int column = 0; column < 11; ++column) {
               g.fillRect(columnX + offset - 10, 167, 30 - offset, 123);
               offset += thinStep ? 1 : 2;
               thinStep = !thinStep;
               if (offset < 0) {
                  offset = 0;
               }

               columnX -= 22;
            }

            if (offset >= 50) {
               rightPanelState = 0;
            }
            break;
         case 4:
            g.fillRect(0, 167, 240, 123);
            if (rightPanelTrigger) {
               rightPanelState = 3;
               timer = 0;
               rightPanelTrigger = false;
            }
         case 0:
      }

   }
}
