#!/bin/bash
# Android resource step, run by maven-antrun-plugin in generate-sources with the project's AAR files as arguments.
#  - unzips every AAR's classes.jar (and libs/*.jar) into target/classes, so javac and the tests see them;
#  - compiles the AARs' res/ and src/main/res with Debian's aapt2 and links them against Debian's API-29
#    framework-res.apk ALONE into target/resources.ap_, the binary resource APK Robolectric loads
#    (src/test/resources/com/android/tools/test_config.properties). This library set (core <= 1.6.0,
#    material <= 1.4.0) references no API 30+ framework resource, so no extra include is needed;
#  - writes R.java for the app package into target/generated-sources/r, plus for every AAR package that has resources
#    a small R whose nested classes extend the app's (library bytecode reads e.g. androidx/appcompat/R$attr.x, which
#    the JVM resolves through the superclass); this compiles ~20x faster than aapt2 --extra-packages (full copies).
#  - writes the app's BuildConfig (LOGING from the first argument, the pom's ${loging}).
set -euo pipefail
cd "$(dirname "$0")"
loging=$1; shift
FW=/usr/share/android-framework-res/framework-res.apk
OUT=target/android
rm -rf "$OUT" target/generated-sources/r
mkdir -p "$OUT/aar" "$OUT/flat" target/classes target/generated-sources/r

overlays=() packages=() assets=()
for aar in "$@"; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar/$name"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # (older jars have no META-INF/: drop unzip's "caution: excluded filename not matched", keep real errors)
    [ -f "$jar" ] && unzip -qqo "$jar" -d target/classes -x 'META-INF/*' 2> >(grep -v 'excluded filename not matched' >&2)
  done
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$OUT/flat/$name.zip"
    overlays=(-R "$OUT/flat/$name.zip" "${overlays[@]}")   # reverse order: Maven lists direct deps first, they must win
  fi
done

aapt2 compile --dir src/main/res -o "$OUT/flat/app.zip"
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
aapt2 link -o target/resources.ap_ --manifest src/main/AndroidManifest.xml -I "$FW" \
  "${overlays[@]}" -R "$OUT/flat/app.zip" --auto-add-overlay "${assets[@]}" \
  --java target/generated-sources/r

app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
appR=target/generated-sources/r/${app//.//}/R.java
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$appR"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' "$appR")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$app" ] && continue
  mkdir -p "target/generated-sources/r/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"; } > "target/generated-sources/r/${pkg//.//}/R.java"
done
cat > "target/generated-sources/r/${app//.//}/BuildConfig.java" <<EOF
package $app;
public final class BuildConfig {
  public static final boolean LOGING = $loging;
}
EOF
echo "android-res.sh: $# AARs, ${#packages[@]} library R classes, target/resources.ap_ $(stat -c %s target/resources.ap_) bytes"
