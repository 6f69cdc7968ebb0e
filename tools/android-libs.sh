#!/bin/bash
# android-libs module, generate-sources: unpack every AAR copied to target/aarfiles by
# maven-dependency-plugin; classes.jar (+ libs/*.jar) -> target/classes (so this module's
# jar / reactor output *is* the AAR classpath), res/ -> target/aar/<name>/res (made aapt1-safe).
set -euo pipefail
M=$(cd "$(dirname "$0")/../android-libs" && pwd); T=$M/target
unjar() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }  # 11: only META-INF inside
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
# Jetify (android.support.* -> androidx.*) the AARs flagged ':jetify' in tools/android-deps.txt, in place
JET=()
while IFS=: read -r g a v t flag; do
  if [ "${flag:-}" = jetify ] && [ -f "$T/aarfiles/$a-$v.aar" ]; then
    mv "$T/aarfiles/$a-$v.aar" "$T/aarfiles/$a-$v.aar.orig"; JET+=("$T/aarfiles/$a-$v.aar.orig" "$T/aarfiles/$a-$v.aar")
  fi
done < <(grep -v '^#' "$M/../tools/android-deps.txt")
if [ ${#JET[@]} -gt 0 ]; then
  java -cp "$(cat "$T/jetifier.classpath")" "$M/../tools/Jetify.java" "${JET[@]}"
  rm -f "$T"/aarfiles/*.aar.orig
fi
for f in "$T"/aarfiles/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar" "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unjar "$j" "$T/classes"; fi; done
done
python3 "$M/../tools/sanitize-res.py" "$T"/aar/*/res
echo "android-libs: $(ls "$T"/aarfiles/*.aar | wc -l) aars unpacked"
