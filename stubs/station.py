#!/usr/bin/env python3
"""Stand-in for the radio station's server and for Last.fm, which cannot be reached from here.

Serves on port 80 of this machine (or the port given as the first argument):
  /settings.json  the station's settings, from station/settings.json
  /stream         an ICY stream (HTTP/1.0 200 with icy-metaint): filler audio bytes, and the titles
                  of station/titles.txt in turn, a new one every TITLE_SECONDS
  /2.0/?method=artist.getinfo&artist=NAME
                  Last.fm's answer: an artist of station/artists.json gets an "image" array of
                  five sizes pointing at /art/NAME.png; any other gets Last.fm's error 6
  /art/NAME.png   a small PNG of one solid colour, the artist's
"""
import json
import os
import struct
import sys
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'station')
METAINT = 1024
TITLE_SECONDS = 10


def data(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return f.read()


def png(rgb, size=64):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = b''.join(b'\0' + bytes(rgb) * size for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


class Station(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def answer(self, body, kind):
        self.send_response(200 if body else 404)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        artists = json.loads(data('artists.json'))
        if url.path == '/settings.json':
            self.answer(data('settings.json').encode(), 'application/json')
        elif url.path == '/stream':
            self.stream()
        elif url.path == '/2.0/':
            name = parse_qs(url.query).get('artist', [''])[0]
            if name in artists:
                art = 'http://%s/art/%s.png' % (self.headers['Host'], quote(name))
                sizes = ['small', 'medium', 'large', 'extralarge', 'mega']
                info = {'artist': {'name': name, 'image': [{'#text': art, 'size': s} for s in sizes]}}
            else:
                info = {'error': 6, 'message': 'The artist you supplied could not be found', 'links': []}
            self.answer(json.dumps(info).encode(), 'application/json')
        elif url.path.startswith('/art/') and unquote(url.path[5:-4]) in artists:
            self.answer(png(bytes.fromhex(artists[unquote(url.path[5:-4])])), 'image/png')
        else:
            self.answer(b'', 'text/plain')

    do_POST = do_GET

    def stream(self):
        titles = [t for t in data('titles.txt').splitlines() if t.strip()]
        self.send_response(200)
        self.send_header('Content-Type', 'audio/mpeg')
        self.send_header('icy-metaint', str(METAINT))
        self.end_headers()
        start, block = time.time(), 0
        try:
            while True:
                title = titles[int((time.time() - start) / TITLE_SECONDS) % len(titles)]
                meta = ("StreamTitle='%s';" % title).encode()
                meta += b'\0' * (-len(meta) % 16)
                audio = bytes((block + i) % 256 for i in range(METAINT))
                self.wfile.write(audio + bytes([len(meta) // 16]) + meta)
                block += 1
                time.sleep(METAINT / 16000)
        except (BrokenPipeError, ConnectionResetError):
            pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    server = ThreadingHTTPServer(('localhost', port), Station)
    server.daemon_threads = True
    print('station stand-in on port %d' % port, flush=True)
    server.serve_forever()
