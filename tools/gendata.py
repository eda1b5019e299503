#!/usr/bin/env python3
"""Generates the game's data and placeholder art into src/main/resources.

    python3 tools/gendata.py

Python 3 standard library only. Every binary file is written in the layout the game's own
readers use (big-endian java.io.DataInputStream):
  tables   GameData.loadHeroSkills/loadItemData/loadBuffs/loadQuests/loadNpcs/loadChests,
           GameData.loadEnemyTemplate + ItemTemplate.load, Chest.readFrom, Equipment/BaseItem.readFrom
  sheets   SpriteSheet.readData, DrawPart.load, TileLayer.load, AnimPart.load
  maps     TileMap.readMap          scripts  ScriptRunner.loadScript + ScriptConstants
  scenes   GameLoader.loadScene + Context/Spawn/Record/TriggerList
The checks at the end read every table back in the Java read order.
Art is placeholder: plain PNGs and sprite sheets drawn with coloured rectangles (DrawPart kinds 2, 3, 6, 7).
"""
import math
import os
import struct
import sys
import zlib

OUT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources'))
FILES = {}


def save(name, data):
    FILES[name] = bytes(data)


# ---------------------------------------------------------------------------------------------- streams

class Out:
    def __init__(self):
        self.b = bytearray()

    def byte(self, v):
        self.b += struct.pack('>b', v)

    def bool(self, v):
        self.b += struct.pack('>?', bool(v))

    def short(self, v):
        self.b += struct.pack('>h', v)

    def int(self, v):
        self.b += struct.pack('>i', v - 0x100000000 if v >= 0x80000000 else v)

    def utf(self, s):
        assert '\0' not in s and all(ord(c) < 0x10000 for c in s), s
        e = s.encode('utf-8')
        self.b += struct.pack('>H', len(e)) + e


class In:
    def __init__(self, data):
        self.d, self.p = data, 0

    def _u(self, fmt):
        v = struct.unpack_from(fmt, self.d, self.p)[0]
        self.p += struct.calcsize(fmt)
        return v

    def byte(self): return self._u('>b')
    def bool(self): return self._u('>?')
    def short(self): return self._u('>h')
    def int(self): return self._u('>i')

    def utf(self):
        n = self._u('>H')
        s = self.d[self.p:self.p + n].decode('utf-8')
        self.p += n
        return s

    def end(self):
        assert self.p == len(self.d), (self.p, len(self.d))


# ---------------------------------------------------------------------------------------------- PNG

class Img:
    def __init__(self, w, h, bg=None):
        self.w, self.h = w, h
        self.p = bytearray(w * h * 4)
        if bg is not None:
            self.rect(0, 0, w, h, bg)

    def px(self, x, y, c, a=255):
        if 0 <= x < self.w and 0 <= y < self.h:
            i = (y * self.w + x) * 4
            self.p[i:i + 4] = bytes(((c >> 16) & 255, (c >> 8) & 255, c & 255, a))

    def rect(self, x, y, w, h, c, a=255):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.px(xx, yy, c, a)

    def png(self):
        raw = b''.join(b'\0' + bytes(self.p[y * self.w * 4:(y + 1) * self.w * 4]) for y in range(self.h))

        def chunk(t, d):
            return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------------------------------------- sprite sheets
# Shapes: (kind, colour, x, y, w, h[, a, b]): kind 3 fillRect, 2 outline (exact w x h), 6 drawArc, 7 fillArc (a, b = angles).
# Boxes: (type, x, y, w, h): 0 body, 1 attack (HitBox); on UI sheets they are the layout rectangles.

def F(c, x, y, w, h):
    return (3, c, x, y, w, h)


def O(c, x, y, w, h):
    return (2, c, x, y, w - 1, h - 1)


def ARC(c, x, y, w, h):
    return (6, c, x, y, w, h, 0, 360)


def DISC(c, x, y, w, h):
    return (7, c, x, y, w, h, 0, 360)


class Sheet:
    def __init__(self):
        self.parts, self.pidx, self.layers, self.lidx, self.anims = [], {}, [], {}, []

    def part(self, kind, col, w, h, a=0, b=0):
        key = (kind, col & 0xffffff, w, h, a, b)
        if key not in self.pidx:
            self.pidx[key] = len(self.parts)
            self.parts.append(key)
        return self.pidx[key]

    def layer(self, shapes, boxes=(), unique=False):
        items = []
        for s in shapes:
            kind, col, x, y, w, h = s[:6]
            items.append((self.part(kind, col, w, h, *s[6:]), x, y))
        key = (tuple(items), tuple(boxes))
        if unique or key not in self.lidx:
            self.lidx[key] = len(self.layers)
            self.layers.append(key)
        return self.lidx[key]

    def anim(self, frames):
        self.anims.append(list(frames))
        return len(self.anims) - 1

    def data(self):
        o = Out()
        o.byte(0)                                   # no images
        o.short(len(self.parts))
        for kind, col, w, h, a, b in self.parts:
            o.byte(kind)
            o.int(col)
            o.short(w)
            o.short(h)
            if 4 <= kind <= 9:
                o.short(a)
                o.short(b)
        o.short(len(self.layers))
        for items, boxes in self.layers:
            o.short(len(items))
            for p, x, y in items:
                o.short(p)
                o.short(x)
                o.short(y)
                o.byte(0)
            assert len(boxes) < 128
            o.byte(len(boxes))
            for box in boxes:
                for v in box:
                    o.short(v)
        o.short(len(self.anims))
        for frames in self.anims:
            o.short(len(frames))
            for layer, ms in frames:
                o.short(layer)
                o.short(ms)
        return o.b


def read_sheet(data):
    """Mirror of SpriteSheet.readData/DrawPart.load/TileLayer.load/AnimPart.load; returns (layers, anims)."""
    r = In(data)
    for _ in range(r.byte()):
        r.utf()
    nparts = r.short()
    for _ in range(nparts):
        kind = r.byte()
        if kind == 0:
            r.short(), r.short(), r.short(), r.short(), r.byte()
        elif kind in (1, 2, 3):
            r.int(), r.short(), r.short()
        elif kind <= 9:
            r.int(), r.short(), r.short(), r.short(), r.short()
        else:
            r.int(), r.utf(), r.int()
    layers = []
    for _ in range(r.short()):
        for _ in range(r.short()):
            assert 0 <= r.short() < nparts
            r.short(), r.short(), r.byte()
        layers.append([(r.short(), r.short(), r.short(), r.short(), r.short()) for _ in range(r.byte())])
    anims = []
    for _ in range(r.short()):
        frames = [(r.short(), r.short()) for _ in range(r.short())]
        assert frames and all(0 <= l < len(layers) and ms > 0 for l, ms in frames)
        anims.append(frames)
    r.end()
    return layers, anims


def simple_sheet(frame_lists, boxes=()):
    """One animation per entry of frame_lists; each frame = (shapes, ms)."""
    s = Sheet()
    for frames in frame_lists:
        s.anim([(s.layer(shapes, boxes), ms) for shapes, ms in frames])
    return s.data()


# ---------------------------------------------------------------------------------------------- characters
# Origin = the sprite's x, y (tile centre); feet at y + 7. Directions 0 down, 1 up, 2 left, 3 right.

DX, DY = (0, 0, -1, 1), (1, -1, 0, 0)
BODY = {'human': (0, -6, -16, 12, 23), 'blob': (0, -7, -6, 14, 12), 'tower': (0, -7, -27, 14, 34)}
ATTACK = ((1, -6, 4, 12, 16), (1, -6, -30, 12, 16), (1, -22, -12, 16, 14), (1, 6, -12, 16, 14))


