#!/usr/bin/env python3
"""Writes the game's resources under src/main/resources/res: flat-colour placeholder PNGs, MIDI, the
device table and every data file, each in the exact layout the code reads (ResourceLoader,
ResourceUtil, TileMap.loadMap). Run from the project root: python3 tools/resources.py

Tables to extend: SCENES (scene id -> list of records, Data4), DIALOGS (dialog id -> text, Data7),
TEXTS (row -> list of strings, Data8), EXTRA (enemy stat rows, Data1), PATHS (Data5 paths), MAPS."""
import io, os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
FOLDER = {1: '_1_actor/', 2: '_2_fight/', 3: '_3_building/', 4: '_4_data/', 5: '_5_demo/', 6: '_6_trap/',
          7: '_7_effect/', 8: '_8_gamemenu/', 13: '_13_pk/'}


def png(path, w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    row = b'\x00' + bytes(rgb) * w
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


def colour(i):
    if i == 5200:                       # the title pages' background, under their black text: light
        return (230, 225, 200)
    return ((i * 97) % 200 + 40, (i * 57) % 200 + 40, (i * 31) % 200 + 40)


def image(id, w, h):
    png(os.path.join(ROOT, FOLDER.get(id // 1000, '') + str(id) + '.png'), w, h, colour(id))


def write(name, data):
    p = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(data)


def b(v): return struct.pack('>b', v)
def s(v): return struct.pack('>h', v)
def i4(v): return struct.pack('>i', v)
def utf(t): d = t.encode('utf-8'); return s(len(d)) + d     # DataInput.readUTF (no NUL, no non-BMP)


# ---------------------------------------------------------------- device table and music
# key table: rows of (keyMasks index, key codes...): digits 0-9, * and #, the soft keys
rows = [[i, 48 + i] for i in range(10)] + [[14, 42], [15, 35], [16, -6], [17, -7]]
write('device', bytes([len(rows)]) + b''.join(bytes([len(r)]) + b''.join(struct.pack('>h', v) for v in r) for r in rows))

midi = bytes.fromhex('4D546864000000060000000100604D54726B0000000400FF2F00')
for m in ('city', 'fight', 'outside', 'menu', 'sound'):
    write(m + '.mid', midi)

for i in range(1, 12):
    png(os.path.join(ROOT, 'logo/%d.png' % i), 240 if i in (2, 7) else 120, 320 if i == 2 else 60, colour(i))

# ---------------------------------------------------------------- images: id -> least size
SIZES = {}
def need(ids, w, h):
    for i in ids:
        SIZES[i] = (max(w, SIZES.get(i, (0, 0))[0]), max(h, SIZES.get(i, (0, 0))[1]))

need(range(5180, 5184), 240, 320)
need([5184], 80, 13); need([5185, 5186, 5188, 5203, 5209, 5213, 5215], 32, 32)
need([5187], 240, 70); need([5189, 5190, 5191], 8, 8); need([5192], 480, 480); need([5193], 48, 16)
need([5200], 240, 320); need([5201], 120, 80); need([5202], 60, 7); need(range(5204, 5209), 60, 100)
need([5210], 43, 44); need([5211], 48, 8); need([5212], 30, 14); need([5214], 137, 101)
need(range(8077, 8122), 32, 32); need([8080], 240, 320); need([8081], 107, 22); need([8094], 240, 22)
need([8097, 8121], 60, 8)
need([5194], 32, 16)                    # tile sheet: 16x16 cells, cell 0 floor, cell 1 wall
need([3318], 48, 96)                    # collect icons: 3 columns x 6 rows of 16x16 (GameCanvas.drawCollect)
need([6173], 48, 23); need([6176], 78, 81); need([6178], 32, 37)   # Trap types 3, 6, 8
need([6174], 22, 20)                    # type 4, the falling rock
need([6170], 29, 15)                    # type 0 (unused rock-pool slots)
need([6175], 38, 32)                    # box icon (two 19x17 cells) and the type-5 platform (32x32)
need([7128, 7130], 64, 64)
need([13147], 100, 50)                  # glyphs, 10 x 5 cells
need([13148], 240, 36); need([13149], 240, 24); need([13150], 120, 18); need([13151], 240, 40)
need([13152], 120, 20); need([13154, 13155], 60, 20); need([13156], 120, 40); need([13157], 10, 10)
need([13158], 8, 8); need([13159], 240, 200); need([13160], 240, 23); need([13161], 240, 22)
need([13162], 60, 7); need([13165, 13166], 240, 320); need([13167], 48, 12); need([13168], 40, 5)


# ---------------------------------------------------------------- animation blocks
def anim(types, rows):
    """ANIM block: readShort2D(1,1) image ids, readShort2D(1,2) rects, readShort3D(1,1,2) frames,
    readByte3D sequences. types: list of (imageId, w, h); each type has one image, one rect
    (0,0,w,h), two frames {1,1,-w/2,-h} (feet at the sprite's x,y) and `rows` rows of {0,-1,0}
    (3 steps; -1 is the hit marker, drawn as frame 1)."""
    out = io.BytesIO()
    out.write(b(len(types)))
    for img, w, h in types:
        out.write(b(1) + s(img))
        need([img], w, h)
    out.write(b(len(types)))
    for img, w, h in types:
        out.write(s(4) + s(0) + s(0) + s(w) + s(h))
    out.write(b(len(types)))
    for img, w, h in types:
        out.write(b(2))
        for _ in range(2):
            out.write(s(4) + s(1) + s(1) + s(-(w // 2)) + s(-h))
    out.write(b(len(types)))
    for _ in types:
        out.write(b(rows))
        for _ in range(rows):
            out.write(b(3) + b(0) + b(-1) + b(0))
    return out.getvalue()


def short2d(rows, k, l):
    """readShort2D(k, l): a count of width k, then per row a count of width l and the shorts."""
    cnt = {1: b, 2: s}
    return cnt[k](len(rows)) + b''.join(cnt[l](len(r)) + b''.join(s(v) for v in r) for r in rows)


# Data0: battle heroes (BattleHero), types 0-2, rows 0-10 (mapStatus 0-4, 6, 5+phase).
write('_4_data/Data0', anim([(2000 + t, 32, 48) for t in range(3)], 12))

# Data1: battle effects (SpriteEffect) types 0-39, rows movePhase 0/1 (+direction 0), then
# GameLoader.enemyData: the enemies' stat rows (Enemy.initialize): type (a Data2 type),
# level, hp, attack, defense, speed, dodge (evade), crit (crit limit), hit (accuracy),
# width, height, gold. Random groups 0-16 come from GameLoader.tierTable, fixed groups
# 100+g read row g (g up to 25: the story's 100-123, the battle NPC's 124/125).
EFFECT_TYPES = 40
EXTRA = [[0, 1 + g // 4, 40 + 10 * g, 8 + g, 5, 6, 10, 5, 10, 30, 40, 10] for g in range(26)]
# Rows 0 and 1 (the story's group 100, and the tier-0 groups of scene 6's field monster) are level 5,
# 30 exp a kill: the story fight's three and one field monster take a new game's hero 0 (120 exp to
# go) to level 2. Row 0 is weak enough that a level-1 hero beats three at once; row 25 (the battle
# NPC) beats a level-1 or level-2 hero.
EXTRA[0][1:4] = [5, 20, 4]
EXTRA[1][1] = 5
EXTRA[25][2] = 900
write('_4_data/Data1', anim([(7000 + t, 32, 32) for t in range(EFFECT_TYPES)], 3) + short2d(EXTRA, 1, 1))

# Data2: enemies (Enemy) types 0-12, rows 0-7 (mapStatus 0-4, stepState rows).
ENEMY_TYPES = 13
write('_4_data/Data2', anim([(2100 + t, 40, 48) for t in range(ENEMY_TYPES)], 8))

# Data5: paths (CraftScreen.paths: x,y pairs, used by MovingPlatform and walking Npcs), then the
# walkers' tables (Actor: Hero and Npc), rows 0-8 (mapStatus 0/3/6 + direction 0-2).
# Walker type t draws image 1000+t: party types 0,1,2,17,26; NPC types 3-12; monster type 30.
WALKER_TYPES = 40
PATHS = [[560, 432, 640, 432]]          # path 0: the ride platform of scene 6, across the pond
# (Data5 is written after SCENES below, so records may add paths first.)


# ---------------------------------------------------------------- map pack /res/_4_data/0
FLOOR, WALL = 1, 2

def grid(cols, rows):
    """Floor inside a one-tile wall border."""
    return [[WALL if x in (0, cols - 1) or y in (0, rows - 1) else FLOOR for x in range(cols)]
            for y in range(rows)]


def map_bytes(tiles):
    cols, rows = len(tiles[0]), len(tiles)
    out = io.BytesIO()
    out.write(b(0))                                  # theme offset: tile sheet 5194 (mapType 1)
    out.write(s(FLOOR))                              # default tile (tile value 0)
    frames = [0, 0, 1]                               # frame id -> cell of the sheet
    out.write(s(len(frames)) + b''.join(s(f) for f in frames))
    out.write(b(cols) + b(rows))
    for r in tiles:
        out.write(bytes(v & 0xff for v in r))
    out.write(b(0) + b(0))                           # pair table: none
    out.write(b(0))                                  # animations: none
    walkable = [FLOOR]                               # TileMap.walkableTiles is the walkable set
    out.write(b(len(walkable)) + bytes(walkable))
    return out.getvalue()


MAPS = {}
# Scene 6, where a new game starts (hero at 36,102): 44 x 48 tiles. Walls: the border, a wall
# across row 40 with a gap at columns 20-23 that the gate closes, and a pond (columns 36-38,
# rows 23-28) that the ride platform crosses.
m = grid(44, 48)
for x in range(1, 43):
    if not 20 <= x <= 23:
        m[40][x] = WALL
for y in range(23, 29):
    for x in range(36, 39):
        m[y][x] = WALL
MAPS[6] = m
MAP_COUNT = 32                                       # scenes 0-31, and 32-48 reuse maps 8-20


# ---------------------------------------------------------------- Data4: scene records
# Record layouts (as read): 0 NPC (Npc.init): [0, type, x, y, dir, function, id, solid?, path,
# actorId, stopIndex]; 1 field monster (Npc.initMonster): [1, type, x, y, dir, enemies, group, path];
# 2 portal (Portal): [2, x, y, w, h, destX, destY, destScene, switchIndex, destDir];
# 6 box (Marker): [6, flag, x, y, reward]; 10 trap (Trap): [10, type, x, y, -2?, stopIndex];
# 11 platform (MovingPlatform): [11, type, x, y, path]; 12 switch (Switch): [12, type, x, y, group,
# action, linked, status, disable]; 13 rock (Missile): [13, type, x, y]; 16 gate (SequenceGate):
# [16, type, x, y, gateId, layout, dir, mode]; 17 story (Cartoon.preloadResources): [17, demos...].
def npc(type, x, y, function, id, dir=1):
    return [0, type, x, y, dir, function, id]

SCENES = {}
SCENES[6] = [
    # top row, reached by walking up from the start row (y 102)
    [6, 10, 150, 40, 1],                              # reward box: flag 10, reward row 1 (300 gold)
    [2, 240, 30, 24, 24, 60, 102, 5, -1, 1],          # portal to scene 5 (arrive at 60,102)
    [1, 30, 400, 70, 1, 1, 0],                        # field monster: 1 enemy, random group (tier)
    [10, 3, 520, 70, 0, 7],                           # trap type 3 (knock-back), stopIndex 7
    [13, 4, 620, 70],                                 # falling rock (Trap type 4 frames)
    # NPC row y 220, 64 px apart, each reached by walking up from the corridor y 300
    npc(3, 96, 220, -1, 10),                          # talks: dialog getNpcDialogId(10) = 168
    npc(4, 160, 220, 1, 11),                          # item shop
    npc(5, 224, 220, 2, 12),                          # equipment shop
    npc(6, 288, 220, 15, 13),                         # material shop
    npc(7, 352, 220, 5, 14),                          # healer
    npc(8, 416, 220, 6, 15),                          # dig
    npc(9, 480, 220, 7, 16),                          # pick
    npc(10, 544, 220, 9, 17),                         # world map
    npc(11, 608, 220, 17, 18),                        # lucky wheel
    npc(12, 672, 220, 18, 19),                        # battle (fixed group 125)
    npc(13, 608, 560, 3, 20),                         # compose NPC: opens the * key (walk up from y 600)
    npc(14, 672, 560, 4, 21),                         # smelt NPC: opens the # key
    # between the corridors y 300 and y 600
    [12, 8, 480, 520, 7, 23],                         # switch: toggles the type-3 traps of group 7
    [11, 5, 560, 432, 0],                             # ride platform (hazards[0]) on path 0
    [17, 4, 7, 44],                                   # story: preloads the demos that Cartoon's
                                                      # judgeRules start in this scene
    [16, 6, 352, 656, 0, 1, 0, 0],                    # gate 0 in the wall gap; layout 1 spawns its
                                                      # 4 switch tiles at (300|380, 450|530)
]
SCENES[5] = [[2, 100, 200, 24, 24, 252, 102, 6, -1, 1]]     # portal back to scene 6
SCENES[5].append([2, 48, 30, 24, 24, 36, 102, 7, -1, 1])   # portal up from the arrival (60,102) to scene 7
                                                          # (entering 7 completes mission 0, MissionManager)
SCENES[5].append([2, 200, 60, 24, 24, 63, 470, 0, -1, 1])  # portal up from a new game's start (209,135) to
                                                          # scene 0, beside its hint area (HintOverlay)
SCENES[7] = [[2, 200, 40, 24, 24, 60, 102, 5, -1, 1]]     # back to scene 5: scene 7 opens dimmed, and a
                                                          # dim survives a load of scene 6
DEFAULT_SCENE = [[2, 200, 40, 24, 24, 36, 102, 6, -1, 1]]   # other scenes: a portal to scene 6
SCENE_COUNT = 49


# ---------------------------------------------------------------- Data7: dialog texts
# Each entry: lines ending in '\n', each line "<side 0/1><portrait a-e or z><digit>text".
DIALOG_COUNT = 260
DIALOGS = {}
DIALOGS[121] = 'Tip'                                  # a hint title (HintOverlay.showTitle type 2)
for i in range(201, 216):
    DIALOGS[i] = 'Tip %d' % (i - 201)                 # loading tips (HintOverlay.getFallbackText)
DIALOGS[250] = '0a0Story 1\n'                       # story demo 44 (Cartoon): state 11 dialog
DIALOGS[251] = '1b0Story 2\n'                       # state 23 dialog
DIALOGS[252] = '0z0Story 3\n'                       # state 14 auto dialog


# ---------------------------------------------------------------- Data8: string table
# Row 33: hint titles by NPC id / type (+10); row 35: messages; rows 6/7: help and credits pages.
TEXTS = {}
TEXT_ROWS, TEXT_COLS = 40, 70
TEXTS[33] = ['Hint %d' % i for i in range(80)]
TEXTS[35] = ['T35.%d' % i for i in range(TEXT_COLS)]
for i, t in {2: '前往', 3: '返回',                    # the world map's soft keys for an open town
             26: '确定', 27: '取消',                  # ... for a closed one; a right soft key
             12: '正在恢复生命和法力',                # the healer's panel
             30: '金钱+',                             # before the gold a reward box pays
             32: '什么也没找到',                      # digging or picking found nothing
             34: '暂停 按任意键继续',                 # the pause screen
             39: '提示',                              # a hint title
             64: '锻造失败'}.items():                 # the forge refuses
    TEXTS[35][i] = t


# ---------------------------------------------------------------- write
def build():
    pack = [map_bytes(MAPS.get(i, grid(40, 36))) for i in range(MAP_COUNT)]
    offs, o = [], 0
    for mb in pack:
        offs.append(o)
        o += len(mb)
    offs.append(o)
    write('_4_data/0', i4(MAP_COUNT) + b''.join(i4(v) for v in offs) + b''.join(pack))

    blocks, offs, o = [], [], 0
    for sc in range(SCENE_COUNT):
        blk = short2d(SCENES.get(sc, DEFAULT_SCENE), 2, 2)
        offs.append(o)
        blocks.append(blk)
        o += len(blk)
    assert o < 32768
    write('_4_data/Data4', s(SCENE_COUNT) + b''.join(s(v) for v in offs) + b''.join(blocks))

    write('_4_data/Data5', short2d(PATHS, 2, 1) + anim([(1000 + t, 24, 40) for t in range(WALKER_TYPES)], 9))

    texts = [DIALOGS.get(i, '0a0Dialog %d\n' % i) for i in range(DIALOG_COUNT)]
    write('_4_data/Data7', s(len(texts)) + b''.join(utf(t) for t in texts))

    table = [TEXTS.get(r, ['T%d.%d' % (r, i) for i in range(TEXT_COLS)]) for r in range(TEXT_ROWS)]
    write('_4_data/Data8', s(len(table)) + b''.join(s(len(r)) + b''.join(utf(t) for t in r) for r in table))

    for i, (w, h) in SIZES.items():
        image(i, w, h)


if __name__ == '__main__':
    build()
