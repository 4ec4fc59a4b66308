package com.lorritor.obex;

//this class extends ObexPacket to support OBEX protocol connect packet
//adds version, flags and max packet length fields
public class ConnectPacket extends ObexPacket {
	protected byte version = 0x10;
	protected byte flags = 0x00;
	protected ShortRegister maxLength = new ShortRegister();

    public ConnectPacket () {
    	//initial max packet length
    	this.maxLength.setValue(-1);
    }
    
    //packet length including version, flags and max length fields
    @Override
    public int getLength() {
        return super.getLength() + 1 + 1 + this.maxLength.getSize();   //add version, flags and max length to parent object
    }

    //set the object version
	public void setVersion( byte version ) {
		this.version = version;
	}
    
	//limit the obex max length variable
    public void limitMaxLength (int clientMax) {
        if (this.maxLength.getValue() > clientMax)
        	this.maxLength.setValue(clientMax);
    }

    //parse a connection header
    //super returns true or false
	public boolean parseConnectHeader(byte[] serverMsg) {
	     boolean result = super.parseResponse(serverMsg, 4);
	     
	     if (!result || serverMsg.length < 7) return false;
	      else {
	    	this.version = serverMsg[3];
	        this.flags = serverMsg[4];
	        ShortRegister tempMaxLength = new ShortRegister();    //used for concatenating ubyte's
	        tempMaxLength.setBytes(serverMsg[5], serverMsg[6]);
	        limitMaxLength( tempMaxLength.getValue() );
	      }
	     
	     return true;
	}
	
    //serialize the connect packet to bytes
	public byte[] toBytes( boolean isFinal ) {
	     byte[] result = super.serialize(4, isFinal);
	     result[3] = this.version;
	     result[4] = this.flags;
	     result[5] = (byte) this.maxLength.getHighByte();
	     result[6] = (byte) this.maxLength.getLowByte();
	     
	     return result;
	    }
	
	public int getMaxLength() {
		return this.maxLength.getValue();
	}

	public void setMaxLength(int maxLength) {
		this.maxLength.setValue(maxLength);
	}
	
    //parse a connection response 
    //super returns true or false
	public boolean parseConnectResponse(byte[] serverMsg) {
	     boolean result = super.parseRequest(serverMsg, 4);
	     
	     if (!result || serverMsg.length < 7) return false;
	      else {
	    	this.version = serverMsg[3];
	        this.flags = serverMsg[4];
	        ShortRegister tempMaxLength = new ShortRegister();    //used for concatenating ubyte's
	        tempMaxLength.setBytes(serverMsg[5], serverMsg[6]);
	        limitMaxLength( tempMaxLength.getValue() );
	      }
	     
	     return true;
	}    
}
