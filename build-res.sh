#!/bin/sh
# Unpacks the AARs in target/aar into target/classes, and builds R and target/app.ap_ with aapt.
set -e
cd target
rm -rf aar-x gen
mkdir -p aar-x classes gen
res=""
packages=""
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_
javac -d classes $(find gen -name R.java)
