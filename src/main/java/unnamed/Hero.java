/*
 * Runs the player-controlled party member and its followers, and holds the party's static item
 * tables. onKeyState turns held direction keys into a queued walk or run phase, and a second press
 * of the same direction within 600 ms turns running on. advanceFrame applies the queued phase once
 * the current animation ends, and setState sets the per-tick offsets. update then calls
 * handleInput, which tests the box one step ahead against portals, monsters, npcs, boxes, moving
 * hazards and tiles before advance moves the hero. The camera eases toward a target clamped to the
 * map. Followers replay the leader's trail stored in positions. slots, entries and rows are shared
 * static tables, and resetTables refills them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Actor implements GameConstants {
  public static boolean moving = false;

/**
 * Inventory: each byte is an index into GameCanvas.dropItems, or -1 when empty. removeSlot keeps the
 * filled slots packed at the front.
 */
public static byte[] slots = new byte[15];

/**
 * Three rows of 15 shorts each, where -1 marks an empty cell. resetTables sets every cell back to
 * -1.
 */
public static short[][] equipped = { { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 } };

/**
 * Each of the 20 rows holds item index, type, x, y and a stack count in column 4. A row whose
 * column 0 is -1 is free. addEntry uses this table for types below 11, and removeEntry also uses
 * it for type 24.
 */
public static short[][] entries = new short[20][5];

/**
 * Each of the 160 rows holds index, type, x, y, values copied from GameLoader.unitTable in columns
 * 4 to 9, and a stack count in column 15. A row whose column 0 is -1 is free.
 */
public static short[][] rows = new short[160][16];

/**
 * setCountForKind assigns this only for kind 7, and the value is the number of filled inventory
 * slots of any kind.
 */
public static int materialCount;

  /**
   * Index into GameCanvas.npcs of the npc the hero last walked into, or -1. handleInput clears it
   * on every step that is not carried by a platform.
   */
  public static int targetNpc = -1;

public static boolean hasTarget = false;

/**
 * Portal index saved by handleInput just before it starts the transition, so the portal stays
 * known after the transition begins.
 */
public static byte pendingPortal = -1;

/**
 * addMoney and spendMoney change this with no bounds check, so a spend larger than the balance
 * leaves it negative.
 */
public static int money;

/**
 * Set while a moving hazard carries the hero. While it is true, stepFollowers leaves the trail
 * indices unchanged.
 */
public static boolean onPlatform;

/**
 * Time of the latest counted press for each direction. onKeyState compares it with the current
 * time to decide whether the tap count has expired.
 */
public static long upTapTime = 0L;

public static long downTapTime = 0L;

public static long rightTapTime = 0L;

public static long leftTapTime = 0L;

/**
 * Per-direction run flags. onKeyState picks setRunState over setWalkState when the flag tied to
 * the held key is set.
 */
public static boolean upRunning;

public static boolean downRunning;

public static boolean rightRunning;

public static boolean leftRunning;

/**
 * Presses counted for each direction, capped at 2. The default branch of onKeyState resets a count
 * to 0 once 600 ms pass without a direction key while the hero is not running.
 */
public static int upTaps;

public static int downTaps;

public static int rightTaps;

public static int leftTaps;

// Leader's trail of x, y, direction and phase, replayed by the followers.
public static int[][] positions;

/**
 * This member's slot in positions. The leader writes its state at its own slot, and each member
 * reads back the entry at its own slot. renderPlayers wraps the index to 0 when it runs past the
 * end of the trail.
 */
private int historyIndex;

  /**
   * Must equal the six shorts per pickupTable entry, or tryPickup and findPickupDialog read
   * misaligned fields.
   */
  public static int stride = 6;

// Six shorts per entry: world index, four area values, mission index.
public static final short[] pickupTable = new short[] { 12, 42, 241, 16, 121, 4, 27, 0, 85, 13, 88, 8 };

/**
 * Direction of the key being held, from 0 to 3, or -1 when no direction key is held or a pickup
 * dialog has stopped the hero. scrollCamera and tick use it to pick the axis the camera follows.
 */
public static int facing = -1;

/**
 * Set while the hero is caught by a trap; cleared whenever GameCanvas rebuilds its draw list in a
 * scene with traps.
 */
public boolean trapped;

public final void setTrapped(boolean b) {
    this.trapped = b;
}

public static final void addMoney(int amount) {
    money += amount;
}

public static final void spendMoney(int amount) {
    money -= amount;
}

/**
 * Sets type 0 and no speech bubble. Size, phase and trail slot keep their defaults.
 */
public Hero() {
    this.type = 0;
    this.speechId = -1;
}

/**
 * index is the member's starting trail slot. The collision box is 8 by 8, with a body height of
 * 40.
 */
public Hero(int type, int index) {
    this.type = type;
    this.historyIndex = index;
    this.active2 = true;
    setActive(this.active2);
    this.width = 8;
    this.height = 8;
    this.bodyHeight = 40;
    this.sightRadius = 20;
    this.offsetY = 0;
    this.offsetX = 0;
    this.speechId = -1;
}

/**
 * Places the hero and makes it face direction. Both the current and the queued phase become 1,
 * which is idle, so no step is pending.
 */
public final void setPosition(int x, int y, int direction) {
    Sprite.setWorld(Sprite.world);
    this.x = x;
    this.y = y;
    this.direction = direction;
    this.prevDirection = direction;
    this.movePhase = 1;
    this.nextPhase = 1;
}

/**
 * Restores the 20 by 15 collision box and the active flag, and clears the draw offsets. The
 * movement phase is left unchanged.
 */
public final void resetMotion() {
    Sprite.setWorld(Sprite.world);
    this.width = 20;
    this.height = 15;
    this.bodyHeight = 40;
    this.active2 = true;
    setActive(this.active2);
    this.offsetY = 0;
    this.offsetX = 0;
}

/**
 * Counts every entry that is not -1, so the result does not depend on whether the filled slots are
 * packed.
 */
