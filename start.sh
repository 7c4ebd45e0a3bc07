#!/usr/bin/env bash
# Starts the app as a user would: MainActivity under Robolectric, with the stand-in server up. Prints the
# text each tab shows and, where Robolectric's native graphics load (x86_64), saves target/screenshots/*.png.
cd "$(dirname "$0")" || exit 1
mode=LEGACY
[ "$(uname -m)" = x86_64 ] && mode=NATIVE
exec bash stubs/server/serve.sh mvn -q test -Dtest=StartApp -Drobolectric.graphicsMode=$mode
