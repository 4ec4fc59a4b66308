/*
 * Constants for building and reading SyncML messages, grouped in nested classes. Tag holds element
 * names, fixed device-information values, DTD identifiers and namespace strings. The int groups
 * hold codes for the protocol version, the kind of content synced, the operation on an item, and
 * how far a session has got. Every member is a compile-time constant, so javac copies each value
 * into the classes that use it; after changing one, those classes must be recompiled too.
 */
package com.lorritor.syncml;

public final class Const {

	/**
	 * Most entries hold an element name equal to their own identifier, e.g. Tag.LocURI is
	 * "LocURI". The exceptions are FilterRx, TxPref and RxPref, whose names use hyphens, and the
	 * entries covered below.
	 */
	public final class Tag {
		public static final String SyncML = "SyncML";
		public static final String VerProto = "VerProto";
		public static final String SessionID = "SessionID";
		public static final String MsgID = "MsgID";
		public static final String MsgRef = "MsgRef";
		public static final String Target = "Target";
		public static final String TargetParent = "TargetParent";
		public static final String TargetRef = "TargetRef";
		public static final String Source = "Source";
		public static final String SourceParent = "SourceParent";
		public static final String SourceRef = "SourceRef";
		public static final String Cred = "Cred";
		public static final String Meta = "Meta";
		public static final String SyncHdr = "SyncHdr";
		public static final String SyncBody = "SyncBody";
		public static final String Cmd = "Cmd";
		public static final String DataStore = "DataStore";
		public static final String Sync = "Sync";
		public static final String Item = "Item";
		public static final String Data = "Data";
		public static final String Alert = "Alert";
		public static final String MaxID = "MaxID";
		public static final String MaxMem = "MaxMem";
		public static final String DSMem = "DSMem";
		public static final String SharedMem = "SharedMem";
		public static final String DisplayName = "DisplayName";
		public static final String NumberOfChanges = "NumberOfChanges";
		public static final String Anchor = "Anchor";
		public static final String Last = "Last";
		public static final String Next = "Next";
		public static final String LocName = "LocName";
		public static final String LocURI = "LocURI";
		public static final String Type = "Type";
		public static final String DevInf = "DevInf";
		public static final String DevInfContentType = "DevInfContentType";
		public static final String VerDTD = "VerDTD";
		public static final String Man = "Man";
		/**
		 * Each *Str entry holds a value written inside the element named just before it, rather
		 * than an element name: ManStr for Man, ModStr for Mod, DevTypStr for DevTyp, DevIDStr for
		 * DevID, and FwVStr, HwVStr and SwVStr for their version elements.
		 */
		public static final String ManStr = "Futuredial";
		public static final String Mod = "Mod";
		public static final String ModStr = "2.0";
		public static final String DevTyp = "DevTyp";
		public static final String DevTypStr = "Android";
		public static final String VerCT = "VerCT";
		public static final String SyncType = "SyncType";
		public static final String SyncCap = "SyncCap";
		public static final String DataType = "DataType";
		public static final String ParamName = "ParamName";
		public static final String FilterCap = "FilterCap";
		public static final String FilterRx = "Filter-Rx";
		public static final String CTType = "CTType";
		public static final String CTCap = "CTCap";
		public static final String PropName = "PropName";
		public static final String PropParam = "PropParam";
		public static final String FieldLevel = "FieldLevel";
		public static final String MaxOccur = "MaxOccur";
		public static final String MaxSize = "MaxSize";
		public static final String Size = "Size";
		public static final String NoTruncate = "NoTruncate";
		public static final String MaxGUIDSize = "MaxGUIDSize";
		public static final String MaxMsgSize = "MaxMsgSize";
		public static final String MaxObjSize = "MaxObjSize";
		public static final String SupportLargeObjs = "SupportLargeObjs";
		public static final String SupportNumberOfChanges = "SupportNumberOfChanges";
		public static final String Property = "Property";
		public static final String Rx = "Rx";
		public static final String Tx = "Tx";
		public static final String TxPref = "Tx-Pref";
		public static final String RxPref = "Rx-Pref";
		public static final String DevID = "DevID";
		public static final String DevIDStr = "DMI";
		public static final String Exec = "Exec";
		public static final String Results = "Results";
		public static final String Get = "Get";
		public static final String Status = "Status";
		public static final String MoreData = "MoreData";
		public static final String RespURI = "RespURI";
		public static final String UTC = "UTC";
		public static final String FwV = "FwV";
		public static final String FwVStr = "2.0";
		public static final String HwV = "HwV";
		public static final String HwVStr = "2.0";
		public static final String SwV = "SwV";
		public static final String SwVStr = "2.0";
		public static final String NoResp = "NoResp";
		public static final String SupportHierarchicalSync = "SupportHierarchicalSync";
		public static final String Add = "Add";
		public static final String Map = "Map";
		public static final String Copy = "Copy";
		public static final String Final = "Final";
		public static final String CmdID = "CmdID";
		public static final String Replace = "Replace";
		public static final String CmdRef = "CmdRef";
		public static final String Delete = "Delete";
		public static final String Sequence = "Sequence";
		public static final String Search = "Search";
		public static final String Put = "Put";
		public static final String ValEnum = "ValEnum";
		public static final String Move = "Move";
		public static final String Atomic = "Atomic";
		/**
		 * Code_Page_Str is the attribute name "xmlns". The Code_Page_Str_* entries are the
		 * namespace values that go with it, one per SyncML version plus the devinf and metinf
		 * namespaces.
		 */
		public static final String Code_Page_Str = "xmlns";
		public static final String Code_Page_Str_SyncML11 = "syncml:SYNCML1.1";
		/**
		 * Public DTD identifiers for SyncML and DevInf documents, one per protocol version 1.1 and
		 * 1.2.
		 */
		public static final String DTD_SYNCML11 = "-//SYNCML//DTD_SyncML_1.1//EN";
		public static final String DTD_SYNCML12 = "-//SYNCML//DTD_SyncML_1.2//EN";
		public static final String DTD_DEVINF11 = "-//SYNCML//DTD_DevInf_1.1//EN";
		public static final String DTD_DEVINF12 = "-//SYNCML//DTD_DevInf_1.2//EN";
		public static final String Code_Page_Str_SyncML12 = "syncml:SYNCML1.2";
		public static final String Code_Page_Str_DevInf = "syncml:devinf";
		public static final String Code_Page_Str_MetInf = "syncml:metinf";
	}

