/*
 * Takes records from a shared ItemStore and writes them through a DataWriter for one content type,
 * reporting progress to the session handler. The constructor clears the store and attaches itself
 * to looperThread, so a parser message (what 104) with a matching task_mod either marks the last
 * batch or stops the thread with the parser's error. run empties the store again and again,
 * starting from its end. Once the last flag is set, it empties the store one more time and makes a
 * final write with a null item. If the run fails, is cancelled or ends without the last flag, it
 * clears the written data. It then deletes the fditem_ files, and for content type 2 it asks for
 * the stored original SMS app to become the default again.
 */
package com.lorritor;

import android.content.Context;
import android.os.Message;

import com.lorritor.calendar.DataWriter;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.data.SyncSession;
import com.lorritor.defaultsmsapp.DefaultSmsHelper;
import com.lorritor.log.LorriTorLog;

import java.io.File;
import java.io.PrintWriter;

public class WriteThread extends BaseThread implements MessageListener {
    private	String threadTag = "WriteThread";
	/**
	 * Static, so every WriteThread shares this count; it counts results of 20004, and each
	 * constructor resets it to 0.
	 */
	public static int retryCount = 0;
	/**
	 * Counts each write whose result is not 20004, 20019 or 1, and is sent as arg1 of message 413.
	 */
	public int writeCount = 0;
	protected ItemStore itemArray = null;
	public  boolean mismatchFound = false;
	private DataWriter writer = null;
    /**
     * Set from the message thread and read from run, so it is only accessed through the
     * synchronized setter and getter.
     */
    private Boolean lastFlag = false;
	protected MessageThread inputHandler = null;
	protected MessageThread outputHandler = null;
	private File serializeFile = null;
	private PrintWriter logWriter = null;

	/**
	 * Deletes every private app file whose name starts with fditem_; run calls this on every exit
	 * path.
	 */
	public static void removeAllSerializeItems(Context mContext){
        LorriTorLog.logDebug("WriteThread", "RemoveAllSerializeItem");
        String itemArr[] = mContext.fileList();
        for (String item : itemArr) {
            if (item.startsWith("fditem_")) {
                mContext.deleteFile(item);
            }
        }
    }

    /**
     * Writes the items collected in the item store until the parser reports the end.
	 * @param session Used to store other parameters. e.g. device string.
     * */
	public WriteThread(SyncSession session, ItemStore items) {
		super();
		threadTag = threadTag + " ( " + session.type + " ) -- " + this.toString();
		this.itemArray = items;
		// The store starts empty, so items left from an earlier session are never written.
		this.itemArray.clear();
		this.contentType = session.type;
		this.context = session.context;
        this.writer = new DataWriter(this.context, contentType);
        this.writer.setNames(session.comPackageName, session.comShortName);
		this.lastFlag = false;
		this.finished = false;
		this.handler = session.handler;
		this.errorCode = 0;
		// attach registers this object as the listener, starts the message thread and blocks until
		// its handler exists, so parser messages can be posted as soon as the constructor returns.
		this.looperThread.attach(this);
		this.mismatchFound = false;
		this.writeCount = 0;
		// This writes the shared static count, which resets it for every instance.
		this.retryCount = 0;
	}

	private synchronized void setLastFlag(Boolean flag){
        this.lastFlag = flag;
    }

	private synchronized Boolean isLastFlag(){
		return this.lastFlag;
	}

	private void resetDefaultSmsApp() {
        LorriTorLog.logInfo(threadTag, "enter function resetDefaultSmsApp");
        String originalSmsPackageName = DefaultSmsHelper.loadOriginalSmsPackage(context);
        // Uses a fixed package name when no original is stored, the stored name is empty, or that
        // package is not installed.
        if (originalSmsPackageName == null || originalSmsPackageName.isEmpty()
                || !DefaultSmsHelper.isPackageInstalled(context, originalSmsPackageName)) {
            originalSmsPackageName = "com.asus.message";
        }

        LorriTorLog.logInfo(threadTag, "original sms app name is " + originalSmsPackageName);
        DefaultSmsHelper.requestDefaultSmsPackage(context, originalSmsPackageName);
        LorriTorLog.logInfo(threadTag, "exit function resetDefaultSmsApp");
    }

