#!/bin/bash
# Unpacks the AARs that Maven copied, then makes R (for the app and for each AAR with resources)
# and the resource package with Debian's aapt.
# Arguments: <AARs dir, with main/ and test/> <generated-sources dir> <package file>.
set -e
cd "$(dirname "$0")"
for aar in "$1"/main/*.aar "$1"/test/*.aar; do
	[ -f "$aar" ] && [ ! -d "${aar%.aar}" ] && python3 -m zipfile -e "$aar" "${aar%.aar}"
done
args=() packages=()
for dir in "$1"/main/*/; do
	if [ -d "$dir/res" ]; then
		args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
mkdir -p "$2"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
	--extra-packages "$extra" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J "$2" -F "$3"
