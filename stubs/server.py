#!/usr/bin/env python3
"""A small replacement for the app's servers, for tries and tests (Python 3 standard library only).

Every answer is computed from stubs/data.json and the request; stubs/hosts points the host names
the app calls at this machine. Start:  python3 stubs/server.py [--host 127.0.0.1] [--port 80]
(or env STUBS_HOST / STUBS_PORT; --data FILE; --verbose logs each request to stderr).
It also serves HTTPS on --tls-port 443 (env STUBS_TLS_PORT) with the PEM files --cert and --key, by
default the self-signed pair the build writes to target/stub-tls; without them it serves HTTP only.
User look-up, registration, review and was-there uploads and a user's visits answer only over TLS
(403 over plain HTTP).
Reviews, was-there rows and users POSTed to it live in memory until it stops.
"""
import argparse
import datetime as dt
import email.utils
import hashlib
import json
import math
import os
import re
import sqlite3
import ssl
import struct
import sys
import tempfile
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
TLS_DIR = os.path.join(os.path.dirname(HERE), "target", "stub-tls")
TS = "%Y-%m-%d %H:%M:%S"
JSON, TEXT, PNG, BIN = ("application/json; charset=utf-8", "text/plain; charset=utf-8",
                        "image/png", "application/octet-stream")
FLAGS_PC = ["is_about_town", "is_accommodation", "is_atm", "is_bank", "is_betting", "is_bus_service",
            "is_food", "is_gas_station", "is_nightlife", "is_service_info", "is_shoping"]
FLAGS_AD = ["is_home_page", "is_about_city", "is_news", "is_food", "is_accommodation", "is_nightlife",
            "is_service_info", "is_shoping"]
# Fields of each answer, named as the app's Gson models name them; other keys in the data stay out.
FIELDS = {
    "news_category": ["id", "name", "image"],
    "place_category": ["id", "name", "image"] + FLAGS_PC + ["order"],
    "place": ["id", "id_place_category", "name", "description", "text", "image", "is_recommended",
              "is_active", "latitude", "longitude", "address", "phone_number", "e_mail", "web_site",
              "special_services"],
    "advert": ["id", "id_place", "image", "web_site", "is_active"] + FLAGS_AD,
    "joke": ["id", "id_language", "day", "is_active", "title", "text"],
    "newsis": ["id", "id_news_category", "title", "description", "text", "image", "is_recommended"],
    "review": ["id", "id_place", "stars", "text", "time", "id_user", "uploaded"],
    "was_there": ["id", "id_place", "was_there", "uploaded"],
}
DEFAULTS = {
    "place_category": dict.fromkeys(FLAGS_PC, "0"),
    "place": {"is_recommended": "0", "is_active": "1"},
    "advert": dict(dict.fromkeys(FLAGS_AD, "0"), is_active="1"),
    "joke": {"is_active": "1"},
    "newsis": {"is_recommended": "0"},
    "review": {"uploaded": "1"},
    "was_there": {"uploaded": "1"},
}
RELATIVE = re.compile(r"^today([+-]\d+)?(?: (\d\d:\d\d:\d\d))?$")


class BadRequest(Exception):
    pass


def first(q, key, default=None):
    return q.get(key, [default])[0]


def now():
    return dt.datetime.now().strftime(TS)


