package com.lorritor.obex;

/**
 *
 * Builds a packet to be sent to OBEX
 *
 */
public class ObexPacket {
  protected ShortRegister packetLength = new ShortRegister();
  protected byte opcode = 0;
  protected boolean finalFlag = true;
  protected Header[] headers = {};

  /**
   * Total packet length: opcode, length field and headers.
   * @return packet length in bytes
   */
  public int getLength() {
    int result = this.packetLength.getSize() + 1;   //size of packetlength field
    for (int i = 0; i < this.headers.length; i++) {
      result += headerSize(this.headers[i]);   //add sizes of header to int
    }
    return result;
  }

  /**
   * Adds an integer header.
   * @param headerId header id.
   * @param value header value.
   */
  public void addIntegerHeader (final byte headerId, final int value) {
    final IntegerHeader tempHeader = new IntegerHeader();

    tempHeader.setHeaderId(headerId);
    tempHeader.setValue(value);
    addHeader(tempHeader);
  }

  /**
   * Create a value header.
   *
   * @param headerId header id.
   * @param dataIn Data to be passed in.
   */
  public void addValueHeader(final byte headerId, final byte[] dataIn){
    final ValueHeader tempHeader = new ValueHeader();
    tempHeader.setHeaderId(headerId);
    tempHeader.setData(dataIn);
    addHeader(tempHeader);
  }

  /**
   * Push object header to the array.
   *
   * @param header New header to add.
   */
  public void addHeader( final Header header ) {
    //resize the headers array, add the new header
    final Header[] tempHeadAdd = new Header[this.headers.length + 1];
    System.arraycopy(this.headers, 0, tempHeadAdd, 0, this.headers.length);
    tempHeadAdd[this.headers.length] = header;      //add this header to the last element
    this.headers = tempHeadAdd;                     //set the headers
  }

  /**
   * Parses a response packet (OK or CONTINUE) and its headers.
   *
   * @param message  Array of bytes to search for headers.
   * @param index The offset to begin search.
   * @return true if ok
   */
  public boolean parseResponse( final byte[] message, final int index ) {
    this.headers = new Header[0];
    Header tempHeader;
    byte headId = 0x00;
    IntegerHeader newIntHeader;
    ValueHeader newValHeader;
    int pos = index;

    setOpcode( message[0] );
    if (  (( this.opcode & 0x7F ) == 0x20) || ( ( this.opcode & 0x7F ) == 0x10 ))
    {  //request was accepted
      if ( opcode == (byte) 0xA0 )  //final OK response
        this.finalFlag = true;
      else
        this.finalFlag = false;
      this.packetLength.setBytes(message[1], message[2]);

      pos = index + 3;  //starting point on the packet
      //loop through packet, searching for individual headers
      //the top two bits of the header id give the header encoding
      while( pos < message.length ) {
        tempHeader = new Header();    //create new header for reading
        tempHeader.setHeaderId( message[pos] );    //get ubyte, get the id
        headId   = tempHeader.getHeaderId();
        if ( (headId & ~0x3F) == -64) {
          newIntHeader = new IntegerHeader();    //create new integer header
          newIntHeader.parse( message, pos );    //parse integer header
          pos += newIntHeader.getSize();    //push pos further
          addHeader( newIntHeader );    //add the newly created header
        } else if( ( headId & ~0x3F) == 64 ) {
          newValHeader = new ValueHeader();
          newValHeader.parse( message, pos );
          pos += newValHeader.getSize();
          addHeader( newValHeader );
        }
        else if( ( headId & ~0x3F ) == 0) {
          newValHeader = new ValueHeader();
          newValHeader.parse( message, pos );
          pos += newValHeader.getSize();
          addHeader( newValHeader );
        } else {
          pos += 2;    //one-byte value header (0x80-0xBF): the id and its value byte are skipped
        }
      }
      return true;
    } else
      return false;
  } //parseResponse

