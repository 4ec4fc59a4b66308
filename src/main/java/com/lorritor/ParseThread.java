/*
 * Queues strings and byte arrays received through onMessage and onData, and on a worker thread
 * runs each through a DmiOperations parser loaded by class name, filling the caller's output
 * ItemStore. run repeats flushPrestore, parseLoop and a 50 ms sleep until a read-finished message
 * arrives. It then does one last pass, hands the collected links to parser.configure and adds them
 * to the output as well. Control messages from the looper thread change the policy or the parser
 * class, or signal read completion, read failure or cancel; any message whose task_mod differs
 * from this instance's content type is ignored. The queues and pendingFlag are shared between
 * threads under lock, and the final status goes to resultHandler as message 104, so
 * setTaskHandlers must be called before run ends.
 */
package com.lorritor;

import android.os.Bundle;
import android.os.Message;

import com.lorritor.log.LorriTorLog;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemSerializer;
import com.lorritor.data.ItemStore;
import com.lorritor.data.SyncSession;

import java.util.ArrayList;

public class ParseThread extends BaseThread implements ThreadCallback,MessageListener {
	/**
	 * This is static, so every ParseThread shares one value. Each constructor and each message 102
	 * overwrites it, and createParser reads whatever was set last.
	 */
	protected static String policy	= "";
	/**
	 * The string and byte callbacks only queue data; parsing happens later on the thread executing
	 * run.
	 */
	@Override
	public void onMessage(String b) {
		LorriTorLog.logDebug(tag, "InsertString to parselist" + b);
		this.addStrArray(b);
	}

	@Override
	public void onData(byte[] b) {
		LorriTorLog.logDebug(tag, "InsertBytes to parselist" + b);
		this.addByteArray(b);
	}

	
	/**
	 * The constructor appends the content type and toString so that log lines from several
	 * instances can be told apart.
	 */
	private String tag				= "ParseThread";    
	/**
	 * Stays null when the constructor saw no policy or createParser failed; parseString and
	 * parseBytes then skip parsing and return 0.
	 */
	protected DmiOperations parser	= null;
	protected String className = "";
	protected ArrayList stringList = new ArrayList();
	protected ArrayList byteList = new ArrayList();
	/**
	 * The prestore lists hold data that arrives while pendingFlag is set, so it waits for the new
	 * parser. flushPrestore appends them behind the main lists.
	 */
	protected ArrayList prestoreStringList = new ArrayList();
	protected ArrayList prestoreByteList = new ArrayList();
    /**
     * Monitor for the four lists and pendingFlag. The producer methods also hold the instance
     * monitor, but parseLoop takes only this one.
     */
    protected byte[] lock = new byte[0];
    /**
     * Set by message 102 and cleared by flushPrestore once the parser has been rebuilt.
     */
    private Boolean pendingFlag = false;
    /**
     * Receives the links output of every parse call and is held until the final pass, where it
     * goes to parser.configure and then to the output.
     */
    private final ItemStore itemList = new ItemStore();
    private ItemStore outputList = null;
    private int extraSize = 0;
    /**
     * Set by message 101 with arg1 0; it makes run do its final pass and finish.
     */
    private Boolean readFinished = false;
    /**
     * Exposed through isFinished and getErrorCode; parseLoop sets both at its end.
     */
    public  Boolean parseEnd = true;
    public  int count = 0;
    protected MessageThread taskHandler = null;
    protected MessageThread resultHandler = null;
    /**
     * Staging store for content type 0; serializeItemArray empties it after each parse.
     */
    ItemStore tempItemList = new ItemStore();
    
    
    /**
     * Copies the session's context, type, handler, parser class and policy. A parser is built only
     * when the policy is non-empty; otherwise parser stays null until a message 102 is applied by
     * flushPrestore.
     */
    public ParseThread(SyncSession session, ItemStore output){
		
		
		super();
		 
		tag = tag +" ( "+ session.type + " ) -- "+ this.toString();
		
		this.context = session.context;
		this.contentType = session.type;
		
		this.className = session.parserInfo.className;
		
		this.handler = session.handler;
		
		if((this.className == null) || (className.length() == 0) )
			LorriTorLog.logDebug(tag, "Class Name is null, Parser will failed.");

		
		outputList = output;
		tempItemList.clear();
		policy=session.parserInfo.policy;

		
		if(policy == null || policy.length() == 0)
		{
			LorriTorLog.logDebug(tag, "Policy is null!");
		}
		else
		{
			
			initParser();
		}
		
		stringList.clear();
		byteList.clear();
		prestoreStringList.clear();
		prestoreByteList.clear();
		finished = false;
		
		
			
		looperThread.attach(this);
		readFinished = false;
		parseEnd= true;
		count = 0; 
	} 


