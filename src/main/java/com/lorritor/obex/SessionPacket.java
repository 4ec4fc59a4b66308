package com.lorritor.obex;

//OBEX parse class
//used for session packets, holds version and flags
public class SessionPacket extends ObexPacket {
	protected byte version = 0x00;    
	protected byte flags = 0x00;
	
	//override virtual size
	@Override
	public int getLength() {
		return super.getLength() + 1 + 1;   //add version and flags to parent object
	}
}
