#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes beside the app's, and runs aapt over the
# app's res/ and theirs: R.java for the app and each library package, and target/resources.ap_.
# Usage: build/aar-res.sh <project.basedir> <project.build.directory>
set -euo pipefail
B=$1 T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1: folder of *.aar, $2: class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    # aapt v1 knows ids in values only as <item type="id">
    if [ -d "$d/res/values" ]; then sed -i -E 's|<id name="([^"]+)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml; fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"
# aapt v1 fails on an attr defined twice: pass each distinct res/ folder once.
res=() pkgs=() seen=" "
for d in "$T"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    sig=$(cd "$d/res" && { find . -type f | sort; { grep -rhoE '<[a-z-]+[^<>]* name="[^"]+"' . || true; } | sort; } | md5sum)
    case "$seen" in *" ${sig%% *} "*) ;; *) seen+="${sig%% *} "; res+=(-S "$d/res");; esac
  fi
  pkgs+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | grep . | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  > >(grep -v "^nothing matches overlay file" || true) 2>&1
