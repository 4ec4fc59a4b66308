package com.lorritor;

import android.os.Bundle;

import com.lorritor.atparser.AtCommandRunner;
import com.lorritor.atparser.CommandGroup;
import com.lorritor.bluetooth.UiException;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.log.LorriTorLog;
import com.lorritor.data.SyncSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ATReadThread extends BaseReadThread{

	/** command name for current subcontract*/
	public String command = null;
	/** variables map, which store all string type value */
	private HashMap variables = new HashMap();
	/** lists map, which store all arrylist type value */
	private HashMap lists = new HashMap();
	/** the response data from the call back,which is the full response */
	private String response = null;
	/** result code, used to judge AT command result for each AT command.<br>
	 * 0: completed the command,1: meet unexpected error*/	
	private int resultCode = 0;
	
	/**
	 * to indicate whether need to wait the callback is completed 
	 * before step into read the next(used for sms callback each time)
	 * */
	private boolean waitEnabled = false;
	
	/**
	 * Constructor, to create a ATReadThread object.
	 * 
	 * @param sync the synchronous session.
	 */
	public ATReadThread(SyncSession sync) {
		super(sync);
		waitEnabled = false;
		
	}

	/**
	 * to replace the \n \r with the real char. 
	 * @param str the string need to escape  
	 * @return the string which escaped. 
	 */
	public static String unescape(String str) {
		// Only the two-character sequences backslash-r and backslash-n are replaced, and a null
		// string throws.
		return str.replace("\\r", "\r").replace("\\n", "\n");
	}

	/**
	 * extract the number from the str, and ignore the char.
	 * @param str the string which will be extracted
	 * @return the number of this str.
	 */
	private String extractNumber(String str) {
		String tstr = str;
		if (str != null) {
			// Takes the first run of digits in the text. For example, "used 12 of 50" gives "12".
			// A null string, or one with no digits, is returned unchanged.
			Matcher m = Pattern.compile("\\d+").matcher(str);
			if (m.find()) {
				tstr = m.group();
			}
		}
		return tstr;
	}
	
	/**
	 * send AT command and Receive the response for it, and if there's an event on it,
	 * try to handle for it.
	 */
	protected void ensureDefaultSmsApp() {
		// A null or empty command only logs a warning, and the previously set matcher stays in
		// place.
		if(command==null||command.length()==0)
    	{
			LorriTorLog.logWarn("ATReadThread", "Call back is error!");
    		return;
    	}
    	command=unescape(command);
    	// The command is unescaped first, so each comma-separated part becomes one response
    	// terminator for the matcher.
    	String[] eots=command.split(",");
    	connection.setDataChecker(new AtResponseMatcher(this,eots));
	}

	/**
	 * send AT command to device and receive the response for read the data from device.
	 * @param cmdGroup the command group which used to send at command.
	 * @param cap the name of capacity 
	 * @param useCap the name of useCapacity
	 * @param index the startIndex
	 * @param step the readStep
	 * @param timeout the timeout(ms)
	 */
	public void sendReadCmdGroup2(CommandGroup cmdGroup, String cap, String useCap,
			String index, String step, String timeout) throws ATException{

		LorriTorLog.logPerformance("Enter sendReadCmdGroup()");
		
		try {
			int timeoutInt = 20000;

			String useCapacityVar = null;
			// "prefix:name" means the value is read from the variable after the colon. Any other
			// non-digit string is itself a variable name. Pure digits leave useCapacityVar null so the value
			// is parsed directly.
			if (null != useCap && useCap.indexOf(":") > 0)
				useCapacityVar = useCap.split(":")[1];
			else if (null != useCap && !Pattern.matches("\\d+", useCap))
				useCapacityVar = useCap;

			String capacityVar = null;
			if (null != cap && cap.indexOf(":") > 0)
				capacityVar = cap.split(":")[1];
			else if (null != cap && !Pattern.matches("\\d+", cap))
				capacityVar = cap;

			int p = Integer.parseInt(step); // steps
			int cycleTimes = 0; // how many times need to send cmd to dev.
			int allCapacity = 0; // Sum
			int useCapacity = 0; // use.
			int i = 0; // used for cycle times.
			byte[] data = null; // data get from dev.

			if(useCapacityVar!=null){
				String sc = (String) variables.get(useCapacityVar);
				// If the variable is missing, extractNumber returns null and parseInt throws. The
				// outer catch reports that as an ATException.
				useCapacity = Integer.parseInt(extractNumber(sc));
			}else{
				try{
					useCapacity = Integer.parseInt(useCap);
				}
				catch(Exception ex){
					useCapacity = 0;
					LorriTorLog.logWarn("ATReadThread", "ERROR: Failed to parse usecapacity!");
				}
			}
			if (capacityVar!=null) {
				String sc = (String) variables.get(capacityVar);
				allCapacity = Integer.parseInt(extractNumber(sc));
			} else {
				try{
					// On a parse failure allCapacity stays 0, so with a non-zero step no command
					// is sent.
					allCapacity = Integer.parseInt(cap);
				}
				catch(Exception ex){
					LorriTorLog.logWarn("ATReadThread", "ERROR: Failed to parse capacity!");
				}
			}

			// Rounds the cycle count up so a partial last window is still read. For example, a
			// capacity of 25 with step 10 gives 3 cycles. A step of 0 always means a single send.
			if (p != 0) {
				cycleTimes = allCapacity / p;
				if (allCapacity % p != 0)
					cycleTimes++; // how much strs store in dev.
			} else
				cycleTimes = 1;

			int indexInt = 0;
			if (null != index && index.indexOf(":") > 0) {
				String indexVar = index.split(":")[1];
				if (null != indexVar) {
					String indexValue = (String) variables.get(indexVar);
					indexInt = Integer.parseInt(extractNumber(indexValue));
				}
			} else if(null != index && index.length() > 0 && !Pattern.matches("\\d+", index)) {
				String indexValue = (String) variables.get(index);
				if(indexValue != null){
					indexValue = extractNumber(indexValue);
					indexInt = Integer.parseInt(indexValue);
				}
				else{
					if(null != index && index.trim().length() > 0){
						// The list must already exist through createList. Otherwise size() throws,
						// and the outer catch turns that into an ATException.
						ArrayList<String> list = (ArrayList<String>) lists.get(index);
						int listSize = list.size();
						data = null;
						timeoutInt = 20000;
						if(null != timeout && timeout.length() != 0){
							timeoutInt = Integer.parseInt(timeout);
						}
						for(i = 0; i < listSize; i++){
							try{
								data = cmdGroup.execute(list.get(i),"",timeoutInt,this);
							}catch(Exception ex){
								data = null;
							}
							
							if(data!=null){
								response = new String(data);
								LorriTorLog.logDebug("ATReadThread", "Receive Data:"+response);
								//reset the isRetry status of call back to false
								callback.setAborted(false);
								callback.onData(data);
								if (isStopped())
									throw new CancelException();
							}else{
								LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
							}
						}
						
						return;
					}
				}
			} else if(null != index && Pattern.matches("\\d+", index)) {
				indexInt = Integer.parseInt(index);
			}

			int endIndex = 0;

			// no capacity got from another sub command, can't continue
			if (useCapacity == 0) {
				LorriTorLog.logDebug("ATReadThread", "Exit sendReadCmdGroup()");
				return;
			}
			
			timeoutInt = 20000;
			if (null != timeout && timeout.length() != 0)
				timeoutInt = Integer.parseInt(timeout);
			
			//if not use cash syntax, then it will execute the command set for several times, base on the data number
			for (i = 0; i < cycleTimes; i++) {
				data = null;
				String param1 = "";
				String param2 = "";
				if(p == 0){
					param1 = index;	
					//Only can do once
				}
				else if (1 == p) {
					param1 = String.valueOf(indexInt);
					indexInt++;
				} else {
					// The window end is clamped to the capacity, so the last window may be shorter
					// than the step. The start index is passed first and the end index second.
					endIndex = indexInt + p - 1;
					if (endIndex > allCapacity)
						endIndex = allCapacity;
					param1 = String.valueOf(indexInt);
					param2 = String.valueOf(endIndex);
					indexInt += p;
				}
				
				try{
					//if the event time out, then it will continue, or retry the time out error.
					data = cmdGroup.execute(param1, param2,timeoutInt,this);
				}
				catch(Exception ex){
					data = null;
					// A failed send is tolerated except on the last cycle, where it aborts the
					// read.
					if(i == cycleTimes - 1)
						throw new ATException();
				}
				
				//if anything was received, then transfer the data to the callback. 
				if(data!=null){
					 response = new String(data);
					 LorriTorLog.logDebug("ATReadThread", "Receive Data:"+response);
					 //reset the isRetry status of call back to false
					 callback.setAborted(false);
					 callback.onData(data);
					 //wait and check whether finished handle msg sent to handler..
					 if(waitEnabled){
						 // Waits for the callback to finish handling the data: up to 101 polls of
						 // 100 ms, about 10 seconds. If it never reports handled, reading carries
						 // on anyway.
						 int j = 0;
						 while(true){
							 Thread.sleep(100);
							 if(callback.isFinished())
								 break;
							 if(j >= 100)
								 break;
							 j++;
						 }
					 }
					 //stop once the requested amount has been read
					 if (callback.getErrorCode()>=useCapacity) {
							break;
					 }
					 if (isStopped())
						 throw new CancelException();
				}else{
					LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logPerformance("Exit sendReadCmdGroup()");
			throw new ATException();
		}
		// a cancelled task ends with CancelException
		if(state == 0){
			LorriTorLog.logPerformance("Exit sendReadCmdGroup()");
			throw new CancelException();
		}
		LorriTorLog.logPerformance("Exit sendReadCmdGroup()");
	}

	/**
	 * Send AT command to the device by the parameter(AT command), the method will check
	 * the response from the device. If the response doesn't return or the response is other data,
	 * the result code is set to be 1 and an ATException is thrown to indicate this action is failed
	 * and should stop.
	 * @param retryTime command will retry by the times if fails
	 * @param isCheckResponse whether the response must contain OK
	 * @param timeoutStr the timeout for this action
	 * @param str the command will to be sent to the device
	 */
	public void sendInitComm2(String retryTime,String isCheckResponse,String timeoutStr,String str) throws ATException{
		LorriTorLog.logPerformance("Enter sendInitComm()");
		resultCode = sendNormalComm2(retryTime,isCheckResponse,timeoutStr,str);
		checkResult(resultCode, 1);
		if (resultCode != 0)
			throw new ATException();
		if(state == 0)
			throw new CancelException();
		
		LorriTorLog.logPerformance("Exit sendInitComm()");
	}

	/**
	 * send command to the device, and read the result from dev by the parameters.
	 * if the filter has the expression, then start filter.
	 * @param str the command will be sent to the device
	 * @param capacityStr capacity string
	 * @param useCapacityStr useCapacity string
	 * @param indexStr index string
	 * @param stepStr step string
	 * @param timeoutStr timeout string
	 */
	public void sendReadComm2(String str, String capacityStr,
			String useCapacityStr, String indexStr, String stepStr,String timeoutStr) throws ATException{

		LorriTorLog.logPerformance("Enter sendReadComm()");
		
		try {

			String start = unescape(str);
			String useCapacityVar = null;
			if (null != useCapacityStr && useCapacityStr.indexOf(":") > 0)
				useCapacityVar = useCapacityStr.split(":")[1];
			else if (null != useCapacityStr && !Pattern.matches("\\d+", useCapacityStr))
				useCapacityVar = useCapacityStr;

			String capacityVar = null;
			if (null != capacityStr && capacityStr.indexOf(":") > 0)
				capacityVar = capacityStr.split(":")[1];
			else if (null != capacityStr && !Pattern.matches("\\d+", capacityStr))
				capacityVar = capacityStr;

			int p = Integer.parseInt(stepStr); // steps
			int cycleTimes = 0; // how many times need to send cmd to dev.
			int allCapacity = 0; // Sum
			int useCapacity = 0; // use.
			int i = 0; // used for cycle times.

			if(useCapacityVar!=null){
				String sc = (String) variables.get(useCapacityVar);
				useCapacity = Integer.parseInt(extractNumber(sc));
			}else{
				try{
					useCapacity = Integer.parseInt(useCapacityStr);
				}
				catch(Exception ex){
					useCapacity = 0;
					LorriTorLog.logWarn("ATReadThread", "ERROR: Failed to parse usecapacity!");
				}
				
			}
			if (capacityVar!=null) {
				String sc = (String) variables.get(capacityVar);
				allCapacity = Integer.parseInt(extractNumber(sc));
			} else {
				try{
					allCapacity = Integer.parseInt(capacityStr);
				}
				catch(Exception ex){
					LorriTorLog.logWarn("ATReadThread", "ERROR: Failed to parse capacity!");
				}
			}

			if (p != 0){
				cycleTimes = allCapacity / p;
				if (allCapacity % p != 0) {
					cycleTimes++; // how much strs store in dev.
				}
			}
			else
				cycleTimes = 1;

			int indexInt = 0;
			if (null != indexStr && indexStr.indexOf(":") > 0) {
				String indexVar = indexStr.split(":")[1];
				if (null != indexVar) {
					String indexValue = (String) variables.get(indexVar);
					indexInt = Integer.parseInt(extractNumber(indexValue));
				}
			} else if(null != indexStr && indexStr.length() > 0 && !Pattern.matches("\\d+", indexStr)){
				String indexValue = (String) variables.get(indexStr);
				if(indexValue != null){
					indexValue = extractNumber(indexValue);
					indexInt = Integer.parseInt(indexValue);
				}
				else{
					if(null != indexStr && indexStr.trim().length() > 0){
						// The list must already exist through createList, or the outer catch turns
						// the failure into an ATException.
						ArrayList<String> list = (ArrayList<String>) lists.get(indexStr);
						int listSize = list.size();
						int timeoutInt = 20000;
						for(i = 0; i < listSize; i++){
							ResponseBuffer buffer = new ResponseBuffer();
							if(null != timeoutStr && timeoutStr.length() != 0){
								timeoutInt = Integer.parseInt(timeoutStr);
							}
							// Each list item is appended to the command prefix and terminated with
							// a carriage return.
							String tempStr = start + list.get(i) + "\r";
							try{
								LorriTorLog.logDebug("ATReadThread", start);
								writeCommand(tempStr.getBytes(), timeoutInt);
								LorriTorLog.logDebug("ATReadThread", "***AT Command:"+tempStr);
								readResponse(buffer, timeoutInt);
							}
							catch(Exception ex){
								//Do nothing, continue with the next item.
							}
							
							if(buffer.data!=null){
								response = new String(buffer.data);
								LorriTorLog.logDebug("ATReadThread", "Receive Data:"+response);
								//reset the isRetry status of call back to false
								callback.setAborted(false);
								callback.onData(buffer.data);
								if (isStopped())
									throw new CancelException();
							}else{
								LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
							}
						}
						
						return;
					}
				}
			} else if(null != indexStr && Pattern.matches("\\d+", indexStr)){
				indexInt = Integer.parseInt(indexStr);
			}

			int endIndex = 0;

			// no capacity got from another sub command, can't continue
			if (useCapacity == 0) {
				LorriTorLog.logDebug("ATReadThread", "Exit sendReadComm()");
				return;
			}
			
			int timeoutInt = 20000;
			
			//if not use cash syntax, then it will execute the command set for several times, base on the data number
			for (i = 0; i < cycleTimes; i++) {
				ResponseBuffer buffer = new ResponseBuffer();
				String cmd = null;
				
				if(p == 0){
					// With step 0 the raw index string is sent as is, once.
					cmd = start + indexStr + "\r";	
					//Only can do once
				}
				else if (1 == p) {
					cmd = start + indexInt + "\r";
					indexInt++;
				} else {
					// The window end is clamped to the capacity. With index 1, step 10 and
					// capacity 25 the commands carry 1,10 then 11,20 then 21,25.
					endIndex = indexInt + p - 1;
					if (endIndex > allCapacity)
						endIndex = allCapacity;
					cmd = start + indexInt + "," + endIndex + "\r";
					indexInt += p;
				}
				
				timeoutInt = 20000;
				if(null != timeoutStr && timeoutStr.length() != 0){
					timeoutInt = Integer.parseInt(timeoutStr);
				}

				try{
					//if the event time out, then it will continue, or retry the time out error.
					writeCommand(cmd.getBytes(), timeoutInt);
					LorriTorLog.logDebug("ATReadThread", "***AT Command:"+cmd);
					readResponse(buffer,timeoutInt);
				}
				catch(Exception ex){
					// A failed send is tolerated except on the last cycle, where it aborts the
					// read.
					if(i == cycleTimes - 1)
						throw new ATException();
				}
				
				//if anything was received, then transfer the data to the callback. 
				if(buffer.data!=null){
					 response = new String(buffer.data);
					 LorriTorLog.logDebug("ATReadThread", "Receive Data:"+response);
					 //reset the isRetry status of call back to false
					 callback.setAborted(false);
					 callback.onData(buffer.data);
					 //wait and check whether finished handle msg sent to handler..
					 if(waitEnabled){
						 // Same bounded wait as in sendReadCmdGroup2: at most 101 sleeps of 100
						 // ms, then reading continues even if isHandled() stayed false.
						 int j=0;
						 while(true){
							 Thread.sleep(100);
							 if(callback.isFinished())
								 break;
							 if(j >= 100)
								 break;
							 j++;
						 }
					 }
					 //stop once the requested amount has been read
					 if (callback.getErrorCode()>=useCapacity) {
							break;
					 }
					 if (isStopped())
						 throw new CancelException();
				}else{
					LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LorriTorLog.logPerformance("Exit sendReadComm()");
			throw new ATException();
		}
		// a cancelled task ends with CancelException
		if(state == 0){
			LorriTorLog.logPerformance("Exit sendReadComm()");
			throw new CancelException();
		}
		LorriTorLog.logPerformance("Exit sendReadComm()");
	}

    /**
     * send command to the device, and read the result from dev by the parameters.
     * if the filter has the expression, then start filter.
     * @param cmd the command will be sent to the device
     * @param regex the regex string to match the string get from the result string by device
     * @param groupStr groupStr string
     * @param variableNames variableNames ArrayList to indicate the variable name
     * @param times how many times need to resend
     * @param monitor not used
     * @param timeoutStr timeout string
     * @param listRegex listRegex
     * @param listName listName
     */
	public void sendCommThenPutDataInMap2(String cmd, String regex,
			String groupStr, ArrayList variableNames,String times,
			String monitor,String timeoutStr,String listRegex,String listName) {
		LorriTorLog.logPerformance("Enter sendCommThenPutDataInMap()");
		
		ResponseBuffer buffer = new ResponseBuffer();
		try {
			
			cmd = unescape(cmd);
			int cycleTimes = Integer.parseInt(times);
			int timeoutInt = Integer.parseInt(timeoutStr);
			
			for (int i = 0; i < cycleTimes; i++) {
				try{
					//if the event time out, then it will continue, or retry the time out error.
					LorriTorLog.logDebug("ATReadThread", cmd);
					writeCommand(cmd.getBytes(), timeoutInt);
					readResponse(buffer, timeoutInt);
				}
				catch(Exception ex){
					//Do nothing, retry on the next cycle.
				}
				
				if(buffer.data!=null){
					 response = new String(buffer.data);
					 LorriTorLog.logDebug("ATReadThread", "Receive Data:"+response);
					 break;
				}
				else
					LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
			}

			if(buffer.data==null)
				return;

			//Will get the list in the response and input to the global list.
			if (listRegex != null && listRegex.trim().length() != 0 
					&& listName != null && listName.trim().length() != 0){	
				Matcher matcher = Pattern.compile(unescape(listRegex),Pattern.DOTALL).matcher(response);
				Integer start = 0;
				ArrayList<String> list = (ArrayList<String>)lists.get(listName);
				// Each search resumes at the end of the previous match, and capture group 1 of
				// every match is appended to the named list. The list must already exist.
				while (true == matcher.find(start)) {
					start = matcher.end();					
					list.add(matcher.toMatchResult().group(1));
				}
			}
			
			if (regex != null && regex.trim().length() != 0) {
				Matcher m = Pattern.compile(unescape(regex),Pattern.DOTALL).matcher(response);
				String results[] = null;

				String re =  "";
				// On a match, response is narrowed to group 1 and group 2, if present, is kept in
				// re. With no match, the full response is split.
				if (m.find()) {
					response = m.group(1);
					if (m.groupCount() >= 2)
						try{
							re = m.group(2);
						}
						catch(Exception ex){
							//group 2 doesn't exist
						}
				}

				// groupStr is a regular expression used as the separator. An empty one yields
				// exactly {group 1, group 2}.
				String regexTemp = unescape(groupStr);
				if (null != regexTemp && regexTemp.length()>0) {
					results = response.trim().split(regexTemp);
				} else if(null != regexTemp && regexTemp.length()==0){ 
					results = new String[] {response,re};
				}

				int variableNamesSize = variableNames.size();
				for (int i = 0; i < variableNamesSize; i++) {
                    String t = (String) variableNames.get(i);
                    // Each entry is "name:index" or "name:index:operator". An entry without a
                    // colon makes variable[1] throw, which ends the whole method silently.
                    String variable[] = t.split(":");
                    String variableName = variable[0];
					String inputIndex = variable[1];
					String operator = "";
                    if (variable.length>2)
                    	operator = variable[2];
					// Comma-separated indexes are 1-based and concatenated. For example, "d:1,2"
					// with results {"a","b"} stores "ab".
					if(-1!=inputIndex.indexOf(",")){
						String[] indexs = inputIndex.split(",");
						StringBuffer sb = new StringBuffer();
						for(int k=0;k<indexs.length;k++){
							sb.append(results[Integer.parseInt(indexs[k])-1]);
						}
						variables.put(variableName,sb.toString());
					}else{
                        String value = "";
						if (variables.containsKey(variableName))
							value = (String)variables.get(variableName);
	
						String a1=null;
						// A single index is 0-based, unlike the comma form above. For example,
						// "x:0" takes results[0].
						a1 = results[Integer.parseInt(inputIndex)];
						// With operator "add" the new number is added to the stored one. For
						// example, a stored "5" and a new "3" give "8".
						if (value.length() >0 && operator.equalsIgnoreCase("add")){
							int v = Integer.parseInt(value.trim());
							int v2 = Integer.parseInt(a1.trim());
							a1 = String.valueOf(v + v2);
						}
						LorriTorLog.logInfo("ATReadThread", variableName + " = " + a1);
						variables.put(variableName, a1);
					}
				}
			}
		} catch (PatternSyntaxException pe) {
			pe.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		LorriTorLog.logPerformance("Exit sendCommThenPutDataInMap()");
	}


    /**
     * set whether the read waits for the callback to finish handling each response
     * @param enabled boolean value
     */
	public void setWaitEnabled(boolean enabled){
		waitEnabled = enabled;
	}

	/**
	 * check whether the variable value is equal to parameter expected, and return true or false
	 * @param variable the name of variable
	 * @param expected the string which will be compared with the value of variable name
	 * @return true if the value of variable name is equal to expected
	 */
	public boolean checkVariable(String variable, String expected) {	
		boolean isEquals = false;

		if (null != variable && variable.indexOf(":") > 0)
			variable = variable.split(":")[1];

		// A missing variable compares as not equal. The comparison ignores case.
		String value = (String) variables.get(variable);

		if (null != value && value.equalsIgnoreCase(expected))
			isEquals = true;
		return isEquals;
	}

	/**
	 * times is to control how many times the command will be sent until the response
	 * contains OK. If the response is checked and is empty or not OK, 1 is returned,
	 * otherwise 0.
	 * @param retryTime retry times
	 * @param isCheckResponse whether the response must contain OK
	 * @param timeoutStr timeout of the AT command
	 * @param str same as AT command
	 */
	public int sendNormalComm2(String retryTime,String isCheckResponse,String timeoutStr,String str) {	
		LorriTorLog.logPerformance("Enter sendNormalComm()");
		int sync = 0;
		ResponseBuffer buffer = new ResponseBuffer();
		String result = "";
		int times =Integer.parseInt(retryTime);
		int timeout=Integer.parseInt(timeoutStr);
		
		String start = unescape(str);
		
		for (int i = 0; i < times; i++) {
			try{
				LorriTorLog.logDebug("ATReadThread", start);
				writeCommand(start.getBytes(), timeout);
				readResponse(buffer,timeout);
				
				// result keeps the last non-null response across attempts, because an empty read
				// does not clear it.
				if(buffer.data!=null)
					result = new String(buffer.data);
				
				// The retry loop stops early only when "OK" appears after the first character. The
				// final check below accepts it anywhere.
				if(result.length()!=0&&result.toUpperCase().indexOf("OK")>0){
					LorriTorLog.logDebug("ATReadThread", "Receive Data:"+result);
					break;
				}else
					LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
			}
			catch(Exception ex){
				
			}
		}

		try { 
			// Only "true", in any case, enables the check. Any other value, including null, skips
			// it and the method returns 0.
			boolean monitorBoolean=Boolean.parseBoolean(isCheckResponse); 
			
			if(monitorBoolean){
				if(result == null||result.length()==0)
					throw new ATException();
				if(-1==result.toUpperCase().indexOf("OK")){
					throw new ATException("ERROR. Cause: data error!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed check is reported as 1 rather than thrown. Callers such as sendInitComm2
			// decide whether to throw.
			sync = 1;
		}
		LorriTorLog.logPerformance("Exit sendNormalComm()");
		return sync;
	}

    /**
     * run the AT script parser against the device.
     */
	@Override
	protected void doTask() {
		// errorCode starts at 1 so that any failure not handled below leaves it non-zero. It
		// becomes 0 only after a full parse.
		errorCode = 1;
		try {
		    AtCommandRunner parser = new AtCommandRunner(this.context, this);
			parser.runPolicy(deviceAddress);
			errorCode = 0;
		} catch (UiException e) {
			// A Bluetooth failure is marked for retry and reported with code 103. Other failures
			// keep code 1.
			retryPending = true;
			reportError(1);
			errorCode = 103;
		} catch (Exception e) {
			e.printStackTrace();
			reportError(1);
		}
		// Bluetooth is closed after success and after either caught failure.
		closeBluetooth(false);
	}

	/**
	 * Set current command
	 * @param command the command
	 */
	public void setCommand(String command) {
		this.command = command;
		ensureDefaultSmsApp();
	}

	/**
	 * create the local arraylist to store the data if current name is not contained.<br>
	 * the array list is used for store the value of variable data.
	 * @param listName the name of this arraylist
	 */
	public void createList(String listName){
		// An existing list is kept, not cleared, so repeated captures into the same name
		// accumulate.
		if(!lists.containsKey(listName)){
			ArrayList<String> list = new ArrayList<String>();
			lists.put(listName,list);
		}
	}

	/**
	 * send command to the device, and receive the response of the operation<br>
	 * So,the parameter isMonitor is used to control whether need to wait, if need, will throw the 
	 * ATException.
	 * @param times retry times.
	 * @param isMonitor whether wait for the response , get the response
	 * @param timeout timeout for this write
	 * @param str the command need to write
	 */
	public void sendOperComm2(String times, String isMonitor, String timeout,
			String str) throws ATException {
		LorriTorLog.logPerformance("Enter sendOperComm()");
		
		ResponseBuffer buffer = new ResponseBuffer();
		try {
			int t = Integer.parseInt(times);
			int tout = Integer.parseInt(timeout);
			boolean monitor = Boolean.parseBoolean(isMonitor);
			String result = null;
			str = unescape(str);
			//the result will be true or false by the param isMonitor
			for (int i = 0; i < t; i++) {
				LorriTorLog.logDebug("ATReadThread", str);
				// A write failure is not caught here. It ends the whole method with an ATException
				// whether or not monitoring is on.
				writeCommand(str.getBytes(), tout);
				try{
					readResponse(buffer,tout);
				} catch (Exception ex) {
					// Without monitoring, a failed read is ignored and the next attempt is made.
					if (monitor) {
						ex.printStackTrace();
						throw new ATException();
					}
				}
				
				if(buffer.data!=null){
					result = new String(buffer.data);
					LorriTorLog.logDebug("ATReadThread", "Receive Data:"+result);
					break;
				}else
					LorriTorLog.logDebug("ATReadThread", "Receive Data: null");
			}
			// Without monitoring, the method succeeds even when nothing was received.
			if (monitor) {
				if(result == null||result.length()==0){
					throw new ATException();
				}
				if(-1==result.toUpperCase().indexOf("OK")){
					throw new ATException("ERROR. Cause: data error!");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ATException();
		}
		LorriTorLog.logPerformance("Exit sendOperComm()");
	}

	/**
     * Send message type 106.
     * @param results
     */
	public void sendMessageType106(String results){
		Bundle bdata = new Bundle();
		// The content type travels with the message under "task_mod".
		bdata.putInt("task_mod", this.contentType);
		resultHandler.postMessage(106, results, bdata);
	}
	
	/**
     * Send message type 102.
     * @param results
     */
	public void sendMessageType102(String results){
		Bundle bdata = new Bundle();
		bdata.putInt("task_mod", this.contentType);
		resultHandler.postMessage(102, results, bdata);
	}
}
