/*
 * Turns raw AT command response text into ItemRecord objects by following one Policy element of
 * the AtEngine.xml asset. loadPolicy selects the policy, and preProcess reads its entry regex,
 * parse solution, optional records checker, skip rules, merge flag and field tables; only then can
 * processAtData run. processAtData cuts the decoded buffer into entries, and processEntry splits
 * each entry into positional slices. It maps the slices to Field nodes by ATIndex, filters them
 * with Limit checks and content rules, and then builds CombineField values from slices saved by
 * InnerID. The slice list and InnerID map are instance state reused for every entry, so one engine
 * handles one entry at a time.
 */
package com.lorritor.atengine;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorritor.atparser.NamedList;
import com.lorritor.atparser.ParserLoader;
import com.lorritor.atparser.ProtocolLoader;
import com.lorritor.atparser.MotoCommandRules;
import com.lorritor.atparser.ResponseCheckerLoader;
import com.lorritor.atparser.ResponseProcessor;
import com.lorritor.atparser.TextDecoder;
import com.lorritor.data.ItemField;
import com.lorritor.data.ItemRecord;
import com.lorritor.data.ItemStore;
import com.lorritor.log.LorriTorLog;
import com.lorritor.log.XmlNodes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AtPolicyEngine {
	
	  	
		/**
		 * The Policy element chosen by loadPolicy, which every later lookup is relative to; it
		 * stays null when no Policy has the requested key, and preProcess then fails.
		 */
		Node  policyNode = null;
		XPath xpath    = XPathFactory.newInstance().newXPath();
		Context context = null;
		/**
		 * Applied with DOTALL to the whole buffer; capture group 1 of each match is one entry.
		 */
		String  entryRegex= new String();
		ProtocolLoader solution = null;
		ResponseCheckerLoader recordsProc = null;
		/**
		 * Slices of the entry being processed, in order, as filled by solution.parseBuffer;
		 * ATIndex values are 1-based positions into this list.
		 */
		ArrayList fieldValues    = new ArrayList();
		/**
		 * InnerID number to extracted text for the current entry, read by resolveInnerIds when
		 * building CombineFields.
		 */
		HashMap  innerIdValues   = new HashMap();
		/**
		 * 1-based slice positions listed in the Skip element.
		 */
		ArrayList skipSlices  = new ArrayList();
		String skipCondition = null;
		String skipParameter = null;
		Boolean mergeContacts = false;
		/**
		 * ATIndex to the list of Field nodes sharing it, in document order, filled by
		 * collectFields.
		 */
		HashMap fieldsByIndex  = new HashMap();
	    NodeList combineFields = null;
	
	public AtPolicyEngine(Context context_in)
	{
		context = context_in;	
	}
	
	public Boolean preProcess()
	{
		LorriTorLog.logDebug("at engine", "pre_proc()");

	    String protocol;
		String protocolParam;
		try
		{
			
			    // Entry regex, solution name and solution parameter are required: findNode returns
			    // null for a missing one, and the NullPointerException that follows lands in the
			    // catch below and fails setup.
			    entryRegex = XmlNodes.findNode(policyNode, 
												"EntryRegEx").getTextContent();
			    
			    protocol  = XmlNodes.findNode(policyNode, 
						"ParseSolution/SolutionName").getTextContent();
			    protocolParam  = XmlNodes.findNode(policyNode, 
					"ParseSolution/SolutionParameter").getTextContent();
				
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} 
		
		solution = new ProtocolLoader(protocol,protocolParam);
		if( solution == null )
			return false;
		
		

		try
		{
				// RecordsProcSolution is optional: when it is absent the XPath gives null,
				// getTextContent throws, the generic catch swallows it, and recordsProc stays
				// null.
				String cmpName = ((Node)xpath.evaluate("RecordsProcSolution", policyNode,  XPathConstants.NODE)).getTextContent();
				this.recordsProc = new ResponseCheckerLoader(cmpName);
				
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
			return false;
		}catch (Exception e) {

		}
			
		try {
			
			Node skipNode = (Node) xpath.evaluate("Skip", policyNode,XPathConstants.NODE);
			if(skipNode != null)
			{
				// Text such as 3,5 yields skip positions 3 and 5; a part that is not a number
				// throws, and the generic catch then ends Skip handling without reading the
				// condition attribute.
				String sliceNums = skipNode.getTextContent();
				if(sliceNums.length() != 0)
				{		
					String[] sliceNumStrs = sliceNums.split(",");
					for (int i = 0; i < sliceNumStrs.length; i++) {
						this.skipSlices.add(Integer.parseInt(sliceNumStrs[i]));
					}			
					
				}
				
				Element skipEle = (Element) skipNode;
				if (skipEle.getAttributeNode("condition") != null)
				{
					this.skipCondition = skipEle.getAttribute("condition");
				}
				LorriTorLog.logInfo("at engine","slices:"+skipSlices.toString()+
											  " condition:"+skipCondition);
				
			}
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return false;
		} catch (Exception e) {
			
		}
		
		
		try {
			
		  // Text equal to true, ignoring case, turns merging on; a missing element throws and
		  // leaves it false.
		  this.mergeContacts= ((Node) xpath.evaluate("MergeContactsByName", policyNode,
							   XPathConstants.NODE)).getTextContent().compareToIgnoreCase("true") == 0;	
		}
		catch (XPathExpressionException e1) {
			e1.printStackTrace();
			return false;
		} catch (Exception e) {
				mergeContacts=false;
		}

		
	    if (false == collectFields() )
			return false;
		
		return true;
	}

	
	public Boolean processAtData(int portId,
			  					 byte[] aBuffer, 
			  					 Integer aLen, 
			  					 ItemStore storeMain,
					      		 ItemStore storeFav) 	  		 
	{
		LorriTorLog.logDebug("at engine", "proc_at_data()");
		Boolean result = new Boolean(false);
		String data = new String(aBuffer, 0, aLen);

		// split data according to entry-regExr.		

		ArrayList entryList = new ArrayList(); 
		// With no match the loop below does nothing and the call still succeeds.
		RegexGroups.collectMatchGroups(data, entryRegex, entryList);
		
		ItemStore _storeLocal = new ItemStore();
		for (int i = 0, e=entryList.size(); i < e; i++) {
			
			ItemRecord record = new ItemRecord();	
			// A failed entry returns before either store is touched, so nothing from this buffer
			// is stored, including earlier entries.
			if (false == processEntry((String) entryList.get(i), record,i))
			{
				return false;
			}
			
			if (0 == record.countItems())
			{
				continue;
			}

			LorriTorLog.logDebug("at engine",
								 String.format("field count:%d",
								 record.countItems()));
			_storeLocal.addItem(record);
		}
		
		// With merging on, the records go to storeFav and the checker is not run; otherwise the
		// checker sees the batch first and the records then go to storeMain.
		if(true == mergeContacts)
		{
			storeFav.addAllItems(_storeLocal.items);
		}
		else
		{
			if(this.recordsProc != null)
			{
				recordsProc.checkResponse(_storeLocal);
			}
			storeMain.addAllItems(_storeLocal.items);
		}
			
		LorriTorLog.logDebug("at engine", "proc_at_data() ... finish");
		return true;
	}


	public Boolean loadPolicy(String policyKey)
	{
		 LorriTorLog.logDebug( "at engine", "get_policy_xml()");
		
		AssetManager assetManager = context.getAssets();
		// The asset is reread on every call, and the first Policy whose key equals policyKey is
		// kept; true is returned even when no policy matches.
		try (InputStream xml = assetManager.open("AtEngine.xml")) {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(xml);
			policyNode = (Node) xpath.evaluate("/Config/Policy[@key='"+policyKey+"']", doc, 
					XPathConstants.NODE);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
		
		
	}
	
	Boolean processEntry(String entryString, ItemRecord record, int pos)
	{
		LorriTorLog.logDebug("at engine", "proc_entry(); data : "+entryString);
		if(solution == null)
			return false;
		
		StringBuffer buf = new StringBuffer().append(entryString);
		this.fieldValues.clear();
		this.innerIdValues.clear();
		// An entry that yields no slices fails, which aborts the whole buffer in processAtData.
		this.solution.parseBuffer(buf, fieldValues);
		
		if (0 == fieldValues.size())
			return false;
		
		int ii = 0;
		int numFields = fieldValues.size();

		NodeList childNodes = null;



		while(ii < numFields)
		{		
			// A listed Skip position is dropped only when MotoCommandRules reports a repeat under
			// skipCondition; pos is the entry's index within the buffer.
			if (true == this.skipSlices.contains(ii+1)
				&& true == MotoCommandRules.isMotoBoredRepeat(this.skipCondition,
						 this.fieldValues,
						 pos))
			{
				LorriTorLog.logInfo("at engine","skip some position because of bored repeat");
				ii++;
				continue;
			}
			
    	    // Slice ii is slice number ii+1, both for Skip positions and for ATIndex lookups.
    	    ArrayList candidateNodes = (ArrayList) fieldsByIndex.get(ii + 1);
    	    if ( candidateNodes == null )
    	    	{
    	    		ii++;
	    	    	continue;
    	    	}

    	    // Candidates are tried in document order, and the first whose Limits pass is used; the
    	    // break below ends the search even if that node has neither ExeID nor InnerID.
    	    for (int k = 0, l=candidateNodes.size(); k < l; k++ )
    	    {
    	    	
    	    	Node matchedNode = (Node)candidateNodes.get(k);
    	    	if(false == checkLimits(matchedNode))
    	    	{
    	    		continue;
    	    	}

    			ArrayList matchedResults = new ArrayList();
    			matchedResults.clear();
    			String text = new String();
    			//match content
    			text = extractContent(matchedNode,
    								(String) fieldValues.get(ii),matchedResults);
    			
    			// store results.
    			Element tempEle = (Element) matchedNode;
    			// The ItemField is kept only when its text or its sub-results are non-empty.
    			if (tempEle.getAttributeNode("ExeID") != null)
    			{
    				ItemField field = new ItemField();
    				int exeId = Integer.parseInt(tempEle.getAttribute("ExeID"));
    				field.setStringValue(exeId, text);
    				field.children = matchedResults;
    				if (field.value.length() != 0 || field.children.size() != 0)
    				{
    					logExe(field);
    					record.addItemField(field);
    				}

    			}

    			// The saved text feeds CombineFields, which is why the combine step runs after
    			// this loop.
    			if (tempEle.getAttributeNode("InnerID") != null)
    			{
    				Integer innerId = Integer.parseInt(tempEle
    						.getAttribute("InnerID"));
    				innerIdValues.put(innerId, text);
    				LorriTorLog.logDebug("at engine",
    									 String.format("InnerID[ %d ] =  %s",
    									 innerId, text));
    			}

    			break;
    	    }
		
			ii++;
       }
		
		// procedure combine fields

		try
		{
			LorriTorLog.logDebug("at engine", "start proc combine fields");
			
			for (int k = 0, l=combineFields.getLength(); k < l; k++)
			{
				childNodes = null;
				Node combineNode = combineFields.item(k);
				if (false == this.checkLimits(combineNode))
				{
					continue;
				}

				ArrayList matchedResults = new ArrayList();
				matchedResults.clear();
				this.matchProcType(combineNode, matchedResults);

				// The nth Result/ExeID takes the nth result. With 2 ExeIDs and 3 results, the
				// first two results are stored; with 3 ExeIDs and 2 results, nothing from this
				// CombineField is stored.
				childNodes = XmlNodes.findNodes(combineNode, "Result/ExeID");
				if (childNodes.getLength() <= matchedResults.size())
				{
					// fields to save data
					for (int m = 0, n=childNodes.getLength(); m < n; m++)
					{
						ItemField field = new ItemField();
						Node exeNode = childNodes.item(m);
						field.setStringValue(
								Integer.parseInt(new String(exeNode.getTextContent())),
								((NamedList) matchedResults.get(m)).name );
						field.children = ((NamedList) matchedResults.get(m)).items;
						if (field.value.length() != 0 || field.children.size() != 0)
						{
							record.addItemField(field);
							logExe(field);
						}
					}

				}
			}// combine fields for loop

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Appends the results of a ResponseProcessor built from procString to resultArray; always
	 * returns true.
	 */
	Boolean splitEntry(String procString, StringBuffer entry, ArrayList resultArray)
	{
		ResponseProcessor parser = new ResponseProcessor(procString);
		 parser.process(entry);
		 resultArray.addAll(parser.getResults());
		 return true;
	}
	
	/** check limits and if it match the item at this position, the return value will be true. */
	Boolean checkLimits(Node aNode)
	{
		 // Starts true and can only turn false, so every Limit under the node must match; a node
		 // without Limits always passes.
		 Boolean result = new Boolean(true);
		 NodeList limitNodes = XmlNodes.findNodes(aNode,"Limit");
		 
		 int entryCount = fieldValues.size();
		 int limitCount = limitNodes.getLength();

		 for (int z = 0; z < limitCount; ++z) {
			 Node limitNode = limitNodes.item(z);
			 
			 Element eLimiteNode = (Element) limitNode;
			 // A missing ATIndex reads as an empty string and fails at once; an index outside 1 to
			 // the slice count fails, but the remaining Limits are still examined.
			 String limitIndexStr =eLimiteNode.getAttribute("ATIndex");
			
			 if(limitIndexStr == null || limitIndexStr.length() <= 0 )
			 {
				 result = false;
				 break;
			 }
			 Integer limitIndex = Integer.parseInt(limitIndexStr);
			 if ((limitIndex > entryCount) || (limitIndex <= 0)) 
			 { 
				 result = false;
				 continue;
			 }
			 
			 // Exact, case-sensitive comparison: a Limit with ATIndex 2 and text 1 passes only
			 // when the second slice is exactly 1.
			 String correspondingString = (String)fieldValues.get(limitIndex-1); 
			 if (false == correspondingString.equals(limitNode.getTextContent()))
			 {	
				 result = false;
			 }
		}		
		return result;
	}
	
	/**
	 * Passes the texts saved under this node's InnerID children, in order, to the ParserLoader
	 * named by ProcType, which fills dest; without ProcType, dest is untouched and false is
	 * returned.
	 */
	Boolean matchProcType(Node fieldNode, ArrayList dest)
	{
		Boolean result = false;	
		Element fieldEle = (Element) fieldNode;
		if (fieldEle.getAttributeNode("ProcType") != null)
		{
			String procString = fieldEle.getAttribute("ProcType");

			NodeList innerIdNodes = XmlNodes.findNodes(fieldNode, "InnerID");
			ArrayList _innerIdValues = new ArrayList();

			resolveInnerIds(innerIdNodes, _innerIdValues);
			ParserLoader parser = new ParserLoader(procString);

			result = parser.parseInto(_innerIdValues, dest);

		}
		return result;
		
	}
	
	/**
	 * Appends the saved text for each InnerID number; stops at the first id not seen in the
	 * current entry and returns false, leaving only the earlier values.
	 */
	Boolean resolveInnerIds(NodeList innerIdNodes, ArrayList values )
	{
		values.clear();
		Integer rid1;
		for (int j = 0, e=innerIdNodes.getLength(); j < e; j++) {
			rid1 = Integer.parseInt(innerIdNodes.item(j).getTextContent());
			if(false == innerIdValues.containsKey(rid1))
				return false;
			
			values.add(innerIdValues.get(rid1));
		}
		return true;
		
		
	}
	
	/**
	 * Uses only the first Content element, in a fixed order: strip enclosing characters, decode,
	 * then split further; without Content the slice text comes back unchanged.
	 */
	String extractContent(Node contentNodeParent, 
						  String content,
						  ArrayList matchedResults)
	{
		NodeList contentNodes = XmlNodes.findNodes(contentNodeParent,"Content");
		String result = new String(content);
		if (contentNodes == null || contentNodes.getLength() == 0)
			return result;
		Node contentNode = contentNodes.item(0);
		Element cnodeEle = (Element) contentNode;

		// modify result according to encode attribute.
		// 1. should remove colones.
		if (cnodeEle.getAttributeNode("InColon") != null)
		{
			// The presence of InColon always trims; only the value true also drops the first and
			// last characters, so Bob inside quotation marks becomes Bob.
			String inColon = cnodeEle.getAttribute("InColon");
			result = result.trim();
			if (true == inColon.equalsIgnoreCase("true") && result.length() >= 2)
			{
				result = result.substring(1, result.length() - 1);
			}
		}

		// 2. should decode to right-side encode.
		if (cnodeEle.getAttributeNode("Encode") != null)
		{
			String encode = cnodeEle.getAttribute("Encode");

			TextDecoder decoder = new TextDecoder();
			result = decoder.decode(encode, result);
		}

		// 3. further parse by proc_type.
		if (cnodeEle.getAttributeNode("ProcType") != null)
		{
			String procTypeStr = cnodeEle.getAttribute("ProcType");
			StringBuffer contentBuffer = new StringBuffer();
			contentBuffer.append(result);
			// Sub-results go to matchedResults and become the field's children; the text is then
			// reread from the buffer.
			splitEntry(procTypeStr, contentBuffer, matchedResults);
			result = contentBuffer.toString();
		}

		return result;
	}
	
	void logExe(ItemField field)
	{
		// Each child is cast to ItemField.
		if (LorriTorLog.enabled == true)
		{
			int exeId = field.type;
			String text = field.value;
			LorriTorLog.logDebug("at engine", String.format("**exe %d - > %s", exeId, text));
			for (int j = 0; j < field.children.size(); j++)
			{
				ItemField field1 = (ItemField)field.children.get(j);
				int sexeId = field1.type;
				String stext = field1.value;
				LorriTorLog.logDebug("at engine", String.format("\tproperty:**exe %d - > %s", sexeId, stext));
			}
		}	
	}
	
	/**
	 * Runs the records checker over any store; does nothing when no RecordsProcSolution was
	 * configured.
	 */
	public void processRecords(ItemStore records)
	{
		if(this.recordsProc != null)
		{
			this.recordsProc.checkResponse(records);
		}
		return;
	}
	
	boolean collectFields()
	{
		try
		{
			// Only Field elements directly under Fields are indexed, and those without ATIndex are
			// ignored; two Fields with ATIndex 3 share one list in document order.
			NodeList fields = (NodeList) xpath.evaluate("Fields/Field", policyNode, XPathConstants.NODESET);
			for ( int i=0, e=fields.getLength(); i<e; i++ )
			{
				Node node = fields.item(i);

				Element eEle = (Element)node;
				if(eEle.getAttributeNode("ATIndex")!= null)
				{
					// A non-numeric ATIndex throws NumberFormatException out of this method,
					// because only XPathExpressionException is caught.
					Integer atIndex = Integer.parseInt(eEle.getAttribute("ATIndex"));
					if ( fieldsByIndex.containsKey(atIndex) )
						((ArrayList)fieldsByIndex.get(atIndex)).add(node);
					else
					{
						ArrayList nodeSet = new ArrayList();
						nodeSet.add(node);
						fieldsByIndex.put(atIndex , nodeSet);
					}				
				}
			}
			combineFields = (NodeList)xpath.evaluate("Fields/CombineField", policyNode, XPathConstants.NODESET);
		}
		catch (XPathExpressionException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}	
}