	/**
	 * Writes each item through ItemSerializer.writeItem and appends a record with the returned
	 * name and the original label to itemArray, dropping items whose name comes back empty. It
	 * walks from the end so removeAt(i) never shifts an unvisited index. This leaves items empty
	 * and appends in reverse order: items [a, b] add b then a.
	 */
	private void serializeItemArray(ItemStore items, ItemStore itemArray){


		
		LorriTorLog.logInfo(tag,"enter function SerializeItemArray");
		ItemRecord tempItem;

		for (int i = items.size()-1; i >=0; i--)   {
			tempItem= items.getItem(i);	
			String r = ItemSerializer.writeItem(context, tempItem);
			LorriTorLog.logInfo(tag, "item file name is " + r );
			if(!r.isEmpty()){
			ItemRecord item= new ItemRecord();
			item.name=r;
			item.label=tempItem.label;
			itemArray.addItem(item);		
			}
			items.removeAt(i);
		}
		LorriTorLog.logInfo(tag,"exit function SerializeItemArray");


	}
	

	
	/**
	 * Applies a pending policy by rebuilding the parser and appending the data queued meanwhile
	 * behind what is already in the main lists. All of this is done under lock, so producers see
	 * pendingFlag and the lists change together. Without a message 102 since the last call it does
	 * nothing.
	 */
	private void flushPrestore()    {
		synchronized (lock) {
			if (pendingFlag) {
				initParser();
				if (prestoreByteList.size() > 0) {
					byteList.addAll(prestoreByteList);
					prestoreByteList.clear();
				}
				if (prestoreStringList.size() > 0) {
					stringList.addAll(prestoreStringList);
					prestoreStringList.clear();
				}
				pendingFlag = false;
			}
		}
	}

	
    /**
     * Returns 0 without parsing when parser is null. Any exception from the parser is reported
     * with reportError(2) and rethrown as ATException. A nonzero sendString result also ends in
     * ATException, so a normal return is always 0.
     */
    public int parseString(String src, ItemStore output, ItemStore links)
            throws ATException
    {
        LorriTorLog.logPerformance("Enter parse2()");
        int ret = 0;
        try
        {
            if(parser != null)
            {
                ret = parser.sendString(contentType, src, output, links);
                if(ret != 0)
                {
                    LorriTorLog.logDebug(tag, "ERROR, Cause: Failed to parse source data.");
                    throw new ATException();
                }
                checkResult(ret, 2);
            } 
        } catch (Exception e)
        {
            LorriTorLog.logDebug(tag, "ERROR: Cause:");
            e.printStackTrace();
            reportError(2);
            throw new ATException();
        }
        LorriTorLog.logPerformance("Exit parse2()");
        return ret;
    }
    
    /**
     * Same contract as parseString. A null src is passed on with length 0 instead of being
     * dereferenced.
     */
    public int parseBytes(byte[] src, ItemStore output, ItemStore links)
            throws ATException
    {
        LorriTorLog.logPerformance("Enter parse()");
        int ret = 0;
        try
        {
            if(parser != null)
            {
                if(src == null)
                {
                	ret = parser.sendBytes(contentType, src, 0, output, links);
                }
                else
                {
                	ret = parser.sendBytes(contentType, src, src.length, output, links);
                }
                	
                if(ret != 0)
                {
                    LorriTorLog.logDebug(tag, "ERROR, Cause: Failed to parse source data.");
                    throw new ATException();
                }
                checkResult(ret, 2);
            } 
        } catch (Exception e)
        {
            LorriTorLog.logDebug(tag, "ERROR: Cause:");
            e.printStackTrace();
            reportError(2);
            throw new ATException();
        }
        LorriTorLog.logPerformance("Exit parse()");
        return ret;
    }



