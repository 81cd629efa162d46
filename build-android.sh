#!/usr/bin/env bash
# Called by Maven (generate-sources): puts each AAR's classes on the class path and makes R and
# the resource apk with aapt from src/main/res and the AARs' res.
# Usage: build-android.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
  [ "$scope" = main ] && out="$t/classes" || out="$t/test-classes"
  for aar in "$t"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      # The app keeps its own androidx/cardview/R.java.
      if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.apk" \
  --extra-packages "$extra"
