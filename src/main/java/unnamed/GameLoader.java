/*
 * Loads and frees game resources, saves and restores progress in the device record store, and
 * supplies shared drawing and index helpers, all through static members. startTask records a mode
 * in loadMode, sets isLoading and starts a thread. That thread's run hands the mode to loadStage
 * and then clears isLoading, so callers poll that flag to learn when a scene or fight is ready.
 * onWorldState and onFightState react to world and battle state changes, and the victory path
 * draws a reward row from unitTable and shares out gold and experience. saveGameRecord and
 * loadGameRecord write and read one record field by field in the same fixed order, while
 * saveTimeRecord and loadTimeRecord keep clear flags and times in timeData. The static state,
 * cursor and enemyOrder fields are shared by the stepping helpers, and most draw helpers leave the
 * Graphics clip set for the caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * 游戏资源加载类 负责场景加载、图片读取、存档读写以及常用绘图工具
 */
public final class GameLoader implements Runnable, GameConstants {

	// 公用图片读取工具类
	public static ImageLoader commonImage = new ImageLoader( "common_image" );
	/**
	 * Images for map scenes; loadStage brackets its map and intro loads with beginLoad and
	 * finishLoad on this loader.
	 */
	public static ImageLoader gameImage = new ImageLoader( "game_image" );
	/**
	 * Images for battles; fight modes 5 and 9 of loadStage and loadGroup(5) load through this
	 * loader.
	 */
	public static ImageLoader fightImage = new ImageLoader( "fight_image" );
	/**
	 * Store opened by loadTileRecord and loadGameRecord. loadGameRecord sets it back to null after
	 * a successful read, while loadTileRecord leaves the closed store referenced.
	 */
	public static RecordStore record;
	/**
	 * True from startTask until the worker thread has finished loadStage; callers poll it to know
	 * the load is done.
	 */
	public static boolean isLoading;
	/**
	 * Mode handed from startTask to the worker thread's run. Because it is one static value, a
	 * second startTask before the first thread reads it would overwrite the mode.
	 */
	public static byte loadMode;
	/**
	 * Shared by randomInt; world state 15 replaces it with a generator seeded from the current
	 * time.
	 */
	public static Random random = new Random( System.currentTimeMillis() );

	/**
	 * Image ids for the fight background. loadUiAssets swaps in a one-entry array for map types 1
	 * and 2, and resetTiles marks every entry -1 without changing its length.
	 */
	public static int[] fightBackgrounds = new int[2];

	public static Image image;
	/**
	 * One 40 by 50 image per tile store, filled by loadTileRecord from stores tile0 to tile3.
	 */
	public static Image[] tileImages = new Image[4];

