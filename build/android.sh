#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the copied AARs, puts their classes on the class path
# (target/classes; androidx.test monitor's on the test class path only), and has Debian's aapt
# build R for the app and each library package, and the resource apk that Robolectric loads.
# Usage: android.sh <aar dir> <classes dir> <test-lib dir> <R source dir> <resource apk> <framework-res.apk>
set -euo pipefail
aars=$1 classes=$2 testlib=$3 gen=$4 apk=$5 framework=$6
mkdir -p "$classes" "$testlib" "$gen"
res=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"
  unzip -qo "$a" -d "$d"
  out=$classes
  [[ $(basename "$d") == monitor ]] && out=$testlib
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
  done
  [[ -d $d/res && $out == "$classes" ]] && res+=(-S "$d/res")
done
packages=android.support.v7.appcompat:android.support.v4:android.support.compat:android.support.coreutils
packages+=:android.support.coreui:android.support.mediacompat:android.support.fragment
packages+=:android.support.graphics.drawable:android.support.graphics.drawable.animated
packages+=:android.support.multidex:android.support.v4.preferencefragment
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -F "$apk" -J "$gen"
