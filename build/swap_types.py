#!/usr/bin/env python3
"""Swaps resource type ids 1 and 3 of package 0x7f after aapt has linked.

aapt 1 always gives the attr type id 1, while the hand-written com.talvifen.library.R
has anim at 0x7f01 and attr at 0x7f03. public.xml pins the attrs at 0x7f01xxxx and
the anims at 0x7f03xxxx; this step turns every 0x7f01xxxx into 0x7f03xxxx and back
in resources.arsc, in the binary XMLs of the linked package and in aapt's R.java files.

usage: swap_types.py resources.ap_ generated-r-dir
"""
import os
import re
import struct
import sys
import zipfile

REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(v):
    if v >> 24 == 0x7f and (v >> 16) & 0xff in (1, 3):
        return v ^ 0x00020000  # 01 <-> 03
    return v


def swap_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def swap_value(buf, off):
    """off points at a Res_value (size u16, res0 u8, dataType u8, data u32)."""
    if buf[off + 3] in REF_TYPES:
        swap_u32(buf, off + 4)


def swap_type_strings(buf, off):
    """Swaps the names of types 1 and 3 (strings 0 and 2, both four letters long)."""
    count, _, flags, strings_start = struct.unpack_from('<IIII', buf, off + 8)
    if count < 3:
        return
    offsets = struct.unpack_from('<%dI' % count, buf, off + 28)
    base = off + strings_start
    utf8 = flags & 0x100
    spans = []
    for i in (0, 2):
        p = base + offsets[i]
        if utf8:
            spans.append((p + 2, 4))  # char count, byte count, bytes
        else:
            spans.append((p + 2, 8))  # u16 length, UTF-16 chars
    (a, n), (b, _) = spans
    first, second = bytes(buf[a:a + n]), bytes(buf[b:b + n])
    buf[a:a + n], buf[b:b + n] = second, first


def swap_arsc(buf):
    _, header_size, size = struct.unpack_from('<HHI', buf, 0)
    off = header_size
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            swap_package(buf, off, chsize, csize)
        off += csize


def swap_package(buf, start, header_size, size):
    pkg_id = struct.unpack_from('<I', buf, start + 8)[0]
    if pkg_id != 0x7f:
        return
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    swap_type_strings(buf, start + type_strings)
    off = start + header_size
    end = start + size
    while off < end:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202):  # type, type spec
            if buf[off + 8] in (1, 3):
                buf[off + 8] ^= 2
        if ctype == 0x0201:
            swap_type_chunk(buf, off, chsize)
        off += csize


def swap_type_chunk(buf, off, header_size):
    entry_count, entries_start = struct.unpack_from('<II', buf, off + 12)
    offsets = struct.unpack_from('<%dI' % entry_count, buf, off + header_size)
    for eo in offsets:
        if eo == 0xFFFFFFFF:
            continue
        p = off + entries_start + eo
        esize, eflags = struct.unpack_from('<HH', buf, p)
        if eflags & 0x0001:  # complex: map entry
            swap_u32(buf, p + 8)  # parent
            count = struct.unpack_from('<I', buf, p + 12)[0]
            q = p + esize
            for _ in range(count):
                swap_u32(buf, q)  # name (attribute or bag key)
                swap_value(buf, q + 4)
                q += 12
        else:
            swap_value(buf, p + esize)


def swap_xml(buf):
    ctype, header_size, size = struct.unpack_from('<HHI', buf, 0)
    if ctype != 0x0003:
        return
    off = header_size
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:  # resource map
            for p in range(off + chsize, off + csize, 4):
                swap_u32(buf, p)
        elif ctype == 0x0102:  # start element
            ext = off + chsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                swap_value(buf, ext + attr_start + i * attr_size + 12)
        elif ctype == 0x0104:  # cdata
            swap_value(buf, off + chsize + 4)
        off += csize


def swap_apk(path):
    tmp = path + '.tmp'
    with zipfile.ZipFile(path) as src, zipfile.ZipFile(tmp, 'w') as dst:
        for info in src.infolist():
            data = bytearray(src.read(info))
            if info.filename == 'resources.arsc':
                swap_arsc(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                swap_xml(data)
            dst.writestr(info, bytes(data), compress_type=info.compress_type)
    os.replace(tmp, path)


def swap_r(root):
    pattern = re.compile(r'0x7f0([13])([0-9a-fA-F]{4})')
    for folder, _, files in os.walk(root):
        for name in files:
            if name == 'R.java':
                p = os.path.join(folder, name)
                with open(p) as f:
                    text = f.read()
                text = pattern.sub(lambda m: '0x7f0' + ('3' if m.group(1) == '1' else '1') + m.group(2), text)
                with open(p, 'w') as f:
                    f.write(text)


if __name__ == '__main__':
    swap_apk(sys.argv[1])
    swap_r(sys.argv[2])
