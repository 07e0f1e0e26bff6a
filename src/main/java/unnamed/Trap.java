package unnamed;

import javax.microedition.lcdui.Image;

public final class Trap extends AnimatedSprite {

	//===========================================================================
	//- Fields
	//===========================================================================

	public static byte frameRects[][] = {
			new byte[0], new byte[0], new byte[0], new byte[] {
					0, 0, 24, 23, 24, 0, 24, 23
			}, new byte[0], new byte[0], new byte[] {
					0, 0, 64, 64, 0, 0, 64, 51, 0, 0, 
					64, 38, 0, 0, 64, 25, 0, 64, 64, 11, 
					64, 0, 14, 81, 64, 0, 14, 71, 64, 0, 
					14, 58, 64, 0, 14, 46, 64, 0, 14, 41
			}, new byte[0], new byte[] {
					0, 0, 11, 16, 11, 0, 11, 16, 22, 
					3, 10, 13, 0, 16, 20, 21
			}	
	};
	/**
	 * For each type and frame, groups of four hold image slot, 1-based region in frameRects, x
	 * offset and y offset.
	 */
	public static short frameOffsets[][][] = {
			new short[0][], new short[0][], new short[0][], new short[][] {
					new short[] {
							3, 1, -12, -23
					}, new short[] {
							3, 2, -12, -23
					}, new short[] {
							3, 3, -15, -29
					}, new short[] {
							3, 4, -15, -29
					}
			}, new short[0][], new short[0][], new short[][] {
					new short[] {
							6, 1, -32, -64
					}, new short[] {
							6, 2, -32, -51
					}, new short[] {
							6, 3, -32, -38
					}, new short[] {
							6, 4, -32, -25
					}, new short[] {
							6, 5, -32, -11
					}, new short[] {
							6, 6, -7, -81
					}, new short[] {
							6, 7, -7, -71
					}, new short[] {
							6, 8, -7, -58
					}, new short[] {
							6, 9, -7, -46
					}, new short[] {
							6, 10, -7, -41
					}
			}, new short[0][], new short[][] {
					new short[] {
							8, 4, -10, -21, 8, 1, -5, -30
					}, new short[] {
							8, 4, -10, -21, 8, 2, -7, -30
					}, new short[] {
							8, 4, -10, -21, 8, 3, -5, -27
					}, new short[] {
							8, 4, -10, -21
					}
			}	
	};

	/**
	 * For each type and move phase, this is the frame sequence into frameOffsets.
	 */
	public static byte frameIndices[][][] = {
			new byte[0][], new byte[0][], new byte[0][], new byte[][] {
					new byte[] {
							0
					}, new byte[] {
							0, 0, 0, 1, 1
					}
			}, new byte[0][], new byte[0][], new byte[][] {
					new byte[] {
							0
					}, new byte[] {
							1, 2, 3
					}, new byte[] {
							4
					}, new byte[] {
							5
					}, new byte[] {
							6, 7, 8
					}, new byte[] {
							9
					}
			}, new byte[0][], new byte[][] {
					new byte[] {
							3
					}, new byte[] {
							0, 0, 1, 1, 1, 2, 2
					}
			}	
	};
	static
	{
		// Type 0: one 29x15 frame of image 6170, never armed. Missile.move animates every slot of
		// the rock pool, and the unused slots keep type 0.
		frameRects[0] = new byte[] {0, 0, 29, 15};
		frameOffsets[0] = new short[][] {new short[] {0, 1, -14, -15}};
		frameIndices[0] = new byte[][] {new byte[] {0}, new byte[] {0}};
		// Type 4 is the falling rock (Missile): one 22x20 frame of image 6174; phase 2 plays three
		// steps so Missile.move can reset it.
		frameRects[4] = new byte[] {0, 0, 22, 20};
		frameOffsets[4] = new short[][] {new short[] {4, 1, -11, -20}};
		frameIndices[4] = new byte[][] {new byte[] {0}, new byte[] {0}, new byte[] {0, 0, 0}};
		// Type 5 is the platform the hero rides (MovingPlatform in hazards[0]): one 32x32 frame of
		// image 6175 for move phases 0 and 1 in every direction.
		frameRects[5] = new byte[] {0, 0, 32, 32};
		frameOffsets[5] = new short[][] {new short[] {5, 1, -16, -32}};
		frameIndices[5] = new byte[][] {new byte[] {0}, new byte[] {0}, new byte[] {0}, new byte[] {0}};
	}
	public boolean passable = true;
	/**
	 * Shared by all instances; counts active sprites whose passable is false.
	 */
	private static int lockCount = 0;


