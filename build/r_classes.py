"""Writes one R class per library package (unzipped AARs, each with R.txt and AndroidManifest.xml),
holding that library's symbols with the values aapt gave them in the merged app resources."""
import os, re, sys
from collections import defaultdict

merged_txt, libs, out = sys.argv[1:4]
merged = {}
for line in open(merged_txt):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    merged[(typ, name)] = (kind, value)
# aapt1 drops android:lStar; code that reads its index finds the plain lStar attribute's.
if ('styleable', 'ColorStateListItem_lStar') in merged:
    merged.setdefault(('styleable', 'ColorStateListItem_android_lStar'),
                      merged[('styleable', 'ColorStateListItem_lStar')])
app = re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml').read()).group(1)
symbols = defaultdict(set)
for lib in sorted(os.listdir(libs)):
    rtxt, man = os.path.join(libs, lib, 'R.txt'), os.path.join(libs, lib, 'AndroidManifest.xml')
    if not (os.path.exists(rtxt) and os.path.exists(man)):
        continue
    pkg = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read()).group(1)
    if pkg == app:
        continue
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[pkg].add((parts[1], parts[2]))
for pkg, syms in symbols.items():
    types = defaultdict(list)
    for typ, name in sorted(syms):
        if (typ, name) in merged:
            kind, value = merged[(typ, name)]
            types[typ].append(f'    public static {kind} {name} = {value};')
    body = ''.join(f'  public static final class {t} {{\n' + '\n'.join(v) + '\n  }\n'
                   for t, v in sorted(types.items()))
    d = os.path.join(out, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n{body}}}\n')
