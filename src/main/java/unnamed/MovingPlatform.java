/*
 * Moves a platform sprite along a looping row of x/y waypoints in CraftScreen.paths, one axis at a
 * time, and serves its animation frames from the Trap tables. setupPlatform must run first: it
 * reads type, position, path row and an optional stop index, and may leave the platform halted.
 * update advances the frame every tick and calls stepMove only while movePhase is 0; stopPlatform
 * and startPlatform switch that phase and moveSpeed together. checkLanding tests the hero against
 * GameCanvas.hazards[0] and drops Hero.onPlatform on a miss.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A sprite that walks between points in CraftScreen.paths[pathIndex]. It waits 35 ticks at each
 * point, except type 4, which never waits.
 */
public final class MovingPlatform extends AnimatedSprite implements GameConstants {
    /**
     * Row of CraftScreen.paths to follow; -1 makes stepMove return at once.
     */
    private int pathIndex;
    /**
     * Index of the x of the waypoint last reached; it only grows by 2 or resets to 0, so it stays
     * even.
     */
    private int segmentIndex;
    /**
     * Ticks left to wait at a reached waypoint; isIdle reports it as 0.
     */
    private int pauseTimer;
    public int moveSpeed;
    public boolean touching;

    /**
     * Turning touching on also sets Hero.onPlatform; turning it off leaves Hero.onPlatform as it is.
     */
    public final void setTouching(boolean flag) {
        this.touching = flag;
        if (this.touching) {
            Hero.onPlatform = true;
        }

    }

    /**
     * Stays inactive until setupPlatform is called.
     */
    public MovingPlatform() {
        this.setActive(false);
    }

    /**
     * Layout: data[1] type, data[2] x, data[3] y, data[4] path row, optional data[5] stop index;
     * data[0] is not read. Type 5 keeps whatever speed it already had.
     */
    public final void setupPlatform(short[] data) {
        this.movePhase = 0;
        this.setActive(true);
        this.segmentIndex = 0;
        this.direction = 0;
        this.type = data[1];
        this.x = data[2];
        this.y = data[3];
        this.moveSpeed = 2;
        if (this.type == 5) {
            this.width = 32;
            this.height = 32;
        } else if (this.type == 3) {
            this.width = 45;
            this.height = 44;
            this.speed = 10;
        } else {
            this.width = 15;
            this.height = 20;
            this.speed = 10;
        }

        this.pathIndex = data[4];
        // With a sixth entry the platform starts with movePhase 1 and moveSpeed 0, and moves only
        // after startPlatform.
        if (data.length > 5) {
            this.stopIndex = data[5];
            this.stopPlatform();
        }

        this.direction = 0;
        GameLoader.loadBigImage(this.type);
    }

    public final void update() {
        // frame runs from 0 to getFrameCount() inclusive: with a 4-entry row it goes 0,1,2,3,0.
        if (this.frame < this.getFrameCount()) {
            ++this.frame;
        } else {
            this.frame = 0;
        }

        // A halted platform still animates but does not move.
        if (this.movePhase == 0) {
            this.stepMove();
        }

    }

    public final void stepMove() {
        if (this.pathIndex == -1) {
            return;
        }

        // path entries are x/y pairs; after the last pair the platform heads back to the first
        short nx, ny;
        // Example row {10,50, 10,90, 60,90} (length 6): segmentIndex 0 targets (10,90), 2 targets
        // (60,90), 4 targets (10,50).
        if (this.segmentIndex >= CraftScreen.paths[this.pathIndex].length - 2) {
            nx = CraftScreen.paths[this.pathIndex][0];
            ny = CraftScreen.paths[this.pathIndex][1];
        } else {
            nx = CraftScreen.paths[this.pathIndex][this.segmentIndex + 2];
            ny = CraftScreen.paths[this.pathIndex][this.segmentIndex + 3];
        }

        // After arriving back at the first pair segmentIndex equals the row length; this branch
        // resets it to 0 on the next tick without changing direction.
        if (this.segmentIndex < CraftScreen.paths[this.pathIndex].length) {
            // Direction 2 moves toward smaller x and 3 toward larger x, judged from the waypoint,
            // not from the sprite's own x.
            if (CraftScreen.paths[this.pathIndex][this.segmentIndex] > nx) {
                this.direction = 2;
            } else if (CraftScreen.paths[this.pathIndex][this.segmentIndex] < nx) {
                this.direction = 3;
            }

            // The vertical direction overrides only once the sprite's x already equals the target
            // x.
            if (this.x == nx) {
                if (CraftScreen.paths[this.pathIndex][this.segmentIndex + 1] > ny) {
                    this.direction = 0;
                } else if (CraftScreen.paths[this.pathIndex][this.segmentIndex + 1] < ny) {
                    this.direction = 1;
                }
            }
        } else {
            this.segmentIndex = 0;
        }

        // Movement uses moveSpeed as pixels per tick, not speed. Arrival sets moveSpeed to 0, and
        // the end of the pause restores it to 2.
        if (this.pauseTimer > 0) {
            --this.pauseTimer;
            if (this.pauseTimer <= 0) {
                this.moveSpeed = 2;
                // Returning here delays movement by one more tick after the pause.
                return;
            }
        } else {
            switch (this.direction) {
                case 0:
                    // Example: y=95, ny=90, moveSpeed 2 gives 93, 91, then 89, which snaps to 90;
                    // the index advances and a non-type-4 platform starts its pause.
                    if (this.y > ny) {
                        this.y += this.deltaY(this.moveSpeed);
                        if (this.y <= ny) {
                            this.y = ny;
                            this.segmentIndex += 2;
                            this.pauseTimer = this.type != 4 ? 35 : 0;
                            this.moveSpeed = this.type != 4 ? 0 : this.moveSpeed;
                        }
                    }
                    break;
                case 1:
                    if (this.y < ny) {
                        this.y += this.deltaY(this.moveSpeed);
                        if (this.y >= ny) {
                            this.y = ny;
                            this.segmentIndex += 2;
                            this.pauseTimer = this.type != 4 ? 35 : 0;
                            this.moveSpeed = this.type != 4 ? 0 : this.moveSpeed;
                        }
                    }
                    break;
                case 2:
                    if (this.x > nx) {
                        this.x += this.deltaX(this.moveSpeed);
                        if (this.x <= nx) {
                            this.x = nx;
                            this.segmentIndex += 2;
                            this.pauseTimer = this.type != 4 ? 35 : 0;
                            this.moveSpeed = this.type != 4 ? 0 : this.moveSpeed;
                        }
                    }
                    break;
                case 3:
                    if (this.x < nx) {
                        this.x += this.deltaX(this.moveSpeed);
                        if (this.x >= nx) {
                            this.x = nx;
                            this.segmentIndex += 2;
                            this.pauseTimer = this.type != 4 ? 35 : 0;
                            this.moveSpeed = this.type != 4 ? 0 : this.moveSpeed;
                        }
                    }
            }
        }

    }

