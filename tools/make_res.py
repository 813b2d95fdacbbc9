#!/usr/bin/env python3
# make_res.py - writes every file the game reads from /res/ into src/main/resources/res/.
#
# This is the plainest working data, not the product's real content: blank single-colour or
# transparent placeholder pictures, two-cell maps (air and ground), a handful of objects per map,
# minimal MIDI files and short English labels that say what each text slot is for. It exists so
# that every screen and every in-game job can be reached and tested.
#
# Run:  python3 tools/make_res.py     (standard library only; the output is byte-for-byte
# deterministic, so running it again reproduces every file).
#
# Layout of the binary files (all big-endian, as ResourceLoader reads them):
#   - a file starts with N s32 absolute section offsets (SpData 20, trackInfor 3, DrawActorData 7,
#     DrawOtherData 12, OtherData 22, PersonData 5); identical sections share one copy;
#   - "scene directory" sections (SpData, trackInfor): u8 N=61, N u8 present flags, N s32
#     offsets; scene s's table starts at dir + 1 + 5N + offset[s];
#   - table encodings: see the enc_* helpers below (each names the ResourceLoader reader).
# The content tables (maps, objects, NPCs, scripts, strings, images) are the named dicts and
# lists further down; change them there.
#
# Where no reader in the code names a section, this file puts the tables as follows (move them
# in SP_SECTIONS / build_otherdata / STRING_OFFSETS if the readers settle elsewhere):
#   SpData pos 0 = level exits (exitTable), pos 7 = map items (itemTable);
#   OtherData pos 9 = lock zones (lockZones), pos 16 = snag areas, pos 0 = level data;
#   PersonData pos 0 and 1 = one script list (NPC and demo scripts, boss script sets);
#   StringData offset 1669 = dialog pages (talkPages), /res/string = speaker names.

import math
import os
import struct
import zlib

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                     '..', 'src', 'main', 'resources', 'res'))
SCENES = 61  # scene ids 0..60; every scene directory has 61 entries


# ---------------------------------------------------------------------------------------------
# Encoders, one per ResourceLoader read helper.
# ---------------------------------------------------------------------------------------------

def u8(v):
    assert 0 <= v <= 255, v
    return struct.pack('>B', v)


def s8(v):
    assert -128 <= v <= 127, v
    return struct.pack('>b', v)


def s16(v):
    assert -32768 <= v <= 32767, v
    return struct.pack('>h', v)


def s32(v):
    return struct.pack('>i', v)


def enc_int_array(vals):            # readIntArray: u8 n, n x s32
    return u8(len(vals)) + b''.join(s32(v) for v in vals)


def enc_int_matrix(rows):           # readIntMatrix: u8 rows; per row u8 n, n x s32
    return u8(len(rows)) + b''.join(enc_int_array(r) for r in rows)


def enc_byte_array(vals):           # readByteArray: u8 n, n x s8
    return u8(len(vals)) + b''.join(s8(v) for v in vals)


def enc_byte_table(rows):           # readByteTable: u8 rows; per row u8 n, n x s8
    return u8(len(rows)) + b''.join(enc_byte_array(r) for r in rows)


def enc_short_row(vals):
    return u8(len(vals)) + b''.join(s16(v) for v in vals)


def enc_short_table(rows):          # readShortTable: u8 rows; per row u8 n, n x s16
    return u8(len(rows)) + b''.join(enc_short_row(r) for r in rows)


def enc_short_jagged(rows):         # readShortJagged: u8 rows; per row s16 n, n x s16
    return u8(len(rows)) + b''.join(s16(len(r)) + b''.join(s16(v) for v in r) for r in rows)


def enc_short3d(a):                 # readShort3D: u8 / u8 / u8 counts, s16 values
    return u8(len(a)) + b''.join(enc_short_table(b) for b in a)


def enc_short3d_jagged(a):          # readShort3DJagged: u8 / u8 / s16 counts, s16 values
    out = u8(len(a))
    for b in a:
        out += u8(len(b))
        for c in b:
            out += s16(len(c)) + b''.join(s16(v) for v in c)
    return out


def enc_byte3d(a):                  # readByte3D: u8 / u8 / u8 counts, s8 values
    return u8(len(a)) + b''.join(enc_byte_table(b) for b in a)


def enc_short4d(a):                 # readShort4D: u8 / u8 / u8 / u8 counts, s16 values
    return u8(len(a)) + b''.join(enc_short3d(b) for b in a)


EMPTY = b'\x00'  # a table with zero rows; also a valid empty section for every helper


def enc_scene_dir(per_scene, enc):
    """Per-scene section (seekSection with a scene index): scenes missing from per_scene get
    present flag 0, so the reader leaves that table null."""
    flags, offsets, data = [], [], b''
    for s in range(SCENES):
        if s in per_scene:
            flags.append(1)
            offsets.append(len(data))
            data += enc(per_scene[s])
        else:
            flags.append(0)
            offsets.append(0)
    return u8(SCENES) + b''.join(s8(f) for f in flags) + b''.join(s32(o) for o in offsets) + data


def pack_sections(sections):
    """Header of len(sections) s32 absolute offsets, then the sections; equal sections are
    stored once and their header entries share the offset."""
    pos = 4 * len(sections)
    body, seen, header = b'', {}, []
    for sec in sections:
        if sec not in seen:
            seen[sec] = pos + len(body)
            body += sec
        header.append(seen[sec])
    return b''.join(s32(p) for p in header) + body


def enc_string_table(strings):      # readStringTable: s16 count, then count x writeUTF
    out = s16(len(strings))
    for s in strings:
        b = s.encode('utf-8')       # the labels are ASCII, where modified UTF-8 equals UTF-8
        assert all(c < 0x80 and c != 0 for c in b), s
        out += struct.pack('>H', len(b)) + b
    return out


# ---------------------------------------------------------------------------------------------
# Maps: data/newbig<id>.bin (loadMapData). Two cell kinds: AIR and GROUND.
#   s16 cols, s16 rows; s32 count, count x s8 cells (1-based index into the B pairs);
#   s32 0 (no stacked-tile pairs); s32 len A, A (A[d] = 1-based 16x16 cell of the tile sheet);
#   s32 len B, B (pairs: display tile d, collision code that tileAt returns).
# ---------------------------------------------------------------------------------------------

AIR, GROUND = 1, 2
TILE_A = [0, 1]                 # display tile 1 = sheet cell 1 (the one grey cell of /res/0.png)
TILE_B = [0, 0,                 # cell 1: not drawn, collision 0 (empty, as off-map cells)
          1, 1]                 # cell 2: display tile 1, collision 1 (solid ground)
