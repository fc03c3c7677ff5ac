#!/usr/bin/env bash
# Unpacks the AndroidX AARs fetched into target/aars, puts their classes on the class path, builds the bundled
# catalog from src/main/catalog, and runs Debian's aapt: one R class per package and the resource apk Robolectric loads.
set -euo pipefail
target=target
rm -rf "$target/aar" "$target/generated-sources/r" "$target/generated-assets"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/generated-assets"

res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > "$target/test.jar"
  unzip -qo "$target/test.jar" -d "$target/test-classes"
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

# The bundled catalog of each language (CatalogFiles.catalogType): a zip of the readable sources in src/main/catalog
(cd src/main/catalog && jar --create --no-manifest --file "../../../$target/generated-assets/catalog.dat" .)
cp "$target/generated-assets/catalog.dat" "$target/generated-assets/catalog_en.dat"
cp "$target/generated-assets/catalog.dat" "$target/generated-assets/catalog_th.dat"
# The app's own assets (the correct-answer click sound)
cp -r src/main/assets/. "$target/generated-assets/"

aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$target/generated-assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/generated-assets
android_custom_package=com.meldaro.disney.sofia
PROPS
