/*
 * Runs one Bluetooth read task on its own thread. The constructor copies the device, UUIDs,
 * policies and UI handler from a TaskParameter and builds a btcommhelper. run calls doTask, which
 * calls the DoComm hook repeatedly. On codes 103 or 105, doTask posts a resume prompt to the UI
 * and waits for an answer, then closes the link and reports message 101 to the parse handler.
 * SetHandler must be called before run, since mParseHandler is used on every exit. Throughout,
 * CancelFlag equal to 0 is treated as cancellation.
 */
package com.lorritor;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;

import com.lorritor.atparser.IOCallBack;
import com.lorritor.bluetooth.BluetoothException;
import com.lorritor.bluetooth.ByteArrayData;
import com.lorritor.bluetooth.ExceptionForUI;
import com.lorritor.bluetooth.btcommhelper;
import com.lorritor.config.Logger;
import com.lorritor.publicobj.TaskParameter;

import java.util.UUID;

public abstract class ReadThread extends BaseThread implements HANDLEMSG, IOCallBack{
	protected btcommhelper btHelper = null;
	private String mTag = "ReadThread";
	
	private final int iRetryTime = 3;

	protected BluetoothDevice btDevice = null;
	
	/**
	 * Twenty seconds, expressed in milliseconds.
	 */
	protected final int BLUETOOTH_TIMEOUT = 20 * 1000;
	protected String[] uuid = null;
	protected String commuPolicy = null;
	protected int retryTimes = 0;
	protected int iResumeTime = 0;
	/**
	 * iCurTime starts at 1, so three 103 results each get a resume prompt (403) and the fourth
	 * ends the task with 404.
	 */
	protected final int iResumeCount = 3;
	/**
	 * doTask sets this true and then polls until some other caller sets it false; nothing in this
	 * class clears it while waiting.
	 */
	public boolean bPopResume = false;
	public boolean bResumeCancel = false;
	/**
	 * Static, so it is shared by every instance; each constructor resets it.
	 */
	public static boolean bResumeTimeout = false;
	public String strSPhoneInfo = "Unkown XXX";
	
	protected String parsingPolicy = "";
	
	protected DMITaskCallback mCallback = null;
	
	private String accountType = "";
	
	protected MyThreadHandler mParseHandler = null;	
	protected MyThreadHandler mWriteHandler = null;	

	public ReadThread(TaskParameter tParam) {
		
		// Adding the content type and the object identity lets log lines from concurrent tasks be
		// told apart.
		mTag = mTag + " ( " + tParam.contentType + " ) -- " + toString();
		
		btDevice = tParam.rPara.btDevice;
		context = tParam.context;	
		uuid = tParam.rPara.uuid;
		
		btHelper = new btcommhelper( context, btDevice, tParam.uiHandler );
		commuPolicy = tParam.rPara.commuPolicy;
		retryTimes = tParam.retryTimes;
		
		contentType = tParam.contentType;
		uiHandler = tParam.uiHandler;
		// Routes messages arriving on this thread's handler to handleMessage.
		mTaskHandler.SetInterface(this);
		bResumeTimeout = false;
		bResumeCancel = false;
		strSPhoneInfo = tParam.strSPhoneInfo;
		
		parsingPolicy = tParam.pPara.parserPolicy;
		accountType = tParam.strAccountType;
	}
	
	public void SetInterface( final DMITaskCallback cb)
	{
		Logger.pld(mTag, "Read Thread SetInterface: " + cb);
		mCallback = cb;
	}
	
	public void SetHandler(MyThreadHandler pHandler, MyThreadHandler wHandler)
	{
			mParseHandler = pHandler;
			mWriteHandler = wHandler;
	}
	
	public MyThreadHandler GetReadHandler()
	{
		return mTaskHandler;
	}
	
	protected void sendPBARMsg(int msgType)
	{
		// Only posts message 406, with msgType as arg1, while the task is not cancelled.
		if(CancelFlag != 0)
		{	uiHandler.sendMessage(uiHandler.obtainMessage(406, msgType, 0)); }
	}
	
	abstract protected void SetIsCompleted();
	
	protected void DoComm ()
	{ 
		
	}
	
	public void SetRecvCancelFlag(boolean bCancel)
	{
		btHelper.SetCancelRecv(bCancel);		
	}
	
