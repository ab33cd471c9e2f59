#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class paths and makes R and the resource APK with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath --relative-to=. "${1:-target}")
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/res-libs
for aar in $(find $T/aar-files -name '*.aar'); do
  d=$T/aars/$(dirname "${aar#$T/aar-files/}")
  [ -d "$d" ] && continue
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  case "$d" in */androidx/test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for jar in $(find "$d" -name classes.jar -o -path '*/libs/*.jar'); do unzip -qo "$jar" -d "$dest"; done
done
args=() ; pkgs=
for manifest in $(find $T/aars -name AndroidManifest.xml -not -path "*/res/*" | sort); do
  dir=$(dirname "$manifest")
  [ -d "$dir/res" ] || continue
  # The support library serves its classes only; its resources clash with androidx core's.
  case "$dir" in */androidx/test/*|*/com/android/support/*) continue ;; esac
  name=$(echo "${dir#$T/aars/}" | tr / _)
  if [ ! -d "$T/res-libs/$name" ]; then
    cp -r "$dir/res" "$T/res-libs/$name"
    grep -rl '<id name=' "$T/res-libs/$name" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
  fi
  args+=(-S "$T/res-libs/$name")
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] && pkgs="${pkgs:+$pkgs:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets "${args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=production.green.rider
PROPS
