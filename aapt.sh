#!/bin/bash
# Run by Maven (generate-sources), after maven-dependency-plugin copied every AAR to target/aar/:
# unzips each AAR and its jars into target/classes, then runs Debian's aapt over src/main/res and
# every AAR's res/, making target/generated-sources/r (R of the app and of each AAR) and target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar-unpacked"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-unpacked"

res=() pkgs=()
for f in "$out"/aar/*.aar; do
  d="$out/aar-unpacked/$(basename "$f" .aar)"
  unzip -q "$f" -d "$d"
  rm "$f"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" \
  -F "$out/app.ap_"
