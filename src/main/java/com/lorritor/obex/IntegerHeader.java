/*
 * Holds an OBEX header with a four-byte integer value and converts between that and its 5-byte
 * wire form: the id followed by four value bytes.
 */
package com.lorritor.obex;

//used to insert only integer headers
public class IntegerHeader extends Header {
    LongRegister value = new LongRegister();
    
    public void setValue( int value ) {
    	this.value.setValue(value);
    }

    public void parse( byte[] message, int index ) { 
        // Parses only when all five bytes starting at index lie inside message; otherwise the id
        // and value keep whatever they held before.
        if (message.length >= 5 && index >= 0 && index + 5 <= message.length) {
        	setHeaderId(message[index + 0]);
            value.setBytes(message[index + 1], message[index + 2], message[index + 3], message[index + 4]);
        }
    }

    //header size calculation
    @Override
    public int getSize() { 
        return super.getSize() + value.getSize(); 
    }

    public int getValue() { 
        return value.getValue();
    }

    public byte[] toBytes() {
      byte[] data = new byte[0];
      final int len = this.getSize();
      if (len >= 5) {
        data = new byte[this.getSize()];
          data[0] = this.getHeaderId();
          // Writes getByte3 down to getByte0 after the id, the same order in which parse passes
          // bytes to setBytes, so a parse and rebuild round-trips.
          data[1] = (byte) this.value.getByte3();
          data[2] = (byte) this.value.getByte2();
          data[3] = (byte) this.value.getByte1();
          data[4] = (byte) this.value.getByte0();
      }
      return data;
    }

}
