#!/bin/sh
# Registers the stand-in JNLP handler (open-jnlp) with the desktop's mime database of the current
# user as the default application for application/x-java-jnlp-file (*.jnlp).
set -e
here="$(cd "$(dirname "$0")" && pwd)"
apps="${XDG_DATA_HOME:-$HOME/.local/share}/applications"
mkdir -p "$apps"
cat > "$apps/jnlp-standin.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=JNLP stand-in
Exec=$here/open-jnlp %f
MimeType=application/x-java-jnlp-file;
NoDisplay=true
DESKTOP
update-desktop-database "$apps" 2>/dev/null || true
xdg-mime default jnlp-standin.desktop application/x-java-jnlp-file