	@Override
	public void run()
	{
		Thread_isRunning = true;
		ThreadErrorCode = 0;
		
		try {
			// Any exception from doTask closes the port, sets error code 1 and still reports 101,
			// so the parse side always gets a result.
			doTask();			
		}
		catch (Exception e) 
		{
			Close();
			ThreadErrorCode = 1;
			e.printStackTrace();
			Logger.pld(mTag, "Read Thread fail!! Error code = "+ ThreadErrorCode);
			Bundle data = new Bundle();
			data.putInt("task_mod", contentType);
			mParseHandler.SendMessage( 101, 1, ThreadErrorCode, data);
		}
		
		// Runs on both success and failure paths.
		mTaskHandler.Quit();
		Thread_isRunning = false;		
	}
	
	@Override
	public synchronized void handleMessage(Message msg) 
	{
		int iTaskMod = msg.getData().getInt("task_mod");
		Logger.pld(mTag, "Read handlemessage: " + msg.what + " ( " + iTaskMod+" )");
		// Handlers may be shared between tasks, so messages tagged with another task_mod are
		// ignored.
		if( iTaskMod != contentType )
		{
			Logger.pld(mTag, "Read handlemessage, discard message with different mod id. " );
			return;
		}

		switch( msg.what )
		{
			case 104:
			{
				// Message 104 asks the thread to exit only when arg1 is 2.
				if( msg.arg1 == 2 )
				{	bExitThread = true; }
				break;
			}
			default:
				break;
		}
	}	
	
	//true once the task is cancelled or told to exit
    public synchronized boolean GetExitDotask()
    {	return (CancelFlag == 0) || bExitThread; }
	
	@Override
	public void Quit()
	{
		bExitThread = true;
		super.Quit();
	}
	
	public int OpenPortMultiTime(final UUID uID) throws Exception, ExceptionForUI
	{
		int ret = 0;
		// Up to three attempts. A 5-second sleep follows every failed attempt, including the last,
		// so three failures take about 15 seconds.
		for(int i = 0;i<3;i++)
		{
			Logger.pli(mTag, "Cancel flag: " + CancelFlag);
			// Cancellation is checked before each attempt. A cancel seen after a failed open
			// breaks out and returns the nonzero code.
			if( CancelFlag == 0 )
				throw new CommonException();
			
			ret = btHelper.Open(uID);
			Logger.pli(mTag, "port open: " + ret);
			if((ret == 0)||(CancelFlag == 0))
			{break;}
			else 
			{    
				try{Thread.sleep(5000);}
				catch(Exception e){e.printStackTrace();}
			} 
		}
		return ret;
	}
	
	public int OpenPort() throws Exception, ExceptionForUI
	{
		// Only the first UUID is used, so uuid must hold at least one entry.
		UUID id = UUID.fromString(uuid[0]);
		final int Ret = OpenPortMultiTime(id);
		
		ASSERT(Ret, 1);
		if(Ret != 0)
			throw new CommonException();
		
		// Posts 409, then 406 with arg1 8, only after a successful open.
		uiHandler.sendMessage(uiHandler.obtainMessage(409));
		uiHandler.sendMessage(uiHandler.obtainMessage(406, 8, 0));
		
		return Ret;
	}
	
	public int OpenPort(final UUID uID) throws Exception, ExceptionForUI
	{
		final int Ret = OpenPortMultiTime(uID);
		
		ASSERT(Ret, 1);
		if(Ret != 0)
			throw new CommonException();
		
		uiHandler.sendMessage(uiHandler.obtainMessage(409));
		uiHandler.sendMessage(uiHandler.obtainMessage(406, 8, 0));
		
		return Ret;
	}
	
	public int OpenPort(final UUID uID, boolean bSendMsg) throws Exception, ExceptionForUI
	{
		final int Ret = OpenPortMultiTime(uID);
		
		ASSERT(Ret, 1);
		if(Ret != 0)
			throw new CommonException();
		// Passing false opens the port without any UI messages.
		if (bSendMsg)
		{
			uiHandler.sendMessage(uiHandler.obtainMessage(409));
			uiHandler.sendMessage(uiHandler.obtainMessage(406, 8, 0));
		}
		return Ret;
	}
	
