#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the AARs that Maven copied to $1/main and $1/test,
# puts their classes on the class paths ($2/classes, $1/test-classes) and runs aapt over the
# app's and the libraries' res/ to make R and $2/resources.ap_.
set -e
aars=$1 target=$2 base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$aars/test-classes" "$target/generated-sources/r"
res=() pkgs=()
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $aar in "$aars"/main/*) out=$target/classes ;; *) out=$aars/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
