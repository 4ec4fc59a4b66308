/*
 * Holds a 32-bit value as two ShortRegister halves, the upper 16 bits in high and the lower 16 in
 * low, so it can be set or read either as one int or as bytes 3 (most significant) down to 0.
 */
package com.lorritor.obex;

public class LongRegister {

	protected ShortRegister high;
	protected ShortRegister low;

	public LongRegister(){
		high = new ShortRegister();
		low = new ShortRegister();
	}
	
	public int getSize(){
		return 4;
	}
	
	public void setBytes(byte b3,byte b2,byte b1,byte b0){
		high.setBytes(b3, b2);
		low.setBytes(b1, b0);	
	}

	public void setValue(int value){
		// Masking with a long keeps negative ints correct; e.g. 0x12345678 gives high 0x1234 and
		// low 0x5678.
		int high_int=(int)((value&0xFFFF0000L)>>16);
		int low_int=(int)(value&0x0000FFFFL);
		high.setValue(high_int);
		low.setValue(low_int);
	}
	
	public int getByte3(){
		return high.getHighByte();
	}
	
	public int getByte2(){
		return high.getLowByte();
	}
	
	public int getByte0(){
		return low.getLowByte();
	}
	
	public int getByte1(){
		return low.getHighByte();
	}
	
	public int getValue(){
		long retData=0;
		retData=(((long)high.getValue())<<16)|low.getValue();
		retData=retData&0xFFFFFFFFL;
		return (int)retData;
	}
}
