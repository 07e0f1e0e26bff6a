/*
 * Runs pooled battle effects: spawn takes a free instance from GameCanvas, places it and applies
 * per-kind setup, and advanceOnce then steps its frame and calls updateByType. That method fires
 * gameplay results such as healing, strikes, status flags and state 3 on enemies or heroes, either
 * at a fixed frame of the sequence or when a moving projectile reaches its stop condition.
 * paintTimed and renderEffect draw the effect and count lifetime down, turning it off once it
 * passes zero; a lifetime of -1 never expires. All frame data sits in static tables indexed by
 * type and then by movePhase, which start out null, so they must be filled before any frame
 * lookup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteEffect extends AnimatedSprite implements GameConstants {
   /**
    * Per type, a flat list holding four shorts for each 1-based slot; read by getFrameSlots.
    */
   public static short[][] frameRects;
   /**
    * Per type and sequence index, returned whole by getFrameEntries.
    */
   public static short[][][] frameOffsets;
   /**
    * Per type and movePhase, the frame values in play order; its length sets lifetimes and the
    * frames on which updateByType fires.
    */
   public static byte[][][] frameSequences;
   /**
    * Per type, image ids addressed by 1-based index in getFrameImage.
    */
   public static short[][] imageIds;
   /**
    * Degrees used only by renderEffect modes 1 and 2, changed by 10 on every draw.
    */
   private int angle;
   private int mode;
   public int effectType;
   /**
    * Draws left before deactivation; -1 disables the countdown.
    */
   public int lifetime;
   /**
    * Defaults to -1; spawn stores its argument, except kinds 15, 19 and 21, which reset it to -1
    * and use targetSlot instead.
    */
   public int targetIndex;
   private int number;
   /**
    * Static, so every number effect shares the palette from the most recent start call.
    */
   private static int palette;
   /**
    * Mirrors the active flag of the effect most recently spawned or updated, not of all effects.
    */
   public static boolean playing;
   /**
    * An index into enemies for kind 14, and into heroes for kinds 15, 19 and 21.
    */
   private int targetSlot;
   public static int currentType;

   public SpriteEffect() {
      // Pool entries start inactive until spawn, reset, placeAt, respawnAt or start turns them on.
      setWorld(world);
      setActive(false);
      this.targetIndex = -1;
   }

   /**
    * Does nothing when GameCanvas has no free effect. Otherwise dx and dy become the default
    * per-step movement, which the switch below may override by kind.
    */
   public static final void spawn(int x, int y, int type, int movePhase, int lifetime, int dx, int dy, int targetIdx, int effectType) {
      SpriteEffect eff = GameCanvas.findFreeEffect();
      if(eff != null) {
         eff.x = x;
         eff.y = y;
         eff.type = type;
         eff.effectType = effectType;
         currentType = effectType;
         eff.movePhase = (byte)movePhase;
         eff.frame = 0;
         eff.lifetime = lifetime;
         eff.setActive(true);
         eff.direction = 0;
         eff.offsetX = dx;
         eff.offsetY = dy;
         eff.width = 20;
         eff.height = 20;
         eff.targetIndex = targetIdx;
         playing = eff.active;
         switch(eff.effectType) {
         case 0:
         case 17:
         case 100:
            // Matches the lifetime to the sequence so that paintTimed deactivates it after the last
            // frame.
            eff.lifetime = frameSequences[eff.type][eff.mapStatus(eff.movePhase)].length - 1;
            return;
         // These kinds move right 10 per step until updateByType sees x reach 240.
         case 1:
         case 9:
            eff.offsetX = 10;
            return;
         // Kinds 8 and 99 drift 13 down per step, but only while frame is below 5 or 4, so they
         // travel 65 or 52 pixels at most.
         case 8:
            eff.offsetX = 0;
            eff.offsetY = 13;
            eff.lifetime = frameSequences[eff.type][eff.mapStatus(eff.movePhase)].length - 1;
            return;
         case 13:
            // The step vector aims from the spawn point toward the current enemy, measured 25
            // above its y.
            int[] coords = Geometry.pointToward(GameCanvas.enemies[Unit.currentIndex].x, GameCanvas.enemies[Unit.currentIndex].y - 25, x, y);
            eff.offsetX = coords[0];
            eff.offsetY = coords[1];
            return;
         case 14:
            eff.targetSlot = targetIdx;
            coords = Geometry.pointToward(GameCanvas.enemies[eff.targetSlot].x, GameCanvas.enemies[eff.targetSlot].y - 25, x, y);
            eff.offsetX = coords[0];
            eff.offsetY = coords[1];
            return;
         case 15:
         // These kinds stay still; targetSlot names the hero that is healed or put in state 3 on
         // the last frame.
         case 19:
            eff.targetSlot = targetIdx;
            eff.targetIndex = -1;
            return;
         case 20:
            coords = Geometry.pointToward(GameCanvas.heroes[Unit.heroIndex].x, GameCanvas.heroes[Unit.heroIndex].y, x, y);
            eff.offsetX = coords[0];
            eff.offsetY = coords[1];
            return;
         case 21:
            eff.offsetX = -10;
            eff.targetSlot = targetIdx;
            eff.targetIndex = -1;
            return;
         case 22:
            // Falls through to return while keeping offsetX at -10, so updateByType moves it left
            // until x is 10 or less.
            eff.offsetX = -10;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 10:
         case 11:
         case 12:
         case 16:
         case 18:
         default:
            return;
         case 99:
            eff.offsetX = 0;
            eff.offsetY = 13;
            eff.lifetime = frameSequences[eff.type][eff.mapStatus(eff.movePhase)].length - 1;
         }
      }
   }

   /**
    * Lifetime -1 keeps paintTimed from ever turning this off; frame is left as it was.
    */
   public final void reset(int x, int y, int type) {
      this.x = x;
      this.y = y;
      this.type = type;
      this.movePhase = 0;
      this.setActive(true);
      this.lifetime = -1;
   }

   public final void placeAt(int x, int y) {
      this.x = x;
      this.y = y;
      // While Unit.critical is true, the given coordinates are replaced by the fixed point 120,320
      // and type 18.
      if(Unit.critical) {
         this.x = 120;
         this.y = 320;
         this.type = 18;
      } else {
         this.type = 4;
      }

      this.movePhase = 0;
      this.setActive(true);
      this.lifetime = -1;
   }

   /**
    * Keeps the current movePhase. paintTimed draws lifetime + 1 times, so a 6-frame sequence gets
    * lifetime 4 and 5 draws, one fewer than its frame count.
    */
   public static final void respawnAt(SpriteEffect fx, int type, int x, int y) {
      fx.type = type;
      fx.x = x;
      fx.y = y;
      fx.frame = 0;
      fx.effectType = -1;
      fx.lifetime = frameSequences[fx.type][fx.mapStatus(fx.movePhase)].length - 2;
      fx.setActive(true);
   }

   /**
    * Draws first, then tests the old lifetime before decrementing: lifetime 2 draws at 2, 1 and 0
    * and turns off on that third draw.
    */
   public final void paintTimed(Graphics g) {
      this.paintFrames(g, this.x, this.y, -1);
      if(this.lifetime != -1 && this.lifetime-- <= 0) {
         this.setActive(false);
      }

   }

   /**
    * Lifetime 18 gives 19 draws. Mode 1 begins at 180 degrees and counts down, mode 2 begins at 0
    * and counts up; for mode 0 the angle is unused.
    */
   public final void start(int x, int y, int value, int palette, int mode) {
      this.x = x;
      this.y = y;
      this.setActive(true);
      this.lifetime = 18;
      this.number = value;
      SpriteEffect.palette = palette;
      this.mode = mode;
      if(this.mode == 1) {
         this.angle = 180;
      } else {
         this.angle = 0;
      }

   }

   public final void renderEffect(Graphics g) {
      if(this.active) {
         // The glyph cell size passed on is a tenth of the image width by a fifth of its height.
         Image img = ImageLoader.getImage(13147);
         switch(this.mode) {
         case 0:
            // Adding lifetime to y makes the number rise one pixel per draw, from 18 below y up to
            // y itself.
            GameLoader.drawNumberCentered(g, this.number, this.x, this.y + this.lifetime, img.getWidth() / 10, img.getHeight() / 5, palette, img);
            break;
         case 1:
         case 2:
            // Distance 20 at the current angle; over 19 draws the angle moves through 180 degrees,
            // so the number traces half a circle.
            int ax = Geometry.offsetX(this.x, 20, this.angle);
            int ay = Geometry.offsetY(this.y, 20, this.angle);
            GameLoader.drawNumberCentered(g, this.number, ax, ay, img.getWidth() / 10, img.getHeight() / 5, palette, img);
            if(this.mode == 1) {
               this.angle -= 10;
            } else {
               this.angle += 10;
            }
         }

         // Any other mode draws nothing but still counts down and turns off.
         if(this.lifetime != -1 && this.lifetime-- <= 0) {
            this.setActive(false);
         }
      }

   }

   /**
    * Loops the sequence, wrapping to 0 after the last frame, and then checks triggers. Looping
    * kinds only stop through lifetime or their own case in updateByType.
    */
   public final void advanceOnce() {
      if(this.frame < frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
         ++this.frame;
      } else {
         this.frame = 0;
      }

      this.updateByType();
   }

   /**
    * One-shot stepping: turns off on the wrap and runs no triggers.
    */
   public final void nextFrame() {
      if(this.frame < frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
         ++this.frame;
      } else {
         this.frame = 0;
         this.setActive(false);
      }

   }

   /**
    * Runs after the frame has advanced. A trigger at length - 2 fires once per pass, e.g. on frame
    * 6 of an 8-frame sequence; one at length - 1 fires on the last frame.
    */
   private void updateByType() {
      switch(this.effectType) {
      case 0:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            // Heals the hero under the cursor by 200 and shows that number; the effect keeps
            // running.
            BattleHero hero = GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]];
            hero.heal(200);
            GameCanvas.showNumberEffect(hero.x, hero.y - 70, 200, 2, 0);
         }
         break;
      case 1:
         this.x += this.offsetX;
         if(this.x >= 240) {
            this.setActive(false);
            this.frame = 0;
            BattleHero.strikeCurrentEnemy();
         }
         break;
      case 2:
      case 5:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            this.hitAllEnemies();
         }
         break;
      case 3:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            this.setActive(false);
            this.frame = 0;
            // Poison applies to the current enemy once the whole sequence has played.
            GameCanvas.enemies[Unit.currentIndex].poisoned = true;
            GameCanvas.enemies[Unit.currentIndex].poisonTimer = 6000;
         }
         break;
      case 4:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            BattleHero.strikeCurrentEnemy();
         }
         break;
      case 6:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            Unit player = GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]];
            // Unlike most last-frame kinds, this one does not turn itself off here.
            player.waitTimer = 234;
            player.buffed = true;
         }
         break;
      case 7:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            BattleHero.strikeCurrentEnemy();
         }
         break;
      case 8:
         if(this.frame < 5) {
            this.x += this.offsetX;
            this.y += this.offsetY;
         }

         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            this.hitAllEnemies();
         }
         break;
      case 9:
         this.x += this.offsetX;
         if(this.x >= 240) {
            this.setActive(false);
            this.frame = 0;
            BattleHero.strikeCurrentEnemy();
         }
         break;
      case 10:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            GameCanvas.enemies[Unit.currentIndex].slowed = true;
            GameCanvas.enemies[Unit.currentIndex].slowTimer = 702;
         }
         break;
      case 11:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            this.hitAllEnemies();
            this.setActive(false);
            this.frame = 0;
         }
         break;
      case 12:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            for(int i = 0; i < GameCanvas.enemies.length; ++i) {
               if(GameCanvas.enemies[i].active) {
                  GameCanvas.enemies[i].guarding = true;
                  GameCanvas.enemies[i].guardTimer = 6000;
               }
            }
         }
         break;
      case 13:
         this.x += this.offsetX;
         this.y += this.offsetY;
         // Stops once off screen or past the current enemy's x, then strikes it and clears the
         // step vector.
         if(!TileMap.isOnScreen(this.x, this.y, this.width, this.height) || this.x > GameCanvas.enemies[Unit.currentIndex].x) {
            BattleHero.strikeCurrentEnemy();
            this.setActive(false);
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
         }
         break;
      case 14:
         this.x += this.offsetX;
         this.y += this.offsetY;
         if(!TileMap.isOnScreen(this.x, this.y, this.width, this.height) || this.x > GameCanvas.enemies[this.targetSlot].x) {
            // Same stop test as kind 13, but aimed at targetSlot, and it sets that enemy's state
            // instead of striking.
            GameCanvas.enemies[this.targetSlot].setState((byte)3);
            this.targetSlot = 0;
            this.setActive(false);
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
         }
         break;
      case 15:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            this.setActive(false);
            this.frame = 0;
            // The amount always comes from heroes[2].level, whoever the target is: level 4 heals
            // 60, capped at maxHealth. The shown number stays 60 even when the cap cuts it.
            int health = GameCanvas.heroes[2].level * 15;
            GameCanvas.heroes[this.targetSlot].health += health;
            if(GameCanvas.heroes[this.targetSlot].health > GameCanvas.heroes[this.targetSlot].maxHealth) {
               GameCanvas.heroes[this.targetSlot].health = GameCanvas.heroes[this.targetSlot].maxHealth;
            }

            GameCanvas.showNumberEffect(GameCanvas.heroes[this.targetSlot].x - 5, GameCanvas.heroes[this.targetSlot].y - 45, health, 2, 0);
         }
         break;
      case 16:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            this.setActive(false);
            BattleHero.strikeCurrentEnemy();
         }
         break;
      case 17:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            this.setActive(false);
            this.frame = 0;
            // A dead hero is first set back to state 0 and its heroSlots entry is restored, then
            // healed 300 up to maxHealth.
            if(GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].isDead()) {
               GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].setState((byte)0);
               GameCanvas.heroSlots[GameCanvas.activeHeroes[GameLoader.cursor]] = GameCanvas.activeHeroes[GameLoader.cursor];
            }

            GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].health += 300;
            if(GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].health > GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].maxHealth) {
               GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].health = GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].maxHealth;
            }

            GameCanvas.showNumberEffect(GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].x - 5, GameCanvas.heroes[GameCanvas.activeHeroes[GameLoader.cursor]].y - 45, 300, 2, 0);
         }
         break;
      case 18:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            this.setActive(false);
            GameCanvas.heroes[Unit.heroIndex].setState((byte)3);
            this.frame = 0;
         }
         break;
      case 19:
         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 1) {
            this.setActive(false);
            this.frame = 0;
            GameCanvas.heroes[this.targetSlot].setState((byte)3);
         }
         break;
      case 20:
         this.x += this.offsetX;
         this.y += this.offsetY;
         // Moves toward the hero and stops once it is left of the hero's x or off screen.
         if(!TileMap.isOnScreen(this.x, this.y, this.width, this.height) || this.x < GameCanvas.heroes[Unit.heroIndex].x) {
            GameCanvas.heroes[Unit.heroIndex].setState((byte)3);
            this.setActive(false);
            this.frame = 0;
            this.offsetX = 0;
            this.offsetY = 0;
         }
         break;
      case 21:
         this.x += this.offsetX;
         // Moves left 10 per step; x at or below 10 is the hit point.
         if(this.x <= 10) {
            this.setActive(false);
            this.frame = 0;
            GameCanvas.heroes[this.targetSlot].setState((byte)3);
         }
         break;
      case 22:
         this.x += this.offsetX;
         if(this.x <= 10) {
            this.setActive(false);
            this.frame = 0;
            GameCanvas.heroes[Unit.heroIndex].setState((byte)3);
         }
         break;
      case 99:
         if(this.frame < 4) {
            this.x += this.offsetX;
            this.y += this.offsetY;
         }

         if(this.frame == frameSequences[this.type][this.mapStatus(this.movePhase)].length - 2) {
            this.hitAllEnemies();
         }
      }

      // Updated after every step, so it reflects whichever effect ran last.
      playing = this.active;
   }

   private void hitAllEnemies() {
      // Every active enemy is hit, and each records its own index as ownIndex.
      for(int i = 0; i < GameCanvas.enemies.length; ++i) {
         if(GameCanvas.enemies[i].active) {
            GameCanvas.enemies[i].ownIndex = i;
            GameCanvas.enemies[i].setState((byte)3);
         }
      }

   }

   /**
    * Every frame-table lookup passes movePhase through here unchanged.
    */
   public final int mapStatus(int status) {
      return status;
   }

   public final short getFrameValue(int index) {
      // Throws when index or frame falls outside the table for this type.
      return frameSequences[this.type][index][this.frame];
   }

   public final short[] getFrameEntries(int index) {
      return frameOffsets[this.type][index];
   }

   // Each slot holds four consecutive values in frameRects; slots are 1-based.
   public final short[] getFrameSlots(int frameSlot, int unused) {
      // Math.abs makes a negative slot read the same four values: slot 3 or -3 gives index 2 and
      // entries 8 to 11. Slot 0 gives index -1 and throws.
      int index = Math.abs(frameSlot) - 1;
      short[] result = new short[4];

      for(int i = 0; i < result.length; ++i) {
         result[i] = frameRects[this.type][(index << 2) + i];
      }

      return result;
   }

   public final Image getFrameImage(int index) {
      // Index 0 maps to -1 and throws.
      return ImageLoader.getImage(imageIds[this.type][index - 1]);
   }

   static {
      // Every frame lookup needs these tables filled first, or it throws NullPointerException.
      frameRects = null;
      frameOffsets = null;
      frameSequences = null;
      imageIds = null;
   }
}
