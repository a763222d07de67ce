#!/bin/bash
# unaar.sh AAR_FILES_DIR AARS_DIR CLASSES_DIR : unpack each .aar/.apklib into AARS_DIR/<name>/, an AAR's classes.jar (+ libs/*.jar) into CLASSES_DIR
set -euo pipefail
src=$1; dst=$2; classes=$3
mkdir -p "$dst" "$classes"
shopt -s nullglob
for f in "$src"/*.aar "$src"/*.apklib; do
  n=$(basename "$f"); d="$dst/${n%.*}"
  [ -f "$d/.done" ] && [ "$d/.done" -nt "$f" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  touch "$d/.done"
done
rm -rf "$classes/META-INF"
