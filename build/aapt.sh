#!/bin/bash
# Compiles the app's resources with those of the unpacked AARs (build/aar-classes/target/aar):
# R for the app's packages and each library's, the resources apk, and the test_config that
# tells Robolectric where they are.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/app/target
aars=$root/build/aar-classes/target/aar
packages=com.jalsarel.mygirlfriend
libs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && libs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.jalsarel.myanimals
END