  //used to create a string from the request
  //this function will convert the protocol to a string of bytes ready for sending
  public byte[] serialize( final int pos, final boolean isFinal ) {
    byte headId = 0;
    final int len = getLength();
    this.packetLength.setValue((short) len);
    final byte[] packetArray = new byte[len];
    packetArray[0] = this.opcode;
    packetArray[1] = (byte) this.packetLength.getHighByte();
    packetArray[2] = (byte) this.packetLength.getLowByte();
    int sposition = pos + 3;

    byte[] headerArray;

    for (int i = 0; i < this.headers.length; i++) {
      headId = this.headers[i].getHeaderId();
      if( (headId & ~0x3F) == -64 ) {
        headerArray = ( (IntegerHeader) this.headers[i]).toBytes();
      } else if( (headId & ~0x3F) == 64 ) {
        headerArray = ( (ValueHeader) this.headers[i]).toBytes();
      } else if( (headId & ~0x3F) == 0 ) {
        headerArray = ( (ByteSequenceHeader) this.headers[i]).toBytes();
      } else
      {
        continue; //skip unknown header types
      }
      //concat the header into the packet array
      System.arraycopy(headerArray, 0, packetArray, sposition, headerArray.length); //concat sub array to packetArray
      sposition += headerArray.length;
    }

    if( isFinal ) {  // set the final bit
      packetArray[0] = (byte) ( 0xffffff80 | (packetArray[0] & 0xff ));
    }   //if isFinal
    return packetArray;
  }

  protected int headerSize( final Header header ) {    ///returns virtual size of header
    final byte headId = header.getHeaderId();
    if( (headId & ~0x3F) == -64 ) {
      return ((IntegerHeader)  header).getSize();
    } else if( (headId & ~0x3F) == 64) {
      return ((ValueHeader) header).getSize();
    } else if( (headId & ~0x3F) == 0 ) {
      return ((ByteSequenceHeader) header).getSize();
    }
    else
      return 0;  //unknown header type
  }

  //locate a header by its' id from the requests headers
  public Header findHeader(final byte headId) {
    for (int i = 0; i < this.headers.length; i++)
      if (this.headers[i].getHeaderId() == headId)
        return this.headers[i];    //return the header found
    return null;    //no header with that id found
  }

  public void addByteSequenceHeader(final byte headerId, final byte[] dataIn) {
    //create a new ByteSequenceHeader, then call addHeader with that new header
    final ByteSequenceHeader tempHeader = new ByteSequenceHeader();
    tempHeader.setHeaderId(headerId);
    tempHeader.setData(dataIn);
    addHeader(tempHeader);
  }

  //parses a request packet and its headers
  public boolean parseRequest( final byte[] message, final int index ) {
    this.headers = new Header[0];
    Header tempHeader;
    byte headId = 0x00;
    IntegerHeader newIntHeader;
    ValueHeader newValHeader;
    int pos = index;
    setOpcode( message[0] );

    if( opcode == (byte) 0x80  || opcode == (byte) 0x81 || (opcode & 0x7F) == 0x03 || (opcode & 0x7F) == 0x02 || opcode == -123 || opcode == -1){  // connect, disconnect, get, put, 0x85 or 0xFF
      if( (opcode & ~0x7F) == -128 )  // final flag is the most significant bit
        this.finalFlag = true;
      else
        this.finalFlag = false;
      this.packetLength.setBytes(message[1], message[2]);

      pos = index + 3;  //starting point on the packet
      //loop through packet, searching for individual headers
      while( pos < message.length ) {
        tempHeader = new Header();    //create new header for reading
        tempHeader.setHeaderId( message[pos] );    //get ubyte, get the id
        headId   = tempHeader.getHeaderId();
        if( (headId & ~0x3F) == -64 ) {
          newIntHeader = new IntegerHeader();    //create new integer header
          newIntHeader.parse( message, pos );    //parse integer header
          pos += newIntHeader.getSize();    //push pos further
          addHeader( newIntHeader );    //add the newly created header
        } else if( ( headId & ~0x3F ) == 64 ) {
          newValHeader = new ValueHeader();
          newValHeader.parse( message, pos );
          pos += newValHeader.getSize();
          addHeader( newValHeader );
        } else if( ( headId & ~0x3F ) == 0 ) {
          newValHeader = new ValueHeader();
          newValHeader.parse( message, pos );
          pos += newValHeader.getSize();
          addHeader( newValHeader );
        } else {
          pos += 2;    //one-byte value header (0x80-0xBF): the id and its value byte are skipped
        }
      } //while
      return true;
    } else
      return false;
  } //parseRequest

  //clear all headers from memory
  public void clearHeaders() {
    this.headers = new Header[0];
  }

  //set request opcode
  public void setOpcode(final byte opcode) {
    this.opcode = opcode;
  }

  //get request opcode
  public byte getOpcode() {
    return this.opcode;
  }

} //class ObexPacket
