#!/bin/bash
# Unpacks the AndroidX aars (classes into target/classes, res for aapt) and makes R and the resource
# apk with Debian's aapt; Robolectric finds them through test_config.properties.
set -e
cd "$(dirname "$0")"
for f in target/aar/*.aar; do d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" classes.jar "res/*" AndroidManifest.xml -d "$d" 2>/dev/null || true; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes; [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/' "$d/res/values/values.xml"; done
out=target/generated-sources/r; mkdir -p $out target/res
S=()
[ -d src/main/res ] && S+=(-S src/main/res)
pk=(com.payu.otpassist)
for d in target/aar/*/; do
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk "${S[@]}" -J $out -F target/res/resources.ap_ --extra-packages "$extra"
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/res/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.payu.ui
P