def png(width, height, rgb):
    """A plain one-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\x00" + bytes(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def tile_xy(lat, lon, z):
    n = 1 << z
    y = (1 - math.asinh(math.tan(math.radians(lat))) / math.pi) / 2 * n
    return int((lon + 180) / 360 * n), int(y)


def build_mbtiles(m):
    """MBTiles file of the data's map box, one placeholder tile everywhere; cached in the temp dir."""
    tile = png(256, 256, (236, 232, 222))
    key = hashlib.sha1(json.dumps(m, sort_keys=True).encode() + tile).hexdigest()[:12]
    path = os.path.join(tempfile.gettempdir(), "stub-map-%s.mbtiles" % key)
    if os.path.exists(path):
        return path
    part = "%s.%d.part" % (path, os.getpid())
    db = sqlite3.connect(part)
    db.executescript("CREATE TABLE metadata (name text, value text);"
                     "CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer,"
                     " tile_data blob);"
                     "CREATE UNIQUE INDEX tile_index ON tiles (zoom_level, tile_column, tile_row);")
    bounds = "%s,%s,%s,%s" % (m["west"], m["south"], m["east"], m["north"])
    centre = "%s,%s,%d" % ((m["west"] + m["east"]) / 2, (m["south"] + m["north"]) / 2, m["minzoom"])
    db.executemany("INSERT INTO metadata VALUES (?, ?)", [
        ("name", m.get("name", "map")), ("type", "baselayer"), ("version", "1.0"), ("format", "png"),
        ("description", "placeholder tiles"), ("bounds", bounds), ("center", centre),
        ("minzoom", str(m["minzoom"])), ("maxzoom", str(m["maxzoom"]))])
    for z in range(m["minzoom"], m["maxzoom"] + 1):
        x0, y0 = tile_xy(m["north"], m["west"], z)
        x1, y1 = tile_xy(m["south"], m["east"], z)
        db.executemany("INSERT INTO tiles VALUES (?, ?, ?, ?)",
                       ((z, x, (1 << z) - 1 - y, tile) for x in range(x0, x1 + 1) for y in range(y0, y1 + 1)))
    db.commit()
    db.close()
    os.replace(part, path)
    return path


class Store:
    def __init__(self, path):
        self.today = dt.date.today()
        with open(path, encoding="utf-8") as f:
            self.data = self.resolve(json.load(f))
        self.lock = threading.Lock()
        self.images = self.image_names()
        self.map_path = build_mbtiles(self.data["map"])

    def resolve(self, v):
        """Turns 'today[+-N][ HH:MM:SS]' into a date relative to the server's start day."""
        if isinstance(v, dict):
            return {k: self.resolve(x) for k, x in v.items()}
        if isinstance(v, list):
            return [self.resolve(x) for x in v]
        m = RELATIVE.match(v) if isinstance(v, str) else None
        if not m:
            return v
        day = self.today + dt.timedelta(days=int(m.group(1) or 0))
        return "%s %s" % (day.isoformat(), m.group(2) or "00:00:00")

    def image_names(self):
        """Every file name the app asks /uploads/ for, as the app builds them."""
        d, alone, names = self.data, self.data["image_alone"], set()
        for table in ("place_category", "news_category", "advert", "newsis", "place"):
            for r in d[table]:
                image = r.get("image")
                for img in (image.values() if isinstance(image, dict) else [image]):
                    if not img:
                        continue
                    by_name = table == "place" and (r["id_place_category"] in alone["categories"]
                                                    or r["id"] in alone["places"])
                    names.add(img if by_name else r["id"] + img)
        return names

    def rows(self, table, q, town=False, keep=None):
        lang = "en" if first(q, "language") == "2" else "sr"
        ts = first(q, "timestamp")
        if ts:
            try:
                dt.datetime.strptime(ts, TS)
            except ValueError:
                raise BadRequest("timestamp must look like yyyy-MM-dd HH:mm:ss")
        wanted_town = first(q, "town") if town else None
        with self.lock:
            source = list(self.data[table])
        out = []
        for r in source:
            if ts and r.get("changed", "") <= ts:
                continue
            if wanted_town and r.get("town", self.data["town"]) != wanted_town:
                continue
            if keep and not keep(r):
                continue
            row = dict(DEFAULTS.get(table, {}), **r)
            if table == "joke":
                row["id_language"] = "2" if lang == "en" else "1"
            out.append({k: (row[k][lang] if isinstance(row[k], dict) else row[k])
                        for k in FIELDS[table] if k in row})
        return out

    def weather(self, lang):
        w, t = self.data["weather"], dt.datetime.now().astimezone()
        cur = w["current"]
        icon = cur["icon"]
        if not 6 <= t.hour < 20 and not icon.startswith("nt_"):
            icon = "nt_" + icon
        days = []
        for i, d in enumerate(w["days"][:7]):
            day = t.date() + dt.timedelta(days=i)
            days.append({"date": {"weekday_short": w["weekdays"][lang][day.weekday()], "day": day.day,
                                  "month": day.month},
                         "icon": d["icon"], "high": {"celsius": d["high"]}, "low": {"celsius": d["low"]}})
        text = cur["weather"][lang] if isinstance(cur["weather"], dict) else cur["weather"]
        return {"current_observation": {"temp_c": cur["temp_c"], "icon": icon, "weather": text,
                                        "local_time_rfc822": email.utils.format_datetime(t)},
                "forecast": {"simpleforecast": {"forecastday": days}}}

    def add(self, table, row):
        """Stores a new row with the next id; returns the id."""
        with self.lock:
            rows = self.data[table]
            row["id"] = str(max((int(r["id"]) for r in rows), default=0) + 1)
            row["changed"] = now()
            rows.append(row)
            return row["id"]


