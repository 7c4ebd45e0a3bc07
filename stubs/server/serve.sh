#!/usr/bin/env bash
# Runs a command while the stand-in data server (server.py, HTTPS on 127.0.0.1:443) is up:
#   bash stubs/server/serve.sh CMD...
# Starts the server unless one already answers, runs CMD from the project root, stops the
# server it started and exits with CMD's exit code.
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
root="$(cd "$here/../.." && pwd)"
[ $# -gt 0 ] || { echo "usage: $0 CMD..." >&2; exit 2; }

up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }

pid=
if ! up; then
  python3 "$here/server.py" &
  pid=$!
  for _ in $(seq 1 40); do
    up && break
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.5
  done
  if ! up; then
    echo "serve.sh: stand-in server did not start on 127.0.0.1:443" >&2
    kill "$pid" 2>/dev/null
    exit 1
  fi
fi

(cd "$root" && "$@")
rc=$?
if [ -n "$pid" ]; then
  kill "$pid" 2>/dev/null
  wait "$pid" 2>/dev/null
fi
exit $rc
