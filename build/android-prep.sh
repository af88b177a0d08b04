#!/bin/bash
# Build-time Android preparation, run by maven-antrun-plugin in generate-sources:
#  1. unpacks every AAR that maven-dependency-plugin copied (main: target/aar-files/main, test: target/aar-files/test)
#     and puts its classes.jar (and libs/*.jar) contents into target/classes or target/test-classes;
#  2. runs Debian's aapt: R.java for the app package and for every AAR package that has res/ or a non-empty R.txt,
#     and the resource APK (target/resources.ap_) that Robolectric loads.
# usage: android-prep.sh <basedir> <build dir>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # <aar-files dir> <unpack root> <classes dir>
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # newer AARs write '<id name="x"/>' (aapt2 syntax), which aapt 1 rejects; rewrite to '<item type="id" .../>'
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # core >= 1.7 declares <attr name="android:lStar"/> (API 31) in styleable ColorStateListItem; API-29 framework-res
    # lacks it. Make it a local attr 'android_lStar' so the R field that ColorStateListInflaterCompat reads keeps its
    # name; android:lStar="..." in XML files is removed.
    lstar=$([ -d "$d/res" ] && grep -rl --include='*.xml' 'android:lStar' "$d/res" || true)
    [ -n "$lstar" ] && printf '%s\n' "$lstar" | xargs sed -i -E \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g'
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      # exit code 1 = warnings only (e.g. com.facebook.fresco:soloader ships an empty classes.jar)
      [ -f "$j" ] && { unzip -q -o "$j" -d "$3" -x 'META-INF/MANIFEST.MF' || [ $? -eq 1 ]; }
    done
  done
  return 0
}
unpack "$OUT/aar-files/main" "$OUT/aar" "$OUT/classes"
unpack "$OUT/aar-files/test" "$OUT/aar-test" "$OUT/test-classes"

RES=(-S "$BASE/src/main/res")
PKGS=()
for d in "$OUT"/aar/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # an R class for every library that has resources of its own or sees some (non-empty R.txt)
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
# the manifest's permission makes aapt write ixrovik/mimibao/Manifest.java; the first commit holds that class itself
rm -f "$OUT/generated-sources/r/ixrovik/mimibao/Manifest.java"
