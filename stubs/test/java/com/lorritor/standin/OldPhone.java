package com.lorritor.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for the older phone (a real device in Bluetooth range) on the Robolectric host. It is
 * found by discovery, pairs when the app answers its pairing request with its PIN, lists its
 * service UUIDs over SDP, and serves the dial-up networking port: it answers the AT commands that
 * the app sends, with AT+GMM giving the model it was made with.
 * StandInBluetoothAdapter and StandInBluetoothDevice (Robolectric shadows) join it to the app.
 */
public class OldPhone {
	/** Serial port, dial-up networking and object push: what a feature phone lists over SDP. */
	public static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";
	public static final String DUN = "00001103-0000-1000-8000-00805F9B34FB";
	public static final String OPP = "00001105-0000-1000-8000-00805F9B34FB";

	static final List<OldPhone> inRange = new ArrayList<OldPhone>();

	public final String name;
	public final String address;
	public final String model;
	public String pin = "1234";
	public final List<String> uuids = new ArrayList<String>();
	/** Bluetooth class of device: 0x20C is a smartphone (major class phone). */
	public int deviceClass = 0x20C;
	/** The PIN the app last entered, or null. */
	public volatile String pinEntered;
	/** Every AT command the app sent, in order. */
	public final List<String> commands = new ArrayList<String>();

	public OldPhone(String name, String address, String model) {
		this.name = name;
		this.address = address;
		this.model = model;
		uuids.add(SPP);
		uuids.add(DUN);
		uuids.add(OPP);
	}

	/** Puts the phone in range of this device's Bluetooth, visible to discovery. */
	public OldPhone inRange() {
		synchronized (inRange) {
			inRange.add(this);
		}
		return this;
	}

	public static void clear() {
		synchronized (inRange) {
			inRange.clear();
		}
	}

	static List<OldPhone> all() {
		synchronized (inRange) {
			return new ArrayList<OldPhone>(inRange);
		}
	}

	static OldPhone at(String address) {
		for (OldPhone p : all()) {
			if (p.address.equalsIgnoreCase(address)) {
				return p;
			}
		}
		return null;
	}

	boolean offers(UUID uuid) {
		for (String u : uuids) {
			if (UUID.fromString(u).equals(uuid)) {
				return true;
			}
		}
		return false;
	}

	/** True when the PIN the app entered is this phone's. */
	boolean acceptPin(byte[] entered) {
		pinEntered = new String(entered);
		return pin.equals(pinEntered);
	}

	/**
	 * Serves one RFCOMM connection on its own thread: the app's bytes come in on fromApp, the
	 * answers go out on toApp.
	 */
	void serve(final UUID uuid, final InputStream fromApp, final OutputStream toApp) {
		Thread t = new Thread("OldPhone " + name + " " + uuid) {
			@Override
			public void run() {
				try {
					if (UUID.fromString(DUN).equals(uuid)) {
						serveAt(fromApp, toApp);
					}
				} catch (IOException e) {
					// the app closed the connection
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** The modem on the dial-up port: each command ends with CR and gets OK, ERROR or a value. */
	void serveAt(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b != '\r') {
				line.write(b);
				continue;
			}
			String cmd = line.toString("US-ASCII").trim();
			line.reset();
			synchronized (commands) {
				commands.add(cmd);
			}
			String answer;
			if (cmd.equalsIgnoreCase("AT") || cmd.toUpperCase().startsWith("ATE")) {
				answer = "\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+GMM") || cmd.equalsIgnoreCase("AT+CGMM")) {
				answer = "\r\n" + model + "\r\n\r\nOK\r\n";
			} else {
				answer = "\r\nERROR\r\n";
			}
			out.write(answer.getBytes("US-ASCII"));
			out.flush();
		}
	}
}
