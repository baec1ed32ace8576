#!/bin/bash
# Run by Maven (generate-sources), after the aars are copied to target/aars/main (the app's) and
# target/aars/all (with the tests'). Puts each aar's classes on the class path (target/classes or
# target/test-classes), makes R and the resource apk with Debian's aapt from the app's resources
# and the aars', and tells Robolectric where they are (test_config.properties).
set -e
t=$PWD/target
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/all/*.aar; do
    name=$(basename $aar .aar) dir=$t/aar/$name
    rm -rf $dir && unzip -qo $aar -d $dir
    if [ ! -e $t/aars/main/$name.aar ]; then
        unzip -qo $dir/classes.jar -d $t/test-classes
        continue
    fi
    unzip -qo $dir/classes.jar -d $t/classes
    # aapt 1 does not know <id name="…"/>.
    [ -f $dir/res/values/values.xml ] && sed -i 's/<id name=/<item type="id" name=/' $dir/res/values/values.xml
    [ -d $dir/res ] && res+=(-S $dir/res)
    [ -s $dir/R.txt ] && packages+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2))
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages $extra \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixmeza.saibabaringtone
EOF
