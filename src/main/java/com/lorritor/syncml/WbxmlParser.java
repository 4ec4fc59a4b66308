/*
 * Turns a WBXML byte array into an XmlDocument for SyncML and DevInf messages. parse copies the
 * bytes into a GrowableBuffer and runs fixed steps in order: version byte, public identifier,
 * string table and doctype resolution, then a token loop until the buffer is exhausted. A token
 * either opens an element (pushed on elementStack when it has content), pops one, switches the
 * code page (which swaps tagTable and namespace), or attaches inline text or opaque data to the
 * element on top of the stack. Any step returning false makes parse return null, and opaque DevInf
 * payloads are decoded by a nested parser.
 */
package com.lorritor.syncml;

import java.util.Stack;
import java.util.Vector;

import com.lorritor.log.LorriTorLog;
import com.lorritor.xml.XmlDocument;
import com.lorritor.xml.XmlElement;

public class WbxmlParser
{
  /**
   * Set for each opaque block in readContent; true selects the UCS-2 or binary handling of Data
   * content.
   */
  protected boolean vMessage;
  protected int publicIdIndex;
  /**
   * Zero means the identifier is in the string table at publicIdIndex; resolveDocType then
   * replaces it with the matching code.
   */
  protected int publicIdCode;
  protected int stringTableSize;
  protected int version;
  protected XmlDocument document;
  protected GrowableBuffer input;
  /**
   * Maps 6-bit tag ids to names for the current code page; replaced by readHeader, switchCodePage
   * and resolveDocType.
   */
  protected CodeTable tagTable;
  protected Vector stringTable;
  /**
   * Holds open elements that had the content flag; the top one receives text, opaque data and
   * children, and an END token pops it.
   */
  protected Stack elementStack;
  protected String namespace;
  /**
   * Copied into each new element's type, so a page change between parent and child adds an xmlns
   * attribute to the child.
   */
  protected int codePage;
    
  public WbxmlParser()
  {
    vMessage = true;
    publicIdIndex = 0;
    publicIdCode = 0;
    stringTableSize = 0;
    // Placeholder until readVersion overwrites it with the first input byte.
    version = 2;
    document = new XmlDocument();
    input = new GrowableBuffer();
    tagTable = new CodeTable();
    stringTable = new Vector();
    elementStack = new Stack();
    namespace = new String("");
    codePage = 0;
  }

    /**
     * Reads the string as 4-digit hex groups with the two digit pairs swapped, so "4100" becomes
     * "0041", the character 'A'. Null input or input shorter than 4 characters gives an empty
     * string.
     */
    public static String decodeHexString(String hex)
  {
        String decodedString = "";
    
        int maxLength = 4;
        if(hex != null && hex.length() >= maxLength)
        {
            StringBuffer outString = new StringBuffer();
            int pos = 0;
            while(pos < hex.length())
            {
                // The last group is cut short when the length is not a multiple of four.
                int endIndex =  pos + maxLength;  
                if (endIndex > hex.length())
                {  
                    endIndex = hex.length();
                }
                //get a word, 4-chars at a time:
                String word = hex.substring(pos, endIndex);
                //swap the first pair with the last pair and convert it to an int 
                int c = Integer.parseInt(word.substring(maxLength/2) + word.substring(0, maxLength/2), 16);
                //append the character
                outString.append((char)c);
                pos += maxLength;
            }
            decodedString = outString.toString();
        }
    
        return decodedString;
  }
  
  /**
   * Strips one trailing zero terminator before decoding; null or empty input gives an empty
   * string.
   */
  public static String bytesToString(byte [] terminatedString)
  {
    String result = "";
    
    if(terminatedString != null && terminatedString.length >= 1)
    {    
      // the text is UTF-8 (charset 106, which the encoder writes as well)
      int length = terminatedString.length;
      // Strings from readTerminatedBytes still end in their zero byte, which must not become a
      // character.
      if(terminatedString[terminatedString.length - 1] == 0)
      {
        length = terminatedString.length - 1;
      }
      result = new String(terminatedString, 0, length, java.nio.charset.StandardCharsets.UTF_8);
    }
    else
    {
      result = new String("");
    }
    
    return result;
  }
  
  /**
   * Decodes little-endian 16-bit units, so bytes 0x41 0x00 give 'A'. Each pair fills one char, so
   * the input is expected to have even length, which readContent checks before calling.
   */
  public static String decodeUcs2(byte[] source)
  {
    char [] newString = new char[source.length/2];
    for(int i = 0; i < source.length; i += 2)
    {
     
      int value = ((source[i+1] & 0xff) << 8) | (source[i] & 0xff);
      value &= 0xffff;
      newString[i/2] = (char) value;
    }
    
    return new String(newString);
  }
  
