#!/bin/sh
# Builds the stand-in native libraries (libJavaWindowsServiceHandler.so and
# libJavaWindowsClusterResourceHandler.so) into the given folder with gcc against the JDK's JNI
# headers. The Maven build of 001_veltavan runs it; JAVA_HOME (or the second argument) names the JDK.
set -e
out="$1"
jdk="${2:-$JAVA_HOME}"
here="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out"
for lib in JavaWindowsServiceHandler JavaWindowsClusterResourceHandler; do
  gcc -O2 -Wall -Wno-unused-parameter -Wno-format-truncation -shared -fPIC \
      -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$here/$lib.c"
done