    /**
     * Returns the looperThread this instance attached to in the constructor, not the taskHandler
     * field.
     */
    public MessageThread getTaskHandler()
    {    	    	
        return looperThread;
    }

	/**
	 * Runs synchronized on the instance and changes only flags and fields, which the worker thread
	 * acts on at its next check.
	 */
	@Override
	public synchronized void onMessage(Message msg) {

		
		Bundle params=msg.getData();
		int modType = params.getInt("task_mod");
		
		LorriTorLog.logDebug(tag, "Parse handlemessage: " + msg.what + " ( " +modType + " )");
		
		if(modType!=contentType){
			
			LorriTorLog.logDebug(tag, "Parse handlemessage, discard message with different mod id. ");
			return;
		}
		
		
		switch (msg.what) {
		case 101: // read state
			// arg1 0 only flags completion, and run does the final pass. arg1 1 stops run at its
			// next check with errorCode 1, which also suppresses the 406 message at the end.
			if (msg.arg1 == 0) {
				LorriTorLog.logDebug(tag, "ReadIsFinish msg is recved.");
				readFinished = true;
			} else if (msg.arg1 == 1) {
				Bundle b = new Bundle();
				b.putInt("task_mod", contentType);
				resultHandler.postMessage(104, 2, 0, b);
				LorriTorLog.logDebug(tag, "Read failed msg is recved.");
				finished = true;
				errorCode = 1;

			}
			break;
		case 102: // new policy
			
			// The policy is only stored here. flushPrestore builds the parser with it on the
			// worker thread, and data arriving in between goes to the prestore lists.
			policy  = (String)msg.obj;    	
	    	
    		synchronized (lock) {
    			pendingFlag = true;
			}
    		
			break;  
		// Only arg1 3 cancels. Unlike a read failure, this 104 notice goes to taskHandler, not
		// resultHandler.
		case 105: // cancel
			if (msg.arg1 == 3) 
			{
				Bundle b = new Bundle();
				b.putInt("task_mod", contentType);
				taskHandler.postMessage(104, 2, 0, b);
				errorCode = 3;
				finished = true;
			}

			break;
		case 106: // new parser class name
			 // Used by the next createParser, which runs only when a later message 102 is flushed.
			 className= (String)msg.obj;    		
	    	break;      
		} 
		
	}



	
	/**
	 * Must be called before message 101 with arg1 1, message 105 or the end of run, since each of
	 * these posts to one of these handlers.
	 */
	public void setTaskHandlers(MessageThread handler,MessageThread resultHandler){	
		this.taskHandler=handler;
		this.resultHandler = resultHandler;
	}
	// Appends a parser string to the string list, or to the prestore list while a new policy is pending
    public synchronized void addStrArray(String str)
    {
    	// Null or empty strings are dropped; parseLoop treats an empty string as nothing to parse.
    	if((str != null) && (str.length() >0))
    	{
			synchronized (lock) {
				if(pendingFlag){
					prestoreStringList.add(str);
				}else{
					stringList.add(str);
				}
				
			}
    	}
    	LorriTorLog.logDebug(tag, "AddStrArray: recvParserString array (size:" + stringList.size() + ")");
    	LorriTorLog.logDebug(tag, "AddStrArray: recvParserString_prestore array (size:" +prestoreStringList.size() + ")");
    }
    
    
	/**
	 * Sum of the items still held in itemList and outputList, the externally set extraSize and the
	 * static ResumeConfirmListener.pendingCount. outputList must be non-null.
	 */
	public synchronized int getPendingSize() 
    {

        return itemList.size()+this.outputList.size()+this.extraSize+ResumeConfirmListener.pendingCount;
    }
    
    
    /**
     * A state of 0 makes parseLoop and run stop; errorCode 4 marks that stop.
     */
    @Override
    public void setState(int sta) 
    {
        super.setState(sta);
        if (this.state == 0) {
            errorCode = 4;
        }
    }
    
