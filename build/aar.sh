#!/usr/bin/env bash
# maven-dependency-plugin cannot unpack AARs ("No such archiver: 'aar'"), so it only copies them
# (copy-dependencies -DincludeTypes=aar) and this script opens them with unzip.
#   aar.sh classes <dir of .aar files> <dest>  : merge every classes.jar and libs/*.jar into <dest> (a classes dir)
#   aar.sh res     <dir of .aar files> <dest>  : AndroidManifest.xml, R.txt, res/ of each AAR into <dest>/<aar name>/
set -euo pipefail
mode=$1 src=$2 dest=$3
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }
mkdir -p "$dest"
stamp="$dest/.aar-$mode.stamp"
if [ -f "$stamp" ] && [ -z "$(find "$src" -name '*.aar' -newer "$stamp")" ]; then exit 0; fi
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
n=0
for aar in "$src"/*.aar; do
  [ -e "$aar" ] || continue
  n=$((n+1))
  name=$(basename "$aar" .aar)
  case $mode in
    classes)
      rm -rf "$tmp/$name"; mkdir -p "$tmp/$name"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp/$name" 2>/dev/null || true
      for jar in "$tmp/$name"/classes.jar "$tmp/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest"
      done ;;
    res)
      rm -rf "$dest/$name"; mkdir -p "$dest/$name"
      unzip -q -o "$aar" 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$dest/$name" 2>/dev/null || true
      # <id name="x"/> is aapt2-only shorthand (lifecycle 2.6, savedstate 1.2): aapt (v1) wants <item type="id" .../>
      if [ -d "$dest/$name/res" ]; then
        { grep -rlE '<id name=' "$dest/$name/res" --include='*.xml' || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      fi ;;
    *) echo "unknown mode $mode" >&2; exit 2 ;;
  esac
done
touch "$stamp"
echo "aar.sh $mode: $n AARs -> $dest"
