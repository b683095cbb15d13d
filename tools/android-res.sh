#!/bin/sh
# Build step run by the pom (phase initialize): puts the AARs' classes on the class path, makes the R classes of the
# AAR packages and of src/main/res with Debian's aapt, a resource apk, and the test config Robolectric reads.
# Usage: tools/android-res.sh <build dir> <project dir>
set -e
B=$1; P=$2
FW=/usr/share/android-framework-res/framework-res.apk
# Packages whose R class the project holds in its sources: aapt must not make a second one.
OWN_R="androidx.cardview androidx.recyclerview androidx.credentials.play.services.auth io.tormera.sdk"
mkdir -p "$B/aar-x" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
RES=""; PKGS=""
for a in "$B"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$B/aar-x/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo -d "$d" "$a" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true
    [ -f "$d/classes.jar" ] && { unzip -qo -d "$B/classes" "$d/classes.jar" -x "META-INF/*" || [ $? = 11 ]; }
    # Kotlin finds the top-level functions of a library (e.g. Compose's) through its .kotlin_module file.
    [ -f "$d/classes.jar" ] && { unzip -qo -d "$B/classes" "$d/classes.jar" 'META-INF/*.kotlin_module' || [ $? = 11 ]; }
    for v in "$d"/res/values/values.xml; do
      [ -f "$v" ] && sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' "$v"
    done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$pkg" ]; then
    RES="$RES -S $d/res"
    case " $OWN_R " in *" $pkg "*) ;; *) PKGS="$PKGS:$pkg";; esac
  fi
done
aapt package -f -m -J "$B/generated-sources/r" -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" $RES \
  --auto-add-overlay --extra-packages "${PKGS#:}" -I "$FW" -F "$B/resources.apk"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$P/src/main/AndroidManifest.xml" | head -1)
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$B/resources.apk
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_custom_package=$pkg
P
