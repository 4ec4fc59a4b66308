package com.lorritor.obex;

import com.lorritor.xml.BinaryText;

public class SessionRequest extends ObexClient {
  @Override
  public byte[] buildPayload() {
    return new byte[]{};
  }

  @Override
  public byte[] buildConnectRequest() {
    this.connectPacket.clearHeaders();
    this.connectPacket.setMaxLength(1024);
    this.connectPacket.setVersion( (byte) 0x10 );    // OBEX version = 1.0
    this.connectPacket.addValueHeader( (byte) 0x46, new byte[]{});

    final byte[] connectStream = this.connectPacket.toBytes(true);
    BinaryText.logBytes( "getConnectStream", connectStream );
    return connectStream;
  }

  @Override
  public boolean buildPutRequest() {
    lastPacket = false;
    this.packet.clearHeaders();               //clear out elements in the packet
    this.packet.setOpcode( (byte) 0x03 );

    final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xCB ); //get connect id from connect packet
    packet.addIntegerHeader( (byte) 0xCB, intHeader.getValue() );   //add to connection id header

    final byte[] temp_data = buildPayload();
    packet.addByteSequenceHeader((byte) 0x01 , temp_data);
    packet.addValueHeader((byte) 0x42, new byte[]{});
    packet.addValueHeader((byte) 0x4C, new byte[]{});
    return true;
  }

  /**
   *  Creates a disconnect request.
   *
   * @return bytes of disconnect packet
   */
  @Override
  public byte[] buildDisconnectRequest() {
    this.packet.clearHeaders();                         //clear out elements in the packet
    this.packet.setOpcode( (byte) 0x81 ); //disconnect opcode

    final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xCB ); //get connect id from connect packet
    this.packet.addIntegerHeader( (byte) 0xCB, intHeader.getValue() );   //add to connection id header

    final byte[] connectStream = this.packet.serialize(0, true);
    BinaryText.logBytes( "setDisconnectResponseStream", connectStream );
    return connectStream;
  }
}
