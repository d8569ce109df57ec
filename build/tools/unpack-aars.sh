#!/usr/bin/env bash
# Usage: unpack-aars.sh <android-deps module basedir>
# Unzips every .aar that maven-dependency-plugin copied to target/aar-files (its unpack goal has no 'aar'
# unarchiver), explodes classes.jar + libs/*.jar into this module's target/classes (the app module gets them
# through an ordinary reactor dependency), and records res dirs + R packages for aapt. viewpagerindicator comes
# as an apklib (sources and res): its CirclePageIndicator sources go to target/apklib-src for the app to compile.
set -euo pipefail
T="$1/target"; OUT="$T/classes"; AAR="$T/aar"
rm -rf "$AAR" "$T/apklib-src"; mkdir -p "$OUT" "$AAR"
: > "$AAR/res-dirs.txt"; : > "$AAR/packages.txt"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$AAR/$n"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$OUT" -x 'META-INF/MANIFEST.MF'; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && echo "$d/res" >> "$AAR/res-dirs.txt"
  if [ -s "$d/R.txt" ]; then sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$AAR/packages.txt"; fi
done
d="$AAR/viewpagerindicator"; mkdir -p "$d" "$T/apklib-src/com/viewpagerindicator"
unzip -qo "$T/aar-files/viewpagerindicator.apklib" -d "$d"
cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$T/apklib-src/com/viewpagerindicator/"
echo "$d/res" >> "$AAR/res-dirs.txt"; echo com.viewpagerindicator >> "$AAR/packages.txt"
sort -u -o "$AAR/packages.txt" "$AAR/packages.txt"
echo "unpack-aars: $(ls "$T"/aar-files/*.aar | wc -l) AARs, $(wc -l < "$AAR/res-dirs.txt") res dirs, $(wc -l < "$AAR/packages.txt") R packages"
