#!/usr/bin/env bash
# Prepares the host: Debian's Eclipse 4.26 packages (installed when missing) and the folder of
# extra bundles (.extras/) that the target platform and the start script read.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
packages="libeclipse-ui-ide-application-java libeclipse-jdt-ui-java libeclipse-jdt-core-manipulation-java
 libeclipse-ui-editors-java libeclipse-ui-ide-java libeclipse-core-resources-java libequinox-launcher-java
 libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni libeclipse-e4-ui-workbench-renderers-swt-java
 libeclipse-e4-ui-css-swt-theme-java libeclipse-e4-ui-workbench-addons-swt-java libeclipse-e4-ui-swt-gtk-java
 libeclipse-ui-themes-java libeclipse-ui-navigator-resources-java libeclipse-e4-ui-ide-java
 libeclipse-e4-core-di-extensions-supplier-java libequinox-event-java libequinox-simpleconfigurator-java
 libeclipse-jdt-launching-java libicu4j-java libjna-java libjna-platform-java libbatik-java
 libcommons-jxpath-java libeclipse-emf-ecore-change-java libgeronimo-annotation-1.3-spec-java
 libatinject-jsr330-api-java libsac-java libxz-java libfelix-scr-java libservlet-api-java libhamcrest-java
 xvfb xauth xdg-utils zip unzip maven"
installed=$(dpkg-query -W -f='${Status} ${Package}\n' $packages 2>/dev/null | grep -c 'ok installed' || true)
if [ "$installed" -lt "$(echo $packages | wc -w)" ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $packages
fi

extras="$root/.extras"
mkdir -p "$extras"
for jar in icu4j-60.2 jna-5.13.0 jna-platform-5.13.0 batik-css-1.16 batik-util-1.16 batik-i18n-1.16 \
    batik-gui-util-1.16 sac-1.3 commons-jxpath-1.3 servlet-api-4.0.1 xz-1.9 org.apache.felix.scr-2.1.20 \
    atinject-jsr330-api-1.0 geronimo-annotation-1.3-spec-1.3 hamcrest-2.2; do
  ln -sf "/usr/share/java/$jar.jar" "$extras/$jar.jar"
done
# Debian's SWT says 3.114.100 while jface.text asks for [3.117,4): a copy that says 3.122.0.
swt="$extras/org.eclipse.swt_3.122.0.jar"
if [ ! -f "$swt" ]; then
  work=$(mktemp -d)
  cp "$(ls /usr/lib/java/swt-gtk-4*.jar | head -1)" "$work/swt.jar"
  (cd "$work" && unzip -q swt.jar META-INF/MANIFEST.MF \
    && sed -i 's/^Bundle-Version: .*/Bundle-Version: 3.122.0/' META-INF/MANIFEST.MF \
    && zip -q swt.jar META-INF/MANIFEST.MF)
  mv "$work/swt.jar" "$swt"
  rm -rf "$work"
fi
