package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A character of the scene: an NPC (GameCanvas.npcs, record type 0), a field monster
 * (GameCanvas.fieldMonsters, record type 1) or a scene item (GameCanvas.sceneItems, record type
 * 14). It uses the Actor tables like the hero. movePhase follows Hero's: 1 stands, 3 walks, and 2
 * marks a beaten field monster, which stands and can no longer be touched.
 */
public final class Npc extends Actor {
    /**
     * Ticks an NPC rests at each point of its path before walking on.
     */
    public static final int PATH_REST = 20;

    /**
     * What the confirm key does next to this NPC (GameCanvas.interact): -1 talks, 1, 2 and 15
     * open shops, 5 heals, 6 digs, 7 picks, 9 opens the world map, 17 the forge, 18 a fight.
     */
    public int function = -1;

    /**
     * NPC id: the key of its dialog (getDialogId) and of its hint.
     */
    public int id = -1;

    /**
     * Field monsters: the number of enemies in the fight they start. stopIndex holds the enemy
     * group.
     */
    public int enemyCount = 1;

    /**
     * Row of CraftScreen.paths (x, y pairs) the NPC walks along, or -1 to stand.
     */
    public int pathIndex = -1;

    /**
     * Point of the path the NPC walks to.
     */
    public int pathPoint;

    /**
     * Direction the NPC takes again when a talk ends.
     */
    public int defaultFacing;

    /**
     * Set while the hero stands next to (or against) this NPC; a highlighted NPC stops walking.
     */
    public boolean highlighted;

    /**
     * A solid NPC blocks the hero and is selected by walking into it; the others are selected
     * by standing near them.
     */
    public boolean solid = true;

    private boolean monster;

    public Npc() {
        setActive(false);
    }

    /**
     * NPC record: [1] type, [2] x, [3] y, [4] direction, [5] function, [6] id, then optional [7]
     * 0 for an NPC the hero walks through, [8] path index, [9] cutscene actor id, [10] stop index
     * (it defaults to the id).
     */
    public final void init(short[] info) {
        setup(info[1], info[2], info[3], info.length > 4 ? info[4] : 1);
        this.function = info.length > 5 ? info[5] : -1;
        this.id = info.length > 6 ? info[6] : -1;
        this.solid = info.length > 7 ? info[7] != 0 : true;
        this.pathIndex = info.length > 8 ? info[8] : -1;
        this.actorId = info.length > 9 ? info[9] : -1;
        this.stopIndex = info.length > 10 ? info[10] : this.id;
    }

    /**
     * Field monster record: [1] type, [2] x, [3] y, [4] direction, [5] number of enemies, [6]
     * enemy group, then optional [7] path index.
     */
    public final void initMonster(short[] info) {
        setup(info[1], info[2], info[3], info.length > 4 ? info[4] : 1);
        this.function = 0;
        this.solid = true;
        this.enemyCount = info.length > 5 ? info[5] : 1;
        this.stopIndex = info.length > 6 ? info[6] : -1;
        this.pathIndex = info.length > 7 ? info[7] : -1;
        this.sightRadius = 40;
        this.monster = true;
    }

    /**
     * Scene item: an animated object of the given type standing at x, y.
     */
    public final void place(int x, int y, int type) {
        setup(type, x, y, 1);
        this.function = 0;
        this.solid = false;
    }

    /**
     * Cutscene actor: entry is the demo entry {1, type, actor id} and codes its {direction, x,
     * y}, in the order of Cartoon's actorPositions. Cartoon finds it again by actorId
     * and deactivates it when the demo stops.
     */
    public final void load(short[] entry, short[] codes) {
        setup(entry[1], codes[1], codes[2], codes[0]);
        this.function = 0;
        this.solid = false;
        this.actorId = entry[2];
    }

    private void setup(int type, int x, int y, int direction) {
        setActive(true);
        this.type = type;
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.prevDirection = direction;
        this.defaultFacing = direction;
        this.width = 20;
        this.height = 15;
        this.bodyHeight = 40;
        this.sightRadius = 20;
        this.offsetX = 0;
        this.offsetY = 0;
        this.movePhase = 1;
        this.nextPhase = 1;
        this.frame = 0;
        this.pathPoint = 0;
        this.rest = 0;
        this.actorId = -1;
        this.speechId = -1;
        this.hidden = false;
        this.highlighted = false;
        this.active2 = true;
        this.monster = false;
        GameLoader.loadImageSet(type);
    }

    public final int getDialogId() {
        return MissionManager.getNpcDialogId(this.id);
    }

    /**
     * Enters a phase from frame 0, like Hero.setState. Walking (3) and running (4) take their
     * step from walkSteps. A monster back from an escaped fight (2) can't be touched until its
     * animation ends.
     */
    public final void setState(byte phase) {
        this.movePhase = phase;
        this.direction = this.prevDirection;
        this.nextPhase = 1;
        this.frame = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        if (phase == 3 || phase == 4) {
            int step = (phase == 4) ? walkSteps[2] : walkSteps[0];
            switch (this.direction) {
                case 0:
                    this.offsetY = -step;
                    break;
                case 1:
                    this.offsetY = step;
                    break;
                case 2:
                    this.offsetX = -step;
                    break;
                case 3:
                    this.offsetX = step;
                    break;
            }
        }
    }

