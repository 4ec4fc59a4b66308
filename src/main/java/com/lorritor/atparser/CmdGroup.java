/*
 * Reads data over a command channel by running a configured group of text commands, built from an
 * XML element. Attributes of that element set the group's settings, and each child element becomes
 * a Command in document order. ReadData sends the commands in that order through an IOCallBack and
 * waits for each reply. For commands flagged to save their reply, it pulls the wanted data out and
 * keeps it in cmdResponse under the command id, so later commands can splice it into their own
 * text. It then joins the valid results and, for the "hexstr-bytes" recode type, turns the hex
 * into bytes.
 */
package com.lorritor.atparser;

import com.lorritor.ATReadThread;
import com.lorritor.bluetooth.ByteArrayData;
import com.lorritor.config.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CmdGroup {
	/**
	 * Sentinel for sequenceGroup meaning that matches are joined in the order they are found, not
	 * reordered.
	 */
	static final int NO_NEED_SEQUENCE = -1;
	static final String LOGTAG = "CmdGroup";
	/**
	 * Command id to extracted data. It is cleared at the start of each ReadData and read by the
	 * inner Commands' FormCommand, so a command can only use ids of commands earlier in the list.
	 */
	HashMap<String, String> cmdResponse;
	ArrayList<Command> cmds;
	
	String property;
	String startIndex;
	String step;
	String timeout;
	/**
	 * Only "hexstr-bytes" (any case) gives a non-empty result from ReadData.
	 */
	String recodeResponseType;
	
	public CmdGroup(Node nodeCmdGroup){
		cmdResponse = new HashMap<String, String>();
		cmds = new ArrayList<Command>();
		property = "";
		startIndex = "";
		step = "";
		timeout = "60000";
		recodeResponseType = "";
		
		NamedNodeMap attrMap = nodeCmdGroup.getAttributes();
		String nodeName, nodeValue;
		Node attr;
		for(int i = 0; i < attrMap.getLength(); i ++){
			attr = attrMap.item(i);
			nodeName = attr.getNodeName();
			nodeValue = attr.getNodeValue().trim();
			if(nodeName.equalsIgnoreCase("property"))
				property = nodeValue;
			else if(nodeName.equalsIgnoreCase("startidx"))
				startIndex = nodeValue;
			else if(nodeName.equalsIgnoreCase("step"))
				step = nodeValue;
			else if(nodeName.equalsIgnoreCase("timeout"))
				timeout = nodeValue;
			else if(nodeName.equalsIgnoreCase("recoderesponse"))
				recodeResponseType = nodeValue;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("Startidx:").append(startIndex).append("\n");
		sb.append("Step:").append(step).append("\n");
		sb.append("timeout:").append(timeout).append("\n");
		Logger.pld(LOGTAG, sb.toString());
		
		NodeList childNodes = nodeCmdGroup.getChildNodes();
		Node cmdNode;
		Command cmd;
		for(int i = 0; i < childNodes.getLength(); i++){
			cmdNode	= childNodes.item(i);
			if(cmdNode.getNodeType() == Node.ELEMENT_NODE){
				cmd = new Command(cmdNode);
				cmds.add(cmd);
			}
		}
	}
	
	public byte[] ReadData(String startIndex, String endIndex, int nTimeOut, IOCallBack __iocallback) throws Exception{
		String result;
		IOCallBack iocallback = __iocallback;
		
		cmdResponse.clear();
		
		ByteArrayData response;
		String strCmd, strResponse, validData;
		// Commands run strictly in list order, because FormCommand may splice in replies saved by
		// earlier commands.
		for(Command cmd : cmds){
			strCmd = cmd.FormCommand(startIndex, endIndex);
			iocallback.send((ATReadThread.parseComm(strCmd)).getBytes(), nTimeOut);
			response = new ByteArrayData();
			iocallback.recv(response, nTimeOut);
			// A missing buffer means no reply arrived, so the whole read fails rather than going
			// on with later commands.
			if(response.buffer == null){
				String szPrompt = "response.buffer is null.";
				Logger.ple(LOGTAG, szPrompt);
				throw new Exception(szPrompt);
			}
			strResponse = new String(response.buffer);
			Logger.pld(LOGTAG, "response: " + strResponse);
			// A reply not flagged for saving has still been read off the channel before the next
			// command is sent.
			if(!cmd.bSaveResponse)
				continue;
			validData = cmd.FetchValidData(strResponse);
			// An empty extraction stops the group at once, and the later commands are not sent.
			if(validData.length() == 0){
				return new byte[0];
				
			}else{
				cmdResponse.put(cmd.cmdID, validData);
			}
		}
		
		result = "";
		String response;
		for(Command cmd : cmds){
			if(cmd.bValidResult){
				response = cmdResponse.get(cmd.cmdID);
				// A comma goes only between non-empty pieces, so "A1", "", "B2" join to "A1,B2".
				if(response.length()>0 && result.length()>0)
					result += ",";
				result += response;
			}
		}
		
		byte[] returnBytes = new byte[0];
		// Any other recode type returns an empty array, even when result holds data.
		if(recodeResponseType.equalsIgnoreCase("hexstr-bytes"))
			returnBytes = HexStrToBytes(result);
		
		return returnBytes;
	}
	
	private byte[] HexStrToBytes(String response){
		byte[] resultBuffer;
		// Empty, null or odd-length input gives an empty array, since each byte needs exactly two
		// hex digits.
		if(response == null || response.length() == 0 || response.length()%2!= 0)
			return new byte[0];
		
		int len = response.length();
		resultBuffer = new byte[len/2];
		for(int i = 0; i< len; i += 2)
			resultBuffer[i/2] = (byte)Integer.parseInt(response.substring(i, i+2), 16);
		
		return resultBuffer;
	}

	private class Command{
		String cmdID;
		Pattern pattern;
		/**
		 * Regex group whose number orders the matches. NO_NEED_SEQUENCE keeps the order in which
		 * they were found.
		 */
		int sequenceGroup;
		int resultGroup;
		boolean bSaveResponse;
		boolean bValidResult;
		
		String cmdSubject;
		JSONObject jsonCmdDependences;
		String cmdTail;
		/**
		 * Text placed between spliced parameters, not after the last one. It can be overridden by
		 * a "separator" key in the JSON block.
		 */
		String separator;
		
		public Command(Node nodeCmd){
			cmdID ="";
			pattern = null;
			sequenceGroup = NO_NEED_SEQUENCE;
			resultGroup = 1;
			bSaveResponse = false;
			bValidResult = false;
			cmdSubject = "";
			jsonCmdDependences = null;
			cmdTail = "";
			separator = ",";
			
			NamedNodeMap attrMap = nodeCmd.getAttributes();
			String nodeName, nodeValue;
			Node attr;
			for(int i = 0; i < attrMap.getLength(); i++){
				attr = attrMap.item(i);
				nodeName = attr.getNodeName();
				nodeValue = attr.getNodeValue().trim();
				
				if(nodeName.equalsIgnoreCase("id"))
					cmdID = nodeValue;
				else if(nodeName.equalsIgnoreCase("pattern"))
					pattern = Pattern.compile(nodeValue);
				else if(nodeName.equalsIgnoreCase("sequencegroup"))
					sequenceGroup = Integer.valueOf(nodeValue);
				else if(nodeName.equalsIgnoreCase("resultgroup"))
					resultGroup = Integer.valueOf(nodeValue);
				else if(nodeName.equalsIgnoreCase("saveresponse"))
					bSaveResponse = Boolean.valueOf(nodeValue);
				else if(nodeName.equalsIgnoreCase("validresult"))
					bValidResult = Boolean.valueOf(nodeValue);
			}
			
			String cmdExpression = nodeCmd.getTextContent().trim();
			// Greedy match from the first "{" to the last "}". So "AT+R={...};" splits into
			// subject "AT+R=", the JSON block, and tail ";".
			Pattern p = Pattern.compile("\\{.*\\}");
			Matcher m = p.matcher(cmdExpression);
			if(m.find()){
				cmdSubject = cmdExpression.substring(0, m.start());
				cmdTail = cmdExpression.substring(m.end());
				try {
					jsonCmdDependences = new JSONObject(m.group());
					if(jsonCmdDependences.has("separator")){
						separator = jsonCmdDependences.getString("separator");
						// Removed so the separator is not emitted as a parameter by FormCommand.
						jsonCmdDependences.remove("separator");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// With invalid JSON, FormCommand emits just the subject and tail.
					jsonCmdDependences = null;
				}
			}else
				cmdSubject = cmdExpression;
			
			Logger.pli(LOGTAG, cmdExpression);
		}
		
		public String FetchValidData(String response){
			String result;
			result = response;
			Matcher m = null;
			ArrayList<Integer> arrayIndex;
			ArrayList<String> arrayResult;
			// Without a pattern, the whole reply is returned unchanged.
			if(pattern != null){
				result = "";
				m = pattern.matcher(response);
				if(sequenceGroup == NO_NEED_SEQUENCE)
					while(m.find()){
						// Every match contributes its result group, concatenated with nothing
						// between them.
						result  += m.group(resultGroup);
					}
				else{
					arrayIndex = new ArrayList<Integer>();
					arrayResult = new ArrayList<String>();
					while(m.find()){
						arrayIndex.add(Integer.valueOf(m.group(sequenceGroup)));
						arrayResult.add(m.group(resultGroup));
					}
					
					// join the results ordered by their sequence number, starting at 1
					int size, pos;
					size = arrayIndex.size();
					// For example, matches (seq 2, "CD") and (seq 1, "AB") give "ABCD".
					for(int i = 1; i<= size; i++){
						pos = arrayIndex.indexOf(i);
						result += arrayResult.get(pos);
					}					
				}
			}
			return result;
		}
		
		public String FormCommand(String startIndex, String endIndex){
			String result = cmdSubject;
			String key, value;
			try {
				if(jsonCmdDependences != null){
					Iterator<String> keys = jsonCmdDependences.keys();
					if(keys != null){
						while (keys.hasNext()){
							key = keys.next();
							value = jsonCmdDependences.getString(key);
							// The keys "startindex" and "endindex" insert the ReadData arguments.
							// Any other key's value names an earlier command id, whose saved reply
							// is inserted.
							if(key.equalsIgnoreCase("startindex"))
								result += startIndex;
							else if(key.equalsIgnoreCase("endindex"))
								result +=endIndex;
							else{
								result += cmdResponse.get(value);
							}
							
							if(keys.hasNext()){
								result += separator;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The tail always follows the parameters, even when the JSON block was absent or
			// invalid.
			result += cmdTail;
			
			Logger.pli(LOGTAG, result);
			
			return result;
		}
	}

}
