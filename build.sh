#!/bin/sh -e
# Maven can't use AARs: fetch these (under androidx., no transitive POMs), merge classes and R into aar/aar.jar,
# resources into aar/res.apk (for Robolectric), then mvn test.
L="compose.runtime:runtime-android:1.7.6
compose.runtime:runtime-saveable-android:1.7.6
compose.ui:ui-android:1.7.6
compose.ui:ui-geometry-android:1.7.6
compose.ui:ui-graphics-android:1.7.6
compose.ui:ui-text-android:1.7.6
compose.ui:ui-unit-android:1.7.6
compose.ui:ui-util-android:1.7.6
compose.animation:animation-android:1.7.6
compose.animation:animation-core-android:1.7.6
compose.foundation:foundation-android:1.7.6
compose.foundation:foundation-layout-android:1.7.6
compose.material:material-ripple-android:1.7.6
compose.material:material-icons-core-android:1.7.6
compose.material3:material3-android:1.3.1
activity:activity:1.9.3
activity:activity-compose:1.9.3
lifecycle:lifecycle-runtime-android:2.8.7
lifecycle:lifecycle-runtime-compose-android:2.8.7
lifecycle:lifecycle-viewmodel-android:2.8.7
lifecycle:lifecycle-viewmodel-savedstate:2.8.7
savedstate:savedstate:1.2.1
core:core:1.13.1
core:core-ktx:1.13.1
customview:customview-poolingcontainer:1.0.0
emoji2:emoji2:1.3.0
arch.core:core-runtime:2.2.0
tracing:tracing:1.0.0
compose.ui:ui-test-android:1.7.6
compose.ui:ui-test-junit4-android:1.7.6
test:monitor:1.8.0
test:core:1.7.0
test.espresso:espresso-core:3.7.0
test.espresso:espresso-idling-resource:3.7.0"
rm -rf aar; mkdir -p aar/c aar/g aar/x; cd aar
echo "<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>a</artifactId><version>0</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><outputDirectory>.</outputDirectory><artifactItems>$(echo "$L" | sed 's#\(.*\):\(.*\):\(.*\)#<artifactItem><groupId>androidx.\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type></artifactItem>#')</artifactItems></configuration></plugin></plugins></build></project>" > pom.xml
mvn -q "$@" dependency:copy
for f in *.aar; do
  n=x/$f; unzip -qo $f -d $n
  for j in $n/classes.jar $n/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d c; done
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)
done
# aapt 1 knows no <id/> tag; API 29's framework-res has no android:lStar
sed -i -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#' -e '/android:lStar/d' x/*/res/values/values.xml
aapt package -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -F res.apk -J g \
  -I /usr/share/android-framework-res/framework-res.apk $(for r in x/*/res; do echo -S $r; done) --extra-packages ${P#:}
javac -nowarn -d c $(find g -name R.java)
jar cf aar.jar -C c .
cd ..
mvn "$@" test