public static final int countSlots(byte[] t) {
    int count = 0;
    for (int i = 0; i < t.length; i++) {
      if (t[i] != -1)
        count++; 
    } 
    return count;
}

/**
 * Returns the dropItems index held in the slot, not the slot position. When several items match,
 * the last one wins. For example, slots {3, 5, -1, ...} with both items of the wanted kind returns
 * 5. The result is -1 when no item matches.
 */
public static final int findSlotOfKind(int kind) {
    int index = -1;
    for (int i = 0; i < slots.length; i++) {
        if (slots[i] != -1 && GameCanvas.dropItems[slots[i]].kind == kind)
          index = slots[i]; 
    } 
    return index;
}

/**
 * Returns false for an empty slot or when an exception is caught, for example a slot past the end
 * of t. It returns true when the count drops, and also when the count was already 0 and nothing
 * changed. When the count reaches 0, the item is released, its slot is closed up, and the stored
 * count is refreshed.
 */
public static final boolean consumeSlot(Thing[] thing, byte[] t, int slot, int kind) {
    try {
        if (t[slot] == -1)
          return false; 
        if (thing[t[slot]].count > 0) {
            thing[t[slot]].count--;
            if (thing[t[slot]].count == 0) {
                thing[t[slot]].inUse = false;
                removeSlot(thing, t, slot);
                setCountForKind(kind, countSlots(t));
            } 
        } 
        return true;
    } catch (Exception e) {
        System.out.println(new StringBuffer(" reduceThing1 er : ").append(e).toString());
        return false;
    } 
}

/**
 * Only kind 7 has a stored count. Any other kind is ignored.
 */
private static void setCountForKind(int kind, int count) {
    switch (kind) {
        case 7:
          materialCount = count;
          break;
    } 
}

/**
 * Shifts each later filled slot down by one and lowers that item's slot field to match. It clears
 * a cell once the following cell is empty, or when it is the last cell. Example: {4, 7, 9, -1}
 * with slot 0 removed becomes {7, 9, -1, -1}. At i = 1, 7 moves down and stays at index 1 because
 * t[2] is filled. At i = 2, 9 moves down and index 2 is cleared because t[3] is empty.
 */
public static final void removeSlot(Thing[] thing, byte[] t, int slot) {
    t[slot] = -1;
    for (int i = slot + 1; i < t.length; i++) {
        if (t[i] != -1) {
            thing[t[i]].slot--;
            t[i - 1] = t[i];
            if (i < t.length - 1) {
                if (t[i + 1] == -1)
                  t[i] = -1; 
            } else if (i == t.length - 1) {
                t[i] = -1;
            } 
        } 
    } 
}

/**
 * data[0] minus 145 serves both as the kind compared and as the dropItems index, so data[0] = 150
 * uses dropItems[5]. An in-use item with the same code and kind only gains one in count. Otherwise
 * the record is set up and its index goes into the first free slot. The result is false when all
 * 15 slots are filled.
 */
public static final boolean addItem(short[] data) {
    int index = data[0] - 145;
    for (int i = 0; i < GameCanvas.dropItems.length; i++) {
        if (GameCanvas.dropItems[i].inUse && GameCanvas.dropItems[i].code == data[1] && GameCanvas.dropItems[i].kind == index) {
            GameCanvas.dropItems[i].count++;
            return true;
        } 
    } 
    GameCanvas.dropItems[index].init(index, data[1], data[2], data[3], data[4], data[5]);
    for (int j = 0; j < slots.length; j++) {
        if (slots[j] == -1) {
            slots[j] = (byte)index;
            GameCanvas.dropItems[index].slot = j;
            // data[1] is passed here as the kind, so materialCount changes only when that value is
            // 7.
            setCountForKind(data[1], countSlots(slots));
            return true;
        } 
    } 
    return false;
}

/**
 * index is the id stored in column 0. Adding an id that is already present raises its count
 * instead of creating a second row. For rows, a slot other than -1 names the row to fill directly,
 * and -1 lets findFreeRow choose the first free row.
 */
public static final boolean addEntry(int index, int type, int x, int y, boolean b, int slot) {
    if (type < 11) {
        int i;
        int freeSlot = -1;
        for (i = 0; i < entries.length; i++) {
            if (entries[i][0] == index) {
                entries[i][4] = (short)(entries[i][4] + 1);
                return true;
            } 
            if (freeSlot == -1 && entries[i][0] == -1)
              freeSlot = i; 
        } 
        // No free row and no matching id means the table is full.
        if (freeSlot == -1 || entries[freeSlot][0] != -1)
          return false; 
        entries[freeSlot][0] = (short)index;
        entries[freeSlot][1] = (short)type;
        entries[freeSlot][2] = (short)x;
        entries[freeSlot][3] = (short)y;
        entries[freeSlot][4] = 1;
        return true;
    } 
    // Unit values are read before the duplicate search, so index must be a valid row of unitTable
    // even when the id only gains a count.
    short[] unit = GameLoader.unitTable[index];
    for (int j = 0; j < rows.length; j++) {
        if (rows[j][0] == index) {
            rows[j][15] = (short)(rows[j][15] + 1);
            return true;
        } 
    } 
    int m = slot;
    if (m == -1)
      m = findFreeRow(); 
    if (m == -1)
      return false; 
    rows[m][0] = (short)index;
    rows[m][1] = (short)type;
    rows[m][2] = (short)x;
    rows[m][3] = (short)y;
    rows[m][4] = unit[4];
    rows[m][15] = 1;
    // Types 11 to 15 copy unit columns 5 to 9. Every other type copies only columns 5 to 7, and
    // the rest of the row keeps its earlier contents.
    switch (type) {
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          rows[m][5] = unit[5];
          rows[m][6] = unit[6];
          rows[m][7] = unit[7];
          rows[m][8] = unit[8];
          rows[m][9] = unit[9];
          return true;
    } 
    rows[m][5] = unit[5];
    rows[m][6] = unit[6];
    rows[m][7] = unit[7];
    return true;
}

