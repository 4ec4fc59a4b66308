/*
 * Runs named policies of AT commands described in the ATCommand.xml asset, handing the commands to
 * the ATReadThread given at construction. The constructor parses the asset once into a DOM
 * document. runPolicy finds the policy element by its id attribute with XPath and walks its
 * sections in a fixed order: params, init, queryinfo, syncstart and finally syncend. The cmd
 * elements of queryinfo and syncstart go through runElement, which chooses its action from the
 * property attribute. Syncend runs once per runPolicy call, either after the other sections
 * succeed or after any Exception they raise, which then surfaces as an ATException.
 */
package com.lorritor.atparser;

import android.content.Context;

import com.lorritor.ATException;
import com.lorritor.ATReadThread;
import com.lorritor.CancelException;
import com.lorritor.bluetooth.UiException;
import com.lorritor.log.LorriTorLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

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

public class AtCommandRunner {

	/**
	 * XML document
	 */
	private Document document = null;

	/**
	 * XPath
	 */
	private XPath xpath = XPathFactory.newInstance().newXPath();

	private String logTag = "Configuration";

	/**
	 * Receives the AT commands, lists, flags and Bluetooth port actions; sleeps are done on the
	 * calling thread instead.
	 */
	private ATReadThread readThread = null;

	public AtCommandRunner(Context context, ATReadThread readthread)
			throws ATException {
		// loadConfig runs first, so a missing or unparsable asset throws ATException before the
		// thread reference is stored, and no runner is created.
		loadConfig(context);
		readThread = readthread;
	}

	/**
	 * Load configuration file
	 * 
	 * @param context
	 *            Context
	 * @throws ATException
	 */
	private void loadConfig(Context context) throws ATException {
		// Try-with-resources closes the stream whether parsing succeeds or not.
		try (InputStream inputStream = context.getResources().getAssets()
					.open("ATCommand.xml")) {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			document = factory.newDocumentBuilder().parse(inputStream);
		} catch (Exception e) {
			// Any failure, from opening the asset to parsing it, becomes a bare ATException
			// without the cause.
			throw new ATException();
		}
	}

