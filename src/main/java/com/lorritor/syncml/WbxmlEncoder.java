package com.lorritor.syncml;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.lorritor.xml.XmlDocument;
import com.lorritor.xml.XmlElement;

/**
 * Encodes SyncML and DevInf XML into WBXML. Every entry point writes the same layout: start byte,
 * public id, charset, empty string table, then the element tree. Fields hold per-run state, so
 * nested DevInf payloads are encoded with a separate instance.
 */
public class WbxmlEncoder {

  protected XmlDocument input;
  protected XmlElement node;
  protected boolean binaryContent = true;
  protected String charsetName = null;
  protected Document document = null;
  protected Element rootElement = null;
  protected DocumentBuilderFactory factory = null;
  protected DocumentBuilder builder = null;
  protected GrowableBuffer output = null;
  protected int protocolId = 0;
  protected CodeTable tokenTable = new CodeTable();
  protected int charsetMib = 106;     // UTF-8
  protected int codePage = 0;  // default
  /**
   * While true, the next element written first emits a page switch for codePage and reloads
   * tokenTable.
   */
  protected boolean atStart = true;

  public WbxmlEncoder() {
  }

  /**
   * Joins trimmed, non-blank text children with nothing between them, so " a " and "b" give "ab".
   * CDATA is read only when no text was found. Returns an empty string, never null.
   */
  public static String getText(Element elem) {
    String text = new String();
    ArrayList textNodes = getChildrenOfType(elem, Node.TEXT_NODE);
    for (int i=0, j=textNodes.size(); i<j; i++) {
      String s = ((Node)textNodes.get(i)).getNodeValue().trim();
      if (s.length() > 0) {
        text += s;
      }
    }
    if (text.length() <= 0) {
      // if no text was found look for CDATA sections
      ArrayList cdataNodes = getChildrenOfType(elem, Node.CDATA_SECTION_NODE);
      for (int i=0; i<cdataNodes.size(); i++) {
        String s = ((Node)cdataNodes.get(i)).getNodeValue().trim();
        if (s.length() > 0) {
          text += s;
        }
      }
    }
    return text;
  }

  /**
   * Direct children only, in document order. The result is empty, not null, when none match.
   */
  public static ArrayList getChildrenOfType(Element elem, short nodeType) {
    ArrayList result = new ArrayList();
    NodeList list = elem.getChildNodes();
    for (int i=0; i<list.getLength(); i++) {
      Node n = list.item(i);
      if (n.getNodeType() == nodeType) {
        result.add(n);
      }
    }
    return result;
  }

  /**
   * The name match ignores case and the first match wins. Returns null when none match. The parent
   * must be an Element because of the cast.
   */
  public static Node findChild(Node parent, String childName) {
    ArrayList children = getChildrenOfType((org.w3c.dom.Element)parent,
                                           Node.ELEMENT_NODE);
    for (int i=0, j=children.size(); i<j; i++) {
      Node child = (Node)children.get(i);
      if (childName.compareToIgnoreCase(child.getNodeName()) == 0) {
        return child;
      }
    }
    return null;
  }

  /**
   * Two hex digits per byte, high nibble first, in either letter case: "1aF0" gives {0x1a, 0xf0}.
   * The input must hold an even number of hex digits.
   */
  public static byte[] hexToBytes(String source) {
    byte[] converted = new byte[source.length()/2];
    int high = 0;
    int low = 0;
    for (int i=0; i<source.length(); i+=2) {
      high = (int)source.charAt(i);
      low = (int)source.charAt(i+1);
      if (high <= '9') {
        high -= '0';
      }
      else if (high <= 'F') {
        high -= 'A' - 10;
      }
      else if (high <= 'f') {
        high -= 'a' - 10;
      }
      if (low <= '9') {
        low -= '0';
      }
      else if (low <= 'F') {
        low -= 'A' - 10;
      }
      else if (low <= 'f') {
        low -= 'a' - 10;
      }
      converted[i/2] = (byte)((high << 4) | low);
    }
    return converted;
  }

  /**
   * A parser that does not know a feature throws. That is ignored so parsing still proceeds.
   */
  private static void disableFeature(DocumentBuilderFactory factory, String feature) {
    try {
      factory.setFeature(feature, false);
    }
    catch (ParserConfigurationException ex) {
      // feature not supported by this parser
    }
  }

