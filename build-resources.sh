#!/usr/bin/env bash
# Unpacks the support library's aars (copied by Maven into $1/aars), puts their classes on the
# classpath, compiles the app's resources with theirs by Debian's aapt into R and $1/resources.ap_,
# with the assets (font/: copies of the machine's DejaVu fonts), and tells Robolectric where those are.
set -euo pipefail
out=$1 framework=$2
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$out/assets/font"
cp /usr/share/fonts/truetype/dejavu/DejaVu{Sans,Serif,SansMono}.ttf "$out/assets/font/"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  # exit code 11: a jar with nothing but META-INF
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A "$out/assets" --extra-packages "$extra" -I "$framework" \
  -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=nextgen.royalty.mirrorphotovideomaker\n' \
  "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"
