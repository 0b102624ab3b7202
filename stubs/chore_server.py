#!/usr/bin/env python3
"""Stand-in for the ChoreBot server, which can't be had here: a small working replacement.

Keeps households, users and chores in memory and serves the endpoints the app calls
(data/remote/ApiService.kt) on 127.0.0.1 at the port given on the command line:

    python3 stubs/chore_server.py 8080
"""
import json
import random
import string
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

households = {}  # id -> {"id", "invite_code"}
users = {}       # id -> {"id", "name", "household_id"}
chores = {}      # id -> {"id", "title", "description", "is_completed", "assigned_user_id", "household_id"}


def new_invite_code():
    taken = {h["invite_code"] for h in households.values()}
    while True:
        code = "".join(random.choices(string.ascii_uppercase + string.digits, k=6))
        if code not in taken:
            return code


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/chores":
            household_id = int(parse_qs(url.query).get("household_id", ["0"])[0])
            return self.reply(200, [c for c in chores.values() if c["household_id"] == household_id])
        self.reply(404, {"detail": "Not found"})

    def do_POST(self):
        parts = urlparse(self.path).path.strip("/").split("/")
        if parts == ["households", "create"]:
            household = {"id": len(households) + 1, "invite_code": new_invite_code()}
            households[household["id"]] = household
            return self.reply(200, household)
        if parts == ["households", "join"]:
            code = str(self.body().get("invite_code", "")).strip().upper()
            for household in households.values():
                if household["invite_code"] == code:
                    return self.reply(200, household)
            return self.reply(404, {"detail": "Invite code not found"})
        if parts == ["users"]:
            request = self.body()
            user = {"id": len(users) + 1, "name": request["name"], "household_id": request["household_id"]}
            users[user["id"]] = user
            return self.reply(200, user)
        if parts == ["chores"]:
            request = self.body()
            chore = {"id": len(chores) + 1, "title": request["title"], "description": request.get("description"),
                     "is_completed": False, "assigned_user_id": None, "household_id": request["household_id"]}
            chores[chore["id"]] = chore
            return self.reply(200, chore)
        if len(parts) == 3 and parts[0] == "chores" and parts[2] == "complete" and parts[1].isdigit():
            chore = chores.get(int(parts[1]))
            if chore is None:
                return self.reply(404, {"detail": "Chore not found"})
            chore["is_completed"] = True
            return self.reply(200, chore)
        self.reply(404, {"detail": "Not found"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"ChoreBot server stand-in on 127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