GROUND_Y = 288                  # top of the ground rows 18-19 of a 20-row map, in pixels


def make_map(cols, rows, solids, cell=s8):
    """solids: (col0, row0, col1, row1) inclusive rectangles of ground; the rest is air. cell
    encodes one cell: s8, or s16 for map 3, whose cells loadMapData reads as shorts."""
    cells = [AIR] * (cols * rows)
    for c0, r0, c1, r1 in solids:
        for r in range(r0, r1 + 1):
            for c in range(c0, c1 + 1):
                cells[r * cols + c] = GROUND
    out = s16(cols) + s16(rows) + s32(len(cells)) + b''.join(cell(c) for c in cells)
    out += s32(0)
    out += s32(len(TILE_A)) + b''.join(s8(v) for v in TILE_A)
    out += s32(len(TILE_B)) + b''.join(s8(v) for v in TILE_B)
    return out


def room(cols, rows=20, extra=(), cell=s8):
    """Ground on the two bottom rows and a wall in the first and last column."""
    return make_map(cols, rows, [(0, rows - 2, cols - 1, rows - 1),
                                 (0, 0, 0, rows - 1),
                                 (cols - 1, 0, cols - 1, rows - 1)] + list(extra), cell)


MAPS = {
    0: room(40),                                  # hub, 640 x 320
    1: room(40),                                  # tutorial
    2: room(60),                                  # level reached from the world map, 960 x 320
    3: room(150, cell=s16),                       # auto-scroll stage (gameMode 3), 2400 x 320
    4: room(40),                                  # after it: the player's form is reset here
    10: room(40),                                 # boss map
    60: room(30, 30),                             # opening cut-scene, 480 x 480
}


# ---------------------------------------------------------------------------------------------
# SpData (loadObjectData): 20 sections, each a scene directory.
# ---------------------------------------------------------------------------------------------

def spawn(x, y, facing):
    """playerSpawns entry: x in bits 21-31, y in bits 10-20, facing in bit 0."""
    v = (x << 21) | (y << 10) | facing
    return v - (1 << 32) if v >= 1 << 31 else v


PY = GROUND_Y - 16  # spawn height: one tile above the ground, the player settles onto it

# pos 1 playerSpawns: spawn points, indexed by the player slot (playerIndex; level exits set it
# from column 5 of their row, the world map sets 0).
SPAWNS = {
    0: [spawn(40, PY, 1), spawn(560, PY, 0), spawn(40, PY, 1), spawn(40, PY, 1)],
    1: [spawn(40, PY, 1), spawn(40, PY, 1), spawn(40, PY, 1), spawn(40, PY, 1)],
    2: [spawn(40, PY, 1), spawn(880, PY, 0), spawn(40, PY, 1), spawn(40, PY, 1)],
    # on the ground: the player of the auto-scroll stage (form 18) does not settle onto it
    3: [spawn(40, GROUND_Y, 1), spawn(40, GROUND_Y, 1), spawn(40, GROUND_Y, 1), spawn(40, GROUND_Y, 1)],
    4: [spawn(40, PY, 1), spawn(40, PY, 1), spawn(40, PY, 1), spawn(40, PY, 1)],
    10: [spawn(64, PY, 1), spawn(64, PY, 1), spawn(64, PY, 1), spawn(64, PY, 1)],
    60: [spawn(100, 448 - 16, 1), spawn(100, 448 - 16, 1), spawn(100, 448 - 16, 1),
         spawn(100, 448 - 16, 1)],
}

# pos 13 npcTable: NPCs (act_02.Actor).
# Columns: x, y (feet), mode, picture (DrawActorData row), scriptId (PersonData script),
#          facing (1 right, 0 left), action, spriteId (hit-box row), health (-1 = cannot be hit).
# action picks what talking does (Actor.update): 6 quest giver (Stage.table dialog),
#   7 slot-game dealer (last dialog), 9 weapon smith (length-4), 10 armourer (length-3),
#   11 pet keeper (length-2); the dialog's last page then routes by the same number (autoMode).
# 8 is a townsman: he is marked when near (autoMode 8), but Actor.update starts no talk for
# action 8, so he only walks his script. On the hub the rows are built
# through createSpawns(start, end): rows 0..5.
NPC_SCRIPT = 20     # stand and wait (PersonData SCRIPTS)
TALKER_SCRIPT = 21  # turn right, wait, turn left, wait
NPCS = {
    0: [
        # x    y         mode pic script      face act  hitbox health
        [120, GROUND_Y, 0, 1, NPC_SCRIPT, 0, 6, 1, -1],   # 0 quest giver (Stage), portrait dialog
        [200, GROUND_Y, 0, 1, NPC_SCRIPT, 0, 9, 1, -1],   # 1 weapon smith -> weapon upgrade
        [280, GROUND_Y, 0, 1, NPC_SCRIPT, 0, 10, 1, -1],  # 2 armourer -> armour upgrade
        [360, GROUND_Y, 0, 1, NPC_SCRIPT, 0, 11, 1, -1],  # 3 pet keeper -> pet select
        [440, GROUND_Y, 0, 1, NPC_SCRIPT, 0, 7, 1, -1],   # 4 dealer -> slot-reel mini game
        [520, GROUND_Y, 0, 1, TALKER_SCRIPT, 0, 8, 1, -1],  # 5 townsman: own script, action 8
    ],
}

