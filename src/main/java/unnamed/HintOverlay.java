/*
 * Draws framed panels for timed hints, a growing title banner and a healing notice, and fires
 * one-shot scene triggers when the player enters a rectangle. Each panel is built from three
 * images: corners, an edge pattern whose height is the border thickness, and a fill tile.
 * paintPanelWithRects also writes the panel's inner box to an array, and callers use that box to
 * place text. checkTriggers sets the hint state and showTitle sets the banner state; paintHint and
 * paintTitle then consume that state on each call, counting their timers down. All state is static
 * and shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HintOverlay implements GameConstants {

	//===========================================================================
	//- Fields
	//===========================================================================

	public static int[] collectRect = new int[4];
	/**
	 * Texts read at index triggers[i][5] by kind 0 and kind 1 triggers.
	 */
	public static String[] messages = {};
	/**
	 * Each row holds a scene id, then the x, y, width and height of the area passed to
	 * GameCanvas.overlapsPlayer, then a message or dialog index, then a value checkTriggers does
	 * not read, and last the kind: 0 is a dialog line, 1 a timed hint, 2 a dialog by index.
	 */
	public static short[][] triggers = {
		{0, 19, 451, 73, 27, 19, -1, 2}, 
		{0, 63, 299, 104, 18, 20, -1, 2}, 
		{0, 422, 333, 12, 82, 21, -1, 2}, 
		{28, 217, 211, 79, 10, 219, -1, 2}
	};
	/**
	 * One flag per row of triggers, at the same index: -1 means still armed and 0 means already
	 * fired.
	 */
	public static byte[] triggerDone = {-1, -1, -1, -1};
	/**
	 * Holds left, top, right and bottom of the last panel interior painted with it.
	 */
	public static int[] hintRect = new int[4];
	public static boolean tutorialStarted;
	public static boolean hintVisible = false;
	/**
	 * Number of paintHint calls left to draw; a kind 1 trigger sets it to 60.
	 */
	public static byte hintTimer = 0;
	public static String hintText = null;
	/**
	 * Message index of the last kind 0 trigger, so the dialog is reset only when the message
	 * changes.
	 */
	public static int lastMessage = -1;
	public static boolean triggered = false;
	/**
	 * Current banner width while it grows toward titleWidth; titleSpeed is the growth per call and
	 * titleHold is the number of calls left with text shown.
	 */
	public static int titleOffset;
	public static int titleSpeed;
	public static int titleHold;
	public static boolean titleActive;
	public static String titleText;
	public static int titleX;
	public static int titleY;
	private static int titleWidth;
	private static int titleHeight;
	/**
	 * Shared buffer returned by getImageRect; each call overwrites it, so a result must be used
	 * before the next call.
	 */
	private static short[] imageRect = new short[4];
	public static Image hintImage;


	//===========================================================================
	//- Public Methods
	//===========================================================================

	public static final void resetTriggers()
	{
		byte j = 0;
		while (j < triggerDone.length) 
		{
			// Re-arms the trigger so it can fire once more.
			triggerDone[j]=-1;
			j++;
		}
	}

	public static final void paintHint(Graphics g)
	{
		// A negative timer clears the hint entirely, while zero only stops the drawing.
		if(hintTimer < 0)
		{
			hintTimer = 0;
			hintVisible = false;
			hintText = null;
		}
		if(!hintVisible || hintTimer <= 0){
			return;
		}
		g.setColor(0, 0, 0);
		// One tick per drawn call, so a timer of 60 gives 60 drawn frames.
		hintTimer--;
		// This call fills hintRect with the panel's inner box, which drawTypewriterText uses on the next
		// line, so the order matters.
		paintPanelWithRects(g, 20, 160, 200, 60, ImageLoader.getImage(5190), ImageLoader.getImage(5191), ImageLoader.getImage(5189), hintRect);
		GameCanvas.drawTypewriterText(g, hintText, hintRect[0], hintRect[1], 2, 190, 0, 0, 13561798);
	}

	public static final boolean checkTriggers()
	{
		triggered = false;
		// Several rows can fire in one call, and the last one decides hintVisible. A kind 1 row
		// followed by a kind 2 row therefore leaves the hint hidden.
		for(int i = 0; i < triggers.length; i++)
		{
			if(triggerDone[i] != -1 || triggers[i][0] != TileMap.sceneId) continue;
			if(GameCanvas.overlapsPlayer(triggers[i][1], triggers[i][2], triggers[i][3], triggers[i][4], true))
			{
				// Every firing trigger puts player 0 in state 1 and cancels any running hint
				// before acting on its kind.
				GameCanvas.players[0].setState((byte)1);
				hintTimer = 0;
				short kind = triggers[i][7];
				if(kind == 0)
				{
					if(lastMessage != triggers[i][5])
					{
						GameCanvas.resetDialog();
						lastMessage = triggers[i][5];
					}
					GameCanvas.dialogLine = messages[triggers[i][5]];
					System.out.println("sadfsafasfd===========465465465");
					GameCanvas.dialogActive = true;
					GameCanvas.setWorldState(6);
				}
				else if(kind == 1)
				{
					hintVisible = true;
					hintTimer = 60;
					hintText = messages[triggers[i][5]];
				}
				else if(kind == 2)
				{
					GameCanvas.resetDialog();
					GameCanvas.showDialog(triggers[i][5], 6);
				}
				if(triggerDone[i] == -1)
				{
					// Marking 0 means this trigger never fires again until resetTriggers. Only the
					// timed hint just set stays visible.
					triggerDone[i] = 0;
					hintVisible = kind == 1;
					// Only the first row sets tutorialStarted.
					if(i == 0)
					{
						tutorialStarted = true;
					}
				}
				if(triggerDone[i] >= 0)
				{
					triggered = true;
				}
			}
		}

		return triggered;
	}

	public static final void showTitle(int type, int duration, int contentType, int width, int height, int x, int y)
	{
		// Ignored while a title is active, so a second request made before clearTitle is dropped.
		if(!titleActive)
		{
			titleActive = true;
			titleSpeed = 16;
			titleOffset = 0;
			// Type 0 takes text row 33 at index type and also runs showStateHint; 2 uses
			// dialogTexts[type]; 3 takes row 33 at type + 10; 5 takes row 35 at index 39; any
			// other value keeps the current titleText.
			switch(contentType)
			{
				case 0: 
					titleText = getMessage(33, type);
					showStateHint(type);
					break;
				case 2:
					titleText = GameCanvas.dialogTexts[type];
					break;
				case 3:
					titleText = getMessage(33, type + 10);
					break;
				case 5:
					titleText = getMessage(35, 39);
					break;
				default:
					break;
			}
			titleHold = 0;
			titleHold = duration;
			// width and height size the finished panel, and x and y place the text.
			titleWidth = width;
			titleHeight = height;
			titleX = x;
			titleY = y;
			GameCanvas.resetDialog();
		}
	}

	public static final void showStateHint(int state)
	{
		// Maps each state to a MissionManager action id: 0 and 3 share one, 1 and 6 share one, and
		// states outside 0 to 6 run nothing.
		switch(state)
		{
			case 0:
			case 3:
				MissionManager.runMissionAction(10, false);
				break;
			case 1:
			case 6:
				MissionManager.runMissionAction(11, false);
				break;
			case 2:
				MissionManager.runMissionAction(12, false);
				break;
			case 4:
				MissionManager.runMissionAction(19, false);
				break;
			case 5:
				MissionManager.runMissionAction(21, false);
				break;
			}
	}

	public static final void clearTitle()
	{
		// Also clears tutorialStarted, which checkTriggers sets when the first trigger fires.
		tutorialStarted = false;
		titleActive = false;
		titleSpeed = 16;
		titleOffset = 0;
		titleHold = 0;
		titleText = null;
		GameCanvas.resetDialog();
	}

	public static final void paintTitle(Graphics g)
	{
		// Draws only when the transition has finished in state 0 and an active title has text.
		if(!Transition.finished || !titleActive || Transition.state != 0 || titleText == null)
		{
			return;
		}
		if(titleOffset != titleWidth)
		{
			// Java evaluates the left operand first, so this sets titleSpeed to 2 * titleSpeed +
			// 1, and 16 grows to 33, then 67, then 135.
			titleSpeed += ++titleSpeed;
		}
		else
		{
			// Once the banner is fully open, the speed falls by 20 per call and settles at 16, the
			// value the text check waits for. With titleWidth 200 the offsets are 33, 100, then
			// 235 clamped to 200. The speed then falls from 135 through 115 down to 15, is set to
			// 16 on the tenth call, and the text first appears on that call.
			if(titleSpeed > 16)
			{
				titleSpeed -= 20;
			}
			else
			{
				titleSpeed = 16;
			}
		}
		if(titleOffset != titleWidth)
		{
			titleOffset += titleSpeed;
		}
		if(titleOffset > titleWidth)
		{
			titleOffset = titleWidth;
		}
		g.setClip(0, 0, 240, 320);
		// (240 - titleOffset) >> 1 keeps the growing panel centred on the 240-pixel-wide screen.
		paintPanelWithRects(g, 240 - titleOffset >> 1, 110, titleOffset, titleHeight, ImageLoader.getImage(5190), ImageLoader.getImage(5191), ImageLoader.getImage(5189), hintRect);
		if(titleOffset == titleWidth && titleSpeed == 16)
		{
			GameCanvas.drawTypewriterText(g, titleText, titleX, titleY, 3, 190, 0, 0, 0);
			// Each drawn call uses up one unit of hold, and at zero or below the banner is
			// cleared.
			titleHold -= 1;
			if(titleHold <= 0)
			{
				titleActive = false;
				clearTitle();
			}
		}
	}

	public static final void paintSubtitle(Graphics g)
	{
		g.setClip(0, 0, 240, 320);
		// The red text is anchored by its top and horizontal centre (0x11) at x 120.
		if(GameCanvas.healing)
		{
			String text = getMessage(35, 12);
			paintPanelWithRects(g, 45, 150, 150, 40, ImageLoader.getImage(5190), ImageLoader.getImage(5191), ImageLoader.getImage(5189), hintRect);
			g.setColor(0xff0000);
			g.drawString(text, 240 >> 1, 160, 0x11);
		}
	}

	private static short[] getImageRect(Image img)
	{
		// The region covers the whole image from the origin, with its size narrowed to short.
		imageRect[0] = 0;
		imageRect[1] = 0;
		imageRect[2] = (short)img.getWidth();
		imageRect[3] = (short)img.getHeight();

		return imageRect;
	}

	public static final void paintBorder(Graphics g, int x, int y, int w, int h, Image img, short rectData[])
	{
		// Draws the same region at all four corners of the box.
		for(int i = 0; i < 4; i++)
		{
			paintCorner(g, x, y, w, h, img, rectData, i);
		}

	}

	public static final void paintCorner(Graphics g, int x, int y, int w, int h, Image img, short rectData[], int corner)
	{
		int frame = corner;
		int cx = x; 
		int cy = y;
		// Corners 1 and 3 shift right by w minus the region width, and corners 2 and 3 shift down
		// by h minus its height. With w 200 and an 8-wide region, corner 1 starts at x + 192. The
		// frame values passed are 0, 2, 1 and 3 for corners 0 to 3.
		switch(corner)
		{
		case 0:
			frame = 0;
			break;

		case 1:
			frame = 2;
			cx += w - rectData[2];
			break;

		case 2:
			frame = 1;
			cy += h - rectData[3];
			break;

		case 3:
			frame = 3;
			cx += w - rectData[2];
			cy += h - rectData[3];
			break;
		}
		GameLoader.drawRegion(g, img, rectData[0], rectData[1], rectData[2], rectData[3], frame, cx, cy, 20);

	}

	public static final void paintPanelWithRects(Graphics g, int xPos, int yPos, int width, int height, Image cornersImg, Image patternImg, Image fillImg, int[] output)
	{
		if(output != null)
		{
			// The interior is inset on every side by the pattern image's height, and slots 2 and 3
			// hold right and bottom coordinates, not sizes. A 200x60 panel at 20, 160 with a
			// 6-high pattern gives {26, 166, 214, 214}.
			output[0] = xPos + patternImg.getHeight();
			output[1] = yPos + patternImg.getHeight();
			output[2] = xPos + width - patternImg.getHeight();
			output[3] = yPos + height - patternImg.getHeight();
		}
		paintPanel(g, xPos, yPos, width, height, cornersImg, patternImg, fillImg);
	}

	public static final void paintPanel(Graphics g, int xPos, int yPos, int width, int height, Image cornersImg, Image patternImg, Image fillImg)
	{
		// Clips to the panel, draws the corners, tiles the fill inside the border, then draws edge
		// strips between the corners. The corner image's width and height decide where those
		// strips start and end.
		g.setClip(xPos, yPos, width, height);
		int cornerHeight = cornersImg.getHeight();
		int cornerWidth = cornersImg.getWidth();
		int pw = patternImg.getHeight();
		paintBorder(g, xPos, yPos, width, height, cornersImg);
		tileFill(g, xPos + pw, yPos + pw, (width - pw) - pw, (height - pw) - pw, fillImg);
		paintBorderRingSized(g, xPos, yPos, width, height, patternImg, cornerWidth, cornerHeight);
	}

	public static final void tileHorizontal(Graphics g, int x, int y, int width, int orientation, Image img, short rectData[])
	{
		int frame = 0;
		int cw;
		short frameH = rectData[3];
		short frameW = rectData[2];
		short fx = rectData[0];
		short fy = rectData[1];
		// The tile count rounds up so the whole strip is covered: a width of 50 with 16-wide
		// regions needs 4 tiles, and the clip cuts the last one.
		int tiles = width / frameW;
		if((cw = width % frameW) != 0)
		{
			tiles += 1;
		}
		frame = orientation;
		int cx = x; 
		int cy = y;
		// orientations 4 and above are rotated, so the strip runs vertically
		if(orientation >= 4)
		{
			g.setClip(x, y, rectData[3], width);
			for(int i = 0; i < tiles; i++)
			{
				GameLoader.drawRegion(g, img, fx, fy, frameW, frameH, frame, cx, y + frameW * i, 20);
			}

		}
		else
		{
			g.setClip(x, y, width, rectData[3]);
			for(int j = 0; j < tiles; j++)
			{
				GameLoader.drawRegion(g, img, fx, fy, frameW, frameH, frame, x + frameW * j, cy, 20);
			}

		}
		// Leaves the clip at the full 240x320 screen, so any clip the caller set is lost.
		g.setClip(0, 0, 240, 320);
	}

	public static final void tileGrid(Graphics g, int xPos, int yPos, int width, int height, Image fillImg, short rectData[])
	{
		short frameH = rectData[3];
		short frameW = rectData[2];
		// Columns and rows round up as in tileHorizontal; a region of zero width or height throws
		// ArithmeticException at this division.
		int cols = width / frameW;
		int rows = height / frameH;
		if(width % frameW != 0)
		{
			cols += 1;
		}
		if(height % frameH != 0)
		{
			rows += 1;
		}
		int frame = 0;
		g.setClip(xPos, yPos, width, height);
		for(int col = 0; col < cols; col++)
		{
			int x = xPos + col * frameW;
			for(int row = 0; row < rows; row++)
			{
				GameLoader.drawRegion(g, fillImg, rectData[0], rectData[1], frameW, frameH, frame, x, yPos + row * frameH, 20);
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	public static final void tileFill(Graphics g, int x, int y, int w, int h, Image img)
	{
		tileGrid(g, x, y, w, h, img, getImageRect(img));
	}

	public static final void paintBorder(Graphics g, int x, int y, int width, int height, Image img)
	{
		paintBorder(g, x, y, width, height, img, getImageRect(img));
	}

	public static final void paintBorderRing(Graphics g, int x, int y, int width, int height, Image img, short rectData[], int borderWidth, int borderHeight)
	{
		int stripX = x;
		int stripY = y;
		int orientation = 0; 
		int len = 0;
		// Top and bottom strips have length width minus twice borderWidth, and the side strips
		// have height minus twice borderHeight. The bottom strip starts one region height above
		// the bottom edge, and the right strip one region height left of the right edge.
		// Orientations 0 and 3 run horizontally, while 6 and 5 are tiled vertically by
		// tileHorizontal.
		for(int side = 0; side < 4; side++)
		{
			switch(side)
			{
			case 0:
				len = (width - borderWidth) - borderWidth;
				stripY = y;
				orientation = 0;
				stripX = x + borderWidth;
				break;

			case 1:
				len = (width - borderWidth) - borderWidth;
				stripY = y + height - rectData[3];
				orientation = 3;
				stripX = x + borderWidth;
				break;

			case 2:
				len = (height - borderHeight) - borderHeight;
				stripY = y + borderHeight;
				orientation = 6;
				stripX = x;
				break;

			case 3:
				len = (height - borderHeight) - borderHeight;
				stripY = y + borderHeight;
				orientation = 5;
				stripX = x + width - rectData[3];
				break;

			}
			tileHorizontal(g, stripX, stripY, len, orientation, img, rectData);
		}

	}

	public static final void paintBorderRingSized(Graphics g, int x, int y, int width, int height, Image img, int borderWidth, int borderHeight)
	{
		paintBorderRing(g, x, y, width, height, img, getImageRect(img), borderWidth, borderHeight);
	}

	public static final void loadHintImage()
	{
		System.currentTimeMillis();
		// Image.createImage(width, height) returns a blank mutable image, here 112x26.
		hintImage = Image.createImage(112, 26);
		hintImage.getGraphics();
	}

	public static final String getMessage(int row, int index)
	{
		// Row first, then index into GameCanvas.textTable.
		return GameCanvas.textTable[row][index];
	}

	public static final String[] getMessageRow(int row)
	{
		return GameCanvas.textTable[row];
	}

	/**
	 * Index 0 reads dialogTexts[201].
	 */
	public static final String getFallbackText(int index)
	{
		return GameCanvas.dialogTexts[index + 201];
	}

}
