#!/usr/bin/env bash
# Unpacks the AARs; makes R, Robolectric's resources and the layouts' bindings.
set -e
cd target
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d classes
  [ -d $dir/res ] || continue
  find $dir/res -path '*/values*.xml' -exec sed -i -e 's|<id name="\([^"]*\)" */>|<item name="\1" type="id"/>|' -e /android:lStar/d {} +
  res="$res -S $dir/res" packages="$packages:$(grep -o 'package="[^"]*' $dir/AndroidManifest.xml | cut -c10-)"
done
mkdir -p test-classes/com/android/tools r/databinding
aapt package -f -m --auto-add-overlay --extra-packages ${packages#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
javac -d classes $(find r -name R.java)
printf "android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/resources.ap_\n" \
  > test-classes/com/android/tools/test_config.properties
for layout in ../src/main/res/layout/*.xml; do
  name=$(basename $layout .xml) && class=$(sed -E 's/(^|_)(.)/\U\2/g' <<< $name)Binding
  { echo "package com.ralvirex.premiumapp3.databinding
import android.view.*
import android.widget.*
import com.ralvirex.premiumapp3.R
class $class(private val rootView: View) : androidx.viewbinding.ViewBinding {"
    sed -nE 's/.*<([^ ]+) android:id="@\+id\/(\w+)".*/val \2 = rootView.findViewById<\1>(R.id.\2)!!/p' $layout
    echo "override fun getRoot() = rootView
companion object { fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
  $class(inflater.inflate(R.layout.$name, parent, attach)) }
}"; } > r/databinding/$class.kt
done
