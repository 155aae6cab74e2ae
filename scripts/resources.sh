#!/usr/bin/env bash
# Unpacks the support library's AARs into target/classes and generates R (and target/resources.ap_)
# from src/main/res and the AARs' res with Debian's aapt; then tells Robolectric where they are.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
args=(); pkgs=()
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${args[@]}" ${extra:+--extra-packages $extra} -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" "android_resource_apk=$PWD/$T/resources.ap_" \
  "android_merged_assets=$PWD/src/main/assets" "android_custom_package=com.garnodor.misLoterias" \
  > $T/test-classes/com/android/tools/test_config.properties
