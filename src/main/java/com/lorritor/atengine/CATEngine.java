/*
 * Turns raw text read from a phone into contact records, driven by a per-phone Policy element from
 * the AtEngine.xml asset. Calls must run in order: get_policy_xml picks the Policy, pre_proc reads
 * its settings and through eat_xml indexes its Field and CombineField nodes, then proc_at_data can
 * run. proc_at_data cuts the text into entries with the entry regex and hands each one to
 * proc_entry. proc_entry splits an entry into slices, picks a Field per slice, derives its value
 * with proc_value, and stores it as an output Field (ExeID), an inner value (InnerID), or both.
 * CombineField nodes then build more fields from those inner values. m_atSlices and m_innerVals
 * hold the state of the entry being parsed and are read by check_limit and get_combine_arg.
 */
package com.lorritor.atengine;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorritor.atparser.CCombineProcContext;
import com.lorritor.atparser.CProcContext;
import com.lorritor.atparser.CRecsProcContext;
import com.lorritor.atparser.CSplitProcContext;
import com.lorritor.atparser.DecodeUtils;
import com.lorritor.atparser.FieldValue;
import com.lorritor.atparser.MotoCommandRules;
import com.lorritor.config.Logger;
import com.lorritor.config.XMLConfiguration;
import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;
import com.lorritor.publicobj.ItemArray;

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

public class CATEngine {

	//preproc data
	Node m_cfgRoot = null;
	/**
	 * One XPath object serves every query below; the paths are relative to m_cfgRoot unless they
	 * start with a slash.
	 */
	XPath xpath = XPathFactory.newInstance().newXPath();
	Context m_app = null;
	/**
	 * Its first capture group yields the text of each entry.
	 */
	String m_entryRegex = new String();

	//proc entry
	CSplitProcContext m_Spliter = null;
	/**
	 * Stays null when the Policy has no RecordsProcSolution node, which turns off all records
	 * processing.
	 */
	CRecsProcContext m_MuliProc = null;
	/**
	 * Slices of the current entry, in split order; a Field's ATIndex is its 1-based position in
	 * this list.
	 */
	ArrayList<String> m_atSlices = new ArrayList<String>();
	/**
	 * Values keyed by InnerID for the current entry, used as combine arguments.
	 */
	HashMap<Integer,String> m_innerVals = new HashMap<Integer,String>();
	/**
	 * 1-based slice positions that may be skipped, as listed in the Skip node.
	 */
	ArrayList<Integer> m_skipSlicePos = new ArrayList<Integer>();
	String m_skipSliceCondition = null;
	String m_combine1Record = null;
	
	/**
	 * When true, records go to the uncompleted array and are not processed as records at once.
	 */
	Boolean m_bMergeContactsByName = false;
	//proc value
	HashMap<Integer,ArrayList<Node>> m_smartFields = new HashMap<Integer,ArrayList<Node>>();
	/**
	 * CombineField nodes, evaluated in document order after all slices of an entry.
	 */
	NodeList m_combineNodes = null;
	