def pose_shapes(shape, p, pose, d, f=0, step=0):
    """Shapes of one frame. p: palette dict. pose: stand walk windup strike hurt down grey small cast."""
    if pose == 'hurt':
        white = dict((k, 0xffffff) for k in p)
        white['eye'] = p['eye']
        return pose_shapes(shape, white, 'stand', d)
    if pose in ('down', 'grey', 'small'):
        c = p if pose == 'down' else dict((k, 0x808080) for k in p)
        if pose == 'small':
            return [F(0x606060, -7, 4, 14, 3)]
        if shape == 'human':
            return [F(c['legs'], -12, 2, 5, 4), F(c['body'], -8, 1, 12, 6), F(c['skin'], 4, 1, 6, 6), F(c['hair'], 8, 1, 2, 6)]
        if shape == 'blob':
            return [F(c['body'], -8, 2, 16, 5)]
        return [F(c['body'], -8, -1, 16, 8), F(c['trim'], -5, -4, 6, 3)]
    if pose == 'cast':
        ring = O(0xffff40, -10, -21, 20, 29) if f == 0 else O(0xffc020, -12, -24, 24, 33)
        return pose_shapes(shape, p, 'stand', d) + [ring]
    out = []
    if shape == 'human':
        l0, l1 = (6, 6) if pose != 'walk' else ((6, 4) if f == 0 else (4, 6))
        out += [F(p['legs'], -5, 1, 4, l0), F(p['legs'], 1, 1, 4, l1)]
        out += [F(p['trim'], -8, -8, 2, 7), F(p['trim'], 6, -8, 2, 7), F(p['body'], -6, -9, 12, 10), F(p['trim'], -6, -3, 12, 2)]
        out += [F(p['skin'], -4, -16, 8, 7)]
        out += {0: [F(p['hair'], -4, -16, 8, 2)], 1: [F(p['hair'], -4, -16, 8, 6)],
                2: [F(p['hair'], -4, -16, 8, 2), F(p['hair'], 1, -16, 3, 5)],
                3: [F(p['hair'], -4, -16, 8, 2), F(p['hair'], -4, -16, 3, 5)]}[d]
        out += {0: [F(p['eye'], -3, -13, 1, 2), F(p['eye'], 2, -13, 1, 2)], 1: [],
                2: [F(p['eye'], -3, -13, 1, 2)], 3: [F(p['eye'], 2, -13, 1, 2)]}[d]
        if pose == 'windup':
            out += [F(p['weapon'], (7, 7, 2, -4)[d], -20, 2, 10)]
        if pose == 'strike':
            n = 10 + 2 * step
            out += [(F(p['weapon'], -1, 2, 3, n), F(p['weapon'], -1, -14 - n, 3, n),
                     F(p['weapon'], -6 - n, -6, n, 3), F(p['weapon'], 6, -6, n, 3))[d]]
    elif shape == 'blob':
        x, y = (4 * DX[d], 4 * DY[d]) if pose == 'strike' else (0, 0)
        if pose == 'walk' and f == 1:
            out += [F(p['body'], -8 + x, -3 + y, 16, 9)]
        else:
            out += [F(p['body'], -7 + x, -5 + y, 14, 11)]
        out += [F(p['trim'], -5 + x, -3 + y, 4, 2)]
        out += {0: [F(p['eye'], -3 + x, 0 + y, 2, 2), F(p['eye'], 1 + x, 0 + y, 2, 2)], 1: [],
                2: [F(p['eye'], -5 + x, 0 + y, 2, 2)], 3: [F(p['eye'], 3 + x, 0 + y, 2, 2)]}[d]
        if pose == 'windup':
            out += [F(p['weapon'], -1, -9, 2, 3)]
    else:  # tower
        out += [F(p['body'], -7, -24, 14, 31), F(p['body'], -8, -28, 3, 4), F(p['body'], -2, -28, 3, 4), F(p['body'], 4, -28, 3, 4)]
        out += [F(p['trim'], -7, 3, 14, 4)]
        win = {0: (-2, -14), 1: (-2, -22), 2: (-6, -18), 3: (2, -18)}[d]
        out += [F(p['weapon'] if pose in ('windup', 'strike') else p['eye'], win[0], win[1], 4, 5)]
    return out


def character_sheet(shape, p):
    """The 39 animations every character sheet holds."""
    s = Sheet()
    body = BODY[shape]

    def L(pose, d, f=0, step=0):
        boxes = [body] + ([ATTACK[d]] if pose == 'strike' else [])
        return s.layer(pose_shapes(shape, p, pose, d, f, step), boxes)

    def attack(d, step):
        return [(L('windup', d), 80), (L('strike', d, 0, step), 120), (L('stand', d), 80)]
    for d in range(4):                                       # 0-3 stand
        s.anim([(L('stand', d), 300)])
    for d in range(4):                                       # 4-7 walk
        s.anim([(L('walk', d, 0), 150), (L('walk', d, 1), 150)])
    for d in range(4):                                       # 8-11 attack, combo step 0
        s.anim(attack(d, 0))
    for d in range(4):                                       # 12-15 hurt
        s.anim([(L('hurt', d), 100), (L('stand', d), 100)])
    for d in range(4):                                       # 16-19 knocked down
        s.anim([(L('down', d), 300), (L('down', d), 300)])
    for d in range(4):                                       # 20-23 dying
        s.anim([(L('down', d), 150), (L('grey', d), 150), (L('small', d), 300)])
    s.anim([(L('stand', 0), 300)])                           # 24 spare
    cast = [(L('cast', 0, 0), 150), (L('cast', 0, 1), 150), (L('cast', 0, 0), 150)]
    s.anim(cast)                                             # 25 cast
    for step in (1, 2, 3):                                   # 26-37 combo steps 1-3
        for d in range(4):
            s.anim(attack(d, step))
    s.anim(cast)                                             # 38 spare (cast)
    assert len(s.anims) == 39
    return s.data()


def pal(body, trim, legs=0x403020, skin=0xf0c090, hair=0x402010, weapon=0xd0d0e0, eye=0x101010):
    return dict(body=body, trim=trim, legs=legs, skin=skin, hair=hair, weapon=weapon, eye=eye)


CHARACTERS = {
    'hero': ('human', pal(0x3060c0, 0x203880, hair=0x301808, weapon=0xe0e0ff)),
    'hero2': ('human', pal(0x2040a0, 0xe0c040, hair=0x301808, weapon=0x80ffff)),   # with the special gear (Player.heroSheetIndex 1)
    'npc1': ('human', pal(0x806040, 0x504028, hair=0xd0d0d0)),           # elder
    'npc2': ('human', pal(0x30a050, 0x206030, hair=0x603010)),           # merchant
    'npc3': ('human', pal(0xb050b0, 0x703070, hair=0x201010)),           # cloth seller
    'npc4': ('human', pal(0x707070, 0x404040, hair=0x101010, legs=0x302010)),  # smith
    'npc5': ('human', pal(0xd0a020, 0x906010, hair=0x804010)),           # messenger (scene)
    'slime': ('blob', pal(0xd03030, 0xff9090, weapon=0xffffff)),
    'tower': ('tower', pal(0x909090, 0x606060, weapon=0xff5020, eye=0x202020)),
    'wolf': ('human', pal(0x505060, 0x303040, skin=0x707080, hair=0x303040, weapon=0xffffff, eye=0xff2020)),
    'villager': ('human', pal(0xc0a070, 0x806040, hair=0x503010)),
    'guard': ('human', pal(0x4050a0, 0xc0c0c0, hair=0x808080, skin=0xe0b080, weapon=0xc0c0c0)),
}


# ---------------------------------------------------------------------------------------------- small sheets

