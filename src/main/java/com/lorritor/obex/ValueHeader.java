package com.lorritor.obex;

//used for value header information
public class ValueHeader extends Header {
    protected ShortRegister length = new ShortRegister();
    protected byte[] data = {};

    public void setData( byte[] data ) {
    	this.data = data;
    }

    public void parse( byte[] message, int index ){
        if (message.length >= 4 && index >= 0 && index + 3 <= message.length) {
        	setHeaderId(message[index + 0]);
            length.setBytes(message[index + 1], message[index + 2]);  //subtract the 3 bytes (lengthbytes1,2 and headerid) from the total length to get the data length
            int len = length.getValue();
            if (len >= 3 && len <= message.length - index) {
                data = new byte[len - 3];    // data starts after the 3 header bytes
                System.arraycopy( message, index + 3, data, 0, len - 3);
            }
        }
    }


    @Override
    public int getSize() {
        return super.getSize() + this.length.getSize() + this.data.length;    //add length and data to parent
    }

    public byte[] toBytes() {
      byte[] result = new byte[0];
      final int len = this.getSize();
        this.length.setValue((short) len);   //length header contains the length that header occupies
        if (len >= 3) {
          result = new byte[this.getSize()];
            result[0] = this.getHeaderId();
            result[1] = (byte) this.length.getHighByte();
            result[2] = (byte) this.length.getLowByte();
            System.arraycopy(this.data, 0, result, 3, this.data.length);
        }
      return result;
    }

  /**
   *
   * @return byte array
   */
  public byte[] getData() {
        return this.data;    //data after length field
    }

    public int getDataLength(){
        return this.data.length;
    }
}
