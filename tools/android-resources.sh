#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar-files on the class path (their classes.jar and
# libs/*.jar unpacked into target/classes, test-only ones into target/test-classes) and compiles
# the app's resources with theirs using Debian's aapt: R.java for every package and
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
cd "$1"
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=()
packages=()
for f in "$t"/aar-files/test/*/*.aar; do
  name=$(basename "$f" .aar)
  d="$t/aar/$name"
  dest="$t/test-classes"
  if [ -f "$t/aar-files/main/$(basename "$(dirname "$f")")/$name.aar" ]; then dest="$t/classes"; fi
  unzip -qo "$f" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # unzip exits 11 for a jar that holds nothing but META-INF
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ "$dest" = "$t/classes" ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; }; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -E -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      res+=(-S "$d/res")
    fi
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
find "$t/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.example.owner_integrated_project
PROPS