def small_sheets():
    save('arrow.bin', simple_sheet([                                   # 4 anims: down, up, left, right
        [([F(0xe0d0a0, -1, -5, 2, 10), F(0xffffff, -2, 4, 4, 2)], 100)],
        [([F(0xe0d0a0, -1, -5, 2, 10), F(0xffffff, -2, -6, 4, 2)], 100)],
        [([F(0xe0d0a0, -5, -1, 10, 2), F(0xffffff, -6, -2, 2, 4)], 100)],
        [([F(0xe0d0a0, -5, -1, 10, 2), F(0xffffff, 4, -2, 2, 4)], 100)]],
        [(1, -6, -6, 12, 12)]))                                        # attack box: BulletManager hits the body box it overlaps
    star = lambda r, c: [F(c, -r, -1, 2 * r, 2), F(c, -1, -r, 2, 2 * r), F(0xffffff, -2, -2, 4, 4)]
    save('dg.bin', simple_sheet([[(star(4, 0xffe040), 50), (star(8, 0xffa020), 50), (star(5, 0xff6020), 50)]]))
    bag = lambda dy: [F(0xc08040, -5, -6 + dy, 10, 9), F(0x804020, -2, -8 + dy, 4, 2), O(0x402010, -5, -6 + dy, 10, 9)]
    save('A06.bin', simple_sheet([[(bag(0), 200), (bag(-2), 200)]]))
    rings = [([DISC(0xff8020, -6, -6 - 8, 12, 12)], 100), ([ARC(0xffc040, -12, -12 - 8, 24, 24), DISC(0xff4010, -5, -5 - 8, 10, 10)], 100),
             ([ARC(0xffe080, -18, -18 - 8, 36, 36), ARC(0xff8020, -12, -12 - 8, 24, 24)], 100), ([ARC(0xfff0c0, -22, -22 - 8, 44, 44)], 100)]
    save('fx.bin', simple_sheet([rings]))
    flame = lambda h, c: [F(0xff4010, -5, -h, 10, h), F(c, -3, -h + 3, 6, h - 3), F(0xffffc0, -1, -4, 2, 3)]
    save('fire.bin', simple_sheet([[(flame(12, 0xffa020), 100), (flame(14, 0xffc040), 100), (flame(11, 0xff8020), 100)]]))
    save('mapLink.bin', simple_sheet([[([ARC(0x60c0ff, -7, -7, 14, 14), ARC(0x2060ff, -4, -4, 8, 8)], 250),
                                         ([ARC(0xa0e0ff, -6, -6, 12, 12), ARC(0x60c0ff, -3, -3, 6, 6)], 250)]]))
    save('buff.bin', simple_sheet([[([ARC(0x80ff80, -10, 2, 20, 8)], 150), ([ARC(0x40c040, -11, 1, 22, 10)], 150)]]))
    # chest (GameConfig.boxSprite): anim 0 closed, 1 open; drawn at the tile centre
    s = Sheet()
    box = (0, -7, -8, 14, 14)
    closed = s.layer([F(0x8a5020, -7, -4, 14, 10), F(0xa06030, -7, -8, 14, 5), O(0x402010, -7, -8, 14, 14), F(0xe0c040, -1, -6, 2, 5)], [box])
    opened = s.layer([F(0x8a5020, -7, -4, 14, 10), F(0x301808, -6, -5, 12, 3), F(0xffe040, -3, -6, 4, 2),
                      F(0xa06030, -7, -12, 14, 4), O(0x402010, -7, -4, 14, 10)], [box])
    s.anim([(closed, 500)])
    s.anim([(opened, 500)])
    save('Nxz.bin', s.data())
    # overlay picture for script command 59 (screen coordinates, drawn centred)
    bolt = [F(0xffff60, 10, -40, 4, 20), F(0xffff60, 4, -22, 10, 4), F(0xffff60, 2, -20, 4, 24)]
    base = [F(0x101830, -80, -45, 160, 90), F(0x303050, -80, 15, 160, 30), O(0xc8a050, -80, -45, 160, 90)]
    save('pic.bin', simple_sheet([[(base, 300), (base + bolt, 150)]]))
    # dialogue portraits: face0 = the hero (drawn left, box to the right of x), face = NPCs (drawn right, box left of x)
    def face(x0, p):
        return [F(0x2a1a10, x0, -52, 48, 48), O(0xc8a050, x0, -52, 48, 48), F(p['body'], x0 + 6, -16, 36, 12),
                F(p['skin'], x0 + 12, -42, 24, 26), F(p['hair'], x0 + 12, -44, 24, 7),
                F(p['eye'], x0 + 17, -32, 3, 3), F(p['eye'], x0 + 28, -32, 3, 3), F(0xa04040, x0 + 21, -24, 6, 2)]
    save('face0.bin', simple_sheet([[(face(2, CHARACTERS['hero'][1]), 500)]]))
    save('face.bin', simple_sheet([[(face(-50, CHARACTERS[n][1]), 500)]
                                   for n in ('hero', 'npc1', 'npc2', 'npc3', 'npc4', 'npc5')]))


# ---------------------------------------------------------------------------------------------- UI sheets

PANEL, BORDER, INNER, SLOT, BAR = 0x2a1a10, 0xc8a050, 0x3e2a1a, 0x8a6a40, 0x5a3a20


def panel(x, y, w, h):
    return [F(PANEL, x, y, w, h), O(BORDER, x, y, w, h), O(0x5a4020, x + 2, y + 2, w - 4, h - 4)]


def boxf(x, y, w, h):
    return [F(INNER, x, y, w, h), O(SLOT, x, y, w, h)]


def highlight(w, h):
    """The chosen entry's light box: the screens draw it first, then the chosen label in a dark colour."""
    return [F(0xe8c878, 0, 0, w, h), O(0xfff0c0, 0, 0, w, h)]


def pad(regions, n, title):
    """Regions padded to n entries, with the title box at n-3 (the screens read the title at length-3)."""
    regions = list(regions)
    while len(regions) < n - 3:
        regions.append((0, 0, 0, 1, 1))
    return regions + [title, (0, 0, 0, 1, 1), (0, 0, 0, 1, 1)]


def rg(x, y, w, h):
    return (0, x, y, w, h)


