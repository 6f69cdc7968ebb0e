#!/bin/bash
# app module, generate-sources: aapt1 over app res + every AAR res (unpacked by android-libs) ->
# target/generated-sources/r/**/R.java (app package + one per AAR package, final ints) and
# target/android/resources.ap_; writes com/android/tools/test_config.properties for Robolectric
# (binary resource mode). Test-only AARs (androidx.test:monitor from Robolectric): classes only.
set -euo pipefail
A=$(cd "$(dirname "$0")/../app" && pwd); T=$A/target; ROOT=$(cd "$A/.." && pwd)
LIBS=$ROOT/android-libs/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
unjar() { unzip -q -o "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
rm -rf "$T/generated-sources/r" "$T/android" "$T/test-aar-classes"
mkdir -p "$T/generated-sources/r" "$T/android/assets" "$T/test-aar-classes" "$T/generated-test-resources/android/com/android/tools"
SARGS=(); PKGS=()
for d in "$LIBS"/aar/*/; do
  if [ -d "$d/res" ]; then
    SARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
cp "$ROOT/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
# No --non-constant-id: app code uses switch(R.id.x); final ints are fine in an app build.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/android/AndroidManifest.xml" -S "$ROOT/src/main/res" "${SARGS[@]}" \
  --extra-packages "$EXTRA" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
for f in "$T"/aarfiles-test/*.aar; do
  [ -e "$f" ] || continue
  [ -f "$LIBS/aarfiles/$(basename "$f")" ] && continue
  tmp=$(mktemp -d); unzip -q -o "$f" -d "$tmp"
  if [ -f "$tmp/classes.jar" ]; then unjar "$tmp/classes.jar" "$T/test-aar-classes"; fi
  rm -rf "$tmp"
done
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ROOT/src/main/AndroidManifest.xml" | head -1)
cat > "$T/generated-test-resources/android/com/android/tools/test_config.properties" <<P
android_merged_manifest=$T/android/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_merged_assets=$T/android/assets
android_custom_package=$APP_PKG
P
echo "android-res: R for $APP_PKG + ${#PKGS[@]} library packages"