# pos 11 trapTable: traps and gimmicks (exits[], package unnamed).
# Common columns, as unnamed.Sprite/PlatformEnemy read them:
#   0 x, 1 y (top), 2 kind (action row in the object's effect group), 3 class (the switch in
#   initTraps: 0 Coin, 1 Door, 2 Gate, 3 BouncingHazard, 4 Spike, 6 WalkingEnemy, 7 Switch,
#   8 Barrel, 9 Bridge, 10 OrganSwitch, 12/14/15/16 PlatformEnemy, 13 Spring), 4 w, 5 h,
#   6 flag (damage), 7 speed (WalkingEnemy: walk speed), 8 per class, 9.. extra:
#   - Door, Gate: 8 = the state played once opened; Switch: 8 = the state while on;
#   - Coin: 8 = value; Spring: 8 = the weapon form that winds it;
#   - Barrel as the ticket object: 8 = link id (anything but -1 lets it start the mini game);
#   - PlatformEnemy: 8 = type (getType(); with class 12, type 14 leads back to the hub,
#     GameState.checkObjectContacts; types 13 and 14 start inactive until activated);
#     type 9: 9 = horizontal range;
#   - OrganSwitch reads its own way: 0 x, 1 y, 2 activateItem action, 3 class (10), 4 its target
#     row, 5 code for GameState.applyState (101: no camera pan; a camera pan: its PANS row + 1),
#     6 base kind, 7 trigger kind, 8 action kind, 9 organ index + 1 (organ index 0 and 1 = the
#     weapon form whose hits fill it).
G = GROUND_Y
# The tutorial (map 1) is a scripted scene (SCRIPTS[1]) and has no objects; the objects to play
# with are on map 2. Door, gate and switch read column 8 as the state they change to (open, on),
# a coin as its value; the organ's row is its own (see above): it is filled by hits of weapon
# form 0 and, full and stood on, runs activateItem(action 3 = open, row 4) with code 101 (no
# camera pan). Map 4, on the way from the auto-scroll stage to the boss map, holds one of each of
# the other objects.
TRAPS = {
    2: [
        # x    y       kind cls w   h   flag spd type extra
        [200, G - 64, 0, 1, 16, 64, 0, 0, 1],                # 0 door: 5 with a key opens it
        [240, G - 16, 0, 4, 32, 16, 0, 0, 4],                # 1 spike: throws the player back
        [700, G - 32, 0, 8, 32, 32, 0, 0, 8, 0],             # 2 mini-game ticket object
        [760, G - 16, 3, 10, 4, 101, 0, 0, 1, 1],            # 3 organ (class 10): opens row 4
        [800, G - 64, 0, 2, 16, 64, 0, 0, 1],                # 4 gate, opened by the organ
        [840, G - 16, 0, 7, 16, 16, 0, 0, 1],                # 5 switch: on / off when stepped on
        [870, G - 16, 0, 13, 16, 16, 0, 0, 0],               # 6 spring, wound by weapon form 0
    ],
    10: [
        [300, G - 16, 0, 0, 16, 16, 0, 0, 5],                # 0 coin worth 5
        # 1 way back to the hub (type 14 starts inactive; the boss's death script 13 activates
        # exits[1], PlayerActor.runDemoStep)
        [600, G - 32, 0, 12, 32, 32, 0, 0, 14],
    ],
    4: [
        # x    y       kind cls w   h   flag spd type extra
        [140, G - 32, 0, 9, 64, 8, 0, 0],                   # 0 bridge: holds the player up on
                                                            #   its top, 32 px over the ground
        [240, G - 64, 0, 3, 32, 64, 10, 4],                 # 1 bouncing hazard: rises, comes
                                                            #   down; its bottom strip throws back
        [290, G - 16, 0, 16, 16, 16, 0, 1, 8, 0],           # 2 platform, type 8 mode 1: hurts
                                                            #   (flag 30) half of every 80 ticks
        [420, G - 32, 5, 6, 16, 32, 10, 2],                 # 3 walking enemy: waits facing left
                                                            #   (kind 5), walks at the player
        [480, G - 64, 0, 12, 16, 16, 10, 1, 1, 40],         # 4 platform, type 1: hurts, bobs
                                                            #   40 px up and down
        [540, G - 64, 0, 15, 32, 32, 0, 0, 0],              # 5 slope: falls to the right (flag
                                                            #   < 45); jumped into from under it,
                                                            #   it takes the player down its incline
    ],
}

# pos 0 exitTable, read as the level exits (GameState.checkLevelExits):
#   x, y, w, h, target map, spawn slot on the target map.
# On the hub the row is the exit to the world map (it needs hint flag hubHints[1] == 2 and 5).
EXITS = {
    0: [[608, G - 64, 16, 64, 18, 0]],      # hub -> world map prompt
    1: [[608, G - 64, 16, 64, 2, 0]],       # tutorial -> level 2, slot 0
    2: [[928, G - 64, 16, 64, 3, 0]],       # level 2 -> auto-scroll stage 3, slot 0
    3: [[2368, G - 64, 16, 64, 4, 0]],      # auto-scroll stage -> level 4, slot 0 (GameState
                                            # .initPlayer takes the player out of form 18 there)
    4: [[608, G - 64, 16, 64, 10, 0]],      # level 4 -> boss map 10, slot 0
    10: [[16, G - 64, 16, 64, 2, 1]],       # boss map -> back to level 2, slot 1
}

# pos 7 itemTable, read as the map's items (Config.setup(x, y, type, 2)):
#   x, y, item code (the row of Config.itemEffects).
ITEM_HEAL, ITEM_STAT, ITEM_SUBWEAPON, ITEM_KEY = 0, 1, 2, 7
# OtherData pos 6 (Config.itemEffects), one row per item code: kind and value pairs
# (PlayerActor.collectGoods: 0 heal by value, 9-11 sub-weapon 0-2 with its ammo, 12-14 the
# collectibles (12 = keys), 15 quest item (Stage event 1 with the item code), 16 mini-game
# tickets; any other kind raises that stat by value), then the pickup popup's effect group,
# action and type. Codes 7-9 show a text popup instead. Boss drops use codes 2 and 13.
POPUP = [1, 0, 1]
ITEM_EFFECTS = [
    [0, 30] + POPUP,          # 0 heal 30
    [6, 10] + POPUP,          # 1 stat 6 (the HUD counter) + 10
    [9, 0] + POPUP,           # 2 sub-weapon 0 and its ammo
    [10, 0] + POPUP,          # 3 sub-weapon 1
    [11, 0] + POPUP,          # 4 sub-weapon 2
    [1, 50] + POPUP,          # 5 special power (stat 1) + 50
    [4, 2] + POPUP,           # 6 defence (stat 4) + 2
    [12, 1] + POPUP,          # 7 key
    [13, 1] + POPUP,          # 8 collectible 2
    [14, 1] + POPUP,          # 9 collectible 3
    [16, 1] + POPUP,          # 10 mini-game ticket
    [6, 1] + POPUP,           # 11
    [6, 1] + POPUP,           # 12
    [6, 5] + POPUP,           # 13 coin (boss drop)
    [15, 0] + POPUP,          # 14 quest item (completes quest 3: Stage event {1, 1, 14})
    [6, 1] + POPUP,           # 15
    [6, 1] + POPUP,           # 16
]
ITEMS = {
    2: [[80, G - 16, ITEM_KEY], [110, G - 16, ITEM_HEAL], [140, G - 16, ITEM_STAT],
        [170, G - 16, ITEM_SUBWEAPON]],
    4: [[320, G - 16, 10],                  # a mini-game ticket (ITEM_EFFECTS row 10)
        [64, G - 16, 8], [84, G - 16, 9],   # collectibles 2 and 3 (Config.collected[1], [2])
        [104, G - 16, 14]],                 # the quest item: its notice (scene 24) shows
}

