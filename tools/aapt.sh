#!/usr/bin/env bash
# Build step: unpacks the AAR dependencies into the class folders and makes R.java and the
# resource package (target/resources.ap_) with Debian's aapt. Args: basedir builddir framework-res.apk
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
GEN=$OUT/generated-sources/r
rm -rf "$OUT/aar" "$OUT/aar-test" "$GEN"
mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN"
shopt -s nullglob
for kind in aar aar-test; do
  for f in "$OUT/${kind}s"/*.aar; do
    d="$OUT/$kind/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -qo "$f" -d "$d"
  done
done
for jar in "$OUT"/aar/*/classes.jar "$OUT"/aar/*/libs/*.jar; do
  unzip -qo "$jar" -d "$OUT/classes"
done
for jar in "$OUT"/aar-test/*/classes.jar "$OUT"/aar-test/*/libs/*.jar; do
  unzip -qo "$jar" -d "$OUT/test-classes"
done
res=(-S "$BASE/src/main/res"); pkgs=()
for d in "$OUT"/aar/*; do
  [ -n "$(find "$d/res" -type f -print -quit 2>/dev/null)" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" -A "$BASE/src/main/assets" \
  -I "$FW" -J "$GEN" -F "$OUT/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
