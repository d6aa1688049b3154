#!/bin/sh
# Unpacks the aar libraries that Maven copied to target/aar, puts their classes on the classpath
# (target/classes) and makes R and the resource package with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r
RES="-S src/main/res"
PKGS=""
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$aar")")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $T/classes && jar xf "../../$j")
  done
  # the support-compat classes are needed; its resources repeat androidx's
  case "$aar" in *support-compat*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
# the replacements in stubs/ for unserved libraries: their resources and the packages of their R
[ -d stubs/res ] && RES="$RES -S stubs/res"
[ -f stubs/packages ] && PKGS="$PKGS:$(grep -v '^#' stubs/packages | tr '\n' ':')"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  $RES $ASSETS -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$(echo "${PKGS#:}" | sed 's/:*$//')" -F $T/resources.ap_