	//===========================================================================
	//- Public Methods
	//===========================================================================

	/** Constructor */
	public Trap()
	{
		// The super call leaves lockCount untouched.
		super.setActive(false);
		passable = true;
	}

	/**
	 * infoSet holds [1] type, [2] x, [3] y, and [4] -2 to start in phase 1, then the optional [5]
	 * stopIndex and [6] -1 to count the sprite in lockCount.
	 */
	public final void loadFromData(short infoSet[])
	{
		super.setActive(true);
		if(infoSet[4] == -2)
		{
			movePhase = 1;
		}
		else
		{
			movePhase = 0;
		}
		type = infoSet[1];
		x = infoSet[2];
		y = infoSet[3];
		if(infoSet.length > 5)
		{
			stopIndex = infoSet[5];
		}
		passable = true;
		if(infoSet.length > 6 && infoSet[6] == -1)
		{
			// This must come before updateLock, which does nothing while passable is true.
			passable = false;
			updateLock(true);
		}
		speed = 10;
		switch(type)
		{
		case 0:
			// bodyHeight is the height that hitsBody uses.
			bodyHeight = 48;
			width = 29;
			height = 15;
			break;

		case 1:
			bodyHeight = 40;
			width = 63;
			height = 16;
			break;

		case 2:
			bodyHeight = 50;
			width = 40;
			height = 48;
			break;

		case 3:
			bodyHeight = 24;
			width = 20;
			height = 20;
			break;

		default:
			height = 50;
			width = 50;
			bodyHeight = 50;
			break;
		}
		GameLoader.loadBigImage(type);
	}

	public final void updateLock(boolean enabled)
	{
		if(!passable)
		{
			if(enabled)
			{
				lockCount++;
			}
			else
			{
				lockCount--;
			}
		}
	}

	public static final int getLockCount()
	{
		return lockCount;
	}

	public final boolean isArmed()
	{
		if(type == 1)
		{
			if(frameIndices[type][movePhase][frame] > 1)
			{
				return true;
			}
		} 
		else if(frameIndices[type][movePhase][frame] != 0)
		{
			return true;
		}
		return false;
	}

	public static final void resetLockCount()
	{
		lockCount = 0;
	}

	public final void setActive(boolean active)
	{
		updateLock(active);
		super.setActive(active);
	}

	public final int getFrameWidth()
	{
		int w = 0;
		try
		{

			for(int i = 0; i < frameOffsets[type][getFrameValue(mapStatus(movePhase) + getDirection())].length / 4; i++)
			{
				// Sums the width field of each part's region. Type 8 regions 4 and 1 give 20 + 11
				// = 31. An exception leaves a partial sum.
				w += frameRects[type][(Math.abs(frameOffsets[type][getFrameValue(mapStatus(movePhase) + getDirection())][(i * 4) + 1]) - 1) * 4 + 2];
			}

		}
		catch(Exception ex)
		{
			System.out.println(" getFrameWidth er:" + ex);
		}
		return w;
	}

	public final int getLastFrameIndex()
	{
		return frameIndices[type][mapStatus(movePhase)].length - 1;
	}

	/**
	 * Phase 1 plays once and then falls back to phase 0; type 3 phase 1 runs frames 0 to 4.
	 */
	public final void advanceFrame()
	{
		if(frame < getLastFrameIndex())
		{
			frame++;
		} 
		else
		{
			if(movePhase == 1)
			{
				movePhase = 0;
			}
			frame = 0;
		}
		switch(type)
		{
		case 1:
			width = getFrameWidth();
			break;

		default:
			break;
		}
	}


	//===========================================================================
	//- Public Methods (Override)
	//===========================================================================

	public final short getFrameValue(int row){
		return frameIndices[type][row][frame];
	}

	public final short[] getFrameEntries(int frameIndex){
		return frameOffsets[type][frameIndex];
	}

	public final short[] getFrameSlots(int region, int image)
	{
		// Region numbers are 1-based and their sign is ignored; a new array is returned on each
		// call.
		region = Math.abs(region) - 1;
		short out[] = new short[4];
		for(int i = 0; i < out.length; i++)
		{
			out[i] = frameRects[type][i + (region << 2)];
		}

		return out;
	}

	public final Image getFrameImage(int slot){
		return ImageLoader.getImage(slot + 6170);
	}

	public final int mapStatus(int phase){
		return phase;
	}
	
}
