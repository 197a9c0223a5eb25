#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project's root; $1 is Debian's framework-res.apk.
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/<artifact>/, puts their
# classes on the class path, and packages the app's resources with theirs through aapt (v1):
# target/app.ap_ holds the app's; target/test.ap_, which Robolectric loads, adds src/test/res.
set -euo pipefail
fw=$1 t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*/*/*.aar; do
    scope=$(basename "$(dirname "$(dirname "$aar")")")
    x=$t/aar-x/$(basename "$aar" .aar)
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$scope" != test ] && [ -d "$x/res" ]; then
        # aapt v1 knows neither <id> nor a format on an android: attribute.
        find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*"( name="android:)/<attr\1/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        res+=(-S "$x/res")
        pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
common=(package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw")
aapt "${common[@]}" -S src/main/res "${res[@]}" -F $t/app.ap_
# The test layouts shift the AARs' numbers, so their R comes from the package that Robolectric loads.
aapt "${common[@]}" -m -S src/main/res -S src/test/res "${res[@]}" -J $t/generated-sources/r \
    --custom-package com.ixnotra.thermalprinter.usb.aapt --extra-packages "$extra" -F $t/test.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/test.ap_
android_custom_package=com.ixnotra.thermalprinter.usb
PROPS
