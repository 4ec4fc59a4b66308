/*
 * Creates OBEX connect and put packets. Both the payload and the type bytes are empty here, so the
 * put carries a connection id, a 3-byte body header and a 3-byte type header.
 */
package com.lorritor.obex;

import com.lorritor.xml.BinaryText;

public class PutRequest extends ObexClient {
  @Override
  public byte[] buildPayload() {
    return new byte[]{};
  }

  protected byte[] getHeaderBytes() {
    return new byte[]{};
  }

  
  @Override
  public byte[] buildConnectRequest() {
    this.connectPacket.clearHeaders();
    this.connectPacket.setMaxLength(2048);
    this.connectPacket.setVersion( (byte) 0x10 );    // OBEX version = 1.0
    this.connectPacket.addValueHeader( (byte) 0x46, new byte[]{});

    final byte[] connectStream = this.connectPacket.toBytes(true);

    BinaryText.logBytes( "getConnectStream", connectStream );
    return connectStream;
  }

  //builds the request packet (opcode 0x03) with body and type headers
  @Override
  public boolean buildPutRequest() {
    lastPacket = false;
    this.packet.clearHeaders();                    //clear out elements in the packet
    this.packet.setOpcode( (byte) 0x03 );

    // The connection id comes from connectPacket, which holds 0xCB only after a connect response
    // has been parsed into it. buildConnectRequest clears the headers and adds only 0x46, so
    // calling it again removes the id.
    final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xCB );
    packet.addIntegerHeader( (byte) 0xCB, intHeader.getValue() );

    final byte[] temp_data = buildPayload();
    packet.addByteSequenceHeader((byte) 0x01 , temp_data);

    final byte[] tempType = getHeaderBytes();
    packet.addValueHeader((byte) 0x42, tempType);  //add content type header
    return true;
  } //buildPutRequest
}
