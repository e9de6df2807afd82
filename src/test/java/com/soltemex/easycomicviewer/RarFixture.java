/*
 * Writes an uncompressed RAR 4 archive to the given file: the signature bytes, a header block,
 * then one file-header block followed by the raw entry bytes for each name, and an end block.
 * block frames each header, and int32 writes the little-endian words.
 */
package com.soltemex.easycomicviewer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/** Writes a RAR 4 archive whose entries are stored (no rar tool is on the test machines). */
public final class RarFixture {
	private RarFixture() {
	}

	/** names[i] is stored with data[i]. */
	public static File write(File rar, String[] names, byte[][] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 });
		block(out, 0x73, 0, new byte[6]);
		// names and data must have the same length. Names are encoded as US-ASCII, so any other
		// character becomes '?'.
		for (int i = 0; i < names.length; i++) {
			byte[] name = names[i].getBytes(StandardCharsets.US_ASCII);
			CRC32 crc = new CRC32();
			crc.update(data[i]);
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			int32(h, data[i].length);
			int32(h, data[i].length);
			h.write(0);
			int32(h, (int) crc.getValue());
			int32(h, 0x21 << 25 | 1 << 21 | 1 << 16);
			h.write(20);
			h.write(0x30);
			h.write(name.length);
			h.write(name.length >> 8);
			int32(h, 0x20);
			h.write(name);
			block(out, 0x74, 0x8000, h.toByteArray());
			out.write(data[i]);
		}
		block(out, 0x7B, 0x4000, new byte[0]);
		try (FileOutputStream file = new FileOutputStream(rar)) {
			out.writeTo(file);
		}
		return rar;
	}

	private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) {
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		h.write(type);
		h.write(flags);
		h.write(flags >> 8);
		// The size counts the 7 framing bytes plus rest and is stored in 16 bits. For an empty
		// rest it is 7, written as 07 00.
		int size = 7 + rest.length;
		h.write(size);
		h.write(size >> 8);
		h.write(rest, 0, rest.length);
		CRC32 crc = new CRC32();
		crc.update(h.toByteArray());
		// Only the low 16 bits of the CRC32 are kept, low byte first. The CRC covers the bytes
		// from type onward.
		out.write((int) crc.getValue());
		out.write((int) crc.getValue() >> 8);
		out.write(h.toByteArray(), 0, h.size());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		for (int i = 0; i < 4; i++) {
			out.write(v >> (8 * i));
		}
	}
}