    /**
     * nextPhase holds the phase that starts once the current animation has played.
     */
    public final void advanceFrame() {
        if (this.frame < getLastFrameIndex()) {
            this.frame++;
        } else {
            setState(this.nextPhase);
        }
    }

    /**
     * One tick: animates, then walks the path unless a cutscene drives the NPC (world state 10),
     * it is beaten, hidden or highlighted. It stops and faces the hero when the hero stands in
     * its way or, for field monsters, comes within sightRadius.
     */
    public final void updateAi() {
        advanceFrame();
        if (GameCanvas.worldState == 10 || this.hidden || this.movePhase == 2) {
            return;
        }
        if (this.highlighted) {
            stand();
            return;
        }
        if (this.monster && seesHero()) {
            faceHero();
            stand();
            return;
        }
        walkPath();
    }

    private void walkPath() {
        if (this.rest > 0) {
            this.rest--;
            stand();
            return;
        }
        if (this.pathIndex < 0 || CraftScreen.paths == null || this.pathIndex >= CraftScreen.paths.length) {
            stand();
            return;
        }
        short[] path = CraftScreen.paths[this.pathIndex];
        int points = path.length >> 1;
        if (points == 0) {
            stand();
            return;
        }
        if (this.pathPoint < 0 || this.pathPoint >= points) {
            this.pathPoint = 0;
        }
        int dx = path[this.pathPoint << 1] - this.x;
        int dy = path[(this.pathPoint << 1) + 1] - this.y;
        if (dx == 0 && dy == 0) {
            // Arrived: rest, then head for the next point, back to the first after the last.
            this.pathPoint = (this.pathPoint + 1) % points;
            this.rest = points > 1 ? PATH_REST : 0;
            stand();
            return;
        }
        // Horizontal first, then vertical; the last step is cut short so the point is met.
        int dir;
        int step;
        if (dx != 0) {
            dir = dx < 0 ? 2 : 3;
            step = Math.min(walkSteps[0], Math.abs(dx));
        } else {
            dir = dy < 0 ? 0 : 1;
            step = Math.min(walkSteps[0], Math.abs(dy));
        }
        int sx = dir == 2 ? -step : (dir == 3 ? step : 0);
        int sy = dir == 0 ? -step : (dir == 1 ? step : 0);
        if (GameCanvas.players != null && GameCanvas.players[0] != null
                && GameCanvas.hitsPlayer(this.x + sx, this.y + sy, this.width, this.height, false)) {
            faceHero();
            stand();
            return;
        }
        if (this.movePhase != 3 || this.direction != dir) {
            this.prevDirection = dir;
            setState((byte) 3);
        }
        this.nextPhase = 3;
        this.offsetX = sx;
        this.offsetY = sy;
        advance();
    }

    private void stand() {
        if (this.movePhase == 3 || this.movePhase == 4) {
            setState((byte) 1);
        }
        this.offsetX = 0;
        this.offsetY = 0;
    }

    private boolean seesHero() {
        if (GameCanvas.players == null || GameCanvas.players[0] == null) {
            return false;
        }
        return Math.abs(GameCanvas.players[0].x - this.x) <= this.sightRadius
                && Math.abs(GameCanvas.players[0].y - this.y) <= this.sightRadius;
    }

    /**
     * Turns toward the party leader along the axis where it is farther away.
     */
    private void faceHero() {
        if (GameCanvas.players == null || GameCanvas.players[0] == null) {
            return;
        }
        int dx = GameCanvas.players[0].x - this.x;
        int dy = GameCanvas.players[0].y - this.y;
        int dir;
        if (Math.abs(dx) > Math.abs(dy)) {
            dir = dx < 0 ? 2 : 3;
        } else {
            dir = dy < 0 ? 0 : 1;
        }
        setPose(dir);
    }

    /**
     * Scene items only loop their animation.
     */
    public final void update() {
        if (this.frame < getLastFrameIndex()) {
            this.frame++;
        } else {
            this.frame = 0;
        }
    }

    public final void draw(Graphics g) {
        if (!this.hidden) {
            GameLoader.drawShadow(g, 16, TileMap.toScreenX(this.x), TileMap.toScreenY(this.y));
            paintSprite(g);
            if (this.speechId != -1) {
                paintSpeechBubble(g, this.speechId, this.x - this.width / 2 - 6, this.y - 43 - ImageLoader.getImage(5211).getHeight());
            }
        }
    }

    public final void render(Graphics g) {
        if (!this.hidden) {
            paint(g);
        }
    }

    /**
     * view is x, y, width, height; the test uses the body height (bodyHeight).
     */
    public final boolean isVisible(int[] view) {
        return hitsBody(view);
    }

    public final boolean intersects(int[] area) {
        return hitsHitbox(area);
    }

    /**
     * Whether x, y lies within sightRadius of the NPC's body.
     */
    public final boolean isNear(int x, int y) {
        return Math.abs(x - this.x) < (this.width >> 1) + this.sightRadius
                && y > this.y - this.bodyHeight - this.sightRadius
                && y < this.y + this.sightRadius;
    }
}
