#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs that Maven resolved, puts their classes on the class
# path, runs aapt over the app's res and the AARs' res to make R, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # list-file classes-dir
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$T/aar/$(echo "${aar%/*/*/*}" | tr / _ | sed "s/.*repository_//")-$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$d"
  done
}
main=$(unpack $T/aar-main.txt $T/classes)
tr ':' '\n' < $T/aar-main.txt | sort > $T/aar-main.lst
tr ':' '\n' < $T/aar-test.txt | sort | comm -23 - $T/aar-main.lst | paste -sd: > $T/aar-test-only.txt
unpack $T/aar-test-only.txt $T/test-classes > /dev/null
res=(-S src/main/res); pkgs=(app.recyclerview.fastscroll com.evbenex.saturation)
for d in $main; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.selvedex.gallery$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $T/generated-sources/r -F $T/gallery.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/gallery.ap_
android_custom_package=com.selvedex.gallery
P