    @Override
    public void setAborted( boolean value) 
    {
        LorriTorLog.logDebug(tag, "SetTag(IsParseEnd): "+ value);
        this.parseEnd = value;
    }
    
    
    public synchronized void addByteArray(byte[] bytes)
    {
		LorriTorLog.logDebug(tag, "AddByteArray (" + (bytes == null ? 0 : bytes.length) + ").");

		if ((bytes != null) && (bytes.length > 0)) {
			synchronized (lock) {
				if (pendingFlag) {
					prestoreByteList.add(bytes);
				} else {
					byteList.add(bytes);
				}

			}

		}
		
    	LorriTorLog.logDebug(tag, "AddByteArray: recvParserByte array (size:" + byteList.size() + ")");
    	LorriTorLog.logDebug(tag, "AddByteArray: recvParserByte_prestore array (size:" +prestoreByteList.size() + ")");
    }
    
    public synchronized void setExtraSize(int nSize)
    {
    	this.extraSize = nSize;
    }
    
    /**
     * Reports parseEnd, not the finished field. parseLoop sets parseEnd true at its end, and
     * setAborted can set it either way.
     */
    @Override
    public boolean isFinished()
    {
    	LorriTorLog.logDebug(tag, "GetTag(IsParseEnd): "+ this.parseEnd);
    	return this.parseEnd;
    }
    
    /**
     * Returns count, the pending size recorded by the last parseLoop, not errorCode.
     */
    @Override
    public int getErrorCode()
    {
    	LorriTorLog.logDebug(tag, "GetCount(nCountParser): "+this.count);
    	return this.count;
    }
	
	/**
	 * Takes at most one string and one byte array per iteration, each under lock, and parses them
	 * outside the lock so producers are not blocked. Content type 0 parses into tempItemList and
	 * serializes into outputList; other types parse straight into outputList, with links going to
	 * itemList either way. A parse failure sets errorCode 10001 but the loop continues, and run
	 * stops after this pass.
	 */
	protected void parseLoop() {   	
    	
		String strParser = "";	
		Boolean strListEmpty = false;
		Boolean byteListEmpty = false;
		byte[] itemBytes = null;
		
	
		while(this.state != 0 && !this.finished){   	
    	
	    	synchronized (lock){
	    	
	    		int count = stringList.size();
	    		if(count > 0){    			
	    			strParser = (String) stringList.get(0);    		
	    			stringList.remove(0);     		
	            }    	
	    		// Computed from the size before removal, so it is true when at most one string was
	    		// queued. A size of 1 is empty now, while a size of 2 still leaves one.
	    		strListEmpty = ((count - 1) > 0)?false:true;  
			}
	    	
	    	// strParser is reset after each parse, so it stays empty when nothing was dequeued.
	    	if(strParser.length() > 0)
	    	{
	    		try {
	    			if (contentType==0){
	    				LorriTorLog.logInfo(tag,"begin to serialize item");
	    			this.parseString(strParser,tempItemList, itemList);
	    			serializeItemArray(tempItemList,outputList);
	    			LorriTorLog.logInfo(tag,"end of serializing item");
	    			}
	    			else
	    			{
	    				
	    				this.parseString(strParser,outputList, itemList);
	    			}
				} catch (Exception e) {
				
					e.printStackTrace();
					
					errorCode=10001;

				}
				
				strParser = "";
	    	}
	    	
	    	// A message may have stopped the thread during the string parse, so this is checked
	    	// again before the bytes.
	    	if (this.state == 0 || finished)	break;
	    	
	    	synchronized (lock){


	    		
	    		int byteCount = byteList.size();
	    		if(byteCount > 0){    			
	    			itemBytes = (byte[]) byteList.get(0);
	    			

	    			byteList.remove(0);
	    		}
	    		byteListEmpty = ((byteCount - 1) > 0)?false:true; 
	    	}   
			
			if(itemBytes != null){
				try {
		    			if (contentType==0){
		    				LorriTorLog.logInfo(tag,"begin to serialize item");
		    			this.parseBytes(itemBytes,tempItemList, itemList);
		    			serializeItemArray(tempItemList,outputList);
		    			LorriTorLog.logInfo(tag,"end of serializing item");
		    			}
		    			else
		    			{				
		    				this.parseBytes(itemBytes,outputList, itemList);
		    			}
		    		} catch (Exception e) {
						
						e.printStackTrace();
						
						errorCode=10001;
					}
					
			
				
				
				// Cleared so that the same array is not parsed again when the byte list is empty
				// next time.
				itemBytes = null;				
			}
			
			
			// Leaves once both lists looked drained when they were read. Data added later waits
			// for the next call from run.
			if(strListEmpty && byteListEmpty)
				break;

		}  		
		 // This is the count field, not the local count above.
		 this.count = this.getPendingSize();
		 this.parseEnd= true;
    }  
    
    
    /**
     * Instantiates className through its public no-argument constructor and prepares it with the
     * current static policy. A nonzero prepare result is logged and passed to checkResult. Only an
     * exception, such as an unknown class or one that is not a DmiOperations, makes it report
     * error 2 and return null.
     */
    protected DmiOperations createParser()
    {
        
        LorriTorLog.logPerformance("Enter getParser()");
        DmiOperations backupParser;
        try
        {
            backupParser = (DmiOperations)(Class.forName(className).getConstructor().newInstance());
            int ret = backupParser.prepare(context, contentType,policy);
            if (ret != 0)
			{
                LorriTorLog.logDebug(tag, "ERROR, Cause: Failed to init parser module.");
			}
            checkResult(ret, 2);
        } catch (Exception e)
        {
            LorriTorLog.logDebug(tag, "ERROR: Cause:");
            e.printStackTrace();
            reportError(2);
            return null;
        }
        LorriTorLog.logPerformance("Exit getParser()");
        return backupParser;
    }

