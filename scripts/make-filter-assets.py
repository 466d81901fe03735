#!/usr/bin/env python3
"""Writes the built-in filter categories (src/main/assets/filterCategories) and
the same for the stub server's data (stubs/server/make-server-data.py imports category()): plain .wf files (magic WFFILE01, little-endian,
chunk (1,1) = filter json, chunk (2,1) = 512x512 LUT PNG) and placeholder thumbnail PNGs.
Standard library only (zlib/struct); run from the project root."""
import hashlib, json, os, struct, zlib

def png(width, height, rows):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    def sub(r):  # PNG filter 1 (Sub): each byte minus the one a pixel to its left
        return b'\x01' + bytes((r[i] - (r[i - 3] if i >= 3 else 0)) & 0xff for i in range(len(r)))
    raw = b''.join(sub(r) for r in rows)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def lut(tone):
    """8x8 tiles of 64x64: tile = blue level, x = red, y = green; tone maps (r, g, b) 0..255."""
    rows = []
    for y in range(512):
        row = bytearray()
        for x in range(512):
            b = (y // 64) * 8 + x // 64
            row += bytes(tone((x % 64) * 255 // 63, (y % 64) * 255 // 63, b * 255 // 63))
        rows.append(bytes(row))
    return png(512, 512, rows)

def thumb(color):
    return png(8, 8, [bytes(color) * 8] * 8)

def wf(meta, lut_png):
    def chunk(kind, ident, data):
        return struct.pack('<iii', len(data), kind, ident) + data + b'\0\0\0\0'
    return (b'WFFILE01' + b'\x00' + struct.pack('<H', 1) + chunk(0, 0, b'')
            + chunk(101, 1, json.dumps(meta).encode()) + chunk(201, 1, lut_png) + chunk(-1, 0, b''))

clamp = lambda v: max(0, min(255, int(v)))
TONES = {
    'warm': lambda r, g, b: (clamp(r * 1.08 + 8), g, clamp(b * 0.88)),
    'cool': lambda r, g, b: (clamp(r * 0.9), g, clamp(b * 1.1 + 8)),
    'mono': lambda r, g, b: (clamp(0.3 * r + 0.59 * g + 0.11 * b),) * 3,
    'fade': lambda r, g, b: (clamp(30 + r * 0.8), clamp(30 + g * 0.8), clamp(30 + b * 0.8)),
}

def category(out_dir, category_id, name, color, filters):
    folder = os.path.join(out_dir, category_id)
    os.makedirs(folder, exist_ok=True)
    items = []
    for index, (filter_id, filter_name, tone) in enumerate(filters):
        data = wf({'name': filter_name, 'unlockType': '1', 'lutImage': '1', 'lutIntensity': 1.0,
                   'blendIntensity': 0.0, 'index': index + 1, 'filterId': filter_id,
                   'categoryId': category_id, 'categoryName': name}, lut(TONES[tone]))
        open(os.path.join(folder, filter_id + '.wf'), 'wb').write(data)
        open(os.path.join(folder, filter_id + '.png'), 'wb').write(thumb((120, 120 + 30 * index, 160)))
        items.append({'filterId': filter_id, 'name': filter_name, 'md5': hashlib.md5(data).hexdigest(),
                      'url': filter_id + '.wf', 'thumb': filter_id + '.png',
                      'preview': filter_id + '.png'})
    open(os.path.join(folder, 'preview.png'), 'wb').write(thumb((200, 160, 120)))
    return {'categoryId': category_id, 'name': name, 'desc': name + ' filters', 'labelColor': color,
            'preview': 'preview.png',
            'unlockType': '1', 'total': len(items), 'filterList': items}

if __name__ == '__main__':
    assets = 'src/main/assets/filterCategories'
    for cid, name, color, filters in [
            ('basic', 'Basic', '#E0A050', [('basic_warm', 'Warm', 'warm'), ('basic_cool', 'Cool', 'cool')]),
            ('film', 'Film', '#6080C0', [('film_mono', 'Mono', 'mono'), ('film_fade', 'Fade', 'fade')])]:
        c = category(assets, cid, name, color, filters)
        json.dump(c, open(os.path.join(assets, cid, 'filterCategory.json'), 'w'), indent=1)
