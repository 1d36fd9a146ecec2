#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin did: puts each AAR's classes on the class path
# (unpacked into target/classes) and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=() packages=()
for file in target/aars/*.aar; do
    aar=target/aars/$(basename "$file" .aar)/
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        res+=(-S "$aar"res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