public static final int findFreeRow() {
    for (int i = 0; i < rows.length; i++) {
        if (rows[i][0] == -1)
          return i; 
    } 
    return -1;
}

/**
 * Here index is a row number, not the id used by addEntry. Types 11 and above, except 24, act on
 * rows. All other types act on entries. A count above 1 is lowered by one. Otherwise the whole row
 * is set to -1. For rows, an empty row still returns true, while an empty entries row returns
 * false.
 */
public static final boolean removeEntry(int index, int type) {
    if (type >= 11 && type != 24) {
        if (rows[index][0] != -1) {
            if (rows[index][15] <= 1) {
                for (int i = 0; i < rows[index].length; i++)
                  rows[index][i] = -1; 
                return true;
            } 
            rows[index][15] = (short)(rows[index][15] - 1);
        } 
        return true;
    } 
    if (entries[index][0] != -1) {
        if (entries[index][4] > 1) {
            entries[index][4] = (short)(entries[index][4] - 1);
            return true;
        } 
        for (int i = 0; i < entries[index].length; i++)
          entries[index][i] = -1; 
        return true;
    } 
    return false;
}

/**
 * Starts a forced walking step in prevDirection. snapToTile uses it to sidestep. The frame is set
 * one short of the last, so the step's animation ends after two more advanceFrame calls, which
 * then restart walking through setState. Because the phase is always 3 here, the step size is
 * always walkSteps[0].
 */
private void beginWalk() {
    this.movePhase = 3;
    this.direction = this.prevDirection;
    this.nextPhase = 3;
    this.frame = getLastFrameIndex() - 1;
    this.offsetX = 0;
    this.offsetY = 0;
    byte stepY = (this.movePhase == 4) ? walkSteps[2] : walkSteps[0];
    byte stepX = (this.movePhase == 4) ? walkSteps[2] : walkSteps[0];
    // Direction 0 moves up (negative y), 1 down, 2 left (negative x) and 3 right.
    switch (this.direction) {
        case 0:
          this.offsetY = -stepY;
          return;
        case 1:
          this.offsetY = stepY;
          return;
        case 2:
          this.offsetX = -stepX;
          return;
        case 3:
          this.offsetX = stepX;
          return;
    } 
}

/**
 * Pushes the hero 15 pixels opposite to its direction, with no collision test on the new position.
 */
public final void knockBack() {
    switch (this.direction) {
        case 0:
          this.y += 15;
          return;
        case 1:
          this.y -= 15;
          return;
        case 2:
          this.x += 15;
          return;
        case 3:
          this.x -= 15;
          return;
    } 
}

/**
 * Phase 1 is idle, 3 is walk with step walkSteps[0], 4 is run with step walkSteps[2], and 6
 * applies damage. Every call resets the frame and queues idle as the next phase.
 */
public final void setState(byte moveMode) {
    this.movePhase = moveMode;
    this.direction = this.prevDirection;
    this.nextPhase = 1;
    this.frame = 0;
    this.offsetX = 0;
    this.offsetY = 0;
    switch (this.movePhase) {
        case 1:
          return;
        case 3:
        case 4:
          // In world state 10, walking or running keeps walking queued but gets no offset, so the
          // animation plays without moving.
          if (GameCanvas.worldState == 10) {
              this.nextPhase = 3;
              return;
          } 
          byte stepY = (this.movePhase == 4) ? walkSteps[2] : walkSteps[0];
          byte stepX = (this.movePhase == 4) ? walkSteps[2] : walkSteps[0];
          switch (this.direction) {
              case 0:
                this.offsetY = -stepY;
                return;
              case 1:
                this.offsetY = stepY;
                return;
              case 2:
                this.offsetX = -stepX;
                return;
              case 3:
                this.offsetX = stepX;
                return;
          } 
          return;
        case 6:
          // The damage number is shown at the hero's screen position. The damage always lands on
          // heroes[0], and health never drops below 1. For example, health 5 and damage 9 gives
          // -4, which is then set to 1.
          GameCanvas.damageVisible = true;
          GameCanvas.damageX = TileMap.toScreenX(this.x);
          GameCanvas.damageY = TileMap.toScreenY(this.y);
          GameCanvas.heroes[0].health -= GameCanvas.damageValue;
          if (GameCanvas.heroes[0].health <= 0)
            GameCanvas.heroes[0].health = 1; 
          return;
    } 
}

/**
 * nextPhase holds the phase queued for after the current animation. On the last frame that phase
 * starts.
 */
public final void advanceFrame() {
    if (this.frame < getLastFrameIndex()) {
        this.frame++;
    } else {
        setState(this.nextPhase);
    } 
}

/**
 * Each tick animates first, then acts on the phase, then always checks hazards against the hero's
 * current box. Any exception is printed and swallowed, so a bad tick skips the rest of that
 * update.
 */
public final void update() {
    try {
        if (GameCanvas.worldState == 10 || GameCanvas.worldState == 11 || GameCanvas.worldState == 23) {
            // In these world states idle stays frozen, and other phases keep animating without
            // moving or checking collisions.
            if (this.movePhase == 1)
              return;  advanceFrame();
            return;
        } 
        advanceFrame();
        switch (this.movePhase) {
            case 1:
              // Idle ticks are counted only while stillFlag is 0.
              if (GameCanvas.stillFlag == 0)
                GameCanvas.stillTicks++; 
              if (GameCanvas.hazards != null) {
                  // When hazards[0] reports a landing for its next move, the leader is carried by
                  // the same amount. It takes the hazard's direction, or keeps its own when the
                  // hazard's direction is -1.
                  if (GameCanvas.hazards[0].checkLanding(GameCanvas.hazards[0].deltaX(GameCanvas.hazards[0].moveSpeed), GameCanvas.hazards[0].deltaY(GameCanvas.hazards[0].moveSpeed))) {
                      onPlatform = true;
                      GameCanvas.players[0].moveBy(GameCanvas.hazards[0].deltaX(GameCanvas.hazards[0].moveSpeed), GameCanvas.hazards[0].deltaY(GameCanvas.hazards[0].moveSpeed), (GameCanvas.hazards[0].direction == -1) ? this.direction : GameCanvas.hazards[0].direction);
                      break;
                  } 
                  if (GameCanvas.hazards[0].touching && 
                    !TileMap.isAreaFree(getBounds(false)) && GameCanvas.hazards[0].isIdle()) {
                      GameCanvas.players[0].moveBy(GameCanvas.hazards[0].deltaX(GameCanvas.hazards[0].moveSpeed), GameCanvas.hazards[0].deltaY(GameCanvas.hazards[0].moveSpeed), (GameCanvas.hazards[0].direction == -1) ? this.direction : GameCanvas.hazards[0].direction);
                      onPlatform = true;
                  } 
              } 
              break;
            case 3:
            case 4:
              tryPickup();
              handleInput();
              break;
        } 
        GameCanvas.checkHazards(getBounds(false));
    } catch (Exception e) {
        System.out.println(new StringBuffer(" updateActor : ").append(e).toString());
    } 
}

