/*
 * Builds and writes a protobuf Setting that holds one SettingType per protocol family. Each type
 * maps its data kinds to a module naming the reading class, the com policy, the parser class and
 * the RFCOMM UUIDs to try. main keeps the types in array order, records each name with its
 * position in an index string, and serializes the whole message to the path given or to the
 * default assets file.
 */
package com.lorritor.serializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes src/main/assets/phonesetting.dat with the project's generated PhoneSetting classes: one
 * SettingType per protocol family (the "communication" name of ReturnString.xml), one module per
 * data type naming its read thread, com policy, RFCOMM UUIDs and parser.
 * Run: java -cp target/classes:target/test-classes:protobuf-java-2.3.0.jar com.lorritor.serializer.PhoneSettingWriter
 */
public class PhoneSettingWriter {
	/**
	 * The first five UUIDs use the Bluetooth base UUID with a 16-bit short value, and the last
	 * three are full 128-bit values.
	 */
	static final String DUN = "00001103-0000-1000-8000-00805F9B34FB";
	static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";
	static final String IRMC = "00001104-0000-1000-8000-00805F9B34FB";
	static final String FTP = "00001106-0000-1000-8000-00805F9B34FB";
	static final String PBAP = "0000112F-0000-1000-8000-00805F9B34FB";
	static final String NOKIA_PCSUITE = "00005005-0000-1000-8000-0002EE000001";
	static final String NOKIA_SYNCML = "00000002-0000-1000-8000-0002EE000002";
	static final String VENDOR = "86DA90F2-B86E-4ACB-B75E-2E46C701D621";
	/**
	 * module() puts P in front of the reader name only. Parser names are passed whole, which is
	 * why the table writes P + "..." and why VXX already contains P.
	 */
	static final String P = "com.lorritor.";
	static final String VXX = P + "vcard.VxxParser";

	/**
	 * UUIDs are appended in the order given, so the first one listed comes first in the module.
	 */
	static PhoneSetting.SettingModule module(String type, String reader, String policy, String parser, String... uuids) {
		PhoneSetting.SettingModule.Builder b = PhoneSetting.SettingModule.newBuilder()
				.setModuleType(type).setComClassName(P + reader).setComPolicy(policy).setParserClassName(parser);
		for (String u : uuids) {
			b.addComUuid(u);
		}
		return b.build();
	}

