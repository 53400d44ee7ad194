#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AAR libraries, puts their classes beside ours and
# links the app's resources with theirs through Debian's aapt, writing R for the app and every package
# whose code reads its own R.   usage: aapt.sh <target dir> <target sdk> <framework-res.apk>
set -euo pipefail
target=$1 sdk=$2 framework=$3
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # <aar file> <unpack dir> <classes dir>
    local dir=$2/$(basename "$1" .aar)
    [ -d "$dir" ] && [ "$dir" -nt "$1" ] && return
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*' '*/R.class' '*/R$*.class' 2>&1 | grep -v '^caution' || true
    done
    # constraintlayout redefines android: attrs with a format, which aapt v1 refuses.
    [ -f "$dir/res/values/values.xml" ] &&
        perl -pi -e 's{(<attr\b[^>]*>)}{my $t = $1; $t =~ s/ format="[^"]*"// if $t =~ /name="android:/; $t}ge' \
            "$dir/res/values/values.xml"
    touch "$dir"
}
for f in "$target"/aars/*.aar; do unpack "$f" "$aar" "$target/classes"; done
for f in "$target"/test-aars/*.aar; do unpack "$f" "$target/test-aar" "$target/test-classes"; done

out=$target/resources.ap_
if [ -f "$out" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$target"/aars \
        -newer "$out" 2>/dev/null | head -1)" ]; then
    exit 0
fi

r=$target/generated-sources/r
args=()
for dir in "$aar"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$r" && mkdir -p "$r"
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version "$sdk" \
    -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${args[@]}" "${assets[@]}" \
    -J "$r" --output-text-symbols "$target" -F "$out"

# The bundled SDK parts read the app's whole R under their own package names.
app=$r/com/brilarix/notes/notebook/R.java
for package in net.fenvaro.promotionsdk com.fenvaro.location; do
    mkdir -p "$r/${package//.//}"
    sed "s/^package com.brilarix.notes.notebook;/package $package;/" "$app" > "$r/${package//.//}/R.java"
done
# Each library gets an R with the symbols its R.txt lists, at the ids the app's table gave them.
for dir in "$aar"/*/; do
    [ -s "$dir/R.txt" ] || continue
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    mkdir -p "$r/${package//.//}"
    awk -v package="$package" '
        FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
        ($2 " " $3) in value { lines[$2] = lines[$2] "        public static final " $1 " " $3 " = " value[$2 " " $3] ";\n" }
        END {
            printf "package %s;\n\npublic final class R {\n", package
            for (type in lines) printf "    public static final class %s {\n%s    }\n", type, lines[type]
            print "}"
        }' "$target/R.txt" "$dir/R.txt" > "$r/${package//.//}/R.java"
done
