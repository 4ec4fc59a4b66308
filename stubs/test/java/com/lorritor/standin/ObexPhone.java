package com.lorritor.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stands in for the OBEX side of an older phone (OldPhone): the server that answers a client's
 * CONNECT (with a connection id), GET (the object in Continue responses with body headers, then a
 * final one with end-of-body), SETPATH and DISCONNECT, serving objects computed from the phone's
 * entries: its contacts as vCards. On the dial-up port it first answers AT commands like the
 * modem, and turns to OBEX after a command that starts an OBEX session there (AT*EOBEX, or
 * AT+SYNCML=MOBEXSTART).
 */
public class ObexPhone {
	/** Body bytes per response, so that larger objects take several GET rounds. */
	static final int CHUNK = 200;

	final OldPhone phone;
	/** The object being sent and how much of it has gone out. */
	private byte[] pending;
	private int sent;

	ObexPhone(OldPhone phone) {
		this.phone = phone;
	}

	/** One header of a request: its id and its value (the bytes after the length, or the number). */
	static class Header {
		final int id;
		final byte[] value;

		Header(int id, byte[] value) {
			this.id = id;
			this.value = value;
		}

		String text() {
			try {
				if ((id & 0xC0) == 0) {
					String s = new String(value, "UTF-16BE");
					return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
				}
				String s = new String(value, "ISO-8859-1");
				return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A request: opcode and headers. */
	static class Request {
		int opcode;
		final java.util.List<Header> headers = new java.util.ArrayList<Header>();

		Header find(int id) {
			for (Header h : headers) {
				if (h.id == id) {
					return h;
				}
			}
			return null;
		}

		String text(int id) {
			Header h = find(id);
			return h == null ? null : h.text();
		}
	}

	/** Reads one request packet, or null at the end of the stream. */
	static Request read(DataInputStream in) throws IOException {
		int opcode = in.read();
		if (opcode == -1) {
			return null;
		}
		byte[] rest = new byte[in.readUnsignedShort() - 3];
		in.readFully(rest);
		Request r = new Request();
		r.opcode = opcode;
		int pos = 0;
		if ((opcode & 0x7F) == 0x00) {
			pos = 4; // version, flags, max packet length
		} else if ((opcode & 0x7F) == 0x05) {
			pos = 2; // flags, constants
		}
		while (pos < rest.length) {
			int id = rest[pos] & 0xFF;
			int len;
			int start;
			switch (id & 0xC0) {
			case 0x80:
				len = 2;
				start = pos + 1;
				break;
			case 0xC0:
				len = 5;
				start = pos + 1;
				break;
			default:
				len = ((rest[pos + 1] & 0xFF) << 8) | (rest[pos + 2] & 0xFF);
				start = pos + 3;
			}
			byte[] value = new byte[Math.min(pos + len, rest.length) - start];
			System.arraycopy(rest, start, value, 0, value.length);
			r.headers.add(new Header(id, value));
			pos += len;
		}
		return r;
	}

	static void header(ByteArrayOutputStream out, int id, byte[] value) {
		out.write(id);
		out.write((value.length + 3) >> 8);
		out.write((value.length + 3) & 0xFF);
		out.write(value, 0, value.length);
	}

	static void send(OutputStream out, int code, ByteArrayOutputStream headers) throws IOException {
		int length = headers.size() + 3;
		out.write(code);
		out.write(length >> 8);
		out.write(length & 0xFF);
		headers.writeTo(out);
		out.flush();
	}

	/**
	 * The dial-up port of a phone that starts OBEX there: AT commands get OK (AT+GMM and AT+CGMM
	 * the model, AT+CGSN a serial number) until the phone's OBEX start command, which switches
	 * the port to OBEX.
	 */
	void serveDun(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b != '\r') {
				line.write(b);
				continue;
			}
			String cmd = line.toString("US-ASCII").trim();
			line.reset();
			synchronized (phone.commands) {
				phone.commands.add(cmd);
			}
			String answer;
			if (cmd.equalsIgnoreCase(phone.obexStart)) {
				answer = "\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+GMM") || cmd.equalsIgnoreCase("AT+CGMM")) {
				answer = "\r\n" + phone.model + "\r\n\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+CGSN")) {
				answer = "\r\n" + phone.address.replace(":", "") + "\r\n\r\nOK\r\n";
			} else if (cmd.toUpperCase().startsWith("AT")) {
				answer = "\r\nOK\r\n";
			} else {
				answer = "\r\nERROR\r\n";
			}
			out.write(answer.getBytes("US-ASCII"));
			out.flush();
			if (cmd.equalsIgnoreCase(phone.obexStart)) {
				// a CR LF after the command may still come before the first packet
				in = new java.io.PushbackInputStream(in);
				int next = in.read();
				if (next != '\n' && next != -1) {
					((java.io.PushbackInputStream) in).unread(next);
				}
				serveObex(null, in, out);
				return;
			}
		}
	}

	/** Serves an OBEX session on one connection until the app closes it. */
	void serveObex(UUID service, InputStream fromApp, OutputStream out) throws IOException {
		DataInputStream in = new DataInputStream(fromApp);
		Request r;
		while ((r = read(in)) != null) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			switch (r.opcode & 0x7F) {
			case 0x00: // CONNECT: version 1.0, no flags, max packet 0x0400, connection id 1
				answer.write(new byte[] { 0x10, 0x00, 0x04, 0x00, (byte) 0xCB, 0, 0, 0, 1 });
				send(out, 0xA0, answer);
				break;
			case 0x01: // DISCONNECT
				send(out, 0xA0, answer);
				break;
			case 0x03: // GET
				if (r.find(0x01) != null || r.find(0x42) != null || pending == null) {
					pending = object(service, r);
					sent = 0;
				}
				if (pending == null) {
					send(out, 0xC4, answer); // not found
					break;
				}
				int n = Math.min(CHUNK, pending.length - sent);
				byte[] part = new byte[n];
				System.arraycopy(pending, sent, part, 0, n);
				sent += n;
				boolean last = sent >= pending.length;
				header(answer, last ? 0x49 : 0x48, part);
				if (last) {
					pending = null;
				}
				send(out, last ? 0xA0 : 0x90, answer);
				break;
			default:
				send(out, 0xC0, answer); // bad request
			}
		}
	}

	/** The object a GET asks for: by its name or type, else the phonebook. */
	byte[] object(UUID service, Request get) throws IOException {
		return vCards().getBytes("UTF-8");
	}

	/** The phone's contacts as vCards 2.1. */
	String vCards() {
		StringBuilder s = new StringBuilder();
		for (String[] c : phone.contacts) {
			s.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
			s.append("N:").append(c[1]).append(';').append(c[0]).append("\r\n");
			String[] tel = { "CELL", "HOME", "WORK" };
			for (int i = 0; i < 3; i++) {
				if (!c[2 + i].isEmpty()) {
					s.append("TEL;").append(tel[i]).append(':').append(c[2 + i]).append("\r\n");
				}
			}
			for (int i = 5; i < 7; i++) {
				if (!c[i].isEmpty()) {
					s.append("EMAIL;INTERNET:").append(c[i]).append("\r\n");
				}
			}
			s.append("END:VCARD\r\n");
		}
		return s.toString();
	}
}
