/*
 * Holds one command of a CommandGroup, parsed from an XML element. Its attributes set the
 * extraction regex and flags. Its text is split into a prefix, an optional JSON object in braces,
 * and a suffix. buildCommand rebuilds the text, putting in each JSON key's value: the start or
 * step argument, or a result already saved in the owning group. extractResult pulls this step's
 * result from a reply by joining regex groups, either in match order or ordered by a numeric
 * sequence group.
 */
package com.lorritor.atparser;

import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class CommandStep{
	final CommandGroup group;
	/**
	 * separator defaults to a comma and is replaced by the JSON "separator" key when present.
	 */
	String id, prefix, suffix, separator;
	Pattern pattern;
	/**
	 * resultGroup defaults to capture group 1; sequenceGroup -1 means results are not reordered.
	 */
	int sequenceGroup, resultGroup;
	JSONObject params;
	boolean saveResponse, validResult;
	
	public CommandStep(CommandGroup group, Node node) {
		this.group = group;
		this.id = "";
		this.pattern = null;
		this.sequenceGroup = -1;
		this.resultGroup = 1;
		this.saveResponse = false;
		this.validResult = false;
		this.prefix = "";
		this.params = null;
		this.suffix = "";
		this.separator = ",";
		
		NamedNodeMap propmap = node.getAttributes();
		for (int i = 0; i < propmap.getLength(); i++) {
	        Node attr = propmap.item(i);
	        
	        String attrname = attr.getNodeName();
	        String attrval = attr.getNodeValue().trim();
  
	        if (attrname.equalsIgnoreCase("id")){
	        	id = attrval;
	        } else if (attrname.equalsIgnoreCase("pattern")){
	        	// A bad regex or a non-numeric group number throws from the constructor;
	        	// Boolean.valueOf gives true only for "true", ignoring case.
	        	pattern = Pattern.compile(attrval);
	        }  else if (attrname.equalsIgnoreCase("sequencegroup")){
	        	sequenceGroup = Integer.valueOf(attrval);
	        }   else if (attrname.equalsIgnoreCase("resultgroup")){
	        	resultGroup = Integer.valueOf(attrval);
	        } else if (attrname.equalsIgnoreCase("saveresponse")){
	        	saveResponse = Boolean.valueOf(attrval);
	        } else if (attrname.equalsIgnoreCase("validresult")){
	        	validResult = Boolean.valueOf(attrval);
	        } 
		}
		
		String strCmd = node.getTextContent().trim();
		// The greedy match runs from the first '{' to the last '}', e.g.
		// AT+X={"startindex":"","endindex":""}; gives prefix "AT+X=" and suffix ";".
		Matcher paramsRegexMatcher = Pattern.compile("\\{.*\\}").matcher(strCmd);
		
		if (paramsRegexMatcher.find()){
			prefix = strCmd.substring(0, paramsRegexMatcher.start());
			suffix = strCmd.substring(paramsRegexMatcher.end());
			
			try {
				params = new JSONObject(paramsRegexMatcher.group());
				if (params.has("separator")){
					separator = params.getString("separator");
					// Removing the key keeps the separator out of the key loop in buildCommand.
					params.remove("separator");
				}
			} catch (JSONException e) {				
				e.printStackTrace();
				// With invalid JSON, params stays null, so buildCommand emits only prefix plus
				// suffix and the brace text is dropped.
				params = null;
			}
		} else {
			prefix = strCmd;
		}
		
        LorriTorLog.logInfo("CmdGroup", strCmd);
	}
	
	//pattern="x" - use regex to extract the result group of each match, ordered by $sequencegroup if set,
	//each group will be joined as the result of this step
	public String extractResult(String strResp){
		String result = "";
		if (pattern != null){
			Matcher matcher = pattern.matcher(strResp);
			
			int index = 0;
			if (sequenceGroup == -1){
				// Without a sequence group, the result groups of all matches are concatenated in
				// match order with nothing between them.
				while (matcher.find()){
					result += matcher.group(resultGroup);
				}
			} else {
				ArrayList<Integer> indexes = new ArrayList<Integer>();
				ArrayList<String> lines = new ArrayList<String>();
				
				while (matcher.find()) {
					indexes.add(Integer.valueOf(matcher.group(sequenceGroup)));
					lines.add(matcher.group(resultGroup));
				}
				
				int total = indexes.size();
				// Looks up each number from 1 to total among the captured sequence numbers, e.g.
				// sequence values 2,1 with lines "b","a" give "ab"; the numbers must be exactly
				// 1..n, or indexOf returns -1 and get throws.
				for (int number=1; number<=total; number++){
					index = indexes.indexOf(number);
					result += lines.get(index);
				}
			}
		} else {
			// Without a pattern, the whole reply is the result.
			result = strResp;
		}
		
		return result;
	}
	
	public String buildCommand(String start, String step){
		String command = prefix;
		
		try {
			if (params != null){
				Iterator<?> keys = params.keys();
				if (keys != null){
					while(keys.hasNext()) {
						String key = (String)keys.next();
						String val = params.getString(key);
					    
					    // "startindex" takes the start argument and "endindex" the step argument;
					    // any other key's value names a step id whose saved result is inserted, or
					    // the text "null" if none was saved.
					    if (key.equalsIgnoreCase("startindex")){
						    command += start;
					    } else if (key.equalsIgnoreCase("endindex")){
					    	command += step;
					    } else {
					    	command += group.results.get(val);
					    }
					    
					    // The separator goes only between values, e.g. prefix "AT+CPBR=", start
					    // "1" and step "10" give "AT+CPBR=1,10".
					    if (keys.hasNext()) {
					    	command += separator;
					    }
					}	
				}
			}
		} catch (JSONException e) {
			// On a JSONException the values appended so far are kept and the suffix is still
			// added.
			e.printStackTrace();
		}
		
		command += suffix;
		LorriTorLog.logInfo("CmdGroup", command);
		
		return command;
	}
	
}
