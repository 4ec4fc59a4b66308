// Stand-in (test side) for a BlackBerry's desktop service on its serial port.
package com.lorritor.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a BlackBerry's desktop service on its serial port. Like the device, it speaks
 * first: a greeting frame (D9 AE FB C1 .. .. .. CE) when the app connects. After that it only
 * answers what the app sends, and the app's requests after the greeting are blanked constants
 * (empty frames write no byte), so nothing reaches it to answer: the read stops at the first
 * reply it waits for. Every frame it does receive (D9 AE FB ... BF EA 9D, or a lone ACK 06) is
 * kept in frames.
 */
class RimPhone {
	static final byte[] GREETING = {(byte) 0xD9, (byte) 0xAE, (byte) 0xFB, (byte) 0xC1, 0, 0, 0, (byte) 0xCE};

	final List<byte[]> frames = new ArrayList<byte[]>();

	void serve(InputStream fromApp, OutputStream toApp) throws IOException {
		toApp.write(GREETING);
		toApp.flush();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = fromApp.read()) != -1) {
			frame.write(b);
			byte[] f = frame.toByteArray();
			int n = f.length;
			if ((n == 1 && b == 0x06) || (n >= 6 && (f[n - 3] & 0xFF) == 0xBF && (f[n - 2] & 0xFF) == 0xEA && b == 0x9D)) {
				synchronized (frames) {
					frames.add(f);
				}
				frame.reset();
			}
		}
	}
}
