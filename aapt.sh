#!/bin/bash
# Run by Maven: unpacks the AARs (classes into target/classes), links their resources and the
# app's with Debian's aapt into R and target/resources.ap_, and points Robolectric at those.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=()
pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d
  unzip -q -o $aar -d $d
  unzip -q -o $d/classes.jar -d $t/classes
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  [ -d $d/res ] || continue
  res+=(-S $d/res)
  # Forms of newer libraries that aapt 1 can't read
  find $d/res -path '*/values/values.xml' -o -path '*/layout/*.xml' | xargs -r sed -i -E \
    's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g'
done
mkdir -p $t/gen $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_ \
  --custom-package no.priteria.routeplanner.common --extra-packages $(IFS=:; echo "${pkgs[*]}")
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $t/resources.ap_ $PWD/src/main/AndroidManifest.xml \
  > $t/test-classes/com/android/tools/test_config.properties