	/**
	 * 每个存档占两项：通关标记与通关时间
	 */
	public static int[] timeData = new int[8];
	/**
	 * Play time that saveTimeRecord copies into timeData for the slot being cleared.
	 */
	public static int totalTime;
	/**
	 * loadGroup(0) fills indices 1 to 11 from /res/logo/<n>.png and leaves index 0 null;
	 * loadGroup(3) fills only index 3, and only if it is still empty.
	 */
	public static Image[] logoImages = new Image[12];
	/**
	 * Shared selection index: prevIndex, nextIndex, nextSlot and prevSlot step it, and the load
	 * and battle paths reset it to 0.
	 */
	public static int state;
	public static int auxIndex;
	/**
	 * Gold from the current battle. The loadStage fight modes zero it, and a victory in
	 * onFightState adds it to Hero money.
	 */
	public static int goldGained;
	/**
	 * Battle experience, split evenly among the active heroes still alive when onFightState
	 * handles a victory.
	 */
	public static int expGained;
	/**
	 * Row of unitTable won in the last victory, or -1 when the roll gave nothing.
	 */
	public static int rewardItem;
	public static int auxCount;
	/**
	 * Moved by selectUp and selectDown over positions in GameCanvas.activeHeroes.
	 */
	public static int cursor;
	public static boolean auxFlag;
	// 当前技能序号（每个英雄六个技能）
	public static int skillIndex;
	// 群体攻击时敌人死亡按自身序号移位
	public static boolean groupTarget;
	// 任务奖励数量
	public static int rewardCount;
	// 演示模式计时
	public static int frameTick;
	// 三个槽位的循环序列
	public static byte[] enemyOrder = new byte[3];
	/**
	 * Value taken from enemyOrder at index state by nextSlot and prevSlot.
	 */
	public static int currentSlot;
	// 各行：编号、类别、品质、价格及属性值，最后一项为关联编号
	public static short[][] unitTable = {
			{ 0, 1, 0, 50, 50, 0, 161 },
			{ 1, 1, 0, 200, 300, 0, 162 },
			{ 2, 1, 0, 500, 1000, 0, 163 },
			{ 3, 1, 0, 2000, 9999, 0, 164 },
			{ 4, 2, 0, 100, 0, 30, 165 },
			{ 5, 2, 0, 400, 0, 100, 166 },
			{ 6, 2, 0, 800, 0, 300, 167 },
			{ 7, 2, 0, 3000, 0, 9999, 168 },
			{ 8, 3, 0, 500, 50, 0, 169 },
			{ 9, 3, 0, 1500, 100, 0, 170 },
			{ 10, 10, 0, 5000, 9999, 0, 171 },
			{ 11, 21, 0, 300, 0, 14, 5, 1, -1 },
			{ 12, 21, 0, 800, 0, 25, 12, 3, -1 },
			{ 13, 21, 0, 1500, 0, 36, 21, 4, -1 },
			{ 14, 21, 0, 4000, 0, 49, 29, 7, -1 },
			{ 15, 21, 0, 6500, 0, 65, 26, 12, -1 },
			{ 16, 21, 0, 10000, 0, 86, 50, 18, -1 },
			{ 17, 21, 0, 20000, 0, 128, 75, 21, -1 },
			{ 18, 21, 0, 20000, 0, 115, 100, 14, -1 },
			{ 19, 21, 0, 20000, 0, 173, 60, 52, -1 },
			{ 20, 21, 0, 30000, 0, 200, 80, 30, -1 },
			{ 21, 22, 0, 400, 0, 19, 8, 2, -1 },
			{ 22, 22, 0, 900, 0, 31, 5, 4, -1 },
			{ 23, 22, 0, 1600, 0, 42, 22, 7, -1 },
			{ 24, 22, 0, 4000, 0, 54, 35, 11, -1 },
			{ 25, 22, 0, 6500, 0, 75, 42, 14, -1 },
			{ 26, 22, 0, 10000, 0, 89, 50, 18, -1 },
			{ 27, 22, 0, 20000, 0, 112, 62, 22, -1 },
			{ 28, 22, 0, 20000, 0, 105, 90, 15, -1 },
			{ 29, 22, 0, 20000, 0, 63, 55, 60, -1 },
			{ 30, 22, 0, 30000, 0, 180, 70, 33, -1 },
			{ 31, 23, 0, 500, 0, 21, 10, 2, -1 },
			{ 32, 23, 0, 1000, 0, 29, 16, 5, -1 },
			{ 33, 23, 0, 1800, 0, 38, 24, 8, -1 },
			{ 34, 23, 0, 4000, 0, 49, 38, 11, -1 },
			{ 35, 23, 0, 6500, 0, 65, 53, 12, -1 },
			{ 36, 23, 0, 10000, 0, 87, 70, 14, -1 },
			{ 37, 23, 0, 20000, 0, 115, 80, 20, -1 },
			{ 38, 23, 0, 20000, 0, 99, 110, 12, -1 },
			{ 39, 23, 0, 20000, 0, 71, 60, 50, -1 },
			{ 40, 23, 0, 30000, 0, 165, 90, 27, -1 },
			{ 41, 11, 1, 200, 1, 2, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 42, 11, 1, 500, 1, 4, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 43, 11, 1, 1000, 1, 6, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 44, 11, 1, 2000, 1, 8, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 45, 11, 1, 4000, 1, 10, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 46, 11, 1, 25000, 1, 18, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 47, 11, 1, 6000, 1, 8, 0, 0, 0, 0, 0, 100, 0, -1 },
			{ 48, 11, 1, 15000, 1, 10, 0, 0, 0, 0, 0, 200, 0, -1 },
			{ 49, 11, 1, 8000, 1, 4, 0, 0, 0, 0, 0, 0, 100, -1 },
			{ 50, 11, 1, 25000, 1, 6, 0, 0, 0, 0, 0, 0, 200, -1 },
			{ 51, 11, 1, 6000, 1, 6, 15, 0, 0, 0, 0, 0, 0, -1 },
			{ 52, 11, 1, 15000, 1, 8, 30, 0, 0, 0, 0, 0, 0, -1 },
			{ 53, 11, 1, 6000, 1, 4, 0, 0, 0, 0, 10, 0, 0, -1 },
			{ 54, 11, 1, 15000, 1, 6, 0, 0, 0, 0, 20, 0, 0, -1 },
			{ 55, 11, 1, 6000, 1, 2, 0, 1, 0, 0, 0, 0, 0, -1 },
			{ 56, 11, 1, 15000, 1, 4, 0, 2, 0, 0, 0, 0, 0, -1 },
			{ 57, 11, 1, 6000, 1, 6, 0, 0, 10, 0, 0, 0, 0, -1 },
			{ 58, 11, 1, 15000, 1, 8, 0, 0, 20, 0, 0, 0, 0, -1 },
			{ 59, 11, 1, 6000, 1, 6, 0, 0, 0, 3, 0, 0, 0, -1 },
			{ 60, 11, 1, 15000, 1, 8, 0, 0, 0, 6, 0, 0, 0, -1 },
			{ 61, 14, 1, 200, 1, 1, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 62, 14, 1, 500, 1, 2, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 63, 14, 1, 1000, 1, 4, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 64, 14, 1, 2000, 1, 5, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 65, 14, 1, 4000, 1, 7, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 66, 14, 1, 25000, 1, 14, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 67, 14, 1, 6000, 1, 6, 0, 0, 0, 0, 0, 100, 0, -1 },
			{ 68, 14, 1, 15000, 1, 8, 0, 0, 0, 0, 0, 200, 0, -1 },
			{ 69, 14, 1, 6000, 1, 3, 0, 0, 0, 0, 0, 0, 50, -1 },
			{ 70, 14, 1, 15000, 1, 5, 0, 0, 0, 0, 0, 0, 100, -1 },
			{ 71, 14, 1, 6000, 1, 5, 15, 0, 0, 0, 0, 0, 0, -1 },
			{ 72, 14, 1, 15000, 1, 7, 30, 0, 0, 0, 0, 0, 0, -1 },
			{ 73, 14, 1, 6000, 1, 3, 0, 0, 0, 0, 10, 0, 0, -1 },
			{ 74, 14, 1, 15000, 1, 5, 0, 0, 0, 0, 20, 0, 0, -1 },
			{ 75, 14, 1, 8000, 1, 1, 0, 2, 0, 0, 0, 0, 0, -1 },
			{ 76, 14, 1, 25000, 1, 3, 0, 4, 0, 0, 0, 0, 0, -1 },
			{ 77, 14, 1, 6000, 1, 5, 0, 0, 10, 0, 0, 0, 0, -1 },
			{ 78, 14, 1, 15000, 1, 7, 0, 0, 20, 0, 0, 0, 0, -1 },
			{ 79, 14, 1, 6000, 1, 5, 0, 0, 0, 3, 0, 0, 0, -1 },
			{ 80, 14, 1, 15000, 1, 7, 0, 0, 0, 6, 0, 0, 0, -1 },
			{ 81, 13, 1, 300, 1, 3, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 82, 13, 1, 700, 1, 6, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 83, 13, 1, 1500, 1, 8, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 84, 13, 1, 4000, 1, 10, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 85, 13, 1, 8000, 1, 16, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 86, 13, 1, 30000, 1, 30, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 87, 13, 1, 14000, 1, 10, 0, 0, 0, 0, 0, 300, 0, -1 },
			{ 88, 13, 1, 30000, 1, 16, 0, 0, 0, 0, 0, 800, 0, -1 },
			{ 89, 13, 1, 8000, 1, 6, 0, 0, 0, 0, 0, 0, 50, -1 },
			{ 90, 13, 1, 20000, 1, 8, 0, 0, 0, 0, 0, 0, 100, -1 },
			{ 91, 13, 1, 8000, 1, 8, 15, 0, 0, 0, 0, 0, 0, -1 },
			{ 92, 13, 1, 20000, 1, 10, 30, 0, 0, 0, 0, 0, 0, -1 },
			{ 93, 13, 1, 8000, 1, 6, 0, 0, 0, 0, 10, 0, 0, -1 },
			{ 94, 13, 1, 20000, 1, 8, 0, 0, 0, 0, 20, 0, 0, -1 },
			{ 95, 13, 1, 8000, 1, 4, 0, 1, 0, 0, 0, 0, 0, -1 },
			{ 96, 13, 1, 20000, 1, 6, 0, 2, 0, 0, 0, 0, 0, -1 },
			{ 97, 13, 1, 8000, 1, 8, 0, 0, 10, 0, 0, 0, 0, -1 },
			{ 98, 13, 1, 20000, 1, 10, 0, 0, 20, 0, 0, 0, 0, -1 },
			{ 99, 13, 1, 8000, 1, 8, 0, 0, 0, 3, 0, 0, 0, -1 },
			{ 100, 13, 1, 20000, 1, 10, 0, 0, 0, 6, 0, 0, 0, -1 },
			{ 101, 12, 1, 200, 1, 2, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 102, 12, 1, 500, 1, 4, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 103, 12, 1, 1000, 1, 6, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 104, 12, 1, 2000, 1, 8, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 105, 12, 1, 4000, 1, 10, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 106, 12, 1, 25000, 1, 18, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 107, 12, 1, 6000, 1, 8, 0, 0, 0, 0, 0, 100, 0, -1 },
			{ 108, 12, 1, 15000, 1, 10, 0, 0, 0, 0, 0, 200, 0, -1 },
			{ 109, 12, 1, 6000, 1, 4, 0, 0, 0, 0, 0, 0, 50, -1 },
			{ 110, 12, 1, 15000, 1, 6, 0, 0, 0, 0, 0, 0, 100, -1 },
			{ 111, 12, 1, 6000, 1, 6, 15, 0, 0, 0, 0, 0, 0, -1 },
			{ 112, 12, 1, 15000, 1, 8, 30, 0, 0, 0, 0, 0, 0, -1 },
			{ 113, 12, 1, 8000, 1, 4, 0, 0, 0, 0, 20, 0, 0, -1 },
			{ 114, 12, 1, 25000, 1, 6, 0, 0, 0, 0, 50, 0, 0, -1 },
			{ 115, 12, 1, 6000, 1, 2, 0, 1, 0, 0, 0, 0, 0, -1 },
			{ 116, 12, 1, 15000, 1, 4, 0, 2, 0, 0, 0, 0, 0, -1 },
			{ 117, 12, 1, 6000, 1, 6, 0, 0, 10, 0, 0, 0, 0, -1 },
			{ 118, 12, 1, 15000, 1, 8, 0, 0, 20, 0, 0, 0, 0, -1 },
			{ 119, 12, 1, 6000, 1, 6, 0, 0, 0, 3, 0, 0, 0, -1 },
			{ 120, 12, 1, 15000, 1, 8, 0, 0, 0, 6, 0, 0, 0, -1 },
			{ 121, 15, 1, 500, 1, 0, 0, 0, 0, 0, 0, 100, 0, -1 },
			{ 122, 15, 1, 6000, 1, 0, 0, 0, 0, 0, 0, 300, 0, -1 },
			{ 123, 15, 1, 20000, 1, 0, 0, 0, 0, 0, 0, 600, 0, -1 },
			{ 124, 15, 1, 500, 1, 0, 0, 0, 0, 0, 0, 0, 50, -1 },
			{ 125, 15, 1, 6000, 1, 0, 0, 0, 0, 0, 0, 0, 100, -1 },
			{ 126, 15, 1, 20000, 1, 0, 0, 0, 0, 0, 0, 0, 200, -1 },
			{ 127, 15, 1, 500, 1, 0, 10, 0, 0, 0, 0, 0, 0, -1 },
			{ 128, 15, 1, 6000, 1, 0, 30, 0, 0, 0, 0, 0, 0, -1 },
			{ 129, 15, 1, 20000, 1, 0, 70, 0, 0, 0, 0, 0, 0, -1 },
			{ 130, 15, 1, 500, 1, 0, 0, 0, 0, 0, 10, 0, 0, -1 },
			{ 131, 15, 1, 6000, 1, 0, 0, 0, 0, 0, 20, 0, 0, -1 },
			{ 132, 15, 1, 20000, 1, 0, 0, 0, 0, 0, 40, 0, 0, -1 },
			{ 133, 15, 1, 500, 1, 0, 0, 0, 10, 0, 0, 0, 0, -1 },
			{ 134, 15, 1, 6000, 1, 0, 0, 0, 25, 0, 0, 0, 0, -1 },
			{ 135, 15, 1, 20000, 1, 0, 0, 0, 50, 0, 0, 0, 0, -1 },
			{ 136, 15, 1, 500, 1, 0, 0, 1, 0, 0, 0, 0, 0, -1 },
			{ 137, 15, 1, 6000, 1, 0, 0, 2, 0, 0, 0, 0, 0, -1 },
			{ 138, 15, 1, 20000, 1, 0, 0, 4, 0, 0, 0, 0, 0, -1 },
			{ 139, 15, 1, 500, 1, 3, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 140, 15, 1, 6000, 1, 8, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 141, 15, 1, 20000, 1, 15, 0, 0, 0, 0, 0, 0, 0, -1 },
			{ 142, 15, 1, 500, 1, 0, 0, 0, 0, 3, 0, 0, 0, -1 },
			{ 143, 15, 1, 6000, 1, 0, 0, 0, 0, 5, 0, 0, 0, -1 },
			{ 144, 15, 1, 20000, 1, 0, 0, 0, 0, 10, 0, 0, 0, -1 },
			{ 145, 7, 0, 100, 145, 2 },
			{ 146, 7, 1, 100, 146, 2 },
			{ 147, 7, 2, 100, 147, 2 },
			{ 148, 7, 3, 100, 148, 2 },
			{ 149, 7, 4, 100, 149, 2 },
			{ 150, 7, 5, 100, 150, 2 },
			{ 151, 7, 6, 100, 151, 2 },
			{ 152, 7, 7, 50, 152, 1 },
			{ 153, 7, 8, 50, 153, 1 },
			{ 154, 7, 9, 50, 154, 1 },
			{ 155, 7, 10, 100, 155, 2 },
			{ 156, 7, 11, 100, 156, 2 },
			{ 157, 7, 12, 50, 157, 2 },
			{ 158, 7, 13, 50, 158, 2 },
			{ 159, 7, 14, 50, 159, 12 },
			{ 160, 24, 0, 2000, 9999, 0, 172 } };
	public static short[][] auxTable = null;
	// 敌人属性表（每行12项，由Data1读入）
	public static short[][] enemyData = null;
	// 调色板（RGB列表），packId的高16位指定替换对
	public static int[][] palettes = new int[0][];
	/**
	 * The first row holds 8 entries and the other five hold 9, with values rising from 0 to 16
	 * down the rows.
	 */
	public static final byte[][] tierTable = { { 0, 0, 0, 0, 1, 1, 1, 1 }, { 2, 2, 2, 3, 3, 3, 4, 4, 4 }, { 5, 5, 5, 6, 6, 6, 7, 7, 7 }, { 8, 8, 8, 9, 9, 9, 10, 10, 10 }, { 11, 11, 11, 12, 12, 12, 13, 13, 13 }, { 14, 14, 14, 15, 15, 15, 16, 16, 16 } };
	public static int[][] auxGrid = null;
	/**
	 * Counter read by nextTick, which puts it back to 0 once it passes 10000.
	 */
	public static int tick;

