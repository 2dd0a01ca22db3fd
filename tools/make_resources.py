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
# combo actions (applyPlayerHits) and the shots (layer 6, triggerMeleeAttack) carry it on every frame.
GROUPS, FRAMES, DURATION = 48, 6, 1
BODY, ATTACK = (-10, -30, 10, 0), (-5, -30, 60, 0)    # the attack box reaches the AI's reach (STAT_REACH 50-70)
TOUCH = (-20, -30, 20, 0)   # a door's or save point's box (frame 2): the player placed 40 px beside a door is off it
PLAYER_ATTACKS = set(range(6, 26)) | set(range(34, 40)) | {41}
ENEMY_ATTACKS = {2, 10, 18} | {8, 11, 13, 14}
SHOTS = {'arrow', 'bo', 'ch_bo', 'flyItem', 'musou'}
def frames_of(name, group):
    # the door (activateSwitches tests the indicator's attack box) and the save point (updateSavePointFlag tests
    # its attack box) touch the player with that box, so they carry it on every frame
    if name in ('indicator', 'save'):
        return [2] * FRAMES
    if name in SHOTS or (name == 'player' and group in PLAYER_ATTACKS):
        return [1] * FRAMES
    if (name.startswith('enemy_') or name.startswith('boss_')) and group in ENEMY_ATTACKS:
        return [0, 0, 0, 1, 0, 0]                                             # one hit frame
    return [0] * FRAMES
def sprite_bin(name, w, h):
    out = struct.pack('>h', 1) + struct.pack('>hhhh', 0, 0, w, h)           # one region: the sheet
    out += struct.pack('>h', 3)
    for box in ((0, 0, 0, 0), ATTACK, TOUCH):                                 # frames 0, 1, 2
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
put('/scene/map0.bin', scene(16, 16, [('player', 0, 1, 160, 256, (0, 0, 0, 0), 0, 0),
                                      ('enemy_jb', 9, 0, 300, 256, (0, 0, 0, 0), 0, 0),
                                      ('enemy_sb', 3, 0, 300, 320, (0, 0, 0, 0), 0, 0),
                                      # the door to the town: an indicator (layer 7, sprite 23) whose params are the
                                      # scene it leads to (5) and the entry side there (1); its animation (0) is the
                                      # side it is entered from when coming back. It shows once the mission's flag 5
                                      # is set and layer 5 is empty (both enemies down).
                                      ('indicator', 9, 0, 480, 256, (0, 0, 0, 0), 5, 1),
                                      # a story trigger (donghua: layer 10, sprite 28, hidden) on the way to the door:
                                      # its area, x 400-460 over the whole height, plays begin3 once on the first run
                                      ('donghua', 7, 0, 430, 256, (-30, -256, 30, 256), 0, 0)]))
# The town (scene 5: isSpecialMode, and mapSpriteIndex keeps 5 while lives2 is below 17): the player, NPCs 1
# (boss_ssx), 4 (enemy_fj) and 9 (npc_sq), which special mode puts in layer 12 for talking, a save point (layer 10,
# sprite 44) and the entry marker (animation 1 = the side the first level's door leads to) that is also the door
# back to scene 0 (entry side 0). The player is placed 40 pixels right of the marker.
put('/scene/map5.bin', scene(16, 16, [('player', 0, 1, 160, 256, (0, 0, 0, 0), 0, 0),
                                      ('indicator', 9, 1, 40, 256, (0, 0, 0, 0), 0, 0),
                                      ('npc_sq', 4, 0, 180, 256, (0, 0, 0, 0), 0, 0),
                                      ('enemy_fj', 6, 0, 280, 256, (0, 0, 0, 0), 0, 0),
                                      ('boss_ssx', 0, 0, 380, 256, (0, 0, 0, 0), 0, 0),
                                      ('save', 10, 0, 300, 320, (0, 0, 0, 0), 0, 0),
                                      # the door on to the next town (scene 7, entry side 1), the marker for coming back (0)
                                      ('indicator', 9, 0, 480, 256, (0, 0, 0, 0), 7, 1)]))
# The next town (scene 7, also isSpecialMode): enemy_fj there is the special merchant (screen 16); the entry
# marker (animation 1, the side town 5's door leads to) is also the door back to town 5 (entry side 0).
put('/scene/map7.bin', scene(16, 16, [('player', 0, 1, 160, 256, (0, 0, 0, 0), 0, 0),
                                      ('indicator', 9, 1, 40, 256, (0, 0, 0, 0), 5, 0),
                                      ('enemy_fj', 6, 0, 280, 256, (0, 0, 0, 0), 0, 0)]))
# The challenge maps (ssx's screen 23 picks one through challengeLevelIds: 74-76, 78-81, 82): the player and two
# enemies as on the first level; clearing layer 5 pays the tier's merit and returns to scene 24
# (updateRewardState), a field with the player and a door (indicator) to the town (scene 5, entry side 1).
for k in (74, 75, 76, 78, 79, 80, 81, 82):
    put('/scene/map%d.bin' % k, scene(16, 16, [('player', 0, 1, 160, 256, (0, 0, 0, 0), 0, 0),
                                               ('enemy_jb', 9, 0, 300, 256, (0, 0, 0, 0), 0, 0),
                                               ('enemy_sb', 3, 0, 300, 320, (0, 0, 0, 0), 0, 0)]))