def ui_sheets():
    # ---- U_Icon00: in-game menu pages 0-4, shop 5-6, synthesis 7-8, popup 10, cursors 11/12/16, label box 13, save 15
    s = Sheet()
    big = panel(-150, -110, 300, 220)
    title = rg(-60, -106, 120, 16)
    title_shape = [F(BAR, -60, -106, 120, 16), O(BORDER, -60, -106, 120, 16)]
    # 0 status
    s.layer(big + title_shape + boxf(-130, -80, 260, 110), pad([rg(-130, -80, 260, 110)], 25, title), True)
    # 1 bag: [0] text, [1..8] slots (2 columns), [9..16] cursors, [17] scroll bar, [18..21] equipment slots
    slots = [(-140 + (k % 2) * 24, -80 + (k // 2) * 24) for k in range(8)]
    equip = [(-140 + k * 26, 34) for k in range(4)]
    shapes = big + title_shape + boxf(-80, -80, 220, 92) + boxf(-90, -80, 3, 92)
    for x, y in slots + equip:
        shapes += boxf(x, y, 18, 18)
    shapes += [F(BAR, -144, 28, 108, 2)]
    regs = [rg(-80, -80, 220, 92)] + [rg(x, y, 18, 18) for x, y in slots] + [rg(x - 1, y - 1, 19, 19) for x, y in slots]
    regs += [rg(-90, -80, 3, 92)] + [rg(x, y, 18, 18) for x, y in equip]
    s.layer(shapes, pad(regs, 25, title), True)
    # 2 skills: [0] text, [1..5] icons, [6..10] cursors
    icons = [(-120 + k * 30, -80) for k in range(5)]
    shapes = big + title_shape + boxf(-130, -50, 260, 130)
    for x, y in icons:
        shapes += boxf(x, y, 18, 18)
    regs = [rg(-130, -50, 260, 130)] + [rg(x, y, 18, 18) for x, y in icons] + [rg(x - 1, y - 1, 19, 19) for x, y in icons]
    s.layer(shapes, pad(regs, 25, title), True)
    # 3 quests: [0] text
    s.layer(big + title_shape + boxf(-130, -80, 260, 170), pad([rg(-130, -80, 260, 170)], 25, title), True)
    # 4 system: [0..5] option boxes, [6..11] marker positions
    opts = [(-70, -84 + k * 24) for k in range(6)]
    shapes = big + title_shape
    for x, y in opts:
        shapes += boxf(x, y, 140, 20)
    regs = [rg(x, y, 140, 20) for x, y in opts] * 2                  # [6..11]: where the highlight (layer 12) goes
    s.layer(shapes, pad(regs, 25, title), True)
    # 5 shop buttons: [0..2] labels, [3..5] cursor positions
    btn = [(-40, -38 + k * 28) for k in range(3)]
    shapes = panel(-60, -50, 120, 100)
    for x, y in btn:
        shapes += boxf(x, y, 80, 20)
    s.layer(shapes, [rg(x, y, 80, 20) for x, y in btn] * 2, True)     # [3..5]: where the highlight (layer 11) goes
    # 6 shop list: [0] hint, [1] gold, [2..16] 15 slots (5 columns), [17..31] cursors, [32] scroll bar, title at 33
    sl = [(-140 + (k % 5) * 26, -80 + (k // 5) * 26) for k in range(15)]
    shapes = big + title_shape + boxf(-140, 8, 280, 90) + boxf(-8, -80, 3, 70) + boxf(66, -104, 76, 14)
    for x, y in sl:
        shapes += boxf(x, y, 18, 18)
    regs = [rg(-140, 8, 280, 90), rg(66, -104, 76, 14)] + [rg(x, y, 18, 18) for x, y in sl]
    regs += [rg(x - 1, y - 1, 19, 19) for x, y in sl] + [rg(-8, -80, 3, 70)]
    s.layer(shapes, pad(regs, 36, title), True)
    # 7 synthesis tabs: [0,1] labels, [2,3] cursor positions
    tabs = [(-40, -28 + k * 28) for k in range(2)]
    shapes = panel(-60, -40, 120, 80)
    for x, y in tabs:
        shapes += boxf(x, y, 80, 20)
    s.layer(shapes, [rg(x, y, 80, 20) for x, y in tabs] * 2, True)
    # 8 synthesis list: [0] text, [1] gold, [2..9] slots, [10..17] marks, [18] scroll, [19..21] inputs, [22] result, title 23
    ss = [(-140 + (k % 2) * 24, -80 + (k // 2) * 24) for k in range(8)]
    ins = [(-70, 40), (-40, 40), (-10, 40), (60, 40)]
    shapes = big + title_shape + boxf(-80, -80, 220, 100) + boxf(-90, -80, 3, 92) + boxf(66, -104, 76, 14)
    for x, y in ss + ins:
        shapes += boxf(x, y, 18, 18)
    shapes += [F(BORDER, -49, 48, 6, 2), F(BORDER, -47, 46, 2, 6), F(BORDER, 20, 48, 30, 2), F(BORDER, 46, 45, 2, 8)]
    regs = [rg(-80, -80, 220, 100), rg(66, -104, 76, 14)] + [rg(x, y, 18, 18) for x, y in ss]
    regs += [rg(x - 1, y - 1, 19, 19) for x, y in ss] + [rg(-90, -80, 3, 92)] + [rg(x, y, 18, 18) for x, y in ins]
    s.layer(shapes, pad(regs, 26, title), True)
    s.layer([], [], True)                                                             # 9 unused
    s.layer(panel(-100, -30, 200, 60), [rg(-96, -26, 192, 52)], True)                # 10 popup text box
    s.layer(highlight(80, 20), [], True)                                             # 11 highlight under the chosen button
    s.layer(highlight(140, 20), [], True)                                            # 12 highlight, system page
    s.layer([F(INNER, 4, 0, 72, 16), O(BORDER, 4, 0, 72, 16)], [rg(4, 0, 72, 16)], True)  # 13 main-menu label box
    s.layer([], [], True)                                                             # 14 unused
    sv = [(-90, -50 + k * 34) for k in range(3)]                                     # 15 save menu
    shapes = panel(-110, -80, 220, 160) + [F(BAR, -60, -76, 120, 16), O(BORDER, -60, -76, 120, 16)]
    for x, y in sv:
        shapes += boxf(x, y, 180, 24)
    s.layer(shapes, pad([rg(x, y, 180, 24) for x, y in sv] * 2, 9,
                        rg(-60, -76, 120, 16)), True)
    s.layer(highlight(180, 24), [], True)                                            # 16 highlight, save slots
    work = [s.layer(panel(-60, -12, 120, 24) + [F(0x40c040, -56, -8, 37 * (i + 1), 16)], [], True) for i in range(3)]
    s.anim([(l, 200) for l in work])                                                 # anim 0: synthesis at work
    assert len(s.layers) == 20
    save('U_Icon00.bin', s.data())

    # ---- U_Icon02: ring menu, layer i = entry i selected at the bottom; drawn at ((W-80)/2, (H-80)/2) = (120, 80).
    # Regions: entry rects relative to the screen centre (GameMenu reads region[cursor].posY from H/2).
    s = Sheet()
    colours = (0x4080e0, 0xc08040, 0xa060e0, 0x40c060, 0xa0a0a0)
    for cur in range(5):
        shapes = [ARC(0x806040, 40 - 48, 20 - 48, 96, 96), ARC(BORDER, 40 - 49, 20 - 49, 98, 98)]
        regs = []
        for k in range(5):
            a = math.radians(90 + (k - cur) * 72)
            cx, cy = 160 + round(48 * math.cos(a)), 100 + round(48 * math.sin(a))
            r = 11 if k == cur else 8
            shapes += [DISC(colours[k], cx - r - 120, cy - r - 80, 2 * r, 2 * r)]
            if k == cur:
                shapes += [ARC(0xffffff, cx - r - 2 - 120, cy - r - 2 - 80, 2 * r + 4, 2 * r + 4)]
            regs.append(rg(cx - 9 - 160, cy - 9 - 120, 18, 18))
        s.layer(shapes, regs, True)
    s.anim([(0, 500)])
    save('U_Icon02.bin', s.data())

    # ---- U_Icon01: HUD, drawn at (W/2, (H-80)/2) = (160, 80). Layer 0 frame + 11 regions, 1 HP fill, 2 fury fill, anim 0 exp fill
    ax, ay = 160, 80
    R = lambda x, y, w, h: rg(x - ax, y - ay, w, h)
    Fa = lambda c, x, y, w, h: F(c, x - ax, y - ay, w, h)
    Oa = lambda c, x, y, w, h: O(c, x - ax, y - ay, w, h)
    hp, fu, ex = (36, 6, 80, 6), (36, 15, 80, 6), (36, 24, 80, 4)
    shapes = [Fa(0x1a1008, 2, 2, 118, 30), Oa(BORDER, 2, 2, 118, 30), Fa(0x3060c0, 5, 5, 26, 24), Oa(0xffffff, 5, 5, 26, 24),
              Fa(0xf0c090, 12, 9, 12, 10), Fa(0x301808, 12, 8, 12, 3)]
    for x, y, w, h in (hp, fu, ex):
        shapes += [Fa(0x400000 if (x, y) == hp[:2] else 0x202020, x, y, w, h), Oa(0x806040, x - 1, y - 1, w + 2, h + 2)]
    for x in (4, 298):
        shapes += [Fa(0x1a1008, x, 218, 18, 18), Oa(BORDER, x, 218, 18, 18)]
    regs = [R(4, 218, 18, 18), R(298, 218, 18, 18), R(*hp), R(*fu), R(*ex), R(120, 4, 10, 12)]
    regs += [R(134 + k * 10, 6, 7, 7) for k in range(5)]
    s = Sheet()
    s.layer(shapes, regs, True)
    s.layer([Fa(0xe02020, *hp), Fa(0xff8080, hp[0], hp[1], hp[2], 1)], [], True)
    s.layer([Fa(0xf0c020, *fu), Fa(0xfff080, fu[0], fu[1], fu[2], 1)], [], True)
    s.anim([(s.layer([Fa(0x40c040, *ex)], [], True), 500)])
    save('U_Icon01.bin', s.data())
    save('U_Icon03.bin', simple_sheet([[([F(0xffa020, 0, 0, 7, 7)], 200), ([F(0xffe060, 0, 0, 7, 7), F(0xffffff, 2, 2, 3, 3)], 200)]]))
    save('U_Icon04.bin', simple_sheet([[([F(0xff4010, 0, 2, 10, 10), F(0xffa020, 2, 4, 6, 8)], 150),
                                        ([F(0xff4010, 0, 0, 10, 12), F(0xffe060, 2, 3, 6, 9)], 150)]]))

    # ---- title: ymr (background, drawn first) and A14 (title banner, drawn over it), both at the screen centre
    save('ymr.bin', simple_sheet([[([F(0x183060, -160, -120, 320, 240)], 1000)]]))
    banner = panel(-100, -104, 200, 64)
    save('A14.bin', simple_sheet([[(banner, 1000)]]))


# ---------------------------------------------------------------------------------------------- PNGs

PNG_SIZES = (  # name, width, height: the sizes the code slices
    ('logo0.png', 200, 80), ('menu.png', 100, 120), ('jt.png', 48, 29), ('menuban.png', 8, 8),
    ('loading1.png', 160, 10), ('loading2.png', 160, 10), ('icons.png', 16 * 21, 16), ('skill.png', 80, 16),
    ('money.png', 80, 10), ('numb.png', 50, 7), ('kill.png', 80, 24), ('select.png', 20, 20),
)


def pngs():
    """Blank placeholders: each PNG one plain colour."""
    for name, w, h in PNG_SIZES:
        save(name, Img(w, h, 0x808080).png())
    tiles()


TILE_NAMES = ('grass', 'tree', 'water', 'path', 'wall', 'floor', 'flowers', 'roof')
TILE_COLOURS = (0x4a8a30, 0x1e5a1e, 0x2050b0, 0xb89860, 0x707078, 0x9a6a3a, 0x68a848, 0xa03020)
BLOCKED = {1, 2, 4, 7}


def tiles():
    """tiles.png: one plain 16x16 cell a tile, so passable and blocked tiles can be told apart."""
    img = Img(16 * len(TILE_NAMES), 16)
    for i, c in enumerate(TILE_COLOURS):
        img.rect(16 * i, 0, 16, 16, c)
    save('tiles.png', img.png())


# ---------------------------------------------------------------------------------------------- tables
# Displayed text must not contain an ASCII capital 'D' except as the leading colour marker (Delimiters 'D').

CONSUMABLES = [  # name, description, icon, hpRestore, furyRestore, hpRestore%, furyRestore%, price
    ('Bình máu nhỏ', 'Hồi 50 điểm sinh lực', 0, 50, 0, 0, 0, 20),
    ('Bình nộ', 'Tăng 100 điểm nộ khí', 1, 0, 100, 0, 0, 50),
    ('Tiên đan', 'Hồi 50% sinh lực và nộ khí', 2, 0, 0, 50, 50, 150),
]
EQUIPMENT = [  # name, description, icon, slot (0 weapon, 1 armour, 2 hat, 3 shoes), price, {stat: value}; stat 0 = level needed
    ('Amber Ji', 'Kích hổ phách', 3, 0, 100, {0: 1, 3: 2, 4: 4}),
    ('Black A', 'Giáp đen', 4, 1, 120, {0: 1, 11: 2}),
    ('Xia Ji Chek', 'Kích rèn từ Amber Ji', 5, 0, 600, {0: 2, 3: 6, 4: 12}),
    ('Giày thợ săn', 'Giày nhẹ của thợ săn', 6, 3, 80, {0: 1, 9: 5, 10: 50}),
    ('Mũ sắt', 'Mũ sắt nặng, cần cấp 5', 7, 2, 600, {0: 5, 1: 30, 11: 1}),
]
QUEST_ITEMS = [('Bùa hộ mệnh', 'Bùa của làng', 8)]
MATERIALS = [  # name, description, icon, extra, price. 0-11 = the recipe materials (SynthesisScreen), 12+ catalysts
    ('U\u0309i', 'Quặng sắt', 9, 0, 30), ('Vàng bạc', 'Quặng bạc', 12, 0, 60), ('Vàng vàng', 'Quặng vàng', 13, 0, 90),
    ('Dây', 'Sợi dây', 14, 0, 20), ('Silk', 'Lụa', 15, 0, 40), ('Ngày của tơ nhện', 'Tơ nhện', 16, 0, 60),
    ('Pellicle', 'Màng mỏng', 17, 0, 30), ('Bark', 'Vỏ cây', 18, 0, 20), ('Phạt tiền giấy', 'Giấy', 19, 0, 30),
    ('Line', 'Chỉ', 20, 0, 20), ('Sợi bạc', 'Chỉ bạc', 15, 0, 60), ('Gold thread', 'Chỉ vàng', 20, 0, 90),
    ('Amber', 'Xúc tác: +5% mỗi viên', 10, 0, 50), ('Đá Rồng', 'Xúc tác: +20% mỗi viên', 11, 0, 300),
]
SKILLS = [  # level, title, subtitle, vsEnemy, allTargets, power, duration, icon, range, effect sheet, overlay sheet
    (0, 'Hỏa cầu', 'Quả cầu lửa thiêu một kẻ địch', True, False, 30, 20, 0, 0, 'fx', ''),
    (1, 'Băng tiễn', 'Mũi băng bay tới mọi kẻ địch', True, True, 40, 20, 1, 3, 'fx', ''),
    (2, 'Lôi điện', 'Sấm sét đánh khắp màn hình', True, True, 50, 20, 2, 2, 'fx', ''),
    (3, 'Phong nhận', 'Lưỡi gió bay theo hướng nhìn', True, False, 60, 20, 3, 1, 'fire', ''),
    (4, 'Thạch long', 'Rồng đá đè bẹp mọi kẻ địch', True, True, 80, 20, 4, 0, 'fx', ''),
]
BUFFS = [  # label, title, attack[2], defence[2], speed[2], damage over time (amount, interval)[2], slow %, sheet
    ('Trúng độc', 'Mất máu theo thời gian', (0, 0), (0, 0), (0, 0), (2, 20), 0, 'buff'),
    ('Cuồng nộ', 'Tăng tấn công', (5, 5), (0, 0), (0, 0), (0, 0), 0, 'buff'),
    ('Chậm chạp', 'Giảm tốc độ', (0, 0), (0, 0), (0, 0), (0, 0), 50, 'buff'),
]
QUESTS = [  # id, index (0 = silent), label, text, rewards [(item, type, count)], gold shown
    (0, 1, 'Tìm bùa hộ mệnh', 'Tìm bùa hộ mệnh trong rương ở cánh đồng phía đông, mang về cho trưởng làng.', [(2, 0, 2)], 200),
    (1, 1, 'Rèn vũ khí', 'Rèn Xia Ji Chek từ Amber Ji và 5 U\u0309i ở lò rèn, mang cho thợ rèn xem.', [(1, 0, 2)], 0),
]
NPCS = [  # name, body sheet, portrait sheet; record index = actor id on the maps (0 = the hero)
    ('Tiểu Long', 'hero', 'face0'), ('Trưởng làng', 'npc1', 'face'), ('Thương nhân', 'npc2', 'face'),
    ('Bà bán vải', 'npc3', 'face'), ('Thợ rèn', 'npc4', 'face'), ('Người đưa tin', 'npc5', 'face'),
]
CHESTS = [  # map prefix, state (0 show summary), tile x, tile y, locked, [(item, type, chance, min, max)], gold min, max
    ('Map01', 0, 4, 15, False, [(0, 0, 101, 2, 2)], 50, 50),
    ('Map02', 0, 25, 16, False, [(0, 2, 101, 1, 1), (0, 3, 101, 3, 3)], 30, 30),
]
ENEMIES = [  # name, kind (enemyKind), exp (expReward), body sheet, effects [(buff, chance)], gold min, max, drops, projectile, stats
    # stats: 0 level, 1 max HP, 3/4 attack min/max, 11 defence, 13 accuracy, 15 frames between attacks (Enemy.attackInterval)
    ('Slime', 0, 100, 'slime', [], 5, 10, [(0, 0, 101), (0, 3, 50)], 'arrow', {0: 1, 1: 20, 3: 2, 4: 4, 13: 900, 15: 30}),
    ('Tháp cung', 1, 50, 'tower', [], 10, 15, [(0, 3, 101)], 'arrow', {0: 2, 1: 25, 3: 2, 4: 4, 13: 900, 15: 40}),
    ('Sói hung', 2, 80, 'wolf', [(0, 50)], 10, 20, [(1, 0, 101)], 'arrow', {0: 2, 1: 25, 3: 2, 4: 3, 13: 900, 15: 40}),
    ('Nông dân', 3, 0, 'villager', [], 0, 0, [], 'arrow', {0: 1, 1: 10}),
    ('Lính gác', 4, 100, 'guard', [], 20, 30, [(12, 3, 101)], 'arrow', {0: 3, 1: 50, 3: 3, 4: 6, 11: 2, 13: 900, 15: 35}),
]


def stats16(d):
    return [d.get(i, 0) for i in range(16)]


def tables():
    o = Out()                                                         # Magic.bin -> GameData.heroSkills
    o.utf('Magic')
    o.int(len(SKILLS))
    for lv, title, sub, vs, allt, power, dur, idx, rng, desc, hint in SKILLS:
        o.int(lv); o.int(0); o.utf(title); o.utf(sub)
        for _ in range(6):
            o.int(0)
        o.bool(vs); o.bool(allt)
        o.int(0); o.int(0); o.int(0); o.int(power); o.int(dur); o.int(0); o.int(0); o.int(idx); o.int(rng)
        o.utf(desc); o.utf(hint)
    save('Magic.bin', o.b)

    o = Out()                                                         # Item.bin -> maps, areas, abilities, itemTypes
    o.utf('Item')
    o.int(len(CONSUMABLES))
    for name, desc, ic, a, b, c, d, price in CONSUMABLES:
        o.utf(name); o.utf(desc)
        for v in (ic, a, b, c, d, price):
            o.int(v)
    o.int(len(EQUIPMENT))
    for name, desc, ic, slot, price, st in EQUIPMENT:
        o.utf(name); o.utf(desc); o.int(ic); o.byte(slot); o.byte(0); o.int(price)
        for v in stats16(st):
            o.int(v)
    o.int(len(QUEST_ITEMS))
    for name, desc, ic in QUEST_ITEMS:
        o.utf(name); o.utf(desc); o.int(ic)
    o.int(len(MATERIALS))
    for name, desc, ic, extra, price in MATERIALS:
        o.utf(name); o.utf(desc); o.int(ic); o.int(extra); o.int(price)
    save('Item.bin', o.b)

    o = Out()                                                         # Buf.bin -> GameData.buffs
    o.utf('Buf')
    o.int(len(BUFFS))
    for label, title, a, b, c, d, slow, sheet in BUFFS:
        assert slow != 100
        o.utf(label); o.utf(title)
        for pair in (a, b, c, d):
            o.int(pair[0]); o.int(pair[1])
        o.int(slow); o.utf(sheet)
    save('Buf.bin', o.b)

    o = Out()                                                         # Mission.bin -> GameData.quests
    o.utf('Mission')
    o.int(len(QUESTS))
    for qid, index, label, text, rewards, gold in QUESTS:
        o.int(qid); o.int(index); o.utf(label); o.utf(text)
        o.byte(0)                                                     # requirements (StatsReader)
        o.byte(0)                                                     # StreamSkipper
        o.byte(len(rewards))
        for item, typ, count in rewards:
            o.int(item); o.int(typ); o.int(count)
        o.byte(0)                                                     # unsupported changes
        o.byte(0)                                                     # pending tasks
        o.int(gold)
    save('Mission.bin', o.b)

    o = Out()                                                         # Npc.bin -> GameData.npcs (SkillData)
    o.utf('Npc')
    o.int(len(NPCS))
    for n in NPCS:
        for s in n:
            o.utf(s)
    save('Npc.bin', o.b)

    o = Out()                                                         # Box.bin -> GameData.chests (Chest.readFrom)
    o.utf('Box')
    o.int(len(CHESTS))
    for prefix, state, tx, ty, locked, items, g0, g1 in CHESTS:
        o.utf(prefix); o.byte(state); o.int(tx); o.int(ty); o.bool(locked)
        o.byte(len(items))
        for item, typ, chance, lo, hi in items:
            o.int(item); o.byte(typ); o.byte(chance); o.byte(lo); o.byte(hi)
        o.int(g0); o.int(g1)
    save('Box.bin', o.b)

    o = Out()                                                         # Enemy.bin -> GameData.loadEnemyTemplate / ItemTemplate
    o.utf('Enemy')
    o.int(len(ENEMIES))
    for name, kind, exp, body, effects, g0, g1, drops, proj, st in ENEMIES:
        o.utf(name); o.utf(''); o.int(kind); o.int(exp); o.utf(body)
        o.byte(len(effects))
        for buff, chance in effects:
            o.int(buff); o.byte(chance)
        o.int(g0); o.int(g1)
        o.byte(len(drops))
        for item, typ, chance in drops:
            o.int(item); o.byte(typ); o.byte(chance)
        o.utf(proj)
        for v in stats16(st):
            o.int(v)
    save('Enemy.bin', o.b)


# ---------------------------------------------------------------------------------------------- scripts

S_COUNTS = [1, 1, 1, 1, -1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0, -1, 0, 3, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0,
            1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2,
            1, 1, 1, 0, 1, 1, 0, 1, 0, 2, 0, 0, 0, 1, 1]
I_COUNTS = [1, 2, 2, 2, 0, 3, 3, 2, 3, 2, 0, 0, 0, 1, 1, 0, 0, 0, 0, -1, 1, 1, 1, 3, 8, 0, 2, 2, 2, 0,
            2, 1, 1, 0, 1, 1, 0, -1, 6, 3, 1, 0, 2, 1, 2, 1, 3, 1, 1, 1, 3, 0, 0, 2, 0, 0, 0, 11, 1, 5,
            1, 0, 0, 0, 1, 1, 0, 0, 2, 1, 1, 1, 3, 2, 0]


def load_counts():
    """STRING_COUNTS / INT_COUNTS from ScriptConstants.java when the source tree is there (else the copy above)."""
    path = os.path.join(OUT, '..', 'java', 'unnamed', 'ScriptConstants.java')
    if not os.path.exists(path):
        return S_COUNTS, I_COUNTS
    src = open(path, encoding='utf-8').read()
    out = []
    for name in ('STRING_COUNTS', 'INT_COUNTS'):
        body = src[src.index(name + ' = {') + len(name) + 4:]
        body = '\n'.join(line.split('//')[0] for line in body[:body.index('}')].splitlines())
        out.append([int(v) for v in body.replace('\n', ' ').split(',') if v.strip()])
    return out


def script(code):
    """code: list of (op, [strings], [ints]) and ':label' strings; an int operand '@label' is that instruction's index.
    A dummy 52 is appended (the runner never executes the last instruction)."""
    labels, instrs = {}, []
    for c in code:
        if isinstance(c, str):
            labels[c[1:]] = len(instrs)
        else:
            instrs.append(c)
    instrs.append((52, [], []))
    sc, ic = load_counts()
    o = Out()
    o.short(len(instrs))
    for op, strs, ints in instrs:
        ints = [labels[v[1:]] if isinstance(v, str) else v for v in ints]
        assert sc[op] in (-1, len(strs)) and ic[op] in (-1, len(ints)), (op, strs, ints)
        o.short(op)
        if sc[op] == -1:
            o.int(len(strs))
        if ic[op] == -1:
            o.int(len(ints))
        for s in strs:
            o.utf(s)
        for v in ints:
            o.int(v)
    o.short(0)                                                         # functions
    o.short(0)                                                         # globals
    o.short(0)                                                         # script vars
    return o.b


def say(npc, text):
    return (9, [text], [npc, npc])


def scripts():
    # new game (PlayScene: resetWorld, then this script with run-immediately): gold, starting items, first map
    save('init.sc', script([
        (0, ['money'], [1000]),
        (4, ['Bình máu nhỏ', '5'], []), (4, ['Bình nộ', '1'], []),
        (4, ['Amber Ji', '1'], []), (4, ['Black A', '1'], []),
        (4, ['U\u0309i', '5'], []), (4, ['Amber', '2'], []),
        (27, ['Map01'], [4, 10]),
        (42, [], [0, 1]),
    ]))
    # elder (Map01 actor 1): a choice with two branches, quest 0 offered, then completed with the amulet
    q0 = QUESTS[0][2]
    save('talk.sc', script([
        (1, [q0], [0, '@s1']),
        say(1, 'Chào cháu! Làng ta vừa mất bùa hộ mệnh.'),
        (0, ['choice'], [0]),
        (15, ['Cháu giúp ta tìm lại chứ?', 'Vâng', 'Không'], []),
        (1, ['choice'], [0, '@no']),
        (20, [], [0]),
        say(0, 'Vâng, cháu sẽ tìm bùa về.'),
        say(1, 'Bùa ở trong rương trên cánh đồng phía đông.'),
        (52, [], []),
        ':no', say(1, 'Vậy à... khi nào rảnh hãy quay lại nhé.'),
        (52, [], []),
        ':s1', (1, [q0], [1, '@s2']),
        (1, [QUEST_ITEMS[0][0]], [0, '@have']),
        say(1, 'Cháu chưa tìm thấy bùa sao? Rương ở cánh đồng phía đông.'),
        (52, [], []),
        ':have', (4, [QUEST_ITEMS[0][0], '0'], []),
        (21, [], [0]),                                                # pays Mission.bin's gold (200)
        say(1, 'Cảm ơn cháu! Đây là phần thưởng của làng.'),
        (52, [], []),
        ':s2', say(1, 'Làng ta bình yên rồi. Cảm ơn cháu!'),
    ]))
    # merchant (actor 2): consumables or equipment
    save('shop.sc', script([
        say(2, 'Chào khách quan! Hàng tốt giá rẻ đây.'),
        (0, ['choice'], [0]),
        (15, ['Khách muốn xem gì?', 'Thuốc', 'Trang bị'], []),
        (1, ['choice'], [0, '@eq']),
        (37, [], [0, 0, 1, 2]),
        (52, [], []),
        ':eq', (37, [], [1, 0, 1, 3, 4]),
    ]))
    # cloth seller (actor 3): materials (shop type 3)
    save('shop2.sc', script([
        say(3, 'Quặng, lụa, đá quý... cần gì cứ chọn.'),
        (37, [], [3, 0, 12, 13]),
    ]))
    # smith (actor 4): quest 1 (forge Xia Ji Chek), then the forge (command 71)
    q1 = QUESTS[1][2]
    save('forge.sc', script([
        (1, [q1], [0, '@s1']),
        say(4, 'Mang Amber Ji và 5 U\u0309i đến lò, ta rèn cho cháu Xia Ji Chek.'),
        (20, [], [1]),
        (14, [], ['@forge']),
        ':s1', (1, [q1], [1, '@forge']),
        (1, ['Xia Ji Chek'], [0, '@done']),
        (14, [], ['@forge']),
        ':done', (21, [], [1]),
        say(4, 'Vũ khí tốt đấy! Cầm lấy phần thưởng.'),
        (52, [], []),
        ':forge', say(4, 'Lò rèn đã nóng. Muốn rèn gì nào?'),
        (71, [], [0]),
    ]))
    # Map01 area event: the effect commands, then a choice of the game-over / ending screens
    save('storm.sc', script([
        (35, ['Trời bỗng tối sầm lại...'], [0]),
        (72, [], [0, 24, 320]),
        (26, [], [16 * 16, 13 * 16]),
        (13, [], [600]),
        (68, [], [20, 0]),
        (69, ['ffffff', '0'], [8]),
        (50, [], [1, 3, 1]),
        (59, ['pic', 'p1'], [-1, 160, 100, 0, 0]),
        (13, [], [2000]),
        (74, ['p1'], []),
        (50, [], [0, 0, 0]),
        (43, [], [0]),
        (72, [], [0, 0, 320]),
        (35, ['Bầu trời lại quang đãng.'], [0]),                     # not modal: the choice below takes FIRE
        (0, ['choice'], [0]),
        (15, ['Xem màn kết thúc?', 'Không', 'Thua cuộc', 'Kết thúc'], []),
        (1, ['choice'], [1, '@e2']),
        (54, [], []),
        (52, [], []),
        ':e2', (1, ['choice'], [2, '@end']),
        (11, ['', 'DCảm ơn bạn đã chơi! Đây là dữ liệu mẫu.'], []),
        (12, [], []),
        (56, [], []),
        ':end', (52, [], []),
    ]))
    # Map01 area event: the cut-scene (command 51), then the script goes on
    save('scene.sc', script([
        (51, ['intro'], []),
        say(0, 'Người đưa tin vội vàng quá...'),
    ]))
    # Map02 autorun: a notice the first time only (global flag)
    save('field.sc', script([
        (1, ['seenField'], [1, '@run']),
        (14, [], ['@end']),
        ':run', (35, ['Cánh đồng có quái vật, hãy cẩn thận!'], [0]),
        (0, ['seenField'], [1]),
        ':end', (52, [], []),
    ]))


def scene():
    """intro.scene on the live map Map01: the messenger runs in along the road, says a line, the screen flashes and
    shakes, he runs back east."""
    c = lambda t: t * 16 + 8
    o = Out()
    o.short(60)                       # last frame
    o.utf('Map01')
    o.byte(1)                         # actors
    o.short(c(28)); o.short(c(10))
    for v in (-8, -24, 8, 8):
        o.short(v)
    o.utf('npc5'); o.short(2)         # character sheet, anim < 8: walk/stand by the direction of movement
    o.byte(2)                         # records
    o.byte(0); o.short(25); o.byte(5); o.byte(5); o.utf('Trưởng làng ơi! Có quái vật ở cánh đồng phía đông!')
    o.byte(1); o.short(26); o.int(0xff0000); o.bool(True); o.bool(True)
    o.byte(2)                         # actor 0: two tracks
    for start, end, x0, x1 in ((0, 24, 28, 10), (30, 60, 10, 28)):
        o.byte(0); o.byte(0); o.short(start); o.short(end); o.short(100); o.short(100)
        for v in (c(x0), c(10), c(x1), c(10)):
            o.short(v)
    save('intro.scene', o.b)


# ---------------------------------------------------------------------------------------------- maps

class Map:
    def __init__(self, name, title, w, h, fill=0):
        self.name, self.title, self.w, self.h = name, title, w, h
        self.t = [[fill] * w for _ in range(h)]
        self.enemies, self.actors, self.events, self.warps = [], [], [], []

    def rect(self, x, y, w, h, tile):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.t[yy][xx] = tile

    def border(self, tile):
        self.rect(0, 0, self.w, 1, tile)
        self.rect(0, self.h - 1, self.w, 1, tile)
        self.rect(0, 0, 1, self.h, tile)
        self.rect(self.w - 1, 0, 1, self.h, tile)

    def actor(self, id_, tx, ty, facing=0):
        self.actors.append((tx * 16 + 8, ty * 16 + 8, id_, 0, facing))

    def area(self, type_, tx, ty, tw, th, script_, npc=0):
        self.events.append((tx * 16, ty * 16, tw * 16, th * 16, type_, True, script_, npc, True))

    def talk(self, npc, script_):
        x, y = [(a[0] // 16, a[1] // 16) for a in self.actors if a[2] == npc][0]
        self.area(2, x, y, 1, 1, script_, npc)

    def passable(self, x, y):
        return self.t[y][x] not in BLOCKED

    def data(self):
        assert self.w * 16 >= 320 and self.h * 16 >= 240
        o = Out()
        o.byte(1); o.utf('tiles.png'); o.utf(self.title)
        o.int(16); o.int(16); o.int(self.w); o.int(self.h); o.byte(1)
        for x in range(self.w):
            for y in range(self.h):
                o.int(self.t[y][x])
        for x in range(self.w):
            for y in range(self.h):
                o.byte(0)
        for x in range(self.w):
            for y in range(self.h):
                o.bool(self.passable(x, y))
        o.bool(bool(self.enemies))
        if self.enemies:
            o.int(len(self.enemies))
            for e in self.enemies:
                for v in e:
                    o.int(v)
        for _ in range(3):
            o.int(0)                                                   # background, objects, foreground
        o.int(len(self.actors))
        for x, y, id_, state, facing in self.actors:
            o.int(x); o.int(y); o.int(id_); o.byte(state); o.byte(facing)
        o.int(len(self.events))
        for x, y, w, h, type_, en, sc, npc, imm in self.events:
            o.short(x); o.short(y); o.short(w); o.short(h); o.byte(type_); o.bool(en); o.utf(sc); o.short(npc); o.bool(imm)
        o.byte(len(self.warps))
        for target, x, y, tx, ty in self.warps:
            o.utf(target); o.int(x); o.int(y); o.int(tx); o.int(ty)
        o.byte(0)                                                      # parallax overlays
        o.int(0xff000000)
        return o.b


def maps():
    m1 = Map('Map01', 'Làng Khởi Nguyên', 30, 20)                     # the village (tutorial map, PlayScene.state 2)
    m1.border(1)
    m1.rect(1, 10, 29, 1, 3)                                          # east-west road, open to the east edge
    m1.rect(7, 7, 1, 3, 3); m1.rect(12, 7, 1, 3, 3); m1.rect(15, 7, 1, 3, 3); m1.rect(19, 7, 1, 3, 3)
    for x, w in ((5, 5), (11, 6), (18, 4)):                           # houses behind the NPCs
        m1.rect(x, 2, w, 2, 7)
        m1.rect(x, 4, w, 1, 4)
    m1.rect(14, 12, 4, 4, 2)                                          # pond
    m1.rect(22, 14, 2, 2, 6)                                          # flowers = the storm area
    m1.rect(8, 15, 2, 2, 6)                                           # flowers = the scene area
    m1.rect(3, 14, 3, 3, 5)                                           # floor under the chest
    m1.actor(1, 7, 6); m1.actor(2, 12, 6); m1.actor(3, 15, 6); m1.actor(4, 19, 6)
    m1.talk(1, 'talk'); m1.talk(2, 'shop'); m1.talk(3, 'shop2'); m1.talk(4, 'forge')
    m1.area(4, 22, 14, 2, 2, 'storm')
    m1.area(4, 8, 15, 2, 2, 'scene')
    m1.warps.append(('Map02', 29, 10, 2, 10))

    m2 = Map('Map02', 'Cánh Đồng Phía Đông', 30, 20)                  # the field: enemies of each kind, chest 1, warps
    m2.border(1)
    m2.rect(1, 10, 20, 1, 3)
    m2.rect(20, 3, 1, 8, 3); m2.rect(20, 3, 9, 1, 3)                  # road to the Map08 warp (28, 3)
    m2.rect(10, 14, 3, 3, 1); m2.rect(5, 3, 2, 2, 2); m2.rect(24, 6, 3, 2, 4)
    m2.rect(24, 15, 3, 3, 5)
    m2.enemies = [(0, 13, 5), (1, 28, 18), (2, 16, 16), (3, 5, 15), (4, 23, 16)]
    m2.area(1, 0, 0, 1, 1, 'field')
    m2.warps.append(('Map01', 1, 10, 28, 10))
    m2.warps.append(('Map08', 28, 3, 3, 20))

    m8 = Map('Map08', 'Vùng Đất Mới', 20, 24, 5)                      # behind the purchase gate
    m8.border(4)
    m8.rect(1, 21, 5, 1, 3)
    m8.warps.append(('Map02', 2, 21, 27, 3))
    for m in (m1, m2, m8):
        for _, x, y, tx, ty in m.warps:
            assert m.passable(x, y)
        save(m.name + '.map', m.data())
    return m1, m2, m8


# ---------------------------------------------------------------------------------------------- text files

def text_files():
    lines = ['magic Magic', 'item Item', 'enemy Enemy', 'mission Mission', 'npc Npc', 'box Box', 'map Map01',
             'initScript init', 'mapLink mapLink', 'boxSpr Nxz', 'hero hero', 'hero hero2',
             'voc bgm.mid true']
    save('setting.ini', ('\r\n'.join(lines) + '\r\n').encode('ascii'))
    # billing profile read by Validator (UTF-8 "key=value" lines); placeholder numbers only, never a real short code
    sms = ['# Billing profile of the SMS order (read by unnamed.Validator). All numbers and codes are placeholders.',
           'address=00000', 'content=TEST', 'price=2',
           'notice=Nội dung mẫu: không có số dịch vụ thật, tin nhắn không được gửi.',
           'first=false', 'firstAddress=00000', 'firstContent=TEST1']
    save('sms.ini', ('\r\n'.join(sms) + '\r\n').encode('utf-8'))
    # bgm.mid: a silent 2-second MIDI file (format 0, one track: tempo, 384 ticks of nothing, end of track)
    track = bytes([0x00, 0xff, 0x51, 0x03, 0x07, 0xa1, 0x20, 0x83, 0x00, 0xff, 0x2f, 0x00])
    save('bgm.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


# ---------------------------------------------------------------------------------------------- checks

def check(maps_):
    f = FILES
    r = In(f['Magic.bin']); r.utf(); n = r.int()
    for _ in range(n):
        r.int(); r.int(); r.utf(); r.utf(); [r.int() for _ in range(6)]; r.bool(); r.bool()
        [r.int() for _ in range(9)]; r.utf(); r.utf()
    r.end()
    assert n >= 5
    r = In(f['Item.bin']); r.utf()
    cons = [(r.utf(), r.utf(), [r.int() for _ in range(6)]) for _ in range(r.int())]
    equip = []
    for _ in range(r.int()):
        equip.append((r.utf(), r.utf(), r.int(), r.byte(), r.byte(), r.int(), [r.int() for _ in range(16)]))
    quest = [(r.utf(), r.utf(), r.int()) for _ in range(r.int())]
    mats = [(r.utf(), r.utf(), r.int(), r.int(), r.int()) for _ in range(r.int())]
    r.end()
    assert len(cons) >= 2 and all(c[2][0] < 21 for c in cons) and all(e[2] < 21 for e in equip)
    assert mats[0][0] == 'U\u0309i' and len(mats) > 12 and mats[12][0] == 'Amber'
    names = [c[0] for c in cons] + [e[0] for e in equip] + [q[0] for q in quest] + [m[0] for m in mats]
    assert len(set(names)) == len(names) and 'Amber Ji' in names and 'Xia Ji Chek' in names
    r = In(f['Buf.bin']); r.utf()
    for _ in range(r.int()):
        r.utf(); r.utf(); [r.int() for _ in range(8)]; assert r.int() != 100; r.utf()
    r.end()
    r = In(f['Mission.bin']); r.utf(); nq = r.int()
    for _ in range(nq):
        r.int(); r.int(); r.utf(); r.utf()
        [r.int() for _ in range(3 * r.byte())]; [r.int() for _ in range(2 * r.byte())]
        for _ in range(r.byte()):
            item, typ, cnt = r.int(), r.int(), r.int()
            assert item < (len(cons), len(equip), len(quest), len(mats))[typ]
        [r.int() for _ in range(2 * r.byte())]; [r.int() for _ in range(r.byte())]; r.int()
    r.end()
    assert nq == 2
    r = In(f['Npc.bin']); r.utf(); npcs = [(r.utf(), r.utf(), r.utf()) for _ in range(r.int())]; r.end()
    r = In(f['Box.bin']); r.utf()
    for _ in range(r.int()):
        r.utf(); r.byte(); r.int(); r.int(); r.bool()
        for _ in range(r.byte()):
            item, typ, chance, lo, hi = r.int(), r.byte(), r.byte(), r.byte(), r.byte()
            assert item < (len(cons), len(equip), len(quest), len(mats))[typ]
        r.int(); r.int()
    r.end()
    r = In(f['Enemy.bin']); r.utf(); ne = r.int()
    for k in range(ne):                                               # GameData.loadEnemyTemplate skip loop, then ItemTemplate.load
        p = r.p
        r.utf(); r.utf(); r.p += 8; r.utf(); k5 = r.byte(); r.p += k5 * 5 + 8; k6 = r.byte(); r.p += k6 * 6; r.utf(); r.p += 64
        r.p = p
        r.utf(); r.utf(); kind = r.int(); r.int(); body = r.utf()
        for _ in range(r.byte()):
            r.int(); r.byte()
        r.int(); r.int()
        for _ in range(r.byte()):
            item, typ, chance = r.int(), r.byte(), r.byte()
            assert item < (len(cons), len(equip), len(quest), len(mats))[typ]
        proj = r.utf(); st = [r.int() for _ in range(16)]
        assert kind == k and st[1] > 0 and body + '.bin' in f and proj + '.bin' in f
    r.end()
    for name, data in f.items():                                      # sheets
        if name.endswith('.bin') and name[:-4] not in ('Magic', 'Item', 'Buf', 'Mission', 'Npc', 'Box', 'Enemy'):
            layers, anims = read_sheet(data)
            if name[:-4] in CHARACTERS:
                assert len(anims) == 39
                for a in anims:
                    assert all(any(b[0] == 0 for b in layers[l]) for l, _ in a)
                for a in list(range(8, 12)) + list(range(26, 38)):
                    assert any(b[0] == 1 for l, _ in anims[a] for b in layers[l])
    sheets = dict((n[:-4], read_sheet(d)) for n, d in f.items() if n.endswith('.bin') and n[:-4] not in
                  ('Magic', 'Item', 'Buf', 'Mission', 'Npc', 'Box', 'Enemy'))
    assert len(sheets['U_Icon00'][0]) >= 17 and [len(sheets['U_Icon00'][0][i]) for i in (0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 13, 15)] \
        == [25, 25, 25, 25, 25, 6, 36, 4, 26, 1, 1, 9]
    assert all(len(sheets['U_Icon02'][0][i]) == 5 for i in range(5)) and len(sheets['U_Icon01'][0][0]) == 11
    assert len(sheets['arrow'][1]) == 4 and len(sheets['Nxz'][1]) == 2
    for n in npcs:
        assert n[1] in sheets and (n[2] == '' or n[2] in sheets)
    for m in maps_:                                                   # maps: mirror of TileMap.readMap (reloading == false)
        r = In(f[m.name + '.map'])
        imgs = [r.utf() for _ in range(r.byte())]; r.utf()
        assert r.int() == 16 and r.int() == 16 and all(i in f for i in imgs)
        w, h, nl = r.int(), r.int(), r.byte()
        assert max(r.int() for _ in range(nl * w * h)) < len(TILE_NAMES)
        r.p += nl * w * h
        r.p += w * h
        if r.bool():
            for _ in range(r.int()):
                assert 0 <= r.int() < ne; r.int(); r.int()
        for _ in range(3):
            assert r.int() == 0
        ids = [0]
        for _ in range(r.int()):
            r.int(); r.int(); ids.append(r.int()); r.byte(); r.byte()
        for _ in range(r.int()):
            r.short(); r.short(); r.short(); r.short(); typ = r.byte(); r.bool(); sc = r.utf(); npc = r.short(); r.bool()
            assert sc + '.sc' in f and npc in ids and (typ != 2 or npc > 0)
        for _ in range(r.byte()):
            assert r.utf() + '.map' in f; r.int(); r.int(); r.int(); r.int()
        assert r.byte() == 0; r.int()
        r.end()
    sc, ic = load_counts()
    for name, data in f.items():                                      # scripts: mirror of ScriptRunner.loadScript
        if name.endswith('.sc'):
            r = In(data)
            n = r.short()
            for _ in range(n):
                op = r.short()
                ns = r.int() if sc[op] == -1 else sc[op]
                ni = r.int() if ic[op] == -1 else ic[op]
                strs = [r.utf() for _ in range(ns)]
                ints = [r.int() for _ in range(ni)]
                if op in (1, 2, 3, 73):
                    assert 0 <= ints[1] < n
                if op == 14:
                    assert 0 <= ints[0] < n
                if op == 27:
                    assert strs[0] + '.map' in f
                for k, s in enumerate(strs):
                    marker = (op, k) in ((11, 1), (17, 0))
                    assert 'D' not in s[1:] and (s[:1] == 'D') == marker, s
            for _ in range(r.short()):
                r.utf(); r.byte(); r.short()
            for _ in range(2):
                for _ in range(r.short()):
                    r.utf(); r.int()
            r.end()
    for n in names + [nn[0] for nn in npcs] + [q[2] for q in QUESTS] + [m.title for m in maps_] + [e[0] for e in ENEMIES]:
        assert 'D' not in n or n == 'Dây', n                         # 'Dây' is a recipe name the code hard-codes
    r = In(f['intro.scene'])                                          # scene
    r.short(); assert r.utf() + '.map' in f
    ns = r.byte()
    for _ in range(ns):
        r.short(); r.short(); [r.short() for _ in range(4)]; assert r.utf() in sheets; r.short()
    for _ in range(r.byte()):
        kind = r.byte(); r.short()
        if kind == 0:
            assert 0 <= r.byte() < len(npcs); r.byte(); r.utf()
        else:
            r.int(); r.bool(); r.bool()
    for _ in range(ns):
        for _ in range(r.byte()):
            kind = r.byte(); r.byte(); s0, s1 = r.short(), r.short(); r.short(); r.short()
            assert s1 > s0
            if kind == 0:
                [r.short() for _ in range(4)]
            else:
                r.byte()
    r.end()
    assert f['setting.ini'].count(b'\r\n') == len(f['setting.ini'].split(b'\r\n')) - 1


def main():
    for name, (shape, p) in CHARACTERS.items():
        save(name + '.bin', character_sheet(shape, p))
    small_sheets()
    ui_sheets()
    pngs()
    tables()
    scripts()
    scene()
    ms = maps()
    text_files()
    check(ms)
    os.makedirs(OUT, exist_ok=True)
    for name, data in sorted(FILES.items()):
        with open(os.path.join(OUT, name), 'wb') as fh:
            fh.write(data)
    print('%d files, %d bytes -> %s' % (len(FILES), sum(len(d) for d in FILES.values()), OUT))


if __name__ == '__main__':
    sys.exit(main())
