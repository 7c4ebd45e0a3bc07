# Stand-in for the remote data servers the app calls (Pokedex API, raid/event feeds, PvP rankings,
# event pages): serves the files under stubs/server/data/<Host header>/<path> over HTTPS on 127.0.0.1:443.
# Makes (if missing) in stubs/server/.run/: a self-signed cert, a PKCS12 trust store and a hosts file.
import http.server, os, ssl, subprocess, sys, urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
RUN = os.path.join(HERE, ".run")
HOSTS = ["pokemon-go-api.github.io", "raw.githubusercontent.com", "leekduck.com"]
CERT, KEY = os.path.join(RUN, "cert.pem"), os.path.join(RUN, "key.pem")
STORE = os.path.join(RUN, "truststore.p12")
TYPES = {".json": "application/json", ".html": "text/html; charset=utf-8"}


def prepare():
    os.makedirs(RUN, exist_ok=True)
    if not (os.path.exists(CERT) and os.path.exists(KEY)):
        san = "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-sha256",
                        "-days", "3650", "-subj", "/CN=" + HOSTS[0], "-addext", san,
                        "-keyout", KEY, "-out", CERT], check=True, capture_output=True)
        if os.path.exists(STORE):
            os.remove(STORE)
    if not os.path.exists(STORE):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-storetype", "PKCS12",
                        "-alias", "stubserver", "-file", CERT, "-keystore", STORE,
                        "-storepass", "changeit"], check=True, capture_output=True)
    hosts = os.path.join(RUN, "hosts")
    if not os.path.exists(hosts):
        with open(hosts, "w") as f:
            f.write("127.0.0.1 localhost " + " ".join(HOSTS) + "\n")


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        host = (self.headers.get("Host") or "").split(":")[0].strip().lower()
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        if path.endswith("/"):
            path += "index.html"
        root = os.path.realpath(os.path.join(DATA, host))
        file = os.path.realpath(os.path.join(root, path.lstrip("/")))
        ok = (host and host not in (".", "..") and "/" not in host and ".." not in path.split("/")
              and file.startswith(root + os.sep) and os.path.isfile(file)
              and os.path.splitext(file)[1] in TYPES)
        if not ok:
            return self.send_error(404)
        with open(file, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", TYPES[os.path.splitext(file)[1]])
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


class Server(http.server.ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        pass  # dropped connections / failed handshakes are not worth a traceback


def main():
    prepare()
    server = Server(("127.0.0.1", 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(CERT, KEY)
    # The handshake runs in each request's thread, so a stalled client cannot block accept().
    server.socket = ctx.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("stub server on https://127.0.0.1:443", file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