put('/scene/map24.bin', scene(16, 16, [('player', 0, 1, 160, 256, (0, 0, 0, 0), 0, 0),
                                       ('indicator', 9, 0, 480, 256, (0, 0, 0, 0), 5, 1)]))

# Story scripts /Scripts/<name>.dat (ScriptPlayer.loadScript): int count, then the commands (byte opcode and
# its arguments). The opening script only hands the player over: op 8 (int type, int action, byte facing) =
# updateSpriteActions(0, 40, 0), the player (spawned in action 0, which has no way out) to idle 40 facing
# right. The other scripts hold no command: each ends at once.
def utf(t):
    u = t.encode('utf-8')
    return struct.pack('>H', len(u)) + u
# A dialog is op 5 (UTF text, byte speaker, byte animation) = showPortraitDialog: the speaker (a dispatchSpawn type and a
# GameTexts.characterNames index: 0 the hero, shown left; 1 ssx, 9 sq, 11 zy, 13 zgl, 10 pt, 27 hg, shown right;
# 2 and 4 have no portrait) is shown beside the text until OK/5 pages past its end.
def say(text, who):
    return b'\x05' + utf(text) + struct.pack('>bb', who, 0)
def script(*ops):
    return struct.pack('>i', len(ops)) + b''.join(ops)
# begin0 then gives the first mission: op 9 (UTF name) = createMission("mission_0").
put('/Scripts/begin0.dat', struct.pack('>ibiib', 2, 8, 0, 40, 0) + b'\x09' + utf('mission_0'))

# Missions /Missions/<name>.m (Mission.load): short id, UTF title, description, byte type, UTF hint, reward
# (gold base, power of ten), byte pair count and (bag item, count) pairs, the type block, byte objective count
# and objectives, byte chainNext, one unread byte, byte flag mode (0: every map flag set, so every door shows).
def mission(mid, title, desc, mtype, hint, gold, block, chain=0, objectives=()):
    return (struct.pack('>h', mid) + utf(title) + utf(desc) + struct.pack('>b', mtype) + utf(hint)
            + struct.pack('>bbb', gold[0], gold[1], 0) + block + struct.pack('>b', len(objectives))
            + bytes(objectives) + struct.pack('>bbb', chain, 0, 0))
# mission_0, the first level's: kill (type 2) one enemy_jb (id 2) and one enemy_sb (id 3), 200 gold. Its objective
# is the town (scene 5), which the mini-map marks.
put('/Missions/mission_0.m', mission(0, '击退敌兵', '击败两名敌兵', 2, '消灭敌人', (2, 2),
                                     struct.pack('>bbbbb', 2, 2, 1, 3, 1), objectives=(5,)))
# mission_1, next in the chain (newMission): the town's, type 1 on id 9: talking to npc_sq (OK beside it feeds
# its sprite id to onCollect through notifyMission) completes it, 300 gold. It is chained (chainNext 1):
# completing it clears the finished mission's counters (clearProgress) and the story level moves on.
put('/Missions/mission_1.m', mission(1, '进城', '到城中与人交谈', 1, '去城里', (3, 2), struct.pack('>b', 9), chain=1))
# begin1 and then begin2 play once the first level's enemies are down (updateRewardState, first run): a line of
# the hero's, then op 11 (UTF text) = showDialog, the message box of screen 9 that key 0 closes. begin3 (the
# first level's donghua trigger zone's) only waits a few frames (op 7, int ticks).
put('/Scripts/begin1.dat', script(say('敌兵已退，前方便是城门。', 0)))
put('/Scripts/begin2.dat', script(b'\x0b' + utf('城门已开，进城打探消息。')))
put('/Scripts/begin3.dat', script(struct.pack('>bi', 7, 5)))
# Story scripts renwu<level> (startNextTaskScript, when the mission is done and the level is next in the NPC's
# table: GameData.fjLevels holds level 2 for enemy_fj): a talk between the hero and the NPC. renwu0 plays
# at the first defeat of ssx.
put('/Scripts/renwu0.dat', script(say('还没完呢！', 1)))
put('/Scripts/renwu2.dat', script(say('城中可有军情？', 0), say('北门外有敌军出没，小心行事。', 4)))
# Chatter feihua<n> (startChatter picks n from the NPC's table in GameData: ssx 0-3, jb 4-6, fj 7-10, sq 11-13,
# pt 14-16, zy 17-19, zgl 20-22, hg 23): one line by that NPC.
for who, lines in ((1, range(0, 4)), (2, range(4, 7)), (4, range(7, 11)), (9, range(11, 14)), (10, range(14, 17)),
                   (11, range(17, 20)), (13, range(20, 23)), (27, range(23, 24))):
    for n in lines:
        put('/Scripts/feihua%d.dat' % n, script(say('今日城中太平。', who)))
