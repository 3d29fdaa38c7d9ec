#!/usr/bin/env bash
# Run by the build in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that it copied to target/aar, puts their classes.jar where javac and the tests see them, and makes
# R and the resource apk with Debian's aapt. Robolectric finds the manifest and the apk through
# com/android/tools/test_config.properties on the test class path.
set -eu
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
packages=()
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d $t/classes
  if [[ -f $dir/R.txt ]]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S $t/aar/appcompat/res -S $t/aar/appcompat-resources/res -S $t/aar/core/res \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.ixdetra.movieschedule
PROPS
