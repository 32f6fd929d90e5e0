#!/bin/bash
# Makes R.java for the app and its libraries, and the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")"
res="" pkgs=""
for a in target/aar/*.aar; do mkdir -p "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
# Debian's aapt reads an id only in its older form, <item type="id">.
sed -i 's/<id name=/<item type="id" name=/' target/aar/*/res/values/values.xml
for d in target/aar/*/; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages "${pkgs#:}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
for j in target/aar/*/classes.jar; do unzip -qo "$j" -d target/classes -x 'META-INF/*'; done
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.galvelor.drivermt
P
