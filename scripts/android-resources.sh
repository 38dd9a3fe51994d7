#!/usr/bin/env bash
# Unpacks the aar and apklib dependencies that maven-dependency-plugin copied into target/aars,
# puts their classes on the class path, and runs Debian's aapt once to make R and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/aars
rm -rf "$A/unpacked" "$T/generated-sources/r"
mkdir -p "$A/unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for f in "$A/$scope"/*.aar "$A/$scope"/*.apklib; do
    [ -e "$f" ] || continue
    [ "$scope" = test ] && [ -e "$A/main/$(basename "$f")" ] && continue
    d=$A/unpacked/$(basename "${f%.*}")
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ "$scope" = main ] && [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zallevio.library
PROPS
