#!/bin/bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aar,
# makes R and target/resources.ap_ with aapt, and the stand-in backend's TLS key store.
set -e
T=target
mkdir -p $T/classes $T/aar-res $T/aar-test $T/generated-sources/r
res=(-S src/main/res)
pkgs=com.fenvarix.wacclientlib
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$name" in
    monitor-*) unzip -qo "$aar" classes.jar -d $T/aar-test; continue ;;
  esac
  unzip -qo "$aar" classes.jar -d $T/aar-res/$name 2>/dev/null && unzip -qo $T/aar-res/$name/classes.jar -d $T/classes
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d $T/aar-res/$name
    res+=(-S $T/aar-res/$name/res)
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$name/AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
if [ ! -f $T/stubs.jks ] || [ stubs/hosts -nt $T/stubs.jks ]; then
  rm -f $T/stubs.jks
  san=$(awk '$1 == "127.0.0.1" {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -keystore $T/stubs.jks -storepass changeit -keypass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "san=$san,ip:127.0.0.1" >/dev/null 2>&1
fi