def answer(obj):
    return 200, JSON, json.dumps(obj, ensure_ascii=False, separators=(",", ":")).encode("utf-8")


def listing(table, key, town=False):
    return lambda st, q: answer({key: st.rows(table, q, town)})


def review_create(st, f):
    p = lambda k: first(f, "Review[%s]" % k)
    if not p("id_place") or not p("id_user") or p("stars") not in list("12345"):
        raise BadRequest("Review[id_place], Review[id_user] and Review[stars] 1..5 are needed")
    new = st.add("review", {"id_place": p("id_place"), "id_user": p("id_user"), "stars": p("stars"),
                            "text": p("text"), "time": p("time") or now(),
                            "approved": p("approved") or "0", "client": first(f, "client")})
    return 200, TEXT, new.encode()


def was_there_create(st, f):
    p = lambda k: first(f, "WasThere[%s]" % k)
    if not p("id_place") or not p("id_user") or p("was_there") not in ("0", "1"):
        raise BadRequest("WasThere[id_place], WasThere[id_user] and WasThere[was_there] 0/1 are needed")
    with st.lock:  # one row per user and place: a new answer replaces the old one
        st.data["was_there"] = [r for r in st.data["was_there"]
                                if (r["id_user"], r["id_place"]) != (p("id_user"), p("id_place"))]
    new = st.add("was_there", {"id_user": p("id_user"), "id_place": p("id_place"),
                               "was_there": p("was_there"), "client": first(f, "client")})
    return 200, TEXT, new.encode()


def user_lookup(st, q):
    e = (first(q, "email") or "").strip().lower()
    with st.lock:
        users = [u for u in st.data["user"] if e and u.get("email", "").lower() == e]
    return answer({"id": users[0]["id"], "username": users[0]["username"]}) if users else (200, JSON, b"")


def user_create(st, f):
    e, name = (first(f, "AppUser[email]") or "").strip(), (first(f, "AppUser[username]") or "").strip()
    if not e or not name:
        raise BadRequest("AppUser[email] and AppUser[username] are needed")
    with st.lock:
        users = st.data["user"]
        if any(u["username"].lower() == name.lower() for u in users):
            return 409, TEXT, ("username '%s' is taken" % name).encode()
        if any(u.get("email", "").lower() == e.lower() for u in users):
            return 409, TEXT, ("e-mail '%s' is already registered" % e).encode()
    return 200, TEXT, st.add("user", {"email": e, "username": name}).encode()


def user_places(st, q):
    user = first(q, "user")
    return answer({"was_there": st.rows("was_there", q, keep=lambda r: r["id_user"] == user)})


def map_file(st, q):
    with open(st.map_path, "rb") as f:
        return 200, BIN, f.read()


