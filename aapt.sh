#!/bin/bash
# Run by mvn (generate-sources). Unpacks the AARs listed in target/aars-*.txt, puts their classes on the
# class paths (target/classes, target/test-classes), compiles app + library resources with aapt
# (R.java for the app and every library package, resource APK) and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
# up to date? (inputs: the AAR lists written by maven-dependency-plugin, the manifest, res/, assets/, this script)
if [ -f "$t/resources.ap_" ] && [ -f "$t/test-classes/com/android/tools/test_config.properties" ] &&
   [ -z "$(find "$t"/aars-*.txt src/main/AndroidManifest.xml src/main/res src/main/assets "$0" -newer "$t/resources.ap_" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=() n=0
for scope in main test; do
  classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
  for aar in $(tr ':' ' ' < "$t/aars-$scope.txt"); do
    d=$t/aar/$((n += 1))-$(basename "$aar" .aar)
    unzip -q "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$classes"
    [ $scope = test ] && continue
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" \
  -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.vlink.fablif
PROPS