	/**
	 * isLoading and loadMode are set before the thread starts, so run sees the mode and callers
	 * see the flag raised as soon as this returns. Each call starts a new thread.
	 */
	public final void startTask(int loadMode) {
		Thread thread = new Thread( this );
		GameLoader.isLoading = true;
		GameLoader.loadMode = (byte) loadMode;
		thread.start();
	}

	/**
	 * isLoading is cleared only after loadStage returns, so a poller sees false only once every
	 * resource for the mode is in place.
	 */
	public final void run() {
		loadStage( loadMode );
		isLoading = false;
	}

	/**
	 * 后台线程中按模式加载场景资源
	 */
	public static final void loadStage(int loadMode) {
		// Modes other than 4, 5, 9 and 10 load nothing, and modes 5 and 9 run identical steps.
		switch (loadMode) {
		case 4:
			// 重置场景对象
			resetObjects();
			// beginLoad and finishLoad bracket every image request made while the scene loads, so
			// the map code's own loads fall inside the batch.
			gameImage.beginLoad();
			// 读取地图
			GameCanvas.loadScene();
			gameImage.finishLoad();
			break;
		case 5:
			// 资源加载
			fightImage.beginLoad();
			// 设置状态
			GameCanvas.sceneLoadFlag = 0;
			// State, gold, dialog and fight state are reset before loadFightResources, so the new
			// battle starts from zero gold with the dialog reset.
			state = 0;
			goldGained = 0;
			GameCanvas.resetDialog();
			GameCanvas.fightState = 1;
			// 战斗资源加载
			GameCanvas.loadFightResources();
			// 资源加载完毕
			fightImage.finishLoad();
			break;
		case 9:
			fightImage.beginLoad();
			// 设置状态
			GameCanvas.sceneLoadFlag = 0;
			state = 0;
			goldGained = 0;
			GameCanvas.resetDialog();
			GameCanvas.fightState = 1;
			// 战斗资源加载
			GameCanvas.loadFightResources();
			fightImage.finishLoad();
			break;
		case 10:
			gameImage.beginLoad();
			// switchScene(3) only calls loadGroup(7) and collects garbage before the intro is set
			// up.
			switchScene( 3 );
			IntroScene.init();
			gameImage.finishLoad();
			break;
		}

	}

	/**
	 * Any exception from a setup step is caught and printed, so a failed step skips whatever
	 * follows it in that case and the caller carries on. States that are not listed do nothing.
	 */
	public static final void onWorldState(int newState) {
		try {
			switch (newState) {
			case 2:
				// 填充英雄
				GameCanvas.collectActiveHeroes();
				// The slot count is taken after the active heroes have been gathered.
				Hero.materialCount = Hero.countSlots( Hero.slots );
				break;
			case 3:
				GameCanvas.collectActiveHeroes();
				state = 0;
				break;
			case 4:
				// 卸载资源
				unloadAll( false );
				break;
			// State 5 differs from state 4 only in the flag passed to unloadAll.
			case 5:
				unloadAll( true );
				break;
			case 7:
				// State 7 clears state before entering CraftScreen, while state 16 enters without
				// clearing it.
				state = 0;
				CraftScreen.enter();
				break;
			case 9:
				// The selection goes back to 0 before the wheel images load.
				LuckyWheel.setSelection( 0 );
				LuckyWheel.loadImages();
				break;
			case 14:
			case 19:
				break;
			case 15:
				// Reseeding replaces the generator, so later randomInt calls start a new sequence.
				random = new Random( System.currentTimeMillis() );
				break;
			case 16:
				CraftScreen.enter();
				break;
			}
		} catch (Exception ex) {
			System.out.println( "load gameres er:" + ex );
		}

	}

	public static final void loadImageSet(int index) {
		// index is mapped through Actor.imageIds to the id requested from gameImage.
		gameImage.loadImage( Actor.imageIds[index] );
	}

