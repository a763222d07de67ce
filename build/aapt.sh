#!/bin/bash
# aapt.sh BASEDIR BUILDDIR : R.java for the app, every package named in src/main/r-packages and every AAR,
# plus resources.ap_ and test_config.properties for Robolectric
set -euo pipefail
base=$1; out=$2; aars=$out/aars
res_args=(); pkgs=()
[ -f "$base/src/main/r-packages" ] && pkgs+=($(cat "$base/src/main/r-packages"))
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
