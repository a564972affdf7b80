#!/usr/bin/env bash
# Generate-sources step of the Maven build (see pom.xml): unpacks the AARs that Maven resolved
# (their classes onto the class path, their res/ for aapt), then compiles the app's resources
# with Debian's aapt into R.java and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" $target/classes $target/test-classes $target/generated-sources/r $target/test-classes/com/android/tools

res_args=(-S src/main/res)
packages=ch.garmevio.horoscope.core:ch.garmevio.common
seen=" "

unpack() { # unpack AAR_FILE CLASS_DIR
  local aar=$1 classes=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  case "$seen" in *" $name "*) return ;; esac
  seen="$seen$name "
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ "$classes" = $target/classes ] && [ -d "$dir/res" ]; then
    # aapt v1 refuses <id name=…/> in values; the same id as an item is accepted.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages="$packages:$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  fi
}

IFS=: read -r -a runtime < "$aars/runtime.txt" || true
IFS=: read -r -a tests < "$aars/test.txt" || true
for aar in "${runtime[@]}"; do [ -n "$aar" ] && unpack "$aar" $target/classes; done
for aar in "${tests[@]}"; do [ -n "$aar" ] && unpack "$aar" $target/test-classes; done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$framework" --extra-packages "$packages" \
  -J $target/generated-sources/r -F $target/resources.ap_

base=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
PROPS
