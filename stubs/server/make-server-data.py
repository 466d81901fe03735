#!/usr/bin/env python3
"""Writes the stub server's data folder (stubs/server-data): app.properties (the app's appId and sign
secret, read from src/main/res/values/strings.xml a5/a7), config.json, update.properties, filter
categories (.wf files from scripts/make-filter-assets.py), banners, a text style, fonts (copied from
/usr/share/fonts/truetype/dejavu), a sticker category and a background category, with placeholder
PNGs. Standard library only; run from the project root."""
import importlib.util, json, os, re, shutil

spec = importlib.util.spec_from_file_location('filters', 'scripts/make-filter-assets.py')
filters = importlib.util.module_from_spec(spec)
spec.loader.exec_module(filters)
DATA = 'stubs/server-data'
FONTS = '/usr/share/fonts/truetype/dejavu/'

def image(path, width, height, color):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    rows = [bytes(color) * width if (y // 8) % 2 else bytes(c // 2 + 64 for c in color) * width for y in range(height)]
    open(path, 'wb').write(filters.png(width, height, rows))

def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write(text)

strings = open('src/main/res/values/strings.xml').read()
app_id, secret = (re.search(r'name="%s"[^>]*>([^<]*)<' % n, strings).group(1) for n in ('a5', 'a7'))
write(DATA + '/app.properties', 'appId=%s\nsecret=%s\n' % (app_id, secret))
social = lambda name: {'homeUrl': 'https://social.example/%s/artists' % name, 'userName': 'artists'}
write(DATA + '/config.json', json.dumps({
    'freeTrialDays': '3',
    'productList': {'currentPeriod': 'P1M', 'list': [
        {'period': 'P1M', 'productIdList': ['premium'], 'currentProductId': 'premium'}]},
    'shareConfig': {n: social(n) for n in ('fb', 'ins', 'vk', 'youtube')}}, indent=1))
write(DATA + '/update.properties', 'version=2.0.0\nforceUpdate=0\n')

for cid, name, color, unlock, items in [
        ('store1', 'Store', '#50A080', '1', [('store1_warm', 'Sunny', 'warm'), ('store1_mono', 'Noir', 'mono')]),
        ('pro1', 'Pro', '#A05080', '3', [('pro1_cool', 'Ice', 'cool'), ('pro1_fade', 'Dust', 'fade')])]:
    filters.category(DATA + '/filter', cid, name, color, items)
    write('%s/filter/%s/category.properties' % (DATA, cid),
          'name=%s\ndesc=%s filters\nlabelColor=%s\nunlockType=%s\n' % (name, name, color, unlock)
          + ''.join('%s.name=%s\n' % (fid, fname) for fid, fname, _ in items))
for i, color in enumerate([(230, 120, 90), (90, 150, 230)]):
    image('%s/banner/banner%d.png' % (DATA, i + 1), 320, 120, color)

style = DATA + '/text/style/style1/'
write(style + 'style.properties', 'unlockType=1\ntext=Hello\n')
image(style + 'preview.png', 64, 32, (240, 200, 60))
image(style + 'image.png', 400, 200, (240, 200, 60))
shutil.copy(FONTS + 'DejaVuSansMono-Oblique.ttf', style + 'font.ttf')
write(style + 'style.json', json.dumps({
    'angle': '0', 'thumbnail': 'preview.png', 'frame': '{0,0,400,200}', 'image': {'name': 'image.png'},
    'backgroundImageSize': '{400,200}', 'word': {
        'locationXType': 0, 'locationYType': 0, 'lineMaxTextCount': 12, 'lineSpace': 0, 'textColor': '#FFFFFF',
        'angle': '0', 'fontSize': 48, 'text': 'Hello', 'gradientColors': [], 'maxFontSize': 64,
        'fontName': 'DejaVu Sans Mono', 'minFontSize': 16, 'strokeColor': '#000000', 'wordSpace': 0,
        'textAlignment': '1', 'shadowRadius': 0, 'frame': '{20,40,380,160}', 'strokeWidth': '0',
        'gradientValue': '', 'shadowOpacity': '0', 'shadowColor': '#000000', 'shadowOffsetX': '0',
        'shadowOffsetY': '0'}}, indent=1))
for fid, font, color in [('mono', 'DejaVuSansMono-Oblique.ttf', (60, 60, 60)), ('serif', 'DejaVuSerifCondensed-Bold.ttf', (120, 60, 30))]:
    image('%s/text/font/%s/preview.png' % (DATA, fid), 64, 32, color)
    shutil.copy(FONTS + font, '%s/text/font/%s/font.ttf' % (DATA, fid))

sticker = DATA + '/sticker/shapes/'
write(sticker + 'category.properties', 'name=Shapes\nunlockType=1\nversion=1\nalpha=100\nscaleType=0\n'
      'initialSize=0.4\nlocationSize={0.3,0.3}\nlocationType=2\n')
image(sticker + 'icon.png', 32, 32, (250, 120, 160))
image(sticker + 'banner1.png', 320, 120, (250, 120, 160))
for name, color in [('star', (250, 210, 40)), ('heart', (230, 40, 80))]:
    image(sticker + name + '.png', 128, 128, color)
    image(sticker + name + '_thumb.png', 32, 32, color)

bg = DATA + '/bg/plain/'
write(bg + 'category.properties', 'name=Plain\nunlockType=1\n')
image(bg + 'preview.png', 32, 32, (180, 200, 220))
for name, color in [('bg1', (180, 200, 220)), ('bg2', (220, 200, 180))]:
    image(bg + name + '.png', 256, 256, color)
    image(bg + name + '_thumb.png', 32, 32, color)
