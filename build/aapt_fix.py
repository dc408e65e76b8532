"""Rewrites library resources (unzipped AAR res/ folders) that Debian's aapt (aapt1) rejects."""
import os, re, shutil, sys

root = sys.argv[1]
macros = {}
for dirpath, dirs, files in os.walk(root):
    for f in files:
        if f.endswith('.xml') and '/values' in dirpath:
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>',
                                          open(os.path.join(dirpath, f), encoding='utf-8').read()):
                macros[name] = value

for dirpath, dirs, files in os.walk(root, topdown=True):
    for d in list(dirs):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(dirpath, d))
            dirs.remove(d)
    for f in files:
        if not f.endswith('.xml') or os.path.basename(dirpath) == os.path.basename(root):
            continue
        p = os.path.join(dirpath, f)
        s = t = open(p, encoding='utf-8').read()
        if os.path.basename(dirpath).startswith('values'):
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', t)
            t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item name="\1" type="id"/>', t)
            t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
            t = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t)
        else:
            t = re.sub(r'"@id/', '"@+id/', t)
            t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
