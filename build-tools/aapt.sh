#!/bin/bash
# aapt.sh AARS_DIR FRAMEWORK_RES_APK OUT_DIR : compiles the app's res with every unpacked AAR's res (aapt v1),
# generates the R classes and writes Robolectric's test_config.properties.
set -euo pipefail
AARS=$1; FW=$2; OUT=$3; BASE=$(cd "$(dirname "$0")/.." && pwd)
S=(); PKGS=(cn.com.garrolix.oneapps.common cn.com.garrolix.oneapps.corelib cn.com.garrolix.oneapps.location)
for d in "$AARS"/*/; do
  [ -d "$d/res" ] || continue
  S+=(-S "${d%/}/res")
  [ -f "$d/AndroidManifest.xml" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S[@]}" \
  -I "$FW" -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
# Robolectric's binary-resources config (what Android's own build writes for unit tests)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=cn.com.garrolix.oneapps
P
