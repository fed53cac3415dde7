#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars.txt), puts their classes on the class path
# (target/classes) and links the app's resources with theirs by Debian's aapt into R.java files
# and target/resources.ap_, which Robolectric reads (src/test/resources/.../test_config.properties).
set -euo pipefail
out=target/generated-sources/aapt
rm -rf target/aar "$out"
mkdir -p target/aar target/classes "$out"
res=(-S src/main/res)
pkgs=com.galberia:com.galberia.giftcard
# the MaterialSearchView stand-in (stubs/lib) inflates its layout from the app's resources
pkgs="$pkgs:com.miguelcatalan.materialsearchview"
IFS=: read -r -a aars < target/aars.txt || true
n=0
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    dir=target/aar/$n-$(basename "$aar" .aar)
    unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out" --extra-packages "$pkgs" -F target/resources.ap_
