package com.lorritor.obex;

//base class for OBEX headers
//subclasses are used to create typed headers
public class Header {
	protected byte headerId = 0;

    public byte getHeaderId() {
        return this.headerId;
    }

    public void setHeaderId( final byte headerId )  {    //this is the "What is this thing?" line of the packet
        this.headerId = headerId;
    }

    public int getSize() {
        return 1;   //one byte size is header id
    }
}
