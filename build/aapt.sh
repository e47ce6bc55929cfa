#!/usr/bin/env bash
# Android resources without Gradle/SDK: Debian's aapt (apt-get install -y aapt android-framework-res).
# 1) R.java for the app package and for every AAR package that has resources (their classes.jar
#    reference <pkg>.R, which an AAR never ships);  2) the binary resources apk Robolectric loads;
# 3) com/android/tools/test_config.properties, Robolectric's "build system API" file.
set -euo pipefail
manifest=$1 res=$2 assets=$3 aars=$4 gen=$5 apk=$6 cfgroot=$7 framework=$8

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

s_args=(-S "$res")            # app first: first match wins
pkgs=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && s_args+=(-S "${d%/}/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
a_args=(); [ -d "$assets" ] && a_args=(-A "$assets")

rm -rf "$gen"; mkdir -p "$gen" "$(dirname "$apk")" "$cfgroot/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${s_args[@]}" "${a_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$gen" -F "$apk"

pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
cat > "$cfgroot/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$manifest")
android_resource_apk=$(realpath "$apk")
android_custom_package=$pkg
PROPS
echo "aapt: R for $pkg + $(echo "$extra" | tr ':' '\n' | wc -l) library packages -> $gen; resources -> $apk"
