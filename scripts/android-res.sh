#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, compiles the
# app's resources with theirs through aapt (R classes and the resource apk that Robolectric reads),
# and makes the stand-in server's TLS certificate and the hosts file that points the app's hosts here.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$1
pass=$2
mkdir -p $t/classes $t/test-classes $t/aar/x $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar) dir=$t/aar/x/$name
  out=$t/classes
  [ -f "$t/aar/main/$name.aar" ] || out=$t/test-classes
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = $t/classes ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    # androidx.core repeats support-compat's resources: its R comes from theirs
    case $name in androidx.*) ;; *) res+=(-S "$dir/res");; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/smarthome-res.apk

echo "127.0.0.1 api.example api.smarthome.example smarthome.example localhost" > $t/hosts
if [ ! -f $t/tls/trust.p12 ]; then
  mkdir -p $t/tls
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:api.smarthome.example,dns:smarthome.example,dns:localhost \
    -storetype PKCS12 -keystore $t/tls/server.p12 -storepass "$pass" -keypass "$pass" 2>/dev/null
  keytool -exportcert -alias standin -keystore $t/tls/server.p12 -storepass "$pass" -file $t/tls/standin.cer 2>/dev/null
  keytool -importcert -noprompt -alias standin -file $t/tls/standin.cer -storetype PKCS12 \
    -keystore $t/tls/trust.p12 -storepass "$pass" 2>/dev/null
fi
