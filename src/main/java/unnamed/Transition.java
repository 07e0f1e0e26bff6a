/*
 * Draws black screen transitions over a 240x320 area using two separate mechanisms, all held in
 * static state shared with GameCanvas, GameLoader and IntroScene. startTransition, update and
 * paintTiles run a 0–10 progress counter that grows or shrinks a grid of tiles. paintWipe is a
 * per-frame state machine: the even states 2, 4, 6, 8 and 10 cover the screen, call runPending
 * once it is fully black, then switch to their odd partner, which uncovers it and returns to state
 * 0. Codes 66, 88, 99, 100 and 300 queue a pending action and pick a random covering effect, so
 * the action runs while the screen is hidden.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Screen transition effects.
 */
public final class Transition {

	/**
	 * The transition mode.
	 */
	public static int mode;

	/**
	 * The transition progress.
	 */
	public static int progress;

	/**
	 * The transition animating flag.
	 */
	public static boolean animating;

	/**
	 * The transition finished flag.
	 */
	public static boolean finished;

	/*************************
	 * NEW TRANSITION EFFECT
	 *************************/
	public static int state = 0;
	/**
	 * Base step for wipe states 1–4; each strip adds its own staggered amount to it.
	 */
	public static int offset = 0;
	/**
	 * The covering states that chooseEffect picks from; each one hands over to the odd state just
	 * below it.
	 */
	public static byte effectChoices[] = {2, 4, 6, 8, 10};

	/**
	 * Square edge in pixels for states 5 and 6, and arc sweep in degrees for states 7 and 8.
	 */
	public static int size;
	
	/**
	 * The pending actions, run once the screen is fully covered.
	 */
	public static boolean
			pendingReturn, pendingResume, pendingMenu, pendingNewGame, pendingIntroPage;

	/**
	 * Opacity, from 0 to 255, of the black overlay used by states 9 and 10.
	 */
	public static int alpha;

	static {
		new Random();
	}

	/**
	 * Reset the Transition.
	 */
	public static final void reset() {
		// A mode of -1 makes paintTiles return without drawing.
		mode = -1;// -1 means no transition
		progress = 0;
		animating = true;
		finished = false;
	}


	/**
	 * Start a transition.
	 */
	public static final void startTransition(int newMode) {
		mode = newMode;
		// Odd modes count progress up from 0 and even modes count it down from 10.
		progress = 10;
		if (mode % 2 == 1)
			progress = 0;
		// When mode is even number, graphic engine will show reverse type.
		animating = true;
		finished = false;
	}

	/**
	 * Update the transition.
	 */
	public static final void update() {
		if (animating) {
			if (mode % 2 == 1) {
				progress++;
				// An odd mode started at 0 finishes on its tenth update.
				if (progress >= 10) {
					finished = true;
					animating = false;
					progress = 10;
				}
			} else {
				progress--;
				// An even mode goes 10, 9 … 0, -1, so it finishes on the eleventh update and is
				// clamped back to 0.
				if (progress < 0) {
					finished = true;
					animating = false;
					progress = 0;
				}
			}
		}
	}

	/**
	 * Paint the transition tile-based.
	 */
	public static final void paintTiles(Graphics g) {
		if (mode == -1)
			return;

		g.setClip(0, 0, 240, 320);
		g.setColor(0x000000);

		// 16.16 fixed-point scale of the tiles
		int size = Math.min((progress * 0x10000) / 10,0x10000);
		// Tiles further right and down grow faster: at progress 5, size is 0x8000, and the tile at
		// x=4, y=4 gets s = 0x8000 + 0x8000*32/64 = 0xC000, which is three quarters of full size.
		if (!finished) {
			for (int y = 0; y < 15; y++) {
				for (int x = 0; x < 20; x++) {
					// Edges are found by integer division, so the 20x15 tiles are 12 pixels wide
					// and 21 or 22 pixels tall and fill the area with no gaps.
					int xx = 0 + (x * 240) / 20;
					int yy = 0 + (y * 320) / 15;
					int ww = 0 + ((x + 1) * 240) / 20 - xx;
					int hh = 0 + ((y + 1) * 320) / 15 - yy;
					int s = Math.min(size + (size * 2 * (y * x)) / 64,0x10000);
					g.fillRect(xx + 0, yy + 0, (ww * s) / 0x10000,
							(hh * s) / 0x10000);
				}
			}
		} else {
			// Once finished, only odd modes keep the screen black; even modes draw nothing.
			if (mode % 2 == 1)
				g.fillRect(0, 0, 240, 320);
		}
	}

