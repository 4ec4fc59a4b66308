// Stand-in (test side) for the older phone: a real device in Bluetooth range.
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
 * the app sends, with AT+GMM giving the model it was made with. An Android phone running this app
 * (androidPhone) serves the app's own OBEX service instead and answers a GET of x-bt/info with
 * its device information. A Nokia, Motorola or Samsung phone that syncs over SyncML serves its
 * contacts and events through SyncMLPhone (its SyncML and PC Suite ports, AT+MSYNC, AT+SYNCML).
 * StandInBluetoothAdapter and StandInBluetoothDevice (Robolectric shadows) join it to the app.
 */
public class OldPhone {
	/** Serial port, dial-up networking and object push: what a feature phone lists over SDP. */
	public static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";
	public static final String DUN = "00001103-0000-1000-8000-00805F9B34FB";
	public static final String OPP = "00001105-0000-1000-8000-00805F9B34FB";
	/** The OBEX service of this app on another Android phone. */
	public static final String VENDOR = "86DA90F2-B86E-4ACB-B75E-2E46C701D621";
	/** OBEX services: IrMC sync, phonebook access, Nokia PC Suite. */
	public static final String IRMC = "00001104-0000-1000-8000-00805F9B34FB";
	public static final String PBAP = "0000112F-0000-1000-8000-00805F9B34FB";
	public static final String PCSUITE = "00005005-0000-1000-8000-0002EE000001";

	static final List<OldPhone> inRange = new ArrayList<OldPhone>();

	public final String name;
	public final String address;
	public final String model;
	public String pin = "1234";
	public final List<String> uuids = new ArrayList<String>();
	/** Bluetooth class of device: 0x20C is a smartphone (major class phone). */
	public int deviceClass = 0x20C;
	/** How many of the next connections the phone refuses, as when it is briefly out of reach. */
	public volatile int refusals = 0;
	/** The error a refused connection gives the app. */
	public volatile String refusal = "Connection refused";
	/** The PIN the app last entered, or null. */
	public volatile String pinEntered;
	/** Every AT command the app sent, in order. */
	public final List<String> commands = new ArrayList<String>();
	/**
	 * The phonebook: each entry is first name, last name, mobile, home and work number, and two
	 * e-mail addresses ("" where the entry has none).
	 */
	public final List<String[]> contacts = new ArrayList<String[]>();
	/** The calendar and the stored messages, served over AT by AtPhone. */
	public final List<AtPhone.Event> events = new ArrayList<AtPhone.Event>();
	public final List<AtPhone.Sms> messages = new ArrayList<AtPhone.Sms>();
	/** The SyncML version of a phone that syncs over SyncML (SyncMLPhone). */
	public String syncml = "1.2";
	/** The browser bookmarks: each is title and address. */
	public final List<String[]> bookmarks = new ArrayList<String[]>();
	/** Files in the phone's gallery: each is its folder (as "Images"), name and content. */
	public final List<Object[]> files = new ArrayList<Object[]>();
	/** For an Android phone: its maker. */
	public String maker = "";
	/** The AT command that turns its dial-up port to OBEX (ObexPhone), or null. */
	public String obexStart;

	public OldPhone(String name, String address, String model) {
		this.name = name;
		this.address = address;
		this.model = model;
		uuids.add(SPP);
		uuids.add(DUN);
		uuids.add(OPP);
	}

	/** An Android phone running this app: it lists the app's OBEX service and no dial-up port. */
	public static OldPhone androidPhone(String name, String address, String maker, String model) {
		OldPhone phone = new OldPhone(name, address, model);
		phone.maker = maker;
		phone.uuids.clear();
		phone.uuids.add(OPP);
		phone.uuids.add(VENDOR);
		return phone;
	}

	public OldPhone contact(String first, String last, String mobile, String home, String work,
			String email, String email2) {
		contacts.add(new String[] {first, last, mobile, home, work, email, email2});
		return this;
	}

	/**
	 * A calendar event: start and end yyyyMMddHHmm, reminder minutes before (-1 none), repeat 0
	 * none, 1 daily, 2 weekly, 3 monthly, 4 yearly, until yyyyMMdd or "".
	 */
	public OldPhone event(String title, String location, String start, String end, int reminderMinutes,
			int repeat, String until) {
		events.add(new AtPhone.Event(title, location, start, end, reminderMinutes, repeat, until));
		return this;
	}

