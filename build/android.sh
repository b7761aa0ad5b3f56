#!/usr/bin/env bash
# Android part of the Maven build. Maven has copied the Android libraries (AARs) into target/aar
# (and Robolectric's own test AARs into target/aar-test). Their classes go where javac and kotlinc
# already look; their resources are compiled together with the app's by Debian's aapt against
# Debian's framework-res.apk, which writes one R.java per package and the resource package that
# Robolectric reads through com/android/tools/test_config.properties. Last, kotlinc compiles the
# Kotlin sources (seeing the Java ones) into target/classes, where javac then finds them.
# Argument: the compile class path.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf $t/aar-res $t/generated-sources/r $t/generated-sources/r-app
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r $t/generated-sources/r-app

unpack_classes() { # aar, destination
    local tmp=$t/aar-res/$(basename "$1" .aar)
    mkdir -p "$tmp"
    unzip -q -o "$1" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

res_args=()
packages=()
for aar in $t/aar/*.aar; do
    unpack_classes "$aar" $t/classes
    dir=$t/aar-res/$(basename "$aar" .aar)
    [ -d "$dir/res" ] || continue
    # Three mechanical fixes that Debian's aapt needs in the libraries' compiled-for-aapt2 resources.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="dimension" name="(android:translation[XYZ])"\s*/>#<attr name="\1"/>#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $t/aar-test/*.aar; do
    unpack_classes "$aar" $t/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I $framework --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
# The app's own R is compiled with the app; the libraries' R classes are compiled here, beside the
# libraries' classes (as sources, in the libraries' packages, they hide those packages from kotlinc).
mkdir -p $t/generated-sources/r-app/com && mv $t/generated-sources/r/com/torvotec $t/generated-sources/r-app/com/
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/generated-sources/r -name '*.java')

mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.torvotec.voice.helper
PROPS

# android-all marks platform members nullable, which the app's Kotlin, written against the SDK's
# android.jar, does not expect.
java -cp "$t/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn \
    -jvm-target 17 -Xnullability-annotations=@android.annotation:ignore \
    -cp "$1" -d $t/classes src/main/java stubs $t/generated-sources/r-app