/**
 * Checks run in a fixed order and the first match ends the step, so a portal wins over a monster,
 * and a monster over an npc, a box or a wall.
 */
public final void handleInput() {
    // On an active platform that accepts the step, the hero moves by the platform's motion plus
    // its own offset.
    if (GameCanvas.hazards != null && GameCanvas.hazards[0].active && GameCanvas.hazards[0].checkLanding(this.offsetX, this.offsetY)) {
        GameCanvas.players[0].moveBy(GameCanvas.hazards[0].deltaX(GameCanvas.hazards[0].moveSpeed) + this.offsetX, GameCanvas.hazards[0].deltaY(GameCanvas.hazards[0].moveSpeed) + this.offsetY, (GameCanvas.hazards[0].direction == -1) ? this.direction : GameCanvas.hazards[0].direction);
        onPlatform = true;
        return;
    } 
    Switch.clearActive();
    // A step is being attempted, so the idle counter starts again from zero.
    GameCanvas.stillTicks = 0;
    int i = 0;
    targetNpc = -1;
    if ((i = GameCanvas.findPortalHit(getBounds(true))) != -1) {
        setState((byte)1);
        pendingPortal = (byte)i;
        Transition.startTransition(1);
        return;
    } 
    // Monsters in phase 2 are passed over. The hit monster's group and stop index are copied for
    // the battle, and the monster is deactivated before the intro effect plays at the hero.
    if ((i = GameCanvas.findNpcHit(getBounds(true), 1)) != -1 && GameCanvas.fieldMonsters[i].movePhase != 2) {
        setState((byte)1);
        GameCanvas.enemyCount = GameCanvas.fieldMonsters[i].enemyCount;
        GameCanvas.targetIndex = i;
        GameCanvas.enemyGroupId = GameCanvas.fieldMonsters[i].stopIndex;
        GameCanvas.fieldMonsters[GameCanvas.targetIndex].setActive(false);
        SpriteEffect.respawnAt(GameCanvas.battleIntroEffect, 6, this.x, this.y);
        return;
    } 
    if ((i = GameCanvas.findNpcHit(getBounds(true), 0)) != -1) {
        // Jumping to the last frame and going idle stops the hero at once. The npc turns idle and
        // keeps its current direction as its default facing.
        this.frame = getLastFrameIndex();
        setState((byte)1);
        GameCanvas.npcs[i].highlighted = true;
        GameCanvas.npcs[i].setState((byte)1);
        targetNpc = i;
        GameCanvas.npcs[i].defaultFacing = GameCanvas.npcs[i].direction;
        return;
    } 
    // When the box was already opened, the hero still stops and none of the later checks run.
    if ((i = GameCanvas.findBoxHit(getBounds(true))) != -1) {
        setState((byte)1);
        // A reward fires once per icon type. openedBoxes marks the type as taken before the mode
        // changes.
        if (GameCanvas.boxes[i].movePhase == 0 && GameCanvas.openedBoxes[GameCanvas.boxes[i].type] == 0) {
            GameCanvas.rewardIndex = GameCanvas.boxes[i].stopIndex;
            GameCanvas.boxes[i].movePhase = 1;
            GameCanvas.openedBoxes[GameCanvas.boxes[i].type] = 1;
            GameCanvas.setWorldState(19);
            return;
        } 
    } else {
        if (GameCanvas.hazards != null && GameCanvas.hazards[0].active && GameCanvas.hazards[0].touching && GameCanvas.hazards[0].isIdle() && 
          !TileMap.isAreaFree(getBounds(false))) {
            onPlatform = true;
            GameCanvas.players[0].moveBy(GameCanvas.hazards[0].deltaX(GameCanvas.hazards[0].moveSpeed), GameCanvas.hazards[0].deltaY(GameCanvas.hazards[0].moveSpeed), (GameCanvas.hazards[0].direction == -1) ? this.direction : GameCanvas.hazards[0].direction);
            return;
        } 
        // Each check stops the step when it returns true, in this order: sequence gates, hit
        // boxes, switches, locked traps and hint triggers. Only a step into free area moves the
        // hero.
        if (SequenceGate.anyBlocks(getBounds(true)))
          return;  if (TileMap.collidesWithHitBoxes(getBounds(true)))
          return;  if (touchSwitch())
          return;  if (checkZoneHit())
          return;  if (HintOverlay.checkTriggers())
          return;  if (TileMap.isAreaFree(getBounds(true))) {
            advance();
            return;
          }
          // A blocked step lets snapToTile try a sidestep around a corner.
          if (!TileMap.isAreaFree(getBounds(true)))
          snapToTile();
    } 
}

/**
 * Works like advanceFrame and setState together, but without damage or world state checks, and it
 * moves the hero directly within WorldMap bounds. The phase switch happens when the last frame is
 * reached, and then the offsets are set from prevDirection.
 */
