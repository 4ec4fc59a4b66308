/*
 * Parses the ATCommand.xml asset once into a DOM and replays named policies from it through an
 * ATReadThread, which does the port work and sends the commands. sendCommAfterGetParamers finds
 * the policy by its id attribute and walks its sections in a fixed order: params, then init, then
 * every queryinfo, then every syncstart, and finally syncend through doSyncend. Commands inside
 * queryinfo and syncstart go through execCMDCommand. Between elements the handler's exit flag is
 * polled, and a set flag raises CancelException. Like any other failure, that still runs syncend
 * before it surfaces as CommonException.
 */
package com.lorritor.atparser;

import android.content.Context;
import android.content.res.Resources;

import com.lorritor.ATReadThread;
import com.lorritor.CancelException;
import com.lorritor.CommonException;
import com.lorritor.bluetooth.ExceptionForUI;
import com.lorritor.config.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ATConfiguration {
	
	/**
	 * Parsed once in the constructor and only read afterwards; every XPath query of every policy
	 * runs against it.
	 */
	private Document doc = null;
	private XPath xpath = XPathFactory.newInstance().newXPath();
	private String TAG = "Configuration";
	
	/**
	 * Receives every command, port operation and flag this class produces; it is assigned after
	 * parsing, so it is still null while setDocument runs.
	 */
	private ATReadThread atHandler = null;
	
	/**
	 * Parsing happens first, so a missing or malformed asset throws CommonException before the
	 * handler is stored.
	 */
	public ATConfiguration(Context activity, ATReadThread sender) throws Exception {
		super();
		
		setDocument(activity);
		atHandler = sender;
	}
	
	private void setDocument(Context activity) throws Exception{
		Resources r = activity.getResources();
		// The stream is closed by try-with-resources, and any I/O or parse failure is replaced by
		// a CommonException that carries no cause.
		try (InputStream ins = r.getAssets().open("ATCommand.xml")) {
			DocumentBuilderFactory builderfactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = null;
			builder = builderfactory.newDocumentBuilder();
			doc = builder.parse(ins);
		} catch(Exception e) {
			throw new CommonException();
		}
	}
	
	/**
	 * syncend runs after normal completion, or from the catch. Any exception from an earlier
	 * step, CancelException included, reaches the caller as CommonException.
	 */
	public void sendCommAfterGetParamers(String policyName) throws Exception, ExceptionForUI {
		try {
			// NODE evaluation returns the first matching params element, or null when the policy
			// has none.
			Node nodeparam = (Node) xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/params", doc, XPathConstants.NODE);
			NodeList eList = null;
			if (nodeparam == null) {
				// Without a params section waitparser is forced off; with one but no waitparser
				// element, the handler's flag is left as it was.
				atHandler.SetWaitParser(false);
			} else {
				Element e = (Element) nodeparam;
				// getElementsByTagName("*") returns every descendant in document order, not only
				// direct children, and the same holds in the loops below.
				eList = e.getElementsByTagName("*");
				for (int i = 0, size = eList.getLength(); i < size; i++) {
					Element E = (Element) eList.item(i);
					String nodeName = E.getTagName();
					
					if ("waitparser".equalsIgnoreCase(nodeName)) {
						String txt = E.getTextContent().trim();
						// Only the exact trimmed text 1 turns waiting on; 0, true or an empty
						// element all turn it off.
						atHandler.SetWaitParser("1".equals(txt) ? true : false);
					}
				}
			}
			
			
			Node node = (Node) xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/init", doc, XPathConstants.NODE);
			// The init section is used without a null check, so a policy lacking one raises
			// NullPointerException. The outer catch turns that into syncend plus CommonException.
			Element e = (Element) node;
			eList = e.getElementsByTagName("*");
			String Pv = null;
			for (int i = 0, size = eList.getLength(); i < size; i++) {
				Element E = (Element) eList.item(i);
				String nodeName = E.getTagName();
				// Cancellation is checked before each init element, so a long init sequence can
				// stop between steps but not during a sleep or a send.
				if (atHandler.GetExitDotask()) throw new CancelException();
				if ("cmd".equalsIgnoreCase(nodeName)) {
					Pv = E.getAttribute("property");
					if (Pv.equalsIgnoreCase("operation")) {
						String txt = E.getTextContent().trim();
						// Operation text is matched by prefix after lowercasing. For example,
						// "Sleep:250" splits into "Sleep" and "250" and sleeps 250 ms, while
						// "sleep" alone or "sleep:abc" does nothing.
						if (txt != null && txt.toLowerCase().indexOf("sleep") == 0) {
							String[] s = txt.split(":");
					    	if (s.length > 1 && Pattern.matches("\\d+", s[1])) {
					    		
					    		// \d+ allows digits only, but a value beyond int range still makes
					    		// parseInt throw, which ends the policy through the outer catch.
					    		int t = Integer.parseInt(s[1]);
					    		Thread.sleep(t);
							} 
						} else if (txt != null && txt.toLowerCase().indexOf("portopen") == 0){
							atHandler.OpenPort();
						} else if (txt != null && txt.toLowerCase().indexOf("portclose") == 0){
							atHandler.Close();
						}
					} else if (Pv.equalsIgnoreCase("portopen")) {
						atHandler.OpenPort();
					} else if (Pv.equalsIgnoreCase("callback")) {
						// The callback text is passed untrimmed, whitespace included.
						String callBack = E.getTextContent();
						Logger.pld(TAG, "callBack:" + callBack);
						atHandler.SetCallbackStr(callBack);
					} else if (Pv.equalsIgnoreCase("at")) {
						// getAttribute yields an empty string for an absent attribute, so these
						// checks supply the defaults: count 1, timeout 60000 and result false.
						String count = E.getAttribute("count");
						if (count == null || count.length() <= 0) count = "1";
						
						String timeout = E.getAttribute("timeout");
						if (timeout == null || timeout.length() <= 0) timeout = "60000";
				        
						String result = E.getAttribute("result");
						if (result == null || result.length() <= 0) result = "false";
						
						String cmd = E.getTextContent();
						StringBuffer sb = new StringBuffer();
						sb.append("Count = ").append(count).append(", ");
						sb.append("Result = ").append(result).append(", ");
						sb.append("Timeout = ").append(timeout).append(", ");
						sb.append("Cmd = ").append(cmd);
						Logger.pld(TAG, sb.toString());
						atHandler.sendInitComm(count, result, timeout, cmd);
					} else if (Pv.equalsIgnoreCase("sleep")) {
						String sleep = E.getTextContent();
						Logger.pld(TAG, "Sleep:" + sleep);
						
						// The text must be a plain integer of milliseconds. An interrupted sleep
						// ends the policy through the outer catch, which runs syncend.
						int intSleep = Integer.parseInt(sleep);
						long l = intSleep;
						try {
							Thread.sleep(l);
						} catch (Exception e1) {
							e1.printStackTrace();
							throw e1;
						}
					}
				}
			}
			
			// NODESET returns every queryinfo of the policy in document order, or an empty list,
			// so a policy without one simply skips this stage.
			NodeList queryList = (NodeList) xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/queryinfo", doc, XPathConstants.NODESET);
			int querySize = queryList.getLength();
			for (int i = 0; i < querySize; i++) {
				if (atHandler.GetExitDotask()) throw new CancelException();
				Node queryNode = queryList.item(i);
				Element queryE = (Element) queryNode;
				String caletype = queryE.getAttribute("caletype");
				// A section whose caletype is exactly 1 is skipped; any other value, or none, runs
				// it.
				if (caletype == null || !caletype.equals("1")) {
					// Nested elements are reached too, so every cmd anywhere under the section
					// runs in document order. Exceptions from execCMDCommand, including
					// NoUnitException from a failed condition, are not caught here and end the
					// whole policy.
					NodeList queryEchildList = queryE.getElementsByTagName("*");
					int queryEchildSize = queryEchildList.getLength();
					for (int j = 0; j < queryEchildSize; j++) {
						Element cE = (Element) queryEchildList.item(j);
						String cEName = cE.getTagName();	
						if (cEName.equalsIgnoreCase("cmd")) {
							execCMDCommand(cE);
						}
					}	
				}
			}

			
			NodeList operList = (NodeList) xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/syncstart", doc, XPathConstants.NODESET);
			int operSize = operList.getLength();	
			for (int i = 0; i < operSize; i++) {
				// Checked once per syncstart section, not once per child command.
				if (atHandler.GetExitDotask()) throw new CancelException();
				Node syncNode = operList.item(i);
				Element syncE = (Element) syncNode;
				String caletype = syncE.getAttribute("caletype");
				if (caletype == null || !caletype.equals("1")) {
					syncE.getAttribute("location");
					NodeList syncEchildList = syncE.getElementsByTagName("*");
					int syncEchildSize  = syncEchildList.getLength();
					for (int j = 0; j < syncEchildSize; j++) {
						Element cE = (Element) syncEchildList.item(j);
						String cEName = cE.getTagName();
						if (cEName.equalsIgnoreCase("cmd")) {
								try {
									execCMDCommand(cE);
								} catch (NoUnitException ee) {
									ee.printStackTrace();
									break;
								}
							} else if (cEName.equalsIgnoreCase("operation")) {
								String capacity = cE.getAttribute("totalcapacity");
								String usecapacity = cE.getAttribute("usedcapacity");
								String property = cE.getAttribute("name");
								String strCmdcount = cE.getAttribute("cmdcount");
								int cmdCount;
								
								// An absent cmdcount means one command, and a non-numeric value
								// throws NumberFormatException. A count of 0 or below matches
								// neither branch, so the operation is ignored.
								if (strCmdcount.isEmpty()) cmdCount = 1;
								else cmdCount = Integer.valueOf(strCmdcount);
								
								// Only name="read" is acted on. For example, cmdcount 1 sends one
								// read cmd, and cmdcount 3 hands a whole cmdgroup to the handler.
								if (property.equalsIgnoreCase("read") && cmdCount == 1) {
									// This takes the first cmd inside the current operation
									// element.
									Node readerNode = (Node) xpath.evaluate("cmd", cE, XPathConstants.NODE);
									Element rE = (Element) readerNode;
									String attr = rE.getAttribute("property");
						    	 	// The cmd must itself carry property read; startidx and step
						    	 	// are passed as raw strings, empty when absent.
						    	 	if (attr.equalsIgnoreCase("read")) {
						    	 		String startidx = rE.getAttribute("startidx");
						    	 		String step = rE.getAttribute("step");
						    	 		String timeout = rE.getAttribute("timeout");
										if (timeout == null || timeout.length() <= 0) timeout = "60000";
						    	 		String cmd = rE.getTextContent();
						    	 		StringBuffer sb = new StringBuffer();
						    	 		sb.append("Cmd:").append(cmd).append("\n");
						    	 		sb.append("Capacity:").append(capacity).append("\n");
						    	 		sb.append("Usecapacity:").append(usecapacity).append("\n");
						    	 		sb.append("Startidx:").append(startidx).append("\n");
						    	 		sb.append("Step:").append(step).append("\n");
						    	 		sb.append("timeout:").append(timeout).append("\n");
						    	 		Logger.pld(TAG, sb.toString());
			
						    	 		atHandler.sendReadComm(cmd, capacity, usecapacity, startidx, step, timeout);
						    	 	}
								} else if (property.equalsIgnoreCase("read") && cmdCount > 1) {
									// As above, this takes the first cmdgroup inside the current
									// operation element.
									Node readerNode = (Node) xpath.evaluate("cmdgroup", cE, XPathConstants.NODE);
									Element rE = (Element) readerNode;
									String attr = rE.getAttribute("property");
						    	 	if (attr.equalsIgnoreCase("read")) {
						    	 		// CmdGroup reads the group node itself, and its start
						    	 		// index, step and timeout take the place of the per-cmd
						    	 		// attributes used in the single-command case.
						    	 		CmdGroup cmdGroup = new CmdGroup(readerNode);
						    	 		StringBuffer sb = new StringBuffer();
						    	 		sb.append("Capacity:").append(capacity).append("\n");
						    	 		sb.append("Usecapacity:").append(usecapacity).append("\n");
						    	 		Logger.pld(TAG, sb.toString());
						    	 		atHandler.sendReadCmdGroup(cmdGroup, capacity, usecapacity, cmdGroup.startIndex, cmdGroup.step, cmdGroup.timeout);
						    	 	}
								}
							}
						}	
					}
				}
		} catch (Exception e) {
			// syncend still runs on failure or cancellation, so the closing commands are sent. If
			// doSyncend itself throws here, that exception reaches the caller instead of
			// CommonException.
			e.printStackTrace();
			doSyncend(policyName);
			throw new CommonException();
		}
		// On success syncend runs once here, outside the try, so its failures are not wrapped.
		doSyncend(policyName);
	}
	
	/**
	 * Runs one cmd element and dispatches on its property attribute: parser selects the parser, at
	 * sends a command, sleep pauses, condition checks a stored value, and callback or any other
	 * value does nothing.
	 */
	private void execCMDCommand(Element cE) throws Exception {
		String cmd = cE.getTextContent();
		String property = cE.getAttribute("property");
		String policy = cE.getAttribute("policy");
		String classname = cE.getAttribute("classname");
		// An empty policy attribute falls back to id, so either attribute can name the parser
		// policy.
		if (policy == null || policy.length() <= 0) 
			policy = cE.getAttribute("id");
	    	
    	if (property.equalsIgnoreCase("parser") && policy != null) {	    			
			if (policy.length() > 0) {
				// The class is set before the policy; with no classname only the policy changes.
				if (classname != null && classname.length() > 0) atHandler.SetParserClass(classname);
				atHandler.SetParserPolicy(policy);	 
			}
    	} else if (property.equalsIgnoreCase("at")) {	    		
    		String listname = null;
    		String count = cE.getAttribute("count");
			if (count == null || count.length() <= 0) count = "1";
			
			String timeout = cE.getAttribute("timeout");
			if (timeout == null || timeout.length() <= 0) timeout = "60000";
	        
			String result = cE.getAttribute("result");
			if (result == null || result.length() <= 0) result = "false";
			
			String regMatch = null;
			// getAttributeNode tells absent from empty: reg_match="" gives an empty string, not
			// null, and still counts as present below.
			if (cE.getAttributeNode("reg_match") != null) regMatch = cE.getAttribute("reg_match"); 
			
			String regSplit = null;
			if (cE.getAttributeNode("reg_split") != null) regSplit = cE.getAttribute("reg_split"); 
			
			String lstMatch = null;
			if (cE.getAttributeNode("lst_match") != null) lstMatch = cE.getAttribute("lst_match"); 
			
			StringBuffer sb = new StringBuffer();
			sb.append("Count = ").append(count).append(", ");
			sb.append("Result = ").append(result).append(", ");
			sb.append("Timeout = ").append(timeout).append(", ");
			sb.append("regMatch = ").append(regMatch).append(", ");
			sb.append("regSplit = ").append(regSplit).append(", ");
			sb.append("Cmd = ").append(cmd);	
			Logger.pld(TAG, sb.toString());
			
			// Both regex attributes, or lst_match alone, send the command through
			// sendCommThenPutDataInMap; otherwise it goes plainly through sendOperComm.
			if ((regMatch != null && regSplit != null) || (lstMatch != null)) {
				NamedNodeMap l = cE.getAttributes();
				int aSize = l.getLength();
				ArrayList<String> pList = new ArrayList<String>();
				
				// Every attribute outside the listed control set is forwarded as name:value. For
				// example, list="calls" adds "list:calls" and also registers calls through
				// addlistmap; policy, id and classname pass through the same way.
				for (int m = 0; m < aSize; m++) {
					Attr a = (Attr) l.item(m);
					String aName = a.getName();
					if (!aName.equalsIgnoreCase("reg_match") 
							&& !aName.equalsIgnoreCase("reg_split") 
							&& !aName.equalsIgnoreCase("property") 
							&& !aName.equalsIgnoreCase("count") 
							&& !aName.equalsIgnoreCase("result") 
							&& !aName.equalsIgnoreCase("timeout") 
							&& !aName.equalsIgnoreCase("lst_match") 
							&& !aName.equalsIgnoreCase("value_key")
							&& !aName.equalsIgnoreCase("valid_value")
							&& !aName.equalsIgnoreCase("exception_des")) {
						if (aName.equalsIgnoreCase("list")){
							listname = a.getValue();
							atHandler.addlistmap(listname);
						}
						String aValue = a.getValue();
						String nAndv = aName + ":" + aValue;
						pList.add(nAndv);
					}
				}
				// listname holds the last list attribute seen, or null when there is none.
				atHandler.sendCommThenPutDataInMap(cmd, regMatch, regSplit, pList, count, result, timeout, lstMatch, listname);
			} else {
				atHandler.sendOperComm(count, result, timeout, cmd);
			}
    	} else if (property.equalsIgnoreCase("callback")) {
    		
    	} else if (property.equalsIgnoreCase("sleep")) {
			String sleep = cE.getTextContent();
			Logger.pld(TAG, "Sleep:" + sleep);
			
			// The text must be a plain integer; a NumberFormatException or an interrupted sleep
			// propagates to the caller.
			int intSleep = Integer.parseInt(sleep);
			long l = intSleep;
			try {
				Thread.sleep(l);
			} catch (Exception e1) {
				throw e1;
			}
    	} else if (property.equalsIgnoreCase("condition")) {
    		String valueKey = cE.getAttribute("value_key");
			// Defaults are value_key ERROR, valid_value OK and a generic description for the
			// exception.
			if (valueKey == null || valueKey.length() <= 0) valueKey = "ERROR";
			
			String validValue = cE.getAttribute("valid_value");
	        
			if (validValue == null || validValue.length() <= 0) validValue = "OK";
			
			String exceptiondes = cE.getAttribute("exception_des");
			
			if (exceptiondes == null || exceptiondes.length() <= 0) exceptiondes = "missing certain unit";
			
			StringBuffer sb = new StringBuffer();
			sb.append("valuekey = ").append(valueKey).append(", ");
			sb.append("validvalue = ").append(validValue);
			Logger.pld(TAG, sb.toString());
			
			// A false check throws NoUnitException, which a syncstart loop absorbs but a queryinfo
			// loop passes on to the outer catch.
			if (!atHandler.CheckCondition(valueKey, validValue)) {
				throw new NoUnitException(exceptiondes);
			}
    	}
	}
	
	/**
	 * Sends the policy's closing commands: at elements go through sendNormalComm, sleep pauses,
	 * and operation closes the port or sleeps. Only XPath errors become CommonException; other
	 * failures propagate unchanged.
	 */
	private void doSyncend(String policyName) throws InterruptedException, Exception {
		try {
			// Only direct cmd children of syncend are selected, in document order.
			NodeList endList = (NodeList) xpath.evaluate("/atcommand/policy[@id='" + policyName + "']/syncend/cmd", doc, XPathConstants.NODESET);
	    	int listSize = endList.getLength();
	    	for (int i = 0; i < listSize; i++) {
	    		Node endNode = endList.item(i);
	    		Element endE = (Element) endNode;
	    		String attrValue = endE.getAttribute("property");
	    		if (attrValue != null && attrValue.equalsIgnoreCase("at")) {
	    			String count = endE.getAttribute("count");
	    			if (count == null || count.length() <= 0) count = "1";
	    			
	    			String timeout = endE.getAttribute("timeout");
	    			if (timeout == null || timeout.length() <= 0) timeout = "60000";
	    	        
	    			String result = endE.getAttribute("result");
	    			if (result == null || result.length() <= 0) result = "false";
	    			
	    			String cmd = endE.getTextContent();
	    			StringBuffer sb = new StringBuffer();
	    			sb.append("Count = ").append(count).append(", ");
	    			sb.append("Result = ").append(result).append(", ");
	    			sb.append("Timeout = ").append(timeout).append(", ");
	    			sb.append("Cmd = ").append(cmd);	
	    			
	    			Logger.pld(TAG, sb.toString());
	    			atHandler.sendNormalComm(count, result, timeout, cmd);
	    		} else if (attrValue != null && attrValue.equalsIgnoreCase("sleep")) {
	    			String sleep = endE.getTextContent();
	    			Logger.pld(TAG, "Sleep:" + sleep);
	    			
	    			int intSleep = Integer.parseInt(sleep);
	    			long l = intSleep;
	    			// An interrupted sleep here is only logged, so the remaining closing commands
	    			// still run; a non-integer value still throws from parseInt.
	    			try {
	    				Thread.sleep(l);
	    			} catch (Exception e1) {
	    				e1.printStackTrace();
	    			}
	    		} else if (attrValue != null && attrValue.equalsIgnoreCase("operation")) {
	    			String closeAttrValue = endE.getTextContent();
	    			// Compared against the untrimmed text, so the element must hold exactly
	    			// portclose, in any letter case.
	    			if (closeAttrValue.equalsIgnoreCase("portclose")) {
	    				atHandler.Close();
	    			} else if (closeAttrValue != null && closeAttrValue.toLowerCase().indexOf("sleep") == 0) {
	    				String[] s = closeAttrValue.split(":");
	    		    	if (s.length > 1 && Pattern.matches("\\d+", s[1])) {
	    		    		int t = Integer.parseInt(s[1]);
	    		    		Thread.sleep(t);
	    		    	}
	    			}
	    		}
	    	}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			throw new CommonException();
		}
	}
}
