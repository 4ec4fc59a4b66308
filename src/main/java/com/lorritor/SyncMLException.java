/*
 * Subclass of CommonException whose four constructors only forward an optional message and cause
 * to the matching superclass constructors.
 */
package com.lorritor;

class  SyncMLException   extends CommonException
{

	public SyncMLException() { }

    public SyncMLException(String msg)
    {
        super(msg);
    }

    public SyncMLException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SyncMLException(Throwable throwable) {
		super(throwable);
	}
	
	


};
