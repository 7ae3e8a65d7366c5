#!/bin/bash
# The Android steps Maven has no plugin for. exec-maven-plugin runs it in generate-sources,
# after maven-dependency-plugin has copied the AARs (with their AAR closure) to target/aar/<scope>/.
#  1. Unzips each AAR (once) into target/aar-unpacked/, and its classes.jar (and libs/*.jar)
#     into target/classes, or target/test-classes for test-scoped AARs (androidx.test:monitor,
#     espresso-idling-resource), where javac and surefire find them.
#  2. Runs aapt on src/main/res, overlaid with the res/ of every non-test AAR that has one,
#     against Debian's framework-res.apk, with src/main/assets (if any) as the apk's assets.
#     Writes the resource apk Robolectric reads
#     (target/resources.ap_, named in src/test/resources/com/android/tools/test_config.properties)
#     and R.java (target/generated-sources/r) for the manifest package, for each package given
#     as an argument, and for each AAR with resources (android.support.v7.appcompat.R, ...).
# Usage: aapt.sh BUILD_DIR [EXTRA_R_PACKAGE...]
set -euo pipefail
cd "$(dirname "$0")"
T=$1; shift
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
packages=("$@")
res_dirs=(-S src/main/res)
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")   # compile, runtime or test
  dir="$T"/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q "$aar" -d "$dir" && touch "$dir/.done"
  fi
  classes="$T"/classes
  if [ "$scope" = test ]; then classes="$T"/test-classes; fi
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do   # -o keeps the jars' old time stamps
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ "$scope" != test ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Skip aapt when no input changed: R.java keeps its time stamp and javac has nothing to redo.
apk="$T"/resources.ap_
if [ -f "$apk" ] && [ -d "$T"/generated-sources/r ] && [ -z "$(find src/main/res $(ls -d src/main/assets 2>/dev/null) src/main/AndroidManifest.xml "$T"/aar pom.xml "$(basename "$0")" -newer "$apk" | head -n 1)" ]; then
  exit 0
fi
mkdir -p "$T"/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_dirs[@]}" ${assets[@]+"${assets[@]}"} \
  -I "$FRAMEWORK_RES" \
  -J "$T"/generated-sources/r \
  -F "$apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
