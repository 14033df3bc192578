#!/bin/bash
# Unpacks each AAR of target/aars: classes.jar and libs/*.jar into target/classes,
# the rest (res, R.txt, AndroidManifest.xml) into target/aar/<name>.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "aar/$name"
  for jar in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
  done
done
true
