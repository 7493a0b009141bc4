#!/bin/bash
# Build step (called by pom.xml): unpacks the support AARs onto the class paths and runs
# Debian's aapt to make R (final ids) and the resource package that Robolectric loads.
set -e
T=target; A=$T/aar
mkdir -p $T/generated-sources/r $T/classes $T/test-classes $A/x
res=(); pk=(com.hyphenate.helpdesk)
for f in $A/main/*.aar $A/test/*.aar; do
  d=$A/x/$(basename $f .aar)
  case $f in $A/test/*) [ -f $A/main/$(basename $f) ] && continue;; esac
  [ -d $d ] || unzip -qo $f -d $d
  case $f in $A/main/*) out=$T/classes;; *) out=$T/test-classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    [ ! -f $j ] || unzip -qo $j -d $out -x 'META-INF/*' || [ $? = 11 ]
  done
  case $f in $A/test/*) continue;; esac
  [ -d $d/res ] && res+=(-S $d/res)
  pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages $(IFS=:; echo "${pk[*]}") -F $T/resources.ap_
