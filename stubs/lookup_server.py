"""Stand-in for the remote lookup server, which cannot be had here.

Serves GET /search/number and /search/name (?query=...&deviceId=...) from directory.json beside it.
Run: python3 stubs/lookup_server.py [port]   (default port 8080, on localhost)
"""
import json
import re
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

DIRECTORY = json.loads((Path(__file__).parent / "directory.json").read_text(encoding="utf-8"))
LIMIT, WINDOW = 20, 90 * 60
searches = {}


def national(number):
    return re.sub(r"^(218|0)", "", re.sub(r"\D", "", number))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        params = {k: v[0] for k, v in parse_qs(url.query).items()}
        query, device = params.get("query", ""), params.get("deviceId", "")
        if url.path not in ("/search/number", "/search/name"):
            return self.send_error(404)
        if not device:
            return self.send_error(400)
        now = time.time()
        recent = [t for t in searches.get(device, []) if now - t < WINDOW]
        if len(recent) >= LIMIT:
            return self.send_error(429)
        searches[device] = recent + [now]
        if url.path == "/search/number":
            number = national(query)
            hits = [e for e in DIRECTORY if number and national(e["phoneNumber"]) == number]
        else:
            hits = [e for e in DIRECTORY if query and query.lower() in e["name"].lower()]
        body = json.dumps(hits).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
