package com.lorritor.obex;

import com.lorritor.log.LorriTorLog;
import com.lorritor.xml.BinaryText;

//extends SessionRequest for mime type capabilities
public class MimeRequest extends SessionRequest {
  private int type = 0;
  private static final byte[] emptyBytes = {};

  public MimeRequest(final int type) {
    super();
    this.type = type;
  }

  /**
   * Returns an empty payload.
   */
  @Override
  public byte[] buildPayload() {
    return new byte[]{};
  }

  /**
   *
   * convert string to a null-terminated byte array (low byte of each char)
   * @param strValue string to convert
   */
  protected byte[] encodeString( final String strValue ) {
		byte[]      byteAddr = { };

		if( ( strValue == null ) || strValue.length() == 0 ) {
		      LorriTorLog.logDebug("OBEX_FD_ANDROID", "strValue is empty");
		      byteAddr = new byte[0];
		    } else {
				final int strLength = strValue.length();
				byteAddr = new byte[strLength + 1];

				for( int i = 0; i < strLength; i++ ) {
					byteAddr[i] = (byte) ( 0x00FF & strValue.charAt( i ) );
				}

				byteAddr[strLength ] = 00;   //null terminator
			} //else

		return byteAddr;
	} //encodeString

  //get the mime type
  public byte[] getMimeType() {
    byte[]      byteMime = null;

    switch( type ) {
      case 0:
        byteMime = encodeString( "x-bt/phonebook" );
        break;
      case 2:
        byteMime = encodeString("");
        break;
      case 1:
        byteMime = encodeString( "x-bt/calendar" );
        break;
      case 8:
        byteMime = encodeString( "x-bt/alarm" );
        break;
      case 7:
        byteMime = encodeString( "x-bt/settings" );
        break;
      case 3:
        byteMime = encodeString( "x-bt/bookmark" );
        break;
      case 6:
        byteMime = encodeString("");
        break;

      default:
        break;
    } //switch
    return byteMime;
  } //getMimeType

  //sets an obex connect request
  //uses the connectPacket with specified version, max length, and blank bytes
  @Override
  public byte[] buildConnectRequest() {
    this.connectPacket.clearHeaders();
    this.connectPacket.setMaxLength(10240);
    this.connectPacket.setVersion( (byte) 0x10 );    // OBEX version = 1.0
    this.connectPacket.addValueHeader( (byte) 0x46, MimeRequest.emptyBytes );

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

    final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xCB );
    packet.addIntegerHeader( (byte) 0xCB, intHeader.getValue() );

    final byte[] temp_data = buildPayload();
    packet.addByteSequenceHeader( (byte) 0x01 , temp_data);

    final byte[] tempType = getMimeType();
    packet.addValueHeader((byte) 0x42, tempType);
    return true;
}
}
