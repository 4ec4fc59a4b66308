/*
 * Holds a 16-bit value as two ints, each kept in 0..255, set from two bytes or from the low 16
 * bits of an int; getValue returns 0..65535.
 */
package com.lorritor.obex;

public class ShortRegister {

	protected int high;
	protected int low;

	public ShortRegister(){
		high = 0;
		low = 0;
	}
	
	public int getSize(){
		return 2;
	}
	
	public void setBytes(byte high_byte,byte low_byte){
		high=high_byte&0xFF;
		low=low_byte&0xFF;
	}
	
	public void setValue(int value){
		low=value&0xff;
		high=(value&0xff00)>>8&0xFF;
	}
	
	public int getLowByte(){
		return low;
	}
	
	public int getHighByte(){
		return high;		
	}
	
	public int getValue(){
		return high<<8|low;
	}
}