public final void tick() {
    if (this.frame < getLastFrameIndex()) {
        this.frame++;
    } else {
        this.movePhase = this.nextPhase;
        this.direction = this.prevDirection;
        this.nextPhase = 1;
        this.frame = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        switch (this.movePhase) {
            case 3:
            case 4:
              byte stepY = (this.movePhase == 4) ? walkSteps[2] : walkSteps[0];
              byte stepX = (this.movePhase == 4) ? walkSteps[2] : walkSteps[0];
              switch (this.direction) {
                  case 0:
                    this.offsetY = -stepY;
                    break;
                  case 1:
                    this.offsetY = stepY;
                    break;
                  case 2:
                    this.offsetX = -stepX;
                    break;
                  case 3:
                    this.offsetX = stepX;
                    break;
              } 
              break;
        } 
    } 
    // The target view puts the hero 120 pixels from the left and 160 from the top of a 240 by 320
    // view. Only the axis of the current direction, or of facing when a key is held, follows the
    // hero.
    int mapW = WorldMap.mapWidth;
    int mapH = WorldMap.mapHeight;
    int viewX = 0;
    int viewY = 0;
    switch (this.direction) {
        case 0:
        case 1:
          viewX = TileMap.viewX;
          viewY = this.y - 160;
          break;
        case 2:
        case 3:
          viewX = this.x - 120;
          viewY = TileMap.viewY;
          break;
    } 
    if (facing == 0 || facing == 1) {
        viewY = this.y - 160;
    } else if (facing == 2 || facing == 3) {
        viewX = this.x - 120;
    } 
    // The clamp bounds use the absolute value of map size minus view size.
    if (viewX < 0) {
        viewX = 0;
    } else if (viewX > Math.abs(mapW - 240)) {
        viewX = mapW - 240;
    } 
    if (viewY < 0) {
        viewY = 0;
    } else if (viewY > Math.abs(mapH - 320)) {
        viewY = mapH - 320;
    } 
    // More than 8 pixels from the target, the view moves 2 pixels per tick. Within 8 pixels it
    // snaps to the target. For example, viewX 100 with target 120 becomes 102, and with target 105
    // it becomes 105.
    if (Math.abs(TileMap.viewX - viewX) > 8) {
        if (TileMap.viewX > viewX) {
            TileMap.viewX -= 2;
        } else if (TileMap.viewX < viewX) {
            TileMap.viewX += 2;
        } 
    } else {
        TileMap.viewX = viewX;
    } 
    if (Math.abs(TileMap.viewY - viewY) > 8) {
        if (TileMap.viewY > viewY) {
            TileMap.viewY -= 2;
        } else if (TileMap.viewY < viewY) {
            TileMap.viewY += 2;
        } 
    } else {
        TileMap.viewY = viewY;
    } 
    this.x += this.offsetX;
    this.y += this.offsetY;
    // A step is undone on an axis that leaves the map or goes above bodyHeight, and on both axes inside
    // a blocking zone.
    if (this.x + (this.width >> 1) > WorldMap.mapWidth || this.x - (this.width >> 1) < 0) {
        this.x -= this.offsetX;
    } else if (this.y + (this.height >> 1) > WorldMap.mapHeight || this.y < this.bodyHeight) {
        this.y -= this.offsetY;
    } else if (WorldMap.findZone(WorldMap.zoneRects) != -1) {
        this.x -= this.offsetX;
        this.y -= this.offsetY;
    } 
    // When findZone returns a town rectangle index, that index becomes the selected map. Otherwise
    // the selection is cleared on every tick.
    int loc1 = WorldMap.findZone(WorldMap.townRects);
    if (loc1 != -1) {
        WorldMap.selectedMap = loc1;
    } else {
        WorldMap.clearSelection();
    } 
}

/**
 * Any switch overlapping the box ahead stops movement, even one that is not enabled.
 */
public final boolean touchSwitch() {
    // The box checked is the one a step ahead.
    if (Switch.switches != null) {
        int[] area = getBounds(true);
        for (int i = 0; i < Switch.switches.length; i++) {
            if (Switch.switches[i].hitsHitbox(area)) {
                if (Switch.switches[i].enabled)
                  Switch.switches[i].activate(); 
                return true;
            } 
        } 
        return false;
    } 
    return false;
}

/**
 * Only counts while traps exist and Trap.getLockCount is above 0. The box is 10 pixels narrower
 * and shorter than the hero, centred on the next x and ending at the next y. Example: width 20,
 * height 15, x 100, offsetX 3, y 200, offsetY 0 gives a 10 by 5 box at left 98 and top 195. Only
 * active traps that are not passable block the step.
 */
public final boolean checkZoneHit() {
    if (GameCanvas.traps != null && Trap.getLockCount() > 0) {
        int[] feetBox = new int[4];
        feetBox[2] = this.width - 10;
        feetBox[3] = this.height - 10;
        feetBox[0] = this.x + this.offsetX - (feetBox[2] >> 1);
        feetBox[1] = this.y + this.offsetY - feetBox[3];
        for (int i = 0; i < GameCanvas.traps.length; i++) {
            if (GameCanvas.traps[i].active && !GameCanvas.traps[i].passable && GameCanvas.traps[i].hitsHitbox(feetBox))
              return true; 
        } 
        return false;
    } 
    return false;
}

/**
 * Applies the step offset. Only the leader scrolls the camera, but every member passes its
 * position to Cartoon.setCameraPos.
 */
public final void advance() {
    this.x += this.offsetX;
    this.y += this.offsetY;
    if (equals(GameCanvas.players[0]))
      scrollCamera(this.direction); 
    Cartoon.setCameraPos(this.x, this.y);
}

/**
 * Moves the hero by a given amount without collision checks. The platform code uses it to carry
 * the hero, and dir picks the camera axis.
 */
public final void moveBy(int ax, int ay, int dir) {
    this.x += ax;
    this.y += ay;
    scrollCamera(dir);
}

/**
 * Uses the same easing and clamping as tick, but with TileMap sizes and no absolute value in the
 * clamp bounds.
 */
