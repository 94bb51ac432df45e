#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with the built plug-in and its stand-ins installed, on the
# workspace folder given (default: .run/workspace). Builds the bundles first when they are missing.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
workspace=$(realpath -m "${1:-$root/.run/workspace}")
bash "$root/scripts/host.sh"
plugin="$root/com.privavik.myeclipse.perspective/target/com.privavik.myeclipse.perspective-1.0.0-SNAPSHOT.jar"
stubs="$root/stubs/target/com.privavik.stubs-1.0.0-SNAPSHOT.jar"
if [ ! -f "$plugin" ] || [ ! -f "$stubs" ]; then
  (cd "$root" && mvn -B -q package -DskipTests)
fi

install="$root/.run"
mkdir -p "$install/configuration"
m2="${HOME}/.m2/repository"
bundles=""
for jar in /usr/lib/eclipse/plugins/*.jar "$root"/.extras/*.jar \
    "$m2"/org/osgi/org.osgi.service.event/1.4.1/*.jar "$m2"/org/osgi/org.osgi.service.prefs/1.1.2/*.jar \
    "$m2"/org/osgi/org.osgi.util.promise/1.2.0/*.jar "$m2"/org/osgi/org.osgi.util.function/1.2.0/*.jar \
    "$m2"/org/bouncycastle/bc*-jdk18on/1.72/*.jar "$stubs" "$plugin"; do
  [ -f "$jar" ] || continue
  case "$(basename "$jar")" in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*|org.eclipse.osgi.services_*|*junit*|*hamcrest*|*-sources.jar) continue ;;
    org.apache.felix.scr*) suffix='@1\:start' ;;
    org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) suffix='@2\:start' ;;
    org.eclipse.core.runtime_*) suffix='@4\:start' ;;
    *) suffix='' ;;
  esac
  bundles="$bundles${bundles:+,}reference\\:file\\:$jar$suffix"
done
cat > "$install/configuration/config.ini" <<INI
osgi.framework=file\\:$(ls /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar | head -1)
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.install.area=file\\:$install
eclipse.application=org.eclipse.ui.ide.workbench
osgi.configuration.cascaded=false
INI
exec java -Xmx1g -jar "$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar | head -1)" \
  -install "$install" -configuration "$install/configuration" -data "$workspace" \
  -application org.eclipse.ui.ide.workbench -clean -consoleLog -nosplash
