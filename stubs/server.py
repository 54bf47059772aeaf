#!/usr/bin/env python3
"""Stand-in for the tourism data servers the app talks to (database, trails archives, weather,
address search, images). It listens on 127.0.0.1 port 80; the app's `.example` host names reach it
through the hosts file beside this script (-Djdk.net.hosts.file=stubs/hosts).

  GET/HEAD .../database.sqlite          the database built from schema.sql, with Last-Modified
  GET /getData.php?action=getKmzs       zip of <trail feed_id>.kmz, each a doc.kml from data/trails
  GET /getData.php?action=getProfiles   zip of <trail feed_id>.png for the same trails
  POST meteo host                       [{day0_date, day0_symbole, ... day3_text}] from data/meteo.json
  POST /webservices/index.php?app=getAddress&city=..[&street=..|&street_id=..]
                                        cities, streets or houses filtered from data/addresses.json
  GET any .png/.jpg/.gif path           a small grey PNG

Usage: python3 stubs/server.py [--port N]
"""
import datetime
import email.utils
import io
import json
import os
import sqlite3
import struct
import sys
import tempfile
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, 'data')
DAYS = ['lundi', 'mardi', 'mercredi', 'jeudi', 'vendredi', 'samedi', 'dimanche']


def build_database():
    path = os.path.join(tempfile.mkdtemp(prefix='tourism-'), 'database.sqlite')
    with open(os.path.join(HERE, 'schema.sql'), encoding='utf-8') as schema:
        connection = sqlite3.connect(path)
        connection.executescript(schema.read())
        connection.commit()
        connection.close()
    return path


def png(size=8, rgb=(158, 158, 158)):
    row = b'\0' + bytes(rgb) * size
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size)) + chunk(b'IEND', b''))


def zipped(files):
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, 'w', zipfile.ZIP_DEFLATED) as archive:
        for name, data in files:
            archive.writestr(name, data)
    return buffer.getvalue()


def trails():
    folder = os.path.join(DATA, 'trails')
    return sorted(name[:-4] for name in os.listdir(folder) if name.endswith('.kml'))


def trails_archive(action):
    if action == 'getKmzs':
        files = []
        for feed_id in trails():
            with open(os.path.join(DATA, 'trails', feed_id + '.kml'), 'rb') as kml:
                files.append((feed_id + '.kmz', zipped([('doc.kml', kml.read())])))
        return zipped(files)
    if action == 'getProfiles':
        return zipped([(feed_id + '.png', png(64, (67, 160, 71))) for feed_id in trails()])
    return None


def weather():
    with open(os.path.join(DATA, 'meteo.json'), encoding='utf-8') as source:
        days = json.load(source)
    today = datetime.date.today()
    answer = {}
    for index, day in enumerate(days):
        date = today + datetime.timedelta(days=index)
        answer['day%d_date' % index] = '%s %s' % (DAYS[date.weekday()], date.strftime('%d.%m.%Y'))
        for key in ('symbole', 'temp_min', 'temp_max', 'text'):
            answer['day%d_%s' % (index, key)] = day[key]
    return [answer]


def addresses(query):
    with open(os.path.join(DATA, 'addresses.json'), encoding='utf-8') as source:
        cities = json.load(source)
    city_name = query.get('city', [''])[0].casefold()
    if 'street' not in query and 'street_id' not in query:
        return [{key: city[key] for key in ('city', 'zip', 'lat', 'lng')}
                for city in cities if city['city'].casefold().startswith(city_name)]
    streets = [street for city in cities if city['city'].casefold() == city_name for street in city['streets']]
    if 'street_id' in query:
        return [house for street in streets if street['id'] == query['street_id'][0] for house in street['houses']]
    prefix = query['street'][0].casefold()
    return [{key: street[key] for key in ('id', 'street', 'lat', 'lng')}
            for street in streets if prefix == '*' or street['street'].casefold().startswith(prefix)]


class Handler(BaseHTTPRequestHandler):
    database = None

    def do_HEAD(self):
        self.answer(with_body=False)

    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.answer()

    def answer(self, with_body=True):
        url = urlsplit(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        host = (self.headers.get('Host') or '').split(':')[0]
        headers = {}
        if url.path.endswith('/database.sqlite'):
            with open(self.database, 'rb') as source:
                body = source.read()
            headers['Last-Modified'] = email.utils.formatdate(os.path.getmtime(self.database), usegmt=True)
            kind = 'application/octet-stream'
        elif url.path == '/getData.php':
            body, kind = trails_archive(query.get('action', [''])[0]), 'application/zip'
        elif host.startswith('meteo.'):
            body, kind = json.dumps(weather()).encode('utf-8'), 'application/json'
        elif url.path == '/webservices/index.php' and query.get('app') == ['getAddress']:
            body, kind = json.dumps(addresses(query)).encode('utf-8'), 'application/json'
        elif os.path.splitext(url.path)[1].lower() in ('.png', '.jpg', '.jpeg', '.gif'):
            body, kind = png(), 'image/png'
        else:
            body = None
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for name, value in headers.items():
            self.send_header(name, value)
        self.end_headers()
        if with_body:
            self.wfile.write(body)

    def log_message(self, format, *args):
        if os.environ.get('STUB_SERVER_LOG'):
            super().log_message(format, *args)


def main():
    port = int(sys.argv[sys.argv.index('--port') + 1]) if '--port' in sys.argv else 80
    Handler.database = build_database()
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('tourism data stand-in listening on 127.0.0.1:%d' % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
