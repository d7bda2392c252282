#!/usr/bin/env bash
# Build step run by maven-antrun-plugin (generate-sources): unpacks the AARs and the apklib that
# maven-dependency-plugin copied into target/, puts the AARs' classes into target/classes (the test
# AARs' into target/test-classes), and runs Debian's aapt over the app's and every library's res,
# making one R.java per package and the resource apk Robolectric reads.
#   usage: android-res.sh <build directory> <framework-res.apk>
set -e
T=$1
FRAMEWORK=$2
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/apklib" "$T/generated-sources/aapt"

res_args=()
packages=()
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

for f in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
	[ -e "$f" ] || continue
	d="$T/aar/$(basename "$f" .aar)"
	rm -rf "$d"
	unzip -qo "$f" -d "$d"
	case "$f" in
		"$T"/test-aars/*) out="$T/test-classes" ;;
		*) out="$T/classes" ;;
	esac
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		# exit code 11: a jar with nothing but META-INF
		[ -e "$j" ] && { unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
	done
	case "$f" in "$T"/test-aars/*) continue ;; esac
	[ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res_args+=(-S "$d/res")
	p=$(manifest_package "$d/AndroidManifest.xml")
	[ -n "$p" ] && packages+=("$p")
done

for f in "$T"/aars/*.apklib; do
	[ -e "$f" ] || continue
	d="$T/apklib/$(basename "$f" .apklib | sed 's/-[0-9][0-9.]*$//')"
	rm -rf "$d"
	unzip -qo "$f" -d "$d"
	[ -d "$d/res" ] && res_args+=(-S "$d/res")
	# ViewPagerIndicator's IcsLinearLayout declares private a method that android-all's LinearLayout has as protected.
	find "$d/src" -name IcsLinearLayout.java -exec sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' {} +
	packages+=("$(manifest_package "$d/AndroidManifest.xml")")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
	-I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# The manifest declares the push permission; the committed com/jx885/coach/Manifest.java is the one compiled.
rm -f "$T/generated-sources/aapt/com/jx885/coach/Manifest.java"