	/**
	 * 战斗结束后的处理
	 */
	public static final void onFightState(int newState) {
		// fightStep is reset for every new state, including states not listed below.
		GameCanvas.fightStep = 0;
		switch (newState) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 7:
			state = 0;
			break;
		case 3:
			// States 3 and 5 put the list selection back at the top; state 5 loads the fight items
			// first.
			GameCanvas.listIndex = 0;
			GameCanvas.listRow = 0;
			break;
		case 5:
			GameCanvas.loadFightItems();
			GameCanvas.listIndex = 0;
			GameCanvas.listRow = 0;
			break;
		case 6:
			// 关卡胜利
			state = 0;
			// currentPC records the last step reached, so the catch message shows where victory
			// handling stopped.
			int currentPC = 0;
			try {
				currentPC = 1;
				GameCanvas.counter = 0;
				GameCanvas.victoryTimer = 0;
				GameCanvas.victoryPending = true;
				GameCanvas.resultPage = 0;
				currentPC = 2;
				int rndValue = -1;
				// Groups above 99 always yield an item: a listed group gives its fixed row and any
				// other group gives row 2. Lower groups roll for a random item.
				if ( GameCanvas.enemyGroupId > 99 ) {
					switch (GameCanvas.enemyGroupId) {
					// 剧情怪
					case 117:
						rndValue = 41;
						break;
					case 118:
						rndValue = 22;
						break;
					case 119:
						rndValue = 33;
						break;
					case 120:
						rndValue = 44;
						break;
					case 122:
						rndValue = 46;
						break;
					case 123:
						rndValue = 65;
						break;
					default:
						rndValue = 2;
						break;
					}
					currentPC = 3;
					rewardItem = rndValue;
					// Passes the row's category, quality and last entry. For group 117, row 41
					// gives category 11, quality 1 and last entry -1.
					Hero.addEntry( rewardItem, unitTable[rewardItem][1], unitTable[rewardItem][2], unitTable[rewardItem][unitTable[rewardItem].length - 1], true, -1 );
				} else {
					// 随机奖励候选
					byte[] candidates = new byte[7];
					// candidates[0] stays 0, so the rows that can drop are 0, 1, 2, 4, 5, 6 and 8.
					candidates[1] = 1;
					candidates[2] = 2;
					candidates[3] = 4;
					candidates[4] = 5;
					candidates[5] = 6;
					candidates[6] = 8;

					// The tier sets the chance of any reward. A negative roll means no reward:
					// randomInt(-4, 6) gives none 4 times in 11, while tier 0 always rewards.
					// Upper bound 6 is the last index of candidates. A tier outside 0 to 5 leaves
					// rndValue at -1.
					switch (GameCanvas.enemyArea) {
					// Tier 0 rolls 0 to 3 and so always gives one of rows 0, 1, 2 and 4. Tier 3
					// rolls -7 to 6, where 7 of the 14 values give nothing, and tiers 4 and 5 roll
					// -9 to 6, where 9 of 16 give nothing.
					case 0:
						rndValue = randomInt( 0, 3 );
						break;
					case 1:
						rndValue = randomInt( -4, 6 );
						break;
					case 2:
						rndValue = randomInt( -4, 6 );
						break;
					case 3:
						rndValue = randomInt( -7, 6 );
						break;
					case 4:
						rndValue = randomInt( -9, 6 );
						break;
					case 5:
						rndValue = randomInt( -9, 6 );
						break;
					}
					currentPC = 4;
					if ( rndValue >= 0 ) {

						// A roll of 3, for example, picks candidates[3] = 4, so row 4 is added
						// with category 2, quality 0 and last entry 165.
						rndValue = candidates[rndValue];
						rewardItem = unitTable[rndValue][0];
						Hero.addEntry( rewardItem, unitTable[rewardItem][1], unitTable[rewardItem][2], unitTable[rewardItem][unitTable[rewardItem].length - 1], true, -1 );
					} else {
						// 无奖励
						rewardItem = -1;
					}
				}
				currentPC = 5;
				// Gold is credited after the item on every victory, whether or not an item
				// dropped.
				Hero.addMoney( goldGained );
				currentPC = 6;
				// 统计存活的英雄
				int aliveCount = 0;
				for ( int i = 0; i < GameCanvas.heroes.length; i++ ) {
					if ( GameCanvas.heroes[i].active ) {
						if ( !GameCanvas.heroes[i].isDead() ) {
							aliveCount++;
						}
					}
				}
				currentPC = 7;
				// 加经验
				for ( int i = 0; i < GameCanvas.heroes.length; i++ ) {
					if ( GameCanvas.heroes[i].active ) {
						if ( !GameCanvas.heroes[i].isDead() ) {
							// Integer division splits the experience over the survivors and drops
							// the remainder: 100 experience with 3 survivors gives 33 each. The
							// divisor comes from the first loop, so both loops must apply the same
							// active-and-alive test.
							GameCanvas.heroes[i].addExp( expGained / aliveCount );
						}
					}
				}
				currentPC = 8;
				// 更新英雄
				GameCanvas.reviveFallenHeroes();
			} catch (Exception e) {
				System.out.println( " load fight win : " + e + " bug : " + currentPC );
			}
			break;
		}
	}

	/**
	 * 载入战斗状态栏图片
	 */
	public static final void loadFightAssets() {
		// Walks ids 13148 to 13162. 13153 is skipped, 13159 and 13161 are replaced by 8091 and
		// 8094, and every other id loads as is; four more ids follow as one batch.
		for ( int i = 13148; i < 13163; i++ ) {
			switch (i) {
			case 13153:
				// 排除
				break;
			case 13159:
				fightImage.loadImage( 8091 );
				break;
			case 13161:
				fightImage.loadImage( 8094 );
				break;
			default:
				fightImage.loadImage( i );
				break;
			}
		}
		fightImage.loadImages( new int[] { 13147, 13168, 13167, 7130 } );
	}

	/**
	 * 资源加载
	 */
	public static final void loadBigImage(int index) {
		// Ids are offset by 6170, so index 3 requests image 6173.
		gameImage.loadImage( index + 6170 );
	}

	public static final void loadUiAssets() {
		// Map types other than 1 and 2 keep whatever fightBackgrounds already held.
		switch (TileMap.mapType) {
		case 1:
			fightBackgrounds = new int[] { 13165 };
			break;
		case 2:
			fightBackgrounds = new int[] { 13166 };
			break;
		}

		// 加载图片ID
		fightImage.loadImages( fightBackgrounds );
		// Loads every id in the first three rows of BattleHero.frameImageIds.
		for ( int i = 0; i < 3; i++ ) {
			fightImage.loadImage( BattleHero.frameImageIds[i][0] );
			for ( int j = 1; j < BattleHero.frameImageIds[i].length; j++ ) {
				fightImage.loadImage( BattleHero.frameImageIds[i][j] );
			}
		}

	}

	public static final void loadStageData(int id) {
		// Delegates to loadEnemyImages with the same id.
		loadEnemyImages( id );
	}

	/**
	 * 加载地图中所有敌人的图片
	 */
	public static final void loadEnemyImages(int enemyType) {

		int k;
		// Entries from index 1 onward load first and entry 0 loads last, so each row must hold at
		// least one id.
		for ( k = 1; k < Enemy.imageIds[enemyType].length; k++ ) {
			fightImage.loadImage( Enemy.imageIds[enemyType][k] );
		}
		fightImage.loadImage( Enemy.imageIds[enemyType][0] );

	}

	public static final void resetTiles() {
		for ( int i = 0; i < fightBackgrounds.length; i++ ) {
			// The array keeps its length; entries are marked -1 rather than removed.
			fightBackgrounds[i] = -1;
		}
		state = 0;
		System.gc();
	}

	public static final void unloadAll(boolean flag) {
		// Scene objects are replaced first, then the map images and tables are dropped, and gc
		// runs last so everything released here can be reclaimed in one pass.
		resetObjects();
		// switchScene(12) does nothing except gc, so this call does not loop back into unloadAll.
		switchScene( 12 );
		// 卸载图片
		TileMap.themeId = 0;
		// Both the map image and the Graphics that draws into it are dropped, so neither keeps the
		// image reachable.
		TileMap.mapImage = null;
		TileMap.mapGraphics = null;
		image = null;
		state = 0;
		// 场景所有的资源空载

		TileMap.frameTable = null;
		TileMap.tiles = null;

		TileMap.pairTable = null;
		TileMap.walkableTiles = null;
		TileMap.animFrames = null;
		System.gc();

	}

	public static final void resetObjects() {
		int i = 0;
		// Each slot gets a fresh Npc, so no object from the previous scene stays referenced.
		for ( i = 0; i < GameCanvas.npcs.length; i++ ) {
			GameCanvas.npcs[i] = null;
			GameCanvas.npcs[i] = new Npc();
		}
		// Field monsters are rebuilt the same way as the npcs.
		for ( i = 0; i < GameCanvas.fieldMonsters.length; i++ ) {
			GameCanvas.fieldMonsters[i] = null;
			GameCanvas.fieldMonsters[i] = new Npc();

		}
		// 计数器
		GameCanvas.counter = 0;
		TileMap.staticSprites = null;
		TileMap.hitBoxes = null;
		TileMap.sprites = null;
		for ( i = 0; i < GameCanvas.portals.length; i++ ) {
			// Every portal slot gets a new Portal.
			GameCanvas.portals[i] = new Portal();
			// boxes is refreshed only at indices below portals.length.
			if ( i < GameCanvas.boxes.length ) {
				GameCanvas.boxes[i] = new Marker();
			}
		}
		TileMap.staticSprites = null;
		TileMap.hitBoxes = null;
		System.gc();

	}

	/**
	 * 随机函数调用
	 * 
	 * @param min
	 *            最小值
	 * @param max
	 *            最大值
	 * @return 随机数值
	 */
	public static final int randomInt(int min, int max) {
		// The >>> 1 clears the sign bit so the remainder is never negative. The result lies in
		// [min, max] inclusive; randomInt(-4, 6) picks one of 11 values. max must be at
		// least min.
		return (random.nextInt() >>> 1) % (max + 1 - min) + min;
	}

	/**
	 * The clip is set to the destination rectangle and stays set after the call. For trans 0 the
	 * whole image is drawn shifted by the source offset, so the clip exposes only the width by
	 * height region at x, y. Values 1 to 3 draw just that region through drawRegion, and any other
	 * trans value draws nothing.
	 */
	public static final void drawFrame(Graphics g, int srcX, int srcY, int width, int height, int x, int y, int trans, Image img, boolean clipOnly) {
		// 设置区域
		g.setClip( x, y, width, height );
		if ( !clipOnly ) {
			// trans 1, 2 and 3 map to drawRegion transforms 2, 1 and 3 (mirror, mirror rotated
			// 180, rotated 180). When clipOnly is true, only the clip is set.
			switch (trans) {
			case 0:
				g.drawImage( img, x - srcX, y - srcY, Graphics.LEFT | Graphics.TOP );
				break;
			case 1:
				g.drawRegion( img, srcX, srcY, width, height, Sprite.TRANS_MIRROR, x, y, Graphics.LEFT | Graphics.TOP );
				break;
			case 2:
				g.drawRegion( img, srcX, srcY, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.LEFT | Graphics.TOP );
				break;
			case 3:
				g.drawRegion( img, srcX, srcY, width, height, Sprite.TRANS_ROT180, x, y, Graphics.LEFT | Graphics.TOP );
				break;
			}
		}
	}

	/**
	 * Passes every argument through to Graphics.drawRegion unchanged and leaves the clip as it is.
	 */
	public static final void drawRegion(Graphics g, Image img, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		g.drawRegion( img, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
	}

	public static final void drawCursor(Graphics g, int x, int y, int transform) {
		// Resets the clip to the 240 by 320 area first, because region draws leave a smaller clip
		// behind.
		g.setClip( 0, 0, 240, 320 );
		// The cursor image is fetched by id from ImageLoader on every call.
		TitleMenuScreen.drawTransformedImage( g, x, y, transform, ImageLoader.getImage( 5186 ) );
	}

	/**
	 * Draws the string in black one pixel right and down, then in textColor on top; the anchor
	 * applies to both copies.
	 */
	public static final void drawShadowText(Graphics g, String s, int x, int y, int textColor, int anchor) {
		g.setClip( 0, 0, 240, 320 );
		g.setColor( 0 );
		g.drawString( s, x + 1, y + 1, anchor );
		g.setColor( textColor );
		g.drawString( s, x, y, anchor );
	}

	/**
	 * 带阴影的文字
	 * 
	 * @param g
	 * @param s
	 *            字符串
	 * @param x
	 * @param y
	 * @param shadowColor
	 *            字体阴影颜色
	 * @param textColor
	 *            字体颜色
	 * @param anchor
	 */
	public static final void drawFontText(Graphics g, String s, int x, int y, int shadowColor, int textColor, int anchor) {
		// Unlike drawShadowText, this sets smallFont and keeps the current clip, so a clip left by
		// an earlier draw can cut the text.
		g.setFont( smallFont );
		g.setColor( shadowColor );
		g.drawString( s, x + 1, y + 1, anchor );
		g.setColor( textColor );
		g.drawString( s, x, y, anchor );
	}

	/**
	 * Four copies in outlineColor, offset by one pixel left, right, up and down, form the outline.
	 * The fontColor copy is drawn last so it sits on top, and the font and clip stay as they are.
	 */
	public static final void drawOutlineText(Graphics g, String name, int x, int y, int anchor, int outlineColor, int fontColor) {
		g.setColor( outlineColor );
		g.drawString( name, x - 1, y, anchor );
		g.drawString( name, x + 1, y, anchor );
		g.drawString( name, x, y - 1, anchor );
		g.drawString( name, x, y + 1, anchor );
		g.setColor( fontColor );
		g.drawString( name, x, y, anchor );
	}

	/**
	 * 用数字图片从左向右绘制数值
	 */
	public static final void drawNumber(Graphics g, int num, int xBegin, int yBegin, int digitWidth, int digitHeight, Image image) {
		// 负数不画
		if ( !( num >= 0 ) ) {
			return;
		}
		// Each decimal digit becomes a frame index for drawTiledImage: 305 draws frames 3, 0 and 5
		// at xBegin, xBegin + digitWidth and xBegin + 2 * digitWidth.
		String digits = String.valueOf( num );
		for ( int i = 0; i < digits.length(); i++ ) {
			drawTiledImage( g, i * digitWidth + xBegin, yBegin, digitWidth, digitHeight, Integer.parseInt( digits.substring( i, i + 1 ) ), image );
		}
	}

	/**
	 * 以 xBegin 为中心绘制数值，index 为数字图片中的行号
	 */
	public static final void drawNumberCentered(Graphics g, int num, int xBegin, int yBegin, int digitWidth, int digitHeight, int index, Image image) {
		// 负数不画
		if ( !( num >= 0 ) ) {
			return;
		}

		String digits = String.valueOf( num );
		for ( int i = 0; i < digits.length(); i++ ) {
			// The digit picks the column and index picks the row of the source strip. The run is
			// centred by subtracting half of (digit count - 1) * digitWidth, so for 123 at width 8
			// the digits sit at xBegin - 8, xBegin and xBegin + 8.
			drawClipImage( g, Integer.parseInt( digits.substring( i, i + 1 ) ) * digitWidth, index * digitHeight, digitWidth, digitHeight, i * digitWidth - ( ( digits.length() - 1 ) * digitWidth >> 1 ) + xBegin, yBegin, image );
		}
	}

	/**
	 * 裁剪绘制图片的一部分
	 */
	public static final void drawClipImage(Graphics g, int clipX, int clipY, int width, int height, int x, int y, Image img) {
		// 设置区域
		g.setClip( x, y, width, height );
		// 画图完毕
		g.drawImage( img, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * Returns how many leading characters of s make up the next line, or 0 when the whole string
	 * fits and holds no endMark. An endMark at index i gives i + 1, so the count includes the
	 * mark. When the width first overflows at index i the count is i, the characters that fit, but
	 * never less than 1.
	 */
	public static final int measureLine(String s, Font font, int width, char endMark, boolean truncate) {
		int endIndex = 0;
		int currentWidth = 0;
		for ( int i = 0; i < s.length(); i++ ) {
			final char c = s.charAt( i );
			// 遇到结束符
			if ( c == endMark ) {
				if ( i == 0 ) {
					return endIndex + 1;
				}
				return endIndex + 2;
			}

			// Each width is added before the test, so currentWidth includes the overflowing
			// character. With 6-pixel characters and width 30, the sixth character brings the
			// total to 36 and the method returns 5.
			currentWidth += font.charWidth( s.charAt( i ) );
			// 超出宽度
			if ( currentWidth > width ) {
				if ( truncate ) {
					// 向前找到小于 '0' 或非 ASCII 的字符作为断点
					for ( int j = endIndex; j >= 0; j-- ) {
						final char b = s.charAt( j );
						if ( b >= '0' && b < 128 ) {
							continue;
						}
						endIndex = j;
						break;
					}
				}
				return endIndex + 1;
			}

			// endIndex trails behind as the index of the last character known to fit.
			endIndex = i;
		}
		return 0;
	}

	// 按宽度和 endMark 把字符串拆成多行
	public static final String[] wrapText(String s, Font font, int width, char endMark) {
		// Lines are cut off the front of s one at a time until measureLine reports that the rest
		// fits. That rest, possibly empty, is always added as the last line.
		final Vector lineList = new Vector();
		int len;
		while ( ( len = measureLine( s, font, width, endMark, false ) ) != 0 ) {
			final String line;
			// A line ending at endMark drops the mark, so a mark at the very start of s yields an
			// empty line.
			if ( s.charAt( len - 1 ) == endMark ) {
				line = s.substring( 0, len - 1 );
			} else {
				line = s.substring( 0, len );
			}
			lineList.addElement( line );
			// leftovers
			s = s.substring( len, s.length() );	
		}
		lineList.addElement( s );
		final String[] lines = new String[lineList.size()];
		lineList.copyInto( lines );
		// The vector is emptied after its contents are copied into the returned array.
		lineList.removeAllElements();
		return lines;
	}

	public static final void drawShadow(Graphics g, int shadowWidth, int x, int y) {
		g.setClip( 0, 0, 240, 320 );
		// Fills an ellipse shadowWidth wide and 6 high, centred on x and spanning y - 4 to y + 2;
		// width 20 at (100, 200) covers 90 to 110 across.
		g.setColor( 2829612 );
		g.fillArc( x - shadowWidth / 2, y - 4, shadowWidth, 6, 0, 360 );
	}

	/**
	 * 进度条绘制
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 *            进度条的宽度
	 * @param height
	 *            进度条的高度
	 * @param borderColor
	 *            边框颜色
	 * @param fillColor
	 *            填充颜色
	 * @param value
	 *            当前值
	 * @param maxValue
	 *            最大值
	 */
	public static final void drawProgressBar(Graphics g, int x, int y, int width, int height, int borderColor, int fillColor, int value, int maxValue) {
		g.setClip( 0, 0, 240, 320 );
		int i = 0;
		// 边框
		g.setColor( borderColor );

		// The loop body runs once, for i = 0, and draws a single outline whose top edge is at y -
		// height - 2.
		for ( i = 0; i < 1; i++ ) {
			g.drawRect( x + i, y + i - height - 2, width - 2 * i, height - 2 * i );
		}
		// 填充部分
		g.setColor( fillColor );
		// Fill width is value * (width - 1) / maxValue: width 50 at 30 of 60 gives 24 pixels.
		// maxValue must not be 0. The bar sits above y, with its top edge at y - height - 2.
		g.fillRect( x + 1, y + 1 - height - 2, value * ( width - 1 ) / maxValue, height - 1 );
	}

	/**
	 * 绘制拼接图像
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 *            绘制的宽度
	 * @param height
	 *            绘制的高度
	 * @param frameIndex
	 *            第几帧
	 * @param img
	 *            帧图片
	 */
	public static final void drawTiledImage(Graphics g, int x, int y, int width, int height, int frameIndex, Image img) {
		// Frames run left to right and wrap into rows, frameCount to a row, so img must be at
		// least one frame wide. In a 40-pixel image of 8-pixel frames there are 5 per row, so
		// frame 7 is at column 2, row 1.
		int frameCount = img.getWidth() / width;
		// 设置区域
		g.setClip( x, y, width, height );
		// 画图完毕
		g.drawImage( img, x - ( frameIndex % frameCount ) * width, y - ( frameIndex / frameCount ) * height, Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * 移动槽位序列
	 * 
	 * @param style
	 *            移动方式 0 或 1
	 */
	public static final void shiftSlots(int style) {
		// Index 2 is never written. Style 0 shifts left, so [1, 2, 3] becomes [2, 3, 3]. Style 1
		// copies index 2 into index 1, and into index 0 only when index 0 holds 1: [1, 2, 3]
		// becomes [3, 3, 3] and [0, 2, 3] becomes [0, 3, 3]. Other styles change nothing.
		byte first = 0;
		byte second = 0;
		switch (style) {
		case 0:
			first = enemyOrder[1];
			second = enemyOrder[2];
			enemyOrder[0] = first;
			enemyOrder[1] = second;
			break;
		case 1:
			second = enemyOrder[2];
			if ( enemyOrder[0] == 1 ) {
				enemyOrder[0] = enemyOrder[2];
			}
			enemyOrder[1] = second;
			break;
		}

	}

	public static final void prevIndex(int min, int max) {
		// At min the state jumps to max; otherwise it steps by one.
		state = state == min ? max : --state;
	}

	/**
	 * Parameters come max first; at max the state wraps to min, so nextIndex(2, 0) takes state 2
	 * to 0.
	 */
	public static final void nextIndex(int max, int min) {
		state = state == max ? min : ++state;
	}

	public static final void nextSlot(int max, int min) {
		// With enemyOrder [2, 0, 1], nextSlot(2, 0) at state 2 wraps state to 0 and sets
		// currentSlot to 2.
		state = state == max ? min : ++state;
		// state indexes enemyOrder, so max and min must keep it within 0 to 2.
		currentSlot = enemyOrder[state];
	}

	public static final void prevSlot(int max, int min) {
		// Mirrors nextSlot: at min the state jumps to max, and currentSlot follows the new index.
		state = state == min ? max : --state;
		currentSlot = enemyOrder[state];
	}

	/**
	 * 递增，到达 max 时停在 max
	 * 
	 * @param min
	 * @param max
	 *            上限
	 * @param i
	 *            当前编号
	 * @return 新编号
	 */
	public static final int increment(int min, int max, int i) {
		// Once i reaches max it stays there.
		return i == max ? max : ++i;
	}

	/**
	 * 递减，到达 min 时停在 min
	 * 
	 * @param min
	 *            下限
	 * @param max
	 * @param i
	 *            当前编号
	 * @return 新编号
	 */
	public static final int decrement(int min, int max, int i) {
		// Only equality with min stops it, so i must start within range. decrement(0, 5, 0) gives
		// 0 and decrement(0, 5, 3) gives 2.
		return i == min ? min : --i;
	}

	/**
	 * 递增，到达 max 时回到 min
	 * 
	 * @param min
	 *            回绕值
	 * @param max
	 *            上限
	 * @param i
	 *            当前编号
	 * @return 新编号
	 */
	public static final int cycleUp(int min, int max, int i) {
		// Once i reaches max it wraps to min.
		return i == max ? min : ++i;
	}

	/**
	 * 递减，到达 min 时回到 max
	 * 
	 * @param min
	 *            下限
	 * @param max
	 *            回绕值
	 * @param i
	 *            当前编号
	 * @return 新编号
	 */
	public static final int cycleDown(int min, int max, int i) {
		// cycleDown(0, 4, 0) gives 4, and cycleDown(0, 4, 2) gives 1.
		return i == min ? max : --i;
	}

	/**
	 * Outside revive mode, a position counts as filled when heroSlots at activeHeroes[position] is
	 * not -1. Moving up tries cursor + 1, then cursor + 2 while that stays below max; when cursor
	 * + 1 is max and empty, it steps back to cursor - 1. With max 2, cursor 1 and position 2
	 * empty, the cursor goes to 0. If nothing qualifies, the cursor stays.
	 */
	public static final void selectUp(int min, int max) {
		if ( GameCanvas.reviveMode ) {
			// In linear mode the cursor rises until max, then wraps to min.
			cursor = cursor < max ? ++cursor : min;
		} else {
			// An out-of-range index is caught and printed, and the cursor keeps its value.
			try {
				if ( cursor < max ) {
					// 如果下一个存在
					if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[cursor + 1]] != -1 ) {
						cursor = cursor + 1;
					} else {
						if ( cursor + 1 < max ) {
							if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[cursor + 2]] != -1 ) {
								cursor = cursor + 2;
							} else {
								// 不存在则不变
								cursor = cursor;
							}
						} else {
							if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[cursor - 1]] != -1 ) {
								cursor = cursor - 1;
							} else {
								// 不存在则不变
								cursor = cursor;
							}
						}
					}
				} else
				// 已到上限，回到起点
				{
					// At or past max the cursor wraps to min, or to min + 1 if min is empty.
					if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[min]] != -1 ) {
						cursor = min;
					} else {
						if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[min + 1]] != -1 ) {
							cursor = min + 1;
						} else {
							// 不存在则不变
							cursor = cursor;
						}
					}
				}
			} catch (Exception ex) {
				System.out.println( "selectUpArrow : " + ex );
			}
		}
	}

	/**
	 * Moving down tries cursor - 1, then cursor - 2 while cursor - 1 is above min, then cursor + 1
	 * if that position exists. At min it wraps to max, or to max - 1 if max is empty.
	 */
	public static final void selectDown(int min, int max) {
		if ( GameCanvas.reviveMode ) {
			// In revive mode the cursor falls until min, then wraps to max.
			cursor = cursor > min ? --cursor : max;
		} else {
			// This mirrors selectUp without a catch. Only cursor + 1 is range-checked, so min and
			// max must keep the other indices in range.
			if ( cursor > min ) {
				// 如果上一个存在
				if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[cursor - 1]] != -1 ) {
					cursor = cursor - 1;
				} else {

					if ( cursor - 1 > min ) {
						if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[cursor - 2]] != -1 ) {
							cursor = cursor - 2;
						} else {
							cursor = cursor;
						}
					} else {
						// 防止数组越界
						if ( cursor + 1 < GameCanvas.activeHeroes.length ) {
							if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[cursor + 1]] != -1 ) {
								cursor = cursor + 1;
							} else {
								cursor = cursor;
							}
						} else {
							cursor = cursor;
						}

					}

				}
			}
			// 已到下限，回到末尾
			else {
				if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[max]] != -1 ) {
					cursor = max;
				} else {
					if ( GameCanvas.heroSlots[GameCanvas.activeHeroes[max - 1]] != -1 ) {
						cursor = max - 1;
					} else {
						cursor = cursor;
					}
				}
			}

		}
	}

	/**
	 * Marks slot id as cleared and stores totalTime beside it, then writes all of timeData (8
	 * ints, 32 bytes) as record 1 of the store named time. For id 2 the flag goes to index 4 and
	 * the time to index 5, so id must be 0 to 3. Returns false if any step throws.
	 */
	public static final boolean saveTimeRecord(int id) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] data = null;
		RecordStore handler = null;

		// 开始保存
		boolean b;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			// 记录当前时间
			GameCanvas.stopPlayTimer();
			// 判断游戏完成
			timeData[id * 2] = 1;

			// 游戏通关时间
			timeData[id * 2 + 1] = totalTime;

			for ( int i = 0; i < timeData.length; i++ ) {
				dos.writeInt( timeData[i] );
			}
			data = baos.toByteArray();

			baos.close();
			dos.close();
			// 打开存储器

			handler = RecordStore.openRecordStore( "time", true );
			// 如果是第一次存储
			if ( handler.getNumRecords() == 0 ) {
				// In an empty store, addRecord creates record 1, which is the id setRecord updates
				// on every later save.
				handler.addRecord( data, 0, data.length );
			}
			// 设置记录
			else {
				handler.setRecord( 1, data, 0, data.length );
			}
			handler.closeRecordStore();
			System.gc();
			b = true;
		} catch (Exception e) {
			System.out.println( "save time error , " + e );
			b = false;
		}

		return b;
	}

	/**
	 * Reads 8 ints from record 1 of the time store back into timeData in order. A missing store or
	 * a short record throws and the method returns false; entries read before the failure keep
	 * their new values.
	 */
	public static final boolean loadTimeRecord() {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore handler = null;

		try {
			// 打开存储器

			handler = RecordStore.openRecordStore( "time", false );
			if ( handler == null ) {
				return false;
			}
			bais = new ByteArrayInputStream( handler.getRecord( 1 ) );

			dis = new DataInputStream( bais );
			for ( int i = 0; i < timeData.length; i++ ) {
				timeData[i] = dis.readInt();

			}
			bais.close();
			dis.close();
			handler.closeRecordStore();
		} catch (Exception e) {
			return false;

		}

		return true;
	}

	/**
	 * Writes the whole game state as one byte record in the store named by id as a decimal string,
	 * so slot 2 uses store 2. Arrays are written entry by entry without their lengths, and
	 * WorldMap and SequenceGate append their own data at fixed points in the stream. Returns false
	 * if anything throws; a failure before the store is written leaves the previous record in
	 * place.
	 */
	public static final boolean saveGameRecord(int id) {
		String storeName = String.valueOf( id );
		// 此次操作是否成功
		boolean b;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		byte[] data = null;
		RecordStore handler = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream( baos );
			// Creates the store named tile plus id if it is absent and closes it at once; nothing
			// is written to it here.
			RecordStore.openRecordStore( "tile" + storeName, true ).closeRecordStore();

			// The write order below is the record format: loadGameRecord reads the same fields in
			// the same order.
			dos.writeInt( Cartoon.maxBuildings );
			dos.writeInt( GameCanvas.memberCount );

			dos.writeInt( TileMap.sceneId );

			dos.writeInt( GameCanvas.players[0].x );
			dos.writeInt( GameCanvas.players[0].y );
			dos.writeInt( GameCanvas.players[0].direction );
			dos.writeInt( GameCanvas.players[0].prevDirection );
			dos.writeInt( Hero.money );

			dos.writeBoolean( GameCanvas.shadowPlayer.active );
			dos.writeInt( GameCanvas.shadowPlayer.type );
			dos.writeInt( GameCanvas.shadowPlayer.x );
			dos.writeInt( GameCanvas.shadowPlayer.y );

			// Exactly three heroes are written, 16 ints each, whatever the length of heroes.
			for ( int i = 0; i < 3; i++ ) {
				dos.writeInt( GameCanvas.heroes[i].level );
				dos.writeInt( GameCanvas.heroes[i].health );
				dos.writeInt( GameCanvas.heroes[i].maxHealth );
				dos.writeInt( GameCanvas.heroes[i].mana );
				dos.writeInt( GameCanvas.heroes[i].maxMana );
				dos.writeInt( GameCanvas.heroes[i].gaugeSpeed );
				dos.writeInt( GameCanvas.heroes[i].defense );
				dos.writeInt( GameCanvas.heroes[i].expCounter );

				dos.writeInt( GameCanvas.heroes[i].attackPower );
				dos.writeInt( GameCanvas.heroes[i].stamina );
				dos.writeInt( GameCanvas.heroes[i].maxStamina );
				dos.writeInt( GameCanvas.heroes[i].dodge );
				dos.writeInt( GameCanvas.heroes[i].hit );
				dos.writeInt( GameCanvas.heroes[i].crit );
				dos.writeInt( GameCanvas.heroes[i].skillCount );
				dos.writeInt( GameCanvas.heroes[i].nextLevelExp );
			}

			for ( int i = 0; i < MissionManager.missionStates.length; i++ ) {
				dos.writeByte( MissionManager.missionStates[i] );
			}
			dos.writeInt( MissionManager.getMissionId() );
			for ( int i = 0; i < Hero.equipped.length; i++ ) {
				for ( int j = 0; j < Hero.equipped[i].length; j++ ) {
					dos.writeByte( Hero.equipped[i][j] );
				}
			}
			for ( int i = 0; i < Hero.slots.length; i++ ) {
				dos.writeByte( Hero.slots[i] );
			}

			// Inventory tables are stored as 16-bit shorts.
			for ( int i = 0; i < Hero.entries.length; i++ ) {
				for ( int j = 0; j < Hero.entries[i].length; j++ ) {
					dos.writeShort( Hero.entries[i][j] );
				}
			}
			for ( int i = 0; i < Hero.rows.length; i++ ) {
				for ( int j = 0; j < Hero.rows[i].length; j++ ) {
					dos.writeShort( Hero.rows[i][j] );
				}
			}

			for ( int i = 0; i < Portal.switchStates.length; i++ ) {
				dos.writeByte( Portal.switchStates[i] );
			}
			dos.writeBoolean( GameCanvas.sceneDone );

			for ( int i = 0; i < GameCanvas.dropItems.length; i++ ) {
				dos.writeBoolean( GameCanvas.dropItems[i].inUse );
				dos.writeInt( GameCanvas.dropItems[i].x );
				dos.writeInt( GameCanvas.dropItems[i].y );
				dos.writeInt( GameCanvas.dropItems[i].width );
				dos.writeInt( GameCanvas.dropItems[i].height );
				dos.writeInt( GameCanvas.dropItems[i].frame );
				dos.writeInt( GameCanvas.dropItems[i].timer );
				dos.writeBoolean( GameCanvas.dropItems[i].landed );
				dos.writeInt( GameCanvas.dropItems[i].speed );
				dos.writeInt( GameCanvas.dropItems[i].kind );
				// A material stack's count, code and slot go with it, or it loads empty.
				dos.writeInt( GameCanvas.dropItems[i].count );
				dos.writeInt( GameCanvas.dropItems[i].code );
				dos.writeInt( GameCanvas.dropItems[i].slot );

			}

			// NPC数据保存
			for ( int i = 0; i < GameCanvas.npcs.length; i++ ) {
				dos.writeInt( GameCanvas.npcs[i].x );
				dos.writeInt( GameCanvas.npcs[i].y );
				dos.writeInt( GameCanvas.npcs[i].direction );
				dos.writeInt( GameCanvas.npcs[i].pathIndex );
				dos.writeInt( GameCanvas.npcs[i].pathPoint );

			}

			// enemyArea is stored as a single byte.
			dos.writeByte( GameCanvas.enemyArea );
			for ( int i = 0; i < GameCanvas.openedBoxes.length; i++ ) {
				dos.writeByte( GameCanvas.openedBoxes[i] );
			}
			dos.writeBoolean( Hero.hasTarget );
			dos.writeBoolean( Hero.moving );
			for ( int i = 0; i < Cartoon.demoStates.length; i++ ) {
				dos.writeByte( Cartoon.demoStates[i] );
			}
			dos.writeBoolean( GameCanvas.roomLocked );
			// WorldMap writes its own block here, and WorldMap.load must consume exactly the same
			// bytes for the fields after it to line up.
			WorldMap.save( dos );

			for ( int i = 0; i < GameCanvas.sceneActorState.length; i++ ) {
				dos.writeByte( GameCanvas.sceneActorState[i] );
			}
			dos.writeInt( Cartoon.demoProgress );
			for ( int i = 0; i < HintOverlay.triggerDone.length; i++ ) {
				dos.writeByte( HintOverlay.triggerDone[i] );
			}
			dos.writeBoolean( GameCanvas.hintShown );
			dos.writeBoolean( GameCanvas.tutorialDone );
			SequenceGate.save( dos );

			data = baos.toByteArray();

			baos.close();
			dos.close();

			// 写入总的记录信息
			handler = RecordStore.openRecordStore( storeName, true );
			// Same add-or-set rule as the time store: the first save creates record 1 and later
			// saves overwrite it.
			if ( handler.getNumRecords() == 0 ) {
				handler.addRecord( data, 0, data.length );
			}
			// 设置记录
			else {
				handler.setRecord( 1, data, 0, data.length );
			}
			handler.closeRecordStore();

			// 保存完毕
			b = true;
			System.gc();
		} catch (Exception e) {
			System.out.println( "save er : " + e );
			b = false;
		}
		return b;
	}

	/**
	 * Reads an int count, then that many ARGB ints, from record 1 of store tile plus id, and
	 * builds the 40 by 50 tileImages[id]; id must be 0 to 3. A missing store or record, or data
	 * that runs short, throws before tileImages[id] is assigned and returns false.
	 */
	public static final boolean loadTileRecord(int id) {
		String storeName = "tile" + id;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			int[] pixels;
			record = RecordStore.openRecordStore( storeName, false );
			if ( record == null ) {
				return false;
			}

			bais = new ByteArrayInputStream( record.getRecord( 1 ) );

			dis = new DataInputStream( bais );
			int size = dis.readInt();

			pixels = new int[size];
			for ( int i = 0; i < pixels.length; i++ ) {
				pixels[i] = dis.readInt();
			}
			// If the pixels cannot form an image, createTileImage yields null; that null is stored
			// and the method still returns true.
			tileImages[id] = createTileImage( pixels );
			bais.close();
			dis.close();
			record.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			System.out.println( " load loadTileData err:" + e );
			try {
				record.closeRecordStore();
			} catch (Exception ex) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds an opaque 40 by 50 image, so pixels needs at least 2000 entries and any alpha in the
	 * ints is ignored. Any failure is printed and null is returned.
	 */
	public static final Image createTileImage(int[] pixels) {
		try {
			// 创建图片
			return Image.createRGBImage( pixels, 40, 50, false );
		} catch (Exception e) {
			System.out.println( " creatRgbImg er : " + e );
			return null;
		}
	}

	/**
	 * Loads stores tile0 to tile3 in turn; a failed slot is ignored and the remaining slots still
	 * load.
	 */
	public static final void loadAllTiles() {
		for ( int i = 0; i < tileImages.length; i++ ) {
			loadTileRecord( i );
		}

	}

	/**
	 * 载入游戏存档数据
	 */
	public static final boolean loadGameRecord(int id) {
		// Restores everything saveGameRecord wrote for slot id, then starts the play timer. A
		// missing store makes openRecordStore throw, so the catch returns false, and any state
		// restored before the failure keeps its loaded values.
		String storeName = String.valueOf( id );
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;

		try {
			record = RecordStore.openRecordStore( storeName, false );
			if ( record == null ) {
				return false;
			}
			bais = new ByteArrayInputStream( record.getRecord( 1 ) );
			dis = new DataInputStream( bais );

			// Fields are read in exactly the order saveGameRecord writes them, and any change on
			// one side must be mirrored on the other. Array lengths are not stored, so resizing
			// any saved array makes older records misread.
			Cartoon.maxBuildings = dis.readInt();
			// The second field is the value written from GameCanvas.memberCount. It is handed to
			// setTeam rather than assigned.
			GameCanvas.setTeam( dis.readInt() );
			TileMap.sceneId = dis.readInt();

			// The leader is made active before its position and facing are assigned.
			GameCanvas.players[0].setActive( true );
			GameCanvas.players[0].x = dis.readInt();
			GameCanvas.players[0].y = dis.readInt();

			GameCanvas.players[0].direction = dis.readInt();
			GameCanvas.players[0].prevDirection = dis.readInt();
			// initFollowers runs once the leader's position and facing are restored and before
			// money is read.
			Hero.initFollowers();
			Hero.money = dis.readInt();

			// The shadow player's active flag goes through setActive instead of a plain
			// assignment.
			GameCanvas.shadowPlayer.setActive( dis.readBoolean() );
			GameCanvas.shadowPlayer.type = dis.readInt();
			GameCanvas.shadowPlayer.x = dis.readInt();
			GameCanvas.shadowPlayer.y = dis.readInt();

			for ( int i = 0; i < 3; i++ ) {
				GameCanvas.heroes[i].level = dis.readInt();
				GameCanvas.heroes[i].health = dis.readInt();
				GameCanvas.heroes[i].maxHealth = dis.readInt();
				GameCanvas.heroes[i].mana = dis.readInt();
				GameCanvas.heroes[i].maxMana = dis.readInt();
				GameCanvas.heroes[i].gaugeSpeed = dis.readInt();
				GameCanvas.heroes[i].defense = dis.readInt();
				GameCanvas.heroes[i].expCounter = dis.readInt();
				GameCanvas.heroes[i].attackPower = dis.readInt();
				GameCanvas.heroes[i].stamina = dis.readInt();
				GameCanvas.heroes[i].maxStamina = dis.readInt();
				GameCanvas.heroes[i].dodge = dis.readInt();
				GameCanvas.heroes[i].hit = dis.readInt();
				GameCanvas.heroes[i].crit = dis.readInt();
				GameCanvas.heroes[i].skillCount = dis.readInt();
				GameCanvas.heroes[i].nextLevelExp = dis.readInt();
			}

			for ( int i = 0; i < MissionManager.missionStates.length; i++ ) {
				MissionManager.missionStates[i] = dis.readByte();
			}
			MissionManager.setMissionId( dis.readInt() );
			for ( int i = 0; i < Hero.equipped.length; i++ ) {
				for ( int j = 0; j < Hero.equipped[i].length; j++ ) {
					Hero.equipped[i][j] = dis.readByte();
				}
			}
			for ( int i = 0; i < Hero.slots.length; i++ ) {
				Hero.slots[i] = dis.readByte();
			}
			for ( int i = 0; i < Hero.entries.length; i++ ) {
				for ( int j = 0; j < Hero.entries[i].length; j++ ) {
					Hero.entries[i][j] = dis.readShort();
				}
			}
			for ( int i = 0; i < Hero.rows.length; i++ ) {
				for ( int j = 0; j < Hero.rows[i].length; j++ ) {
					Hero.rows[i][j] = dis.readShort();
				}
			}

			for ( int i = 0; i < Portal.switchStates.length; i++ ) {
				Portal.switchStates[i] = dis.readByte();
			}
			GameCanvas.sceneDone = dis.readBoolean();

			for ( int i = 0; i < GameCanvas.dropItems.length; i++ ) {
				GameCanvas.dropItems[i].inUse = dis.readBoolean();
				GameCanvas.dropItems[i].x = dis.readInt();
				GameCanvas.dropItems[i].y = dis.readInt();
				GameCanvas.dropItems[i].width = dis.readInt();
				GameCanvas.dropItems[i].height = dis.readInt();
				GameCanvas.dropItems[i].frame = dis.readInt();
				GameCanvas.dropItems[i].timer = dis.readInt();
				GameCanvas.dropItems[i].landed = dis.readBoolean();
				GameCanvas.dropItems[i].speed = dis.readInt();
				GameCanvas.dropItems[i].kind = dis.readInt();
				GameCanvas.dropItems[i].count = dis.readInt();
				GameCanvas.dropItems[i].code = dis.readInt();
				GameCanvas.dropItems[i].slot = dis.readInt();
			}

			for ( int i = 0; i < GameCanvas.npcs.length; i++ ) {
				GameCanvas.npcs[i].x = dis.readInt();
				GameCanvas.npcs[i].y = dis.readInt();
				GameCanvas.npcs[i].direction = dis.readInt();
				GameCanvas.npcs[i].pathIndex = dis.readInt();
				GameCanvas.npcs[i].pathPoint = dis.readInt();
			}
			GameCanvas.enemyArea = dis.readByte();
			for ( int i = 0; i < GameCanvas.openedBoxes.length; i++ ) {
				GameCanvas.openedBoxes[i] = dis.readByte();
			}
			Hero.hasTarget = dis.readBoolean();
			Hero.moving = dis.readBoolean();
			for ( int i = 0; i < Cartoon.demoStates.length; i++ ) {
				Cartoon.demoStates[i] = dis.readByte();
			}
			GameCanvas.roomLocked = dis.readBoolean();

			// WorldMap.load reads its block at the same point in the stream where WorldMap.save
			// wrote it.
			WorldMap.load( dis );
			for ( int i = 0; i < GameCanvas.sceneActorState.length; i++ ) {
				GameCanvas.sceneActorState[i] = dis.readByte();
			}

			Cartoon.demoProgress = dis.readInt();
			// setTeam above ran before the progress was read; past 2 it marks the party's heroes.
			if ( Cartoon.demoProgress > 2 ) {
				for ( int i = 0; i < GameCanvas.players.length; i++ ) {
					GameCanvas.heroes[GameCanvas.teamIds[i]].setType( GameCanvas.teamIds[i] );
				}
			}

			for ( int i = 0; i < HintOverlay.triggerDone.length; i++ ) {
				HintOverlay.triggerDone[i] = dis.readByte();
			}
			GameCanvas.hintShown = dis.readBoolean();
			GameCanvas.tutorialDone = dis.readBoolean();
			SequenceGate.load( dis );
			bais.close();
			dis.close();
			record.closeRecordStore();
			// The static store reference is cleared only on success.
			record = null;
			System.gc();
		} catch (Exception e) {
			System.out.println( " load record err:" + e );
			try {
				// Closing can fail as well, for example when record is null or already closed
				// because the open threw. That failure is ignored so false is still returned.
				record.closeRecordStore();
			} catch (Exception ex) {
			}
			return false;
		}
		// Reached only after a full read, so a failed load never starts the timer.
		GameCanvas.startPlayTimer();
		return true;
	}

	/**
	 * Reads the resource fileName into memory, recolours its palette in place with recolorPng and
	 * decodes the changed bytes. Returns null if the resource cannot be read or decoded.
	 */
	public static final Image loadColoredImage(String fileName, int[] colorA, int[] colorB, boolean wholeImageReplace) {
		byte[] data = null;
		// 将本地文件转换成二进制形式
		try {
			InputStream is = "".getClass().getResourceAsStream( fileName );
			// The buffer is sized from available(), and readFully then fills all of it.
			data = new byte[is.available()];
			new DataInputStream( is ).readFully( data );
			is.close();
			// 颜色转换
			recolorPng( data, colorA, colorB, wholeImageReplace );
			// 返回图片
			return Image.createImage( data, 0, data.length );
		} catch (Exception e) {
			System.out.println( "getColoredImage error " + e );
			return null;
		}
	}

	/**
	 * Edits the PNG palette chunk in pngBytes in place and rewrites that chunk's CRC so a decoder
	 * accepts it. Colours are packed as 0xRRGGBB, and colorB[b] replaces every palette entry equal
	 * to colorA[b], so colorB must be at least as long as colorA. Pairs apply in order, so a later
	 * pair also matches entries an earlier pair produced: A to B, then B to C, turns A into C.
	 */
	public static final void recolorPng(byte[] pngBytes, int[] colorA, int[] colorB, boolean wholeImageReplace) {
		try {
			int colourStart = 0;
			int crc = -1;
			for ( int a = 0; a < pngBytes.length; a++ ) {
				// Finds the first PLTE chunk type. The chunk's length is the big-endian int in the
				// four bytes before it, and its entries start four bytes after it.
				if ( pngBytes[a] == 'P' && pngBytes[a + 1] == 'L' && pngBytes[a + 2] == 'T' && pngBytes[a + 3] == 'E' ) {
					colourStart = a;
					break;
				}
			}
			int colourLength = ( pngBytes[colourStart - 4] & 0xff ) << 24 | ( ( pngBytes[colourStart - 3] & 0xff ) << 16 ) | ( ( pngBytes[colourStart - 2] & 0xff ) << 8 ) | ( pngBytes[colourStart - 1] & 0xff );
			if ( wholeImageReplace == false ) {
				for ( int b = 0; b < colorA.length; b++ ) {
					// Each palette entry is 3 bytes, so a length of 48 gives 16 entries.
					for ( int a = 0; a < colourLength / 3; a++ ) {
						int colourPos = colourStart + 4 + a * 3;
						// 搜索颜色
						int red = pngBytes[colourPos] & 0xff;
						int green = pngBytes[colourPos + 1] & 0xff;
						int blue = pngBytes[colourPos + 2] & 0xff;
						if ( red == ( ( colorA[b] >> 16 ) & 0xff ) && green == ( ( colorA[b] >> 8 ) & 0xff ) && blue == ( colorA[b] & 0xff ) ) {
							// 更换颜色
							pngBytes[colourPos] = (byte) ( ( colorB[b] >> 16 ) & 0xff );
							pngBytes[colourPos + 1] = (byte) ( ( colorB[b] >> 8 ) & 0xff );
							pngBytes[colourPos + 2] = (byte) ( colorB[b] & 0xff );
						}
					}
				}
			} else {
				// In whole-image mode every entry takes colorB[0], and colorA is not read.
				for ( int a = 0; a < colourLength / 3; a++ ) {
					int colourPos = colourStart + 4 + a * 3;
					pngBytes[colourPos] = (byte) ( ( colorB[0] >> 16 ) & 0xff );
					pngBytes[colourPos + 1] = (byte) ( ( colorB[0] >> 8 ) & 0xff );
					pngBytes[colourPos + 2] = (byte) ( colorB[0] & 0xff );
				}
			}
			// 重新计算调色板块的 CRC
			for ( int a = colourStart; a < colourStart + colourLength + 4; a++ ) {
				crc = crc32Step( pngBytes[a], crc );
			}
			crc = ~crc;
			pngBytes[colourStart + 4 + colourLength] = (byte) ( crc >> 24 );
			pngBytes[colourStart + 4 + colourLength + 1] = (byte) ( crc >> 16 );
			pngBytes[colourStart + 4 + colourLength + 2] = (byte) ( crc >> 8 );
			pngBytes[colourStart + 4 + colourLength + 3] = (byte) crc;
		} catch (Exception e) {
			System.out.println( "imgConvert error " + e );
		}
	}

	/**
	 * Folds one byte into a running CRC-32 value bit by bit, using the reflected form of the
	 * polynomial. The caller supplies the starting -1 and the final inversion.
	 */
	public static final int crc32Step(byte b, int crc) {
		int temp = crc ^ ( b & 0xff );
		for ( int a = 0; a < 8; a++ ) {
			if ( ( temp & 1 ) != 0 ) {
				temp = ( temp >>> 1 ) ^ 0xedb88320;
			} else {
				temp = temp >>> 1;
			}
		}
		return temp;
	}

	/**
	 * 计数器取模，计数超过 10000 时归零
	 * 
	 * @param modulus
	 * @return 计数对 modulus 取模的值
	 */
	public static final int nextTick(int modulus) {
		// tick is not advanced here. It restarts once past 10000, and modulus must not be 0.
		if ( tick > 10000 ) {
			tick = 0;
		}
		return tick % modulus;
	}

	/**
	 * Groups 0, 3, 5, 11 and 12 load images, and every other value does nothing. In group 0, one
	 * failed logo stops the loop, so the later logos stay unloaded.
	 */
	public static final void loadGroup(int group) {
		switch (group) {
		case 0:
			try {
				commonImage.beginLoad();
				commonImage.loadImages( new int[] { 5200 } );
				// Index 0 is skipped, so logos 1 to 11 are read.
				for ( int i = 1; i < logoImages.length; i++ ) {
					logoImages[i] = Image.createImage( new StringBuffer( "/res/logo/" ).append( i ).append( ".png" ).toString() );
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println( "loadlogo ======" + e );
			}
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			switchScene( 0 );
			// The common ids load after switchScene(0), which does no loading of its own.
			commonImage.loadImages( new int[] { 5200, 5201, 5202, 5203, 5214, 5215 } );

			try {
				// Logo 3 is read only if group 0 has not already loaded it.
				if ( logoImages[3] == null ) {
					logoImages[3] = Image.createImage( "/res/logo/3.png" );
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println( "loadtools.logo[3]----" + e );
			}
			break;
		case 4:
			break;
		case 5:
			// The fight group loads the background and hero frames first, then the status bar
			// images.
			loadUiAssets();
			loadFightAssets();
			break;
		case 6:
			break;
		case 7:
			break;
		case 8:
			break;
		case 9:
			break;
		case 10:
			break;
		case 11:
			gameImage.loadImages( new int[] { 5189, 5190, 5191 } );
			break;
		case 12:
			// Loads ids 8077 to 8121 one by one, then one more id.
			for ( int i = 8077; i < 8122; i++ ) {
				gameImage.loadImage( i );
			}
			gameImage.loadImage( 5210 );
			break;
		}
	}

	/**
	 * Only scene types 3 and 5, and values outside 0 to 12, do any work: 3 runs loadGroup(7), 5
	 * runs resetTiles, and any other value unloads everything. Every call ends with gc.
	 */
	public static final void switchScene(int sceneType) {
		switch (sceneType) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			break;
		case 3:
			loadGroup( 7 );
			break;
		case 5:
			resetTiles();
			break;
		default:
			// unloadAll calls back with 12, which is in the no-op group, so the recursion stops
			// there.
			unloadAll( true );
			break;
		}
		System.gc();
	}
}