    protected String resolveTagName (int tagId)
    {
    return tagTable.lookupName(tagId);
  }
    
    /**
     * The first input byte is the WBXML version; only values 1 to 3 are accepted.
     */
    protected boolean readVersion()
    {
      version = input.readByte();
      // WBXML 1.1 (written by WbxmlEncoderAlt and Samsung phones), 1.2 and 1.3
      return version >= 0x01 && version <= 0x03;
    }
    
  /**
   * A non-zero public identifier selects doctype, tag table and namespace directly, and an unknown
   * code fails the parse. Zero means the identifier is a string, so the next byte is kept as its
   * string table index for resolveDocType.
   */
  protected boolean readHeader()
    {
       publicIdCode = input.readMultiByteInt();
       if(0 < publicIdCode)
       {
          switch(publicIdCode)
          {
             case 0x1201:  //SyncML tokens, version 1.2
                  document.buildDoctype("SyncML", "-//SYNCML//DTD_SyncML_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
                  tagTable = new SyncMLCodePage();
                  namespace = "syncml:SYNCML1.2";
                  break;

             case 0x1203: //DevInf tokens, version 1.2
             case 0x1023:
                  document.buildDoctype("DevInf", "-//SYNCML//DTD_DevInf_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
                  tagTable = new DevInfV12Tokens();
                  namespace = "syncml:devinf";
                  break;

             case 0x0FD3: //SyncML tokens, version 1.1
                  document.buildDoctype("SyncML", "-//SYNCML//DTD_SyncML_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
                  tagTable = new SyncML11Tokens();
                  namespace = "syncml:SYNCML1.1";
                  break;

             case 0x0FD4: //DevInf tokens
                  document.buildDoctype("DevInf", "-//SYNCML//DTD_DevInf_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
                  tagTable = new DevInfV11Tokens();
                  namespace = "syncml:devinf";
                  break;

             default:
                  return false;
          }
       }
       else
       {
          publicIdIndex = input.readByte();
       }  
       
       return true;   
    }
    
  /**
   * Decodes a tag token: bit 0x80 flags attributes, bit 0x40 flags content, and the low six bits
   * are the tag id; for 0x6D the content flag is set and the id is 0x2D. The attribute flag only
   * triggers a debug log entry.
   */
  protected boolean parseElement (int element)
    {
    boolean hasAttributes = (element & 0x80) == 0x80;
    boolean hasContent = (element & 0x40) == 0x040;
    element &= 0x3f;
    String tagName = resolveTagName(element);
    if(hasAttributes) //if attributes present, log this for debugging
        LorriTorLog.logDebug("wbxml","convert->ParseTagContent");
    XmlElement tag = new XmlElement(tagName);
    tag.setType(codePage);
    // Children attach to the open element on top of the stack; an element with no open parent
    // becomes the root and always carries xmlns.
    if (elementStack.size() > 0)
    {         
      XmlElement parentTag = (XmlElement) elementStack.lastElement();
      if (parentTag.getType() != tag.getType())     
        tag.addAttribute("xmlns",namespace);
      tag.setParent (parentTag);
      parentTag.appendChild (tag);      
    }
    else
    {
      tag.setParent(null);
      tag.addAttribute("xmlns",namespace);
      document.setRoot(tag);
    }
    // An element without the content flag gets no END token, so pushing it would make the next END
    // close the wrong element.
    if (hasContent)
      elementStack.push(tag);
        
    return true;
    }
    
  /**
   * The order matters: readHeader expects the version byte already consumed, and resolveDocType
   * needs publicIdCode and publicIdIndex from readHeader before the string table is read.
   */
  public XmlDocument parse(byte[] source)
  {
    document.reset();

    input.setContent(source);

    if (!readVersion())
      return null;

    if (!readHeader())
      return null;

    if (!resolveDocType())
      return null;

    // Each token consumes at least one byte, so the loop ends when the buffer is exhausted or a
    // handler returns false.
    while(input.remaining() > 0)
    {
      if (!parseNextToken())
        return null;
    }

    return document;
  }

    /**
     * Stores one multi-byte integer in stringTableSize; readStringTable then reads its own length
     * value after it.
     */
    protected boolean readStringTableLength()
  {
      stringTableSize = input.readMultiByteInt();
      return true;
  }
    
    /**
     * Reads a length, then that many bytes on each pass; since one pass takes the whole length, a
     * non-empty table is stored as a single string.
     */
    protected boolean readStringTable()
  {
    byte[] terminatedBytes = null;
    int totalCount = 0;
    stringTable.clear();

    totalCount = input.readMultiByteInt();
    // A negative length or one past the end of the input stops the parse before any array is
    // allocated.
    if (totalCount < 0 || totalCount > input.remaining())
      return false;
    int bytesRead = 0;

    while(bytesRead < totalCount)
    {
      terminatedBytes = input.readByteArray(totalCount);
      bytesRead += terminatedBytes.length;
      String resultString = bytesToString(terminatedBytes);
      stringTable.add(resultString);
    }

    return true;
  }   
    
  /**
   * Handles an inline string: the bytes up to and including the zero terminator. With no
   * terminator before the end the result is empty and the parse fails; with no open element the
   * text is consumed but dropped.
   */
  protected boolean readText()
  {
      byte[] bytes = input.readTerminatedBytes();
      if (bytes.length > 0)
      {
        if (elementStack.size() > 0)
        {
          ((XmlElement)elementStack.lastElement()).setText(bytesToString(bytes));
        }
        return true;
      }
      else
        return false;
    }
    
  /**
   * The byte after the switch token is the new page, and which pages are allowed depends on the
   * public identifier. Page 1 under the SyncML identifiers selects MetInf tokens and namespace,
   * which parseElement then uses for later tags.
   */
  protected boolean switchCodePage()
  {
    codePage = input.readByte();
    switch(publicIdCode)
    {
    case 0x0FD3: //SyncML tokens, version 1.1
        switch(codePage)
        {
        case 0x00: tagTable = new SyncML11Tokens(); namespace = "syncml:SYNCML1.1"; break;
        case 0x01: tagTable = new MetInfV11Tokens(); namespace = "syncml:metinf"; break; //MetInf
        default: return false;
        }
        break;
    case 0x0FD4: //DevInf tokens, version 1.1
        switch(codePage)
        {
        case 0x00: tagTable = new DevInfV11Tokens(); namespace = "syncml:devinf"; break;
        default: return false;
        }
        break;
    case 0x1201: //SyncML tokens, version 1.2
        switch(codePage)
        {
        case 0x00: tagTable = new SyncMLCodePage(); namespace = "syncml:SYNCML1.2"; break;
        case 0x01: tagTable = new MetInfV12Tokens(); namespace = "syncml:metinf"; break; //MetInf
        default: return false;
        }
        break;
    case 0x1203: //DevInf tokens, version 1.2
    case 0x1023:
        switch(codePage)
        {
        case 0x00: tagTable = new DevInfV12Tokens(); namespace = "syncml:devinf";break;
        default: return false;
        }
        break;
    default: return false;
    }
    return true;
    }

  /**
   * An END token with no open element counts as malformed input and fails the parse.
   */
  protected boolean endElement()
   {
       if (elementStack.size() > 0)
       {
         elementStack.pop();
         return true;
       }
      else
         return false;
   }

  /**
   * Handles opaque data: a multi-byte length, bounds-checked against the remaining input, then
   * that many raw bytes, interpreted according to the Meta Type around the open element.
   */
  protected boolean readContent()
   {
       boolean handled = false;
       int length = input.readMultiByteInt ();
       if (length < 0 || length > input.remaining())
          return false;
       byte[] data = input.readBytes (length);
    
       if (elementStack.size() > 0)
      {
        XmlElement tag = (XmlElement)elementStack.lastElement();
        // Reset for every opaque block so that an earlier vmessage type does not carry over to
        // this one.
        vMessage = false;
        if (tag.getName().compareTo("Data") == 0)
        {
            XmlElement parent = tag.getParent();
            if (parent != null)
            {
            XmlElement metatag = parent.findChild("Meta");//Tag should be parent's child
            if (metatag != null)
              {
                XmlElement typetag = metatag.findChild("Type");
                if (typetag != null)
                  {
                      // lastIndexOf > 0 needs the match after the first character: a Type of
                      // "text/x-vmessage" qualifies, while text starting with "vmessage" does not.
                      if (typetag.getText().toLowerCase().lastIndexOf("vmessage") > 0)
                      {
                          vMessage = true;
                      }
                  }
              }
              else
              {
                  // Without Meta beside Data, the Meta under an enclosing Put or Results decides;
                  // a Type containing "devinf", such as "application/vnd.syncml-devinf+wbxml",
                  // marks embedded WBXML.
                  XmlElement element = parent.getParent();
                  if (element != null)
                  {
                      if (element.getName().compareTo("Put") == 0 || element.getName().compareTo("Results") == 0)
                      {
                        XmlElement metaelement = element.findChild("Meta");//Tag should be parent's child
                        if (metaelement != null)
                        {
                            XmlElement type = metaelement.findChild("Type");
                            if (type != null)
                            {
                                if (type.getText().toLowerCase().lastIndexOf("devinf") > 0)
                                {
                                    handled = true;
                                }
                            }
                        }
                      }
                  }
              }
            } 
        }
        // handled is set only on the devinf path, so all other content falls through to the text
        // or binary handling below.
        if (handled)
        {
          // A new parser leaves this parser's stack, tables and document untouched; bytes that
          // fail to parse are kept as binary with coding=binhex.
          WbxmlParser childParser = new WbxmlParser();
          XmlDocument childDoc = childParser.parse (data);
          if (childDoc != null)
            tag.appendChild(childDoc.getRoot());
          else
          {
            tag.addAttribute("coding","binhex");
            tag.setBinary(data);
          }
        }
        else
        {   // if data content contains vmessage
            // Applies only when a vmessage Type was found; all other content is decoded as UTF-8.
            if (vMessage)
            {
                // odd length means binary data, otherwise it is UCS-2 text
                if (data.length % 2 != 0) //This is a binary request
                {
                    tag.addAttribute("coding","binhex");
                    tag.setBinary(data);
                }
                else
                    tag.setRawText (decodeUcs2(data));
            }
            else
                tag.setRawText (bytesToString(data));
       }
       return true;
    }
    else
       return false;
   }

  /**
   * Reads one token byte; 0x00, 0x01, 0x03 and 0xC3 are the WBXML global tokens SWITCH_PAGE, END,
   * STR_I and OPAQUE, and every other value is treated as a tag.
   */
  protected boolean parseNextToken()
   {
      int token = input.readByte();
       if(token == 0x00)
         return switchCodePage();
      else if(token == 0x01)
         return endElement();
      else if(token == 0x03)
         return readText();
      else if(token == 0xc3)
         return readContent();
      else 
         return parseElement(token);
   }

  /**
   * When the public identifier was given as a string, the entry at publicIdIndex is matched
   * against the four known identifiers after spaces become underscores, and the match sets the
   * same code, doctype, tag table and namespace that readHeader would.
   */
  protected boolean resolveDocType()
  {
    if(false == readStringTableLength())
      return false;

    if(false == readStringTable())
      return false;

    if (stringTable.size () > 0)
    {
      if(publicIdCode == 0x00)
      {
        int index = publicIdIndex;
        String publicIdentifier = (String)stringTable.elementAt(index);
        publicIdentifier = publicIdentifier.replace(' ','_');
        // Containment test: "-//SYNCML//DTD SyncML 1.2//EN" becomes
        // "-//SYNCML//DTD_SyncML_1.2//EN" and is found at index 0.
        if ("-//SYNCML//DTD_SyncML_1.2//EN".indexOf (publicIdentifier, 0) >= 0)
        {
          publicIdCode = 0x1201;
          document.buildDoctype("SyncML", "-//SYNCML//DTD_SyncML_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
          tagTable = new SyncMLCodePage();
          namespace = "syncml:SYNCML1.2";
        }
        else if ("-//SYNCML//DTD_DevInf_1.2//EN".indexOf (publicIdentifier, 0) >= 0)
        {
          publicIdCode = 0x1203;
          document.buildDoctype("DevInf", "-//SYNCML//DTD_DevInf_1.2//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_2.dtd");
          tagTable = new DevInfV12Tokens();
          namespace = "syncml:devinf";
        }
        else if ("-//SYNCML//DTD_SyncML_1.1//EN".indexOf (publicIdentifier, 0) >= 0)
        {
          publicIdCode = 0x0FD3;
          document.buildDoctype("SyncML", "-//SYNCML//DTD_SyncML_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
          tagTable = new SyncML11Tokens();
          namespace = "syncml:SYNCML1.1";
        }
        else if ("-//SYNCML//DTD_DevInf_1.1//EN".indexOf (publicIdentifier, 0) >= 0)
        {
          publicIdCode = 0x0FD4;
          document.buildDoctype("DevInf", "-//SYNCML//DTD_DevInf_1.1//EN", "http://www.openmobilealliance.org/tech/DTD/OMA-TS-SyncML_RepPro_DTD-V1_1.dtd");
          tagTable = new DevInfV11Tokens();
          namespace = "syncml:devinf";
        }
        else
        {
          // An identifier matching none of the four fails the parse.
          return false;
        }
      }
    }
    return true;
  }   
}
