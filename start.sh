#!/usr/bin/env bash
# Builds the mod and starts it in the stand-in host (stubs/) with the game folder run/ (or $1).
# Each line on standard input is typed by the player; the game stops when input ends.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
game=$(realpath -m "${1:-$root/run}")
mvn -q -f "$root/pom.xml" -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
mkdir -p "$game"
cd "$game"
exec java -cp "$root/example/target/classes:$(cat "$root/example/target/classpath.txt")" com.example.examplemod.example.StartGame "$game"
