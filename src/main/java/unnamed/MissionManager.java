/*
 * Runs a chain of 13 missions, one per row of missionRules, and tracks each in missionStates as
 * not started, active or completed. checkMissions is the entry point: completeMissions first lets
 * active missions finish, then startMissions may activate the next one unless a completion dialog
 * was just opened, and last syncLevelState updates the world map for the current missionId.
 * Finishing depends on conditionTypes through isConditionMet, starting on prerequisiteTypes
 * through hasPrerequisite, and rewards come from actionTable through runMissionAction.
 * drawMissionInfo paints the banner for missionId, and tick drives a separate phase counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All members are static, so mission progress is one shared, process-wide state.
 */
public final class MissionManager
  implements GameConstants
{
  /**
   * Column meanings as read below: 1 gates starting on a prerequisite (-1 means none); 2 gates
   * completion on a condition (-1 completes at once); 3 and 4 are the start and completion event
   * ids; 5, 6 and 7 are the start, reminder and completion dialog ids; 9 is the reward row in
   * actionTable. Columns 8 and 12 must equal the absolute values of columns 4 and 3 for the
   * automatic (eventId -1) paths, e.g. row 0 has column 4 = -7 and column 8 = 7.
   */
  public static final short[][] missionRules = {
    { 0, 1, 0, -3, -7, -1, -1, -1, 7, 0, -1, -1, 3 },
    { 0, 1, 0, -7, -11, -1, -1, -1, 11, -1, -1, -1, 7 },
    { 0, 1, 0, -11, -13, -1, -1, -1, 13, -1, -1, -1, 11 },
    { 0, 1, 0, -14, -16, -1, -1, -1, 16, -1, -1, -1, 14 },
    { 0, 1, 0, -16, -19, -1, -1, -1, 19, -1, -1, 218, 16 },
    { 0, 1, 0, -20, -25, -1, -1, -1, 25, -1, -1, -1, 20 },
    { 0, 1, 0, -25, -28, -1, -1, -1, 28, -1, -1, -1, 25 },
    { 0, 1, 0, -28, -33, -1, -1, -1, 33, -1, -1, -1, 28 },
    { 0, 1, 0, -33, -37, -1, -1, -1, 37, -1, -1, 222, 33 },
    { 0, 1, 0, -37, -39, -1, -1, -1, 39, -1, -1, -1, 37 },
    { 0, 1, 0, -39, -41, -1, -1, -1, 41, -1, -1, -1, 39 },
    { 0, 1, 0, -43, -44, -1, -1, -1, 44, -1, -1, -1, 43 },
    { 0, 1, 0, -44, -45, -1, -1, -1, 45, -1, -1, -1, 44 } };
  /**
   * Read by hasPrerequisite at row i: type 0 in column 0 requires mission i-1 to be completed.
   */
  private static final byte[][] prerequisiteTypes = { { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 }, { 0, -1 } };
  /**
   * Read by isConditionMet: column 0 picks the test and the later columns are its parameters.
   * Every row here is type 5, so each mission completes once the map id in column 1 is the current
   * map, e.g. mission 0 on map 7.
   */
  public static final byte[][] conditionTypes = { { 5, 7, -1 }, { 5, 11, -1 }, { 5, 14, -1 }, { 5, 16, -1 }, { 5, 20, -1 }, { 5, 25, -1 }, { 5, 28, -1 }, { 5, 33, -1 }, { 5, 37, -1 }, { 5, 39, -1 }, { 5, 41, -1 }, { 5, 43, -1 }, { 5, 44, -1 } };
  /**
   * Column 0 picks the reward in runMissionAction: 0 gives column 1 × 100 experience to each
   * active hero, 1 gives column 1 × 100 money, 2 adds column 2 entries from unitTable row column
   * 1, 3 adds one such entry, and 4 adds column 2 items from that row. For example, {4, 145, 5}
   * adds five items built from unitTable row 145.
   */
  public static final short[][] actionTable = { { 0, 1 }, { 1, 3 }, { 2, 0, 1 }, { 2, 1, 1 }, { 2, 2, 1 }, { 2, 4, 1 }, { 2, 5, 1 }, { 2, 6, 1 }, { 3, 11, 1 }, { 3, 21, 1 }, { 3, 31, 1 }, { 3, 81, 1 }, { 3, 61, 1 }, { 3, 101, 1 }, { 3, 121, 1 }, { 4, 145, 5 }, { 4, 146, 5 }, { 4, 147, 3 }, { 4, 148, 3 }, { 4, 149, 3 }, { 4, 150, 3 }, { 4, 151, 2 }, { 4, 152, 2 }, { 4, 153, 2 }, { 4, 154, 3 }, { 4, 155, 3 }, { 4, 156, 3 } };

  /**
   * Both arrays are indexed by mission id, in parallel with the rows of missionRules.
   */
  public static String[]  missionNames        = { "转世轮回", "查明真相", "寿礼", "避难", "宝琴", "逃婚", "解药", "解救", "武状元", "找慕容灵", "拜见慕容郡王", "返回长安客栈", "约会" };
  public static String[]  missionDescriptions = { "通过轮回盘转世回到唐朝，轮回盘在地府最深处", "去张婉家查明张婉身份，张婉家茂洲城城西", "到琴行给娘买生日礼物，琴行在茂洲城城西", "跟韩歆儿去积林山她们部落逃避官府缉拿，积林山在茂洲城东面", "去积林山山洞深处取得宝琴，山洞在部落北面", "从积林山后山小道逃出，返回茂洲城，打听慕容清的消息，小道在部落北面", "到清虎山采集月光花，为慕容府丫环解毒，清虎山在茂洲城东面", "去清龙山山贼老巢解救慕容清，清龙山在茂洲城北面", "去长安参加武状元考试，长安在茂洲城北面", "去慕容王府找慕容灵帮助参加武状元考试，慕容王府在长安城城西", "前往慕容王府花园拜见慕容郡王", "返回客栈等慕容郡王的消息", "前往凤凰山见慕容清，凤凰山在长安城的东北面" };
  /**
   * The mission whose banner drawMissionInfo shows and whose id syncLevelState maps; it is set
   * when a mission with a prerequisite column starts.
   */
  private static int       missionId;
  private static int       npcIndex;
  /**
   * counter and flagSet feed condition types 1, 2 and 3. resetCounters clears them on each
   * condition-based completion.
   */
  private static int       counter;
  /**
   * Set when a completion dialog opens, so checkMissions skips startMissions for that call;
   * checkMissions clears it again before returning.
   */
  private static boolean   busy;
  private static boolean   flagSet;
  // 0 = not started, 1 = active, 2 = completed
  public static byte[]    missionStates          = new byte[13];
  public static int       tickCount;
  public static int       phase;

  /**
   * Only missions 3, 6, 7, 8 and 12 change the map, setting both WorldMap fields to 2 through 6 in
   * turn. Any other id leaves the last values in place, so the map keeps its state while later
   * missions run.
   */
  public static final void syncLevelState()
  {
    switch (missionId)
    {
    default:
      break;
    case 3:
      WorldMap.unlockedCount = 2;
      WorldMap.markerMap = 2;
      break;
    case 6:
      WorldMap.unlockedCount = 3;
      WorldMap.markerMap = 3;
      break;
    case 7:
      WorldMap.unlockedCount = 4;
      WorldMap.markerMap = 4;
      break;
    case 8:
      WorldMap.unlockedCount = 5;
      WorldMap.markerMap = 5;
      break;
    case 12:
      WorldMap.unlockedCount = 6;
      WorldMap.markerMap = 6;
    }
  }

  public static final boolean isBusy()
  {
    return busy;
  }

  public static final int getMissionId()
  {
    return missionId;
  }

  public static final int getNpcIndex()
  {
    return npcIndex;
  }

  public static final void setBusy(boolean value)
  {
    busy = value;
  }

  public static final void setMissionId(int id)
  {
    missionId = id;
  }

  /**
   * Paints a 200×30 panel at (20, 110) on a 240×320 clip and centers one line of text at x = 120
   * inside it. An active mission gets a name line whose prefix differs for mission 0. A completed
   * one gets a reward or completion line.
   */
  public static final void drawMissionInfo(Graphics graphics)
  {
    graphics.setClip(0, 0, 240, 320);
    HintOverlay.paintPanelWithRects(graphics, 20, 110, 200, 30, ImageLoader.getImage(5190), ImageLoader.getImage(5191), ImageLoader.getImage(5189), HintOverlay.hintRect);
    if (missionStates[missionId] == 1)
    {
      if (missionId == 0)
        GameLoader.drawShadowText(graphics, new StringBuffer().append("当前任务:").append(missionNames[getMissionId()]).toString(), 120, 114, 65280, 17);
      else
        GameLoader.drawShadowText(graphics, new StringBuffer().append("任务更新:").append(missionNames[getMissionId()]).toString(), 120, 114, 65280, 17);
    }
    else if (missionStates[missionId] == 2)
    {
      // The reward line appears only when column 9 holds an action. Its type comes from
      // actionTable row missionId; the item name and amount come from the GameLoader fields
      // runMissionAction set.
      if (missionRules[missionId][9] != -1)
        if (missionId == 0)
          GameCanvas.drawWrappedText(graphics, "得到武器", 120, 114, 11, 17);
        else
          switch (actionTable[missionId][0])
          {
          case 0:
            break;
          case 1:
            GameCanvas.drawWrappedText(graphics, new StringBuffer().append("得到").append(actionTable[missionId][1]).append("金钱").toString(), 120, 114, 11, 17);
            break;
          default:
            GameCanvas.drawWrappedText(graphics, new StringBuffer().append("得到").append(GameMenu.itemNames[GameLoader.rewardItem]).append("*").append(GameLoader.rewardCount).toString(), 120, 114, 11, 17);
          }
      else
        GameCanvas.drawWrappedText(graphics, "任务完成", 120, 114, 11, 17);
    }
    else
    {
      // Not-started states have no banner and are only logged.
      System.out.println(new StringBuffer().append(" missionState[missionId]  : ").append(missionStates[missionId]).toString());
    }
  }

  /**
   * Five NPC ids have fixed dialogs. Every other id is offset by 158, e.g. npc 5 gives dialog 163.
   */
  public static final int getNpcDialogId(int npcId)
  {
    if (npcId == 46)
      return 21;
    if (npcId == 47)
      return 199;
    if (npcId == 100)
      return 223;
    if (npcId == 101)
      return 224;
    if (npcId == 99) {
      return 226;
    }
    return npcId + 158;
  }

  /**
   * stage records how far the steps got, so the logged exception shows whether completion (0),
   * starting (1) or the final reset and map sync (2) failed.
   */
  public static final void checkMissions(int eventId)
  {
    int stage = 0;
    try
    {
      completeMissions(eventId);
      stage = 1;
      // busy is true here only if completeMissions opened a completion dialog. Skipping the start
      // step keeps a start dialog from replacing that dialog in the same call.
      if (!isBusy()) {
        startMissions(eventId);
      }
      stage = 2;
      setBusy(false);
      syncLevelState();
    }
    catch (Exception ex)
    {
      System.out.println(new StringBuffer().append(" missionCheck :").append(ex).append(" bug : ").append(stage).toString()); }
  }

  /**
   * Scans every active mission. A real event (not -1) either matches column 4 and tries
   * completion, or falls back to reminder or NPC dialogs. Event -1 completes silently, with no
   * dialog or reward, once the condition holds.
   */
  private static void completeMissions(int eventId) {
    for (int i = 0; i < missionRules.length; i++)
      if (missionStates[i] == 1)
      {
        if (eventId != -1)
        {
          // The event is not this mission's completion event. If it is the start event while an
          // NPC is faced, the column 6 reminder plays; otherwise the faced NPC's own dialog does.
          if (missionRules[i][4] != eventId)
          {
            if ((missionRules[i][3] != eventId) || (!GameCanvas.faceSelectedNpc(true)))
            {
              if (GameCanvas.faceSelectedNpc(true))
              {
                // NPC stop indices 48 and 49 choose dialogs by scene group, e.g. sceneId 13 with
                // index 48 gives dialog 3 + 2 = 5.
                if (GameCanvas.npcs[getNpcIndex()].stopIndex == 48)
                  GameCanvas.startDialog(3 + TileMap.sceneId / 6);
                else if (GameCanvas.npcs[getNpcIndex()].stopIndex == 49)
                  GameCanvas.startDialog(12 + TileMap.sceneId / 6);
                else {
                  GameCanvas.startDialog(GameCanvas.npcs[getNpcIndex()].getDialogId());
                }
                GameCanvas.setWorldState(6);
              }
            }
            else {
              GameCanvas.startDialog(missionRules[i][6]);
              GameCanvas.setWorldState(6);
            }
          }
          else if (missionRules[i][2] != -1)
          {
            // The mission is marked completed and its counters are cleared before the dialog and
            // reward, so drawMissionInfo sees state 2 when it shows the reward.
            if (isConditionMet(i, eventId))
            {
              missionStates[i] = 2;
              resetCounters();
              if ((missionRules[i][7] != -1) && (GameCanvas.faceSelectedNpc(true)))
              {
                GameCanvas.startDialog(missionRules[i][7]);
                GameCanvas.setWorldState(6);
                setBusy(true);
              }

              // Only row 0 has a column 9 action (actionTable row 0: 100 experience per active
              // hero).
              if (missionRules[i][9] != -1)
                runMissionAction(i, true);
            }
            else if (missionRules[i][6] != -1)
            {
              if ((missionRules[i][3] != eventId) || (!GameCanvas.faceSelectedNpc(true)))
              {
                if (GameCanvas.faceSelectedNpc(true))
                {
                  // Mission 5 uses dialog 16 instead of the faced NPC's dialog for its reminder.
                  if (i == 5)
                    GameCanvas.startDialog(16);
                  else {
                    GameCanvas.startDialog(GameCanvas.npcs[getNpcIndex()].getDialogId());
                  }
                }
                GameCanvas.setWorldState(6);
              }
              else {
                GameCanvas.startDialog(missionRules[i][6]);
                GameCanvas.setWorldState(6);
              }

            }

          }
          else
          {
            // A -1 in column 2 means arriving with the completion event is enough, so no condition
            // is tested and counters are left alone.
            missionStates[i] = 2;
            if ((missionRules[i][7] != -1) && (GameCanvas.faceSelectedNpc(true)))
            {
              GameCanvas.startDialog(missionRules[i][7]);
              GameCanvas.setWorldState(6);
              setBusy(true);
            }

            if (missionRules[i][9] != -1)
              runMissionAction(i, true);
          }
        }
        else if ((missionStates[i] == 1) && (missionRules[i][4] <= 0) && (Math.abs(missionRules[i][4]) == missionRules[i][8]))
        {
          // Example: mission 0 active with eventId -1 on map 7; column 4 = -7 matches column 8 = 7
          // and the type-5 test passes, so its state becomes 2.
          if (isConditionMet(i, eventId))
          {
            missionStates[i] = 2;
            resetCounters();
          }
        }
      }
  }

  /**
   * Scans from mission 1, so mission 0 is never started here. A real event matching column 3
   * starts a mission; event -1 starts it automatically once its predecessor is complete.
   */
  private static void startMissions(int eventId)
  {
    for (int i = 1; i < missionRules.length; i++)
      if (missionStates[i] == 0)
      {
        // Stopping at the first mission whose predecessor is still active allows at most one step
        // of the chain per call. Mission 1 starting makes mission 2 hit this break.
        if ((i != 0) && (missionStates[(i - 1)] == 1))
          break;
        if (eventId != -1)
        {
          if (missionRules[i][3] != eventId)
          {
            if (GameCanvas.faceSelectedNpc(true))
            {
              GameCanvas.startDialog(GameCanvas.npcs[getNpcIndex()].getDialogId());
              GameCanvas.setWorldState(6);
            }
          }
          else if (missionRules[i][1] != -1)
          {
            if (hasPrerequisite(i))
            {
              missionStates[i] = 1;
              setMissionId(i);
              if ((missionRules[i][5] != -1) && (GameCanvas.faceSelectedNpc(true)))
              {
                GameCanvas.startDialog(missionRules[i][5]);
                GameCanvas.setWorldState(6);
              }
            }
            else if (GameCanvas.faceSelectedNpc(true))
            {
              GameCanvas.startDialog(GameCanvas.npcs[getNpcIndex()].getDialogId());
              GameCanvas.setWorldState(6);
            }

          }
          else
          {
            missionStates[i] = 1;
            if ((missionRules[i][5] != -1) && (GameCanvas.faceSelectedNpc(true)))
            {
              GameCanvas.startDialog(missionRules[i][5]);
              GameCanvas.setWorldState(6);
            }
          }
        }
        else if ((i != 0) && (missionStates[(i - 1)] == 2) && (missionRules[i][3] <= 0) && (Math.abs(missionRules[i][3]) == missionRules[i][12]))
        {
          // Example: mission 0 completed and eventId -1. Row 1 has column 3 = -7 matching column
          // 12 = 7, and its prerequisite holds, so mission 1 becomes active, missionId becomes 1
          // and the world state becomes 24.
          if ((missionRules[i][1] != -1) && (hasPrerequisite(i)))
          {
            missionStates[i] = 1;
            setMissionId(i);
            GameCanvas.setWorldState(24);
          }
        }
      }
  }

  private static void resetCounters()
  {
    counter = 0;
    flagSet = false;
  }

  public static final void runMissionAction(int missionIndex, boolean fromMission)
  {
    if (fromMission)
    {
      // From a mission, the argument is a mission index and is replaced by its action row from
      // column 9. Callers check that column is not -1 first, because actionTable is read here
      // before the -1 test below. rewardItem and rewardCount keep the reward for drawMissionInfo;
      // experience and money rows have no count.
      missionIndex = missionRules[missionIndex][9];
      GameLoader.rewardItem = actionTable[missionIndex][1];
      GameLoader.rewardCount = actionTable[missionIndex].length > 2 ? actionTable[missionIndex][2] : 0;
    }

    // When called directly, -1 means no action.
    if (missionIndex == -1)
      return;
    // Types outside 0–4 do nothing.
    switch (actionTable[missionIndex][0])
    {
    case 1:
      Hero.addMoney(actionTable[missionIndex][1] * 100);
      break;
    case 2:
      short[] unit = GameLoader.unitTable[actionTable[missionIndex][1]];

      short count = actionTable[missionIndex][2];
      // Each copy is a separate addEntry call using unit fields 0–2 and the row's last element.
      for (int i = 0; i < count; i++) {
        Hero.addEntry(unit[0], unit[1], unit[2], unit[(unit.length - 1)], false, -1);
      }
      break;
    case 3:
      unit = GameLoader.unitTable[actionTable[missionIndex][1]];

      Hero.addEntry(unit[0], unit[1], unit[2], unit[(unit.length - 1)], false, -1);
      break;
    case 4:
      unit = GameLoader.unitTable[actionTable[missionIndex][1]];
      count = actionTable[missionIndex][2];
      for (int i = 0; i < count; i++)
        Hero.addItem(unit);
      break;
    // Every active hero gets the full amount; it is not split among them.
    case 0:
      for (int i = 0; i < GameCanvas.heroes.length; i++)
        if (GameCanvas.heroes[i].active)
        {
          int exp = actionTable[missionIndex][1] * 100;
          System.out.println(new StringBuffer().append("  exp  : ").append(exp).append(" i : ").append(i).toString());
          GameCanvas.heroes[i].addExp(exp);
        }
    }
  }

  /**
   * Any type other than 0, or an unfinished predecessor, counts as unmet.
   */
  private static boolean hasPrerequisite(int index)
  {
    switch (prerequisiteTypes[index][0])
    {
    case 0:
      if (missionStates[(index - 1)] == 2) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns whether mission index's condition holds. Types 1 and 6 may also consume the entries
   * they check when eventId is that mission's completion event.
   */
  public static final boolean isConditionMet(int index, int eventId)
  {
    switch (conditionTypes[index][0])
    {
    case 0:
      if ((eventId != -1) && (eventId == conditionTypes[index][1])) {
        return true;
      }
      break;
    // Passes on the first entry whose id matches column 1 and whose amount at [4] reaches column
    // 2. On the completion event (except for mission 7), removeEntry runs counter times on that
    // slot.
    case 1:
      for (int i = 0; i < Hero.entries.length; i++)
        if ((Hero.entries[i][0] == conditionTypes[index][1]) && (Hero.entries[i][4] >= conditionTypes[index][2]))
        {
          if ((eventId != -1) && (eventId == missionRules[index][4]) && (index != 7))
            for (int k = 0; k < counter; k++) {
              Hero.removeEntry(i, 12);
            }
          return true;
        }
      break;
    case 2:
      if (flagSet)
        return true;
      break;
    case 3:
      if (counter >= conditionTypes[index][2]) {
        return true;
      }
      break;
    // Never returns true. It only opens a dialog (26 for mission 8) and switches world state while
    // fadeMode is 0.
    case 4:
      if (GameCanvas.fadeMode == 0)
      {
        if (index == 8)
          GameCanvas.startDialog(26);
        GameCanvas.setWorldState(6);
      }
      break;
    case 5:
      if (conditionTypes[index][1] == Config.currentMapId) {
        return true;
      }
      break;
    // Needs four entry types, each with an amount of at least 10. slots keeps the last matching
    // entry index per type, and found counts every match.
    case 6:
      byte[] types = { 57, 68, 44, 51 };
      byte[] mins = { 10, 10, 10, 10 };
      int[] slots = new int[types.length];
      int found = 0;
      for (int i = 0; i < Hero.entries.length; i++)
        for (int k = 0; k < types.length; k++)
          if ((Hero.entries[i][0] == types[k]) && (Hero.entries[i][4] >= mins[k]))
          {
            slots[k] = i;
            found++;
          }
      if (found >= types.length)
      {
        // On the completion event, 10 removals are made from each recorded slot before passing.
        // Outside that event the check passes without taking anything.
        if ((eventId != -1) && (eventId == missionRules[index][4]))
        {
          for (int i = 0; i < types.length; i++)
            for (int k = 0; k < mins[i]; k++) {
              Hero.removeEntry(slots[i], 11);
            }
          return true;
        }
        return true;
      }

      break;
    }
    return false;
  }

  /**
   * Only phase 3 has an effect.
   */
  public static final void handlePhase(int phaseValue)
  {
    switch (phaseValue)
    {
    case 0:
      break;
    case 1:
      break;
    case 2:
      break;
    case 3:
      GameCanvas.updateEffect(); break;
    }
  }

  // Advances the phase (0..4, wrapping) every third tick.
  public static final void tick() {
    tickCount += 1;
    if (tickCount >= 3)
    {
      // Each phase is held for three calls, so handlePhase(3) runs updateEffect on 3 of every 15
      // ticks.
      phase = phase >= 4 ? 0 : phase + 1;
      tickCount = 0;
    }
    handlePhase(phase);
  }
}
