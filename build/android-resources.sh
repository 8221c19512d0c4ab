#!/usr/bin/env bash
# Does what the Android Gradle plugin would do for this app, run by Maven in generate-sources:
# unpacks the AAR dependencies' classes, compiles the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_, generates R (the app's and one per library package) and
# writes the config with which Robolectric finds the manifest and the resources.
# Usage: build/android-resources.sh TARGET_DIR   (run from the project's root)
set -euo pipefail
T=$(realpath "$1")
APP=ru.calratro.loverules
RDIR=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-x" "$T/aar-res" "$RDIR" "$T/resources.ap_"
mkdir -p "$T/aar-x" "$T/aar-res" "$RDIR" "$T/classes" "$T/test-classes/com/android/tools"

res_dirs=()
packages=()
for scope in main test; do
  dest=$T/classes
  [ $scope = test ] && dest=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    x=$T/aar-x/$name
    unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ $scope = test ] && continue
    pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$x/AndroidManifest.xml")
    [ -n "$pkg" ] && [ "$pkg" != $APP ] && packages+=("$pkg")
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      r=$T/aar-res/$name
      cp -r "$x/res" "$r"
      # aapt 10 reads neither the newest qualifiers nor a few newer forms: mend copies of them.
      find "$r" -maxdepth 1 -type d -regex ".*-v[3-9][0-9]" -exec rm -rf {} +
      perl -0777 -i -pe '
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
        s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
      ' $(find "$r" -name '*.xml')
      find "$r" -name '*.xml' ! -path '*/values*' -exec perl -i -pe 's{"\@id/}{"\@+id/}g' {} +
      if grep -rq '<macro ' "$r"; then
        perl -0777 -i -e '
          my %m; my @files = @ARGV; local @ARGV;
          for my $f (@files) { open my $h, "<", $f; local $/; my $s = <$h>;
            while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $m{$1} = $2 } }
          for my $f (@files) { open my $h, "<", $f; local $/; my $s = <$h>; close $h;
            1 while $s =~ s{\@macro/([\w.]+)}{$m{$1}}g;
            $s =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
            open $h, ">", $f; print $h $s; close $h }
        ' $(find "$r" -name '*.xml')
      fi
      if [ "$pkg" = androidx.core ]; then
        perl -0777 -i -pe 's{(<declare-styleable name="ColorStateListItem">.*?)\s*<attr name="android:lStar"/>}{$1}s' \
          $(find "$r" -path '*/values/*.xml')
      fi
      res_dirs+=(-S "$r")
    fi
  done
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_dirs[@]}" -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$RDIR"

# The app's R: nested classes made non-final, so that the libraries' R classes can extend them, and
# android:lStar (16844359, newer than this aapt's framework) put back into ColorStateListItem.
R=$RDIR/${APP//.//}/R.java
perl -0777 -i -pe '
  s{public static final class (\w+) \{}{public static class $1 \{}g;
  if (m#int\[\] ColorStateListItem = \{\s*([^}]*)\}#s) {
    my @v = map { hex } split /[\s,]+/, $1 =~ s/^\s+//r;
    my $lstar = 16844359; my $p = grep { $_ < $lstar } @v;
    splice @v, $p, 0, $lstar;
    my $arr = join ", ", map { sprintf "0x%08x", $_ } @v;
    s#(int\[\] ColorStateListItem = \{)[^}]*\}#$1 $arr \}#s;
    s{(ColorStateListItem_\w+ = )(\d+)}{$1 . ($2 >= $p ? $2 + 1 : $2)}ge;
    s{(public static (?:final )?int ColorStateListItem_)}{public static final int ColorStateListItem_android_lStar = $p;\n        $1};
  }
' "$R"
classes=$(perl -ne 'print "$1\n" if /^    public static class (\w+) \{/' "$R")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  d=$RDIR/${pkg//.//}
  mkdir -p "$d"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $classes; do echo "  public static class $c extends $APP.R.$c {}"; done
    echo "}"
  } > "$d/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
EOF