# pos 18 platformTable: path sprites (PathSprite kind 0), the carriers the player rides.
#   0 sprite (action in effect group 0), 1 mode (3 = along a path of points), 2 unused,
#   3 x, 4 y, 5 step per tick (-1 = not drawn), 6 halted (0 = moving), 7 unused,
#   8.. path x, y pairs (mode 3; the path loops).
PLATFORM_SPRITE = 1  # group 0 action 1 is the 48 x 16 platform frame (DrawOtherData)
PATHS = {
    2: [[PLATFORM_SPRITE, 3, 0, 100, 240, 2, 0, 0, 100, 240, 180, 240]],
}

SP_SECTIONS = {      # SpData header position -> per-scene table (ShortTable / IntArray)
    0: EXITS,
    1: SPAWNS,
    7: ITEMS,
    11: TRAPS,
    13: NPCS,
    18: PATHS,
}


def build_spdata():
    sections = []
    for pos in range(20):
        table = SP_SECTIONS.get(pos, {})
        enc = enc_int_array if pos == 1 else enc_short_table
        sections.append(enc_scene_dir(table, enc))
    return pack_sections(sections)


# ---------------------------------------------------------------------------------------------
# trackInfor (loadTrackData): scripted enemies and enemy waves, per scene.
# ---------------------------------------------------------------------------------------------

# pos 0 enemyTable: scripted enemies (Boss type 2): x, y, health, demoType, enemyType, minX, maxX.
ENEMIES = {
    2: [[600, G, 10, 0, 0, -1, -1]],
}
# pos 1 enemyDemoScripts: each enemy row's script ({op, arg}: 1 walk to x, 100 wait ticks).
ENEMY_SCRIPTS = {
    2: [[[1, 560], [100, 15], [1, 640], [100, 15]]],
}
# pos 2 enemyWaves: enemy waves, waves[wave][slot] for Boss.spawnFromTable:
#   placement (1 left of the view, 2 right of it), y, health, demoType, enemyType, unused,
#   minX, maxX (-1 = no limit). A wave starts from a lock zone (OtherData ZONES).
WAVES = {
    2: [[[2, G, 10, 0, 0, 0, -1, -1], [1, G, 10, 0, 0, 0, -1, -1]]],
}


def build_trackinfor():
    return pack_sections([enc_scene_dir(ENEMIES, enc_short_table),
                          enc_scene_dir(ENEMY_SCRIPTS, enc_short3d),
                          enc_scene_dir(WAVES, enc_short3d)])


# ---------------------------------------------------------------------------------------------
# PersonData (loadPersonData): scripts, enemy scripts, bosses.
# ---------------------------------------------------------------------------------------------

# One script list serves pos 0 (actorScripts: NPC scripts by scriptId, the player's demo scripts)
# and pos 1 (bossScripts: boss scripts by script set). Steps are {op, arg...}:
#   100 wait arg ticks; 0.. play that action; negative: start dialog |op|-1.
# Every slot holds at least a short wait, so any id the game asks for runs and ends.
FILLER = [[100, 10]]
SCRIPTS = [list(FILLER) for _ in range(48)]
SCRIPTS[0] = [[100, 40]]               # the cut-scene figure: waits, then the scene ends
# The boss of map 10, looping: op 2 walks it to one end of the arena at 4 px a tick, 51 turns it
# to the player and 56 fights for 30 ticks (a charge, action 1, within 60 px, a strike, action
# 15, within 180), then the same toward the other end. Both attacks outlast the 30 ticks (see
# BOSS_PICTURE): the time-out moves on to the wait and frees the next fight's choice, and the
# attack's end moves on from the wait.
SCRIPTS[2] = [[2, 160, 4, 0], [51], [56], [100, 40], [2, 480, 4, 0], [51], [56], [100, 40]]
SCRIPTS[NPC_SCRIPT] = [[0], [100, 40]]  # hub NPCs: stand and wait, looping
# The player's scripted scenes (scene 4, GameState.setScene): a negative step shows a text page
# (scene 5) and chains script arg (-1 none) once back in play; 1 walks to x.
SCRIPTS[6] = [[100, 10], [-1, -1], [100, 10]]   # hub, quest 0 not yet taken: a word, then play
# The tutorial (map 1): the end of a script sets no scene there (PlayerActor.runDemoStep), so
# after a page of text the hero walks out through the exit to map 2.
SCRIPTS[1] = [[100, 10], [-2, -1], [1, 620]]
SCRIPTS[TALKER_SCRIPT] = [[101, 1], [100, 40], [101, 0], [100, 40]]   # 101 sets the facing
# The auto-scroll stage's opening (StageRenderer.sceneScripts[3]): a wait, then state 0, in which
# the player (form 18 there) runs with the screen.
SCRIPTS[25] = [[100, 20], [0]]

# pos 2 enemyScripts: Boss scripts [demoType][set][step] for type-2 enemies, sets 0..6.
ENEMY_SETS = [[[[0], [100, 20]] for _ in range(7)] for _ in range(11)]
# Set 5 is what wave enemies run (Boss.spawnFromTable): action 36 walks the way they face (think()
# turns them to the player) and hurts on contact.
for _sets in ENEMY_SETS:
    _sets[5] = [[36], [100, 20]]

# pos 3 bossTable: bosses, built on the scene in column 5:
#   x, y, health, script set (= demoType, a Boss.hitboxes row), enemyType (Boss.statTable row),
#   scene, script set on restart, alternate script set. A boss's item drops on its death are
#   Boss.effectData[row].
BOSSES = [
    [200, 448, 10, 0, 0, 60, 0, 0],    # 0 cut-scene figure (scene 60)
    [400, G, 30, 2, 23, 10, 2, 2],     # 1 boss of map 10; enemyType 23 completes quest 0
]


def build_persondata():
    scripts = enc_short3d(SCRIPTS)
    return pack_sections([scripts, scripts, enc_short4d(ENEMY_SETS), enc_short_table(BOSSES),
                          EMPTY])


