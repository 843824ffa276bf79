#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs that Maven copied to
# target/aar, makes R with Debian's aapt from src/main/res and the AARs' res, writes Robolectric's
# test_config.properties and builds the native stand-ins in stubs/natives.
set -euo pipefail
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x"; mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/natives"
res=(); packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  # androidx.test AARs come with Robolectric and belong to the tests alone
  case "$name" in androidx.test*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A stubs/assets -I "$FRAMEWORK" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/stubs/assets
android_custom_package=phiexpe.ivan.vpn
PROPS
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/natives/*.c; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/natives/lib$(basename "$c" .c).so" "$c" -lpthread
done
