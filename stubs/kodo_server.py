#!/usr/bin/env python3
"""Stand-in for Qiniu's upload service (unreachable here) on 127.0.0.1:8089, run from the project's
root as: python3 stubs/kodo_server.py AK SK"""
import base64, email.policy, hashlib, hmac, http.server, json, os, ssl, subprocess, sys, time, uuid
from email.parser import BytesParser

AK, SK = sys.argv[1], sys.argv[2].encode()
HOST = '127.0.0.1:8089'
DIR = 'target/kodo'
os.makedirs(DIR, exist_ok=True)
cert, key, store = (os.path.join(DIR, n) for n in ('cert.pem', 'key.pem', 'trust.p12'))
subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-subj', '/CN=uc.qbox.me', '-addext',
                'subjectAltName=DNS:uc.qbox.me', '-keyout', key, '-out', cert], check=True, capture_output=True)
if os.path.exists(store):
    os.remove(store)
subprocess.run(['keytool', '-importcert', '-noprompt', '-file', cert, '-keystore', store, '-storepass', 'changeit'],
               check=True, capture_output=True)
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(cert, key)


def b64(data):
    return base64.urlsafe_b64encode(data).decode()


def bucket_of(token, key):
    """The bucket that a valid token grants for this key."""
    ak, sign, encoded = token.split(':')
    policy = json.loads(base64.urlsafe_b64decode(encoded))
    bucket, _, scoped = policy['scope'].partition(':')
    if ak != AK or sign != b64(hmac.new(SK, encoded.encode(), hashlib.sha1).digest()) \
            or policy['deadline'] < time.time() or scoped not in ('', key):
        raise ValueError('bad token')
    return bucket


class Handler(http.server.BaseHTTPRequestHandler):
    def answer(self, status, body):
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('X-Reqid', uuid.uuid4().hex)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        Handler(TLS.wrap_socket(self.connection, server_side=True), self.client_address, self.server)

    def do_GET(self):
        self.answer(200, {'ttl': 86400, 'up': dict.fromkeys(('acc', 'src', 'old_acc', 'old_src'), {'main': [HOST]})})

    def do_POST(self):
        head = b'Content-Type: ' + self.headers['Content-Type'].encode() + b'\r\n\r\n'
        form = BytesParser(policy=email.policy.HTTP).parsebytes(head + self.rfile.read(int(self.headers['Content-Length'])))
        fields = {p.get_param('name', header='content-disposition'): p.get_payload(decode=True) for p in form.iter_parts()}
        data = fields.get('file', b'')
        digest = b64(b'\x16' + hashlib.sha1(data).digest())
        key = fields.get('key', b'').decode() or digest
        try:
            bucket = bucket_of(fields.get('token', b'').decode(), key)
        except (ValueError, KeyError) as e:
            return self.answer(401, {'error': str(e)})
        path = os.path.join(DIR, bucket, key)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as out:
            out.write(data)
        self.answer(200, {'key': key, 'hash': digest})


server = http.server.ThreadingHTTPServer(('127.0.0.1', 8089), Handler)
print('listening on', HOST, flush=True)
server.serve_forever()
