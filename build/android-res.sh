#!/bin/sh
# Called by exec-maven-plugin in generate-sources (see pom.xml). Needs: JAVA_HOME, BASEDIR, TARGET, FRAMEWORK_RES.
# 1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath, in resolution order)
# 2. copies each AAR's classes.jar (+ libs/*.jar) contents into target/classes (test-scope AARs: target/test-classes)
# 3. runs aapt over the app's and all AARs' res/ dirs: R.java for the app and every library package, plus resources.ap_
set -eu
: "${JAVA_HOME:?}" "${BASEDIR:?}" "${TARGET:?}" "${FRAMEWORK_RES:?}"
JAR="$JAVA_HOME/bin/jar"
AAR="$TARGET/aar"
GEN="$TARGET/generated-sources/r"
OUT="$TARGET/android"
mkdir -p "$TARGET"
exec 9>"$TARGET/.android-res.lock"
flock 9   # one build at a time may unpack and run aapt in this target/

# extract <zip> <dir>: unzip if the machine has it (fast), else the JDK's jar tool
extract() {
  if command -v unzip >/dev/null 2>&1; then unzip -qq -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

# unpack_all <list-file> <scope> <classes-dir>: unpacks each AAR to $AAR/<scope>/NN-<name> (NN keeps Maven's order,
# and tells apart same-named artifacts such as android.arch.core:runtime and android.arch.lifecycle:runtime)
unpack_all() {
  i=0
  for f in $(tr ':' ' ' < "$1"); do
    i=$((i + 1))
    d="$AAR/$2/$(printf %02d $i)-$(basename "$f" .aar)"
    mkdir -p "$d"
    extract "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$3"; fi
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
# unpacked once per set of AARs (the lists kept as stamps); aapt runs every build
if ! cmp -s "$AAR/main-aars.txt" "$AAR/main.done" || ! cmp -s "$AAR/test-aars.txt" "$AAR/test.done"; then
  rm -rf "$AAR/main" "$AAR/test" "$GEN" "$OUT"
  mkdir -p "$TARGET/classes" "$TARGET/test-classes"
  unpack_all "$AAR/main-aars.txt" main "$TARGET/classes"
  unpack_all "$AAR/test-aars.txt" test "$TARGET/test-classes"
  cp "$AAR/main-aars.txt" "$AAR/main.done"; cp "$AAR/test-aars.txt" "$AAR/test.done"
fi
mkdir -p "$GEN" "$OUT"

# aapt arguments: app res first, then AAR res in Maven's resolution order (first match wins);
# one R.java per library package (manifest package attribute) that has an R.txt with symbols.
cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
set -- package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" -I "$FRAMEWORK_RES" -S "$BASEDIR/src/main/res"
EXTRA=""
for d in "$AAR"/main/*; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then set -- "$@" -S "$d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then
    case ":$EXTRA:" in *":$pkg:"*) ;; *) EXTRA="${EXTRA:+$EXTRA:}$pkg" ;; esac
  fi
done
set -- "$@" --extra-packages "$EXTRA" -J "$GEN" -F "$OUT/resources.ap_"
echo "aapt $*" > "$OUT/aapt-command.txt"
echo "[android-res] aapt: $(($# )) args, extra packages: $EXTRA"
aapt "$@" 2>"$OUT/aapt-stderr.txt" || { cat "$OUT/aapt-stderr.txt" >&2; exit 1; }
grep -v 'libpng warning' "$OUT/aapt-stderr.txt" >&2 || true
echo "[android-res] R.java files: $(find "$GEN" -name R.java | wc -l)"