private void scrollCamera(int dir) {
    int mapW = TileMap.mapWidth;
    int mapH = TileMap.mapHeight;
    int nextViewX = 0;
    int nextViewY = 0;
    switch (dir) {
        case 0:
        case 1:
          nextViewY = this.y - 160;
          nextViewX = TileMap.viewX;
          break;
        case 2:
        case 3:
          nextViewX = this.x - 120;
          nextViewY = TileMap.viewY;
          break;
    } 
    if (facing == 0 || facing == 1) {
        nextViewY = this.y - 160;
    } else if (facing == 2 || facing == 3) {
        nextViewX = this.x - 120;
    } 
    if (nextViewX < 0) {
        nextViewX = 0;
    } else if (nextViewX > mapW - 240) {
        nextViewX = mapW - 240;
    } 
    if (nextViewY < 0) {
        nextViewY = 0;
    } else if (nextViewY > mapH - 320) {
        nextViewY = mapH - 320;
    } 
    if (Math.abs(TileMap.viewX - nextViewX) > 8) {
        if (TileMap.viewX > nextViewX) {
            TileMap.viewX -= 2;
        } else if (TileMap.viewX < nextViewX) {
            TileMap.viewX += 2;
        } 
    } else {
        TileMap.viewX = (short)nextViewX;
    } 
    if (Math.abs(TileMap.viewY - nextViewY) > 8) {
        if (TileMap.viewY > nextViewY) {
            TileMap.viewY -= 2;
            return;
        } 
        if (TileMap.viewY < nextViewY) {
            TileMap.viewY += 2;
            return;
        } 
    } else {
        TileMap.viewY = (short)nextViewY;
    } 
}

// A second press of the same direction within 600 ms switches to running.
public final void onKeyState(int keyDowns) {
    long currentTime = System.currentTimeMillis();
    // keyDowns holds this tick's new presses. Two codes map to each tap counter, and any other
    // value, including 0, runs the default branch that expires old taps.
    switch (keyDowns) {
        case 16384:
        case 1:
          if (upTaps < 2) {
              upTapTime = currentTime;
              upTaps++;
          } 
          // The time was just stored, so this test passes on any second press. The 600 ms limit
          // comes from the default branch, which clears the count once 600 ms pass with no
          // direction key. Running (phase 4) keeps the run flag on.
          if ((upTaps == 2 && currentTime - upTapTime < 600L) || this.movePhase == 4) {
              upRunning = true;
              break;
          } 
          upRunning = false;
          break;
        case 131072:
        case 2:
          if (leftTaps < 2) {
              leftTapTime = currentTime;
              leftTaps++;
          } 
          if ((leftTaps == 2 && currentTime - leftTapTime < 600L) || this.movePhase == 4) {
              leftRunning = true;
              break;
          } 
          leftRunning = false;
          break;
        case 32768:
        case 4:
          if (downTaps < 2) {
              downTapTime = currentTime;
              downTaps++;
          } 
          if ((downTaps == 2 && currentTime - downTapTime < 600L) || this.movePhase == 4) {
              downRunning = true;
              break;
          } 
          downRunning = false;
          break;
        case 65536:
        case 8:
          if (rightTaps < 2) {
              rightTapTime = currentTime;
              rightTaps++;
          } 
          if ((rightTaps == 2 && currentTime - rightTapTime < 600L) || this.movePhase == 4) {
              rightRunning = true;
              break;
          } 
          rightRunning = false;
          break;
        default:
          // A running hero keeps its counts and flags, so running holds until the hero stops.
          if (this.movePhase != 4 && currentTime - upTapTime >= 600L) {
            upTaps = 0; 
            upRunning = false;
          }
          if (this.movePhase != 4 && currentTime - downTapTime >= 600L) {
            downTaps = 0; 
            downRunning = false;
          }
          if (this.movePhase != 4 && currentTime - rightTapTime >= 600L) {
            rightTaps = 0; 
            rightRunning = false;
          }
          if (this.movePhase != 4 && currentTime - leftTapTime >= 600L) {
            leftTaps = 0; 
            leftRunning = false;
          }
          break;
    } 
    // Held keys, not new presses, decide movement. Only the first held direction in this order is
    // used. prevDirection only takes effect when the current animation ends, and the trail
    // advances once for every tick a direction is held.
    if (GameCanvas.isKeyHeld(16384) || GameCanvas.isKeyHeld(1)) {
        this.prevDirection = 0;
        facing = 0;
        stepFollowers();
        if (!upRunning) {
            setWalkState();
        } else {
            setRunState();
        } 
    } else if (GameCanvas.isKeyHeld(32768) || GameCanvas.isKeyHeld(2)) {
        this.prevDirection = 1;
        facing = 1;
        stepFollowers();
        if (!downRunning) {
            setWalkState();
        } else {
            setRunState();
        } 
    } else if (GameCanvas.isKeyHeld(65536) || GameCanvas.isKeyHeld(4)) {
        this.prevDirection = 2;
        facing = 2;
        stepFollowers();
        if (!rightRunning) {
            setWalkState();
        } else {
            setRunState();
        } 
    } else if (GameCanvas.isKeyHeld(131072) || GameCanvas.isKeyHeld(8)) {
        this.prevDirection = 3;
        facing = 3;
        stepFollowers();
        if (!leftRunning) {
            setWalkState();
        } else {
            setRunState();
        } 
    } else {
        // Releasing every direction queues idle and jumps to the last frame, so the next
        // advanceFrame stops the hero at once.
        if (this.movePhase != 1) {
            this.nextPhase = 1;
            this.frame = getLastFrameIndex();
        } 
        this.offsetX = 0;
        this.offsetY = 0;
        facing = -1;
    } 
}

/**
 * Already walking means walking stays queued. Otherwise jumping to the last frame makes the next
 * advanceFrame start walking at once, without finishing the current animation.
 */
public final void setWalkState() {
    if (this.movePhase == 3) {
        this.nextPhase = 3;
        return;
    } 
    this.frame = getLastFrameIndex();
    this.nextPhase = 3;
}

