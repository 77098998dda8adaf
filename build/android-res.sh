#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in target/aars (their classes into the class
# folders, since Maven puts no AAR on a class path) and makes R and the resource apk with aapt.
set -euo pipefail
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res=()
pkgs=()
while IFS= read -r aar; do
  rel=${aar#"$out/aars/"}
  dir=$out/aar/${rel%.aar}
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case "$rel" in
    androidx/test/*) dest=$out/test-classes ;;
    *) dest=$out/classes
       if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
       pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)") ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest"; fi
done < <(find "$out/aars" -name '*.aar' | sort)
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out/notificon-res.apk"