    /**
     * Also true while halted by stopPlatform, since that leaves pauseTimer alone.
     */
    public final boolean isIdle() {
        return this.pauseTimer == 0;
    }

    /**
     * Signed step on x for the current direction: 2 is negative, 3 positive, 0 and 1 give nothing.
     */
    public final int deltaX(int dist) {
        switch (this.direction) {
            case 2:
                return -dist;
            case 3:
                return dist;
            default:
                return 0;
        }
    }

    /**
     * Signed step on y: 0 is negative, 1 positive, 2 and 3 give nothing.
     */
    public final int deltaY(int dist) {
        switch (this.direction) {
            case 0:
                return -dist;
            case 1:
                return dist;
            default:
                return 0;
        }
    }

    /**
     * movePhase 1 makes update skip stepMove and also selects the animation row through mapStatus.
     */
    public final void stopPlatform() {
        this.moveSpeed = 0;
        this.movePhase = 1;
        System.out.println("  stopPlatform ");
    }

    public final void startPlatform() {
        this.moveSpeed = 2;
        this.movePhase = 0;
        System.out.println("  startPlatform ");
    }

    /**
     * The hero's middle half-width, shifted by dx, must fit inside GameCanvas.hazards[0]'s width.
     * The hero's span, shifted by dy, must lie within that sprite's height and end at least margin
     * pixels (16 for type 8, otherwise 2) above its base. On a miss, Hero.onPlatform is cleared and
     * initFollowers runs.
     */
    public final boolean checkLanding(int dx, int dy) {
        byte margin = 2;
        if (this.type == 8) {
            margin = 16;
        }

        if (GameCanvas.players[0].x - (GameCanvas.players[0].width >> 2) + dx >= GameCanvas.hazards[0].x - (GameCanvas.hazards[0].width >> 1) && GameCanvas.players[0].x + (GameCanvas.players[0].width >> 2) + dx <= GameCanvas.hazards[0].x + (GameCanvas.hazards[0].width >> 1)
                && GameCanvas.players[0].y - GameCanvas.players[0].height + dy >= GameCanvas.hazards[0].y - GameCanvas.hazards[0].height && GameCanvas.players[0].y + dy <= GameCanvas.hazards[0].y - margin) {
            return true;
        }

        // initFollowers runs only on the miss that clears the flag, not on each later miss.
        if (Hero.onPlatform) {
            Hero.onPlatform = false;
            Hero.initFollowers();
        }

        return false;
    }

    /**
     * x is the horizontal centre and y the bottom edge: x=100, y=200, 15x20 gives {93,180,15,20}.
     * The same boundsBuf array is returned and overwritten on each call.
     */
    public final int[] getBounds(boolean afterStep) {
        int centerX = afterStep ? this.x + this.offsetX : this.x;
        int bottomY = afterStep ? this.y + this.offsetY : this.y;
        this.boundsBuf[0] = centerX - (this.width >> 1);
        this.boundsBuf[1] = bottomY - this.height;
        this.boundsBuf[2] = this.width;
        this.boundsBuf[3] = this.height;
        return this.boundsBuf;
    }

    /**
     * The animation row equals the movement phase.
     */
    public final int mapStatus(int movePhase) {
        return movePhase;
    }

    public final int getFrameCount() {
        // Last valid frame index in the row for this type and phase.
        return Trap.frameIndices[this.type][this.mapStatus(this.movePhase)].length - 1;
    }

    public final short getFrameValue(int row) {
        return Trap.frameIndices[this.type][row][this.frame];
    }

    public final short[] getFrameEntries(int frameIndex) {
        return Trap.frameOffsets[this.type][frameIndex];
    }

    /**
     * image is ignored. region selects a 1-based entry of 4 shorts regardless of sign, so -3
     * copies shorts 8 to 11 into a new array.
     */
    public final short[] getFrameSlots(int region, int image) {
        int index = Math.abs(region) - 1;
        short[] rect = new short[4];

        for (int i = 0; i < rect.length; ++i) {
            rect[i] = Trap.frameRects[this.type][(index << 2) + i];
        }

        return rect;
    }

    public final Image getFrameImage(int index) {
        // Frame images are numbered from the fixed base 6170 in ImageLoader.
        return ImageLoader.getImage(index + 6170);
    }
}
