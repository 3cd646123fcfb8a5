#!/usr/bin/env python3
"""Stand-in for the app's server at http://203.0.113.1, which can't be had here. Serves the files of a folder
over HTTP on 127.0.0.1, also as the HTTP proxy that the app's http.proxyHost/http.proxyPort name: a request
for an absolute URI gets the file at that URI's path. Usage: python3 stubs/server.py PORT FOLDER"""
import http.server, sys, urllib.parse


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        return super().translate_path(urllib.parse.urlsplit(path).path)


http.server.ThreadingHTTPServer(
    ("127.0.0.1", int(sys.argv[1])), lambda *a: Handler(*a, directory=sys.argv[2])
).serve_forever()
