#!/bin/bash
# Run by Maven at generate-sources: unpacks the classes of the AARs in target/aar into target/classes,
# then makes R (compiled there too) and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
c=classes l=lstar res=() pkgs=()
mkdir -p $c x r $l/res/values
for a in aar/*.aar; do
  d=x/$(basename "$a" .aar)
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $c; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -f $c/module-info.class
# framework-res.apk (API 29) lacks android:lStar, which androidx.core uses.
echo '<manifest package="android"/>' > $l/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $l/res/values/a.xml
aapt package -f -x -M $l/AndroidManifest.xml -S $l/res -F $l/a.apk
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I $l/a.apk \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J r -F resources.ap_
javac -nowarn --release 8 -d $c $(find r -name '*.java')