	public static void main(String[] args) throws IOException {
		PhoneSetting.Setting.Builder setting = PhoneSetting.Setting.newBuilder();
		StringBuilder index = new StringBuilder();
		// Array position becomes each type's index number, so inserting or moving an entry
		// renumbers every entry after it.
		PhoneSetting.SettingType[] types = {
			PhoneSetting.SettingType.newBuilder().setTypeName("SAMSUNG_AT")
				.setPhoneBook(module("pb", "ATReadThread", "samsung_at_pb", P + "atengine.CATParser", DUN))
				.setCalendar(module("cal", "ATReadThread", "samsung_at_cal", P + "atengine.CATParser", DUN))
				.setSms(module("sms", "ATReadThread", "samsung_at_sms", P + "atengine.CATParser", DUN)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("SAMSUNG_MOBEX")
				.setPhoneBook(module("pb", "SamMObexReadThread", "samsung_mobex", VXX, DUN))
				.setCalendar(module("cal", "SamMObexReadThread", "samsung_mobex", VXX, DUN))
				.setSms(module("sms", "SamMObexReadThread", "samsung_mobex", P + "sammobexsms.SamMObexSmsParser", DUN)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("SAMSUNG_SYNCML")
				.setPhoneBook(module("pb", "SyncMLSAMReadThread", "samsung_phonebook", VXX, DUN))
				.setCalendar(module("cal", "SyncMLSAMReadThread", "samsung_calendar", VXX, DUN)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("NOKIA_FBUS")
				.setPhoneBook(module("pb", "FBusReadThread", "nokia_fbus_pb", P + "fbus.FBusPhoneBook", SPP))
				.setCalendar(module("cal", "FBusReadThread", "nokia_fbus_cal", P + "fbus.FBusCalendar", SPP))
				.setSms(module("sms", "FBusReadThread", "nokia_fbus_sms", P + "fbus.FBusSMS", SPP)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("NOKIA_S40")
				.setPhoneBook(module("pb", "SyncML12ReadThread", "nokia_phonebook_1", VXX, NOKIA_SYNCML))
				.setCalendar(module("cal", "SyncML12ReadThread", "nokia_calendar_1", VXX, NOKIA_SYNCML))
				.setSms(module("sms", "S40SmsReadThread", "nokia_s40_sms", P + "fbus.NokiaObexSMS", NOKIA_PCSUITE))
				.setBookMark(module("bookmark", "S40BookMarkReadThread", "nokia_s40", P + "fbus.S40BookMarkParser", NOKIA_PCSUITE))
				.setPhoto(module("photo", "ObexFileReadThread", "nokia_s40_file", P + "parser.NParser", NOKIA_PCSUITE, FTP)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("NOKIA_S60")
				.setPhoneBook(module("pb", "SyncMLSNEReadThread", "nokia_sne_phonebook", VXX, NOKIA_SYNCML))
				.setCalendar(module("cal", "SyncML11ReadThread", "nokia_calendar_11", VXX, NOKIA_SYNCML, NOKIA_PCSUITE)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("MOTOROLA_SYNCML")
				.setPhoneBook(module("pb", "SyncMLMOTReadThread", "motorola_phonebook", VXX, DUN))
				.setCalendar(module("cal", "SyncMLMOTReadThread", "motorola_calendar", VXX, DUN)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("SONYERICSSON_OBEX")
				.setPhoneBook(module("pb", "ObexReadThread", "sonyericsson_obex", VXX, IRMC))
				.setCalendar(module("cal", "ObexReadThread", "sonyericsson_obex", VXX, IRMC)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("PBAP")
				.setPhoneBook(module("pb", "PBAPReadThread", "pbap", VXX, PBAP)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("BLACKBERRY")
				.setPhoneBook(module("pb", "RIMReadThread", "blackberry", P + "rim.RIMParser", SPP))
				.setCalendar(module("cal", "RIMReadThread", "blackberry", P + "rim.RIMParser", SPP))
				.setSms(module("sms", "RIMReadThread", "blackberry", P + "rim.RIMParser", SPP)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("ANDROID")
				.setPhoneBook(module("pb", "androidReadThread", "android", P + "parser.androidParser", VENDOR))
				.setCalendar(module("cal", "androidReadThread", "android", P + "parser.androidParser", VENDOR))
				.setSms(module("sms", "androidReadThread", "android", P + "parser.androidParser", VENDOR))
				.setBookMark(module("bookmark", "androidReadThread", "android", P + "parser.androidParser", VENDOR))
				.setTask(module("task", "androidReadThread", "android", P + "parser.androidParser", VENDOR))
				.setAlarm(module("alarm", "androidReadThread", "android", P + "parser.androidParser", VENDOR))
				.setSettings(module("settings", "androidReadThread", "android", P + "parser.androidParser", VENDOR)).build(),
			PhoneSetting.SettingType.newBuilder().setTypeName("SHARP_OBEX")
				.setPhoneBook(module("pb", "SharpObexReadThread", "sharp_obex", VXX, DUN))
				.setCalendar(module("cal", "SharpObexReadThread", "sharp_obex", VXX, DUN)).build(),
		};
		for (int i = 0; i < types.length; i++) {
			// Each type adds a piece such as "<NAME:0>", and the pieces are concatenated in order
			// with no separator.
			index.append('<').append(types[i].getTypeName()).append(':').append(i).append('>');
			setting.addSettingTypes(types[i]);
		}
		setting.setTypeMapToIndex(index.toString());
		// The default path is relative, so it resolves against the working directory. Run from the
		// project root, or pass a path as the first argument.
		OutputStream out = new FileOutputStream(args.length > 0 ? args[0] : "src/main/assets/phonesetting.dat");
		setting.build().writeTo(out);
		out.close();
	}
}
