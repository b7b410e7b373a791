#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links the resources with aapt.
# $1 build dir, $2 main classes dir, $3 test classes dir
set -e
build=$1; aars=$build/aars; res=(); pkgs=()
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; (cd "$d" && jar xf "$f"); }
  case $(basename "$d") in *.monitor|*.espresso-idling-resource) out=$3 ;; *) out=$2 ;; esac
  mkdir -p "$out"; (cd "$out" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$build/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$build/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$build/resources.ap_"
