/*
 * Decodes reply text by a named encoding: Base64 of little-endian UTF-16, hex of UCS-2 code units,
 * or any Java charset name. decode stores each result in decodedText and returns it. For Base64,
 * the bytes are first swapped in pairs and then read as big-endian text.
 */
package com.lorritor.atparser;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class TextDecoder {
	String decodedText = null;
	
	private String ucsHexToText(String ucsHexStr){
		String decodedText = "";
		
		// Null input or input shorter than four characters gives "".
		if (ucsHexStr != null && ucsHexStr.length() >= 4){
			StringBuffer buffer = new StringBuffer();
			
			for (int i=0; i<ucsHexStr.length(); i=i+4){
				int end = i+4;
				if (end > ucsHexStr.length()){
					end = ucsHexStr.length();
				}
				
				String hex = ucsHexStr.substring(i, end);
				// Each four hex digits form one char, e.g. "00410042" gives "AB"; a shorter tail
				// group is parsed as it is, and non-hex digits throw NumberFormatException.
				int uCode = Integer.parseInt(hex, 16);
				buffer.append((char)uCode);
			}
			
			decodedText = buffer.toString();
		}
		
		return decodedText;
	}
	
	//swap little endian of UTF-16LE to big endian of UTF-16BE
	private void swapBytePairs(byte[] bytes, int start, int end){
		// Does nothing when start is at or past the second-to-last byte; end is clamped, and an
		// odd trailing byte is left unswapped.
		if (start>=bytes.length-1){
			return;
		}
		
		if (end > bytes.length){
			end = bytes.length;
		}
		
		for (int i=start; i< end-1; i+=2){
			byte temp = bytes[i];
			bytes[i] = bytes[i+1];
			bytes[i+1] = temp;
		}
	}
		
	public String decode(String encoding, String src){
		// Starting from src means null input, or an unsupported charset, returns the original
		// text.
		decodedText = src;
		if (src == null){
			return decodedText;
		}
		
		try {
			if ("base64".equalsIgnoreCase(encoding)){
				// Flag 0 is Android's default Base64 mode; the last two decoded bytes are not
				// included in the resulting string.
				byte[] bytes= Base64.decode(src, 0);
				swapBytePairs(bytes, 0, bytes.length);
				decodedText = new String(bytes, 0, bytes.length-2, "UNICODE");
			} else if ("ucshex".equalsIgnoreCase(encoding)){
				decodedText = ucsHexToText(src);
			} else {
				// The text is encoded with the platform default charset and then read back with
				// the named charset; an unknown name is caught below.
				decodedText = new String(src.getBytes(), encoding);
			}
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}
        
		return decodedText;
	}
}
