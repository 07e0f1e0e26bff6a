package unnamed;

/**
 * Runs scripted cutscenes. State 0 walks the team members to their start spots. State 1 moves the
 * camera and steps each action list once per call. State 2 gathers the party on the leader, then
 * playScript switches the scene by bankIndex.
 */
public final class Cartoon
implements GameConstants
{
  public static int bankIndex;
  /**
   * Current script row of each action list.
   */
  public static int[] actionSteps;
  /**
   * Ticks spent on the current row of each action list.
   */
  public static int[] offsetsB;
  public static int actionListCount;
  private static int animState;
  private static short[][][] actionScripts;
  /**
   * Four entries per actor; the first is the final facing, the second x and the third y.
   */
  private static final short[][] actorPositions;
  /**
   * Three entries per action list: action type, kind, and the index into actionScripts.
   */
  private static final short[][] dataTable;
  /**
   * Arrival flag of each walking actor, set by walkActorToStep.
   */
  private static boolean[] actorDone;
  private static int camX;
  private static int camY;
  private static int camTargetX;
  private static int camTargetY;
  private static int camMode;
  public static boolean moving;
  public static SpriteEffect[] actors;
  public static int demoProgress;

  public static final void setCameraPos(int a, int b)
  {
    camX = a;
    camY = b;
  }

  public static final void setCameraTarget(int a, int b, int idx)
  {
    camTargetX = a;
    camTargetY = b;
    camMode = idx;
  }

  public static final void moveCamera(int dir)
  {
    // Nothing moves until moving is set. The targets and the mode come from setCameraTarget.
    if (!moving) {
        return;
    }
    int tileW=0,tileH=0;
        tileW = TileMap.mapWidth;
    tileH = TileMap.mapHeight;
    switch (dir)
    {
    case 0 :
      // A 10 px step can pass the target by up to 9 px for one call. The next call finds it past
      // the target and snaps it back.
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

    int scrX = 0, scrY = 0;
    switch (dir)
    {
    default :
        break;
    case 0 :
    case 1 :
        // The camera point is the centre of the view, so the origin lies half a view before it.
        // Only the axis of motion is recomputed; the other axis keeps the current view.
        scrY = camY - 320 / 2;
        scrX = TileMap.viewX;
        break;
    case 2 :
    case 3 :
        scrX = camX - 320 / 2;
        scrY = TileMap.viewY;
        break;
    }

    // keep the 240x320 view inside the map
    if (scrX < 0)
        scrX = 0;
    else if (scrX > tileW - 240)
        scrX = tileW - 240;

    if (scrY < 0)
        scrY = 0;
    else if (scrY > tileH - 320)
        scrY = tileH - 320;
    // Within 8 px the view snaps to its goal; beyond that it moves 10 px per call. A gap of 9
    // becomes 1 after one step and then snaps, so the view never oscillates around the goal.
    if (Math.abs(TileMap.viewX - scrX) > 8)
    {
      if (TileMap.viewX > scrX)
          TileMap.viewX -= 10;
      else if (TileMap.viewX < scrX)
          TileMap.viewX += 10;
    }
    else
        TileMap.viewX = (short) scrX;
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

  private static void walkActorToStep(Player2 p, int startx, int endx, int destIndex)
  {
      int stepx = 1, stepy = 1;
    // startx is compared with x, and endx with y. The state is switched only when the actor is
    // away from its target and not already in phase 3.
    if ((p.movePhase != 3) && ((p.x != startx) || (p.y != endx))) 
        p.setState((byte)3);
    p.visible = 3;
    // the step is the largest of 4..1 that divides the remaining distance
    if (p.y > endx)
    {
      // With a remaining distance of 6, 6%4 is 2 and 6%3 is 0, so the step is 3 and the actor
      // lands exactly on the target. 1 always divides, so the loop ends.
      for (stepy = 4; (p.y - endx) % stepy != 0; ) 
          stepy--;
      p.setPose(0);
      p.offsetX = 0;
      p.offsetY = -stepy;
      p.advance();
    }
    else if (p.y < endx) {
        for (stepy = 4; (endx - p.y) % stepy != 0; ) 
            stepy--;
        p.setPose(1);
        p.offsetX = 0;
        p.offsetY = stepy;
        p.advance();
    }
    if (p.x > startx) {
        for (stepx = 4; (p.x - startx) % stepx != 0; ) 
            stepx--;
        p.setPose(2);
        p.offsetX = (-stepx);
        p.offsetY = 0;
        p.advance();
    }
    else if (p.x < startx)
    {
      for (stepx = 4; (startx - p.x) % stepx != 0; ) 
          stepx--;
      p.setPose(3);
      p.offsetX = stepx;
      p.offsetY = 0;
      p.advance();
    }
    // Both axes may have moved earlier in this call, so arrival is seen on the call that reaches
    // the target. Facing comes from the first of the four actorPositions entries per actor; kind
    // comes from the third of the three dataTable entries per list.
    if ((p.x == startx) && (p.y == endx))
    {
      actorDone[destIndex] = true;
      p.prevDirection = actorPositions[bankIndex][0 + destIndex * 4];
      p.visible = 1;
      p.kind = dataTable[bankIndex][2 + destIndex * 3];
      return;
    }
  }

  public static final void updateAnimation()
  {
      try{
        switch (animState)
        {
        case 0 :
        {
          for (int i = 0; i < GameCanvas.npcs.length; i++) {
              walkActorToStep(GameCanvas.teamMembers[i], actorPositions[bankIndex][(1 + i * 4)],actorPositions[bankIndex][(2 + i * 4)], i);
          }
          // The count is compared inside the loop, so the state changes as soon as one flag per
          // team member has been found.
          int finished = 0;
          for (int j = 0; j < actorDone.length; j++)
          {
            if (actorDone[j] == true) {
                finished++;
            }
            if (finished == GameCanvas.teamMembers.length) {
                animState = 1;
            }
          }
          return;
        }
        case 1 :
          moveCamera(camMode);
          for (int i = 0; i < actionListCount; i++) {
              processActionList(i);
          }
          return;
        case 2 :
        {
          for (int i = 0; i < GameCanvas.partyCount; i++)
          {
              // Every member walks to the leader's current position. The leader is already there,
              // so its flag is set on the first call.
              walkActorToStep(GameCanvas.teamMembers[i], GameCanvas.teamMembers[0].x, GameCanvas.teamMembers[0].y, i);
          }
          int finished = 0;
          for (int j = 0; j < actorDone.length; j++)
          {
            if (actorDone[j] == true) {
                finished++;
            }
            // The scene switch waits until all partyCount members have arrived.
            if (finished == GameCanvas.partyCount) {
               playScript();
               return;
            }
          }
        }
        }
      } catch (Exception e1)
      {
        // Errors are printed, not thrown. A bad table entry skips the rest of this call's work,
        // and the same state is tried again on the next call.
        System.out.println("动画更新错误 state = " + animState + " " + e1);
      }
  }

  public static final void playScript()
  {
      // Every bank sets game state 0 first. Banks without a case only reset eventStep.
      GameCore.setState((byte)0);
      switch (bankIndex)
      {
          case 0 :
              GameCanvas.enterScene((short)7, 159, 196, (byte)0);
          break;
          case 1 :
              GameCanvas.enterScene((short)3,159, 196, (byte)0);
          break;
          case 2 :
              GameCanvas.showDialog((short)5);
              GameCanvas.enterScene((short)7, 159, 196, (byte)0);
          break;
          case 3 :
              GameCanvas.showDialog((short)1);
              GameCanvas.enterScene((short)0,63, 470, (byte)0);
              Texts.reset();
          break;
          case 4 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)3, (short)100, false);
          break;
          case 5 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)1, (short)117, false);
          break;
          case 6 :
              GameCanvas.eventStep = 0;
              GameCanvas.showDialog((short)1);
              GameCanvas.enterScene((short)23,273, 160, (byte)0);
          break;
          case 7 :
              GameCanvas.showDialog((short)1);
              GameCanvas.enterScene((short)5,209, 135, (byte)0);
          break;
          case 9 :
              GameCore.resetState();
              GameCanvas.cutsceneFlag = true;
              GameCanvas.visibleState = (byte)36;
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)1, (short)118, false);
          break;
          case 10 :
              GameCanvas.showDialog((short)2);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)23,273, 160, (byte)1);
          break;
          case 11 :
              GameCanvas.showDialog((short)2);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)5,208, 139, (byte)1);
          break;
          case 12 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)3, (short)118, false);
          break;
          case 13 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene( (short)8, 496, 448, (byte) 0);
          break;
          case 14 :
              GameCanvas.questFlag = true;
              GameCanvas.eventStep = 0;
          break;
          case 15 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)11, 152, 128, (byte)0);
          break;
          case 16 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)10,216, 205, (byte)0);
          break;
          case 18 :
              GameCanvas.heroes[1].setActive(false);
              GameCanvas.heroes[2].setActive(false);
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.lockInput = true;
              GameCanvas.pauseFlag = true;
              GameCanvas.visibleState = 59;
              GameCanvas.openScene((byte)1, (short)119, false);
          break;
          case 19 :
              GameCanvas.hasGuqin = true;
              GameCanvas.lockInput = false;
              short[] t;
              Player2.addEntry((t = Render.unitTable[12])[0], t[1], t[2],  t[(t.length-1)], false, -1);
              System.out.println(" 获得古琴");
              GameCanvas.showDialog((short)1);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)22,140, 197, (byte)3);
          break;
          case 20 :
              GameCanvas.showDialog((short)1);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)10, 140, 197, (byte)3);
          break;
          case 21 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)12, 152, 555, (byte)0);
          break;
          case 24 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)19, 152, 555, (byte)0);
          break;
          case 26 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)1, (short)120, false);
          break;
          case 27 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)19,156, 160, (byte)0);
          break;
          case 29 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)2, (short)122, false);
          break;
          case 31 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)22, 159, 178, (byte)0);
          break;
          case 32 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)19, 152, 555, (byte)0);
          break;
          case 35 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)2, (short)123, false);
          break;
          case 36 :
              GameCore.resetState();
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)3, (short)123, false);
          break;
          case 38 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)21, 159, 169, (byte)0);
          break;
          case 40 :
              GameCanvas.showDialog((short)1);
              GameCanvas.heroes[1].setActive(false);
              GameCanvas.heroes[2].setActive(false);
              GameCanvas.eventStep = 0;
              GameCanvas.openScene((byte)1, (short)121, false);
          break;
          case 41 :
              GameCanvas.showDialog((short)3);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)25,168, 109, (byte)1);
          break;
          case 43 :
              GameCanvas.showDialog((short)1);
              GameCanvas.eventStep = 0;
              GameCanvas.enterScene((short)43, 158, 110, (byte)1);
          break;
          case 45 :
              setDemoProgress(3);
              GameCanvas.eventStep = 0;
          break;
          case 46 :
              setDemoProgress(22);
              GameCanvas.eventStep = 0;
          break;
          default :
             GameCanvas.eventStep = 0;
          break;
      }
      // These run after every case, including 45 and 46, which call setDemoProgress first.
      // centerCamera comes after the switch, so it measures whatever map and leader position the
      // switch leaves.
      demoProgress += 1;
      centerCamera();
      stopDemo();
      Player2.resetAll();
      Inventory.refresh(-1);
  }

  public static final void centerCamera()
  {
    // The pixel size is columns or rows times the tile size. A tiles array with no rows throws
    // here.
    int tileW = TileMap.tiles[0].length * TileMap.tileSize();
    int tileH = TileMap.tiles.length * TileMap.tileSize();
    // This puts the leader at the centre of the 240x320 view. A leader at (200, 300) gives an
    // origin of (80, 140) before clamping.
    int xPos = GameCanvas.teamMembers[0].x - 120;
    int yPos = GameCanvas.teamMembers[0].y - 160;
    if (xPos < 0)
        xPos = 0;
    else if (xPos > tileW - 240)
        xPos = tileW - 240;
    if (yPos < 0)
        yPos = 0;
    else if (yPos > tileH - 320)
        yPos = tileH - 320;
    TileMap.viewX = xPos;
    TileMap.viewY = yPos;
  }

  private static void processActionList(int idx)
  {
    try{
      short actionType = dataTable[bankIndex][(idx * 3 + 0)];
      short kind = dataTable[bankIndex][(idx * 3 + 1)];
      short actorKind = dataTable[bankIndex][(idx * 3 + 2)];
      // List 0 sets the length of the whole cutscene. When its script runs out, state 2 begins (or
      // mode 4 for bank 44), and the other lists are no longer stepped even if they are
      // unfinished. The arrival flags are cleared here so that state 2 counts its gathering from
      // zero.
      if ((idx == 0) && (actionSteps[idx] >= actionScripts[actorKind].length))
      {
        if (bankIndex == 44) {
            GameCanvas.setMode(4);
        } else {
            animState = 2;
        }
        for (int i = 0; i < actorDone.length; i++) {
            actorDone[i] = false;
        }
      }
      // A list whose script is used up does nothing further. Type 2 does nothing at all.
      if (actionSteps[idx] >= actionScripts[actorKind].length) {
          return;
      }
      switch (actionType)
      {
      case 2 :
        break;
      case 0 :
        changeActorAction(kind, actorKind, idx);
        break;
      case 1 :
        changeNpcAction(kind, actorKind, idx);
      }

    } catch (Exception e)
    {
      System.out.println(" chooseObject er : " + e + " actionListId : " + idx);
    }
  }

  private static void changeNpcAction(int key, int idx, int destIndex)
  {
      try{
        // An unknown effect type never advances the step, so its list stalls there. Types 2, 16,
        // 8, 4 and 3 also retry on every call until a scene object whose kind equals idx exists.
        short effectType = actionScripts[idx][actionSteps[destIndex]][0];
        switch (effectType)
        {
        default :
          break;
        case 0 :
        case 1 :
        {
          // 0 hides the object, 1 shows it; an effect plays when the state changes
          int toggleIdx = Cartoon.findActorIndex(idx);
          short faceDir = actionScripts[idx][actionSteps[destIndex]][1];
          short waitTicks;
          // offsetsB counts the ticks spent on this step. The toggle is applied while the count is
          // below waitTicks; after that the step advances and the count resets. With waitTicks 3
          // it is applied on three calls and the step moves on during the fourth. With 0 it moves
          // on at once and never toggles. The count still ticks when no object of that kind
          // exists.
          if ((waitTicks = actionScripts[idx][actionSteps[destIndex]][2]) > offsetsB[destIndex])
          {
            if (toggleIdx != -1)
            {
              if (effectType == 0)
              {
                if (!GameCanvas.sceneObjects[toggleIdx].hidden) {
                    actors[destIndex].play(GameCanvas.sceneObjects[toggleIdx].x, GameCanvas.sceneObjects[toggleIdx].y - 5, 8);
                }
                GameCanvas.sceneObjects[toggleIdx].hidden = true;
              }
              else
              {
                if (GameCanvas.sceneObjects[toggleIdx].hidden) {
                    actors[destIndex].play(GameCanvas.sceneObjects[toggleIdx].x, GameCanvas.sceneObjects[toggleIdx].y - 5, 8);
                }
                GameCanvas.sceneObjects[toggleIdx].hidden = false;
              }
              GameCanvas.sceneObjects[toggleIdx].speechId = -1;
              GameCanvas.sceneObjects[toggleIdx].prevDirection = faceDir;
              GameCanvas.sceneObjects[toggleIdx].setPose(faceDir);
              GameCanvas.sceneObjects[toggleIdx].visible = 1;
              GameCanvas.sceneObjects[toggleIdx].animFrame = 0;
            }
            offsetsB[destIndex] += 1;
            return;
          }
          actionSteps[destIndex] += 1;
          offsetsB[destIndex] = 0;
          return;
        }
        case 2 :
          short spawnId = actionScripts[idx][actionSteps[destIndex]][1];
          int objIdx;
          if ((objIdx = Cartoon.findActorIndex(idx)) != -1)
          {
            GameCanvas.sceneObjects[objIdx].visible = 1;
            actionSteps[destIndex] += 1;
            GameCanvas.openDialog(spawnId, (byte) 11);
            return;
          }
          break;
        case 16 :
          int idx2;
          if ((idx2 = Cartoon.findActorIndex(idx)) != -1)
          {
            actionSteps[destIndex] += 1;
            GameCanvas.setMode(18);
            return;
          }
          break;
        case 8 :
          int deltaIdx;
          if ((deltaIdx = Cartoon.findActorIndex(idx)) != -1)
          {
            GameCanvas.sceneObjects[deltaIdx].hidden = false;
            GameCanvas.sceneObjects[deltaIdx].visible = 1;
            GameCanvas.sceneObjects[deltaIdx].prevDirection = actionScripts[idx][actionSteps[destIndex]][1];
            GameCanvas.sceneObjects[deltaIdx].setPose( actionScripts[idx][actionSteps[destIndex]][1]);
            // speechId is set only when it is free, so the value from the first tick holds through
            // the wait. It is cleared when the step ends.
            if (GameCanvas.sceneObjects[deltaIdx].speechId == -1) {
                GameCanvas.sceneObjects[deltaIdx].speechId = actionScripts[idx][actionSteps[destIndex]][3];
            }
            if (actionScripts[idx][actionSteps[destIndex]][2] > offsetsB[destIndex])
            {
              offsetsB[destIndex] += 1;
              return;
            }

            actionSteps[destIndex] += 1;
            offsetsB[destIndex] = 0;
            GameCanvas.sceneObjects[deltaIdx].rest = 0;
            GameCanvas.sceneObjects[deltaIdx].speechId = -1;

            return;
          }
          break;
        case 4 :
          int idx3;
          if ((idx3 = Cartoon.findActorIndex(idx)) != -1)
          {
            short dialogId = actionScripts[idx][actionSteps[destIndex]][1];
            GameCanvas.sceneObjects[idx3].visible = 1;
            actionSteps[destIndex] += 1;
            GameCanvas.resetDialog();
            GameCanvas.openDialog(dialogId, (byte) 23);
            GameCanvas.resetDialog();
            GameCanvas.openDialog(dialogId, (byte) 23);
            return;
          }
          break;
        case 5 :
          // The shake step always advances in a single call.
          actionSteps[destIndex] += 1;
          TileMap.startShake(4, 4, 10, 0);
          return;
        case 3 :
          int actorDeltaIdx = Cartoon.findActorIndex(idx);
          short putFlag = actionScripts[idx][actionSteps[destIndex]][1];
          short offofX = actionScripts[idx][actionSteps[destIndex]][2];
          short offofY = actionScripts[idx][actionSteps[destIndex]][3];
          short maskx = actionScripts[idx][actionSteps[destIndex]][4];
          short masky = actionScripts[idx][actionSteps[destIndex]][5];
          // Each call moves the object by the row's offsets until it passes the stop line, then
          // snaps the moving axis to the target. Moving up with offofY -4 from y 112 toward masky
          // 100 goes 112, 108, 104, 100. The next call sees 100 < 104, sets y to 100 and advances.
          if (actorDeltaIdx != -1)
          {
            // An object in phase 1 is switched to state 3 before it moves. visible stays 3 while
            // it moves.
            if (GameCanvas.sceneObjects[actorDeltaIdx].movePhase == 1) {
                GameCanvas.sceneObjects[actorDeltaIdx].setState((byte)3);
            }
            GameCanvas.sceneObjects[actorDeltaIdx].speechId = -1;
            GameCanvas.sceneObjects[actorDeltaIdx].visible = 3;
            GameCanvas.sceneObjects[actorDeltaIdx].prevDirection = putFlag;
            GameCanvas.sceneObjects[actorDeltaIdx].setPose(putFlag);
            GameCanvas.sceneObjects[actorDeltaIdx].offsetX = offofX;
            GameCanvas.sceneObjects[actorDeltaIdx].offsetY = offofY;
            GameCanvas.sceneObjects[actorDeltaIdx].hidden = false;
            switch (putFlag)
            {
            case 0 :
              if (GameCanvas.sceneObjects[actorDeltaIdx].y >= masky - offofY) {
                  GameCanvas.sceneObjects[actorDeltaIdx].advance();
              } else
              {
                GameCanvas.sceneObjects[actorDeltaIdx].y = masky;
                actionSteps[destIndex] += 1;
              }
              break;
            case 1 :
              if (GameCanvas.sceneObjects[actorDeltaIdx].y <= masky - offofY) {
                  GameCanvas.sceneObjects[actorDeltaIdx].advance();
              } else
              {
                GameCanvas.sceneObjects[actorDeltaIdx].y = masky;
                actionSteps[destIndex] += 1;
              }
              break;
            case 2 :
              if (GameCanvas.sceneObjects[actorDeltaIdx].x >= maskx - offofX) {
                  GameCanvas.sceneObjects[actorDeltaIdx].advance();
              } else
              {
                GameCanvas.sceneObjects[actorDeltaIdx].x = maskx;
                actionSteps[destIndex] += 1;
              }
              break;
            case 3 :
              if (GameCanvas.sceneObjects[actorDeltaIdx].x <= maskx - offofX) {
                  GameCanvas.sceneObjects[actorDeltaIdx].advance();
              } else
              {
                GameCanvas.sceneObjects[actorDeltaIdx].x = maskx;
                actionSteps[destIndex] += 1;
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
   * Returns the first scene object whose kind equals the value, so among duplicates only the first
   * is driven. Returns -1 when none matches.
   */
  public static final int findActorIndex(int destIndex)
  {
    for (int j = 0; j < GameCanvas.sceneObjects.length; j++)
    {
      if (GameCanvas.sceneObjects[j].kind != destIndex) {
          continue;
      }
      return j;
    }
    return -1;
  }
}
