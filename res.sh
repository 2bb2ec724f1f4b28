# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes), links src/main/res with all AAR resources through
# Debian's aapt into target/resources.ap_ and R classes, and compiles those R classes.
set -e
T=target; rm -rf $T/aar-x $T/aar-res $T/generated-sources/r; mkdir -p $T/aar-x $T/aar-res $T/generated-sources/r $T/classes
S=""; PK=""
for f in $T/aar/*.aar; do
  n=$(basename $f .aar); x=$T/aar-x/$n; mkdir -p $x; (cd $x && unzip -q -o ../../../$f)
  [ -f $x/classes.jar ] && (cd $T/classes && unzip -q -o ../aar-x/$n/classes.jar)
  [ -d $x/res ] || continue
  r=$T/aar-res/$n; cp -r $x/res $r
  # aapt (v1) reads neither <id> tags, format= on android: attrs nor fraction dimens; framework 29
  # lacks android:lStar and the API 31 resources that -v31 folders use
  find $r -maxdepth 1 -type d -regex '.*-v3[1-9].*' -exec rm -rf {} +
  find $r -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#; s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  # ids that an AAR's layouts use before they are defined
  if [ -f $x/R.txt ]; then mkdir -p $r/values; { echo '<resources>'; awk '$2=="id"{print $3}' $x/R.txt | while read i; do grep -qE "name=\"$i\" type=\"id\"|type=\"id\" name=\"$i\"" $r/values/*.xml 2>/dev/null || echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > $r/values/zz_ids.xml; fi
  S="$S -S $r"; PK="$PK:$(grep -o 'package="[^"]*"' $x/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $S --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r --extra-packages ${PK#:}
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
