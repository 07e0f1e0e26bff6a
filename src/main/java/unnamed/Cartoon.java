/*
 * Plays scripted cutscenes ("demos") through static state shared by every method. When
 * judgeCartoon finds that the judgeRules row at demoProgress matches the scene and its trigger, it
 * calls startDemo. startDemo rebuilds the team, calls initDemo to size the per-list step and wait
 * arrays, spawns scene objects for kind-1 lists and sets worldState 10. Each updateAnimation call
 * then advances animState, stepping every action list through changeActorAction or
 * changeNpcAction. When gathering ends, playScript applies the bank's outcome, bumps demoProgress
 * and calls stopDemo. initDemo must run before updateAnimation, processActionList or stopDemo,
 * because they index the arrays it allocates and read bankIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs scripted cutscenes. State 0 walks the team members to their start spots. State 1 moves the
 * camera and steps each action list once per call. State 2 gathers the party on the leader, then
 * playScript switches the scene by bankIndex.
 * Plays scripted cutscenes ("demos"). A demo id selects a row in dataTable, codeTable and
 * actorPositions. Each 3-short dataTable entry opens one action list. Each list advances through
 * actionScripts one step per call.
 */
public final class Cartoon
implements GameConstants
{
  /**
   * Row index into dataTable, actorPositions and codeTable for the running demo. Only initDemo
   * sets it, and playScript switches on it to pick the demo's outcome.
   */
  public static int bankIndex;
  /**
     * Current step of each action list; rebuilt by initDemo.
   */
  public static int[] actionSteps;
  /**
   * Per action list, the number of calls already spent waiting on the current step. Timed opcodes
   * reset it to 0 when they advance. initDemo sizes it to actionListCount.
   */
  public static int[] waitCounts;
  /**
   * Number of 3-short entries in dataTable[bankIndex], computed as length / 3; a 6-short row gives
   * 2 lists.
   */
  public static int actionListCount;
  /**
   * Set to 1 by startDemo when player 0 already stands on the start spot, otherwise 0.
   * processActionList moves it to 2 when list 0 runs out.
   */
  private static int animState;
  /**
   * Indexed by the third short of a dataTable entry. Each inner row is one step: element 0 is the
   * opcode and the rest are arguments whose meaning depends on that opcode.
   */
  private static short[][][] actionScripts;
  /**
   * Filled in the static block only for demos 4, 7, 44 and 45; every other row stays null. Read
   * with a stride of 4 per actor index.
   */
  private static final short[][] actorPositions;
  /**
   * Three shorts per action list: list type (0 team member, 1 scene object, 2 idle), a kind and a
   * script index. For type 0 the kind is the player type given to findPlayerByType; for type 1 it
   * is the image set that preloadResources loads.
   */
  private static final short[][] dataTable;
  /**
   * One flag per team member. walkActorToStep sets it on arrival, and processActionList clears it
   * before the gathering state so arrivals can be counted again.
   */
  private static boolean[] actorDone;
  /**
   * Camera focus in map pixels. moveCamera moves it in 10-pixel steps toward camTargetX/camTargetY
   * and converts it into TileMap's view position.
   */
  private static int camX;
  private static int camY;
  private static int camTargetX;
  private static int camTargetY;
  /**
   * Axis and sense given to moveCamera in state 1: 0 decreases y, 1 increases y, 2 decreases x, 3
   * increases x.
   */
  private static int camDirection;
  /**
   * Gate for moveCamera. Opcode 7 sets it while the camera travels and clears it when that step
   * ends.
   */
  public static boolean moving;
  /**
   * Slot i belongs to action list i. Opcodes reset a slot to start an effect, and
   * drawSpriteEffects paints and advances every active one.
   */
  public static SpriteEffect[] effects = new SpriteEffect[12];
  /**
   * Row of judgeRules that judgeCartoon checks. playScript adds 1 after its switch, so bank 45's
   * setDemoProgress(3) leaves it at 4.
   */
  public static int demoProgress;
    /**
     * Holds three shorts for each kind-1 list, packed with no gaps for kind-0 lists; only
     * spawnDemoObjects reads it.
     */
    private static final short[][] codeTable;
    /**
     * judgeCartoon starts a demo only while its entry is -1, and startDemo sets the entry to 1.
     * preloadResources also loads images only for entries still at -1.
     */
    public static byte[] demoStates = new byte[47];
    /**
     * One row per demoProgress value: required scene, demo id, trigger type, then the arguments
     * that trigger type needs.
     */
    private static short[][] judgeRules;
    /**
     * Map position of the overlay that drawEffect draws. Opcode 15 sets it on each call and zeroes
     * it when the step ends.
     */
    private static int effectX;
    private static int effectY;
    /**
     * Frame column or animation mode for drawEffect. Opcode 15 sets it to -1 at the end of its
     * step to hide the overlay.
     */
    private static int effectType;
    /**
     * effectFrame holds drawEffect's position in its frame cycle; types 0 and 3 share it.
     */
    private static int effectFrame, cursorH;
    /**
     * Saved and loaded with the game (GameLoader); nothing else reads it.
     */
    static int maxBuildings;

    static {
        // The least story, in scene 6 with the party of one (type 0). Demo 45 opens a new
        // game and its bank sets demoProgress to 3 (then 4), so rows 1-3 are passed over. Demo 7
        // follows at once: its startDemo case gives each hero its starting stats and sets the
        // team again now that demoProgress > 2, so hero 0 is active before any fight; its bank
        // moves the party to scene 5 and ends with demoProgress 5. Demo 4
        // ends in the fight with group 100, and demo 44 plays the three dialog states and the
        // menu tutorial, then ends the chapter. No demo spawns scene objects (no kind-1 list).
        judgeRules = new short[][]{
                {6, 45, -1}, {6, 45, -1}, {6, 45, -1}, {6, 45, -1},
                {6, 7, -1},
                {6, 4, 0, 128, 384, 64, 64},
                {6, 44, 0, 128, 480, 64, 64}};
        // All three tables have 47 rows to match demoStates, so any demo id from 0 to 46 indexes
        // them.
        dataTable = new short[47][];
        actorPositions = new short[47][];
        codeTable = new short[47][];
        // Demo 45 has one list: type 0 (a team member), player type 0, script 0.
        dataTable[45] = new short[]{0, 0, 0};
        // Actor 0 of demo 45 faces 1 and starts at (36, 102). isAtStart compares player 0 with
        // these two coordinates.
        actorPositions[45] = new short[]{1, 36, 102, 0};
        // Demo 4 runs script 1 on the player of type 0. Its actor starts facing 3 at (160, 416).
        dataTable[4] = new short[]{0, 0, 1};
        actorPositions[4] = new short[]{3, 160, 416, 0};
        dataTable[7] = new short[]{0, 0, 3};
        actorPositions[7] = new short[]{1, 36, 102, 0};
        // Demo 44 runs script 2, the one whose end makes processActionList switch the world to
        // state 4.
        dataTable[44] = new short[]{0, 0, 2};
        actorPositions[44] = new short[]{1, 160, 512, 0};
        // The outer index is the script number from dataTable. For example, dataTable[44] = {0, 0,
        // 2} runs script 2 on the player of type 0.
        actionScripts = new short[][][]{
                // 0: lift the new game's dim, walk right and back to the start
                {{10}, {3, 3, 2, 0, 52, 0}, {3, 2, -2, 0, 36, 0}},
                // 1: a bubble and a shake before the fight
                {{8, 3, 10, 0}, {5}},
                // 2: dialogs in states 11, 23 and 14, the menu tutorial (state 18), a bubble, then
                // the chapter end (state 4)
                {{2, 250}, {4, 251}, {6, 252}, {16}, {8, 1, 10, 1}},
                // 3: nothing; the bank moves the party on
                {}};
    }

  /**
   * Sets the focus directly without touching the target; moveCamera eases from here toward the
   * target.
   */
  public static final void setCameraPos(int x, int y)
  {
    camX = x;
    camY = y;
  }

  /**
   * Only records the goal and direction. Nothing moves until moveCamera runs with moving set.
   */
  public static final void setCameraTarget(int x, int y, int direction)
  {
    camTargetX = x;
    camTargetY = y;
    camDirection = direction;
  }

  public static final void moveCamera(int dir)
  {
    // Nothing moves until moving is set. The targets and the direction come from setCameraTarget.
    if (!moving) {
        return;
    }
    // Map size for clamping comes from TileMap.mapWidth and mapHeight, not from the tile array
    // that centerCamera uses.
    int mapW=0,mapH=0;
        mapW = TileMap.mapWidth;
    mapH = TileMap.mapHeight;
    switch (dir)
    {
    // Moves 10 pixels per call and snaps once the target is reached or passed. From camY 125
    // toward 100: 115, 105, 95, then the next call sees 95 is not above 100 and sets camY to 100.
    case 0 :
      if (camY > camTargetY) {
          camY -= 10;
      } else {
          camY = camTargetY;
      }
      break;
    case 1 :
      if (camY < camTargetY) {
          camY += 10;
      } else {
          camY = camTargetY;
      }
      break;
    case 2 :
      if (camX > camTargetX) {
          camX -= 10;
      } else {
          camX = camTargetX;
      }
      break;
    case 3 :
      if (camX < camTargetX) {
          camX += 10;
      } else {
          camX = camTargetX;
      }break;
    }

    // scr is the top-left view corner that would centre the focus, using half of the 240x320
    // screen. Only the moving axis is recomputed; the other keeps the current view. For example,
    // camX 300 gives scrX 180.
    int scrX = 0, scrY = 0;
    switch (dir)
    {
    default :
        break;
    case 0 :
    case 1 :
        scrY = camY - 320 / 2;
        scrX = TileMap.viewX;
        break;
    case 2 :
    case 3 :
        scrX = camX - 240 / 2;
        scrY = TileMap.viewY;
        break;
    }

    // keep the 240x320 view inside the map
    if (scrX < 0)
        scrX = 0;
    else if (scrX > mapW - 240)
        scrX = mapW - 240;

    // With a map 480 high the largest scrY is 160; the first clamp pulls any negative value to 0.
    if (scrY < 0)
        scrY = 0;
    else if (scrY > mapH - 320)
        scrY = mapH - 320;
    // The view eases 10 pixels per call while it is more than 8 away, then snaps, so it cannot
    // bounce around the goal. A gap of 25 becomes 15, then 5, then exact.
    if (Math.abs(TileMap.viewX - scrX) > 8)
    {
      if (TileMap.viewX > scrX)
          TileMap.viewX -= 10;
      else if (TileMap.viewX < scrX)
          TileMap.viewX += 10;
    }
    else
        TileMap.viewX = (short) scrX;
    // Same easing on the vertical axis; the (short) casts match the snapped assignments on both
    // axes.
    if (Math.abs(TileMap.viewY - scrY) > 8)
    {
      if (TileMap.viewY > scrY)
          TileMap.viewY -= 10;
      else if (TileMap.viewY < scrY)
          TileMap.viewY += 10;
    }
    else
        TileMap.viewY = (short) scrY;
  }

  /**
   * Moves one hero toward (targetX, targetY) on both axes in one call, with a step per axis chosen
   * so it lands exactly. On arrival it marks actorDone and restores facing and actorId from the
   * demo's tables.
   */
  private static void walkActorToStep(Hero p, int targetX, int targetY, int actorIndex)
  {
      // Both steps default to 1 and are recomputed only for an axis that still has distance left.
      int stepx = 1, stepy = 1;
    // targetX is compared with x, and targetY with y. The state is switched only when the actor is
    // away from its target and not already in phase 3.
    if ((p.movePhase != 3) && ((p.x != targetX) || (p.y != targetY))) 
        p.setState((byte)3);
    p.nextPhase = 3;
    // the step is the largest of 4..1 that divides the remaining distance
    if (p.y > targetY)
    {
      for (stepy = 4; (p.y - targetY) % stepy != 0; ) 
          stepy--;
      // Pose 0 goes with decreasing y, pose 1 with increasing y, 2 with decreasing x and 3 with
      // increasing x; moveCamera's directions use the same numbering.
      p.setPose(0);
      p.offsetX = 0;
      p.offsetY = -stepy;
      p.advance();
    }
    else if (p.y < targetY) {
        for (stepy = 4; (targetY - p.y) % stepy != 0; ) 
            stepy--;
        p.setPose(1);
        p.offsetX = 0;
        p.offsetY = stepy;
        p.advance();
    }
    // x is handled after y in the same call, so a target that differs on both axes gets a move on
    // each axis per call.
    if (p.x > targetX) {
        for (stepx = 4; (p.x - targetX) % stepx != 0; ) 
            stepx--;
        p.setPose(2);
        p.offsetX = (-stepx);
        p.offsetY = 0;
        p.advance();
    }
    else if (p.x < targetX)
    {
      for (stepx = 4; (targetX - p.x) % stepx != 0; ) 
          stepx--;
      p.setPose(3);
      p.offsetX = stepx;
      p.offsetY = 0;
      p.advance();
    }
    // Both axes may have moved earlier in this call, so arrival is seen on the call that reaches
    // the target. Facing comes from the first of the four actorPositions entries per actor; actorId
    // comes from the third of the three dataTable entries per list.
    if ((p.x == targetX) && (p.y == targetY))
    {
      // Arrival is recorded per actorIndex; updateAnimation counts these flags to decide when to
      // change state.
      actorDone[actorIndex] = true;
      p.prevDirection = actorPositions[bankIndex][0 + actorIndex * 4];
      p.nextPhase = 1;
      p.actorId = dataTable[bankIndex][2 + actorIndex * 3];
      return;
    }
  }

  /**
   * Runs one tick of the animState machine. Any exception is caught and printed, and animState
   * stays as it was for the next tick.
   */
  public static final void updateAnimation()
  {
      try{
        switch (animState)
        {
        case 0 :
        {
          // Every player slot walks to its own start spot; slot i reads actorPositions at 4·i+1
          // and 4·i+2 and uses actorDone[i].
          for (int i = 0; i < GameCanvas.players.length; i++) {
              walkActorToStep(GameCanvas.players[i], actorPositions[bankIndex][(1 + i * 4)],actorPositions[bankIndex][(2 + i * 4)], i);
          }
          // The count grows across the loop and the check sits inside it, so state 1 is set as
          // soon as the count reaches players.length. With three players all done, it switches at
          // j = 2.
          int finished = 0;
          for (int j = 0; j < actorDone.length; j++)
          {
            if (actorDone[j] == true) {
                finished++;
            }
            if (finished == GameCanvas.players.length) {
                animState = 1;
            }
          }
          return;
        }
        case 1 :
          // The camera moves before the lists run, so camera steps (opcode 7) see this tick's
          // position.
          moveCamera(camDirection);
          // All lists are stepped each tick in index order. When list 0 finishes and sets state 2,
          // the later lists still take their step in this same tick.
          for (int i = 0; i < actionListCount; i++) {
              processActionList(i);
          }
          return;
        case 2 :
        {
          // Each member walks toward player 0's current position. Player 0 is already there, so it
          // is marked done on the first call.
          for (int i = 0; i < GameCanvas.teamSize; i++)
          {
              walkActorToStep(GameCanvas.players[i], GameCanvas.players[0].x, GameCanvas.players[0].y, i);
          }
          // playScript is called at the first j where the count reaches teamSize, and the method
          // returns at once.
          int finished = 0;
          for (int j = 0; j < actorDone.length; j++)
          {
            if (actorDone[j] == true) {
                finished++;
            }
            // The scene switch waits until all teamSize members have arrived.
            if (finished == GameCanvas.teamSize) {
               playScript();
               return;
            }
          }
        }
        }
      } catch (Exception e1)
      {
        System.out.println("动画更新错误 state = " + animState + " " + e1);
      }
  }

  /**
   * Ends the demo. The switch on bankIndex picks the outcome (teleport, team change, battle or
   * progress change). Every path then bumps demoProgress, recentres the view, tears down the demo
   * and sets up followers.
   */
  public static final void playScript()
  {
      // GameCore goes to state 0 before any outcome runs; the battle cases then call
      // GameCore.resetState.
      GameCore.setState((byte)0);
      // Banks with no case only reset eventStep. updateAnimation reaches this method only through
      // state 2, which bank 44 never enters.
      switch (bankIndex)
      {
          case 0 :
              GameCanvas.teleport(7, 159, 196, 0);
          break;
          case 1 :
              GameCanvas.teleport(3,159, 196, 0);
          break;
          case 2 :
              GameCanvas.setTeam(5);
              GameCanvas.teleport(7, 159, 196, 0);
          break;
          case 3 :
              GameCanvas.setTeam(1);
              GameCanvas.teleport(0,63, 470, 0);
              HintOverlay.resetTriggers();
          break;
          case 4 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(3, 100, false);
          break;
          case 5 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(1, 117, false);
          break;
          case 6 :
              GameCanvas.eventStep = 0;
              GameCanvas.setTeam(1);
              GameCanvas.teleport(23,273, 160, 0);
          break;
          case 7 :
              GameCanvas.setTeam(1);
              GameCanvas.teleport(5,209, 135, 0);
          break;
          case 9 :
              GameCore.resetState();
              GameCanvas.cutsceneFlag = true;
              GameCanvas.fightDialogId = 36;
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(1, 118, false);
          break;
          case 10 :
              GameCanvas.setTeam(2);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(23,273, 160, 1);
          break;
          case 11 :
              GameCanvas.setTeam(2);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(5,208, 139, 1);
          break;
          case 12 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(3, 118, false);
          break;
          case 13 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport( 8, 496, 448, 0);
          break;
          case 14 :
              GameCanvas.questFlag = true;
              GameCanvas.eventStep = 0;
          break;
          case 15 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(11, 152, 128, 0);
          break;
          case 16 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(10,216, 205, 0);
          break;
          case 18 :
              // Heroes 1 and 2 are switched off before this battle starts, and input is locked.
              GameCanvas.heroes[1].setActive(false);
              GameCanvas.heroes[2].setActive(false);
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.lockInput = true;
              GameCanvas.pauseFlag = true;
              GameCanvas.fightDialogId = 59;
              GameCanvas.startBattle(1, 119, false);
          break;
          case 19 :
              GameCanvas.hasGuqin = true;
              GameCanvas.lockInput = false;
              // Reads row 12 of GameLoader.unitTable into t once, then passes its first three
              // values and its last value to Hero.addEntry.
              short[] t;
              Hero.addEntry((t = GameLoader.unitTable[12])[0], t[1], t[2],  t[(t.length-1)], false, -1);
              System.out.println(" 获得古琴");
              GameCanvas.setTeam(1);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(22,140, 197, 3);
          break;
          case 20 :
              GameCanvas.setTeam(1);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(10, 140, 197, 3);
          break;
          case 21 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(12, 152, 555, 0);
          break;
          case 24 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(19, 152, 555, 0);
          break;
          case 26 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(1, 120, false);
          break;
          case 27 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(19,156, 160, 0);
          break;
          case 29 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(2, 122, false);
          break;
          case 31 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(22, 159, 178, 0);
          break;
          case 32 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(19, 152, 555, 0);
          break;
          case 35 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(2, 123, false);
          break;
          case 36 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(3, 123, false);
          break;
          case 38 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(21, 159, 169, 0);
          break;
          case 40 :
              GameCanvas.setTeam(1);
              GameCanvas.heroes[1].setActive(false);
              GameCanvas.heroes[2].setActive(false);
              GameCanvas.eventStep = 0;
              GameCanvas.startBattle(1, 121, false);
          break;
          case 41 :
              GameCanvas.setTeam(3);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(25,168, 109, 1);
          break;
          case 43 :
              GameCanvas.setTeam(1);
              GameCanvas.eventStep = 0;
              GameCanvas.teleport(43, 158, 110, 1);
          break;
          // Progress is set to 3 here, and the increment after the switch makes it 4.
          case 45 :
              setDemoProgress(3);
              GameCanvas.eventStep = 0;
          break;
          // Set to 22 here; after the increment judgeCartoon next checks rule 23.
          case 46 :
              setDemoProgress(22);
              GameCanvas.eventStep = 0;
          break;
          default :
             GameCanvas.eventStep = 0;
          break;
      }
      // This comes after the switch, so a case that calls setDemoProgress(n) leaves the next rule
      // at n + 1.
      demoProgress += 1;
      // Runs after the switch, so the view uses player 0's position as the chosen case leaves it.
      centerCamera();
      // stopDemo still reads this demo's bankIndex and actionListCount, so it must run before
      // another initDemo.
      stopDemo();
      Hero.initFollowers();
      MissionManager.checkMissions(-1);
  }

  /**
   * Puts player 0 at the centre of the 240x320 view (120 and 160 are half the screen), clamped to
   * the map measured as tile count times tile size. Player at (100, 500) on a 640x480 map: xPos
   * -20 becomes 0, and yPos 340 becomes 160.
   */
  public static final void centerCamera()
  {
    int mapW = TileMap.tiles[0].length * TileMap.getTileSize();
    int mapH = TileMap.tiles.length * TileMap.getTileSize();
    int xPos = GameCanvas.players[0].x - 120;
    int yPos = GameCanvas.players[0].y - 160;
    if (xPos < 0)
        xPos = 0;
    else if (xPos > mapW - 240)
        xPos = mapW - 240;
    if (yPos < 0)
        yPos = 0;
    else if (yPos > mapH - 320)
        yPos = mapH - 320;
    TileMap.viewX = xPos;
    TileMap.viewY = yPos;
  }

  /**
   * Reads list listIndex's 3-short entry and runs its current step: type 0 through
   * changeActorAction, type 1 through changeNpcAction, and type 2 or any other value does nothing.
   */
  private static void processActionList(int listIndex)
  {
    try{
      short actionType = dataTable[bankIndex][(listIndex * 3 + 0)];
      short kind = dataTable[bankIndex][(listIndex * 3 + 1)];
      short scriptIndex = dataTable[bankIndex][(listIndex * 3 + 2)];
      // Only list 0 ends the demo. Once its step passes the script's last row, bank 44 switches
      // the world to state 4, other banks enter gathering, and actorDone is cleared so arrivals
      // can be counted again. For bank 44 this block runs again on each later call while state 1
      // continues.
      if ((listIndex == 0) && (actionSteps[listIndex] >= actionScripts[scriptIndex].length))
      {
        if (bankIndex == 44) {
            GameCanvas.setWorldState(4);
        } else {
            animState = 2;
        }
        for (int i = 0; i < actorDone.length; i++) {
            actorDone[i] = false;
        }
      }
      // A finished list stops here. Other lists run to their own ends, independently of list 0.
      if (actionSteps[listIndex] >= actionScripts[scriptIndex].length) {
          return;
      }
      switch (actionType)
      {
      case 2 :
        break;
      case 0 :
        // kind is the player type that changeActorAction looks up with findPlayerByType.
        changeActorAction(kind, scriptIndex, listIndex);
        break;
      case 1 :
        // Scene-object steps find their object by an actorId equal to scriptIndex, not by kind.
        changeNpcAction(kind, scriptIndex, listIndex);
      }

    } catch (Exception e)
    {
      System.out.println(" chooseObject er : " + e + " actionListId : " + listIndex);
    }
  }

  /**
   * Runs the current step of a scene-object list on the first object in GameCanvas.npcs whose
   * actorId equals scriptIndex. The opcodes mirror changeActorAction's, and exceptions are caught
   * and printed.
   */
  private static void changeNpcAction(int key, int scriptIndex, int listIndex)
  {
      try{
        // An unknown opcode never advances the step, so its list stalls there. Opcodes 2, 16,
        // 8, 4 and 3 also retry on every call until a scene object whose actorId equals scriptIndex exists.
        short opc = actionScripts[scriptIndex][actionSteps[listIndex]][0];
        switch (opc)
        {
        default :
          break;
        case 0 :
        case 1 :
        {
          // 0 hides the object, 1 shows it; an effect plays when the state changes
          int toggleIdx = Cartoon.findNpcByActorId(scriptIndex);
          // Column 1 is the facing to show, and column 2 the number of ticks the toggle is
          // applied.
          short faceDir = actionScripts[scriptIndex][actionSteps[listIndex]][1];
          short waitTicks;
          // waitCounts counts the ticks spent on this step. The toggle is applied while the count is
          // below waitTicks; after that the step advances and the count resets. With waitTicks 3
          // it is applied on three calls and the step moves on during the fourth. With 0 it moves
          // on at once and never toggles. The count still ticks when no object of that kind
          // exists.
          if ((waitTicks = actionScripts[scriptIndex][actionSteps[listIndex]][2]) > waitCounts[listIndex])
          {
            if (toggleIdx != -1)
            {
              if (opc == 0)
              {
                if (!GameCanvas.npcs[toggleIdx].hidden) {
                    // The effect starts 5 pixels above the object only when visibility actually
                    // flips, so repeated ticks of the same toggle do not restart it.
                    effects[listIndex].reset(GameCanvas.npcs[toggleIdx].x, GameCanvas.npcs[toggleIdx].y - 5, 8);
                }
                GameCanvas.npcs[toggleIdx].hidden = true;
              }
              else
              {
                if (GameCanvas.npcs[toggleIdx].hidden) {
                    effects[listIndex].reset(GameCanvas.npcs[toggleIdx].x, GameCanvas.npcs[toggleIdx].y - 5, 8);
                }
                GameCanvas.npcs[toggleIdx].hidden = false;
              }
              // Each applied tick clears any speech bubble, sets facing and pose, and restarts the
              // frame at 0.
              GameCanvas.npcs[toggleIdx].speechId = -1;
              GameCanvas.npcs[toggleIdx].prevDirection = faceDir;
              GameCanvas.npcs[toggleIdx].setPose(faceDir);
              GameCanvas.npcs[toggleIdx].nextPhase = 1;
              GameCanvas.npcs[toggleIdx].frame = 0;
            }
            waitCounts[listIndex] += 1;
            return;
          }
          actionSteps[listIndex] += 1;
          waitCounts[listIndex] = 0;
          return;
        }
        // Shows dialog messageId in world state 11 and advances in the same call, with no wait.
        case 2 :
          short messageId = actionScripts[scriptIndex][actionSteps[listIndex]][1];
          int objIdx;
          if ((objIdx = Cartoon.findNpcByActorId(scriptIndex)) != -1)
          {
            GameCanvas.npcs[objIdx].nextPhase = 1;
            actionSteps[listIndex] += 1;
            GameCanvas.showDialog(messageId, 11);
            return;
          }
          break;
        // The object lookup only has to succeed; then the list advances and the world enters state
        // 18.
        case 16 :
          int tutorialIdx;
          if ((tutorialIdx = Cartoon.findNpcByActorId(scriptIndex)) != -1)
          {
            actionSteps[listIndex] += 1;
            GameCanvas.setWorldState(18);
            return;
          }
          break;
        // Column 1 is facing, column 2 the wait count and column 3 the bubble id. The bubble is
        // assigned only while speechId is -1, so it stays the same through all wait ticks and is
        // cleared, with rest, when the step advances.
        case 8 :
          int speakerIdx;
          if ((speakerIdx = Cartoon.findNpcByActorId(scriptIndex)) != -1)
          {
            GameCanvas.npcs[speakerIdx].hidden = false;
            GameCanvas.npcs[speakerIdx].nextPhase = 1;
            GameCanvas.npcs[speakerIdx].prevDirection = actionScripts[scriptIndex][actionSteps[listIndex]][1];
            GameCanvas.npcs[speakerIdx].setPose( actionScripts[scriptIndex][actionSteps[listIndex]][1]);
            if (GameCanvas.npcs[speakerIdx].speechId == -1) {
                GameCanvas.npcs[speakerIdx].speechId = actionScripts[scriptIndex][actionSteps[listIndex]][3];
            }
            if (actionScripts[scriptIndex][actionSteps[listIndex]][2] > waitCounts[listIndex])
            {
              waitCounts[listIndex] += 1;
              return;
            }

            actionSteps[listIndex] += 1;
            waitCounts[listIndex] = 0;
            GameCanvas.npcs[speakerIdx].rest = 0;
            GameCanvas.npcs[speakerIdx].speechId = -1;

            return;
          }
          break;
        // The step advances before the dialog opens, so it runs only once however long the dialog
        // stays up.
        case 4 :
          int talkerIdx;
          if ((talkerIdx = Cartoon.findNpcByActorId(scriptIndex)) != -1)
          {
            short dialogId = actionScripts[scriptIndex][actionSteps[listIndex]][1];
            GameCanvas.npcs[talkerIdx].nextPhase = 1;
            actionSteps[listIndex] += 1;
            GameCanvas.resetDialog();
            GameCanvas.showDialog(dialogId, 23);
            GameCanvas.resetDialog();
            GameCanvas.showDialog(dialogId, 23);
            return;
          }
          break;
        // Needs no object, so this step never stalls: it starts a screen shake and moves on.
        case 5 :
          actionSteps[listIndex] += 1;
          TileMap.startShake(4, 4, 10, 0);
          return;
        case 3 :
          int moverIdx = Cartoon.findNpcByActorId(scriptIndex);
          short dir = actionScripts[scriptIndex][actionSteps[listIndex]][1];
          short offsetX = actionScripts[scriptIndex][actionSteps[listIndex]][2];
          short offsetY = actionScripts[scriptIndex][actionSteps[listIndex]][3];
          short targetX = actionScripts[scriptIndex][actionSteps[listIndex]][4];
          short targetY = actionScripts[scriptIndex][actionSteps[listIndex]][5];
          // Each call moves the object by the row's offsets until it passes the stop line, then
          // snaps the moving axis to the target. Moving up with offsetY -4 from y 112 toward targetY
          // 100 goes 112, 108, 104, 100. The next call sees 100 < 104, sets y to 100 and advances.
          if (moverIdx != -1)
          {
            // An object in phase 1 is switched to state 3 before it moves. nextPhase stays 3 while
            // it moves.
            if (GameCanvas.npcs[moverIdx].movePhase == 1) {
                GameCanvas.npcs[moverIdx].setState((byte)3);
            }
            GameCanvas.npcs[moverIdx].speechId = -1;
            GameCanvas.npcs[moverIdx].nextPhase = 3;
            GameCanvas.npcs[moverIdx].prevDirection = dir;
            GameCanvas.npcs[moverIdx].setPose(dir);
            GameCanvas.npcs[moverIdx].offsetX = offsetX;
            GameCanvas.npcs[moverIdx].offsetY = offsetY;
            GameCanvas.npcs[moverIdx].hidden = false;
            switch (dir)
            {
            case 0 :
              // For direction 1 with offsetY 4 and targetY 100, the limit is 96. From y 92 it
              // moves to 96, then 100, and the next call sees 100 > 96, snaps to 100 and advances.
              if (GameCanvas.npcs[moverIdx].y >= targetY - offsetY) {
                  GameCanvas.npcs[moverIdx].advance();
              } else
              {
                GameCanvas.npcs[moverIdx].y = targetY;
                actionSteps[listIndex] += 1;
              }
              break;
            case 1 :
              if (GameCanvas.npcs[moverIdx].y <= targetY - offsetY) {
                  GameCanvas.npcs[moverIdx].advance();
              } else
              {
                GameCanvas.npcs[moverIdx].y = targetY;
                actionSteps[listIndex] += 1;
              }
              break;
            // For directions 2 and 3 the same rule applies on x, with offsetX giving both the step
            // and the stop margin.
            case 2 :
              if (GameCanvas.npcs[moverIdx].x >= targetX - offsetX) {
                  GameCanvas.npcs[moverIdx].advance();
              } else
              {
                GameCanvas.npcs[moverIdx].x = targetX;
                actionSteps[listIndex] += 1;
              }
              break;
            case 3 :
              if (GameCanvas.npcs[moverIdx].x <= targetX - offsetX) {
                  GameCanvas.npcs[moverIdx].advance();
              } else
              {
                GameCanvas.npcs[moverIdx].x = targetX;
                actionSteps[listIndex] += 1;
              }
            }
            return;
          }
          break;
  }
      } catch (Exception e1)
  {
  System.out.println(" changeNpcAction er : " + e1);
  }
  }

  /**
   * Returns the first scene object whose actorId equals the value, so among duplicates only the first
   * is driven. Returns -1 when none matches.
   */
  public static final int findNpcByActorId(int actorId)
  {
    // Each slot is read directly, so a null npcs array or slot throws inside the caller's try and
    // is printed there.
    for (int j = 0; j < GameCanvas.npcs.length; j++)
    {
      if (GameCanvas.npcs[j].actorId != actorId) {
          continue;
      }
      return j;
    }
    return -1;
  }

    /**
     * Runs the current step of a team-member list on the player whose type equals actorType.
     * Column 0 of the row is the opcode and the following columns are its arguments.
     */
    private static void changeActorAction(int actorType, int scriptIndex, int listIndex) {
        // bug records how far the step got, for the message printed by the catch.
        int bug = 0;
        try {
            bug = 1;
            // One call runs at most one step. actionSteps[listIndex] is the list's current step and
            // waitCounts[listIndex] counts waited calls. Most opcodes need the actor found by
            // findPlayerByType. When that returns -1, the step is neither advanced nor reset and is
            // retried on the next call.
            short opc = actionScripts[scriptIndex][actionSteps[listIndex]][0];
            switch (opc) {
                case 0: // hide/show
                case 1: {
                    bug = 1;
                    short dir = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    short wait = actionScripts[scriptIndex][actionSteps[listIndex]][2];
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        if (opc == 0) {
                            if (!GameCanvas.players[playerIdx].hidden) {
                                // The effect is placed 2 pixels right of and 20 pixels below the
                                // player, and only when visibility really flips.
                                effects[listIndex].reset(
                                        GameCanvas.players[playerIdx].x + 2,
                                        GameCanvas.players[playerIdx].y + 20, 8);
                            }
                            GameCanvas.players[playerIdx].hidden = true;
                        } else {
                            if (GameCanvas.players[playerIdx].hidden) {
                                effects[listIndex].reset(
                                        GameCanvas.players[playerIdx].x + 2,
                                        GameCanvas.players[playerIdx].y + 20, 8);
                            }
                            GameCanvas.players[playerIdx].hidden = false;
                        }
                        GameCanvas.players[playerIdx].speechId = -1;
                        GameCanvas.players[playerIdx].nextPhase = 1;
                        GameCanvas.players[playerIdx].prevDirection = dir;
                        GameCanvas.players[playerIdx].setPose(dir);
                        // Wait rule shared by several opcodes: while wait > waitCounts the counter
                        // grows, otherwise the step advances and the counter resets to 0. A step
                        // therefore lasts wait + 1 calls. For example, wait 3 counts 0→1→2→3 and
                        // advances on the fourth call.
                        if (wait > waitCounts[listIndex]) {
                            waitCounts[listIndex]++;
                        } else {
                            actionSteps[listIndex]++;
                            waitCounts[listIndex] = 0;
                        }
                    }
                    return;
                }
                case 2: {
                    bug = 3;
                    // Makes the player visible and idle, advances, then opens dialog dialogId in
                    // state 11, so the step runs once.
                    short dialogId = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        GameCanvas.players[playerIdx].hidden = false;
                        GameCanvas.players[playerIdx].nextPhase = 1;
                        actionSteps[listIndex]++;
                        GameCanvas.resetDialog();
                        GameCanvas.showDialog(dialogId, 11);
                    }
                    return;
                }
                case 3: {
                    bug = 2;
                    // Script 0's rows {3,3,2,0,52,0} then {3,2,-2,0,36,0} move right while x < 52
                    // with offsetX 2, then left while x > 36 with offsetX -2. Only the moving
                    // axis's target is compared, so the other target column is left 0.
                    int playerIdx = findPlayerByType(actorType);
                    short dir = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    short offsetX = actionScripts[scriptIndex][actionSteps[listIndex]][2];
                    short offsetY = actionScripts[scriptIndex][actionSteps[listIndex]][3];
                    short targetX = actionScripts[scriptIndex][actionSteps[listIndex]][4];
                    short targetY = actionScripts[scriptIndex][actionSteps[listIndex]][5];
                    if (playerIdx != -1) {
                        // A player in phase 1 is switched to state 3 before moving; nextPhase 3
                        // below keeps it in the moving phase.
                        if (GameCanvas.players[playerIdx].movePhase == 1) {
                            GameCanvas.players[playerIdx].setState((byte) 3);
                        }
                        GameCanvas.players[playerIdx].speechId = -1;
                        GameCanvas.players[playerIdx].prevDirection = dir;
                        GameCanvas.players[playerIdx].setPose(dir);
                        GameCanvas.players[playerIdx].offsetX = offsetX;
                        GameCanvas.players[playerIdx].offsetY = offsetY;
                        GameCanvas.players[playerIdx].nextPhase = 3;
                        GameCanvas.players[playerIdx].hidden = false;
                        // keep stepping until the target coordinate is reached
                        switch (dir) {
                            // The comparisons use > and <, so overshooting the target still ends
                            // the step. Direction 0 moves while y is above targetY, 1 while y
                            // is below it, 2 while x is above targetX, 3 while x is below it.
                            // Any other direction never advances.
                            case 0:
                                if (GameCanvas.players[playerIdx].y > targetY) {
                                    GameCanvas.players[playerIdx].advance();
                                } else {
                                    actionSteps[listIndex]++;
                                }
                                break;
                            case 1:
                                if (GameCanvas.players[playerIdx].y < targetY) {
                                    GameCanvas.players[playerIdx].advance();
                                } else {
                                    actionSteps[listIndex]++;
                                }
                                break;
                            case 2:
                                if (GameCanvas.players[playerIdx].x > targetX) {
                                    GameCanvas.players[playerIdx].advance();
                                } else {
                                    actionSteps[listIndex]++;
                                }
                                break;
                            case 3:
                                if (GameCanvas.players[playerIdx].x < targetX) {
                                    GameCanvas.players[playerIdx].advance();
                                } else {
                                    actionSteps[listIndex]++;
                                }
                                break;
                        }
                    }
                    return;
                }
                case 4: {
                    // Resets the frame to 0, makes the player visible and idle, advances, then
                    // shows dialog dialogId in state 23.
                    short dialogId = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        GameCanvas.players[playerIdx].frame = 0;
                        GameCanvas.players[playerIdx].hidden = false;
                        GameCanvas.players[playerIdx].nextPhase = 1;
                        actionSteps[listIndex]++;
                        GameCanvas.resetDialog();
                        GameCanvas.showDialog(dialogId, 23);
                    }
                    return;
                }
                case 5: {
                    actionSteps[listIndex]++;
                    TileMap.startShake(4, 4, 10, 0);
                    return;
                }
                case 6: {
                    // Fills dialogRemaining from dialogTexts before nextDialogLine is called, then
                    // switches the world to state 14. The step advances at once.
                    short dialogId = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        actionSteps[listIndex]++;
                        GameCanvas.resetDialog();
                        GameCanvas.dialogRemaining = GameCanvas.dialogTexts[dialogId];
                        System.out.println("cccccccccc ==============  ");
                        GameCanvas.dialogLine = GameCanvas.nextDialogLine();
                        GameCanvas.setWorldState(14);
                    }
                    return;
                }
                case 7: {
                    // Sets moving and the camera target on every call, and moveCamera does the
                    // travel during state 1. moving takes effect from the next tick, because this
                    // tick's moveCamera has already run.
                    int playerIdx = findPlayerByType(actorType);
                    short dir = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    short targetPosX = actionScripts[scriptIndex][actionSteps[listIndex]][2];
                    short targetPosY = actionScripts[scriptIndex][actionSteps[listIndex]][3];
                    short wait = actionScripts[scriptIndex][actionSteps[listIndex]][4];
                    if (playerIdx != -1) {
                        moving = true;
                        setCameraTarget(targetPosX, targetPosY, dir);
                        // When this comparison holds, the common wait rule applies; at its end the
                        // step advances and moving is cleared so moveCamera stops.
                        if (camX == targetPosX || camY == targetPosY) {
                            if (wait > waitCounts[listIndex]) {
                                waitCounts[listIndex]++;
                            } else {
                                actionSteps[listIndex]++;
                                waitCounts[listIndex] = 0;
                                moving = false;
                            }
                        }
                    }
                    return;
                }
                case 8: {
                    // Script 1's row {8,3,10,0} faces the player in direction 3 with bubble 0 and
                    // waits 10. The count climbs 0 to 10 over ten calls, and the eleventh call
                    // advances and clears the bubble.
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        GameCanvas.players[playerIdx].hidden = false;
                        GameCanvas.players[playerIdx].nextPhase = 1;
                        GameCanvas.players[playerIdx].prevDirection = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                        GameCanvas.players[playerIdx].setPose(actionScripts[scriptIndex][actionSteps[listIndex]][1]);
                        if (GameCanvas.players[playerIdx].speechId == -1) {
                            GameCanvas.players[playerIdx].speechId = actionScripts[scriptIndex][actionSteps[listIndex]][3];
                        }
                        if (actionScripts[scriptIndex][actionSteps[listIndex]][2] > waitCounts[listIndex]) {
                            waitCounts[listIndex]++;
                        } else {
                            actionSteps[listIndex]++;
                            waitCounts[listIndex] = 0;
                            GameCanvas.npcs[playerIdx].rest = 0;
                            GameCanvas.players[playerIdx].speechId = -1;
                            GameCanvas.players[playerIdx].rest = 0;
                        }
                    }
                    return;
                }
                // Opcodes 9 and 10 set fade mode 1 or 2 and advance at once. Script 0 starts with
                // opcode 10.
                case 9: {
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        GameCanvas.setFadeMode(1);
                        actionSteps[listIndex]++;
                        waitCounts[listIndex] = 0;
                    }
                    return;
                }
                case 10: {
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        GameCanvas.setFadeMode(2);
                        actionSteps[listIndex]++;
                        waitCounts[listIndex] = 0;
                    }
                    return;
                }
                // Needs no player: shows a title from the row's columns 1 and 2 with fixed layout
                // values, then advances.
                case 11: {
                    HintOverlay.showTitle(
                            actionScripts[scriptIndex][actionSteps[listIndex]][1],
                            actionScripts[scriptIndex][actionSteps[listIndex]][2], 2,
                            200, 50, 28, 115);
                    actionSteps[listIndex]++;
                    return;
                }
                // Like opcode 1 but leaves visibility unchanged and sets nextPhase 7 while the
                // step waits.
                case 12: {
                    short dir = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    short wait = actionScripts[scriptIndex][actionSteps[listIndex]][2];
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        GameCanvas.players[playerIdx].speechId = -1;
                        GameCanvas.players[playerIdx].nextPhase = 7;
                        GameCanvas.players[playerIdx].prevDirection = dir;
                        GameCanvas.players[playerIdx].setPose(dir);
                        if (wait > waitCounts[listIndex]) {
                            waitCounts[listIndex]++;
                        } else {
                            actionSteps[listIndex]++;
                            waitCounts[listIndex] = 0;
                        }
                    }
                    return;
                }
                // Starts effect type column 1 in this list's slot at player 0 plus the offsets in
                // columns 2 and 3. It uses player 0, not the actorType player, and advances at
                // once.
                case 14: {
                    short type = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    short offX = actionScripts[scriptIndex][actionSteps[listIndex]][2];
                    short offY = actionScripts[scriptIndex][actionSteps[listIndex]][3];
                    effects[listIndex].reset(
                            GameCanvas.players[0].x + offX,
                            GameCanvas.players[0].y + offY, type);
                    actionSteps[listIndex]++;
                    return;
                }
                // Sets the overlay at map point (column 2, column 3) with type column 4 on every
                // call, keeps it for column 1 plus one calls, then hides it with effectType -1.
                case 15: {
                    short wait = actionScripts[scriptIndex][actionSteps[listIndex]][1];
                    effectType = actionScripts[scriptIndex][actionSteps[listIndex]][4];
                    effectX = actionScripts[scriptIndex][actionSteps[listIndex]][2];
                    effectY = actionScripts[scriptIndex][actionSteps[listIndex]][3];
                    if (wait > waitCounts[listIndex]) {
                        waitCounts[listIndex]++;
                    } else {
                        actionSteps[listIndex]++;
                        waitCounts[listIndex] = 0;
                        effectType = -1;
                        effectY = 0;
                        effectX = 0;
                    }
                    return;
                }
                // Requires the player to exist, then advances and switches the world to state 18.
                case 16: {
                    int playerIdx = findPlayerByType(actorType);
                    if (playerIdx != -1) {
                        actionSteps[listIndex]++;
                        GameCanvas.setWorldState(18);
                    }
                    return;
                }
                // An unknown opcode returns without advancing, so the list stays on that step.
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println("changeActorAction er : " + ex + " bug :"
                    + bug + " actionIndex :" + scriptIndex + " actionListId :"
                    + listIndex + " , len : " + actionSteps.length
                    + "   action_step" + actionSteps[listIndex]);
            ex.printStackTrace();
        }
    }

    /**
     * Returns the lowest player slot whose type matches, or -1 when none does; with duplicate
     * types only the first is driven.
     */
    private static int findPlayerByType(int type) {
        for (int i = 0; i < GameCanvas.players.length; i++) {
            if (GameCanvas.players[i].type == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets up demo id: rebuilds the team for this demo, marks the demo played, loads its lists and
     * scene objects, then either snaps members to their start spots (state 1) or lets them walk
     * there (state 0). worldState is set to 10 after the try, so cartoon mode begins even if setup
     * threw.
     */
    public static final void startDemo(int id) {
        System.out.println("demoId:" + id);
        int bug = 0;
        try {
            GameCanvas.restoreFromShadow();
            bug = 15;
            // The player position is read before setTeam so the cases that keep the
            // player in place can restore it afterwards.
            int px = GameCanvas.players[0].x;
            int py = GameCanvas.players[0].y;
            bug = 16;
            // Cases that copy px and py back keep the leader where the trigger fired. The others
            // place members at fixed map points for that demo.
            switch (id) {
                case 4:
                case 5:
                case 6:
                case 9:
                    GameCanvas.setTeam(1);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    Hero.initFollowers();
                    break;
                case 7:
                    // Every hero gets the base stats for its own index before the one-member team
                    // is rebuilt.
                    for (int i = 0; i < GameCanvas.heroes.length; i++) {
                        GameCanvas.heroes[i].setBaseStats(i);
                    }
                    GameCanvas.setTeam(1);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    Hero.initFollowers();
                    break;
                case 8:
                    GameCanvas.setTeam(1);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    Hero.initFollowers();
                    break;
                case 17:
                case 15:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 216;
                    GameCanvas.players[0].y = 205;
                    GameCanvas.players[1].x = 237;
                    GameCanvas.players[1].y = 188;
                    GameCanvas.players[2].x = 191;
                    GameCanvas.players[2].y = 189;
                    break;
                case 21:
                    GameCanvas.setTeam(2);
                    GameCanvas.players[0].x = 190;
                    GameCanvas.players[0].y = 145;
                    GameCanvas.players[1].x = 190;
                    GameCanvas.players[1].y = 300;
                    break;
                case 20:
                case 45:
                    GameCanvas.setTeam(1);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    break;
                case 25:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 156;
                    GameCanvas.players[0].y = 160;
                    GameCanvas.players[1].x = 184;
                    GameCanvas.players[1].y = 98;
                    GameCanvas.players[2].x = 184;
                    GameCanvas.players[2].y = 128;
                    break;
                case 0:
                    GameCanvas.setTeam(5);
                    bug = 17;
                    GameCanvas.players[0].x = 36;
                    GameCanvas.players[0].y = 102;
                    bug = 18;
                    Hero.initFollowers();
                    break;
                case 1:
                    GameCanvas.setTeam(5);
                    GameCanvas.players[0].x = 159;
                    GameCanvas.players[0].y = 196;
                    break;
                case 2:
                    GameCanvas.setTeam(6);
                    GameCanvas.players[0].x = 235;
                    GameCanvas.players[0].y = 134;
                    break;
                case 3:
                    GameCanvas.setTeam(5);
                    GameCanvas.players[0].x = 159;
                    GameCanvas.players[0].y = 196;
                    break;
                case 14:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 496;
                    GameCanvas.players[0].y = 448;
                    GameCanvas.players[1].x = 511;
                    GameCanvas.players[1].y = 433;
                    GameCanvas.players[2].x = 471;
                    GameCanvas.players[2].y = 434;
                    break;
                case 10:
                    GameCanvas.setTeam(2);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    GameCanvas.players[1].x = 496;
                    GameCanvas.players[1].y = 530;
                    break;
                case 11:
                    GameCanvas.setTeam(2);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    GameCanvas.players[1].x = 161;
                    GameCanvas.players[1].y = 287;
                    break;
                case 16:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 152;
                    GameCanvas.players[0].y = 127;
                    GameCanvas.players[1].x = 167;
                    GameCanvas.players[1].y = 360;
                    GameCanvas.players[2].x = 135;
                    GameCanvas.players[2].y = 360;
                    break;
                case 12:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 242;
                    GameCanvas.players[0].y = 216;
                    GameCanvas.players[1].x = 261;
                    GameCanvas.players[1].y = 201;
                    GameCanvas.players[2].x = 224;
                    GameCanvas.players[2].y = 360;
                    break;
                case 13:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 242;
                    GameCanvas.players[0].y = 216;
                    GameCanvas.players[1].x = 261;
                    GameCanvas.players[1].y = 201;
                    GameCanvas.players[2].x = 224;
                    GameCanvas.players[2].y = 190;
                    break;
                case 22:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 152;
                    GameCanvas.players[0].y = 555;
                    GameCanvas.players[1].x = 185;
                    GameCanvas.players[1].y = 554;
                    GameCanvas.players[2].x = 160;
                    GameCanvas.players[2].y = 449;
                    break;
                case 18:
                    GameCanvas.setTeam(1);
                    GameCanvas.players[0].x = 168;
                    GameCanvas.players[0].y = 293;
                    break;
                case 19:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 168;
                    GameCanvas.players[0].y = 142;
                    GameCanvas.players[1].x = 200;
                    GameCanvas.players[1].y = 142;
                    GameCanvas.players[2].x = 137;
                    GameCanvas.players[2].y = 142;
                    break;
                case 23:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 77;
                    GameCanvas.players[0].y = 421;
                    GameCanvas.players[1].x = 57;
                    GameCanvas.players[1].y = 438;
                    GameCanvas.players[2].x = 57;
                    GameCanvas.players[2].y = 399;
                    break;
                case 43:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 83;
                    GameCanvas.players[0].y = 115;
                    GameCanvas.players[1].x = 228;
                    GameCanvas.players[1].y = 380;
                    GameCanvas.players[2].x = 228;
                    GameCanvas.players[2].y = 380;
                    break;
                case 41:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = 210;
                    GameCanvas.players[0].y = 172;
                    GameCanvas.players[1].x = 191;
                    GameCanvas.players[1].y = 172;
                    GameCanvas.players[2].x = 230;
                    GameCanvas.players[2].y = 172;
                    break;
                case 44:
                    GameCanvas.setTeam(1);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    break;
                case 46:
                    // Scene object 2 is switched off before the three-member team is built.
                    GameCanvas.npcs[2].setActive(false);
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    Hero.initFollowers();
                    break;
                // Any id without a case gets a three-member team with the leader kept in place.
                default:
                    GameCanvas.setTeam(3);
                    GameCanvas.players[0].x = px;
                    GameCanvas.players[0].y = py;
                    Hero.initFollowers();
                    break;
            }
            // Marked played before any setup step, so judgeCartoon will not start this demo again
            // even if a later step throws.
            demoStates[id] = 1;
            bug = 1;
            // initDemo sets bankIndex and actionListCount, which spawnDemoObjects and the start
            // check below read.
            initDemo(id);
            bug = 2;
            spawnDemoObjects();
            bug = 3;
            // Only player 0 is compared. When it matches, every one of the teamSize members is
            // placed on its own start spot and set idle.
            if (isAtStart(id)) { // Đã đến vị trí bắt đầu
                bug = 4;
                animState = 1;
                for (int i = 0; i < GameCanvas.teamSize; i++) {
                    // Each actor takes 4 shorts of actorPositions: direction, x, y, and one unused
                    // here. For example, actor 2 reads indices 8, 9 and 10. Direction comes from
                    // bankIndex and x, y from id; they are equal because initDemo(id) just set
                    // bankIndex. actorId is field 2 of the actor's 3-short dataTable entry.
                    GameCanvas.players[i].direction = GameCanvas.players[i].prevDirection = actorPositions[bankIndex][0 + 4 * i];
                    // Frame and both phases are reset so each member starts standing still.
                    GameCanvas.players[i].frame = 0;
                    GameCanvas.players[i].nextPhase = 1;
                    GameCanvas.players[i].movePhase = 1;
                    GameCanvas.players[i].x = actorPositions[id][1 + 4 * i];
                    GameCanvas.players[i].y = actorPositions[id][2 + 4 * i];
                    GameCanvas.players[i].actorId = dataTable[bankIndex][2 + 3 * i];
                }
            } else {
                // State 0 makes updateAnimation walk members to their spots before any list runs.
                animState = 0;
            }
        } catch (Exception ex) {
            System.out.println("start cartoon er : " + ex + " bug : " + bug);
            ex.printStackTrace();
        }
        GameCanvas.worldState = 10;
    }

    /**
     * Compares only player 0 with actor 0's x and y (entries 1 and 2 of the demo's row). For demo
     * 45 that is (36, 102).
     */
    private static boolean isAtStart(int demo) {
        if (GameCanvas.players[0].x == actorPositions[demo][1]
                && GameCanvas.players[0].y == actorPositions[demo][2]) {
            return true;
        }
        return false;
    }

    /**
     * Allocates fresh arrays, so every list starts at step 0 with a wait count of 0, and actorDone
     * gets one flag per team member. startDemo calls it after setTeam, so teamSize is the new
     * team's size. For example, dataTable[44] = {0, 0, 2} gives 1 list.
     */
    public static final void initDemo(int bankNum) {
        waitCounts = null;
        actorDone = null;
        actionSteps = null;
        bankIndex = bankNum;
        actorDone = new boolean[GameCanvas.teamSize];
        actionListCount = dataTable[bankNum].length / 3;
        actionSteps = new int[actionListCount];
        waitCounts = new int[actionListCount];
        for (int i = 0; i < actorDone.length; i++) {
            actorDone[i] = false;
        }
    }

    /**
     * Paints each active effect with the clip reset to the full 240x320 screen, then advances its
     * frame, so drawing also drives the effect animation.
     */
    public static final void drawSpriteEffects(Graphics g) {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].active) {
                    g.setClip(0, 0, 240, 320);
                    effects[i].paint(g);
                    effects[i].nextFrame();
                }
            }
        }
    }

    /**
     * For each kind-1 list, copies its 3-short entry and its codeTable triple into the first free
     * scene object. skipped counts only type-0 entries, so codeTable is indexed over kind-1 lists:
     * for types {0, 1, 1}, list 1 reads index 0 and list 2 reads index 3.
     */
    public static final void spawnDemoObjects() {
        int skipped = 0;
        short[] entry = null;
        for (int i = 0; i < actionListCount; i++) {
            entry = new short[3];
            for (int j = 0; j < 3; j++) {
                entry[j] = dataTable[bankIndex][j + i * 3];
            }
            if (entry[0] == 0) {
                skipped++;
            }
            if (entry[0] == 1) {
                short[] codes = new short[3];
                for (int k = 0; k < 3; k++) {
                    codes[k] = codeTable[bankIndex][k + ((i - skipped) * 3)];
                }
                int drawableIndex;
                // When no free slot is found the object is not created, and steps that need it
                // keep retrying in changeNpcAction.
                if ((drawableIndex = GameCanvas.findFreeNpc(0)) != -1) {
                    GameCanvas.npcs[drawableIndex].load(entry, codes);
                }
            }
        }
    }

    /**
     * Deactivates every drawable whose actorId matches field 2 of a kind-1 entry. It then clears
     * all active effects and resets the demo timer and step.
     */
    public static final void stopDemo() {
        short[] entry = null;
        for (int i = 0; i < actionListCount; i++) {
            entry = new short[3];
            for (int j = 0; j < 3; j++) {
                entry[j] = dataTable[bankIndex][j + i * 3];
            }
            if (entry[0] == 1) {
                // A null npcs array ends the method here, before the effects are cleared and the
                // GameMenu counters are reset.
                if (GameCanvas.npcs == null) {
                    return;
                }
                for (int j = 0; j < GameCanvas.npcs.length; j++) {
                    // Several drawables may share an actorId, and all of them are switched off.
                    if (GameCanvas.npcs[j].actorId == entry[2]) {
                        GameCanvas.npcs[j].setActive(false);
                    }
                }
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].active) {
                effects[i].setActive(false);
            }
        }
        // GameMenu's tickCount and demoStep go back to 0; a garbage collection is requested after
        // the demo's objects are dropped.
        GameMenu.tickCount = 0;
        GameMenu.demoStep = 0;
        System.gc();
    }

    public static final void preloadResources(short[] bankIndices) {
        // The loop starts at 1, so bankIndices[0] is never loaded. Only banks whose demoStates
        // entry is still -1 are preloaded.
        for (int i = 1; i < bankIndices.length; i++) {
            if (demoStates[bankIndices[i]] == -1) {
                // Loads the image set named by the second short of each kind-1 entry, the same
                // entries that spawnDemoObjects later turns into scene objects.
                int len = dataTable[bankIndices[i]].length / 3;
                for (int j = 0; j < len; j++) {
                    if (dataTable[bankIndices[i]][0 + j * 3] == 1) {
                        GameLoader.loadImageSet(dataTable[bankIndices[i]][1 + j
                                * 3]);
                    }
                }
            }
        }
    }

    /**
     * Plain setter; playScript still adds 1 after calling it.
     */
    public static final void setDemoProgress(int val) {
        demoProgress = val;
    }

    /**
     * Checks only the rule at demoProgress. Its demo must still be -1 and the current scene must
     * match; then the trigger type in column 2 decides whether startDemo is called.
     */
    public static final void judgeCartoon() {
        // Never triggers during cartoon mode 10 or mode 11, in GameCanvas.state 5 or 7, or while a
        // popup is active.
        if (GameCanvas.worldState == 10 || GameCanvas.worldState == 11 || GameCanvas.state == 5 || GameCanvas.state == 7
                || GameCanvas.battleIntroEffect.active) {
            return;
        }
        int bug = 0;
        try {
            // Once every rule has been used, nothing more starts; with the 7 rows above, a
            // demoProgress of 7 stops here.
            if (demoProgress >= judgeRules.length) {
                return;
            }
            bug = 1;
            short demoIndex = judgeRules[demoProgress][1];
            bug = 2;
            if (demoStates[demoIndex] != -1) {
                return;
            }
            short requiredScene = judgeRules[demoProgress][0];
            bug = 3;
            if (TileMap.sceneId != requiredScene) {
                return;
            }
            short type = judgeRules[demoProgress][2];
            bug = 4;
            int[] rect;
            switch (type) {
                // Columns 3 to 6 form the rect tested against player 0. Rule {6, 4, 0, 128, 384,
                // 64, 64} starts demo 4 once player 0 touches (128, 384, 64, 64) in scene 6.
                case 0:
                    rect = new int[]{
                            judgeRules[demoProgress][3],
                            judgeRules[demoProgress][4],
                            judgeRules[demoProgress][5],
                            judgeRules[demoProgress][6]};
                    if (GameCanvas.players[0].hitsHitbox(rect)) {
                        startDemo(demoIndex);
                    }
                    return;
                // Starts this demo once the demo named in column 3 has been played.
                case 1:
                    bug = 4;
                    short requiredDemo = judgeRules[demoProgress][3];
                    bug = 5;
                    if (demoStates[requiredDemo] == 1) {
                        bug = 6;
                        startDemo(demoIndex);
                    }
                    return;
                // Combines both checks: the demo in column 7 must be played and player 0 must
                // touch the rect in columns 3 to 6.
                case 2:
                    rect = new int[]{
                            judgeRules[demoProgress][3],
                            judgeRules[demoProgress][4],
                            judgeRules[demoProgress][5],
                            judgeRules[demoProgress][6]};
                    if (demoStates[judgeRules[demoProgress][7]] == 1) {
                        if (GameCanvas.players[0].hitsHitbox(rect)) {
                            startDemo(demoIndex);
                        }
                    }
                    return;
                // Starts when the mission in column 3 has state 2 in MissionManager.
                case 3:
                    if (MissionManager.missionStates[judgeRules[demoProgress][3]] == 2) {
                        startDemo(demoIndex);
                    }
                    return;
                // Starts at once when the scene matches. Rows {6, 45, -1} start demo 45 as soon as
                // scene 6 is current, and return early after that because demoStates[45] is 1.
                case -1:
                    startDemo(demoIndex);
                    break;
            }
        } catch (Exception ex) {
            System.out.println(" judgeCartoon er : " + ex + " bug : " + bug
                    + "  demo_progress : " + demoProgress);
            ex.printStackTrace();
        }
    }

    /**
     * Draws the opcode-15 overlay only in world state 10 while effectType is not -1. The image
     * holds six equal-width frames side by side, and frame n starts at n × width / 6.
     */
    public static final void drawEffect(Graphics g) {
        if (GameCanvas.worldState == 10) {
            if (effectType != -1) {
                Image img = ImageLoader.getImage(5211);
                // The tick advances once per draw; the even-tick checks below use it to pace frame
                // changes.
                GameLoader.tick++;
                int fx = effectX;
                int fy = effectY;
                // When GameLoader.nextTick(10) returns 5 or more, the overlay is drawn 2 pixels
                // lower, which makes it bob.
                if (GameLoader.nextTick(10) >= 5)
                    fy += 2;
                g.setClip(0, 0, 240, 320);
                switch (effectType) {
                    // Type 0 cycles frames 0, 1 and 2, moving to the next frame only on draws
                    // where the tick is even.
                    case 0: {
                        if (effectFrame == 0) {
                            Actor.drawFrame(g, img, 6, 0, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                effectFrame = 1;
                        } else if (effectFrame == 1) {
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 1, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                effectFrame = 2;
                        } else if (effectFrame == 2) {
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 2, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                effectFrame = 0;
                        }
                        break;
                    }
                    // Type 3 alternates frames 3 and 4 with the same even-tick rule. It shares
                    // effectFrame with type 0.
                    case 3: {
                        if (effectFrame == 0) {
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 3, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                            if (GameLoader.tick % 2 == 0)
                                effectFrame = 1;
                        } else if (effectFrame == 1) {
                            if (GameLoader.tick % 2 == 0)
                                effectFrame = 0;
                            Actor.drawFrame(g, img, 6, img.getWidth() / 6 * 4, 0,
                                    TileMap.toScreenX(fx),
                                    TileMap.toScreenY(fy));
                        }
                        break;
                    }
                    // Any other type draws a still frame at column effectType; type 2 starts at 2
                    // × width / 6.
                    default: {
                        Actor.drawFrame(g, img, 6, img.getWidth() / 6 * effectType, 0,
                                TileMap.toScreenX(fx),
                                TileMap.toScreenY(fy));
                    }
                }
            }
        }
    }
}
