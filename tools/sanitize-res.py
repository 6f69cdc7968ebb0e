#!/usr/bin/env python3
"""Rewrite aapt2-era AAR resource XML into a form Debian's aapt1 accepts. In place.
usage: sanitize-res.py RESDIR..."""
import sys, os, re
R=[
 (re.compile(r'<id\s+name="([^"]+)"\s*/>'), r'<item type="id" name="\1"/>'),
 (re.compile(r'<id\s+name="([^"]+)"\s*>\s*</id>'), r'<item type="id" name="\1"/>'),
 # redeclared framework attrs with a format inside declare-styleable: drop the format
 (re.compile(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"'), r'<attr name="\1"'),
 (re.compile(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"'), r'<attr name="\1"'),
]
n=0
for top in sys.argv[1:]:
    for dp,_,fs in os.walk(top):
        isval=os.path.basename(dp).startswith('values')
        for f in fs:
            if not f.endswith('.xml'): continue
            p=os.path.join(dp,f); s=open(p,encoding='utf-8').read(); t=s
            if isval:
                for rx,rep in R: t=rx.sub(rep,t)
            else:  # forward references to ids (aapt2 allows, aapt1 needs @+id)
                t=t.replace('="@id/','="@+id/')
            if t!=s: open(p,'w',encoding='utf-8').write(t); n+=1
print(f"sanitized {n} files",file=sys.stderr)
