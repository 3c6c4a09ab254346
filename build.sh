#!/usr/bin/env bash
# Run by Maven in generate-sources: provides the device's storage, unpacks the AARs (classes and
# res), makes R and the packaged resources with Debian's aapt, tells Robolectric where they are,
# makes the stand-in server's TLS key, and builds the native stand-ins (stubs/native/NAME.c ->
# libNAME.so) with gcc against the JDK's JNI headers.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
out=${1:-$top/target}
# The device's external storage: /sdcard, which the code also reaches as "sdcard" from the process's
# working directory ("/" on a device, the project folder for the test JVM).
mkdir -p /sdcard
ln -sfn /sdcard "$top/sdcard"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/aar-jars" "$out/aar-classes"
mkdir -p "$out/aar-jars" "$out/aar-classes" "$out/generated-sources/r" "$out/native" \
  "$out/test-classes/com/android/tools"

res=() packages=(com.framework.core)
for aar in "$out"/aars/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    cp "$dir/classes.jar" "$out/aar-jars/$name.jar"
    unzip -qo "$dir/classes.jar" -d "$out/aar-classes"
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.talmerex.arclive
CONFIG

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
# The key the video cloud stand-in serves the live chat API's TLS with, for that API's host name.
[ -f "$out/videocloud-tls.p12" ] || "$jdk/bin/keytool" -genkeypair -alias videocloud -keyalg RSA \
  -validity 3650 -dname CN=api.stg.videocloud.example -ext SAN=dns:api.stg.videocloud.example \
  -keystore "$out/videocloud-tls.p12" -storetype PKCS12 -storepass videocloud -noprompt
for c in "$top"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/native/lib$(basename "$c" .c).so" "$c"
done