# ---------------------------------------------------------------------------------------------
# DrawActorData (loadDrawData): character pictures and animation sequences.
# ---------------------------------------------------------------------------------------------

PICTURES = 24      # rows of pictureFrames (Actor picture, Boss spriteId up to 11, pet picture 21)
FRAMES = 4         # frames per picture (every sequence below plays frame 0)
ANIMS = 64         # animation rows per picture in the sequence tables
# act/<n> placeholders. Enemies and bosses flash, when hit, with the tinted copy 33 slots up
# (Boss.drawBody), which ResourceLoader.loadMapTiles makes only for the TILE_ENTRIES images.
IMG_PLAYER, IMG_ITEM, IMG_ENEMY, IMG_NPC, IMG_PET = 0, 1, 5, 3, 4


def part(img, clip, dx, dy):
    """One drawn part: image id, 1-based clip (OtherData CLIPS), x and y offset from the feet."""
    return [img, clip, dx, dy]


PICTURE_PARTS = [part(IMG_ENEMY, 1, -8, -32)] * PICTURES
PICTURE_PARTS[0] = part(IMG_PLAYER, 1, -8, -32)   # the player
PICTURE_PARTS[1] = part(IMG_NPC, 1, -8, -32)      # NPCs
PICTURE_PARTS[4] = part(IMG_ENEMY, 2, -16, -48)   # statTable sprite 4 (the map-10 boss)
PICTURE_PARTS[21] = part(IMG_PET, 3, -8, -16)     # the pet (Chaser)

DRAW_BASE = [[PICTURE_PARTS[p]] * FRAMES for p in range(PICTURES)]
SEQUENCES = [[[0] * FRAMES for _ in range(ANIMS)] for _ in range(PICTURES)]
# The map-10 boss (enemyType 23; StageRenderer.enemyActions[23] plays action 1 from row 1 and
# action 15 from row 2): a 36-tick charge, and a 65-tick strike whose frame 12 shows from tick 28,
# so Boss.update fires its five shots at ticks 28 to 64.
BOSS_PICTURE = 4
DRAW_BASE[BOSS_PICTURE] = [PICTURE_PARTS[BOSS_PICTURE]] * 13
SEQUENCES[BOSS_PICTURE][1] = [0] * 36
SEQUENCES[BOSS_PICTURE][2] = [0] * 28 + [12] * 37


def build_drawactordata():
    # pictureFrames, highPictureFrames and drawSeqB-D hold the pictures (Boss reads
    # highPictureFrames for sprites above 10), drawLayer1 and pictureSequences the sequences
    # (Sprite.setAction reads pictureSequences[picture][row[state]]).
    seq = enc_short3d(SEQUENCES)
    parts_j = enc_short3d_jagged(DRAW_BASE)
    return pack_sections([enc_short3d(DRAW_BASE), seq, seq, parts_j, parts_j, parts_j, parts_j])


# ---------------------------------------------------------------------------------------------
# DrawOtherData (loadEffectData): effect groups and hit boxes.
# ---------------------------------------------------------------------------------------------

GROUPS = 24        # effect groups (code uses up to 20)
ACTIONS = 40       # actions per group
SEQ_LEN = 8        # frames per effect sequence
BOX_ROWS = 40      # hit-box rows (Chaser uses 37, Boss body tables up to 39)
BOX_LEN = 128      # entries per hit-box row: index (state << 1) + 1 for states below 64

# Effects, shots, traps, items and carriers draw from the act/<n> images (GameState.actImages,
# read by Engine.draw, Bullet, PathSprite and unnamed.Sprite); act/1 is loaded on every map
# (ResourceLoader.baseSlotIds).
IMG_EFFECT = IMG_ITEM
# An object's position is the middle of its bottom edge: parts and boxes sit at (-w/2, -h).
EFFECT_CLIPS = [[[0, 0, 16, 16]] for _ in range(GROUPS)]            # effectClips
EFFECT_FRAMES = [[[IMG_EFFECT, 1, -8, -16]] for _ in range(GROUPS)]  # effectFrames (frame 0)
EFFECT_SEQ = [[[0] * SEQ_LEN for _ in range(ACTIONS)] for _ in range(GROUPS)]  # effectSequences
EFFECT_SIZES = [[16, 16] * ACTIONS for _ in range(GROUPS)]          # effectBoxSizes (w, h)
EFFECT_OFFSETS = [[-8, -16] * ACTIONS for _ in range(GROUPS)]       # effectBoxOffsets (x, y)
# Group 0 action 1: the 48 x 16 moving platform (PathSprite kind 0, sprite 1).
EFFECT_CLIPS[0] = [[0, 0, 16, 16], [0, 0, 48, 16]]
EFFECT_FRAMES[0] = [[IMG_EFFECT, 1, -8, -16], [IMG_EFFECT, 2, -24, -16]]
EFFECT_SEQ[0][PLATFORM_SPRITE] = [1] * SEQ_LEN
EFFECT_SIZES[0][2 * PLATFORM_SPRITE:2 * PLATFORM_SPRITE + 2] = [48, 16]
EFFECT_OFFSETS[0][2 * PLATFORM_SPRITE:2 * PLATFORM_SPRITE + 2] = [-24, -16]