	public MessageThread getThreadHandler(){
		return this.looperThread;
	}

    /**
     * Check if id is same with Write's id and execute corresponding logic according msg.what.
     * @param msg
     */
	@Override
	public synchronized void onMessage(Message msg) {
		int taskMod = msg.getData().getInt("task_mod");
		LorriTorLog.logDebug(threadTag, "Write handlemessage: " + msg.what + " ( " + taskMod + " )");
		LorriTorLog.logDebug(threadTag, "ItemArray size: " + itemArray.size());
		// Bundle.getInt returns 0 when the key is missing, so a message without task_mod is
		// accepted only when contentType is 0.
		if(taskMod != this.contentType){
			LorriTorLog.logDebug(threadTag, "Write handlemessage, discard message with different mod id. ");
			return;
		}
		switch(msg.what){
		// Parser msg
		case 104:
			// arg1 0 lets run do its final pass. Any other value becomes errorCode and sets
			// finished, so run stops without a final write and then clears the written data
			// because errorCode is nonzero.
			if(msg.arg1 == 0 ){
				LorriTorLog.logDebug(threadTag, "Parser over message recved.");
                setLastFlag(true);
			}else{
				this.errorCode = msg.arg1;
				this.finished = true;
				LorriTorLog.logDebug(threadTag, "Parser failed message recved.");
			}
			break;
		default:
			break;
		}
	}

	public void setHandlers(MessageThread input, MessageThread output){
		this.inputHandler = input;
		this.outputHandler = output;
	}
	
	public synchronized void awaitReady(){
		if(this.contentType == 0){
        }
	}
	
    @Override
    public void setState(int i)
    {
    	super.setState(i);
    	// State 0 is what run treats as cancel: it sets errorCode to 4 and clears paused, so both
    	// pause loops in run stop waiting and reach the state check.
    	if(this.state == 0) {
    		this.errorCode = 4;
    		this.paused = false;
        }
    }
    
    public synchronized void waitIdle(){
    	if(this.contentType == 0){
        }
    }
    /**
     * Walks the store from the last index down to 0, writing each item and then removing it, so
     * removing an item never shifts the indices still to be visited. For example, with size 3 it
     * writes indices 2, 1 and 0 in that order. It returns the last write result, or 0 when the
     * store is empty, cancelled or finished.
     */
    public int writeItems(){
    	int ret = 0;
    	ItemRecord i = null;
    	ItemStore array = this.itemArray;
    	int count = array.size() - 1;
    	while(count >= 0) {
            if(this.state == 0)
            {
            	ret = 0;
            	break;
            }
            if(this.finished){
            	ret = 0;
            	break;
            }
            i = array.getItem(count);
            LorriTorLog.logDebug(threadTag, "begin to write...");
            ret = this.writer.write(this.contentType, i, false);
            // Only the first 20034 result sets mismatchFound; later ones leave it unchanged.
            if(20034 == ret && !this.mismatchFound){
            	LorriTorLog.logDebug(threadTag, "*****FOUND MISMATCH,ret = " + ret);
            	this.mismatchFound = true;
            }
            
            // errType 3 takes the default branch, so results 20034 and 20004 are not passed to
            // onError.
            checkResult(ret, 3);

            // The item is removed whatever the write returned, so a failed item is never retried.
            array.removeAt(count);
            
            // Content type 7 sends message 415 for each item handled, whether or not the write
            // succeeded.
            if(this.contentType == 7){
            	this.handler.sendMessage(this.handler.obtainMessage(415, 0, 0));
            }
            
            // Results 20019 and 1 end this pass at once; run turns both into errorCode 20019.
            if(ret == 20019 || ret == 1){
            	break;
            }
            
            if(ret != 20004 && ret != 1){
        		this.writeCount += 1;
				LorriTorLog.logInfoTraced(this.threadTag, "write count: " + this.writeCount);
                this.handler.sendMessage(this.handler.obtainMessage(413, this.writeCount, 0));
            }

            // 20004 is not counted as a write but raises the shared retry count.
            if(ret == 20004 ){
            	this.retryCount ++ ;
            }
            count --;
    	}
    	return ret;
    }
    public void clearWrittenData(){
    	this.writer.clearData(this.contentType);
    }
    
