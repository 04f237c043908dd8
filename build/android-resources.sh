#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): puts the classes of the AAR libraries on the
# compilers' classpath and makes R, with every library's R, from src/main/res by Debian's aapt.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="${BUILD_DIR:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
jar="${JAVA_HOME:+$JAVA_HOME/bin/}jar"

unpack() { # unpack <aar folder> <classes folder>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    dir="$target/aar/unpacked/$name"
    if [ ! -e "$dir/.stamp" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      (cd "$dir" && "$jar" xf "$aar")
      touch "$dir/.stamp"
    fi
    mkdir -p "$2"
    if [ ! -e "$2/.aar-$name" ]; then
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$j" ] && (cd "$2" && "$jar" xf "$j")
      done
      rm -rf "$2/META-INF"
      touch "$2/.aar-$name"
    fi
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# aapt over the app's resources and every library's resources.
apk="$target/android/resources.ap_"
args=(-S "$base/src/main/res"); packages=()
for dir in "$target"/aar/unpacked/*/; do
  [ -e "$target/aar/main/$(basename "$dir").aar" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
if [ ! -e "$apk" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" -newer "$apk" 2>/dev/null | head -1)" ]; then
  mkdir -p "$target/android" "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$apk"
fi

# Robolectric 4.18.1 reads the merged manifest and the resource apk from here.
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=driver.insoftdev.androiddriver
PROPS
