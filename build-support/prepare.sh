#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied, links the app's
# and every AAR's resources with Debian's aapt (R.java for each package, and the resource apk that
# Robolectric loads), and writes the AAR jars' class paths for kotlinc and surefire.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for aar in $(find $T/aars -name '*.aar'); do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # aapt v1 against the API 29 framework knows neither lStar nor aapt2's <id name=""/> shorthand.
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e '/android:lStar|\?attr\/lStar|name="lStar"/d' -e 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' {} +
    fi
  fi
done
jars() { find $T/aars/$1 \( -path '*/classes.jar' -o -path '*/libs/*.jar' \) | sort | paste -sd "$2"; }
{
  echo "aar.classpath=$(jars main :)"
  echo "aar.test.classpath=$(jars test :)"
  echo "aar.test.classpath.list=$(jars test ,)"
} > $T/aar-classpath.properties

# The manifest Robolectric reads: the app's own, plus ComponentActivity for compose-rule tests.
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml
res=() pkgs=()
for d in $(find $T/aars/test -mindepth 1 -name AndroidManifest.xml -printf '%h\n' | sort); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cyrevia.sustordie
PROPS
