#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs into the class
# folders, makes R and the resource apk with Debian's aapt, and builds the native stand-ins.
set -e
cd "$(dirname "$0")/.."
T=target; mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native $T/x
res=(); pk=()
for a in $T/aar/*.aar $T/test-aar/*.aar; do
  n=$(basename $a .aar); d=$T/x/$n; out=$T/classes
  if [[ $a == *test-aar* ]]; then [ -f $T/aar/$n.aar ] && continue; out=$T/test-classes; fi
  rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*'; done
  [ $out = $T/classes ] && [ -n "$(ls $d/res 2>/dev/null)" ] && res+=(-S $d/res) && pk+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M 001_app/src/main/AndroidManifest.xml -S 001_app/src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${pk[*]}") -F $T/resources.ap_
J=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
for c in stubs/native/*.c; do
  gcc -shared -fPIC -I$J/include -I$J/include/linux -o $T/native/lib$(basename $c .c).so $c
done
