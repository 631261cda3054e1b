#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies put in
# target/aar, puts their classes on the class path, makes R with aapt from src/main/res and every
# AAR's res, and makes the song server stand-in's key pair.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=() pkgs=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/aar-test-classes
  for aar in $(find $t/aar/$scope -name '*.aar'); do
    d=$t/aar-x/${aar#$t/aar/}
    mkdir -p $d $out
    unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do
      [ -f $jar ] && unzip -qo $jar -d $out
    done
    if [ $scope = main ]; then
      [ -d $d/res ] && res+=(-S $d/res)
      pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -J $t/generated-sources/r -F $t/resources.ap_
[ -f $t/stub.p12 ] || keytool -genkeypair -alias audio-service -keyalg RSA -validity 3650 \
  -dname CN=audio-service.example -ext SAN=dns:audio-service.example -storetype PKCS12 \
  -keystore $t/stub.p12 -storepass stubpass -keypass stubpass
