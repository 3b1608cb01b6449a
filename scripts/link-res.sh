#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts each AAR's classes on the class path, links
# src/main/res with the AARs' res/ through Debian's aapt, compiles the R classes and tells
# Robolectric where the linked resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
fw=/usr/share/android-framework-res/framework-res.apk
# the app's classes inline R's ids: drop them so that they compile again against the new R
rm -rf "$out/aar" "$out/gen" "$out/classes/com/example"
mkdir -p "$out/aar" "$out/gen" "$out/classes/com/android/tools"
res=()
pkgs=(com.example.ogivitlib2)
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not read <id name="x"/>; the same id as an item links
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$fw" -J "$out/gen" --extra-packages "$extra" -F "$out/resources.apk"
javac -nowarn -d "$out/classes" $(find "$out/gen" -name '*.java')
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
android_custom_package=com.example.artium
PROPS
