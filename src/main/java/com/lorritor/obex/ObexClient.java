package com.lorritor.obex;

import com.lorritor.ThreadCallback;
import com.lorritor.log.LorriTorLog;
import com.lorritor.xml.BinaryText;

//used with OBEX classes, objects can be used as a response to a stream of
//data, using the parser functions.
public abstract class ObexClient {
  protected String tag="";
  protected ThreadCallback callback = null;
  protected int     connectionId = 0;
  protected byte responseCode;
  protected boolean lastPacket;//has get been completed

  //objects to hold request information
  protected ConnectPacket connectPacket;
  protected ObexPacket packet;
  protected SessionPacket sessionPacket;

  public ObexClient() {
    super();
    LorriTorLog.logDebug(tag, "New OBEX_SNE");
    this.responseCode = (byte) 0x20;
    this.lastPacket = false;
    connectPacket = new ConnectPacket();
    packet = new ObexPacket();
    sessionPacket = new SessionPacket();
    this.connectionId= 0;
  }


  public void setCallback(final ThreadCallback callback) {
    LorriTorLog.logDebug(tag, "OBEX_SNE SetInterface: " + callback);
    this.callback = callback;
  }

  //parses a disconnect response
  //responses shorter than the 3-byte header are rejected
  public boolean parseDisconnectResponse(final byte[] serverMsg ) {
    boolean retValue = false;

    BinaryText.logBytes( "setDisconnectResponseStream", serverMsg);

    if (serverMsg != null && serverMsg.length >= 3)    //3 is the header size
    {
      retValue = ( this.packet ).parseResponse( serverMsg, 0 );    //parse the byte stream
      this.responseCode = this.packet.getOpcode();
    }
    return retValue;
  }


  //creates the body payload
  //this routine is used by the child classes to fill the packet with unique data
  public abstract byte[] buildPayload();

  //parses an obex connect response
  //returns false if it fails
  public boolean parseConnectResponse(final byte[] serverMsg ) {
    BinaryText.logBytes( "setConnectResponseStream", serverMsg );

    boolean retValue = false;
    if (serverMsg != null && serverMsg.length >= 3)    //3 is the header size
    {
      retValue = connectPacket.parseConnectHeader( serverMsg );
      this.responseCode = this.connectPacket.getOpcode();
    }

    return retValue;
  } //parseConnectResponse


  //parses a get response
  public boolean parseGetObjectResponse( final byte[] serverMsg )
  {
    boolean retValue = false;

    BinaryText.logBytes("setGetObjectResponseStream", serverMsg);

    if(null != serverMsg && serverMsg.length >= 3) {
      final boolean parseSuccess = this.packet.parseResponse(serverMsg,0);
      this.responseCode = this.packet.getOpcode();
      if(parseSuccess) {
        if( (this.responseCode & 0x7F) == 0x20) {
          this.lastPacket = true; //set the state of last packet
        } else if ((this.responseCode & 0x7F) == 0x10) {
          this.lastPacket = false; //set the state of last packet
        } else {
          System.err .print(this.responseCode);
          return false; //response code is neither OK nor CONTINUE
        }


        // pass body and end of body data to the callback
        ValueHeader newValHeader;
        newValHeader =(ValueHeader) this.packet.findHeader((byte) 0x48);
        if(null != newValHeader)
          this.callback.onData(newValHeader.getData());

        newValHeader =(ValueHeader) this.packet.findHeader((byte) 0x49);
        if(null != newValHeader)
          this.callback.onData(newValHeader.getData());

        newValHeader =(ValueHeader) this.packet.findHeader( (byte) 0x4C );
        if(null != newValHeader) {
          final byte[] idBytes= newValHeader.toBytes();
          if( (null != idBytes) && (idBytes.length > 6) ) {
            if( idBytes[3] == 0x08 ) {
              // read the 16-bit value from bytes 5 and 6
              final int pos5 = 0xFF00 & ( idBytes[5] << 8 );
              this.connectionId =  (pos5 | ( 0x00FF & idBytes[6] )) ;
            }
          }
        }

        if( !this.lastPacket ) {
          //not the last packet: prepare the next GET request
          //carrying the connection id
          this.packet.clearHeaders();                       //clear out elements in the packet
          this.packet.setOpcode( (byte) 0x03 );             //get opcode

          final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xCB );
          this.packet.addIntegerHeader( (byte) 0xCB, intHeader.getValue() );  //add copy of connect id to new packet
        } //if last packet

        retValue = true;
      } else
        retValue = false;
    } //if serverMsg ok

    return retValue;
  } //parseGetObjectResponse

  //creates a string of data to connect to the ObexClient
  //the child classes will override this function!
  public byte[] buildConnectRequest() {
    this.connectPacket.clearHeaders();
    this.connectPacket.setMaxLength(2048);
    this.connectPacket.setVersion( (byte) 0x10 );    // OBEX version = 1.0
    this.connectPacket.addValueHeader( (byte) 0x46, new byte[]{});

    final byte[] connectStream = this.connectPacket.toBytes(true);

    BinaryText.logBytes( "getConnectStream", connectStream );
    return connectStream;
  } //buildConnectRequest

  //this routine is used by the subclasses to fill the packet with unique data
  public boolean buildPutRequest() {
    lastPacket = false;
    this.packet.clearHeaders();                    //clear out elements in the packet
    this.packet.setOpcode( (byte) 0x03 );

    final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xCB );
    packet.addIntegerHeader( (byte) 0xCB, intHeader.getValue() );

    final byte[] temp_data = buildPayload();
    packet.addByteSequenceHeader((byte) 0x01 , temp_data);

    return true;
  } //buildPutRequest

  //sets a disconnected request in OBEX
  public byte[] buildDisconnectRequest() {
    this.packet.clearHeaders();               //clear out elements in the packet
    this.packet.setOpcode( (byte) 0x81 );     //disconnect opcode

    final IntegerHeader intHeader = (IntegerHeader) this.connectPacket.findHeader( (byte) 0xcb ); //get connect id from connect packet
    this.packet.addIntegerHeader( (byte) 0xCB,  intHeader.getValue() );     //add to connection id header

    this.packet.addValueHeader( (byte) 0x46, new byte[0]);                // add target header
    final byte[] connectStream = this.packet.serialize(0, true);

    BinaryText.logBytes( "setDisconnectResponseStream", connectStream );
    return connectStream;
  } //build disconnect request

  /**
   * Accessor for connectionId.
   *
   * @return - integer value of connectionId.
   */
  public int getConnectionId() {
    return this.connectionId;
  }

  /**
   * Accessor for responseCode.
   *
   * @return - byte value of responseCode.
   */
  public byte getResponseCode() {
    return this.responseCode;
  }


  /**
   * Accessor for Packet.
   *
   * @return - ObexPacket member.
   */
  public ObexPacket getPacket() {
    return packet;
  }

  /**
   * Accessor for lastPacket.
   *
   * @return - boolean value of lastPacket.
   */
  public boolean isLastPacket() {
    return this.lastPacket;
  }

  /**
   * Serializes the current packet as the get object request.
   *
   * @return bytes of the request
   */
  public byte[] buildGetObjectRequest() {
    final byte[] getStream = packet.serialize(0, true);
    BinaryText.logBytes( "getGetObjectStream", getStream );
    return getStream;
  } //GetObject

}
