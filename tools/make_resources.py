#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources in their plainest working form: blank
(transparent) placeholder images, sprite and map data in the formats the loaders read. Run: python3 tools/make_resources.py"""
import os, struct, zlib, sys
R = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

def png(w, h):
    raw = b''.join(b'\x00' + b'\x00\x00\x00\x00' * w for _ in range(h))
    def chunk(t, d):
        c = struct.pack('>I', len(d)) + t + d
        return c + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def pak(entries):
    k = (2 * len(entries) + 1) & 0xff
    out = struct.pack('>h', len(entries))
    for e in entries:
        out += struct.pack('>H', len(e)) + bytes((b + k) & 0xff for b in e)
    return out

def put(path, data):
    p = os.path.join(R, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'wb').write(data if isinstance(data, bytes) else data.encode('utf-8'))

# PNG placeholders: (w, h) where the code cuts them (resources.md 3.1), else 1x1
# (ziSmall and ziBig get row heights too: the title places its menu rows from their heights, and
# 1-pixel rows would put the selected entry below the 320-pixel screen)
SIZES = {'properties': (34, 1), 'ziSmall': (96, 16), 'ziBig': (384, 24), 'task': (2, 1),
         'num0': (11, 1), 'num1': (11, 1), 'num2': (11, 1), 'num3': (11, 1), 'ui/word/num1': (11, 1),
         'ui/word/num2': (11, 1), 'backScence': (32, 1), 'musouSSX': (65, 75), 'musouCH': (91, 83),
         'musouXH': (87, 83), 'musouCR': (82, 86), 'musouCC': (58, 78), 'ui/jiantou': (2, 1),
         'ui/jiantou2': (2, 1), 'sms/smsItem': (5, 1), 'sms/specialItemName': (5, 1),
         # cells the drawing code cuts: soft-key labels 6, loading icons 4, NPC markers 4, HUD labels 3,
         # HUD slot labels 3, menu tabs 4, tab names 4, ranks 8, halves 2, info headers 4; portrait crops
         'beginOkBack': (6, 1), 'LOAD': (4, 1), 'title': (4, 1), 'ui/mql': (3, 1), 'ui/xjl': (3, 1),
         'ui/card': (4, 1), 'ui/cardname': (4, 1), 'chenghao': (8, 1), 'lock': (2, 1), 'lj': (2, 1),
         'ui/word/1': (2, 1), 'ui/word/mission': (4, 1), 'ui/fire': (4, 1), 'musouHero': (93, 78), 'hitHero': (93, 79),
         'musouBack': (32, 1)}
PNGS = ('logo/0 logo/1 logo/2 logo/3 logo/4 logo/5 logo/6 logo/7 logo/star1 logo/star2 logo/logoBack sanGuoLogo '
        'beginBack beginBack1 ziSmall ziBig LOAD ui/edgeA ui/edgeB ui/edgeC ui/blank1 ui/blank1b ui/blank2 '
        'ui/blank2b ui/blank5 ui/blank7 ui/blank8 ui/okback ui/jiantou beginOkBack tile num0 num1 num2 num3 '
        'backScence task lj th title ui/fire ui/getWx flash musouHero name0 name1 name2 name3 name4 name5 name6 '
        'properties hitHero ui/map ui/xjl ui/word/num1 ui/mql musouBack ui/pdBlank ui/bomb lose musouSSX musouCH '
        'musouXH musouCR musouCC chenghao lock ui/cardname ui/card ui/word/num2 ui/word/word ui/word/1 '
        'ui/word/mission ui/word/wx ui/jiantou2 sms/buyWx sms/smsItem sms/specialItemName gmg/0 gmg/1 gmg/2 '
        'gmg/3 gmg/4').split()
for n in PNGS:
    put('/%s.png' % n, png(*SIZES.get(n, (1, 1))))

NAMES = ["player", "boss_ssx", "enemy_jb", "enemy_sb", "enemy_fj", "boss_ch", "boss_xh", "boss_cr",
         "boss_cc", "npc_sq", "npc_pt", "npc_zy", "npc_zc", "npc_zgl", "texiao", "arrow",
         "common", "riverside", "properties", "bo", "musou", "ch_bo", "flyItem", "indicator",
         "map", "Emotion", "player_bz", "npc_hg", "donghua", "ships", "anniu", "hero",
         "ssx", "cr", "cc", "xh", "ch", "hg", "zgl", "zy",
         "sq", "zc", "pt", "levelUp", "save", "tears", "butter", "fire",
         "feng", "shi1", "shi2"]
# Animation groups: the player's actions go up to 41, enemy variants add 8 per variant. Each group plays
# FRAMES frames of DURATION ticks, enough for the frame-numbered steps (dash frames 1 and 4, combo steps).
# Two frame definitions: 0 carries only the body box, 1 also the attack box (in front, mirrored with the
# sprite). performAttack tests every layer-5 sprite's attack box against the player whenever any enemy
# attacks, so an enemy carries its attack box only on the hit frame of its attack actions; the player's
# combo actions (applyPassiveBuffs) and the shots (layer 6, triggerMeleeAttack) carry it on every frame.
GROUPS, FRAMES, DURATION = 48, 6, 1
BODY, ATTACK = (-10, -30, 10, 0), (-5, -30, 60, 0)    # the attack box reaches the AI's reach (STAT_RATE 50-70)
PLAYER_ATTACKS = set(range(6, 26)) | set(range(34, 40)) | {41}
ENEMY_ATTACKS = {2, 10, 18} | {8, 11, 13, 14}
SHOTS = {'arrow', 'bo', 'ch_bo', 'flyItem', 'musou'}
def frames_of(name, group):
    if name in SHOTS or (name == 'player' and group in PLAYER_ATTACKS):
        return [1] * FRAMES
    if (name.startswith('enemy_') or name.startswith('boss_')) and group in ENEMY_ATTACKS:
        return [0, 0, 0, 1, 0, 0]                                             # one hit frame
    return [0] * FRAMES
def sprite_bin(name, w, h):
    out = struct.pack('>h', 1) + struct.pack('>hhhh', 0, 0, w, h)           # one region: the sheet
    out += struct.pack('>h', 2)
    for box in ((0, 0, 0, 0), ATTACK):                                        # frame 0, frame 1
        out += struct.pack('>b', 1) + struct.pack('>hhhh', 0, 0, -(w // 2), -h) + struct.pack('>8b', *(BODY + box))
    out += struct.pack('>h', GROUPS)
    for g in range(GROUPS):
        out += struct.pack('>b', FRAMES) + b''.join(struct.pack('>ii', f, DURATION) for f in frames_of(name, g))
    return out
for n in NAMES:
    w, h = (110, 130) if n in ('ssx', 'cr', 'cc', 'xh', 'ch', 'hg', 'zgl', 'zy', 'sq', 'zc', 'pt') else (1, 1)
    put('/sprite/%s.bin' % n, sprite_bin(n, w, h))
    if n != 'properties':
        put('/sprite/%s.pak' % n, pak([png(w, h)]))

put('/cartoon.pak', pak([]))
# 40 scenes, one full-screen fill each (a slow fade from black), so the cartoon plays for a few
# seconds at its 150 ms frame and can be skipped with the right soft key before it ends
put('/cartoon.txt', '0\n40\n' + ''.join('1\n1,0,0,240,320,0xff%02x%02x%02x\n' % (i * 4, i * 4, i * 4) for i in range(40)))
put('/scene/map0.pak', pak([]))
put('/scene/map1.pak', pak([]))

# Scene maps /scene/map<k>.bin (TileMap.loadScene). Objects: UTF name, then b1 = pass (getTileEndFrame),
# b2 = animation (getTileKind), s1 = x (getTileStartFrame), s2 = y (getTileDelay), s3..s6 = trigger area
# left, top, right, bottom (getTileBoundsH, BoundsX, BoundsY, BoundsW), b3 = primary param (getTileFlags),
# b4 = secondary param (getTileType), b5 (not kept): the order spawnMapObject reads them through Item.
def scene(cols, rows, objects):
    out = struct.pack('>hhbbhh', rows * 32, cols * 32, 32, 32, rows, cols)
    out += struct.pack('>h', 255) * (rows * cols)                           # empty tiles, no tile image
    out += b'\x01' * (rows * cols)                                            # collision: walkable
    out += struct.pack('>h', len(objects))
    for name, group, anim, x, y, area, p1, p2 in objects:
        u = name.encode('utf-8')
        out += struct.pack('>H', len(u)) + u + struct.pack('>bbhhhhhhbbb', group, anim, x, y, *area, p1, p2, 0)
    return out
# The first level, 45 x 16 tiles: the player and six squads of four foot soldiers along the way (enemy_jb,
# pass 9, so variant 1; action 0 gives them the plain soldier's numbers); they fight back and drop an item
# now and then (one in five) when they die.
troop = [('enemy_jb', 9, 0, 320 + 200 * (i // 4) + 30 * (i % 2), 220 + 40 * (i % 4 // 2), (0, 0, 0, 0), 0, 0)
         for i in range(24)]
put('/scene/map0.bin', scene(45, 16, [('player', 0, 0, 160, 256, (0, 0, 0, 0), 0, 0)] + troop))

# Story scripts /Scripts/<name>.dat (ScriptPlayer.loadScript): int count, then the commands (byte opcode and
# its arguments). The opening script only hands the player over: op 8 (int type, int action, byte facing) =
# updateSpriteActions(0, 40, 0), the player (spawned in action 0, which has no way out) to idle 40 facing
# right. The other scripts hold no command: each ends at once.
put('/Scripts/begin0.dat', struct.pack('>ibiib', 1, 8, 0, 40, 0))
for n in ('begin1', 'begin2', 'begin3'):
    put('/Scripts/%s.dat' % n, struct.pack('>i', 0))