    /**
     * A null result is kept, so later parse calls do nothing and return 0.
     */
    protected void initParser()
    {		

        LorriTorLog.logPerformance("Enter setParser()");

        parser = createParser();
        if(parser == null)
        {
            reportError(2);
        } else
        {
            LorriTorLog.logPerformance("Exit setParser()");
        }
    }
    
    /**
     * Repeats flush, parse and a 50 ms sleep until finished is set, state becomes 0 or errorCode
     * becomes 10001.
     */
    @Override
    public void run() {
			
		running = true;

		try{      
			while (!finished) {

				this.flushPrestore();
			    	
	            this.parseLoop();
	            if(this.state == 0)
	            {
					errorCode = 4;
					break;
	            }		
	            
	    			try {
	    				Thread.sleep(50);
	    			} catch (InterruptedException e) {
	    				e.printStackTrace();
	    			}
	  
	         
	            if(errorCode == 10001)
	            {
					break;
	            }	
	            
	            // This is the final pass once reading is done. It drains anything still queued,
	            // then hands the collected links to parser.configure before adding them to the
	            // output.
	            if(this.readFinished){
	            	
					this.flushPrestore();
				
		            this.parseLoop();
	            	
	        		parser.configure(itemList);
	

	    		if (contentType==0){
					LorriTorLog.logInfo(tag,"begin to serialize item");
				// For type 0 the links are serialized like parsed items; otherwise they are added
				// as they are.
				this.tempItemList.addAllItems(itemList.items);
				serializeItemArray(tempItemList,outputList);
				LorriTorLog.logInfo(tag,"end of serializing item");
				}
				else
				{				
					this.outputList.addAllItems(this.itemList.items);
				}	    		
	    		this.itemList.clear();
	            // Keeps a parse failure from the final pass visible in the result message.
	            if (errorCode != 10001)
	            	errorCode = 0;
	            finished = true;
	            }
			}	

			
		}
		catch(Exception ex)
		{
			// Any exception in the loop ends with errorCode 2, including configure being called on
			// a null parser.
			LorriTorLog.logDebug(tag, "Parser Thread Exception!!");
			errorCode = 2;
		}
		
		
		// No 406 notice is sent after a zero state or a read failure.
		if(state != 0 && errorCode != 1)
			handler.sendMessage(handler.obtainMessage(406, 80, 0));
		
		Bundle bundle = new Bundle();
		bundle.putInt("task_mod", contentType);
		
		// resultHandler must be set by now. arg1 carries 0 on success, otherwise the error code.
		if (errorCode == 0) {
			LorriTorLog.logDebug(tag, "Parser Thread Success!!");
			resultHandler.postMessage(104, 0, 0, bundle);
		} else {
			LorriTorLog.logDebug(tag, "parser Thread fail!! Error code = " + errorCode);
			resultHandler.postMessage(104, errorCode, 0, bundle);
		}		
			
		looperThread.quitLooper();
		running = false;
	}

}
