#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR file into target/aar/{main,test}-files/<artifactId>.aar.
#  1. classes.jar + libs/*.jar of main AARs -> target/classes, of test AARs -> target/test-classes
#  2. aapt (Debian) merges app res + AAR res -> target/resources.ap_ and R.java for the
#     app package and every AAR package that has resources (--extra-packages)
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1
T=$2
AAR=$T/aar
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# 0. unzip AAR files copied by maven-dependency-plugin:copy-dependencies
for scope in main test; do
  mkdir -p "$AAR/$scope"
  for f in "$AAR/$scope-files"/*.aar; do
    [ -f "$f" ] || continue
    d=$AAR/$scope/$(basename "$f" .aar)
    [ "$d/.unzipped" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unz "$f" "$d"; touch "$d/.unzipped"
  done
done

extract() { # $1 = dir with unpacked AARs, $2 = class output dir
  local src=$1 out=$2 d name tmp f
  mkdir -p "$out"
  [ -d "$src" ] || return 0
  for d in "$src"/*/; do
    d=${d%/}; name=$(basename "$d")
    [ -f "$d/classes.jar" ] || continue
    [ "$out/.aar-$name.stamp" -nt "$d/classes.jar" ] && continue
    tmp=$T/aar-tmp/$name; rm -rf "$tmp"; mkdir -p "$tmp"
    unz "$d/classes.jar" "$tmp"
    for f in "$d"/libs/*.jar; do [ -f "$f" ] && unz "$f" "$tmp"; done
    # *.kotlin_module names are not unique across AARs; kotlinc reads any name in META-INF
    for f in "$tmp"/META-INF/*.kotlin_module; do [ -f "$f" ] && mv "$f" "$tmp/META-INF/$name--$(basename "$f")"; done
    # service registrations from several AARs must be concatenated, not overwritten
    if [ -d "$tmp/META-INF/services" ]; then
      mkdir -p "$out/META-INF/services"
      for f in "$tmp"/META-INF/services/*; do cat "$f" >> "$out/META-INF/services/$(basename "$f")"; echo >> "$out/META-INF/services/$(basename "$f")"; done
      rm -rf "$tmp/META-INF/services"
    fi
    cp -a "$tmp"/. "$out"/
    rm -rf "$tmp"
    touch "$out/.aar-$name.stamp"
  done
}
extract "$AAR/main" "$T/classes"
extract "$AAR/test" "$T/test-classes"

# ---- resources ----
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
rm -rf "$T/aar-res"; mkdir -p "$T/aar-res"
for d in "$AAR"/main/*/ "$AAR"/test/*/; do
  d=${d%/}; [ -d "$d/res" ] || continue
  [ -n "$(find "$d/res" -type f | head -1)" ] || continue
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  cp -r "$d/res" "$T/aar-res/$name"
  # Debian's framework-res.apk is API 29: drop references to newer framework attrs
  # and rewrite constructs that aapt v1 does not accept
  find "$T/aar-res/$name" -name '*.xml' -exec sed -i -E \
    -e '/android:lStar/d' \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  RES_ARGS+=(-S "$T/aar-res/$name")
  [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
done
GEN=$T/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
# Robolectric sees assets only inside the resource APK: merge every AAR's assets/ (PdfBox-Android's
# fonts and glyph lists) into one folder for aapt -A
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
for d in "$AAR"/main/*/assets; do [ -d "$d" ] && cp -r "$d"/. "$T/merged-assets"/; done
ASSETS=(-A "$T/merged-assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}

# the first commit's src/main/java/.../R.java stays the app's R (its ids are pinned by res/values/public.xml)
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"

# androidx.core's classes reference R.styleable.ColorStateListItem_android_lStar, which no
# longer exists after dropping android:lStar above: alias it to the app-namespace twin
# (ColorStateListItem_lStar) so ColorStateListInflaterCompat doesn't hit NoSuchFieldError.
find "$GEN" -name R.java -exec sed -i -E \
  's/^([[:space:]]*)public static final int ([A-Za-z0-9_]+)_lStar *= *([0-9]+);/&\n\1public static final int \2_android_lStar = \3;/' {} +

# ---- Robolectric build-system config (keys read by org.robolectric.internal.DefaultManifestFactory) ----
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "aar-prepare: $(ls "$AAR"/main | wc -l) main AARs, $(ls "$AAR"/test 2>/dev/null | wc -l) test AARs, R packages: $APP_PKG ${PKGS[*]}"