def box_rows(w, h, big=None):
    """bodySizes (w, h at even/odd) and bodyOffsets (x offset at even) rows."""
    sizes, offs = [], []
    for r in range(BOX_ROWS):
        bw, bh = big.get(r, (w, h)) if big else (w, h)
        sizes.append([bw, bh] * (BOX_LEN // 2))
        offs.append([-(bw // 2), 0] * (BOX_LEN // 2))
    return sizes, offs


HIT_SIZES, HIT_OFFSETS = box_rows(16, 32, {26: (32, 48), 37: (16, 16)})
# Attack boxes: attackIds[type][state] -> attackFrames[type][0][frame] -> attackRects[type][0].
ATTACK_TYPES = BOX_ROWS   # attackBox(form) for the player, attackBox(spriteId) for others
ATTACK_INDEX = [[0] * 64 for _ in range(ATTACK_TYPES)]               # attackIds
ATTACK_MASKS = [[[0] * 16] for _ in range(ATTACK_TYPES)]             # attackFrames
ATTACK_BOXES = [[[10, -30, 24, 30]] for _ in range(ATTACK_TYPES)]    # attackRects
ATTACK_MASKS[26] = [[0] * 72]   # the map-10 boss (statTable row 23): its attacks run to 65 ticks


def build_drawotherdata():
    return pack_sections([
        enc_short3d(EFFECT_FRAMES),                       # 0 effectFrames
        enc_short3d(EFFECT_CLIPS),                        # 1 effectClips
        enc_short3d(EFFECT_SEQ),                          # 2 effectSequences
        enc_short_table(EFFECT_SIZES),                    # 3 effectBoxSizes
        enc_byte_table(EFFECT_OFFSETS),                   # 4 effectBoxOffsets
        enc_byte_table(HIT_SIZES),                        # 5 bodySizes
        enc_byte_table(HIT_OFFSETS),                      # 6 bodyOffsets
        enc_byte3d(ATTACK_MASKS),                         # 7 attackFrames
        enc_short3d(ATTACK_BOXES),                        # 8 attackRects
        enc_byte_table(ATTACK_INDEX),                     # 9 attackIds
        EMPTY, EMPTY,                                     # 10, 11 not read
    ])


# ---------------------------------------------------------------------------------------------
# OtherData (loadOtherData): per-scene image lists, tables read by index.
# ---------------------------------------------------------------------------------------------

TILE_SHEET = 0                 # /res/0.png
ACTOR_ENTRIES = [[TILE_SHEET, 0] for _ in range(SCENES)]   # pos 1: tile sheet, back layer back/0
# pos 13 (GameState.backdropTable), one row per tile sheet id (sceneBackdrops[s][0]); five back
# layers a field: 0-4 y, 5-9 scroll shift (camera x >> n), 10-14 x, 15-19 type (-1 = fixed at x 0),
# 20-24 self-scrolling (step in 5-9). Layer images are at least 240 wide.
BACK_LAYERS = [[0] * 5 + [1] * 5 + [0] * 5 + [-1] * 5 + [0] * 5]
COSINES = [int(math.floor(64 * math.cos(math.radians(9 * k)) + 0.5)) for k in range(40)]
TILE_ENTRIES = [[5, 0, 1, 2, 10]]          # pos 5: act/5 for those scenes (plus its tinted copy)
ACTION_ROWS = [[0] * 128 for _ in range(64)]   # pos 10: every state plays animation row 0
SLOT_IDS = [[66, 67] for _ in range(SCENES)]   # pos 12: extra t<n> images per scene: the talk
                                               # and hub-exit marker strips (Actor, GameState)
SLOT_IDS[3] = [66, 67, 38, 39]                 # auto-scroll stage: its top and bottom banners
SLOT_IDS[0] = [66, 67, 35]                     # hub: also the drops the ending draws (drawRain)
CLIPS = [[0, 0, 16, 32, 0, 0, 32, 48, 0, 0, 16, 16] for _ in range(40)]   # pos 21 (and 6)
# pos 0 (otherBytesC, a byte table by map id; no code uses it): zero offsets.
LEVEL_DATA = [[0] * 64 for _ in range(SCENES)]
# pos 8 (cameraPans, GameState.applyState and updateDemo): camera pans, row code - 1 for an
# organ's code (trapTable column 5): code, x step, y step, first and last moving frame. The pan
# (scene 8) moves the camera on those frames and then holds it (scene 9) until the player's demo
# script runs out (PlayerActor.runDemoStep sets cutsceneDone and the letterbox closes).
PAN_RIGHT = 1
PANS = [[PAN_RIGHT, 8, 0, 10, 45]]          # 8 px a frame for 36 frames: 288 px to the right
# pos 9 (lockZones, a global short table): lock zones, one row per zone:
#   0 map, 1 x, 2 y, 3 w, 4 h, 5 -1 (never a map id), 6 wave index (WAVES), 7 repeats,
#   8 follow-up state (-1 none), 9 value, 10 option.
ZONES = [[2, 320, 0, 240, 320, -1, 0, 0, -1, 0, 0]]
# pos 16 (snagAreas, GameState.checkItemHits): snag areas of the auto-scroll stage, one row per
# area: 0 x, 1 y, 2 w, 3 h, 4 unused, 5 map. A player who touches one is no longer carried along
# by the screen's left edge and is knocked out if the screen leaves it behind (followCamera).
SNAGS = [[800, G - 32, 32, 32, 0, 3]]


def build_otherdata():
    return pack_sections([
        enc_byte_table(LEVEL_DATA),        # 0 otherBytesC
        enc_byte_table(ACTOR_ENTRIES),     # 1 sceneBackdrops
        EMPTY, EMPTY,                      # 2, 3 int matrices, read and dropped
        enc_byte_array(COSINES),           # 4 cosTable
        enc_byte_table(TILE_ENTRIES),      # 5 tileEntries
        enc_short_jagged(ITEM_EFFECTS),    # 6 itemEffectTable = Config.itemEffects
        EMPTY,                             # 7 otherTiles
        enc_byte_table(PANS),              # 8 cameraPans
        enc_short_table(ZONES),            # 9 lockZones
        enc_byte_table(ACTION_ROWS),       # 10 actionTables
        EMPTY,                             # 11 not read
        enc_byte_table(SLOT_IDS),          # 12 sceneTextIds
        enc_short_table(BACK_LAYERS),      # 13 backdropTable (back layers)
        EMPTY, EMPTY,                      # 14, 15 read and dropped
        enc_short_table(SNAGS),            # 16 snagAreas
        EMPTY, EMPTY, EMPTY, EMPTY,        # 17-20 read and dropped
        enc_short_jagged(CLIPS),           # 21 clipRects
    ])


# ---------------------------------------------------------------------------------------------
# Text: /res/StringData (tables at fixed offsets) and /res/string.
# ---------------------------------------------------------------------------------------------

# offset 0, creditLines: the ending's scrolling lines.
ENDING_LINES = ['The End', '', 'Placeholder credits', 'Thanks for playing']

# offset 229, interfaceTexts and promptTexts. Read by the first commit: 0-2 (pause screen), 9 and 11
# (world map soft keys), 25 (ending skip hint), 30 (no-save notice). The other slots hold the
# other labels the screens print, for the arrays that have no source yet.
UI_STRINGS = [''] * 32
UI_STRINGS[0] = 'Paused'
UI_STRINGS[1] = 'Resume'
UI_STRINGS[2] = 'Exit'
UI_STRINGS[3] = 'Yes'
UI_STRINGS[4] = 'No'
UI_STRINGS[5] = 'Sound on'
UI_STRINGS[6] = 'Sound off'
UI_STRINGS[9] = 'Enter'
UI_STRINGS[11] = 'Back'
UI_STRINGS[12:19] = ['New game', 'Continue', 'More games', 'Settings', 'Help', 'About', 'Exit']
UI_STRINGS[19:22] = ['Loading...', '4/6 walk 2 jump 5 hit', '0 map']
UI_STRINGS[25] = 'Skip'
UI_STRINGS[26:30] = ['Level up!', 'New pet!', 'Got a ticket!', 'No tickets']
UI_STRINGS[30] = 'No saved game'
UI_STRINGS[31] = 'Pet chosen'

# offset 816, helpPages: the help pages (drawTextMenu; four pages of up to 8 lines).
HELP_PAGES = [
    ['Help 1: moving', '4/6 walk', '2 jump, 2 twice', 'jumps again'],
    ['Help 2: fighting', '5 attack', '* changes weapon', '0 sub-weapon'],
    ['Help 3: people', '5 next to someone', 'talks to them'],
    ['Help 4: menus', 'Left soft: menu', 'Right soft: map'],
]
HELP_LINES = []
for _page in HELP_PAGES:
    HELP_LINES += _page + [''] * (8 - len(_page))

# offset 1522: read and dropped.
SPARE_STRINGS = ['Armour', 'Defence up']

# offset 1669 (stringOffsets[6]): the dialog pages, read by openTalkPage as talkPages.
# Each entry is two letters and the text: letter 1 = speaker (index into /res/string,
# 'a' = 0), letter 2 = name colour, 'c' (2) also shows the portrait.
def page(speaker, portrait, text):
    return chr(97 + speaker) + ('c' if portrait else 'a') + text


SPEAKERS = ['Guide: ', 'Hero: ', 'Elder: ', 'Smith: ', 'Armourer: ', 'Keeper: ', 'Dealer: ']
DIALOG = [page(0, False, 'Page %d' % i) for i in range(182)]
DIALOG[0] = page(0, False, 'Welcome! Talk to the elder with 5')     # hub intro (SCRIPTS[6])
DIALOG[1] = page(0, False, 'Tutorial: 4/6 walk, 2 jump, 5 attack')  # tutorial (SCRIPTS[1])
for _stage, (_intro, _active, _done) in enumerate([((22, 27), 36, 37), ((49, 55), 60, 61),
                                                  ((74, 80), 88, 89), ((107, 110), 118, 119),
                                                  ((127, 130), 137, 138), ((151, 153), 158, 159),
                                                  ((166, 170), 180, 181)]):
    # Stage.table: intro pages from column 0 - 1 up to column 1, the active and done pages.
    for _k in range(*_intro):
        DIALOG[_k] = page(2, True, 'Quest %d, page %d' % (_stage, _k - _intro[0] + 1))
    DIALOG[_active] = page(2, True, 'Quest %d is open' % _stage)
    DIALOG[_done] = page(2, True, 'Quest %d is done' % _stage)
DIALOG[181] = page(2, True, 'All quests done')
DIALOG += [
    page(3, True, 'Weapon upgrade'),       # length-4: weapon smith (action 9)
    page(4, True, 'Armour upgrade'),       # length-3: armourer (action 10)
    page(5, True, 'Choose a pet'),         # length-2: pet keeper (action 11)
    page(6, True, 'Slot game'),            # length-1: dealer (action 7)
]

STRING_OFFSETS = [(0, ENDING_LINES), (229, UI_STRINGS), (816, HELP_LINES),
                  (1522, SPARE_STRINGS), (1669, DIALOG)]


def build_stringdata():
    out = b''
    for pos, strings in STRING_OFFSETS:
        assert len(out) <= pos, (pos, len(out))
        out += b'\x00' * (pos - len(out)) + enc_string_table(strings)
    return out


# ---------------------------------------------------------------------------------------------
# Sound: any valid MIDI file; one note.
# ---------------------------------------------------------------------------------------------

MIDI = bytes.fromhex('4D546864 00000006 0000 0001 0060 4D54726B 0000000C 00903C40 60803C40 00FF2F00'
                     .replace(' ', ''))


# ---------------------------------------------------------------------------------------------
# Pictures: placeholder PNGs, indexed colour (recolorImage edits the PLTE chunk), one colour or
# fully transparent, at least as large as every region the code cuts from them.
# ---------------------------------------------------------------------------------------------

CLEAR = None
DARK, PANEL, BAR, GREY, CURSOR = 0x101830, 0x203050, 0xF0C020, 0x808080, 0xFFFF00
ACT_COLOURS = {0: 0x3060F0, 1: 0xF0F040, 2: 0xE03030, 3: 0x30C030, 4: 0xE040E0}


def png(w, h, colour):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack(
            '>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    rgb = 0 if colour is None else colour
    out = b'\x89PNG\r\n\x1a\n'
    out += chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    out += chunk(b'PLTE', struct.pack('>BBB', rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255))
    if colour is None:
        out += chunk(b'tRNS', b'\x00')
    out += chunk(b'IDAT', zlib.compress(b'\x00' * ((w + 1) * h), 9))
    out += chunk(b'IEND', b'')
    return out


# Text-image ids the code loads: ResourceLoader.commonTextIds, t34/t35/t56 (menus), the cut-scene's
# textIds and the SLOT_IDS above.
TEXT_IDS = sorted(set([0, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 24, 25, 26, 29, 30, 31, 34, 36,
                       37, 40, 41, 42, 56, 58, 59, 60, 61, 62, 63, 68, 70, 71, 72, 75, 76, 77]
                      + [34, 35, 56] + [17, 18, 20, 22, 42, 58, 65, 73, 74, 77]
                      + [i for row in SLOT_IDS for i in row]))
# act/<n> the code loads: arm slots, base slots, tileEntries, cut-scene 15/16, scene 17's 33.
ACT_IDS = sorted(set([0, 2, 26, 29, 32, 1, 3, 4, 23, 25, 27, 28, 30, 31, 15, 16, 33]
                     + [row[0] for row in TILE_ENTRIES]))

IMAGES = {}   # path without ".png" -> (width, height, colour or CLEAR)


def img(path, w, h, colour=CLEAR):
    IMAGES[path] = (w, h, colour)


img('%d' % TILE_SHEET, 16, 16, GREY)       # tile sheet: one 16 x 16 ground cell
img('dialog0', 120, 64, PANEL)             # dialog bar (drawn and mirrored: 240 wide)
img('loading', 32, 16)
img('back/0', 240, 320, 0x305070)       # back layer behind the tiles
img('win', 64, 32)
for _i in TEXT_IDS:
    img('t%d' % _i, 96, 32)                # labels; t66/t67 are 3 x 29 px marker strips
img('t38', 240, 144)                       # auto-scroll banners (drawGaming): three 240 x 48
img('t39', 240, 48)                        # frames, and three 240 x 16 frames
for _i in ACT_IDS:
    img('act/%d' % _i, 64, 64, ACT_COLOURS.get(_i, 0x909090))
for _i in (0, 1):
    img('cg/%d' % _i, 128, 128)            # cut-scene scrolling layers
img('cg/2', 40, 24)                        # cut-scene sparkles (cuts up to 39 x 23)
img('cg/4', 64, 64)
for _i in range(5, 9):
    img('cg/%d' % _i, 80, 128)             # cut-scene door frames
img('gm/0', 110, 240, PANEL)               # in-game menu panel (drawn and mirrored)
for _i in range(1, 5):
    img('gm/%d' % _i, 64, 32)
img('head/0', 64, 80)                      # dialog portrait
img('logo/0', 120, 40)                     # title
img('logo/1', 240, 60)                     # sound question
img('logo/2', 120, 40)                     # animated logo backdrop
img('logo/3', 240, 320, DARK)              # "more games" / exit screens
for _i in range(8):
    img('logonew/logo%d' % _i, 52, 72)     # animated logo parts (cuts up to 51 x 72)
img('map/0', 8, 8, 0xFF0000)               # map view marker, blink frame
img('map/9', 8, 8, 0xFF0000)
for _i in range(1, 9):
    img('map/%d' % _i, 120, 120)           # map view region pictures
img('menu/0', 64, 32)
img('menu/1', 240, 320, DARK)              # main menu background
img('menu/2', 8, 12, 0xFFFFFF)             # main menu arrow (drawn and mirrored)
img('menu/3', 64, 32)
img('menu/4', 64, 32)
img('music/0', 240, 320, DARK)             # background of the text and loading screens
img('music/1', 64, 32)
img('music/2', 32, 32)                     # loading screen corner decoration
img('music/3', 128, 16, BAR)               # loading bar and HUD power bar (up to 125 px)
img('smallgame/0', 168, 32, 0xC0C0C0)      # six 28 x 32 reel symbols
img('smallgame/1', 120, 180, PANEL)        # slot-machine panel (drawn and mirrored)
img('smallgame/2', 100, 20)                # 5-frame strip
img('smallgame/3', 120, 20)                # 6-frame strip
for _i in range(4, 8):
    img('smallgame/%d' % _i, 120, 24)
for _i in range(1, 12):
    img('statusBar/%d' % _i, 128, 26)      # HUD pieces; statusBar/2 is a digit strip
img('statusBar/12', 192, 26)               # boss health bars (cuts 192 x 16 and 144 x 10)
for _i in range(16):
    img('armLevel/%d' % _i, 96, 64)        # upgrade and pet screens (grids of up to 6 cells)
for _i in range(5):
    img('tip/%d' % _i, 96, 32)
for _i in range(5):
    img('project/%d' % _i, 96, 32)
img('worldmap/0', 110, 160)                # world map panel (drawn and mirrored)
img('worldmap/1', 72, 16)                  # cuts up to 70 x 16
img('worldmap/2', 20, 20)                  # cuts up to 18 x 20
img('worldmap/3', 12, 12, CURSOR)          # region cursor, two blink frames
img('worldmap/4', 12, 12, CURSOR)
img('worldmap/5', 240, 320, 0x103020)      # world map and main menu scrolling background
img('worldmap/6', 110, 30)
img('worldmap/7', 110, 110)


# ---------------------------------------------------------------------------------------------
# Regions 2-7 of the world map (GameState.groupTable rows 2-7): the map the world map loads, a
# level exit to the region's last map (GameState.expThresholds) and the way back to the hub there
# (exits[0], a type-14 object that starts inactive).
# ---------------------------------------------------------------------------------------------

# (first map, last map, boss enemyType). The boss's defeat records the kill event that completes
# the region's quest (Stage.events codes 24, 25, 22, 26, 22 for quests 1, 2, 4, 5, 6) and opens
# exits[0] (Boss.update, action 14, or its death script 28 / 30). Region 4 (quest 3) has no boss:
# its quest item is picked up on map 33, where an organ opens the way back and pans the camera to
# it; the player's script then is map 33's opening script 23 (StageRenderer.sceneScripts), whose end
# there sets cutsceneDone.
REGIONS = [(11, 17, 24), (18, 24, 25), (25, 33, None), (34, 41, 22), (42, 49, 26), (50, 59, 22)]
ITEM_QUEST = 14
for _first, _last, _boss in REGIONS:
    MAPS[_first] = MAPS[_last] = room(40)
    SPAWNS[_first] = [spawn(40, PY, 1)] * 4
    SPAWNS[_last] = [spawn(64, PY, 1)] * 4
    EXITS[_first] = [[608, G - 64, 16, 64, _last, 0]]
    TRAPS[_last] = [[480, G - 32, 0, 12, 32, 32, 0, 0, 14]]    # 0 way back to the hub
    if _boss is None:
        ITEMS[_last] = [[240, G - 16, ITEM_QUEST]]
        # 1 organ (as on map 2): opens row 0 (action 3) with the camera pan PAN_RIGHT
        TRAPS[_last].append([120, G - 16, 3, 10, 0, PAN_RIGHT, 0, 0, 1, 1])
    else:
        BOSSES.append([400, G, 30, 2, _boss, _last, 2, 2])
        TILE_ENTRIES[0].append(_last)


# ---------------------------------------------------------------------------------------------

def build_all():
    files = {
        'SpData': build_spdata(),
        'trackInfor': build_trackinfor(),
        'PersonData': build_persondata(),
        'DrawActorData': build_drawactordata(),
        'DrawOtherData': build_drawotherdata(),
        'OtherData': build_otherdata(),
        'StringData': build_stringdata(),
        'string': enc_string_table(SPEAKERS),
        'music/music.mid': MIDI,
        'sound.mid': MIDI,
    }
    for map_id, data in MAPS.items():
        files['data/newbig%d.bin' % map_id] = data
    for path, (w, h, colour) in IMAGES.items():
        files[path + '.png'] = png(w, h, colour)
    return files


def main():
    files = build_all()
    for name in sorted(files):
        path = os.path.join(ROOT, name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(files[name])
    print('%d files, %d bytes under %s' % (len(files), sum(map(len, files.values())), ROOT))


if __name__ == '__main__':
    main()