  /**
   * First byte of every output. Subclasses may write a different value.
   */
  protected boolean writeStart() {
    output.writeByte(0x02);
    return true;
  }

  /**
   * Loads the page 0 table for a known public id and then writes protocolId, not pid, so callers
   * must set protocolId first. An unknown id returns false before anything is written.
   */
  protected boolean setCodePage(int pid) {
    atStart = true;
    codePage = 0;
    switch (pid) {
      case 4609:
        tokenTable = new SyncMLCodePage();
        break;
      case 4611:
        tokenTable = new DevInfV12Tokens();
        break;
      case 4051:
        tokenTable = new SyncML11Tokens();
        break;
      case 4052:
        tokenTable = new DevInfV11Tokens();
        break;
      default:
        return false;
    }
    output.writeMultiByteInt(protocolId);
    return true;
  }

  /**
   * Writes one element: the tag with its content bit, then text, children and an end marker.
   * Returns false at the first failure, with the output already partly written. codePage and
   * tokenTable are restored only on success.
   */
  protected boolean writeNode(XmlElement node) {
    // this function mimics writeElement for XmlElement nodes
    boolean prevent = false;            // default to fail
    boolean switched = false;           // change of code page flag
    boolean hasChildren = false;        // element has child elements
    boolean hasContent = false;         // element has text

    // Runs for the first element after a doctype is detected, and again after a child has restored
    // a switched page.
    if (atStart) {
      atStart = false;
      if (!resetTokenTable()) {
        return prevent;  // fails to reset
      }
    }

    CodeTable prevTable = tokenTable;   // table to restore on exit
    int prevPage = codePage;            // code page to restore on exit

    // is this a namespace declaration?
    String nsui = node.getAttribute("xmlns");
    // lookupCodePage replaces tokenTable even when the page is unchanged. A switch is written only
    // when the page differs.
    if (nsui != null && nsui.length() > 0) {
      int page = lookupCodePage(nsui);
      if (page == 0xff) {
        return prevent;  // NULL code page id
      }
      if (page != prevPage) {
        // need to save old tokens and load new ones
        switched = true;
        codePage = page;
        if (!resetTokenTable()) {
          return prevent;
        }
      }
    }
    // look for children
    ArrayList children = node.getChildren();
    // record text content
    String text = node.getText();
    // output the tag
    hasChildren = !(children == null || children.size() <= 0);
    hasContent = !(text == null || text.length() <= 0);
    // An element name missing from the current table aborts the whole encode.
    int tag = tokenTable.lookupCode(node.getName());
    if (tag == -1) {
      return prevent;
    }
    if (hasChildren || hasContent) {
      tag |= 0x40;  // set content bit
    }
    // write the tag information out, if it fails, do not continue
    if (!writeByte(tag)) {
      return prevent;
    }
    // write the element's text content
    if (hasContent) {
      // Reset for each element so an earlier message type does not carry over to later text.
      binaryContent = false;  // default is to not write binary 'opaque' data
      // Text whose parent is Item goes out as opaque data. It becomes binary only when the sibling
      // Meta/Type text, lowercased, contains "message" at an index above 0. All other text is
      // written as an inline string.
      if (node.isTextual() &&
          "Item".compareTo(node.getParent().getName()) == 0) {  // are we presently within an <Item> tag?
        XmlElement meta = node.getParent().findChild("Meta");
        if (meta != null) {
          XmlElement type = meta.findChild("Type");
          if (type != null) {
            // if the type is a message
            if (type.getText().toLowerCase().lastIndexOf("message") > 0) {
              binaryContent = true;
            }
          }
        }
        if (!writeText(text, node.getAttribute("coding"))){
          return prevent;
        }
      }
      else {
        if (!writeInlineString(text)) {
          return prevent;
        }
      }
    }

    if (hasChildren) {
      boolean fallThru = true;
      // if this is a "Data" element with a DevInf child, encode that child into opaque data
      if ("Data".compareTo(node.getName()) == 0) {
        for (int i=0, j=children.size(); i<j; i++) {
          XmlElement child = (XmlElement)children.get(i);
          if ("DevInf".compareTo(child.getName()) == 0) {
            int devInfTag = 0;
            switch (protocolId) {
              case 4051:
                devInfTag = 4052;
                break;
              case 4609:
                devInfTag = 4611;
                break;
              default:
                return prevent;
            }
            // A fresh encoder leaves this encoder's table, page and buffer unchanged.
            WbxmlEncoder buf = new WbxmlEncoder();
            byte[] b = buf.encodeNode(child, devInfTag);
            if (b == null || b.length < 1) {
              return prevent;  // devinfo parsing failed
            }
            if (!writeOpaque(b)) {
              return prevent;
            }
            fallThru = false;  // remaining children are not written
            break;
          }
        }
      }

      if (fallThru) {
        // children follow in order of document by recursive calls to writeNode
        for (int i=0, j=children.size(); i<j; i++) {
          if (!writeNode((XmlElement)children.get(i))) { // may cause recursion
            return prevent;
          }
        }
      }
    }
    // write the end tag, if it fails, do not continue
    if (!hasChildren && !hasContent ||
        writeSeparator()) {
      // if we switched code pages going in, restore old one going out
      if (switched) {
        codePage = prevPage;
        tokenTable = prevTable;
        // Forces the next element to write a switch back to prevPage, because the switch emitted
        // on entry selected the other page.
        atStart = true;
      }
      prevent = true;
    }
    return prevent;
  }