    @Override
    public void run() {
    	LorriTorLog.logDebug(threadTag, "write thread start, contenttype = " + String.valueOf(this.contentType));
        this.running = true;
        awaitReady();
        try
        {
            while(!finished)
            {
                // While paused, the loop polls every 200 ms without writing.
                if(paused)
                {
                	try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	continue;
                }
                int ret = 0;
                
                ret = this.writeItems();
                if (ret == 20019 || ret == 1) {
                    errorCode = 20019;
                    break;
                }
                try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

                if(this.state == 0)
                {
                    this.errorCode = 4;
                    LorriTorLog.logDebug(threadTag, "Cancel exit Write thread.");
                    break;
                }
                
                // Runs the final pass after the parser has finished: it writes any items added
                // since the last pass, then makes a write with a null item and true, and only then
                // reports success by setting errorCode to 0 and finished.
                if(isLastFlag()){
                    LorriTorLog.logDebug(threadTag, "Last Flag exit Write thread.");
                    int r = this.writeItems();
                    if(r == 20019 || r == 1){
                        errorCode = 20019;
                        break;
                    }
                    r = this.writer.write(this.contentType, null, true);
                    if(r == 20019 || r == 1){
                        errorCode = 20019;
                        break;
                    }
                    errorCode = 0;
                    finished = true;
                }
                if(ret == 20019)
                {
                    errorCode = 20019;
                    break;
                }

                // Waits out a pause that began during this pass before the next loop starts.
                while(paused) 
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            }
        }
        catch(Exception _ex) {
            LorriTorLog.logError(threadTag, "Write data Exception");
            _ex.printStackTrace();
            errorCode = 3;
        }
        if(state == 0) {
            errorCode = 4;
            LorriTorLog.logDebug(threadTag, "end  Write thread.");
        }

        // Message 406 with arg1 100 is sent on every exit path, whether the run succeeded, failed
        // or was cancelled.
        this.handler.sendMessage(this.handler.obtainMessage(406, 100, 0));
        LorriTorLog.logDebug(this.threadTag, "ExitThread exit Write thread.");


        // Written data is kept only when the run ended with errorCode 0 and the last flag set.
        if(errorCode != 0 || !isLastFlag()){
        	LorriTorLog.logDebug(this.threadTag, "ClearWrittenData begin");
        	clearWrittenData();
        	LorriTorLog.logDebug(this.threadTag, "ClearWrittenData end");
        }
        waitIdle();
        removeAllSerializeItems(this.context);
        looperThread.quitLooper();
        this.running = false;
        LorriTorLog.logDebug(threadTag, "write thread end, contentType = " + String.valueOf(this.contentType));

        // reset default sms app to origin after receiving all sms
        if (this.contentType == 2 && DefaultSmsHelper.isKitKatOrLater()) {
            // The SMS app is handed back only for content type 2 on KitKat or later, and only
            // while this app is the default SMS app.
            if (DefaultSmsHelper.isDefaultSmsApp(context)) {
                resetDefaultSmsApp();

                // change sms state to end
                DefaultSmsHelper.endOfTransferringSms(threadTag);
                int unRead = DefaultSmsHelper.getUnreadSmsCount(context, threadTag);
                DefaultSmsHelper.showMsgNotification(context, unRead, threadTag);
            }
        }

    }
	
}