	/** A stored message: folder 0 inbox, 1 draft, 2 outbox, 3 sent; time yyMMddHHmmss. */
	public OldPhone sms(int folder, String number, String time, String body) {
		messages.add(new AtPhone.Sms(folder, number, time, body));
		return this;
	}

	public OldPhone bookmark(String title, String url) {
		bookmarks.add(new String[] {title, url});
		return this;
	}

	public OldPhone file(String folder, String name, byte[] content) {
		files.add(new Object[] {folder, name, content});
		return this;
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

	/** True when the phone takes this connection: it refuses while refusals are left. */
	synchronized boolean accepts(UUID uuid) {
		if (!offers(uuid)) {
			return false;
		}
		if (refusals > 0) {
			refusals--;
			return false;
		}
		return true;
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
					if (UUID.fromString(DUN).equals(uuid) && obexStart != null) {
						new ObexPhone(OldPhone.this).serveDun(fromApp, toApp);
					} else if (UUID.fromString(DUN).equals(uuid)) {
						serveAt(fromApp, toApp);
					} else if (UUID.fromString(VENDOR).equals(uuid)) {
						AndroidPhone.serve(fromApp, toApp);
					} else if (UUID.fromString(SPP).equals(uuid) && model.contains("BlackBerry")) {
						new RimPhone().serve(fromApp, toApp);
					} else if (UUID.fromString(SPP).equals(uuid)) {
						new FBusPhone(OldPhone.this).serve(fromApp, toApp);
					} else if (UUID.fromString(SyncMLPhone.SYNCML_UUID).equals(uuid)) {
						new SyncMLPhone(OldPhone.this, syncml).serveServer(fromApp, toApp);
					} else if (UUID.fromString(SyncMLPhone.PC_SUITE_UUID).equals(uuid)
							&& messages.isEmpty() && bookmarks.isEmpty() && files.isEmpty()) {
						// a phone with no folders to browse serves only its capability object
						new SyncMLPhone(OldPhone.this, syncml).serveCapability(fromApp, toApp);
					} else {
						new ObexPhone(OldPhone.this).serveObex(uuid, fromApp, toApp);
					}
				} catch (IOException e) {
					// the app closed the connection
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The extended phonebook read AT+SPBR=first[,last]: one +SPBR line per stored entry in that
	 * range of indexes (from 1), each field quoted.
	 */
	String phonebookEntries(String range) {
		String[] bounds = range.split(",");
		int first = Integer.parseInt(bounds[0].trim());
		int last = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : first;
		StringBuilder answer = new StringBuilder("\r\n");
		for (int i = first; i <= last && i <= contacts.size(); i++) {
			answer.append("+SPBR: ").append(i);
			for (String field : contacts.get(i - 1)) {
				answer.append(",\"").append(field).append('"');
			}
			answer.append("\r\n");
		}
		return answer.append("\r\nOK\r\n").toString();
	}

	/** The next command on the dial-up port (up to its CR), kept in commands; null once the app closes it. */
	String nextCommand(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\r') {
			if (b == -1) {
				return null;
			}
			line.write(b);
		}
		String cmd = line.toString("US-ASCII").trim();
		synchronized (commands) {
			commands.add(cmd);
		}
		return cmd;
	}

	/** The modem on the dial-up port: each command ends with CR and gets OK, ERROR or a value. */
	void serveAt(InputStream in, OutputStream out) throws IOException {
		for (String cmd; (cmd = nextCommand(in)) != null; ) {
			String answer;
			if (cmd.equalsIgnoreCase("AT") || cmd.toUpperCase().startsWith("ATE")) {
				answer = "\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+GMM") || cmd.equalsIgnoreCase("AT+CGMM")) {
				answer = "\r\n" + model + "\r\n\r\nOK\r\n";
			} else if (cmd.equalsIgnoreCase("AT+CPBS?")) {
				answer = "\r\n+CPBS: \"ME\"," + contacts.size() + ",500\r\n\r\nOK\r\n";
			} else if (cmd.toUpperCase().startsWith("AT+SPBR=")) {
				answer = phonebookEntries(cmd.substring(8));
			} else if (SyncMLPhone.answers(cmd)) {
				answer = new SyncMLPhone(this, syncml).answerAt(cmd, in, out);
			} else if ((answer = AtPhone.answer(this, cmd)) == null) {
				answer = "\r\nERROR\r\n";
			}
			out.write(answer.getBytes("US-ASCII"));
			out.flush();
		}
	}
}
