#!/usr/bin/env bash
# Android build steps of one part, run by Maven in the part's folder (generate-sources):
# AIDL from src/main/aidl, layouts from src/main/layout compiled into assets, and the manifest,
# res and assets packaged by aapt into target/<name>.apk for Robolectric.
set -euo pipefail
name=$1
framework=$2
# further arguments: asset folders of the parts this one packages (an app's APK carries the assets
# of the libraries it uses)
libassets=("${@:3}")
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p target

if [ -d src/main/aidl ]; then
  mkdir -p target/generated-sources/aidl
  find src/main/aidl -name '*.aidl' -print0 | xargs -0 aidl --lang=java \
    -I src/main/aidl -I "$root/002_accounts/src/main/aidl" -I "$root/build/aidl" \
    -o target/generated-sources/aidl
fi

[ -f src/main/AndroidManifest.xml ] || exit 0
assets=()
if [ -d src/main/assets ] || [ -d src/main/layout ] || [ ${#libassets[@]} -gt 0 ]; then
  rm -rf target/assets && mkdir -p target/assets
  for dir in "${libassets[@]}"; do cp -r "$dir"/. target/assets/; done
  [ -d src/main/assets ] && cp -r src/main/assets/. target/assets/
  if [ -d src/main/layout ]; then
    rm -rf target/layouts && mkdir -p target/layouts/res/layout
    cp src/main/layout/*.xml target/layouts/res/layout/
    aapt package -f -M src/main/AndroidManifest.xml -S target/layouts/res -I "$framework" \
      -F target/layouts.apk
    (cd target/assets && unzip -o -q ../layouts.apk 'res/layout/*' && mkdir -p layout \
      && mv res/layout/*.xml layout/ && rm -rf res)
  fi
  assets=(-A target/assets)
fi
res=()
[ -d src/main/res ] && res=(-S src/main/res)
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$framework" \
  -F "target/$name.apk"