	@Override
	public int send( byte[] buffer, final int nTimeOut )throws Exception
	{
		Logger.p("Enter send()");
		
		int res = 0;
		boolean bRet;
		
		try
		{
			// A return of 0 means success. A nonzero return throws inside the try, and the catch
			// replaces it with a fresh CommonException, so callers only ever see CommonException.
			res = btHelper.Send( buffer, nTimeOut );
			bRet = res == 0 ? true : false;
			if( !bRet )
			{
				Logger.plw(mTag, "***Sent failure. Return Code:" + res);
				throw new CommonException();
			}
		}
		catch( Exception e )
		{
			Logger.ple(mTag, "ERROR: Cause:");
			e.printStackTrace();
			throw new CommonException();
		}
		
		Logger.p("Exit send()");
		
		return res;
	}

	@Override
	public int recv(ByteArrayData buffer, int nTimeOut) throws Exception
	{
		Logger.p("Enter recv()");
		
		int res = 0;
		boolean bRet;
		try
		{
			// Same contract as send: 0 succeeds, and anything else or any exception becomes
			// CommonException.
			res = btHelper.recv(buffer, nTimeOut);
			bRet = res == 0 ? true : false;
			if( !bRet )
			{
				Logger.plw(mTag, "***Received failure. Return Code:" + res);
				throw new CommonException();
			}
		}
		catch( Exception e )
		{
			Logger.ple(mTag, "ERROR: Cause:");
			e.printStackTrace();
			throw new CommonException();
		}
		
		Logger.p("Exit recv()");
		
		return res;
	}
	
	public void Close()
	{	
		Logger.pld(mTag, "Begin Close Bluetooth.");
		try
		{
			// A BluetoothException on close is logged and swallowed, so the UI message below is
			// still sent.
			if( btHelper != null )
			{	btHelper.close(); }
		}
		catch (BluetoothException e)
		{	e.printStackTrace(); }
		
		if(CancelFlag != 0)
		{	uiHandler.sendMessage(uiHandler.obtainMessage(406, 70, 0)); }
	}
	
	public void Close(Boolean bTxt)
	{
		Logger.pld(mTag, "Begin Close Bluetooth.");
		try
		{
			if( btHelper != null )
			{	btHelper.close(); }
		}
		catch (BluetoothException e)
		{	e.printStackTrace(); }
		
		// Unlike Close(), the 406/70 message is sent only when bTxt is true.
		if( bTxt && CancelFlag != 0)
			uiHandler.sendMessage(uiHandler.obtainMessage(406, 70, 0));
	}
	
	protected void doTask()
	{
		int iCurTime = 1;//1st transmission
		do{
			if(bResumeCancel)
				break;
			
			ThreadErrorCode = 0;
			bPopResume = false;
			
			Logger.pli(mTag, "start to transfer data");
			// Subclasses set ThreadErrorCode here. With the empty base DoComm the code stays 0 and
			// the loop exits at the final else.
			DoComm();
			
			if( CancelFlag == 0)
			{
				// Cancellation overrides whatever DoComm reported.
				ThreadErrorCode =  4;
				break;
			}
			
			if(iCurTime > iResumeCount && ThreadErrorCode == 103)
				{
				bResumeTimeout = true;
				uiHandler.sendMessage(uiHandler.obtainMessage(404));
				break;
				}
			else if(ThreadErrorCode == 103)
				{
				iCurTime = iCurTime +1;
				bPopResume = true;
				uiHandler.sendMessage(uiHandler.obtainMessage(403));
				}
			else if(ThreadErrorCode == 105)
				{
				// Code 105 re-prompts with 411 and, unlike 103, has no attempt limit.
				bPopResume = true;
				uiHandler.sendMessage(uiHandler.obtainMessage(411));
				}
			else{break;}
				
			// wait until the resume prompt is answered
			while(bPopResume)
			{ 
				try { 
					Thread.sleep(100);
				} catch (InterruptedException e) { 
					e.printStackTrace(); 
				}
			}
		}while(ThreadErrorCode == 103 || ThreadErrorCode == 105);
		
		// The port is closed before the result is reported, whatever the outcome.
		Close();
		
		Bundle data = new Bundle();
		data.putInt("task_mod", contentType);
		if(ThreadErrorCode == 0)
		{
			Logger.pld(mTag, "Read Thread Success!!");
			mParseHandler.SendMessage(101, 0, 0, data);
		}
		else
		{
			Logger.pld(mTag, "doTask Read Thread fail!! Error code = "+ ThreadErrorCode);
			// arg1 1 marks failure and arg2 carries the code, e.g. 4 for cancel or 103 after the
			// retries run out.
			mParseHandler.SendMessage(101, 1, ThreadErrorCode, data);
		}	
	}
	
}
