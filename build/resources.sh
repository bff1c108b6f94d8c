#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar-files, puts their classes into
# target/classes and runs Debian's aapt over the app's resources and theirs: R for every package, and
# target/resources.ap_, which Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r
res=()
pkgs=com.valnero.avanitelecom
for aar in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