/**
 * Same as setWalkState, for running in phase 4.
 */
public final void setRunState() {
    if (this.movePhase == 4) {
        this.nextPhase = 4;
        return;
    } 
    this.frame = getLastFrameIndex();
    this.nextPhase = 4;
}


/**
 * Every table is cleared to -1, then three entries are seeded. The one at row 0 has type 24, which
 * removeEntry also handles through entries. Rows 1 and 2 have types below 11, and the three counts
 * are 1, 3 and 10.
 */
public static final void resetTables() {
    int d;
    for (d = 0; d < slots.length; d++)
      slots[d] = -1; 
    for (d = 0; d < equipped.length; d++) {
        for (int i = 0; i < (equipped[d]).length; i++)
          equipped[d][i] = -1; 
    } 
    for (d = 0; d < entries.length; d++) {
        for (int i = 0; i < (entries[d]).length; i++)
          entries[d][i] = -1; 
    } 
    for (d = 0; d < rows.length; d++) {
        for (int i = 0; i < (rows[d]).length; i++)
          rows[d][i] = -1; 
    } 
    entries[0][0] = 160;
    entries[0][1] = 24;
    entries[0][2] = 0;
    entries[0][3] = 172;
    entries[0][4] = 1;
    entries[1][0] = 2;
    entries[1][1] = 1;
    entries[1][2] = 0;
    entries[1][3] = 163;
    entries[1][4] = 3;
    entries[2][0] = 6;
    entries[2][1] = 2;
    entries[2][2] = 0;
    entries[2][3] = 167;
    entries[2][4] = 10;
}

/**
 * line and column are the tile under the feet, and line_center is the tile at mid-height. When
 * exactly one of the two tiles diagonally ahead is blocked, the hero sidesteps toward the open
 * side. Indices past the far edge are clamped. Column or line 0 skips the lookup so the -1 neighbours
 * stay in range.
 */
public final void snapToTile() {
    int line = this.y / TileMap.getTileSize();
    int column = this.x / TileMap.getTileSize();
    int line_center = (this.y - this.height / 2) / TileMap.getTileSize();
    byte[] ident = new byte[2];
    try {
        // With line or column 0, both ident values stay 0, the exclusive test below fails, and no
        // sidestep happens.
        if (line != 0 && column != 0) {
            if (line >= TileMap.tiles.length)
              line = TileMap.tiles.length - 1; 
            switch (facing) {
                case 0:
                  ident[0] = TileMap.tiles[line_center - 1][column - 1];
                  ident[1] = TileMap.tiles[line_center - 1][(column + 1 >= TileMap.tiles[0].length) ? (TileMap.tiles[0].length - 1) : (column + 1)];
                  break;
                case 1:
                  ident[0] = TileMap.tiles[(line_center + 1 >= TileMap.tiles.length) ? (TileMap.tiles.length - 1) : (line_center + 1)][column - 1];
                  ident[1] = TileMap.tiles[(line_center + 1 >= TileMap.tiles.length) ? (TileMap.tiles.length - 1) : (line_center + 1)][(column + 1 >= TileMap.tiles[0].length) ? (TileMap.tiles[0].length - 1) : (column + 1)];
                  break;
                case 2:
                  ident[0] = TileMap.tiles[line - 1][column - 1];
                  ident[1] = TileMap.tiles[(line + 1 >= TileMap.tiles.length) ? (TileMap.tiles.length - 1) : (line + 1)][column - 1];
                  break;
                case 3:
                  ident[0] = TileMap.tiles[line - 1][(column + 1 >= TileMap.tiles[0].length) ? (TileMap.tiles[0].length - 1) : (column + 1)];
                  ident[1] = TileMap.tiles[(line + 1 >= TileMap.tiles.length) ? (TileMap.tiles.length - 1) : (line + 1)][(column + 1 >= TileMap.tiles[0].length) ? (TileMap.tiles[0].length - 1) : (column + 1)];
                  break;
            } 
        } 
        // Returns without a sidestep when the hero is in the last column.
        if (column + 1 >= TileMap.tiles[0].length)
          return;  if (isBlocked(ident[0]) && !isBlocked(ident[1]) || (
          !isBlocked(ident[0]) && isBlocked(ident[1]))) {
            if (line_center + 1 >= TileMap.tiles.length)
              return;  if ((isBlocked(TileMap.tiles[line_center - 1][(this.x - (this.width >> 1)) / TileMap.getTileSize()]) && facing == 0) || (
              isBlocked(TileMap.tiles[line_center + 1][(this.x - (this.width >> 1)) / TileMap.getTileSize()]) && facing == 1)) {
                this.prevDirection = 3;
                beginWalk();
            } else if ((isBlocked(TileMap.tiles[line_center - 1][(this.x + (this.width >> 1)) / TileMap.getTileSize()]) && facing == 0) || (
              isBlocked(TileMap.tiles[line_center + 1][(this.x + (this.width >> 1)) / TileMap.getTileSize()]) && facing == 1)) {
                this.prevDirection = 2;
                beginWalk();
            } else if ((isBlocked(TileMap.tiles[(this.y - this.height) / TileMap.getTileSize()][column - 1]) && facing == 2) || (
              isBlocked(TileMap.tiles[(this.y - this.height) / TileMap.getTileSize()][column + 1]) && facing == 3)) {
                this.frame = getLastFrameIndex();
                this.prevDirection = 1;
                beginWalk();
            } else if ((isBlocked(TileMap.tiles[line][column - 1]) && facing == 2) || (
              isBlocked(TileMap.tiles[line][column + 1]) && facing == 3)) {
                this.prevDirection = 0;
                beginWalk();
            } 
            return;
        } 
        return;
    } catch (Exception e) {
        // An index out of range, such as line_center - 1 being -1 at the top row, ends up here and
        // is only printed.
        System.out.println(new StringBuffer("checkPos er :").append(e).append(" line_center :").append(line_center).append(" , line : ").append(line).append(" row:").append(column).toString());
        return;
    } 
}

