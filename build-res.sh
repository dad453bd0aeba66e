#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aar, puts their classes where javac and surefire look, and makes R for the app
# and the libraries with Debian's aapt (packages aapt, android-framework-res, unzip).
set -euo pipefail
cd "$(dirname "$0")"
t=target
work=$t/aar-unpacked
rm -rf "$work" "$t/generated-sources/r"
mkdir -p "$work/ids/values" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
: > "$work/ids.txt"
res=()
packages=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in "$t/aar/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$work/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 wants <item type="id"> and no format on android: attrs in declare-styleable.
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            awk '$1 == "int" && $2 == "id" { print $3 }' "$dir/R.txt" >> "$work/ids.txt"
        fi
    done
done
# Material layouts refer to ids forward: declare every library id up front.
{
    echo '<resources>'
    sort -u "$work/ids.txt" | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$work/ids/values/ids.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -S "$work/ids" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
