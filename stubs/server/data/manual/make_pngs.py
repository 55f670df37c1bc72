# Stand-in for the app's cloud API: writes its placeholder manual pages (one solid-colour shape each).
# Run: python3 make_pngs.py (in this folder). <type>.png is a device type's page, common.png the page every manual ends with.
import struct, zlib

W, H = 120, 160
PAGES = {  # file: (shape, colour)
    "37": ("square", (0x33, 0x66, 0xcc)), "40": ("circle", (0xcc, 0x33, 0x33)),
    "50": ("diamond", (0x99, 0x33, 0xcc)), "55": ("triangle", (0x33, 0x99, 0x66)),
    "3B": ("circle", (0x33, 0x99, 0xcc)), "61": ("square", (0x99, 0xcc, 0x33)),
    "62": ("square", (0x66, 0x99, 0x00)), "6A": ("circle", (0xff, 0xaa, 0x00)),
    "64": ("triangle", (0x66, 0x66, 0x66)), "66": ("diamond", (0x00, 0x99, 0x99)),
    "7C": ("triangle", (0xcc, 0x66, 0x00)), "common": ("square", (0x99, 0x99, 0x99)),
}

def inside(shape, x, y):
    cx, cy, r = W / 2, H / 2, 45
    dx, dy = x - cx, y - cy
    if shape == "square":
        return abs(dx) <= r and abs(dy) <= r
    if shape == "circle":
        return dx * dx + dy * dy <= r * r
    if shape == "diamond":
        return abs(dx) + abs(dy) <= r
    return -r <= dy <= r and abs(dx) <= (dy + r) / 2  # triangle, point up

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

for name, (shape, colour) in PAGES.items():
    rows = b"".join(b"\0" + b"".join(bytes(colour if inside(shape, x, y) else (255, 255, 255)) for x in range(W)) for y in range(H))
    png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", W, H, 8, 2, 0, 0, 0))
           + chunk(b"tEXt", b"Comment\0stand-in for the app's cloud API: placeholder manual page")
           + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
    with open(name + ".png", "wb") as f:
        f.write(png)