/**
 * Tiles whose absolute id is listed in walkableTiles count as passable. Every other id counts as
 * blocked. An empty list makes everything passable.
 */
public final boolean isBlocked(byte t) {
    // Example with walkableTiles {0, 5}: t = -5 gives 5, which matches and returns false. t = 3
    // misses at index 0, then j reaches the last index at index 1, so the result is true.
    int j = 0;
    int index = Math.abs(t);
    for (int i = 0; i < TileMap.walkableTiles.length; i++) {
        if (index == TileMap.walkableTiles[i])
          return false; 
        if (j >= TileMap.walkableTiles.length - 1)
          return true; 
        j++;
    } 
    return false;
}

/**
 * In order, this wraps the trail indices, animates this member when it is a follower, writes the
 * leader's current x, y, direction and phase at the leader's slot, and then places this member at
 * the entry for its own slot. That entry is the one just written when this member is the leader.
 * Followers walk while the leader is not idle.
 */
public final void renderPlayers(Graphics g) {
    int entry = this.historyIndex;
    if (this.historyIndex > positions.length - 1)
      entry = this.historyIndex = 0; 
    if (GameCanvas.players[0].historyIndex > positions.length - 1)
      GameCanvas.players[0].historyIndex = 0; 
    if (entry < 0)
      entry = 0; 
    int i;
    for (i = 1; i < GameCanvas.players.length; i++) {
        if (equals(GameCanvas.players[i]))
          GameCanvas.players[i].advanceFrame(); 
    } 
    positions[GameCanvas.players[0].historyIndex][0] = GameCanvas.players[0].x;
    positions[GameCanvas.players[0].historyIndex][1] = GameCanvas.players[0].y;
    positions[GameCanvas.players[0].historyIndex][2] = GameCanvas.players[0].direction;
    positions[GameCanvas.players[0].historyIndex][3] = GameCanvas.players[0].movePhase;
    this.x = positions[entry][0];
    this.y = positions[entry][1];
    this.direction = positions[entry][2];
    if (GameCanvas.players[0].movePhase == 1) {
        this.nextPhase = 1;
    } else {
        this.nextPhase = 3;
    } 
    // A follower can carry a frame from a longer animation, so the frame is capped at the current
    // last index.
    if (this.frame > getLastFrameIndex())
      this.frame = getLastFrameIndex(); 
    if (GameCanvas.showOverlay) {
        drawCentered(g, this.x, this.y, 160);
        return;
    } 
    // Drawn only on even hurtCooldown values.
    if (GameCanvas.hurtCooldown % 2 == 0)
      drawHero(g); 
}

/**
 * Draws nothing when hidden. Otherwise the order is shadow, sprite, then a speech bubble placed
 * above the head by the height of the bubble image.
 */
public final void drawHero(Graphics g) {
    if (!this.hidden) {
        GameLoader.drawShadow(g, 16, TileMap.toScreenX(this.x), TileMap.toScreenY(this.y));
        paintSprite(g);
        if (this.speechId != -1)
          paintSpeechBubble(g, this.speechId, this.x - this.width / 2 - 6, this.y - 43 - ImageLoader.getImage(5211).getHeight()); 
    } 
}

/**
 * Every member's index rises by one, so the spacing between them stays fixed. Nothing advances
 * while a platform carries the hero.
 */
public final void stepFollowers() {
    if (!onPlatform) {
        this.historyIndex++;
        for (int i = 1; i < GameCanvas.players.length; i++)
          (GameCanvas.players[i]).historyIndex++; 
    } 
}

/**
 * Clears the trail and stacks all members on the leader. Indices are spaced teamSpacing apart, so
 * followers start that many steps behind.
 */
public static final void initFollowers() {
    for (int i = 0; i < positions.length; i++) {
        for (int k = 0; k < (positions[k]).length; k++)
          positions[i][k] = 0; 
    } 
    // Only the first teamSize members get a slot and are placed on the leader.
    for (int j = 0; j < GameCanvas.teamSize; j++) {
        GameCanvas.players[j].historyIndex = GameCanvas.teamSpacing * j;
        GameCanvas.players[j].movePhase = 1;
        GameCanvas.players[j].x = GameCanvas.players[0].x;
        GameCanvas.players[j].y = GameCanvas.players[0].y;
    } 
}

/**
 * Pickup entries only apply in their world and area, and only while their mission is not in state
 * 2. A match stops the hero and starts that dialog.
 */
private void tryPickup() {
    int id = 0;
    for (int i = 0; i < pickupTable.length / stride; i++) {
        // Entries are laid out stride shorts apart, so entry 1 starts at index 6. The loop does
        // not stop after a match, so a later matching entry can start its own dialog in the same
        // tick.
        if ((id = findPickupDialog(MissionManager.getMissionId(), i)) != -1)
          if (TileMap.sceneId == pickupTable[i * stride] && 
            GameCanvas.overlapsPlayer(pickupTable[i * stride + 1], pickupTable[i * stride + 2], pickupTable[i * stride + 3], pickupTable[i * stride + 4], true)) {
              this.offsetX = 0;
              this.offsetY = 0;
              this.frame = getLastFrameIndex();
              setState((byte)1);
              facing = -1;
              GameCanvas.startDialog(id);
              GameCanvas.setWorldState(6);
          }  
    } 
}

/**
 * Returns column 11 of the mission rule for entry val, or -1 when the world differs, the entry has
 * no mission, the mission is in state 2, or the rule holds no dialog.
 */
public final int findPickupDialog(int missionId, int val) {
    int id = -1;
    // The mission index is in column 5, and -1 there means the entry has no mission. The missionId
    // argument is not read.
    if (TileMap.sceneId == pickupTable[val * stride] && pickupTable[val * stride + 5] != -1)
      if (MissionManager.missionStates[pickupTable[val * stride + 5]] != 2 && MissionManager.missionRules[pickupTable[val * stride + 5]][11] != -1)
        id = MissionManager.missionRules[pickupTable[val * stride + 5]][11];  
    return id;
}

}
