#!/usr/bin/env bash
# Build steps Maven has no plugin for: the support library's classes out of its aars, R and the
# packaged resources from aapt, and the stand-in server's key, trust store and hosts file.
# Usage: android-prepare.sh <target dir> <framework-res.apk> <stand-in server's loopback address>
set -euo pipefail
target=$1 framework=$2 ip=$3
cd "$(dirname "$0")/.."

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/res" "$target/stubs"
for aar in "$target"/aar/*.aar; do
    case "$(basename "$aar")" in
        monitor-*|espresso-*) dest="$target/test-classes" ;;
        *) dest="$target/classes" ;;
    esac
    for jar in $(unzip -Z1 "$aar" classes.jar 'libs/*.jar' 2>/dev/null); do
        unzip -p "$aar" "$jar" > "$target/aar/classes.jar"
        unzip -qo "$target/aar/classes.jar" -d "$dest"
    done
done
rm -f "$target/aar/classes.jar"

aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    -I "$framework" -F "$target/res/resources.ap_"

hosts="human.pelrivo.com models.example app.anatomy-app.example api.bitly.com human.anatomy-vendor.example"
printf '127.0.0.1 localhost\n%s %s\n' "$ip" "$hosts" > "$target/stubs/hosts"
if [ ! -f "$target/stubs/trust.p12" ]; then
    san=$(printf 'dns:%s,' $hosts)
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext "SAN=${san%,}" -keystore "$target/stubs/server.p12" -storetype PKCS12 \
        -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias server -keystore "$target/stubs/server.p12" -storepass changeit \
        -file "$target/stubs/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias server -file "$target/stubs/server.crt" \
        -keystore "$target/stubs/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