  public boolean initFromNode(XmlElement rootNode, int tag) {
    node = rootNode;
    output = new GrowableBuffer(512);
    return true;
  }

  /**
   * Returns false after printing the trace on any parse failure. The output buffer is created only
   * on success, so nothing may be written before this returns true.
   */
  protected boolean parseDocument(String doc) {
    boolean successful = false;
    try {
      // parse xml source document
      factory = DocumentBuilderFactory.newInstance();
      // keep external entities and DTDs out of the parse
      disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
      disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
      disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
      builder = factory.newDocumentBuilder();
      document = builder.parse(new InputSource(new StringReader(doc)));
      rootElement = document.getDocumentElement();
      output = new GrowableBuffer(512);
      successful = true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return successful;
  }

  /**
   * In binary mode, a missing coding attribute gives UTF-16LE and "binhex" decodes hex digits.
   * Otherwise the text is encoded with charsetName, or with UTF-8 when that is null. Encoding
   * errors return false.
   */
  protected boolean writeText(String text, String opaqueEncoding) {
    boolean prevent = false;
    byte[] data = null;
    try {
      if (binaryContent) {  // if not explicitly set to not encode use the following
        // appears to be 16bit little endian string with no BOM or null terminator
        if (opaqueEncoding == null || opaqueEncoding.length() <= 0) {
          data = toUtf16(text);
        }
        else if (opaqueEncoding.compareToIgnoreCase("binhex") == 0) {
          // decode hex digits
          data = hexToBytes(text);
        }
        else {
          return prevent;  // unsupported coding
        }
      }
      else {
        // write the child text, unterminated, if this fails, do not continue
        data = (charsetName != null) ?
          text.getBytes(charsetName) :
          text.getBytes("UTF-8");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return prevent;
    }
    return writeOpaque(data);
  }

  public boolean initFromElement(Element rootElement, int tag) {
    boolean prevent = false;
    try {
      this.rootElement = rootElement;
      output = new GrowableBuffer(512);
      prevent = true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return prevent;
  }

  /**
   * Writes the opaque marker, then the byte count, then the bytes. A 3-byte payload writes 0xc3,
   * the count 3 and the three bytes.
   */
  protected boolean writeOpaque(byte[] data) {
    boolean prevent = false;
    output.writeByte(0xc3);
    output.writeMultiByteInt(data.length);
    output.writeBytes(data);
    return !prevent;
  }

  /**
   * Requires an exact, case-sensitive match of the xmlns value for the current protocolId. Loads
   * the matching table as a side effect. Returns 0xff for any unknown namespace or protocol.
   */
  protected int lookupCodePage(String ui) {
    int page = 0xff;  // not a valid code page
    switch (protocolId) {
      case 4609:  // syncml 1.2
        if (ui.compareTo("syncml:SYNCML1.2") == 0) {
          tokenTable = new SyncMLCodePage();  // defaults to 0 code page
          page = 0;
        }
        else if (ui.compareTo("syncml:metinf") == 0) {
          tokenTable = new MetInfV12Tokens();
          page = 1;
        }
        break;
      case 4051:  // syncml 1.1
        if (ui.compareTo("syncml:SYNCML1.1") == 0) {
          tokenTable = new SyncML11Tokens();
          page = 0;
        }
        else if (ui.compareTo("syncml:metinf") == 0) {
          tokenTable = new MetInfV11Tokens();
          page = 1;
        }
        break;
      case 4052:  // devinf 1.1
        if (ui.compareTo("syncml:devinf") == 0) {
          tokenTable = new DevInfV11Tokens();
          page = 0;
        }
        break;
      case 4611:  // devinf 1.2
        if (ui.compareTo("syncml:devinf") == 0) {
          tokenTable = new DevInfV12Tokens();
          page = 0;
        }
        break;
    }
    return page;
  }

  /**
   * The public id must match one of the four exactly. Any other id writes 0, and the first element
   * then fails in resetTokenTable, so the encode returns null.
   */
  protected boolean writeDoctype() {
    boolean prevent = false;
    // establishes protocolId for subsequent output
    String doctypeURI = (document.getDoctype() != null) ? document.getDoctype().getPublicId() : null;
    if (doctypeURI == null) {
      doctypeURI = "";
    }
    atStart = true;
    codePage = 0;  // reset code page to 0
    if (doctypeURI.compareTo("-//SYNCML//DTD_SyncML_1.2//EN") == 0) {
      protocolId = 4609;  // syncml 1.2
      tokenTable = new SyncMLCodePage();
    }
    else if (doctypeURI.compareTo("-//SYNCML//DTD_DevInf_1.2//EN") == 0) {
      protocolId = 4611;  // devinf 1.2
      tokenTable = new DevInfV12Tokens();
    }
    else if (doctypeURI.compareTo("-//SYNCML//DTD_SyncML_1.1//EN") == 0) {
      protocolId = 4051;  // syncml 1.1
      tokenTable = new SyncML11Tokens();
    }
    else if (doctypeURI.compareTo("-//SYNCML//DTD_DevInf_1.1//EN") == 0) {
      protocolId = 4052;  // devinf 1.1
      tokenTable = new DevInfV11Tokens();
    }
    else {
      protocolId = 0;
    }
    output.writeMultiByteInt(protocolId);
    return !prevent;
  }

  /**
   * True only for CDATA children, not for child elements. writeElement uses this as its test for
   * textual content.
   */
  protected boolean hasChildren(Element elem) {
    return getChildrenOfType(elem, Node.CDATA_SECTION_NODE).size() > 0;
  }

  /**
   * The step order fixes the byte layout. If any step fails the result is null, not partial
   * output.
   */
  public byte[] encodeMessage(XmlDocument xmlMessage) {
    if (!initFromMessage(xmlMessage) ||
        !writeStart() ||
        !detectDoctype() ||
        !writeBodyHeader() ||
        !writeNode(node)) {
      return null;
    }
    return output.toByteArray();
  }

  protected boolean writeByte(int tag) {
    output.writeByte(tag);
    return true;
  }

  /**
   * protocolId is assigned before setCodePage because that method writes the field, not its
   * argument.
   */
  public byte[] encodeNode(XmlElement rootNode, int pubID) {
    protocolId = pubID;
    if (!initFromNode(rootNode, pubID) ||
        !writeStart() ||
        !setCodePage(protocolId) ||
        !writeBodyHeader() ||
        !writeNode(node)) {
      return null;
    }
    return output.toByteArray();
  }

  public byte[] encodeElement(Element rootElement, int pubID) {
    protocolId = pubID;
    if (!initFromElement(rootElement, pubID) ||
        !writeStart() ||
        !setCodePage(protocolId) ||
        !writeBodyHeader() ||
        !writeElement(this.rootElement)) {
      return null;
    }
    return output.toByteArray();
  }


  /**
   * Writes the MIB number held in charsetMib, which is 106 unless changed.
   */
  protected boolean writeCharset() {
    boolean prevent = false;
    output.writeMultiByteInt(charsetMib);
    return !prevent;
  }

  /**
   * DOM counterpart of writeNode, producing the same bytes. Children are element nodes only, text
   * comes from getText, and "textual" means the element has a CDATA child.
   */
  protected boolean writeElement(Element node) {
    // this function mimics writeNode for DOM elements
    boolean prevent = false;            // default to fail
    boolean switched = false;           // change of code page flag
    boolean hasChildren = false;        // element has child elements
    boolean hasContent = false;         // element has text

    if (atStart) {
      atStart = false;
      if (!resetTokenTable()) {
        return prevent;  // fails to reset
      }
    }

    CodeTable prevTable = tokenTable;   // table to restore on exit
    int prevPage = codePage;            // code page to restore on exit

    // is this a namespace declaration?
    String nsui = node.getAttribute("xmlns");
    if (nsui != null && nsui.length() > 0) {
      int page = lookupCodePage(nsui);
      if (page == 0xff) {
        return prevent;  // NULL code page id
      }
      if (page != prevPage) {
        // need to save old tokens and load new ones
        switched = true;
        codePage = page;
        if (!resetTokenTable()) {
          return prevent;
        }
      }
    }
    // look for children
    ArrayList children = getChildrenOfType(node, Node.ELEMENT_NODE);
    // record text content
    String text = getText(node);
    // output the tag
    hasChildren = !(children.size() <= 0);
    hasContent = !(text.length() <= 0);
    int tag = tokenTable.lookupCode(node.getNodeName());
    if (tag == -1) {
      return prevent;
    }
    if (hasChildren || hasContent) {
      tag |= 0x40;  // set content bit
    }
    // write the tag information out, if it fails, do not continue
    if (!writeByte(tag)) {
      return prevent;
    }
    // write the element's text content
    if (hasContent) {
      binaryContent = false;  // default is to not write binary 'opaque' data
      if (hasChildren(node) &&
          "Item".compareTo(node.getParentNode().getNodeName()) == 0) {  // are we presently within an <Item> tag?
        Node meta = findChild(node.getParentNode(), "Meta");
        if (meta != null) {
          Node type = findChild(meta, "Type");
          if (type != null) {
            // if the type is a message
            if (getText((org.w3c.dom.Element)type).toLowerCase().lastIndexOf("message") > 0) {
              binaryContent = true;
            }
          }
        }
        if (!writeText(text, node.getAttribute("coding"))){
          return prevent;
        }
      }
      else {
        if (!writeInlineString(text)) {
          return prevent;
        }
      }
    }

    if (hasChildren) {
      boolean fallThru = true;
      // if this is a "Data" element with a DevInf child, encode that child into opaque data
      if ("Data".compareTo(node.getNodeName()) == 0) {
        for (int i=0, j=children.size(); i<j; i++) {
          Element child = (Element)children.get(i);
          if ("DevInf".compareTo(child.getNodeName()) == 0) {
            int devInfTag = 0;
            switch (protocolId) {
              case 4051:
                devInfTag = 4052;
                break;
              case 4609:
                devInfTag = 4611;
                break;
              default:
                return prevent;
            }
            WbxmlEncoder buf = new WbxmlEncoder();
            byte[] b = buf.encodeElement(child, devInfTag);
            if (b == null || b.length < 1) {
              return prevent;  // devinfo parsing failed
            }
            if (!writeOpaque(b)) {
              return prevent;
            }
            fallThru = false;  // remaining children are not written
            break;
          }
        }
      }

      if (fallThru) {
        // children follow in order of document by recursive calls to writeElement
        for (int i=0, j=children.size(); i<j; i++) {
          if (!writeElement((Element)children.get(i))) { // may cause recursion
            return prevent;
          }
        }
      }
    }
    // write the end tag, if it fails, do not continue
    if (!hasChildren && !hasContent ||
        writeSeparator()) {
      // if we switched code pages going in, restore old one going out
      if (switched) {
        codePage = prevPage;
        tokenTable = prevTable;
        atStart = true;
      }
      prevent = true;
    }
    return prevent;
  }

  /**
   * Writes 0. In writeBodyHeader this is the string table length, so the string table is always
   * empty.
   */
  protected boolean writeEnd() {
    output.writeMultiByteInt(0);
    return true;
  }

  /**
   * detectDoctype later reads the doctype from input, so input must be set here first.
   */
  protected boolean initFromMessage(XmlDocument xmlMessage) {
    boolean prevent = false;
    input = xmlMessage;
    node = input.getRoot();
    output = new GrowableBuffer(512);
    return !prevent;
  }

  protected byte[] toUtf16(String text) {
    byte[] data = new byte[text.length()*2];
    // appears to be 16bit little endian string with no BOM or null terminator
    for (int i=0; i<text.length(); i++) {
      char c = text.charAt(i);
      data[i*2+1] = (byte)((c&0xff00)>>8 & 0xff);  // MSB
      data[i*2] = (byte)(c & 0xff);  // LSB
    }
    return data;
  }


  /**
   * Writes the charset, then a zero-length string table.
   */
  protected boolean writeBodyHeader() {
    boolean prevent = false;
    if (protocolId == 0) {
    }
    if (writeCharset() && writeEnd()) {
      return !prevent;
    }
    return prevent;
  }

  /**
   * The page switch bytes are written before the page is validated, so a rejected page still
   * leaves them in output. SyncML allows pages 0 and 1; DevInf allows only page 0.
   */
  protected boolean resetTokenTable() {
    boolean prevent = false;  // default to fail
    output.writeByte(0x00);  // switch page
    output.writeByte((byte)codePage);  // code page
    switch (protocolId) {
      case 4609:  // syncml 1.2
        switch (codePage) {
          case 0:
            tokenTable = new SyncMLCodePage();
            break;
          case 1:
            tokenTable = new MetInfV12Tokens();
            break;
          default:
            return prevent;
        }
        break;
      case 4611:  // devinf 1.2
        switch (codePage) {
          case 0:
            tokenTable = new DevInfV12Tokens();
            break;
          default:
            return prevent;
        }
        break;
      case 4051:  // syncml 1.1
        switch (codePage) {
          case 0:
            tokenTable = new SyncML11Tokens();
            break;
          case 1:
            tokenTable = new MetInfV11Tokens();
            break;
          default:
            return prevent;
        }
        break;
      case 4052:  // devinf 1.1
        switch (codePage) {
          case 0:
            tokenTable = new DevInfV11Tokens();
            break;
          default:
            return prevent;
        }
        break;
      default:
        return prevent;
    }
    return !prevent;
  }

  /**
   * Parses the text, then takes the public id from its DOCTYPE.
   */
  public byte[] encodeString(String document) {
    if (!parseDocument(document) ||
        !writeStart() ||
        !writeDoctype() ||
        !writeBodyHeader() ||
        !writeElement(rootElement)) {
      return null;
    }
    return output.toByteArray();
  }

  /**
   * End marker that closes an element whose content bit was set.
   */
  protected boolean writeSeparator() {
    boolean prevent = false;
    output.writeByte(0x01);
    return !prevent;
  }

  /**
   * Uses a substring search, unlike the exact match in writeDoctype, and a public id found at
   * index 0 does not count. The checks run in the order shown and the first hit wins.
   */
  protected boolean detectDoctype() {
    // establishes protocolId for subsequent output
    String type = input.getDoctype();
    boolean prevent = false;
    atStart = true;
    codePage = 0;  // reset code page to 0
    if (type.indexOf("-//SYNCML//DTD_SyncML_1.2//EN") > 0) {
      protocolId = 4609;  // syncml 1.2
      tokenTable = new SyncMLCodePage();
    }
    else if (type.indexOf("-//SYNCML//DTD_DevInf_1.2//EN") > 0) {
      protocolId = 4611;  // devinf 1.2
      tokenTable = new DevInfV12Tokens();
    }
    else if (type.indexOf("-//SYNCML//DTD_SyncML_1.1//EN") > 0) {
      protocolId = 4051;  // syncml 1.1
      tokenTable = new SyncML11Tokens();
    }
    else if (type.indexOf("-//SYNCML//DTD_DevInf_1.1//EN") > 0) {
      protocolId = 4052;  // devinf 1.1
      tokenTable = new DevInfV11Tokens();
    }
    else {
      protocolId = 0;
    }
    output.writeMultiByteInt(protocolId);
    return !prevent;
  }

  /**
   * Writes the inline string marker, then the bytes with a terminator. Bytes come from charsetName
   * or UTF-8 when that is null.
   */
  protected boolean writeInlineString(String inlineString) {
    boolean prevent = false;
    try {
      byte[] data = (charsetName != null) ?
        inlineString.getBytes(charsetName) :
        inlineString.getBytes("UTF-8");
      output.writeByte(0x03);  // 03 followed by terminated inline string
      output.writeStringTerminated(data);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return prevent;
    }
    return !prevent;
  }

}