ROUTES = {
    ("api.towninfo.example", "/categories_news.php"): ("GET", listing("news_category", "news_category")),
    ("api.towninfo.example", "/categories_place.php"): ("GET", listing("place_category", "place_category")),
    ("api.towninfo.example", "/news.php"): ("GET", listing("newsis", "newsis", town=True)),
    ("api.towninfo.example", "/adverts.php"): ("GET", listing("advert", "advert", town=True)),
    ("api.towninfo.example", "/joke.php"): ("GET", listing("joke", "joke")),
    ("api.cityguide.example", "/place.php"): ("GET", listing("place", "place", town=True)),
    ("api.cityguide.example", "/review.php"): ("GET", listing("review", "review")),
    ("api.cityguide.example", "/user_places.php"): ("GET", user_places),
    ("api.cityguide.example", "/services/weather_sr.json"): ("GET", lambda st, q: answer(st.weather("sr"))),
    ("api.cityguide.example", "/services/weather_en.json"): ("GET", lambda st, q: answer(st.weather("en"))),
    ("api.cityguide.example", "/maps/bl.mbtiles"): ("GET", map_file),
    ("admin.cityguide.example", "/index.php/review/create"): ("POST", review_create),
    ("admin.cityguide.example", "/index.php/wasThere/create"): ("POST", was_there_create),
    ("api.service.example", "/user.php"): ("GET", user_lookup),
    ("admin.service.example", "/index.php/appUser/create"): ("POST", user_create),
}
# Routes that carry user data: a plain HTTP request for them gets 403.
TLS_ONLY = {("admin.cityguide.example", "/index.php/review/create"),
            ("admin.cityguide.example", "/index.php/wasThere/create"),
            ("api.service.example", "/user.php"), ("admin.service.example", "/index.php/appUser/create"),
            ("api.cityguide.example", "/user_places.php")}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "stub-server"
    store = None
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            sys.stderr.write("%s %s\n" % (self.headers.get("Host") if self.headers else "-", fmt % args))

    def do_GET(self):
        self.serve("GET")

    def do_HEAD(self):
        self.serve("GET", head=True)

    def do_POST(self):
        self.serve("POST")

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def route(self, method):
        url = urlsplit(self.path)
        host = (url.hostname or (self.headers.get("Host") or "").rsplit(":", 1)[0]).lower().rstrip(".")
        path, q = unquote(url.path), parse_qs(url.query, keep_blank_values=True)
        if method == "POST":
            form = parse_qs(self.read_body().decode("utf-8", "replace"), keep_blank_values=True)
            q = dict(q, **form)
        if host == "admin.cityguide.example" and path.startswith("/uploads/") and method == "GET":
            name = path[len("/uploads/"):]
            if name in self.store.images:
                colour = hashlib.md5(name.encode()).digest()[:3]
                return 200, PNG, png(120, 80, tuple(64 + c // 2 for c in colour))
            return 404, TEXT, b"no such image\n"
        allowed, handler = ROUTES.get((host, path), (None, None))
        if handler is None:
            return 404, TEXT, b"not found\n"
        if method != allowed:
            return 405, TEXT, ("use %s\n" % allowed).encode()
        if (host, path) in TLS_ONLY and not isinstance(self.connection, ssl.SSLSocket):
            return 403, TEXT, b"TLS is needed: use https\n"
        try:
            return handler(self.store, q)
        except BadRequest as e:
            return 400, TEXT, (str(e) + "\n").encode()

    def serve(self, method, head=False):
        status, ctype, body = self.route(method)
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if status == 405:
            self.send_header("Allow", "HEAD, GET" if method == "POST" else "POST")
        self.end_headers()
        if not head:
            self.wfile.write(body)


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if not isinstance(sys.exc_info()[1], (ConnectionError, TimeoutError)):  # clients hanging up: quiet
            super().handle_error(request, client_address)


def main():
    ap = argparse.ArgumentParser(description="A small replacement for the app's servers.")
    ap.add_argument("--host", default=os.environ.get("STUBS_HOST", "127.0.0.1"))
    ap.add_argument("--port", type=int, default=int(os.environ.get("STUBS_PORT", "80")))
    ap.add_argument("--tls-port", type=int, default=int(os.environ.get("STUBS_TLS_PORT", "443")))
    ap.add_argument("--cert", default=os.path.join(TLS_DIR, "cert.pem"))
    ap.add_argument("--key", default=os.path.join(TLS_DIR, "key.pem"))
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--verbose", action="store_true")
    a = ap.parse_args()
    Handler.store, Handler.verbose = Store(a.data), a.verbose
    server, tls = Server((a.host, a.port), Handler), None
    sys.stderr.write("stub server on http://%s:%d (map %s)\n" % (a.host, a.port, Handler.store.map_path))
    if os.path.isfile(a.cert) and os.path.isfile(a.key):
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(a.cert, a.key)
        tls = Server((a.host, a.tls_port), Handler)
        # the handshake happens in the request's thread, on its first read
        tls.socket = context.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
        threading.Thread(target=tls.serve_forever, daemon=True).start()
        sys.stderr.write("and on https://%s:%d\n" % (a.host, a.tls_port))
    else:
        sys.stderr.write("missing %s or %s: HTTP only (the build makes them)\n" % (a.cert, a.key))
    sys.stderr.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
        if tls:
            tls.server_close()


if __name__ == "__main__":
    main()
