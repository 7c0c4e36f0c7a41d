#!/usr/bin/env bash
# What Maven alone can't do for this Android build: unpacks the AARs that copy-dependencies left in
# target/aar onto the class paths, compiles the resources with Debian's aapt into R and
# resources.ap_, and points Robolectric at them.
set -eu
cd "$(dirname "$0")/target"
rm -rf aar-unpacked r && mkdir -p aar-unpacked r classes test-classes/com/android/tools
res=(-S ../src/main/res) packages=() seen=
for aar in aar/*/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=classes; [[ $aar == aar/test/* ]] && out=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out"; done
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    [ -d "$dir/res" ] || continue
    # the same tree can come twice, under the support and the AndroidX names; aapt takes each once
    sum=$(cd "$dir/res" && find . -type f | sort | xargs cat | md5sum | cut -c1-32)
    [[ $seen == *$sum* ]] || { seen+=" $sum"; res+=(-S "$dir/res"); }
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d classes $(find r -name R.java)
cat > test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_custom_package=com.zaldatix.studysounds
PROPERTIES
