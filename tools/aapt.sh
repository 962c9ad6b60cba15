#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of each unpacked AAR on the
# class path and runs aapt once over the app's and the AARs' resources. It writes R for the
# app and for every library package, target/resources.ap_, and the file through which
# Robolectric finds that apk.
# Arguments: <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$target/.." && pwd)

unzip_into() { # jar, dir
    mkdir -p "$2"
    unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || true
}

# target/aar/x.aar -> target/aar/x/
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    fi
done

res_args=()
packages=()
for dir in "$target"/aar/*/; do
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip_into "$jar" "$target/classes"
    done
    [ -d "${dir}res" ] && res_args+=(-S "${dir}res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for dir in "$target"/aar-test/*/; do
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        [ -f "$jar" ] && unzip_into "$jar" "$target/test-classes"
    done
done

app_res=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
