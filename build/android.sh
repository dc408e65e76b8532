#!/usr/bin/env bash
# Android steps that Maven has no plugin for, run in generate-sources (see pom.xml):
# stage the compiled sources, put every AAR's classes on the class path, merge the resources with
# Debian's aapt into R classes and a resource apk, and tell Robolectric where they are.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/classes" "$T/test-classes" "$T/src-main" "$T/aar-res" "$T/aapt" "$T/generated-sources/aapt"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/aapt" "$T/generated-sources/aapt"

# All of src/main/java but ui/main/TryToLoginCallback.kt, which calls a
# TryToLoginLambda.invokeSuspendLambda2 that exists nowhere.
cp -r src/main/java "$T/src-main"
rm "$T/src-main/com/braratec/secure/vpn/ui/main/TryToLoginCallback.kt"

# Classes of the AARs: app ones into target/classes, test-only ones into target/test-classes.
unpack() { # aar, destination
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$2" 2>/dev/null || true
  done
  rm -rf "$tmp"
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

# Library resources, rewritten where Debian's aapt (aapt1) rejects newer XML.
resdirs=()
for a in "$T"/aars/main/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-res/$n"
  mkdir -p "$d"; unzip -q -o "$a" 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done
python3 build/aapt_fix.py "$T/aar-res"

# The API 29 framework that aapt links against doesn't know API 34's foreground service types.
mkdir -p "$T/aapt/manifest"
# Robolectric resolves activities from the compiled manifest: the tests' ComponentActivity goes in.
sed -e 's/ android:foregroundServiceType="[^"]*"//' \
  -e 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  src/main/AndroidManifest.xml > "$T/aapt/manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$T/aapt/manifest/AndroidManifest.xml" \
  -S src/main/res $( [ -d stubs/sslcommerz-res ] && echo -S stubs/sslcommerz-res ) "${resdirs[@]}" -I "$FW" \
  -J "$T/generated-sources/aapt" --output-text-symbols "$T/aapt" -F "$T/aapt/resources.ap_"
# The stand-in SDK's own symbols, for its R class.
S="$T/aar-res/sslcommerz-stub"
if [ -d stubs/sslcommerz-res ]; then
  mkdir -p "$S"; cp build/stub-manifest.xml "$S/AndroidManifest.xml"
  aapt package -f -m --auto-add-overlay -M "$S/AndroidManifest.xml" -S stubs/sslcommerz-res -I "$FW" \
    -J "$S" --output-text-symbols "$S"
fi
python3 build/r_classes.py "$T/aapt/R.txt" "$T/aar-res" "$T/generated-sources/aapt"

# Robolectric reads these from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$T/aapt/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=com.braratec.secure.vpn
PROPS
