#!/bin/sh
# Unpacks the AAR libraries into the class folders and makes R with Debian's aapt.
# Called by Maven (pom.xml, generate-sources) from the project's root.
set -e
mkdir -p ${1:-target}
T=$(cd ${1:-target} && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/generated-sources/r
# The AARs are unpacked once per build folder; later runs only make R again.
FRESH=
if [ ! -f $T/aar/.done ] || [ ! -d $T/classes/androidx ]; then FRESH=1; rm -rf $T/aar; fi
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
# A build folder other than target/ gets its own back end port, so that builds run side by side;
# target/ keeps the port of the URL strings.
PORT=8089
if [ "$T" != "$(pwd)/target" ]; then PORT=$((8100 + $(echo $T | cksum | cut -d' ' -f1) % 800)); fi
RES="-S src/main/res"
if [ $PORT != 8089 ]; then
  rm -rf $T/res && cp -r src/main/res $T/res
  sed -i "s#127.0.0.1:8089#127.0.0.1:$PORT#" $T/res/values/strings.xml
  RES="-S $T/res"
fi
echo "port=$PORT" > $T/test-classes/backend.properties
PACKAGES=""
for f in $T/aars-test/*.aar; do
  n=$(basename $f .aar)
  d=$T/aar/$n
  if [ -n "$FRESH" ]; then
    mkdir -p $d
    (cd $d && jar xf $f)
    if [ -e $T/aars/$n.aar ]; then dest=$T/classes; else dest=$T/test-classes; fi
    [ -f $d/classes.jar ] && (cd $dest && jar xf $d/classes.jar)
    for j in $d/libs/*.jar; do [ -f $j ] && (cd $dest && jar xf $j); done
  fi
  [ -e $T/aars/$n.aar ] || continue
  if [ -d $d/res ] && [ -n "$FRESH" ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
    find $d/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  if [ -d $d/res ]; then
    case $n in *material*) RES="$RES -S $d/res";; *) LATER="$LATER -S $d/res";; esac
  fi
  if [ -s $d/R.txt ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    [ "$p" = me.dm7.barcodescanner.zxing ] || PACKAGES="$PACKAGES:$p"
  fi
done
touch $T/aar/.done
rm -f $T/classes/META-INF/*.SF $T/classes/META-INF/*.RSA $T/classes/META-INF/*.DSA
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  $RES $LATER -A src/main/assets -J $T/generated-sources/r \
  --extra-packages "${PACKAGES#:}" -F $T/resources.ap_
