#!/usr/bin/env bash
# Usage: aapt-app.sh <app basedir> <aar dir from unpack-aars.sh> <manifest> <res dir> <app package>
# aapt 1: app res first (wins over libraries), then every AAR res dir (--auto-add-overlay);
# R.java for the app package and for every library package (--extra-packages); resources.ap_ for Robolectric.
set -euo pipefail
BASE=$1; AAR=$2; MANIFEST=$3; APPRES=$4; APPPKG=$5
T="$BASE/target"; FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/generated-sources/r" "$T/android/assets" "$T/test-classes/com/android/tools"
RES_ARGS=(-S "$APPRES"); while read -r r; do RES_ARGS+=(-S "$r"); done < "$AAR/res-dirs.txt"
for a in "$AAR"/*/assets; do [ -d "$a" ] && cp -r "$a/." "$T/android/assets/"; done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/android/assets/"
EXTRA=$(paste -sd: "$AAR/packages.txt")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" -I "$FRAMEWORK" -A "$T/android/assets" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/android/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(readlink -f "$MANIFEST")
android_merged_assets=$T/android/assets
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APPPKG
PROPS
echo "aapt-app: R.java for $APPPKG + ${EXTRA//:/ }"
