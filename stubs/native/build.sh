#!/bin/sh
# Builds the fingerprint scanner's native stand-ins with gcc into the classpath folder that
# CaptureHelperJNI copies them from: build.sh CLASSES_FOLDER (the build runs it).
set -e
here="$(dirname "$0")"
out="$1/jalderio/ae/biometrics/natives"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/CaptureHelperJNI.dll" "$here/capture_helper.c"
for library in MSO100 ImageCompress MORPHO_SDK MORPHO_SDK_IMAGE Mso_SpUsb; do
  gcc -shared -fPIC -o "$out/$library.dll" "$here/vendor_sdk.c"
done
