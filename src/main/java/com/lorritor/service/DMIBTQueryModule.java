/*
 * Identifies a Bluetooth source phone and loads its per-model transfer configuration, reporting
 * each stage to the service as numbered action messages through SendMsg. dmi_bt_query_phone_model
 * starts a worker thread that reads the phone's service UUIDs over SDP, asks for a model string
 * over the Nokia or DUN profile (or sets "android" when a particular service is present), then
 * looks that model up in the ReturnString.xml asset, following parent records and merging them
 * into one communication, info and module configuration. A second thread reports earlier
 * per-module results stored for the same device address and which modules count as imported. Both
 * threads lock the same TAG string, so they run one at a time, and the is_Querying flag set by the
 * model query is cleared only when the history thread finishes. A count of rejected or timed-out
 * queries is kept in shared preferences, so it carries across restarts.
 */
package com.lorritor.service;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Xml;

import com.lorritor.bluetooth.BtQueryManufacturer;
import com.lorritor.bluetooth.ExceptionForUI;
import com.lorritor.bluetooth.btcommhelper;
import com.lorritor.config.Constants;
import com.lorritor.config.Logger;
import com.lorritor.ui.DataStructures;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class DMIBTQueryModule extends DMIFunctionModule {

	/**
	 * Action codes passed to SendMsg; a successful model query sends 300, then 304 with the model
	 * string, 303, then 306, one 305 per configured module, and finally 307.
	 */
	public static final int DMI_BT_QUERY_START_ACTION		=	300;
	public static final int DMI_BT_QUERY_FAIL_ACTION		=	301;
	public static final int DMI_BT_QUERY_FAIL_TIMEOUT_ACTION =302;
	public static final int DMI_BT_LOADPHONECFG_START_ACTION	=	303;
	public static final int DMI_BT_PHONE_MODEL_ACTION		=	304;
	public static final int DMI_BT_PHONE_MOD_CONFIG_ACTION	=	305;
	public static final int DMI_BT_PHONE_CONFIG_ACTION		=	306;
	public static final int DMI_BT_LOADPHONECFG_END_ACTION	=	307;
	public static final int DMI_DMI_HISTORY_ACTION			=	308;
	public static final int DMI_DMI_IMPORTED_MODS_ACTION	=	309;
	public static final int DMI_BT_NOT_SUPPORT_ACTION		=	310;
	public static final int DMI_BT_FETCHUUIDSWITHSDP_ACTION		=	311;
	public static final int DMI_BT_PHONE_MOD_REMOVE_ACTION		=	312;	
	
	final static String TAG = "DMI Service - Query";
	
	/**
	 * Compared against m_failedCount, which is persisted, so the limit counts failures across
	 * service restarts.
	 */
	static int QUERY_FAIL_TIMEOUT_LIMIT  =3;
	
	/**
	 * Module type names accepted from XML child tags; QueryValue drops any other type before
	 * merging.
	 */
	private final ArrayList<String> supported_module_list = new ArrayList<String>();
	
	
	public DMIBTQueryModule(){
		supported_module_list.add("pb");
		supported_module_list.add("cal");
		supported_module_list.add("sms");
		supported_module_list.add("bookmark");
		supported_module_list.add("settings");
	}	
	
	DMIBTDevice m_target = null;
	
	/**
	 * Reset to "" at the start of each model query; while it stays empty the next profile probe is
	 * tried.
	 */
	String m_phoneModel = "";
	String m_curPhoneModel = "";
	String m_curPhoneModelName="";
	String phoneList_pbap = "htc-8s;htc-8x;htc-t9199;nokia-lumia 920;htc-hd mini";
	
	int m_failedCount = 0;
	
	/**
	 * Built for the selected device on each model query and used by the worker thread for SDP.
	 */
	btcommhelper mBTHelper = null;
	
	Set<String> m_uuids = new HashSet<String>();
	
	boolean m_bGotIt = false; 
	
	DMIPhone m_phone = null;
	
	public boolean dmi_bt_is_querying(){
		return is_Querying;
	}
	
	public void init_module(){
		// Restores the persisted failure count so the limit is not restarted from zero.
		m_failedCount = getSaveParam();
	}
	
	public void finalize_module(){
	}
	/*
	 * just add another sharedpreferences to keep failed count.
	 */
	

	private void saveparam()
	{
		// Stored under key runtime; commit writes before returning, and getSaveParam reads the
		// same key with 0 as default.
		SharedPreferences user = m_service.getSharedPreferences("PAIR_Timeount", 0);  
		SharedPreferences.Editor edt = user.edit();
		edt.putInt("runtime", m_failedCount);		
		edt.commit();
		return;
	}
	
	private int getSaveParam()
	{
		SharedPreferences user = m_service.getSharedPreferences("PAIR_Timeount", 0);
		return user.getInt("runtime", 0);
	}
	
	void Set_PhoneModule(String str)
	{
		// Null becomes "" because the query code calls isEmpty and toLowerCase on the model.
		m_phoneModel = (str == null ? "" : str);
		return;
	}
	
	private boolean hasNokiaProfile(ArrayList<String> uuidList){
		return uuidList.contains(BtQueryManufacturer.NOK_UUID_STR);
	}
	
	private boolean has_pbap(ArrayList<String> uuidList)
	{
		Logger.pld(TAG, "has_pbap");
		// Either of the two PBAP UUID strings counts as PBAP support.
		return uuidList.contains(BtQueryManufacturer.PBAP_PSE_UUID_STR) || uuidList.contains(BtQueryManufacturer.BDCOM_PBAP_UUID_STR);
	}
	
	private boolean has_dun(ArrayList<String> uuidList)
	{
		return uuidList.contains(BtQueryManufacturer.DUN_UUID_STR);
	}
	
	private boolean has_RIM(ArrayList<String> uuidList)
	{
		return uuidList.contains(BtQueryManufacturer.RIM_UUID_STR);
	}
	
	private boolean IfIsRIM(String phonemodel)
	{
		Logger.pld(TAG, "IfIsRIM?->" + phonemodel);
		// Case-insensitive substring test, so "BlackBerry 9900" and "rim blackberry bold" both
		// match; a null model throws NullPointerException.
		return phonemodel.toLowerCase().contains("blackberry");
	}
	private boolean IfIsTCL(String phonemodel)
	{
		Logger.pld(TAG, "IfIsTCL?->" + phonemodel);
		return phonemodel.toLowerCase().contains("tcl");
	}
	
	private boolean IfInSpecialList(String phonemodel)
	{
		Logger.pld(TAG, "IfInSpecialList?->" + phonemodel);
		return phonemodel.toLowerCase().contains("nokia")
				|| phonemodel.toLowerCase().contains("sony ericsson")
				|| phonemodel.toLowerCase().contains("htc")
				|| phonemodel.toLowerCase().contains("blackberry")
				|| phonemodel.toLowerCase().contains("tcl");
	}
	
	String[] listManufactures = {
			"Nokia","BlackBerry","Samsung","LG","HTC","Sony Ericsson","Motorola","Sharp"};
	private boolean IfInManufacturesList(String phonemodel)
	{
		Logger.pld(TAG, "IfInManufacturesList?->" + phonemodel);
		for(String str:listManufactures)
		{			
			// Case-insensitive prefix test: "samsung gt-i9000" matches through Samsung, but
			// "galaxy by samsung" does not.
			if(phonemodel.toLowerCase().startsWith(str.toLowerCase()))
			{
				return true;
			}					
		}
		return false;
	}
	
	private boolean do_pbap(ArrayList<String> uuidList)
	{
		Logger.pld(TAG,"do_pbap");
		// Without PBAP a failure is counted: with a limit of 3 the first two calls send 301, the
		// third sends 302 and resets the count to 0, and the count is saved either way. Both
		// branches return true.
		if(!has_pbap(uuidList))
		{
			Logger.pld(TAG,"user rejected connection request, and there's no PBAP -> MUST resume");
			m_failedCount++;
			if(m_failedCount >= QUERY_FAIL_TIMEOUT_LIMIT){
				SendMsg(this.DMI_BT_QUERY_FAIL_TIMEOUT_ACTION);
				m_failedCount = 0;
			}else
				SendMsg(this.DMI_BT_QUERY_FAIL_ACTION);
			saveparam();
		}
		else
		{
			Logger.pld(TAG,"work with PBAP");
			
			// PBAP setup announces module index 0 with policy default, then a config pair of
			// PBAP_TYPE_1 and empty info, then end of config.
			DMIPhone.DMIPhoneModule pbMod = new DMIPhone.DMIPhoneModule(0);
			pbMod.m_policy = "default";
			SendMsg(this.DMI_BT_PHONE_MOD_CONFIG_ACTION,pbMod);
			
			ArrayList<String> phoneCfg = new ArrayList<String>();
			phoneCfg.add("PBAP_TYPE_1");
			phoneCfg.add("");
			DMIMsgParam temp = new DMIMsgParam();
			temp.liststrData = phoneCfg;
			
			SendMsg(this.DMI_BT_PHONE_CONFIG_ACTION,temp);
			SendMsg(this.DMI_BT_LOADPHONECFG_END_ACTION);
		}
		
		return true;
	}
	
	/**
	 * Unlike the one-argument form, a missing PBAP sends 310 instead of counting a failure; the
	 * result tells whether PBAP setup was sent.
	 */
	private boolean do_pbap(ArrayList<String> uuidList,boolean bToUI)
	{
		boolean init =false;
		if(has_pbap(uuidList))
		{
			Logger.pld(TAG,"work with PBAP");
			
			DMIPhone.DMIPhoneModule pbMod = new DMIPhone.DMIPhoneModule(0);
			pbMod.m_policy = "default";
			SendMsg(this.DMI_BT_PHONE_MOD_CONFIG_ACTION,pbMod);
			
			ArrayList<String> phoneCfg = new ArrayList<String>();
			phoneCfg.add("PBAP_TYPE_1");
			phoneCfg.add("");
			DMIMsgParam temp = new DMIMsgParam();
			temp.liststrData = phoneCfg;
			
			SendMsg(this.DMI_BT_PHONE_CONFIG_ACTION,temp);
			SendMsg(this.DMI_BT_LOADPHONECFG_END_ACTION);
			init = true;
		}
		else
			{Logger.pld(TAG, "not supported phone model.(no" +
				"DMI_BT_PHONE_MOD_CONFIG_ACTION modem, no pbap)");
			 SendMsg(this.DMI_BT_NOT_SUPPORT_ACTION);}
		return init;
	}
	
	/**
	 * items[0] is the requested model and later entries are its parents, so walking from the end
	 * lets nearer records overwrite: with [model{communication ""}, parent{communication "X"}] the
	 * result is "X", and a model value "Y" gives "Y". Null or empty fields never overwrite, and
	 * for the same module type the model's entry wins.
	 */
	private PhoneOpItem MergeOpItem(ArrayList<PhoneOpItem> items)
	{
		PhoneOpItem temp= new PhoneOpItem();
		for(int i = items.size() -1 ;i >= 0 ;i--){
			PhoneOpItem item = items.get(i);
			if(item.communication != null && item.communication.length() > 0)
				temp.communication = item.communication;
			if(item.info != null && item.info.length() > 0)
				temp.info = item.info;
			if(item.modules.size() > 0)
				temp.modules.putAll(item.modules);
		}
		return temp;
	}
	
	/**
	 * Finds the first rs tag whose value attribute equals sValue ignoring case, takes its
	 * attributes, and treats each later start tag as a module entry until the closing rs tag.
	 * Returns the parent attribute, which may be null, or "" when nothing matches.
	 */
	private String QueryValue(InputStream in,  String sValue,ArrayList<PhoneOpItem> items)
	{
		String ret = "";
		
        XmlPullParser parser = Xml.newPullParser();   
        int eventType;   
        boolean bFind = false;
        boolean bOver = false;
        PhoneOpItem item = new PhoneOpItem();
        
        try { 
			parser.setInput(in, "UTF-8");
			eventType = parser.getEventType();
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
		        switch(eventType) {
		        case XmlPullParser.START_DOCUMENT:   
		        	break;
		        case XmlPullParser.START_TAG:
		        	if(!bFind)
		        	{
		        		// Until a match, each start tag discards earlier state, so ret is still ""
		        		// if the document holds no match.
		        		item.clear();
			        	ret = "";
			        	if("rs".equalsIgnoreCase(parser.getName()))
			        	{
			        		String value = parser.getAttributeValue(null, "value");
			        		if (value != null && value.equalsIgnoreCase(sValue))
			        		{
			        			Logger.pld(sValue,"0TEST");
			        			Logger.pld(value,"1TEST");
			        			Logger.pld(item.communication,"2TEST");
			        			Logger.pld(item.info,"3TEST");
			        			bFind = true;
			        			item.communication = parser.getAttributeValue(null, "communication");
			        			item.info = parser.getAttributeValue(null, "info");
			        			ret = parser.getAttributeValue(null, "parent");
			        		}			        		
			        	}	
		        	}
		        	else
		        	{
		        		ModuleItem mit = new ModuleItem();
		        		String sModName = parser.getAttributeValue(null, "type");
		        		mit.policy = parser.getAttributeValue(null, "policy");
		        		// Any delete attribute marks removal, whatever its value.
		        		mit.bRemove = parser.getAttributeValue(null, "delete") != null;
		        		// A type outside supported_module_list, including a missing type, is
		        		// skipped.
		        		if(supported_module_list.indexOf(sModName)!=-1){
		        			item.modules.put(sModName, mit);
		        		}
		        			
		        	}
		        	break;     
		        case XmlPullParser.END_TAG:   
		        	if("rs".equals(parser.getName()) && bFind)
			        	{
		        			// The matched record reaches items only here, so a record whose
		        			// closing rs tag is never reached adds nothing.
		        			items.add(item);
		        			bOver = true;
			        	}
		        	break;            
		        }
		        if(bOver)
		        	return ret;
		        eventType = parser.next(); 
			}
		} catch (Exception e) {
			// A parse error returns ret as it stands; the caller's parent loop then stops on an
			// empty or null value.
			e.printStackTrace();
		}
		return ret;
	}
	private boolean query_xml(boolean bppap)
	{
		AssetManager am = m_service.getResources().getAssets();
        try {
			Logger.pli(TAG, "enter function query_xml, phone model is "+m_phoneModel);
			InputStream returnStringXml = null; 
			 
			String sValues = m_phoneModel;
			Logger.pld(sValues,"TEST");
			ArrayList<PhoneOpItem> items = new ArrayList<PhoneOpItem>();
			// The asset is reopened each round because the stream is consumed. Model A with parent
			// B, and B with no parent, takes two passes and leaves items as [A, B].
			do{
				returnStringXml = am.open("ReturnString.xml");
				sValues = QueryValue(returnStringXml,sValues,items);
				returnStringXml.close();

			}while(sValues != null && sValues.length() > 0);
			
			if(items.size() == 0)
			{
				Logger.pld(TAG, "TEST not supported phone model.(no record in xml)");
				// Without PBAP a model with no XML record is unsupported.
				if(!bppap)
				{
					Logger.pld(TAG,"TEST the device is not support ppap)");
					return false;
				}
				else
				{
					Logger.pld(TAG,"TEST the device is support ppap we will use ppap to transfer)");
					// With PBAP the lookup restarts from an empty value, so only an rs record with
					// an empty value attribute, plus its parents, can supply the configuration.
					sValues = "";
					do{
						returnStringXml = am.open("ReturnString.xml");
						sValues = QueryValue(returnStringXml,sValues,items);
						returnStringXml.close();

					}while(sValues != null && sValues.length() > 0);
					if(items.size() == 0)
					{
						Logger.pld(TAG, "not supported phone model");
						return false;
					}
				}
			}
			
			PhoneOpItem item = MergeOpItem(items);
			
			DMIMsgParam temp = new DMIMsgParam();
			ArrayList<String> phoneCfg = new ArrayList<String>();
			// Either entry may be null when no merged record supplied a non-empty value.
			phoneCfg.add(item.communication);
			phoneCfg.add(item.info);
			temp.liststrData = phoneCfg;
			SendMsg(this.DMI_BT_PHONE_CONFIG_ACTION,temp);
			
			// The index in Constants.supportedModXMLmarks becomes the module id; entries marked
			// delete are not sent.
			for(int midx = 0;midx < Constants.supportedModXMLmarks.length ;midx ++)
			{
				if(item.modules.containsKey(Constants.supportedModXMLmarks[midx])
						&& !item.modules.get(Constants.supportedModXMLmarks[midx]).bRemove)
				{
					DMIPhone.DMIPhoneModule mod = new DMIPhone.DMIPhoneModule(midx);
					mod.m_policy = item.modules.get(Constants.supportedModXMLmarks[midx]).policy;
					SendMsg(this.DMI_BT_PHONE_MOD_CONFIG_ACTION,mod);
				}
			}
			
			SendMsg(this.DMI_BT_LOADPHONECFG_END_ACTION);
			
			return true;
		} catch (Exception e) {			
			// Any failure here sends 312 and returns false, after which the worker thread also
			// sends 310.
			SendMsg(this.DMI_BT_PHONE_MOD_REMOVE_ACTION);
			e.printStackTrace();
		}
        
        return false;
	}
	/**
	 * Set by dmi_bt_query_phone_model and cleared only at the end of query_history_thread.
	 */
	private boolean is_Querying = false;
	
	public boolean dmi_bt_query_phone_model(DMIBTDevice d)
	{
		boolean ret = true;
		
		// While a query is marked running, a second call returns false and starts nothing.
		if(is_Querying){
			Logger.plw(TAG,"There is a query thread is running,mustn't start another one!!!");
			ret = false; 
		}else{	
			is_Querying = true;
			m_target = d;
			mBTHelper = new btcommhelper(m_service.getApplicationContext(),d.m_device,null);
			new query_info_thread().start();
		}
		return ret;
	}
	
	class query_info_thread extends Thread {
		public void run() { 
			// Both worker threads lock the same TAG string, so a history query started during a
			// model query waits for it.
			synchronized (TAG) {
				
				SendMsg(DMIBTQueryModule.DMI_BT_QUERY_START_ACTION); 
				m_phoneModel = "";
				m_uuids.clear();

				Logger.pld(TAG, "do SDP");
				ArrayList<String> sourcePhoneUUIDs = null;
				// Up to three SDP attempts; the loop stops at the first non-empty UUID list.
				for (int i = 0; i < 3; i++) {
					sourcePhoneUUIDs = mBTHelper.fetchUuidsWithSdp();
					if(sourcePhoneUUIDs.size()==0)
						continue;
					else
						break;
				}
				Logger.pld(TAG, "source phone UUID:" + sourcePhoneUUIDs.toString());

				// Sdp failed, could not get any uuids!!! May to be this device
				// not support uuid for UNKNOWN issue!
				if (sourcePhoneUUIDs.size() == 0) {
					SendMsg(DMI_BT_FETCHUUIDSWITHSDP_ACTION);
					return;
				}

				BtQueryManufacturer m_query = new BtQueryManufacturer(m_service.getApplicationContext());
				m_query.SetBTRemote(m_target.m_device,m_uiHandler);
				// Probes run in order: the Nokia query only when the Nokia profile UUID is
				// present, DUN only while the model is still empty, then the V6 service check,
				// which replaces any earlier result with "android".
				try{
					//check current source BT is Nokia device
					if(m_phoneModel.isEmpty() && DMIBTQueryModule.this.hasNokiaProfile(sourcePhoneUUIDs))
						{
							m_phoneModel = (m_query.QueryNokiaInfo());				
						}	
					
					try {
						if(m_phoneModel.isEmpty() && DMIBTQueryModule.this.has_dun(sourcePhoneUUIDs)){						
								m_phoneModel = (m_query.QueryInfo());									
						}
					}
					catch (ExceptionForUI e) {
						// Rethrown to the outer handler, so Nokia and DUN rejections are handled
						// the same way.
						throw e;
						
					}
					
					
					if(m_query.HasDMIFuturedialServiceV6(sourcePhoneUUIDs)){
						m_phoneModel = "android";
					}					
				}
				catch(ExceptionForUI e)
				{
					Logger.plw(TAG, "dun query rejected/timeout");
					m_phoneModel = "";
					// With a limit of 3, the first two failures send 301 and end the query; from
					// the third on, the thread goes on with an empty model. This path does not
					// reset the count, so later failures also go on.
					m_failedCount++;
					saveparam();
					if(m_failedCount < QUERY_FAIL_TIMEOUT_LIMIT)
					{
						SendMsg(DMIBTQueryModule.DMI_BT_QUERY_FAIL_ACTION); 
						return;
					}
				}

				Logger.pld(TAG, "phone model:" + m_phoneModel); 
				DMIMsgParam temp = new DMIMsgParam();
				temp.strData = m_phoneModel;
				SendMsg(DMIBTQueryModule.DMI_BT_PHONE_MODEL_ACTION,temp);
				SendMsg(DMIBTQueryModule.DMI_BT_LOADPHONECFG_START_ACTION);
				
				// PBAP support decides whether query_xml may use its fallback lookup.
				boolean bppap = DMIBTQueryModule.this.has_pbap(sourcePhoneUUIDs);
				// On success query_xml has already sent the config and end messages; is_Querying
				// stays set here.
				if (DMIBTQueryModule.this.query_xml(bppap)) {
					return;
				} else {
					Logger.pld(TAG, "not supported phone model.(noDMI_BT_PHONE_MOD_CONFIG_ACTION modem, no pbap)");
					SendMsg(DMIBTQueryModule.this.DMI_BT_NOT_SUPPORT_ACTION);
				}
			}
		}
	}
	
	class query_history_thread extends Thread {
		public void run() { 
			synchronized (TAG) {
				HashMap<Integer, Integer> opMark = new HashMap<Integer, Integer>();
				DataStructures.SerialOpHistory opHistory = CHistoryManager.load_history_file(m_service,m_phone);
				// History is keyed by device address; with no entry the map stays empty and no
				// module gets a previous result.
				if (opHistory.containsKey(m_target.m_address)) {
					opMark = opHistory.get(m_target.m_address);
				}
				Logger.pld(TAG, "pre-op-result:" + opMark);
				
				DMIMsgParam ophis = new DMIMsgParam();
				ophis.strData = opHistory.toString();
				SendMsg(DMIBTQueryModule.DMI_DMI_HISTORY_ACTION,ophis);		
				ArrayList<DMIPhone.DMIPhoneModule> importedMod = new ArrayList<DMIPhone.DMIPhoneModule>();
				for (int i = 0; i < m_phone.m_supportMods.size(); i++) {
					Integer mid = m_phone.m_supportMods.get(i).m_moduleIndex;

					DMIPhone.DMIPhoneModule m = m_phone.get_modulebyID(mid);
					if (opMark.containsKey(mid)) {
						m.m_preResult = opMark.get(mid);
						// A module counts as imported only when its previous result was 1 and its
						// PIM store reports a nonzero count.
						if (m.m_preResult == 1
								&& m.GetPhoneModulePim(m_service, mid).getCounts() != 0) {
							m.m_bImported = true;
							importedMod.add(m);
						}
					}
				}
				DMIMsgParam temp = new DMIMsgParam();
				temp.listphonmodule = importedMod;
				// The list is sent even when empty.
				SendMsg(DMIBTQueryModule.DMI_DMI_IMPORTED_MODS_ACTION,temp);
			}
			
			// Outside the lock; this releases the guard checked by dmi_bt_query_phone_model.
			is_Querying = false;
		}
	}
	
	public void dmi_bt_query_phone_history(DMIBTDevice d,DMIPhone phoneinfo)
	{
		// Does not check is_Querying; m_target and m_phone are shared with the thread started
		// below.
		m_target = d;
		m_phone = phoneinfo;
		new query_history_thread().start();
		
	}
	
	public void dmi_set_phone_maker(String maker,String model)
	{
		// The maker goes into m_curPhoneModel and the model into m_curPhoneModelName.
		m_curPhoneModel = maker;
		m_curPhoneModelName = model;
	}
	
	/**
	 * One rs record from the XML; after parsing, communication and info may be null when an
	 * attribute is missing, and modules are keyed by type.
	 */
	class PhoneOpItem
	{
		String communication;
		String info;
		HashMap<String,ModuleItem> modules = new HashMap<String, ModuleItem>();
		
		@Override
		public String toString(){
			Iterator<String> myVeryOwnIterator=modules.keySet().iterator();
			String mod = "  has Module:";
			while(myVeryOwnIterator.hasNext()){
			    String key=(String)myVeryOwnIterator.next();
			    String value=(String)modules.get(key).policy;
			    mod += key + "===" + value + " ";
			}	
			return "communication:"+communication+"  info:"+info+" "+mod;
		}
		
		void clear(){
			// clear sets the strings to "" rather than null.
			communication = "";
			info = "";
			modules.clear();
		}
	}
	class ModuleItem
	{
		String policy;
		/**
		 * Set when the module tag has a delete attribute; query_xml then leaves that module out.
		 */
		boolean bRemove = false;
	}

}
