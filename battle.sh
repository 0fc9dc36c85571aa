#!/usr/bin/env bash
# Runs a battle in Robocode and prints the results table. Build first: mvn compile.
# Usage: ./battle.sh [--window] [battle file, default horizon.battle]
# --window shows the battle in Robocode's window instead of running it without one.
set -eu
cd "$(dirname "$0")"
display=-nodisplay
if [ "${1-}" = --window ]; then display=; shift; fi
battle=$(realpath "${1:-horizon.battle}")
dir=$PWD/target/robocode
mkdir -p "$dir/config"
rm -rf "$dir/robots"
cp -r /usr/share/games/robocode/robots "$dir/robots"
echo "robocode.options.development.path=$PWD/target/classes" > "$dir/config/robocode.properties"
# The window's robots need sun.awt as well.
java --add-opens java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens java.desktop/sun.awt=ALL-UNNAMED \
	-DWORKINGDIRECTORY="$dir" -cp /usr/share/java/robocode.jar robocode.Robocode \
	-battle "$battle" $display -nosound -results "$dir/results.txt"
cat "$dir/results.txt"
