package com.lorritor.atparser.text.codec;

import com.lorritor.atparser.sms.pdu.GsmCodec;

/**
 * Decodes text in the GSM 03.38 default alphabet, one septet in each byte (not packed).
 */
public class StringDecoder {

	public static String decode(byte[] data, int offset, int length) {
		return GsmCodec.decodeSeptets(data, offset, length);
	}
}
