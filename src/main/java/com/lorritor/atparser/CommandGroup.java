/*
 * Builds an ordered list of command steps from an XML element and runs them over an AtChannel.
 * execute writes each step's command, reads its reply, and stores the extracted text in the shared
 * results map under the step id. Later steps can splice those stored results into their own
 * commands through CommandStep.buildCommand, so a step only sees results saved earlier in the same
 * run. After all steps, the results of steps flagged validResult are joined with commas and,
 * depending on recordResponse, turned into bytes.
 */
package com.lorritor.atparser;

import com.lorritor.ATReadThread;
import com.lorritor.bluetooth.ResponseBuffer;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//for multiple command with results.
public class CommandGroup {
	/**
	 * Package-visible so CommandStep.buildCommand can read results from earlier steps; execute
	 * clears it at the start of every run.
	 */
	HashMap<String, String> results = new HashMap<String, String>();  //<id, result>
	ArrayList<CommandStep> commands = new ArrayList<CommandStep>();
	String property;
	String startIndex = "";
	String step = "";
	String timeout = "60000";
	/**
	 * Only "hexstr-bytes" (any case) makes execute decode the joined result into bytes; any other
	 * value yields an empty array.
	 */
	String recordResponse = "";
	
	public CommandGroup(Node node) {
		property = "";
		
		NamedNodeMap propMap = node.getAttributes();
		// Attribute names match case-insensitively and values are trimmed; unrecognised attributes
		// are ignored.
		for (int j=0; j< propMap.getLength(); j++) {
	        Node attr = propMap.item(j);
	        
	        String attrName = attr.getNodeName();
	        String attrVal = attr.getNodeValue().trim();
  
	        if (attrName.equalsIgnoreCase("property")){
	        	property = attrVal;
	        } else if (attrName.equalsIgnoreCase("startidx")){
	        	startIndex = attrVal;
	        } else if (attrName.equalsIgnoreCase("step")){
	        	step = attrVal;
	        } else if (attrName.equalsIgnoreCase("timeout")){
	        	timeout = attrVal;
	        } else if (attrName.equalsIgnoreCase("recoderesponse")){
	        	recordResponse = attrVal;
	        }  
		}
		
		StringBuffer praseLog = new StringBuffer();
        praseLog.append("Startidx:").append(startIndex).append("\n").
        append("Step:").append(step).append("\n").
        append("timeout:").append(timeout).append("\n");
        
        LorriTorLog.logDebug("CmdGroup", praseLog.toString());
        
		NodeList nodelist = node.getChildNodes();
		// Only element children become steps, so text and comment nodes between them are skipped;
		// their document order is the execution order.
		for (int i=0; i< nodelist.getLength(); i++){
			Node child = nodelist.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE){
				CommandStep cmdStep = new CommandStep(this, child);
				commands.add(cmdStep);
			}
		}
	}
	
	//============ Get At Response ================
	private byte[] hexToBytes(String hexStr){
		byte[] bytes;
		int nBytes, nHex;
		
		// Validate
		if (hexStr==null || hexStr.length()==0 || hexStr.length()%2!=0) {
			// Null, empty or odd-length input gives an empty array rather than a partial decode.
			return new byte[0]; 
		}
		
		nHex = hexStr.length();	
		nBytes = nHex/2;
		bytes = new byte[nBytes];
		for (int i=0; i<nHex; i=i+2) {
			String strHexByte = hexStr.substring(i, i+2);
			// Each two-digit pair is parsed base 16 and narrowed to a byte, e.g. "0AFF" gives {10,
			// -1}; a non-hex pair throws NumberFormatException.
			byte oneByte= (byte)Integer.parseInt(strHexByte,16);
			bytes[i/2]=oneByte;
		}
		
		return bytes;
	}
	
	/**
	 * Lets the channel's checked ATException and the Exception thrown below propagate without a
	 * throws clause.
	 */
	@SneakyThrows
	public byte[] execute(String startIndex, String step, int timeout, AtChannel channel){
		String atResponse ="";
		
		// Clearing first keeps results from a previous run out of this run's commands.
		results.clear();
		for (CommandStep cmdStep: commands){
			String strCmd = cmdStep.buildCommand(startIndex, step);			
			// unescape is applied to the command text before it is turned into bytes with the
			// platform default charset.
			channel.writeCommand(ATReadThread.unescape(strCmd).getBytes(), timeout);
			
			ResponseBuffer response = new ResponseBuffer();
			channel.readResponse(response, timeout);
			// A reply with no data aborts the whole group with an exception.
			if (response.data == null){
				LorriTorLog.logError("CmdGroup", "response.buffer is null.");
				throw new Exception("response.buffer is null.");
			}
			
			atResponse = new String(response.data);
			
			LorriTorLog.logDebug("CmdGroup", "response: "+atResponse);
						
			if (cmdStep.saveResponse){
				String result = cmdStep.extractResult(atResponse);
				
				// An empty extraction from any saving step stops the group at once and returns an
				// empty array, so the remaining steps are never sent.
				if (result.length() == 0){
					return new byte[0];
				} else {
					results.put(cmdStep.id, result);
				}
			}
		}
		
		//combine valid result
		String finalResult = "";
		for (CommandStep cmdStep: commands){
			// Valid results are joined in step order, and empty ones are skipped so no doubled
			// commas appear, e.g. "12" and "34" give "12,34".
			if (cmdStep.validResult){
				String result = results.get(cmdStep.id);
				
				if (result.length() > 0){
					if (finalResult.length() > 0){
						finalResult += ",";
					}
					
					finalResult += result;
				}
			}
		}
		
		byte[] ret = new byte[0]; 

		if (recordResponse.equalsIgnoreCase("hexstr-bytes")){
			ret = hexToBytes(finalResult);
		}
		
		return ret;
	}

}
