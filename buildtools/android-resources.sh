#!/usr/bin/env bash
# Unpacks the aars the build depends on (classes into target/classes, Robolectric's own into
# target/test-classes), then builds R classes and target/resources.ap_ with Debian's aapt2.
set -euo pipefail
FRAMEWORK=$1
T=target; A=$T/aars; GEN=$T/generated-sources/r; APP_PKG=com.renmevik.golden.sentence
mkdir -p $T/classes $T/test-classes
if ! cmp -s $T/aars.txt $A/aars.txt; then
  rm -rf $A; mkdir -p $A/pkgs
  overlays=()
  for aar in $(tr ':' '\n' < $T/aars.txt); do
    d=$A/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    case $aar in */androidx/test/*) out=$T/test-classes;; *) out=$T/classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $out; done
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      rm -rf "$d"/res/*-v3[0-9]*
      aapt2 compile --dir "$d/res" -o "$d/res.zip"
      echo "$d/res.zip" >> $A/overlays.txt
    fi
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && cat "$d/R.txt" >> "$A/pkgs/$pkg"
  done
  cp $T/aars.txt $A/aars.txt
fi
rm -rf $GEN; mkdir -p $GEN
aapt2 compile --dir src/main/res -o $T/app-res.zip
args=(); first=1
while read -r z; do
  if [ $first = 1 ]; then args+=("$z"); first=0; else args+=(-R "$z"); fi
done < $A/overlays.txt
aapt2 link --auto-add-overlay --no-version-vectors --manifest src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" --java $GEN --output-text-symbols $T/R.txt \
  -o $T/resources.ap_ "${args[@]}" -R $T/app-res.zip
# Assets go in with jar, which marks names as UTF-8 (aapt2 does not, and Robolectric then reads
# non-ASCII asset names as Latin-1 and cannot open them); its folder entries also let Robolectric
# list asset folders.
[ -d src/main/assets ] && jar --update --no-manifest --no-compress --file $T/resources.ap_ -C src/main assets

# Library R classes hold the ids the link assigned, as the Android plugin makes them.
lib_r() { # package, symbols (R.txt lines of that library)
  local out=$GEN/${1//.//}/R.java; mkdir -p "$(dirname "$out")"
  sort -u "$2" | awk -v pkg="$1" '
    FNR == NR { k = $2 " " $3; if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[k] = v } else val[k] = $4; next }
    { k = $2 " " $3
      if ($1 == "int[]") { if (k in arr) body[$2] = body[$2] "    public static final int[] " $3 " = " arr[k] ";\n" }
      else if (k in val) body[$2] = body[$2] "    public static final int " $3 " = " val[k] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]; print "}" }' $T/R.txt - > "$out"
}
for f in $A/pkgs/*; do
  pkg=$(basename "$f"); [ "$pkg" = $APP_PKG ] || lib_r "$pkg" "$f"
done
# The chat SDK's R, which the code names without an aar, gets every symbol.
lib_r com.m7.imkfsdk $T/R.txt