	/*
	 * new function to run element
	 */
	private void runElement(Element int_element) throws InterruptedException, AtParserException, ATException {
		Element element = null;
		String currentCmd;
		String property;
		String result;

		element = int_element;
		currentCmd = element.getTextContent();
		property = element.getAttribute("property");
		result = element.getAttribute("policy");
		String ClassName = element.getAttribute("classname");

		// DOM getAttribute returns an empty string for a missing attribute, so the length test is
		// what selects the id fallback.
		if (result == null || result.length() <= 0) {// fall back to the id attribute
			result = element.getAttribute("id");
		}

		// For parser, a non-empty classname is sent as message 106 before the policy or id value
		// goes as message 102; an empty result sends nothing.
		if (property.equalsIgnoreCase("parser") && result != null) {
			
			if(result.length() > 0){
				if(ClassName != null){
					if(ClassName.length() > 0){
						readThread.sendMessageType106(ClassName);
					}
				}
				readThread.sendMessageType102(result);
			}
			
		} else if (property.equalsIgnoreCase("at")) { /* AT command */
			String timeout;

			String count = element.getAttribute("count");
			// Missing count, timeout and result fall back to "1", "60000" and "false". All of them
			// stay strings for the read thread to interpret.
			if (count == null || count.length() <= 0)
				count = "1";

			timeout = element.getAttribute("timeout");
			if (timeout == null || timeout.length() <= 0)
				timeout = "60000";

			result = element.getAttribute("result");
			if (result == null || result.length() <= 0)
				result = "false";
			String reg_match = null;
			// getAttributeNode tells an absent attribute (null) from a present but empty one (""),
			// so an empty reg_match still counts as given in the test below.
			if (element.getAttributeNode("reg_match") != null)
				reg_match = element.getAttribute("reg_match");

			String reg_split = null;
			if (element.getAttributeNode("reg_split") != null)
				reg_split = element.getAttribute("reg_split");

			String lst_match = null;

			if (element.getAttributeNode("lst_match") != null)
				lst_match = element.getAttribute("lst_match");
			StringBuffer sBufferCmd = new StringBuffer();
			sBufferCmd.append("Count = ").append(count).append(", ");
			sBufferCmd.append("Result = ").append(result).append(", ");
			sBufferCmd.append("Timeout = ").append(timeout).append(", ");
			sBufferCmd.append("regMatch = ").append(reg_match).append(", ");
			sBufferCmd.append("regSplit = ").append(reg_split).append(", ");
			sBufferCmd.append("Cmd = ").append(currentCmd);
			LorriTorLog.logDebug(logTag, sBufferCmd.toString());
			
			// The plain send is used unless both reg_match and reg_split are present or lst_match
			// is present; for example, reg_match alone still goes to sendOperComm2.
			if ((reg_match == null || reg_split == null) && lst_match == null) {
				readThread.sendOperComm2(count, result, timeout, currentCmd);
			} else {
				NamedNodeMap map = element.getAttributes();
				int attrCount = map.getLength();
				String propertyAttribute;
				String attributeValue;
				Attr attr;
				String ListName = null;
				ArrayList<String> list = new ArrayList<String>();
				// Every attribute not in the skip list is passed on as "name:value", so list="x"
				// gives "list:x". DOM does not guarantee that attribute order matches the XML.
				for (int i = 0; i < attrCount; i++) {
					attr = (Attr) map.item(i);
					propertyAttribute = attr.getName();
					if (propertyAttribute.equalsIgnoreCase("reg_match")
							|| propertyAttribute.equalsIgnoreCase("reg_split")
							|| propertyAttribute.equalsIgnoreCase("property")
							|| propertyAttribute.equalsIgnoreCase("count")
							|| propertyAttribute.equalsIgnoreCase("result")
							|| propertyAttribute.equalsIgnoreCase("timeout")
							|| propertyAttribute.equalsIgnoreCase("lst_match")
							|| propertyAttribute.equalsIgnoreCase("value_key")
							|| propertyAttribute.equalsIgnoreCase("valid_value")
							|| propertyAttribute.equalsIgnoreCase("exception_des"))
						continue;

					if (propertyAttribute.equalsIgnoreCase("list")) {
						ListName = attr.getValue();
						// The list attribute also creates the named list on the read thread before
						// the command is sent; without it ListName stays null.
						readThread.createList(ListName);
					}
					attributeValue = attr.getValue();
					list.add(propertyAttribute + ":" + attributeValue);
				}
				readThread.sendCommThenPutDataInMap2(currentCmd, reg_match,
						reg_split, list, count, result, timeout, lst_match, ListName);
			}

		} else if (property.equalsIgnoreCase("callback")) { /* CallBack */
			// Callback commands are ignored here

		} else if (property.equalsIgnoreCase("sleep")) {
			String sTime = element.getTextContent();
			LorriTorLog.logDebug(logTag, "Sleep:" + sTime);
			// The text must be a plain integer of milliseconds; surrounding whitespace or other
			// text throws NumberFormatException. An interrupt is rethrown to the caller.
			long sleepTime = Integer.parseInt(sTime);
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				throw e;
			}
		}  else if (property.equalsIgnoreCase("condition")) {
			// When checkVariable reports false, AtParserException carries exception_des, or its
			// default, as the message. In syncstart this stops only the rest of that section; in
			// queryinfo it ends the policy.
			String valueKey = element.getAttribute("value_key");
			if (valueKey == null || valueKey.length() <= 0){
				valueKey = "ERROR";
			}

			String validValue = element.getAttribute("valid_value");
			if (validValue == null || validValue.length() <= 0)
				validValue = "OK";

			String exceptionValue = element.getAttribute("exception_des");
			if (exceptionValue == null || exceptionValue.length() <= 0)
				exceptionValue = "missing certain unit";

			StringBuffer sBufferCmd = new StringBuffer();
			sBufferCmd.append("valuekey = ").append(valueKey).append(", ");
			sBufferCmd.append("validvalue = ").append(validValue);
			LorriTorLog.logDebug(logTag, sBufferCmd.toString());
			boolean passFlag = readThread.checkVariable(valueKey, validValue);

			if (!passFlag) {
				throw new AtParserException(exceptionValue);				
			}
		}
	}

	/*
	 * Running syncend section
	 */
	private void runSyncEnd(String policy) throws ATException, InterruptedException {
		try {
			Element element = null;
			String currentCmd;
			String property;
			NodeList nodeList = null;

			nodeList = (NodeList) xpath.evaluate("/atcommand/policy[@id='"
					+ policy + "']/syncend/cmd", document,
					XPathConstants.NODESET);
			int length = nodeList.getLength();
			for (int i = 0; i < length; i++) {
				element = (Element) nodeList.item(i);
				currentCmd = null;
				property = null;
				property = element.getAttribute("property");
				if (property != null && property.equalsIgnoreCase("at")) {
					String count;
					String result;
					String timeout;

					count = element.getAttribute("count");
					if (count == null || count.length() <= 0)
						count = "1";

					timeout = element.getAttribute("timeout");
					if (timeout == null || timeout.length() <= 0)
						timeout = "60000";

					result = element.getAttribute("result");
					if (result == null || result.length() <= 0)
						result = "false";

					currentCmd = element.getTextContent();
					StringBuffer sBufferCmd = new StringBuffer();
					sBufferCmd.append("Count = ").append(count).append(", ");
					sBufferCmd.append("Result = ").append(result).append(", ");
					sBufferCmd.append("Timeout = ").append(timeout).append(", ");
					sBufferCmd.append("Cmd = ").append(currentCmd);
					LorriTorLog.logDebug(logTag, sBufferCmd.toString());

					readThread.sendNormalComm2(count, result, timeout, currentCmd);

				} else if (property != null && property.equalsIgnoreCase("sleep")) {
					String sleepTime = element.getTextContent();

					LorriTorLog.logDebug(logTag, "Sleep:" + sleepTime);

					long sleep = Integer.parseInt(sleepTime);
					try {
						Thread.sleep(sleep);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (property != null && property.equalsIgnoreCase("operation")) {
					String cmd = element.getTextContent();
					// portclose must match the whole untrimmed text, ignoring case, while sleep
					// only needs to be a prefix; "sleep:250" pauses 250 ms. An interrupt during
					// that pause leaves runSyncEnd.
					if (cmd.equalsIgnoreCase("portclose")) {
						readThread.shutdownBluetooth();
					} else if (cmd != null && cmd.toLowerCase().indexOf("sleep") == 0) {
						String[] strArray;
						String timei;
						// A value without a colon, or a non-digit value after it, is ignored.
						strArray = cmd.split(":");
						timei = strArray.length > 1 ? strArray[1] : null;
						if (timei == null || !Pattern.matches("\\d+", timei)) {
						} else {
							Thread.sleep(Integer.parseInt(timei));
						}
					}

				}

			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			// XPath errors are printed and become ATException.
			throw new ATException();
		}
	}

	/**
	 * run policy
	 * 
	 * @param policy
	 * @throws UiException
	 * @throws ATException 
	 * @throws InterruptedException 
	 */
	public void runPolicy(String policy) throws UiException, ATException, InterruptedException {
		try {		
			// Checking parameters
			Node node = null; 
			// Each waitparser element anywhere under params sets the wait flag, true only for
			// trimmed text "1". Without a params element the flag is cleared, but a params element
			// lacking waitparser leaves it as it was.
			node = (Node) xpath.evaluate("/atcommand/policy[@id='" + policy
					+ "']/params", document, XPathConstants.NODE);
			
			if(node != null){
				Element el = (Element) node;
				NodeList pElements = el.getElementsByTagName("*");

				int pNodeCount = pElements.getLength();

				for (int i = 0; i < pNodeCount; i++) {
					el = (Element) pElements.item(i);
					String key = el.getTagName();

					if ("waitparser".equalsIgnoreCase(key)) {
						String value = el.getTextContent().trim();                    
						readThread.setWaitEnabled("1".equals(value));				
					}
				}
			}else{
				readThread.setWaitEnabled(false);
			}
			
			NodeList nodelist = null;

			// An unknown policy id, or a policy without init, gives a null node, and the call to
			// getElementsByTagName then fails, ending the run through the outer catch.
			node = (Node) xpath.evaluate("/atcommand/policy[@id='" + policy
					+ "']/init", document, XPathConstants.NODE);
			
			Element el = (Element) node;
			// getElementsByTagName("*") lists all descendants in document order, not just
			// children; only those named cmd act.
			nodelist = el.getElementsByTagName("*");
			int initNodeCount = nodelist.getLength();


			Element element = null;
			String currentCmd;
			String property;
			for (int i = 0; i < initNodeCount; i++) {
				property = null;
				currentCmd = null;
				element = (Element) nodelist.item(i);
				String name = element.getTagName();
				
				if(readThread.isStopped()){
					throw new CancelException();
				}

				if ("cmd".equalsIgnoreCase(name)) {
					property = element.getAttribute("property"); 
					// The trimmed text is matched by lowercase prefix, so "PortOpen" and "portopen
					// now" both connect; other text does nothing.
					if (property.equalsIgnoreCase("operation")) {
						currentCmd = element.getTextContent().trim();
						// Operation text "sleep:N" pauses N ms. A value without a colon, or a
						// non-numeric N, is skipped.
						if (currentCmd != null && currentCmd.toLowerCase().indexOf("sleep") == 0) {
							String[] strArray = currentCmd.split(":");
							String timei = strArray.length > 1 ? strArray[1] : null;
							if (timei == null || !Pattern.matches("\\d+", timei)) {
							} else {
								Thread.sleep(Integer.parseInt(timei));
							}
						} else if (currentCmd != null
								&& currentCmd.toLowerCase().indexOf("portopen") == 0) {
							readThread.connectFirstUuid();
						} else if (currentCmd != null
								&& currentCmd.toLowerCase().indexOf("portclose") == 0) {
							readThread.shutdownBluetooth();
						}
					} else if (property.equalsIgnoreCase("portopen")) {
						readThread.connectFirstUuid();				
					} else if (property.equalsIgnoreCase("callback")) {
						String callBackClass = element.getTextContent();
						LorriTorLog.logDebug(logTag, "callBack:" + callBackClass);
						readThread.setCommand(callBackClass);
					} 
					else if (property.equalsIgnoreCase("at")) { // at command
						String count;
						String result;
						String timeout;

						count = element.getAttribute("count");
						if (count == null || count.length() <= 0)
							count = "1";

						timeout = element.getAttribute("timeout");
						if (timeout == null || timeout.length() <= 0)
							timeout = "60000";//60 seconds == 60000

						result = element.getAttribute("result");
						if (result == null || result.length() <= 0)
							result = "false";

						currentCmd = element.getTextContent();

						StringBuffer sBufferCmd = new StringBuffer();
						sBufferCmd.append("Count = ").append(count).append(", ");
						sBufferCmd.append("Result = ").append(result).append(", ");
						sBufferCmd.append("Timeout = ").append(timeout).append(", ");
						sBufferCmd.append("Cmd = ").append(currentCmd);
						LorriTorLog.logDebug(logTag, sBufferCmd.toString());

						// Init at commands go through sendInitComm2, unlike sendOperComm2 in
						// runElement and sendNormalComm2 in syncend.
						readThread.sendInitComm2(count, result, timeout, currentCmd);

					} else if (property.equalsIgnoreCase("sleep")) {
						String sTime = element.getTextContent();
						LorriTorLog.logDebug(logTag, "Sleep:" + sTime);
						long sleepTime = Integer.parseInt(sTime);
						try {
							Thread.sleep(sleepTime);
						} catch (Exception e) {
							e.printStackTrace();
							// An interrupted init sleep ends the policy through the outer catch,
							// which still runs syncend.
							throw e;
						}

					}
				}
			}

			NodeList nodeList = null;
			nodeList = (NodeList) xpath.evaluate("/atcommand/policy[@id='"
					+ policy + "']/queryinfo", document,
					XPathConstants.NODESET);
			int length = nodeList.getLength();

			String caleType;

			for (int i = 0; i < length; i++) {
				if(readThread.isStopped()){
					throw new CancelException();
				}
				element = (Element) nodeList.item(i);
				caleType = element.getAttribute("caletype");
				// Sections whose caletype is exactly "1" are skipped; a missing attribute reads as
				// "" and the section runs.
				if (caleType == null || !caleType.equals("1")) {
					nodelist = element.getElementsByTagName("*");
					int queryNodeCount = nodelist.getLength();

					for (int k = 0; k < queryNodeCount; k++) {
						element = (Element) nodelist.item(k);
						String name = element.getTagName();
						if (name.equalsIgnoreCase("cmd")) {
							// An AtParserException from a failed condition is not caught here, so
							// it ends the whole policy.
							this.runElement(element);
						
						}
					}
				}
			}

			nodeList = (NodeList) xpath.evaluate("/atcommand/policy[@id='"
					+ policy + "']/syncstart", document,
					XPathConstants.NODESET);

			length = nodeList.getLength();

			CommandGroup command = null;

			for (int i = 0; i < length; i++) {
				if(readThread.isStopped()){
					throw new CancelException();
				}
				element = (Element) nodeList.item(i);
				caleType = element.getAttribute("caletype");
				if (caleType == null || !caleType.equals("1")) {
					element.getAttribute("location");
					nodelist = element.getElementsByTagName("*");
					int totalNodeCount = nodelist.getLength();

					for (int k = 0; k < totalNodeCount; k++) {
						element = (Element) nodelist.item(k);
						String nodeName = element.getTagName();
						// Because the list holds all descendants, cmd elements inside an operation
						// are also handed to runElement. A cmd whose property is read matches no
						// branch there, so it acts only through the operation branch below.
						if (nodeName.equalsIgnoreCase("cmd")) {
							try {
								this.runElement(element);
							
							} catch (AtParserException e) {
								e.printStackTrace();
								// A failed condition skips the rest of this syncstart section;
								// later syncstart sections still run.
								break;
							}
						
						} else if (nodeName.equalsIgnoreCase("operation")) {
							String totalCapacity;
							String usedCapacity;
							String name = "";

							totalCapacity = element
									.getAttribute("totalcapacity");
							usedCapacity = element.getAttribute("usedcapacity");
							name = element.getAttribute("name");

							String countStr = element.getAttribute("cmdcount");// cmdcount
																				// can
																				// be
																				// empty!!!
							int cmdCount = 1;
							// Non-numeric text throws NumberFormatException. cmdcount 1 sends the
							// first cmd child as a single read, a value above 1 sends the first
							// cmdgroup child as a group, and 0 or less sends nothing.
							if (countStr.isEmpty()) {
								cmdCount = 1;
							} else {
								cmdCount = Integer.valueOf(countStr);
							}

							if (name.equalsIgnoreCase("read") && cmdCount == 1) { 
																					
								// This picks the first cmd child of the current operation element.
								element = (Element) xpath
										.evaluate("cmd", element, XPathConstants.NODE);

								property = element
										.getAttribute("property");

								// Only a cmd with property read is sent. startidx and step pass on
								// as strings, "" when absent, and timeout defaults to "60000".
								if (property.equalsIgnoreCase("read")) {
									String startIdx;
									String step;

									startIdx = element.getAttribute("startidx");
									step = element.getAttribute("step");
									String timeout = element
											.getAttribute("timeout");
									if (timeout == null || timeout.length() <= 0)
										timeout = "60000";

									String cmd = element.getTextContent();

									StringBuffer sBufferCmd = new StringBuffer();
									sBufferCmd.append("Cmd:").append(cmd)
											.append("\n");
									sBufferCmd.append("Capacity:")
											.append(totalCapacity).append("\n");
									sBufferCmd.append("Usecapacity:")
											.append(usedCapacity).append("\n");
									sBufferCmd.append("Startidx:")
											.append(startIdx).append("\n");
									sBufferCmd.append("Step:").append(step)
											.append("\n");
									sBufferCmd.append("timeout:")
											.append(timeout).append("\n");
									LorriTorLog.logDebug(logTag,
											sBufferCmd.toString());
									readThread.sendReadComm2(cmd, totalCapacity, usedCapacity, startIdx, step, timeout);
								}
							} else if (name.equalsIgnoreCase("read") && cmdCount > 1) { 
																						
								node = (Node) xpath.evaluate("cmdgroup", element, XPathConstants.NODE);

								el = (Element) node;

								property = el.getAttribute("property");
								if (property.equalsIgnoreCase("read")) {
									// CommandGroup is built from the cmdgroup node, and its
									// startIndex, step and timeout fields are what reach the read
									// thread.
									command = new CommandGroup(node);

									StringBuffer sBufferCmd = new StringBuffer();
									sBufferCmd.append("Capacity:")
											.append(totalCapacity).append("\n");
									sBufferCmd.append("Usecapacity:")
											.append(usedCapacity).append("\n");
									LorriTorLog.logDebug(logTag,
											sBufferCmd.toString());

									readThread.sendReadCmdGroup2(command, totalCapacity, usedCapacity, command.startIndex, command.step, command.timeout);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any Exception from the sections above, including an interrupted init sleep, is
			// printed, syncend is run, and a new ATException replaces it, so callers never see the
			// original type.
			e.printStackTrace();
			runSyncEnd(policy);
			throw new ATException();
		}
		// On success syncend runs here; on failure it runs only in the catch, so it runs once
		// either way.
		runSyncEnd(policy);
	}

}
