package com.lorritor.obex;

//used to insert byte sequence headers
public class ByteSequenceHeader extends Header {
	protected byte[] data = {};
	protected ShortRegister length = new ShortRegister();

	//binary sequence header
	public void setData(byte[] data) {
	     this.data = data;
	}

	    //header size calculation
	@Override
	public int getSize(){
	     return super.getSize() + this.data.length + this.length.getSize();    //add data size to parent, and the length variable
	}
	    
	//convert the header to bytes
	public byte[] toBytes() {
		final int len = this.getSize();
		this.length.setValue((short) len);   //length header contains the length that header occupies
		byte[] result = new byte[len];
	     
		result[0] = this.getHeaderId();
		result[1] = (byte) this.length.getHighByte();
		result[2] = (byte) this.length.getLowByte();
		System.arraycopy(this.data, 0, result, 3, this.data.length);
	     
		return result;
	}
}
