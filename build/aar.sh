#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the class paths and
# builds R (the app's and each library's) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
T=target
rm -rf $T/aars
for scope in main test; do
  for a in $T/aar-files/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aars/$scope/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
  done
done
jars() { find "$T/aars/$1" \( -path '*/classes.jar' -o -path '*/libs/*.jar' \) | sort; }
mkdir -p $T/classes $T/test-classes
# Support libraries last: their android.support.v4 classes win over androidx core's copies.
for j in $(jars main | grep -v '/com.android.support.') $(jars main | grep '/com.android.support.'); do
  unzip -qo "$j" -d $T/classes
done
for j in $(jars test); do unzip -qo "$j" -d $T/test-classes; done

# aapt 1 reads neither aapt2's <id name=".."/> nor android:lStar (API 31); support-compat's res is
# all redefined by androidx core.
res=()
for d in $(ls -d $T/aars/main/*/res | sort); do
  case "$d" in *com.android.support.support-compat*) continue ;; esac
  [ -n "$(ls -A "$d")" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res+=(-S "$d")
done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aars/main/*/AndroidManifest.xml | sort -u | paste -sd:)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$pkgs" -S src/main/res "${res[@]}"
