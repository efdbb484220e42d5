#!/usr/bin/env bash
# Copies src/main/java into OUT (the build's source directory), leaving out the first-commit files
# named in left-out.txt (paths relative to src/main/java; '#' starts a comment). Run by
# exec-maven-plugin in generate-sources. This list is the one place where files are held out of the
# build until they compile; README.md says why each group is there.
set -euo pipefail
BASEDIR=$1
OUT=$2
LEFT_OUT=${3:-$BASEDIR/left-out.txt}
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"
if [ -d "$BASEDIR/stubs/java" ]; then cp -r "$BASEDIR/stubs/java/." "$OUT/"; fi
if [ -f "$LEFT_OUT" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LEFT_OUT" | while read -r f; do
    if [ -n "$f" ]; then rm -f "$OUT/$f"; fi
  done
fi
exit 0
