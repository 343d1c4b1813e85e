#!/bin/bash
# Compiles src/main/res with every AAR's res through Debian's aapt: the app's R (final ids), each
# AAR's own R, and the resource apk that Robolectric loads. Also puts each AAR's classes on the
# class path (test AARs into test-classes) and writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T="$PWD/target"
mkdir -p "$T/classes/com/android/tools" "$T/test-classes" "$T/generated-sources/r"
RES=(-S src/main/res)
PKGS=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aars/$name"
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  out="$T/classes"
  case "$name" in *monitor-*|*espresso-*) out="$T/test-classes" ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ "$out" = "$T/test-classes" ] && continue
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -f "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.apk"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.valbevan.vssmobile
PROPS
