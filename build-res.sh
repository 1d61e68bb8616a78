#!/usr/bin/env bash
# Usage: build-res.sh <app-package> [extra own packages, colon separated]
# Run from the module basedir after maven-dependency-plugin copy-dependencies put
# the AAR files into target/aar-files/main (compile/runtime) and target/aar-files/test.
set -euo pipefail
APP_PKG="$1"; OWN_EXTRA="${2:-}"
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# explode each AAR into target/aars/<file-name>/ and target/aars-test/<file-name>/
explode() { # $1 = dir of .aar files, $2 = destination root
  rm -rf "$2"; mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    unzip -qo "$a" -d "$2/$(basename "$a" .aar)"
  done
  return 0
}
explode "$T/aar-files/main" "$T/aars"
explode "$T/aar-files/test" "$T/aars-test"

# AAR classes.jar + libs/*.jar -> target/classes (main) / target/test-classes (test)
unpack_jars() { # $1 = aar root dir, $2 = destination classes dir
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack_jars "$T/aars" "$T/classes"
unpack_jars "$T/aars-test" "$T/test-classes"

# one aapt run over the app's res and every AAR's res: R for the app, the libraries and own packages
RES_ARGS=(-S src/main/res)
PKGS=()
for d in "$T"/aars/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
[ -n "$OWN_EXTRA" ] && PKGS+=(${OWN_EXTRA//:/ })
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA" \
  -F "$T/app.ap_"