	public CATEngine(Context parent) {
		m_app = parent;
	}
	/**
	 * Selects the Policy whose key attribute equals phoneID; if none matches, evaluate returns
	 * null and the method still returns true. Any IO or parse error returns false.
	 */
	public Boolean get_policy_xml(String phoneID) {
		Logger.pld("at engine", "get_policy_xml()");
        AssetManager assets = m_app.getAssets();
        try (InputStream phoneTipsXml = assets.open("AtEngine.xml")) {
    		DocumentBuilder dbuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    		Document doc = dbuilder.parse(phoneTipsXml);
    		m_cfgRoot = (Node)xpath.evaluate("/Config/Policy[@key='"+ phoneID  +"']", doc, XPathConstants.NODE);
    		
        } catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Logs a field and its properties only when Logger.ENABLE_REPORT is set.
	 */
	void prtOneField(Field oneField){
		if (Logger.ENABLE_REPORT){
			int id = oneField.m_nID;
			String val = oneField.m_strBuffer;
			Logger.pld("at engine", String.format("**exe %d - > %s", id,val));
			
			for (int i = 0; i < oneField.m_property.size(); i ++) {
				Field property = oneField.m_property.get(i);
				int pid = property.m_nID;
				String pval = property.m_strBuffer;
				Logger.pld("at engine", String.format("\tproperty:**exe %d - > %s", pid,pval));
			}
		}
	}
	/**
	 * Reads the Policy settings; EntryRegEx and ParseSolution are required, while
	 * RecordsProcSolution, Skip and MergeContactsByName are optional.
	 */
	public Boolean pre_proc() {
		Logger.pld("at engine", "pre_proc()");
		String strSpliterName ;
		String strSpliterPara ;
		
		// A missing required node throws here, and pre_proc returns false.
		try {
			//entry
			m_entryRegex = XMLConfiguration.getSingleChildByName(m_cfgRoot, "EntryRegEx").getTextContent();
			
			//proc entry
			strSpliterName = XMLConfiguration.getSingleChildByName(m_cfgRoot, "ParseSolution/SolutionName").getTextContent();
			strSpliterPara = XMLConfiguration.getSingleChildByName(m_cfgRoot, "ParseSolution/SolutionParameter").getTextContent();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		
		
		/*---------------------------------------------------------------------------------*/	
		m_Spliter = new CSplitProcContext(strSpliterName,strSpliterPara);
		if (m_Spliter == null) {
			return false;
		}
		
		//multiple
		try {
			// A missing node makes evaluate return null, so getTextContent throws and the generic
			// catch leaves m_MuliProc null.
			Node RecordsProcNameNode = (Node) xpath.evaluate("RecordsProcSolution", m_cfgRoot, XPathConstants.NODE);
			String strRecordsProcName  = RecordsProcNameNode.getTextContent();
			m_MuliProc = new CRecsProcContext(strRecordsProcName);
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return false;
		} 
		catch (Exception e) {
			//no multiple 
		}
		
		try {
			// The Skip text is comma-separated positions, e.g. "3,5" gives [3, 5]. A bad token
			// throws into the generic catch, which keeps the positions parsed before it and sets
			// no condition.
			Node nodeSkipDesp = (Node) xpath.evaluate("Skip", m_cfgRoot, XPathConstants.NODE);
			if (nodeSkipDesp != null) {
				String strSkipSlicesPos = nodeSkipDesp.getTextContent();
				if (strSkipSlicesPos.length()!= 0) {
					String[] t = strSkipSlicesPos.split(",");
					for ( int i = 0; i < t.length; i ++) {
						m_skipSlicePos.add( Integer.parseInt(t[i]) );
					}
				}
				
				Element e = (Element)nodeSkipDesp;
				if (e.getAttributeNode("condition") != null) {
					m_skipSliceCondition = e.getAttribute("condition");
				}
				
				Logger.pli("at engine", "slices:"+m_skipSlicePos.toString()+" condition:"+m_skipSliceCondition);
			}
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			//no skip
		}

		// True only when the text equals "true" ignoring case; a missing node throws and the flag
		// is set to false.
		try {
			//正常xml way
			m_bMergeContactsByName = ((Node) xpath.evaluate("MergeContactsByName", m_cfgRoot, XPathConstants.NODE)).getTextContent().compareToIgnoreCase("true") == 0 ? true : false;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			//no field ?
			m_bMergeContactsByName = false;
		}

		return eat_xml();
	}
	
	/**
	 * Groups Field nodes by their ATIndex; Fields without ATIndex are never chosen for a slice.
	 * Several Fields may share an index, such as three PHONE variants; they stay in document order
	 * so that proc_entry picks the first whose limits pass.
	 */
	boolean eat_xml() {
		//field
		try {
			NodeList fieldNodes = (NodeList)xpath.evaluate("Fields/Field", m_cfgRoot, XPathConstants.NODESET);
			int size = fieldNodes.getLength();
			int nCount = size;
			for (int i = 0;i < nCount;i++)  
			{  
				Node fieldNode = fieldNodes.item(i);
				Element e = (Element)fieldNode;
				if (e.getAttributeNode("ATIndex") != null) {
					// A non-numeric ATIndex throws NumberFormatException, which the catch below
					// does not handle, so it escapes pre_proc.
					Integer atIndex = Integer.parseInt(e.getAttribute("ATIndex"));
					if (m_smartFields.containsKey(atIndex)) {
						//A regular field may have multiple properties, such as
						//PHONE(cellphone), PHONE(hometel), PHONE(fax)
						m_smartFields.get(atIndex).add(fieldNode);
					} else {
						ArrayList<Node> nodes = new ArrayList<Node>();
						nodes.add(fieldNode);
						m_smartFields.put(atIndex, nodes);
					}
				}
			}
			
			//combine
			m_combineNodes =  (NodeList)xpath.evaluate("Fields/CombineField", m_cfgRoot, XPathConstants.NODESET);

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The dataSize bytes are decoded with the platform default charset. If any entry fails, the
	 * call returns false before adding anything to either array. Records with no fields are
	 * dropped. Otherwise the result is true.
	 */
	public Boolean proc_at_data(int contentType, byte[] datastream, Integer dataSize, ItemArray iaCompleted,  ItemArray iaUnCompleted){
		Logger.pld("at engine", "proc_at_data()");
		Boolean b = true;
		
		String data = new String(datastream, 0, dataSize);
		
		//通过entry正则取出entries
		ArrayList<String> entries = new ArrayList<String>();
		// Each regex match becomes one entry, using the match's first group.
		CRegexHelper.match_single_group_loop(data, m_entryRegex, entries);
		
		ItemArray tempItemArray = new ItemArray();
		//对每一个entry依次解析
		int nCount = entries.size();
		for (int i = 0; i < nCount; ++i) {
			Item oneRecord = new Item();
			//获取结果
			if(false == proc_entry(entries.get(i),oneRecord,i)){
				return false;
			}
			
			//drop invaild records.
			if(oneRecord.GetFieldCount() != 0){
				Logger.pld("at engine", String.format("field count:%d", oneRecord.GetFieldCount()) );
				tempItemArray.AddItem(oneRecord);
			}
		}
		
		// Merge mode hands the whole list to iaUnCompleted without records processing;
		// CombineMultiFields runs it later.
		if (m_bMergeContactsByName) {
			//combine all podlist into one list
			iaUnCompleted.AddItem(tempItemArray.m_objItemArray);
		} else {
			if (m_MuliProc != null) {
				m_MuliProc.proc_records(tempItemArray);
			}

			iaCompleted.AddItem(tempItemArray.m_objItemArray);
		}
		
		Logger.pld("at engine", "proc_at_data() ... finish");
		return b;
	}

	/**
	 * Runs the records processor over the uncompleted array from merge mode. Does nothing when no
	 * RecordsProcSolution was set.
	 */
	public void CombineMultiFields( ItemArray iaUnCompleted){
		if (m_MuliProc != null) {
			m_MuliProc.proc_records(iaUnCompleted);
		}
	}
	
	/**
	 * Returns false when there is no splitter, the split yields no slices, or the combine step
	 * throws. Any of these aborts the whole proc_at_data call.
	 */
	Boolean proc_entry(String data, Item entryFields,int iEntryIndex){
		Logger.pld("at engine", "proc_entry(); data : "+data);
		
		if (m_Spliter == null) {
			return false;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(data);
		// Both lists are cleared first so that limits and combine arguments see only this entry's
		// data.
		m_atSlices.clear();
		m_innerVals.clear();
		m_Spliter.split(sb,m_atSlices);
		if (m_atSlices.size() == 0) {
			return false;
		}
		
		// atindex is 0-based, while ATIndex in the config is 1-based, hence atindex+1.
		for (int atindex = 0; atindex < m_atSlices.size(); ++atindex) {
			// A listed position is skipped only when the condition also holds for this entry. With
			// no Skip node the list is empty, so nothing is skipped.
			if ( m_skipSlicePos.indexOf(atindex+1)>= 0	&& 
					MotoCommandRules.isMotoBoredRepeat(m_skipSliceCondition, m_atSlices,iEntryIndex)	) {
				Logger.pli("at engine", "skip some position because of bored repeat");
				continue;
			}
			ArrayList<Node>  atDespNodes = m_smartFields.get(atindex+1);
			if (atDespNodes == null) {
				continue;
			}
			
			// Takes the first candidate Field whose Limit checks all pass.
			int nI = 0;
			for (; nI < atDespNodes.size(); ++nI) {
				Node despNode = atDespNodes.get(nI);
				if (check_limit(despNode)) {// Get the first fit
					
					break;
				}
			}
			
			// No candidate passed, so this slice gives nothing.
			if (nI>= atDespNodes.size()) {
				continue;
			}
			 Node despNode = atDespNodes.get(nI); 
			String content = new String(); 
			//多属性
			ArrayList<Field> properties=new ArrayList<Field>();
			
			content = proc_value( despNode, m_atSlices.get(atindex), properties  );
			
			//结果处理
			Element e = (Element)despNode;
			// An ExeID field is kept only if it has a value or at least one property.
			if (e.getAttributeNode("ExeID") != null) {
				Field oneField = new Field();
				Integer iExeID = Integer.parseInt(e.getAttribute("ExeID"));
				oneField.SetStringData(iExeID, content);
				oneField.m_property = properties;
				if ((oneField.m_strBuffer.length() != 0)|| (oneField.m_property.size()!= 0)) {
					prtOneField(oneField);
					entryFields.AddField(oneField);
				}
			}
			// An inner value is stored even when empty, so combine arguments stay present; one
			// Field may set both ExeID and InnerID.
			if (e.getAttributeNode("InnerID") != null) {
				Integer iInnerID = Integer.parseInt(e.getAttribute("InnerID"));
				m_innerVals.put(iInnerID, content);
				Logger.pld("at engine", String.format("InnerID[ %d ] =  %s", iInnerID,content)  );
			}
		}
		
		//Combine后处理
		try {
			Logger.pld("at engine", "start proc combine fields");
			int cnsize = m_combineNodes.getLength();
			int nCount = cnsize;
			for (int iLoop = 0;iLoop < nCount;iLoop++)  
			{  
				
				Node CombineDespNode = m_combineNodes.item(iLoop);
				// Combine fields are gated by the same Limit rules, applied to this entry's
				// slices.
				if (check_limit(CombineDespNode)) {
					ArrayList<FieldValue>  results = new ArrayList<FieldValue>();
					proctype_combine_value(CombineDespNode,results);
					//表现层结果处理
					NodeList exeIDNodes = XMLConfiguration.getChildsByName(CombineDespNode, "Result/ExeID");
					// Results map to Result/ExeID by position, so ExeID i takes results[i]. With 2
					// ExeIDs and 3 results the third result is ignored; with fewer results than
					// ExeIDs the whole combine field adds nothing.
					if (exeIDNodes.getLength() <= results.size()) {
						//CombineField结果和每一个ExeID是关联的
						int exeidsize = exeIDNodes.getLength();
						int nLen = exeidsize;
						for (int iIDLoop = 0; iIDLoop < nLen;iIDLoop++) {
							
							Field oneField = new Field();
							Node exeIDNode = exeIDNodes.item(iIDLoop);
							String strExeID = new String(exeIDNode.getTextContent());
							oneField.SetStringData(Integer.parseInt(strExeID), results.get(iIDLoop).val);
							oneField.m_property = results.get(iIDLoop).properties;
							
							if (oneField.m_strBuffer.length() != 0 || oneField.m_property.size() != 0) {
								entryFields.AddField(oneField);
								prtOneField(oneField);
							}
						}		
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	///////////////////////////////////////////////////
	Boolean  check_limit(Node pFieldNode){
		// Every Limit child must pass: the slice at its 1-based ATIndex must equal the Limit text
		// exactly. For example, <Limit ATIndex="1">VCARDxx</Limit> passes only when the first
		// slice is "VCARDxx". A node with no Limit children passes.
		Boolean result = new Boolean(true);//Mark the result of check 
		NodeList pLimitDespNodes = XMLConfiguration.getChildsByName(pFieldNode, "Limit");
		int nstSize = m_atSlices.size();
		int ldnSize = pLimitDespNodes.getLength();
		int nCount =  ldnSize;
		for (int i = 0;i<nCount;i++)  
		{
			Node pLimitDespNode = pLimitDespNodes.item(i);
			String attrValue = ((Element)pLimitDespNode).getAttribute("ATIndex");
			// getAttribute returns an empty string when the attribute is absent, so this branch
			// treats a missing ATIndex as malformed. It fails the check and stops the loop.
			if (attrValue != null && attrValue.length() > 0) {
				Integer iATIndex = Integer.parseInt(  attrValue );
				// An index outside 1..slice count fails the check rather than throwing.
				if (iATIndex > nstSize   || iATIndex <= 0) {
					result = false;
				}
				else if(!m_atSlices.get(iATIndex- 1).equals(pLimitDespNode.getTextContent())){
					result = false;
				}
			} else {
				//limit的标签结构错误
				result = false;
				break;
			}
		}// per limit node
		return result;
	}
	
	
	
	//////////////////////////////////////////////////////
	//==========for property===========
	//   <Field ATIndex="10" ExeID="2">
	//		<Content ProcType="PhoneTypeContext">
	//			<Property PropertyName="TYPE">Home</Property>
	//			<PropertyValue>4001231234</PropertyValue>
	//		</Content>
	//	</Field>
	//	<Field ATIndex="2" InnerID="11">
	//		<Content InColon="true" Encode="quoted-printable"/>
	//		<Limit ATIndex="1">VCARDxx</Limit>
	//	</Field>
	//	<CombineField ProcType="GetPhoto">
	//		<Result>
	//			<ExeID>10</ExeID>
	//		</Result>
	//		<InnerID>11</InnerID>
	//	</CombineField>
	///////////////////////////////////////////////////////
	String proc_value(Node pDespNode,String atSliceData ,ArrayList<Field> properties){
		// Only the first Content child is used, and its steps run in a fixed order: strip the
		// enclosing characters, decode, then ProcType. With no Content, the slice is returned
		// unchanged. Example: slice ' "Tom" ' with InColon="true" is trimmed to "\"Tom\"", then
		// cut to Tom.
		String final_result = new String(atSliceData);
		NodeList contentDespNodes = XMLConfiguration.getChildsByName(pDespNode,"Content");
		if (contentDespNodes == null || contentDespNodes.getLength() == 0)
		{
			;//nop
		} else {
			Node pContentDespNode = contentDespNodes.item(0);
			Element e = (Element)pContentDespNode;
			if (e.getAttributeNode("InColon") != null) {
				String val = e.getAttribute("InColon"); 
				// The trim happens whenever InColon is present, even if it is not "true"; values
				// shorter than 2 characters are kept as they are after the trim.
				final_result = final_result.trim();
				if (val.equalsIgnoreCase("true") && final_result.length() >= 2) {
					final_result = final_result.substring(1, final_result.length() - 1);
				}
			}
			
			if (e.getAttributeNode("Encode") != null) {
				String decodeType = e.getAttribute("Encode");
				// Decoding runs after unquoting, so the quote characters are not fed to the
				// decoder.
				final_result = new DecodeUtils().decode(decodeType,final_result);
				
			}
			if (e.getAttributeNode("ProcType") != null) {
				String procType = e.getAttribute("ProcType");
				StringBuffer sb = new StringBuffer(); 
				sb.append(final_result);
				// The processor may rewrite the value in the buffer and append properties, which
				// become the field's m_property.
				proctype_single_value(procType,sb,properties);
				final_result = sb.toString();
			}
			atSliceData = final_result;
		}
		return atSliceData;
	}
	/**
	 * Always returns true; its callers ignore the return value.
	 */
	Boolean proctype_single_value(String procType, StringBuffer val, ArrayList<Field> properties){
		CProcContext proc = new CProcContext(procType);
		proc.get_result(val);
		properties.addAll(proc.get_properties());
		return true;
	}
	/**
	 * Without a ProcType it returns false and leaves results empty, so the caller adds no fields
	 * for this node.
	 */
	Boolean proctype_combine_value(Node CombineDespNode, ArrayList<FieldValue>  results){
		Boolean result = false;
		Element e = (Element)CombineDespNode;
		if (e.getAttributeNode("ProcType") != null) {
			String procType = e.getAttribute("ProcType");
			NodeList InnerIDNodes = XMLConfiguration.getChildsByName(CombineDespNode, "InnerID");
			ArrayList<String> args = new ArrayList<String> ();
			get_combine_arg(InnerIDNodes, args);
			CCombineProcContext proc = new CCombineProcContext(procType);
			result = proc.get_results(args, results);
		}
		return result;
	}
	/**
	 * Turns InnerID texts into stored values in node order, since combine processors read their
	 * arguments by position. It stops at the first unknown id and returns false, leaving only the
	 * earlier values in args.
	 */
	Boolean get_combine_arg(NodeList InnerNodes,ArrayList<String> args){
		args.clear();
		
		int inSize = InnerNodes.getLength();
		int nCount = inSize;
		for (int i = 0; i < nCount; ++i) {
			Node innerNode = InnerNodes.item(i);
			Integer iInnerID = Integer.parseInt(innerNode.getTextContent());
			if (m_innerVals.containsKey(iInnerID)) {
				args.add(m_innerVals.get(iInnerID));
			} else {
				return false;
			}
		}
		return true;
	}
};