    /**
     * ************************
     * NEW TRANSITION EFFECT
     * ************************
     */

    /**
     * Builds a full-screen buffer of black pixels at the current alpha.
     */
    public static final int[] createAlphaBuffer() {
        // 76800 = 240*320 pixels, each black with alpha in the top byte.
        int pixels[] = new int[76800];
        for (int i = 0; i < 76800; i++) {
            pixels[i] = (alpha << 24);
        }
        return pixels;
    }

    /**
     * Paints the current wipe effect. The special states queue a pending
     * action and pick a random effect.
     */
    public static final void paintWipe(Graphics g) {
        // Local copy: cases 1–4 change o once per strip and never write it back to offset.
        int o = offset;
        int pos;
        boolean smallStep;

        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        switch (state) {
            // The special codes draw nothing this frame; they set a flag and replace state with a
            // random covering effect.
            case 66:
                pendingResume = true;
                chooseEffect();
                break;
            case 88:
                pendingReturn = true;
                chooseEffect();
                break;
            case 99:
                pendingMenu = true;
                chooseEffect();
                break;
            case 100:
                pendingNewGame = true;
                chooseEffect();
                break;
            case 200:
                GameCanvas.enterState(5);
                break;
            case 300:
                pendingIntroPage = true;
                chooseEffect();
                break;
            // Fourteen horizontal bars 24 pixels apart, drawn from y=312 upward, each shifted down
            // and thinned by o. o rises by 1, 2, 1, 2 …, for 21 over all the bars, so the state
            // ends once offset is at least 29.
            case 1:
                smallStep = true;
                pos = 312;
                for (int i = 0; i < 14; i++) {
                    g.fillRect(0, pos + o - 20, 240, 38 - o);
                    if (smallStep) {
                        o++;
                        smallStep = false;
                    } else {
                        o += 2;
                        smallStep = true;
                    }
                    if (o < 0) {
                        o = 0;
                    }
                    pos -= 24;
                }
                if (o >= 50) {
                    state = 0;
                }
                break;
            // Bars from the top down, each o pixels tall; o falls by 21 across the bars, so the
            // screen counts as covered once offset reaches 45.
            case 2:
                smallStep = true;
                pos = 0;
                for (int i = 0; i < 14; i++) {
                    g.fillRect(0, pos, 240, o);
                    if (smallStep) {
                        o--;
                        smallStep = false;
                    } else {
                        o -= 2;
                        smallStep = true;
                    }
                    if (o < 0) {
                        o = 0;
                    }
                    pos += 24;
                }
                if (o >= 24) {
                    runPending();
                    state = 1;
                    offset = 0;
                    GameLoader.state = 0;
                }
                break;
            // Vertical version of case 1: eleven strips 22 pixels apart from x=220 leftward. o
            // grows by 16 across them, so the state ends at offset 34.
            case 3:
                smallStep = true;
                pos = 220;
                for (int i = 0; i < 11; i++) {
                    g.fillRect(pos + o - 10, 0, 30 - o, 320);
                    if (smallStep) {
                        o++;
                        smallStep = false;
                    } else {
                        o += 2;
                        smallStep = true;
                    }
                    if (o < 0) {
                        o = 0;
                    }
                    pos -= 22;
                }
                if (o >= 50) {
                    state = 0;
                }
                break;
            // Eleven strips of width o; o falls by 16 across them, so the covering step ends at
            // offset 38.
            case 4:
                smallStep = true;
                pos = 0;
                for (int i = 0; i < 11; i++) {
                    g.fillRect(pos, 0, o, 320);
                    if (smallStep) {
                        o--;
                        smallStep = false;
                    } else {
                        o -= 2;
                        smallStep = true;
                    }
                    if (o < 0) {
                        o = 0;
                    }
                    pos += 22;
                }
                if (o >= 22) {
                    runPending();
                    state = 3;
                    offset = 0;
                    GameLoader.state = 0;
                }
                break;
            // Squares are centred every 16 pixels; at size 20 they overlap into solid black, and
            // each frame shrinks them by 2.
            case 5:
                size -= 2;
                if (size <= 0) {
                    size = 0;
                    state = 0;
                }
                for (int i = 0; i <= 15; i++) {
                    for (int j = 0; j <= 20; j++) {
                        g.fillRect(8 - (size >> 1) + 16 * i, 8 - (size >> 1) + 16 * j, size, size);
                    }
                }
                break;
            // After 22 is clamped to 20, this frame still draws a full cover, so the pending
            // action runs behind solid black.
            case 6:
                size += 2;
                if (size > 20) {
                    size = 20;
                    runPending();
                    state = 5;
                    GameLoader.state = 0;
                }
                for (int i = 0; i <= 15; i++) {
                    for (int j = 0; j <= 20; j++) {
                        g.fillRect(8 - (size >> 1) + 16 * i, 8 - (size >> 1) + 16 * j, size, size);
                    }
                }
                break;
            // A circle of radius 240 centred at (120,160) reaches past every corner, which lie 200
            // pixels away. Its sweep shrinks by 18 degrees per frame.
            case 7:
                size -= 18;
                g.fillArc(-120, -80, 480, 480, 0, size);
                if (size <= 0) {
                    size = 0;
                    state = 0;
                }
                break;
            // A negative angle sweeps the other way. The frame that reaches 360 already paints a
            // full disc, and the pending action runs on the next one.
            case 8:
                size += 18;
                g.fillArc(-120, -80, 480, 480, 0, -size);
                if (size > 360) {
                    size = 360;
                    runPending();
                    state = 7;
                    GameLoader.state = 0;
                }
                break;
            // From 255 the overlay fades in steps of 25, reaching 0 after eleven frames.
            case 9:
                alpha -= 25;
                if (alpha <= 0) {
                    alpha = 0;
                    state = 0;
                }
                g.drawRGB(createAlphaBuffer(), 0, 240, 0, 0, 240, 320, true);
                break;
            // 0, 25 … 250, then 275 is clamped to 255, which triggers the pending action.
            case 10:
                alpha += 25;
                if (alpha > 255) {
                    alpha = 255;
                    runPending();
                    state = 9;
                    GameLoader.state = 0;
                }
                if (alpha == 255) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, 240, 320);
                }
                g.drawRGB(createAlphaBuffer(), 0, 240, 0, 0, 240, 320, true);
                break;
        }
    }

    public static final void chooseEffect() {
        // Indexes effectChoices using the bounds 0 and length-1.
        state = effectChoices[GameLoader.randomInt(0, effectChoices.length - 1)];
    }

    /**
     * Only the first flag set, in this order, runs per call. Each branch clears its own flag,
     * returnToField and resumeGame included.
     */
    public static final void runPending() {
        if (pendingReturn) {
            returnToField();
        } else if (pendingResume) {
            resumeGame();
        } else if (pendingMenu) {
            GameCanvas.setWorldState(4);
            pendingMenu = false;
        } else if (pendingNewGame) {
            GameLoader.switchScene(3);
            GameCanvas.enterState(10);
            pendingNewGame = false;
        } else if (pendingIntroPage) {
            IntroScene.sceneState++;
            IntroScene.resetFade();
            pendingIntroPage = false;
        } else {
            // With no flag set, the title menu moves to nextMenuState.
            GameCanvas.mainMenuState = GameCanvas.nextMenuState;
        }
    }

    /**
     * Return to the field.
     */
    public static final void returnToField() {
        // Puts the game back on the field: tiles reset, world and canvas states set, counter
        // zeroed and track 4 played.
        GameCanvas.fastForward = false;

        GameLoader.resetTiles();

        GameCanvas.worldState = 0;
        GameCanvas.state = 4;
        GameCanvas.counter = 0;

        MusicManager.playTrack(4);
        offset = 0;

        pendingReturn = false;
    }

    /**
     * Resume the game.
     */
    public static final void resumeGame() {
        GameCanvas.reviveFallenHeroes();

        /* Resume the game */
        GameLoader.resetTiles();

        // Reactivates the monster at targetIndex and sets its state to 2, so targetIndex must
        // index fieldMonsters.
        GameCanvas.fieldMonsters[GameCanvas.targetIndex].setActive(true);
        GameCanvas.fieldMonsters[GameCanvas.targetIndex].setState((byte) 2);

        /* Change Current Mode */
        GameCanvas.worldState = 0;
        GameCanvas.state = 4;

        /* Playing Music */
        MusicManager.playTrack(4);
        offset = 0;

        // Clearing the flag stops the next runPending call from resuming a second time.
        pendingResume = false;
    }
}
