#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied, puts their
# classes on the class path (test AARs on the test one) and makes R and the resource APK with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD/target
res=() packages=()
for kind in aar test-aar; do
    out=$top/classes
    [ "$kind" = test-aar ] && out=$top/test-classes
    mkdir -p "$out"
    for aar in "$top/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$top/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF)
        if [ "$kind" = aar ] && [ -d "$dir/res" ]; then
            res+=(-S "$dir/res")
        fi
        if [ "$kind" = aar ] && [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$top/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$top/generated-sources/aapt" -F "$top/resources.ap_"
