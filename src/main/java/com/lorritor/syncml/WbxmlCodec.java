/*
 * Static entry points that each build a new parser or encoder per call, so no state is shared
 * between calls; decode returns null when the parser rejects the input.
 */
package com.lorritor.syncml;

import com.lorritor.xml.XmlDocument;

public class WbxmlCodec
{
  static public XmlDocument decode(byte[] source)
  {
    WbxmlParser parser = new WbxmlParser();
    return parser.parse(source);
  }
  
  static public byte[] encode(XmlDocument doc)
  {
    WbxmlEncoder coder = new WbxmlEncoder();
    return coder.encodeMessage(doc);
  }
  
  static public byte[] encodeString(String text)
  {
	  WbxmlEncoder coder = new WbxmlEncoder();
	  return coder.encodeString(text);
  }
  
  static public byte[] encodeCompact(XmlDocument doc)
  {
      WbxmlEncoderAlt coder = new WbxmlEncoderAlt();
      return coder.encodeMessage(doc);
  }


}