	/**
	 * Protocol version codes; UNKNOW (0) stands for a version not yet known, distinct from V11 and
	 * V12.
	 */
	public final class Version {
		public static final int UNKNOW = 0x00;
		public static final int V11 = 0x01;
		public static final int V12 = 0x02;
	}

	/**
	 * Kinds of content a session can carry, numbered from 0.
	 */
	public final class Content {
		public static final int PHONEBOOK = 0;
		public static final int CALENDAR = 1;
		public static final int SMS = 2;
	}

	/**
	 * Operation codes stored on an Item. NONE is the Item default, and ItemStorage acts on
	 * incoming data only for ADD and REPLACE.
	 */
	public final class Operation {
		public static final int NONE = 0;
		public static final int ADD = 1;
		public static final int DELETE = 2;
		public static final int REPLACE = 3;
	}

	/**
	 * Session progress stages whose values rise in the order listed, from NONE at 0 to FINISH at
	 * 40, with gaps between them.
	 */
	public final class Process {
		public static final int NONE = 0;
		public static final int START = 5;
		public static final int ALERT_RECVED = 10;
		public static final int ALERT_SENT = 20;
		public static final int SYNC_FROM_PHONE_BEGIN = 25;
		public static final int SYNC_FROM_PHONE_END = 27;
		public static final int SEND_DATA_BEGIN = 30;
		public static final int SEND_DATA_END = 35;
		public static final int FINISH = 40;
	}
}
