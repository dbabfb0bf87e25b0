#!/usr/bin/env bash
# Run by the pom in generate-sources: puts the classes of the AARs on the class paths, takes the two
# ViewPagerIndicator sources the app uses, and has Debian's aapt make R (the app's and each library's)
# and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
M=src/main
X=$T/aar/x
rm -rf $X $T/generated-sources/r $T/generated-sources/apklib
mkdir -p $X $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/apklib/com/viewpagerindicator
res=()
pkgs=()

unpack() { # aar, class output
    local d=$X/$(basename "$1" .aar)
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
    done
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    return 0
}

for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done

# ViewPagerIndicator ships as an apklib: CirclePageIndicator needs only PageIndicator beside it.
unzip -qo $T/aar/main/*.apklib -d $X/viewpagerindicator
cp $X/viewpagerindicator/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java \
    $T/generated-sources/apklib/com/viewpagerindicator/
res+=(-S $X/viewpagerindicator/res)
pkgs+=(com.viewpagerindicator)

aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S $M/res "${res[@]}" -A $M/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$M/AndroidManifest.xml
android_merged_assets=$PWD/$M/assets
android_custom_package=com.mad.omplayer
PROPS
