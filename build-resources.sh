#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks each AAR into its own folder, puts its
# classes.jar into the class folders (androidx.test ones, Robolectric's, into test-classes only),
# then aapt makes R and the resource apk, and the config that tells Robolectric where they are.
# Arguments: the project folder, Debian's framework-res.apk.
set -e
base=$1
rm -rf aar
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  case $d in
    aar/androidx.test*) dest=test-classes ;;
    *) dest=classes; [ -d "$d/res" ] && res+=(-S "$d/res") ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -J generated-sources/r \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:android.support.constraint:com.bumptech.glide \
  -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=dorsaren.midjete
PROPS
