#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes), generates R for the app, its SDK packages and each library package with
# Debian's aapt, and writes the compiled resources and the config that Robolectric reads.
# httputils, subscriptionsdk, subscriptionservice and googlebillingv3sdk keep their own R.java;
# res/values/public.xml pins the ids those classes give.
set -e
T=$PWD/target; R=$T/generated-sources/r
mkdir -p $R $T/classes $T/test-classes/com/android/tools
S=""; P="com.sollario.infinitypro:com.sollario.readersdk:com.sollario.readersdkv3:com.sollario.dynamicmenu:com.sollario.pushsdk"
for a in $T/aar/*.aar; do
  d=${a%.aar}; [ -d $d ] || unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || true
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"; P="$P:$(grep -oE 'package="[^"]+"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_ \
  --custom-package com.sollario.mustachetest --extra-packages $P
# mustachetest keeps its hand-written Manifest.java.
rm -f $R/com/sollario/mustachetest/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
P
